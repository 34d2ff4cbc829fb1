/*
 * Runs a one-time setup of the AdTracker API with a fixed configuration URL, guarded by the
 * initialized flag. It also forwards data strings to AdTracker's send and sendNow methods.
 */
package com.lorririx.smart.log.config;

import android.content.Context;

import com.adsdk.tracking.api.AdTracker;

public final class SdkConfig {
    private static String configUrl = "https://dl.stats.example/mobile/mmasdkadr/132sdkconfig.xml";
    private static boolean initialized = false;
    
    public static void init(Context context) {
        if (!initialized) {
            AdTracker.prepare();
            AdTracker.init(context, configUrl);
            initialized = true;
        }
    }
    
    public static void sendLog(String data) {
    	AdTracker.send(data);
    }
    
    public static void sendLogNow(String data) {
    	AdTracker.sendNow(data);
    }
}
