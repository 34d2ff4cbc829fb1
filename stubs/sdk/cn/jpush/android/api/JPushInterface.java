/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api, not served by any
 * registry): a plain stand-in with the members the app calls. It connects to no push service;
 * it keeps what the app set (started, the push days and hours), and messages reach the
 * app as the SDK's broadcasts (cn.jpush.android.intent.MESSAGE_RECEIVED) that anyone may send.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.util.Set;

public final class JPushInterface {
    public static boolean initialized;
    public static Set<Integer> pushDays;
    public static int pushStartHour;
    public static int pushEndHour;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** The device id the SDK knows the device by: here the device's ANDROID_ID. */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The push id the server gives the device; "" until registered, as with no network. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void resumePush(Context context) {
    }

    /**
     * Does nothing here, unlike JPush, whose stopPush halts push until resumePush.
     */
    public static void stopPush(Context context) {
    }

    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        pushDays = days;
        pushStartHour = startHour;
        pushEndHour = endHour;
    }
}
