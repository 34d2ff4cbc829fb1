package com.lorririx.newsvideo.statistics.page;

import android.content.Intent;

import java.util.HashMap;

/**
 * Extras that go with a page: on the intent that opens it, and, for page statistics, the page
 * that was on screen before it.
 */
public final class ExtraIntents {
    public static final String EXTRA = "extra";
    public static final String FROM = "from";

    /**
     * Written by PageTracker while holding its class lock, so reads take the same lock.
     */
    static final HashMap<String, String> referrers = new HashMap<String, String>();

    public static Intent withExtra(Intent intent, String extra) {
        return intent.putExtra(EXTRA, extra);
    }

    /**
     * Names the page that opens the intent's page.
     */
    public static Intent withFrom(Intent intent, String from) {
        return intent.putExtra(FROM, from);
    }

    /**
     * The page shown before the given one, or null.
     */
    public static String getExtra(String page) {
        synchronized (PageTracker.class) {
            // A page shown again while it is still current keeps the referrer from its earlier
            // show.
            return referrers.get(page);
        }
    }
}
