/*
 * Times each page from show to hide and reports every finished view through EventTracker.send.
 * onPageShow makes the page current, stores its start time, and records the page that was current
 * before it in ExtraIntents. onPageHide sends the "page" event. Both methods hold the class lock,
 * which ExtraIntents.getExtra also takes.
 */
package com.lorririx.newsvideo.statistics.page;

import android.content.Context;
import android.os.SystemClock;

import com.lorririx.newsvideo.statistics.EventTracker;

import java.util.HashMap;

/**
 * Page views: a page that hides sends a "page" event with its name, the seconds it was shown
 * and its extra.
 */
public final class PageTracker {
    private static final HashMap<String, Long> shownSince = new HashMap<String, Long>();

    public static synchronized void onPageShow(String page) {
        // The referrer changes only when a different page comes on; showing the same page again
        // keeps its earlier referrer.
        if (!page.equals(EventTracker.currentPage)) {
            ExtraIntents.referrers.put(page, EventTracker.currentPage);
        }
        EventTracker.currentPage = page;
        shownSince.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageHide(Context context, String page, String extra) {
        // Removing the entry means a second hide with no show in between sends nothing.
        Long since = shownSince.remove(page);
        if (since == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", page);
        // Whole seconds, truncated: 2500 ms becomes "2".
        params.put("duration", String.valueOf((SystemClock.elapsedRealtime() - since) / 1000));
        params.put("extra", extra == null ? "" : extra);
        EventTracker.send(context, "page", params);
    }
}
