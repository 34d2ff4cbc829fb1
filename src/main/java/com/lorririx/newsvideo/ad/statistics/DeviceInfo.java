/*
 * Static helpers that read device details from Android system services: an operator code taken
 * from the subscriber ID prefix, the shorter screen side in pixels, and the Wi-Fi MAC address.
 * Most failures become fallback values such as -1, 0 or a zero address instead of exceptions.
 * getMacAddress returns null when no connection info is available.
 */
package com.lorririx.newsvideo.ad.statistics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorririx.common.util.Logger;

import java.util.Locale;

/**
 * 设备信息工具类
 */
public final class DeviceInfo {
	/**
	 * 描述：获取手机网络运营商类型
	 */
	public static int getOperatorType(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				// -1 means no known operator. It is also returned when no subscriber ID can be
				// read or no prefix matches.
				return -1;
			}
			String imsi = null;
			try {
				// getSubscriberId can throw, for example a SecurityException without the needed
				// permission; any exception is treated as no ID.
				imsi = telephonyManager.getSubscriberId();
			} catch (Exception e1) {
				imsi = null;
			}
			if (imsi != null) {
				// The ID prefix is matched against three fixed groups that return 2, 1 or 3: an ID
				// starting with "46001" gives 1.
				if ((imsi.startsWith("46000")) || (imsi.startsWith("46002")) || (imsi.startsWith("46007")) || (imsi.startsWith("46008")) || (imsi.startsWith("46020"))) {
					return 2;
				}
				if ((imsi.startsWith("46001")) || (imsi.startsWith("46006")) || (imsi.startsWith("46009"))) {
					return 1;
				}
				if ((imsi.startsWith("46003")) || (imsi.startsWith("46005")) || (imsi.startsWith("46011"))) {
					return 3;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 描述：获取手机短边
	 */
	public static int getMinScreenSize(Context context) {
		int minScreenSize = 0;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			// The comparison below picks the shorter side. Any failure returns 0.
			int height = metric.heightPixels;
			int width = metric.widthPixels;
			if (width < height) {
				minScreenSize = width;
			} else {
				minScreenSize = height;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return minScreenSize;
	}

	/**
	 * 描述：获取MAC地址
	 */
	public static String getMacAddress(Context context) {
		String strMacAddress = null;
		if (context == null) {
			// Without a context the zero address is returned, the same value used when the system
			// reports an empty MAC.
			return "00:00:00:00:00:00";
		}
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr == null) {
			return "00:00:00:00:00:00";
		}
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiMgr.getConnectionInfo();
		} catch (Exception ex) {
			wifiInfo = null;
		}
		if (wifiInfo == null) {
			// With no connection info this returns null, not the zero address, so callers must
			// handle both results.
			return strMacAddress;
		}

		strMacAddress = wifiInfo.getMacAddress();
		// A non-empty address is upper-cased with a fixed English locale, so "ab:cd" becomes
		// "AB:CD" whatever the device language.
		strMacAddress = TextUtils.isEmpty(strMacAddress) ? "00:00:00:00:00:00" : strMacAddress.toUpperCase(Locale.ENGLISH);
		Logger.log("ids", "mac is " + strMacAddress);
		return strMacAddress;
	}
}
