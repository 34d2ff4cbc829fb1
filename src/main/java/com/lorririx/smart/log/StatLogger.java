/*
 * Static entry points that queue log entries for background upload. `log` wraps a bare event id in
 * an entry, while the two `logTo…` methods hand a fixed host, a type and a parameter map to the
 * dispatcher. `init` sets up the SDK configuration with the application context and is skipped
 * when the context is null.
 */
package com.lorririx.smart.log;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.log.config.LogDispatcher;
import com.lorririx.smart.log.config.SdkConfig;
import com.lorririx.smart.log.entry.LogEntry;

import java.util.HashMap;

public final class StatLogger {
	private static String tag = "BFCount";

	public static void init(Context context) {
		if (context != null) {
			SdkConfig.init(context.getApplicationContext());
		}
	}

	public static void logEvent(Context context, String eventId) {
		log(context, eventId);
	}

	public static void log(Context context, String eventId) {
		LogDispatcher dispatcher = LogDispatcher.getInstance();
		if (!TextUtils.isEmpty(eventId)) {
			try {
				LogEntry logEntry = new LogEntry(eventId);
				// String literals are interned, so this lock is the same object that LogDispatcher
				// uses when adding and polling entries. A successful add either wakes the running
				// upload thread or starts a new one.
				synchronized ("inputLock") {
					if (LogDispatcher.pendingLogs.add(logEntry))
						dispatcher.startUpload(context);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public static void logToCoServer(Context context, String logType,
			HashMap<String, String> map) {
		LogDispatcher dispatcher = LogDispatcher.getInstance();
		String hostUrl = "http://co.stats.example/logger.php";
		dispatcher.addLog(context, hostUrl, logType, map);
	}

	public static void logToAndroidLog(Context context, String logType,
			HashMap<String, String> map) {
		LogDispatcher dispatcher = LogDispatcher.getInstance();
		String hostUrl = "http://androidlog.stats.example/logger.php";
		dispatcher.addLog(context, hostUrl, logType, map);
	}
}
