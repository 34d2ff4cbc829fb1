package com.lorririx.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id that statistics and requests carry as "uid": the Android id, or, where the
 * device gives none, a random id kept for the installation.
 */
public final class DeviceUtil {

    public static String getUid(Context context) {
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A device may give a null or empty id. A random 32-character hex id is then made once and
        // reused until the app's data is cleared.
        if (TextUtils.isEmpty(uid)) {
            SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uid", uid).apply();
            }
        }
        return uid;
    }
}
