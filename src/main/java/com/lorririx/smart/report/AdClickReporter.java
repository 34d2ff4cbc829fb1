package com.lorririx.smart.report;

import android.content.Context;

import com.lorririx.smart.log.config.LogDispatcher;

import java.util.HashMap;

/**
 * Ad click events (androidmidad, androidadclick, androidcornerad): queued like the other logs,
 * for the ad click logger of the androidlog host.
 */
public final class AdClickReporter {

	public static void report(Context context, String event, HashMap<String, String> params) {
		// All three click events share one host and are told apart by the event name, which goes
		// in as the log type.
		LogDispatcher.getInstance().addLog(context, "http://androidlog.stats.example/adclick.php", event, params);
	}
}
