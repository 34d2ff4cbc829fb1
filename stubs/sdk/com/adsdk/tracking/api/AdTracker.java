/*
 * Stand-in for the ad-monitoring SDK's AdTracker (not served by any registry): a plain
 * stand-in with the members the app calls. It loads no remote config and sends nothing.
 */
package com.adsdk.tracking.api;

import android.content.Context;

public final class AdTracker {

    public static void prepare() {
    }

    public static void init(Context context, String configUrl) {
    }

    public static void send(String url) {
    }

    public static void sendNow(String url) {
    }
}
