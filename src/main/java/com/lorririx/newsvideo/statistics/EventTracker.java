package com.lorririx.newsvideo.statistics;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;
import com.lorririx.newsvideo.statistics.page.PageTracker;
import com.lorririx.smart.log.StatLogger;
import com.lorririx.smart.log.util.NetworkUtils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * User events, sent to the androidlog logger with the event as ltype. A timed event counts once
 * on startEvent; pauseEvent sends the seconds it ran since it was started or resumed.
 */
public final class EventTracker {
    /** The page on screen, as PageTracker last saw it shown. */
    public static String currentPage;

    /**
     * running maps an event to its start in elapsedRealtime milliseconds; paused holds events
     * paused and not yet resumed.
     */
    private static final HashMap<String, Long> running = new HashMap<String, Long>();
    private static final HashSet<String> paused = new HashSet<String>();

    public static void onEvent(String eventId) {
        send(App.context, eventId, new HashMap<String, String>());
    }

    public static synchronized void startEvent(String eventId) {
        // The event counts on every start; starting an event that is already running restarts its
        // timer and sends nothing for the time before.
        onEvent(eventId);
        paused.remove(eventId);
        running.put(eventId, SystemClock.elapsedRealtime());
    }

    public static synchronized void pauseEvent(String eventId) {
        // The entry is removed, so a second pause without a resume sends nothing.
        Long since = running.remove(eventId);
        if (since != null) {
            paused.add(eventId);
            HashMap<String, String> params = new HashMap<String, String>();
            // Integer division drops the fraction: 2999 ms is sent as "0" seconds... for example
            // 2999 ms gives "2".
            params.put("duration", String.valueOf((SystemClock.elapsedRealtime() - since) / 1000));
            send(App.context, eventId, params);
        }
    }

    /**
     * Times a paused event again; an event that was not started stays untimed.
     */
    public static synchronized void resumeEvent(String eventId) {
        // Only a paused event is timed again; a resume without a pause does nothing.
        if (paused.remove(eventId)) {
            running.put(eventId, SystemClock.elapsedRealtime());
        }
    }

    public static void onPageStart(Context context, String page) {
        PageTracker.onPageShow(page);
    }

    public static void onPageStart(String page) {
        PageTracker.onPageShow(page);
    }

    public static void onPageEnd(Context context, String page) {
        PageTracker.onPageHide(context, page, ExtraIntents.getExtra(page));
    }

    public static void onPageEnd(String page) {
        onPageEnd(App.context, page);
    }

    /**
     * Sends an event with the network, model, system and current page beside its own params.
     */
    public static void send(Context context, String eventId, HashMap<String, String> params) {
        // The caller's map is changed in place, and these keys replace any of the caller's keys
        // with the same name.
        params.put("unet", String.valueOf(NetworkUtils.getNetType(context)));
        params.put("mtype", Build.MODEL);
        params.put("mos", "android");
        // Before any page is shown, the page goes out as empty text.
        params.put("page", currentPage == null ? "" : currentPage);
        StatLogger.logToAndroidLog(context, eventId, params);
    }
}
