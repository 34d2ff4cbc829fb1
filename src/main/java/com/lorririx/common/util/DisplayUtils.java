/*
 * Converts pixels to dp, rounding to nearest: 45 px at density 2.0 gives 23.
 */
package com.lorririx.common.util;

import android.content.Context;

public final class DisplayUtils {

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
