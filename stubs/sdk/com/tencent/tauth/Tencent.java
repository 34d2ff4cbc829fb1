/*
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth, not served). shareToQQ opens the QQ
 * app for a result with request code 10103, as the SDK does; the stand-in QQ app is
 * com.tencent.connect.common.AssistActivity. The calling activity hands the result to
 * onActivityResultData, which calls the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;

public final class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtras(params), REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The answer is passed as a String, where the SDK hands onComplete a parsed
            // JSONObject.
            listener.onComplete(data.getStringExtra("key_response"));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
