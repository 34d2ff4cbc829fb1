package com.lorririx.newsvideo.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.newsvideo.ad.splash.model.SplashAdInfo;
import com.lorririx.smart.http.request.AdUrlRequest;
import com.lorririx.smart.log.net.AdRequestManager;

import java.util.ArrayList;

/**
 * 广告点击监测
 */
public final class AdClickHelper {

	/**
	 * Calls a splash ad's click monitors (kind 20003): with own, the ad's click links; otherwise
	 * the adapted third-party links (adm_data, mz_data) whose flag is on, macros filled in.
	 */
	public static void reportClick(Context context, SplashAdInfo info, boolean own) {
		ArrayList<String> urls = new ArrayList<String>();
		if (own) {
			// With own, only the ad's click links are called, never the third-party ones.
			urls.addAll(info.clickUrls);
		} else {
			if (info.admFlag) {
				urls.add(processUrl(context, info.admcUrl));
			}
			if (info.mzFlag) {
				urls.add(processUrl(context, info.mzcUrl));
			}
		}
		for (String url : urls) {
			// Empty links are skipped, including an unset link that processUrl returns unchanged.
			if (!TextUtils.isEmpty(url)) {
				AdRequestManager.getInstance(context).addRequest(new AdUrlRequest(2, 0, 0, url), 20003);
			}
		}
	}

	/**
	 * Fills a monitor link's macros: __TS__ the time in ms, __OS__ 0 (Android).
	 */
	public static String processUrl(Context context, String url) {
		// null and "" are returned as they are.
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Every occurrence is replaced: "t=__TS__&os=__OS__" at 1500000000000 ms becomes
		// "t=1500000000000&os=0".
		return url.replace("__TS__", String.valueOf(System.currentTimeMillis())).replace("__OS__", "0");
	}
}
