/*
 * Sends download statistics: a broadcast carrying an item and a status, ad URLs queued one request
 * each, and two event reporters that build the same key set from different sources. Both reporters
 * send the three click event names to AdClickReporter and every other event, with an added
 * location key, to StatLogger.
 */
package com.lorririx.smart.dl.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorririx.common.util.Logger;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.model.DownloadTaskInfo;
import com.lorririx.smart.http.request.AdUrlRequest;
import com.lorririx.smart.log.StatLogger;
import com.lorririx.smart.log.net.AdRequestManager;
import com.lorririx.smart.log.util.NetworkUtils;
import com.lorririx.smart.report.AdClickReporter;

import java.util.HashMap;

public final class StatisticsUtils {

    /**
     * The receiver finds the item under "item" and the status under "key".
     */
    public static void sendStatistic(Context context, int downloadStatus,
            DownloadItem item) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("item", item);
        mBundle.putInt("key", downloadStatus);
        Intent intent = new Intent("com.lorririx.newsvideo.dl.statistic.action");
        intent.setExtrasClassLoader(DownloadItem.class.getClassLoader());
        intent.putExtras(mBundle);
        context.sendBroadcast(intent);
    }

    public static void reportAdUrls(Context context, int urlType, String urls) {
        if (context != null && !TextUtils.isEmpty(urls)) {
            // Each non-empty piece of the semicolon list becomes one request, so "u1;;u2" queues
            // two.
            String[] url = urls.split(";");
            for (int i = 0; i < url.length; i++) {
                if (!TextUtils.isEmpty(url[i])) {
                    AdUrlRequest request = new AdUrlRequest(0, 0, 0, url[i]);
                    AdRequestManager.getInstance(context).addRequest(request, urlType);
                }
            }
        }
    }
    
    /**
     * Logs first, then reports nothing when mTask is null. An Activity context is swapped for the
     * application context before use. The map takes id, packagename, req_id and etc from remark,
     * title, versionName and appName as stored.
     */
    public static void reportCooperateAd(Context context, String downloadAdCount, String remark, DownloadTaskInfo mTask) {
    	Logger.info("dlcount", "main cooperateitem downloadAdCount="+downloadAdCount + ";type="+remark);
        if (mTask != null) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("unet", NetworkUtils.getNetType(context) + "");
            map.put("mtype", Build.MODEL);
            map.put("mos", "android");
            map.put("id", mTask.remark);
            map.put("packagename", mTask.title); // 添加包名

            map.put("download", remark);
            map.put("req_id", mTask.versionName);
            map.put("etc", mTask.appName);
            // 广告点击类统计单独上报
            if ("androidmidad".equalsIgnoreCase(downloadAdCount)
                    || "androidadclick".equalsIgnoreCase(downloadAdCount)
                    || "androidcornerad".equalsIgnoreCase(downloadAdCount)) {
            	AdClickReporter.report(context, downloadAdCount, map);
            } else {
            	String itemid = mTask.iconUrl;
        		// An iconUrl of exactly "logo" is reported as "wxxs_loading"; any other value goes
        		// as it is.
        		if("logo".equals(itemid)) {
        			itemid = "wxxs_loading";
        		}else {
        			itemid = mTask.iconUrl;
        		}
        		
                map.put("location", itemid);
                StatLogger.logToAndroidLog(context, downloadAdCount, map);
            }
        }
    }

    /**
     * Same flow as reportCooperateAd, but the fields come from the DownloadItem: adId, package
     * name, requestId and etc. The location comes from getDisplayTitle, with "logo" mapped to
     * "news_loading".
     */
    public static void reportDownloadAd(Context context, String downloadAdCount, String remark, DownloadItem mTask) {
    	Logger.info("dlcount", "downloadutil downloadAdCount="+downloadAdCount + ";type="+remark);
        if (mTask != null) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("unet", NetworkUtils.getNetType(context) + "");
            map.put("mtype", Build.MODEL);
            map.put("mos", "android");
            map.put("id", mTask.adId);
            map.put("packagename", mTask.getPackageName()); // 添加包名

            map.put("download", remark);
            map.put("req_id", mTask.requestId);
            map.put("etc", mTask.etc);
            // 广告点击类统计单独上报
            if ("androidmidad".equalsIgnoreCase(downloadAdCount)
                    || "androidadclick".equalsIgnoreCase(downloadAdCount)
                    || "androidcornerad".equalsIgnoreCase(downloadAdCount)) {
            	AdClickReporter.report(context, downloadAdCount, map);
            } else {
            	String itemid = mTask.getDisplayTitle();
        		if("logo".equals(itemid)) {
        			itemid = "news_loading";
        		}else {
        			itemid = mTask.getDisplayTitle();
        		}
        		
                map.put("location", itemid);
                StatLogger.logToAndroidLog(context, downloadAdCount, map);
            }
        }
    }
}
