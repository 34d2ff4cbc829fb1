package com.lorririx.newsvideo.ad.statistics;

import android.content.Context;

import com.lorririx.smart.log.util.NetworkUtils;

/**
 * 网络类型
 */
public final class AdNetUtil {

	/**
	 * 0 offline, 1 Wi-Fi, 2 any other connection, as the stats SDK codes it.
	 */
	public static int getNetType(Context context) {
		// Forwards to the log SDK's NetworkUtils, so the codes are whatever it returns.
		return NetworkUtils.getNetType(context);
	}
}
