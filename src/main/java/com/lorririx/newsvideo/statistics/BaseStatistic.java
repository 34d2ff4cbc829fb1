/*
 * Base for the statistics classes. buildCommonParams rebuilds the shared static commonParams map
 * with device, app, network and screen fields. sendEvent copies an event map, logs it and sends it
 * through StatLogger.logToCoServer. Subclasses call buildCommonParams before merging commonParams
 * into their own map, because the map is replaced on every call and is null before the first one.
 */
package com.lorririx.newsvideo.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ConnectionUtils;
import com.lorririx.common.util.DeviceUtil;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.ad.statistics.AppInstallChecker;
import com.lorririx.newsvideo.common.util.AppInstallUtil;
import com.lorririx.smart.log.StatLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BaseStatistic {

    /**
     * Replaced, not updated, by each buildCommonParams call; callers read it right after building
     * it.
     */
    public static HashMap<String, String> commonParams;

    public static HashMap<String, String> buildCommonParams(Context mContext) {
        commonParams = new HashMap<String, String>();
        // 所有统计项基础参数
        commonParams.put("ctp", "1");
        commonParams.put("uuid", "");
        commonParams.put("uid", DeviceUtil.getUid(mContext));
        // The value stays "-" unless the phone-state permission is granted and the service exists.
        // A null or empty device id is also turned into "-".
        String imei = "-";
        if (mContext != null && ActivityCompat
                .checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && mContext.getSystemService(Context.TELEPHONY_SERVICE) != null) {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "-";
        }
        commonParams.put("imei", imei);
        commonParams.put("androidid", "-");
        commonParams.put("mtype", Build.MODEL);
        commonParams.put("gid", "a05");
        commonParams.put("mos", Build.VERSION.RELEASE);
        commonParams.put("ver", "1.0.4");
        boolean gidDetail = AppInstallChecker.isAppInstalled(mContext, AppInstallUtil.packageName);
        // "1" means the app named by AppInstallUtil.packageName is installed, "2" that it is not.
        commonParams.put("giddetail", gidDetail ? "1" : "2");
        String itime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        commonParams.put("itime", itime);
        commonParams.put("userid", AppPreferences.getInstance(mContext).getString("userId", "-"));
        // 0 means not connected, 1 Wi-Fi, 2 any other connection.
        int unet = 0;
        if (ConnectionUtils.isConnected(mContext)) {
            unet = ConnectionUtils.isWifi(mContext) ? 1 : 2;
        }
        commonParams.put("unet", unet + "");

        String brand = Build.MANUFACTURER;
        // Unlike the permission check above, this line needs a non-null context.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        commonParams.put("brand", brand);
        // Width comes first, so a 1080 by 1920 screen gives "1080_1920".
        commonParams.put("w_h", widthPixels + "_" + heightPixels);
        return commonParams;
    }

    public static void sendEvent(Context context, String eventType,
            HashMap<String, String> eventParams) {
        // A copy is sent, so subclasses can clear and refill their static maps after the call
        // without touching the queued event.
        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(eventParams);
        logParams(eventType, eventParams);
        StatLogger.logToCoServer(context, eventType, params);
    }

    /**
     * Builds " ? k=v & k=v & ", with keys in HashMap iteration order and a trailing separator,
     * only for the debug log.
     */
    private static void logParams(final String event, final HashMap params) {
        String txt = " ? ";
        for (Object key : params.keySet()) {
            txt += key.toString() + "=" + params.get(key) + " & ";
        }
        Logger.debug("AppStatistics", event + txt);
    }

}
