package com.lorririx.common.util;

import android.os.SystemClock;

/**
 * Guards against a double tap: a click within 500 ms of the previous one is a fast click.
 */
public final class ClickUtils {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first click is never fast. Every call moves the mark, so tapping every 400 ms keeps
        // returning true.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
