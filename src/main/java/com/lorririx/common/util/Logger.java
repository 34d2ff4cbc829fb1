/*
 * Thin static wrappers over android.util.Log. String.valueOf makes a null message log as "null"
 * instead of reaching Log as null.
 */
package com.lorririx.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log, on android.util.Log; toast shows a message to the user as well.
 */
public final class Logger {

    /**
     * log and debug both write at debug level.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Also logged at info level under the tag "toast". Toast.makeText needs a thread with a
     * Looper, normally the main thread.
     */
    public static void toast(Context context, String msg) {
        Log.i("toast", String.valueOf(msg));
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
