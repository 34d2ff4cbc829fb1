/*
 * Builds string maps of ad event fields and sends them as "mad" and "appdownload" events through
 * StatLogger.logToAndroidLog, or through AdClickReporter for three click-type download events. The
 * fields include network type, device model, OS release, location, ad ids, time and the device
 * uuid. Most public report methods first swap an Activity context for its application context. The
 * shared fields come from buildAdParams or buildParamsWithId. sendMadEvent drops an event when the
 * context is null, and reportAdClick also sends click reports and queued URL requests for a splash
 * ad.
 */
package com.lorririx.newsvideo.ad.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.ad.splash.model.SplashAdInfo;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.http.request.AdUrlRequest;
import com.lorririx.smart.log.StatLogger;
import com.lorririx.smart.log.net.AdRequestManager;
import com.lorririx.smart.log.util.NetworkUtils;
import com.lorririx.smart.report.AdClickReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 统计工具类
 */
public final class AdStatisticUtil {
    private static String TAG = "StatisticUtil";
	/**
	 * One formatter serves the "time" field of both param builders; the pattern gives local time
	 * to the second.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static String sourceType = "6";

	/**
	 * Builds the splash-ad report map; a null splashInfo leaves out its fields. The caller's etc
	 * goes under "status", while the "etc" key carries splashInfo.etc.
	 */
	private static HashMap<String, String> buildAdParams(Context context,
			String location, SplashAdInfo splashInfo, String etc) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("unet", "" + AdNetUtil.getNetType(context));
		params.put("mtype", Build.MODEL);
		params.put("mos", Build.VERSION.RELEASE);
		params.put("location", location);
		if (splashInfo != null) {
			params.put("title", splashInfo.title);
			params.put("id", "" + splashInfo.id);
			params.put("req_id", splashInfo.reqId);
			params.put("etc", splashInfo.etc);
		}
		params.put("status", etc);
		params.put("time", DATE_FORMAT.format(new Date()));
        params.put("uuid", UuidUtil.getUuid(context));
		return params;
	}

	/**
	 * Like buildAdParams, but title and id come from the arguments and there are no req_id or etc
	 * keys; id is turned into text, so 0 becomes "0", and the caller's etc again goes under
	 * "status".
	 */
	private static HashMap<String, String> buildParamsWithId(Context context,
			String location, String title, int id, String etc) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("unet", "" + AdNetUtil.getNetType(context));
		params.put("mtype", Build.MODEL);
		params.put("mos", Build.VERSION.RELEASE);
		params.put("location", location);
		params.put("title", title);
		params.put("id", String.valueOf(id));
		params.put("status", etc);
		params.put("time", DATE_FORMAT.format(new Date()));
        params.put("uuid", UuidUtil.getUuid(context));
		return params;
	}

	/**
	 * 广告客户端log上报
	 */
	public static HashMap<String, String> buildPackageParams(Context context,
			String packageName, String etc, String store){
		// The etc argument is stored as "mlocation" and "mid" is fixed at "0"; unlike the other
		// builders this map has no network, device or time fields.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mlocation", etc);
		// 应用包名code
		params.put("mid", "0");

		params.put("package", packageName);
		// A null or empty store leaves the "type" key out entirely instead of sending an empty
		// value.
		if (!TextUtils.isEmpty(store)) {
			params.put("type", store);
		}
        params.put("uuid", UuidUtil.getUuid(context));
		return params;
	}


	/**
	 * The splash click is logged first with status "click", and that step accepts a null info. The
	 * context must be non-null because getApplicationContext is called on it. The extra click
	 * reports and URL requests only run when info is non-null.
	 */
	public static void reportAdClick(Context context, SplashAdInfo info, String location, boolean reloading){
		AdStatisticUtil.reportSplashAdClick(context, location, info, "click", reloading);
		Context ct = context.getApplicationContext();
		if (info != null) {
			Logger.debug("middlead", "clickCount event 20003");
			AdClickHelper.reportClick(ct, info, true);
			// 开屏广告上报适配链接
			AdClickHelper.reportClick(ct, info, false);
			ArrayList<SplashAdInfo.OtherData> listData = info.otherDataList;
			// Entries with an empty clickUrl are skipped, so only entries with a URL produce a
			// request.
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					SplashAdInfo.OtherData datainfo = listData.get(i);
					if (!TextUtils.isEmpty(datainfo.clickUrl)) {
						String url = datainfo.clickUrl;
						if (datainfo.needProcessUrl) {
							url = AdClickHelper.processUrl(ct, url);
						}
						AdUrlRequest cr = new AdUrlRequest(2, 0, 0, url, datainfo.extra);
						// Each request is queued under the same 20003 code that the debug line
						// logs for this click.
						AdRequestManager.getInstance(ct).addRequest(cr, 20003);
					}
				}
			}
		}
	}



	/**
	 * 上报点击广告调起已安装应用事件
	 */
	public static void reportOpenOtherApp(Context context, DownloadItem info,
			String location, String store) {
		// info must be non-null, since its fields are read without a check. "mid" carries its
		// versionCode and "bd" its totalParts.
		if(context instanceof  Activity){
			context = context.getApplicationContext();
		}
        Logger.debug(TAG, "点击广告调起已安装应用  openOtherApp,type = " + store);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mlocation", location);
		params.put("mid", "" + info.versionCode);

        params.put("package", info.getPackageName());
		params.put("bd", "" + info.totalParts);
		if (!TextUtils.isEmpty(store)) {
			params.put("type", store);
		}
        params.put("uuid", UuidUtil.getUuid(context));
		StatLogger.logToAndroidLog(context, "appdownload",
				params);
	}

	/**
	 * The arguments land under different keys than their names suggest: referflag becomes
	 * "location", the title argument goes under "status", "title" is empty, moduleid becomes "id"
	 * and etc goes under "t1".
	 */
	public static void reportErrorEvent(Context context, String referflag,
			int moduleid, String title, String errorcode, String etc,
			boolean reloading) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		HashMap<String, String> params = buildParamsWithId(context, referflag,
				"", moduleid, title);
		params.put("errorcode", errorcode);
		params.put("t1", etc);
		// The "reloading" key is only present when true; false sends no key at all.
		if (reloading) {
			params.put("reloading", "1");
		}
		sendMadEvent(context, params);
	}

	/**
	 * Same map as a splash click plus "errorcode", but it is logged directly instead of through
	 * sendMadEvent.
	 */
	public static void reportAdShow(Context context, String location,
			SplashAdInfo splashInfo, String etc, String errorcode,
			boolean reloading) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		HashMap<String, String> params = buildAdParams(context, location,
				splashInfo, etc);
		params.put("errorcode", errorcode);
		if (reloading) {
			params.put("reloading", "1");
		}
        Logger.debug(TAG, "开屏广告展示计数：");
		StatLogger.logToAndroidLog(context, "mad", params);
	}

	/**
	 * Unlike reportAdShow, this event carries no "errorcode" key.
	 */
	public static void reportSplashAdClick(Context context, String location,
			SplashAdInfo splashInfo, String etc, boolean reloading) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
        Logger.debug(TAG, "开屏广告点击：");
		HashMap<String, String> params = buildAdParams(context, location,
				splashInfo, etc);
		if (reloading) {
			params.put("reloading", "1");
		}
		StatLogger.logToAndroidLog(context, "mad", params);
	}

	/**
	 * 上报下载相关事件
	 * 
	 * @param context
	 * @param eventName
	 *            事件
	 * @param type
	 *            下载状态
	 */
	public static void reportDownloadAd(Context context, String eventName,
			String type, DownloadItem info) {
		Logger.info("adcount", "downloadutil downloadAdCount=" + eventName
				+ ";type=" + type);
		// A null item returns after the info log, so the log still shows the attempt even though
		// nothing is sent.
		if (info == null) {
			return;
		}
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Network type here comes from NetworkUtils rather than AdNetUtil. "mos" is the fixed text
		// "android", not the OS release used elsewhere.
		params.put("unet", "" + NetworkUtils.getNetType(context));
		params.put("mtype", Build.MODEL);
		params.put("mos", "android");
		params.put("id", info.adId);
		params.put("packagename", info.getPackageName());
		params.put("download", type);
		params.put("req_id", info.requestId);
		params.put("etc", info.etc);
		// The three event names are matched case-insensitively and sent through AdClickReporter
		// without a "location" key. Any other event name goes to StatLogger with a location taken
		// from the display title, where "logo" is mapped to "news_loading".
		if (!"androidmidad".equalsIgnoreCase(eventName)
				&& !"androidadclick"
						.equalsIgnoreCase(eventName)
				&& !"androidcornerad"
						.equalsIgnoreCase(eventName)) {
			if("logo".equals(info.getDisplayTitle()))
				params.put("location", "news_loading");
			else
				params.put("location", info.getDisplayTitle());

			StatLogger.logToAndroidLog(context, eventName, params);
			return;
		}
		AdClickReporter.report(context, eventName, params);
		
	}

	/**
	 * Here title and etc go to "title" and "status" as named, unlike reportErrorEvent, which moves
	 * them around.
	 */
	public static void reportErrorWithId(Context context,
			String location, String etc, String title, int moduleId,
			String errorCode) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		HashMap<String, String> params = buildParamsWithId(context, location,
				title, moduleId, etc);
		params.put("errorcode", errorCode);
		sendMadEvent(context, params);
	}

	public static void reportErrorWithAd(Context context, String flag,
			String etc, String errorcode, boolean reloading,
			SplashAdInfo splashInfo) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		// A null splashInfo reports id "0".
		int moduleId = splashInfo == null ? 0 : splashInfo.id;
		HashMap<String, String> params = buildParamsWithId(context, flag, "",
				moduleId, etc);
		params.put("errorcode", errorcode);
		if (reloading) {
			params.put("reloading", "1");
		}
		sendMadEvent(context, params);
	}

	/**
	 * A null context drops the event silently instead of throwing.
	 */
	private static void sendMadEvent(Context context,
			HashMap<String, String> params) {
		if (context != null) {
			StatLogger.logToAndroidLog(context, "mad",
					params);
		}
	}
}
