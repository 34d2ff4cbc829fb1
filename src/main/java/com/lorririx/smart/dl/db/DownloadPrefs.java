/*
 * Holds one process-wide SharedPreferences file named new_download_prefs, opened in private mode
 * from the application context and handed out by a lazily created singleton whose public prefs
 * field callers read and write directly.
 */
package com.lorririx.smart.dl.db;

import android.content.Context;
import android.content.SharedPreferences;

public final class DownloadPrefs {
	private static DownloadPrefs instance;
	private Context context;
	public SharedPreferences prefs;

	private DownloadPrefs(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("new_download_prefs",
				Context.MODE_PRIVATE);
	}

	public static synchronized DownloadPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadPrefs(context);
		}
		return instance;
	}

}
