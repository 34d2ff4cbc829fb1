/*
 * Sends "active" events when the app starts and leaves, with usage time in whole seconds. The
 * static lastStartTime links the calls: state 1 records the start time and reports "0", and any
 * other state reports seconds since that start and then resets it. For example, a start at 1000 ms
 * and a later call at 6500 ms report "5". state must be non-null, because comparing it with 1
 * unboxes it.
 */
package com.lorririx.newsvideo.statistics;

import android.content.Context;

import com.lorririx.common.prefs.AppPreferences;

import java.util.HashMap;

/**
 * 用户启动APP统计
 * 
 */
public final class AppActiveStatistic extends BaseStatistic {
    private static Long lastStartTime = 0L;

    private static HashMap<String, String> startParams = new HashMap<String, String>();
    private static HashMap<String, String> activeParams = new HashMap<String, String>();

    public static void reportAppActive(Context context, Integer state) {
        buildCommonParams(context);
        // 冷启动后
        if (startParams.isEmpty()) {
            AppPreferences settings = AppPreferences.getInstance(context);
            String from = settings.getString("appStartFrom");
            startParams.put("from", from);
        }
        activeParams.clear();
        AppPreferences settings = AppPreferences.getInstance(context);
        settings.flush();
        // 启动时
        if (state == 1) {
            activeParams.put("appusagetime", "0");
            lastStartTime = System.currentTimeMillis();
        } else {
            activeParams.put("appusagetime", String.valueOf((System.currentTimeMillis() - lastStartTime)/1000));
            lastStartTime = 0L;
        }

        activeParams.putAll(commonParams);
        // Start params are merged after the common params, so a "from" key would override any
        // same-named common key.
        activeParams.putAll(startParams);
        sendEvent(context, "active", activeParams);
    }
    
    

}
