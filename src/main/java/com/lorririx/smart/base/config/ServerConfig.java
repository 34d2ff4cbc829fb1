/*
 * Hands out a single shared instance whose base URL is fixed. The context passed to getInstance is
 * not used.
 */
package com.lorririx.smart.base.config;

import android.content.Context;

/**
 * Where the ad server is.
 */
public final class ServerConfig {
	private static final ServerConfig instance = new ServerConfig();

	public static ServerConfig getInstance(Context context) {
		return instance;
	}

	public String getBaseUrl() {
		return "http://api.newsapp.example";
	}
}
