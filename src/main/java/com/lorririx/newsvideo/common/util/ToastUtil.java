/*
 * Short toasts through App.context, so they show without an activity window.
 */
package com.lorririx.newsvideo.common.util;

import android.widget.Toast;

import com.lorririx.newsvideo.App;

public final class ToastUtil {

    public static void show(int resId) {
        Toast.makeText(App.context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show();
    }
}
