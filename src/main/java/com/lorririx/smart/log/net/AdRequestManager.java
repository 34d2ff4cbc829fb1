package com.lorririx.smart.log.net;

import android.content.Context;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.smart.http.request.AdUrlRequest;
import com.lorririx.smart.log.StatLogger;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * Calls ad tracking URLs one after another on a background thread; the kind (20003 splash,
 * 20004 native ad) only goes to the log, and the replies are not read.
 */
public final class AdRequestManager {
	private static AdRequestManager instance;
	/**
	 * There is a single thread, so tracking URLs go out one at a time, in the order they were
	 * added.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Context context;

	public static synchronized AdRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdRequestManager();
		}
		// Every call replaces the context with the application context, so an Activity passed in
		// is not kept.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void addRequest(final AdUrlRequest request, final int kind) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = HttpClient.execute(request.url);
					// The response is closed at once because the body is never read. The status
					// code is still readable after close.
					response.close();
					Logger.debug("AdRequestManager", kind + " " + request.url + " -> " + response.code());
				} catch (Exception e) {
					Logger.warn("AdRequestManager", kind + " " + request.url + " failed: " + e);
				}
			}
		});
	}

	/**
	 * Sends a feed ad's consult or display report (NativeAdHelper.buildReportParams) to the
	 * androidlog logger as "mad", as the other ad reports go.
	 */
	public void submit(HashMap<String, String> report) {
		// This uses the context from the latest getInstance call.
		StatLogger.logToAndroidLog(context, "mad", report);
	}
}
