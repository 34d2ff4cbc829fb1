package com.lorririx.newsvideo.common;

import android.content.Context;
import android.os.Build;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.DeviceUtil;
import com.lorririx.common.util.HttpClient;
import com.lorririx.smart.log.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters that every request to the app's servers carries.
 */
public final class CommonParams {

    /**
     * The device and app fields: uid, gid (channel), ver, mos and mtype.
     */
    public static void addBaseParams(Context context, Map<String, String> params) {
        // Map.put replaces existing keys, so a caller's own uid, ver, mos or mtype in params is
        // overwritten.
        params.put("uid", DeviceUtil.getUid(context));
        params.put("gid", "a05");
        params.put("ver", NetworkUtils.getVersion(context));
        // Here mos is the constant "android", not the OS release that ad requests send.
        params.put("mos", "android");
        params.put("mtype", Build.MODEL);
    }

    /**
     * The base fields and the logged-in user's token.
     */
    public static void append(Context context, Map<String, String> params) {
        addBaseParams(context, params);
        params.put("token", AppPreferences.getInstance(context).getString("token"));
    }

    /**
     * A page URL with the common parameters, and the invite code when one is given.
     */
    public static String buildUrl(Context context, String url, String inviteCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        append(context, params);
        // Only null leaves invitecode out; an empty code is still sent.
        if (inviteCode != null) {
            params.put("invitecode", inviteCode);
        }
        return HttpClient.buildUrl(url, params);
    }
}
