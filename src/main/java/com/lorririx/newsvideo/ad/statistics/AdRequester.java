package com.lorririx.newsvideo.ad.statistics;

import android.content.Context;
import android.os.Build;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 广告请求: asks the ad server for the ad of one placement.
 */
public final class AdRequester {

	/**
	 * Blocking, so it runs off the main thread. Returns the reply body, or null when the server
	 * cannot be reached or answers an error.
	 */
	public static String request(String url, String placementId, Context context, int position,
			String channelId, String groupId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("adlocation", placementId);
		params.put("bit", String.valueOf(position));
		params.put("channel", channelId);
		params.put("group_id", groupId);
		params.put("uuid", UuidUtil.getUuid(context));
		params.put("unet", String.valueOf(AdNetUtil.getNetType(context)));
		params.put("operator", String.valueOf(DeviceInfo.getOperatorType(context)));
		params.put("screen", String.valueOf(DeviceInfo.getMinScreenSize(context)));
		// Ad requests send the model and the Android release, while CommonParams sends mos as the
		// fixed "android".
		params.put("mac", DeviceInfo.getMacAddress(context));
		params.put("mtype", Build.MODEL);
		params.put("mos", Build.VERSION.RELEASE);
		try {
			Response response = HttpClient.execute(HttpClient.buildUrl(url, params));
			try {
				// string() reads the whole body and may throw IOException. The outer catch turns
				// that into null, after the finally has closed the response.
				return response.isSuccessful() ? response.body().string() : null;
			} finally {
				response.close();
			}
		} catch (IOException e) {
			Logger.warn("AdRequester", "广告请求失败：" + e);
			return null;
		}
	}
}
