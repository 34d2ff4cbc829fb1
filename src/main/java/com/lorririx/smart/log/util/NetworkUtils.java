package com.lorririx.smart.log.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.GsonBuilder;
import com.lorririx.common.util.ConnectionUtils;
import com.lorririx.common.util.DeviceUtil;
import com.lorririx.common.util.HttpClient;
import com.lorririx.smart.log.entry.LogEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Network and encoding helpers of the log SDK.
 */
public final class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return ConnectionUtils.isConnected(context);
	}

	/**
	 * 0 offline, 1 Wi-Fi, 2 any other connection.
	 */
	public static int getNetType(Context context) {
		// The offline check comes first, so a device with no connection never reports Wi-Fi.
		if (!ConnectionUtils.isConnected(context)) {
			return 0;
		}
		return ConnectionUtils.isWifi(context) ? 1 : 2;
	}

	/**
	 * Sends a stored message, which is a full GET URL. Returns 0 when the server accepted it
	 * (HTTP 2xx) and non-zero otherwise; it never throws.
	 */
	public static int sendRequest(Context context, String url) {
		try {
			Response response = HttpClient.execute(url);
			response.close();
			// Status codes are at least 100, so a rejected reply can never be mistaken for 0.
			return response.isSuccessful() ? 0 : response.code();
		} catch (Exception e) {
			e.printStackTrace();
			// -1 means the request threw before any status arrived.
			return -1;
		}
	}

	/**
	 * serializeNulls keeps null values as JSON null, otherwise those keys are left out. With
	 * htmlSafe false, characters such as <, > and & are written as they are.
	 */
	public static String toJson(HashMap map, boolean serializeNulls, boolean htmlSafe) {
		GsonBuilder builder = new GsonBuilder();
		if (serializeNulls) {
			builder.serializeNulls();
		}
		if (!htmlSafe) {
			builder.disableHtmlEscaping();
		}
		return builder.create().toJson(map);
	}

	/**
	 * No log type is sent as a JSON body; every type goes out as a GET URL.
	 */
	public static boolean isJsonLogType(String logType) {
		return false;
	}

	/**
	 * This drops null values and leaves HTML characters unescaped.
	 */
	public static String toJsonValue(HashMap map) {
		return toJson(map, false, false);
	}

	/**
	 * The head of a JSON log body, left open so that "value":{...}} completes it.
	 */
	public static StringBuilder buildJsonHeader(Context context, LogEntry entry) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("ltype", entry.logType);
		header.put("uid", getUid(context));
		header.put("gid", getGid(context));
		header.put("ver", getVersion(context));
		String json = toJson(header, false, false);
		// This removes the closing brace and appends a comma: {"a":"b"} becomes {"a":"b"},
		return new StringBuilder(json.substring(0, json.length() - 1)).append(",");
	}

	public static String buildQuery(HashMap<String, String> params) {
		// A null map gives "", while an empty map gives a lone "?".
		return params == null ? "" : "?" + buildParams(params);
	}

	/**
	 * k=v pairs joined by '&', each part URL-encoded as UTF-8.
	 */
	public static String buildParams(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs come out in HashMap iteration order, not in insertion order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// A null value is sent as "k=" rather than being dropped.
				String value = entry.getValue() == null ? "" : entry.getValue();
				// URLEncoder writes a space as '+', so "a b" becomes "a+b".
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not reached.
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String getUid(Context context) {
		return DeviceUtil.getUid(context);
	}

	public static String getGid(Context context) {
		return "a05";
	}

	/**
	 * The app's versionName.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version instead of an exception.
			return "";
		}
	}
}
