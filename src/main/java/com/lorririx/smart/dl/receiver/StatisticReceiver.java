/*
 * Turns download-statistics broadcasts into either a relayed game-center broadcast or ad report
 * calls. A nonzero type forwards the app id and code in a new broadcast. Type zero unparcels a
 * DownloadItem and, for keys 9 and 3, reports through StatisticsUtils according to the item's
 * display title.
 */
package com.lorririx.smart.dl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorririx.common.util.Logger;
import com.lorririx.common.util.StringUtils;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.util.StatisticsUtils;

public class StatisticReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent data) {
		String action = data.getAction();
		if ("com.lorririx.newsvideo.dl.statistic.action".equals(action)) {// 下载统计的广播
			Bundle bundle = data.getExtras();
			// A missing type extra reads as 0, so such a bundle takes the DownloadItem branch.
			int type = bundle.getInt("type", 0);
			Logger.log("StatisticReceiver", "dev onReceive type=" + type);
			if (type != 0) {
				//游戏下载发出了一个广播
				Intent accept = new Intent("action.gamecenter.apk.download");
				// Missing appId or code extras are forwarded as -1.
				int appid = bundle.getInt("appId", -1);
				accept.putExtra("appid", appid);
				int code = bundle.getInt("code", -1);
				accept.putExtra("code", code);
				ctx.sendBroadcast(accept);
			} else {
				String packageName = bundle.getString("packageName");
				// The class loader must be set before getParcelable so the bundle can rebuild the
				// DownloadItem from its parcel.
				bundle.setClassLoader(DownloadItem.class.getClassLoader());
				DownloadItem item = (DownloadItem) bundle.getParcelable("item");
				// A missing key reads as 0 and falls to default, so nothing is reported.
				switch (bundle.getInt("key")) {
				case 9:
					// 统计：开始下载
					if (StringUtils.isNativeAdType(item.getDisplayTitle())) {
						Logger.log("xthad", "apkDownLoadTryCount NativeAd download1 =" 
					    			+ item.downloadStartUrls + ";type = "  + item.getDisplayTitle());
						StatisticsUtils.reportDownloadAd(ctx, "mad", "2", item);
						StatisticsUtils.reportAdUrls(ctx, 20004, item.downloadStartUrls);
						item.getDisplayTitle();
					} else if("logo".equals(item.getDisplayTitle())) {
						StatisticsUtils.reportDownloadAd(ctx, "mad", "2", item);
						StatisticsUtils.reportAdUrls(ctx, 20003, item.downloadStartUrls);
					}
					
					break;
				case 3:
					// 统计：下载成功
					Logger.log("xthad", "apkDownLoadSusCount = " + item.getDisplayTitle()
							   + item.apkDownloadType + ";download2=" + item.downloadDoneUrls);
					if (StringUtils.isNativeAdType(item.getDisplayTitle())) {
						Logger.log("xthad", "apkDownLoadSusCount NativeAd download2 =" 
				    			+ item.downloadDoneUrls + ";type = "  + item.getDisplayTitle());
						// Same split as the start case, but with stage "3" and the done URLs
						// instead of stage "2" and the start URLs.
						StatisticsUtils.reportDownloadAd(ctx, "mad", "3", item);
						StatisticsUtils.reportAdUrls(ctx, 20004, item.downloadDoneUrls);
					} else if("logo".equals(item.getDisplayTitle())) { 
						StatisticsUtils.reportDownloadAd(ctx, "mad", "3", item);
						StatisticsUtils.reportAdUrls(ctx, 20003, item.downloadDoneUrls);
					}
					break;
					
				default:
					break;
				}
			}
		}
	}

}
