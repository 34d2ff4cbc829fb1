/*
 * Wraps one named SharedPreferences file, opened in the constructor through the application
 * context. The package-visible preferences field lets subclasses use it directly. String reads,
 * string writes and clearing all go through that field, and writes are committed before the
 * methods return.
 */
package com.lorririx.smart.dl.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public abstract class BasePreferences {
	SharedPreferences preferences;
	public Context context;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BasePreferences(Context context, String name) {
		// Only the application context is kept, so this object never holds on to an activity.
		this.context = context.getApplicationContext();
		// API 11 and above use MODE_MULTI_PROCESS so other processes see current values; older
		// APIs use MODE_PRIVATE instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferences = this.context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
		} else {
			preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void putString(String key, String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		// commit writes before returning, and its success result is ignored.
		edit.commit();
	}

	public final void clear() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		edit.commit();
	}

}
