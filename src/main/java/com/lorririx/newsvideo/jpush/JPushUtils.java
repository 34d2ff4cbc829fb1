/*
 * Wraps calls to the JPush library, plus small helpers for its setup, all through the application
 * context App.context. init turns the library on and then applies a push time window read from the
 * same "push_silent_time" preference that JPushSwitch uses. Other members read manifest meta-data,
 * the app version, device and network state. Further members check tag, alias and phone-number
 * strings against patterns. JPUSH_LOG is the log tag shared with the receiver and switch classes.
 */
package com.lorririx.newsvideo.jpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.App;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPushUtils {

    private static final String JPUSH_APPKEY = "JPUSH_APPKEY";
    private static final String JPUSH_CHANNEL = "JPUSH_CHANNEL";
    public static final String PREFS_DAYS = "JPUSH_EXAMPLE_DAYS";
    public static final String PREFS_END_TIME = "PREFS_END_TIME";
    public static final String PREFS_NAME = "JPUSH_EXAMPLE";
    public static final String PREFS_START_TIME = "PREFS_START_TIME";
    public static final String JPUSH_LOG = "jpush_log";
    private static final String MOBILE_NUMBER_CHARS = "^[+0-9][-0-9]{1,}$";
    public static final String TAG = JPushUtils.class.getSimpleName();

    public static String getAppChannel() {
        return getMetaData(JPUSH_CHANNEL);
    }

    public static String getAppKey() {
        String metaData = getMetaData(JPUSH_APPKEY);
        // The key is kept only when it is exactly 24 characters long; any other length, or a
        // missing entry, yields null.
        if (null == metaData || metaData.length() != 24) {
            metaData = null;
        }
        return metaData;
    }

    public static String getDeviceId() {
        return JPushInterface.getUdid(App.context);
    }

    public static String getImei(String defaultImei) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) App.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
        }
        // A null or empty IMEI, or one with any character outside printable ASCII, is replaced by
        // defaultImei. The same happens when the lookup throws, because imei is then still null.
        if (!isReadableASCII(imei)) {
            imei = defaultImei;
        }
        return imei;
    }

    private static String getMetaData(String metaDataName) {
        String value = null;
        // Blank names (null, empty or whitespace only) skip the lookup and return null, and a
        // missing meta-data entry also gives null.
        if (!isEmpty(metaDataName)) {
            try {
                ApplicationInfo applicationInfo = App.context.getPackageManager()
                        .getApplicationInfo(App.context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    Bundle metaData = applicationInfo.metaData;
                    if (null != metaData) {
                        value = metaData.getString(metaDataName);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.debug(TAG, e.getLocalizedMessage());
            }
        }
        return value;
    }

    public static String getRegistrationID() {
        return JPushInterface.getRegistrationID(App.context);
    }

    public static String getVersion() {
        // "Unknown" is returned when the package lookup fails.
        String versionName = "Unknown";
        try {
            PackageInfo pInfo = App.context.getPackageManager()
                    .getPackageInfo(App.context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static void init() {
        init(false);
    }

    public static void init(boolean isDebug) {
        // Debug mode is set before init. setPushTime then runs with whatever quiet-time setting is
        // stored at that moment, and falls back to hours 8 and 22 without one.
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(App.context);
        setPushTime();
    }

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return null != networkInfo && networkInfo.isConnected();
    }

    public static boolean isEmpty(String s) {
        if (null == s) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        // Whitespace-only strings also count as empty, so "  " gives true.
        if (s.trim().length() == 0) {
            return true;
        }
        return false;
    }

    private static boolean isReadableASCII(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        boolean isASCII = true;
        try {
            // The whole input must be printable ASCII, from space through tilde, so a single tab
            // or non-Latin character fails it.
            Pattern p = Pattern.compile("[\\x20-\\x7E]+");
            Matcher m = p.matcher(input);
            isASCII = m.matches();
        } catch (Throwable e) {
        }
        return isASCII;
    }

    public static boolean isValidMobileNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            // A null or empty number is accepted as valid.
            return true;
        }
        // The pattern needs at least two characters: a leading plus sign or digit, then digits or
        // hyphens. So "+86-10" matches and "5" does not.
        Pattern p = Pattern.compile(MOBILE_NUMBER_CHARS);
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static boolean isValidTagAndAlias(String s) {
        // Allowed characters are CJK ideographs from U+4E00 to U+9FA5, digits, ASCII letters and
        // _!@#$&*+=.| . An empty string fails because at least one character is required.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static void resumePush() {
        JPushInterface.resumePush(App.context);
    }

    public static void setPushTime() {
        int beginHour = 8;
        int lastHour = 22;
        AppPreferences appPreferences = AppPreferences.getInstance(App.context);
        String pushSettings = appPreferences.getString("push_silent_time");
        if (!StringUtils.isEmpty(pushSettings)) {
            String[] settingArr = pushSettings.split("-");
            if (settingArr.length == 4) {
                // With "22-00-08-00" the library gets begin hour 8 and end hour 22, the same as
                // the defaults; the minute fields are ignored here.
                beginHour = StringUtils.toInt(settingArr[2]);
                lastHour = StringUtils.toInt(settingArr[0]);
            }
        }
        // Days 0 to 6 apply the window to every day of the week.
        Set<Integer> days = new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        JPushInterface.setPushTime(App.context, days, beginHour, lastHour);
        Logger.debug(JPUSH_LOG, "设置推送活跃时间 "+lastHour+" ~ "+beginHour);
    }

    public static void showToast(final String toast, final Context context) {
        // A Toast needs a Looper on the calling thread. The loop quits once the toast's time
        // (2 s for a short toast) and its hiding are over, so the thread then ends.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                final Looper looper = Looper.myLooper();
                new Handler(looper).postDelayed(new Runnable() {
                    public void run() {
                        looper.quit();
                    }
                }, 3500);
                Looper.loop();
            }
        }).start();
    }

    public static void stopPush() {
        JPushInterface.stopPush(App.context);
    }

}
