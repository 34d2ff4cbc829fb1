/*
 * Reads and writes string values in a named preferences file and offers a shortcut for the stored
 * download app list. Writes use commit, so they finish before returning.
 */
package com.lorririx.smart.dl.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppListPreferences extends BasePreferences {
	public static AppListPreferences instance;
	private Context appContext;

	
	public AppListPreferences(Context context, String name) {
		super(context, name);
		this.appContext = context.getApplicationContext();
	}

	@Override
	public final String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * 获取下载应用列表
	 */
	public final String getDownloadAppList() {
		// Returns an empty string when no list has been saved yet.
		return getString("downloadAppList", "");
	}
	/**
	 * @param key 键
	 * @param value 值
	 */
	@Override
	public final void putString(String key, String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		edit.commit();
	}
}
