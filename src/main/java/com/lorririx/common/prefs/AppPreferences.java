package com.lorririx.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's settings and account state, in one SharedPreferences file.
 */
public final class AppPreferences {
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("newsvideo", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper on each call, but all of them read and write the same "newsvideo" file, so
     * their values agree.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    /**
     * The stored value, or "" when none is stored.
     */
    public String getString(String key) {
        // A missing key reads as "", which isLoggedIn and isInviteCodeEnabled rely on.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, and a read right after already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Writes what is pending to storage before it returns.
     */
    public void flush() {
        prefs.edit().commit();
    }

    /**
     * A user is logged in while a token is stored, the user id is not "-" and the token's expire
     * time is not "0"; logging out and a failed session check set those values.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getString("token")) && !"-".equals(getString("userId"))
                && !"0".equals(getString("tokenExpireTime"));
    }

    /**
     * Whether invite shares carry the invite code: yes unless the config "share_inviteCode" is "0".
     */
    public boolean isInviteCodeEnabled() {
        // A missing key reads as "", so the default is enabled.
        return !"0".equals(getString("share_inviteCode"));
    }

    /**
     * The image URL of invite shares (config "share_shareImage"), "" when none is set.
     */
    public String getShareImage() {
        return getString("share_shareImage");
    }
}
