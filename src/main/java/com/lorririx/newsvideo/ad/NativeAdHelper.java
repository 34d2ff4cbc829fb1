package com.lorririx.newsvideo.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorririx.newsvideo.ad.nativeads.model.AdInfo;
import com.lorririx.newsvideo.ad.statistics.AdNetUtil;
import com.lorririx.newsvideo.ad.statistics.UuidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 信息流广告位与上报参数
 */
public final class NativeAdHelper {

    /**
     * The ad server's placement for the left or right half of a feed slot: page, channel and side,
     * e.g. "ch_12_l" (a channel page) or "rec_12_r" (the recommend page).
     */
    public static String getBannerSlot(String sourcePage, String channelId, boolean right) {
        // channelId is used as given. Channel "12", left half of a channel page: "ch_12_l".
        return (isRecommendPage(sourcePage) ? "rec_" : "ch_") + channelId + (right ? "_r" : "_l");
    }

    /**
     * GDT's placement for the page's feed ads.
     */
    public static String getPlacementId(String sourcePage) {
        return isRecommendPage(sourcePage) ? "YOUR_GDT_RECOMMEND_POS_ID" : "YOUR_GDT_CHANNEL_POS_ID";
    }

    private static boolean isRecommendPage(String sourcePage) {
        // Only exactly "from_recommend_page" counts as the recommend page; null or any other value
        // is a channel page.
        return TextUtils.equals(sourcePage, "from_recommend_page");
    }

    /**
     * A consult or display report of a feed ad: the fields of the splash ad reports
     * (AdStatisticUtil), the kind under "action" and its result code under "status".
     */
    public static HashMap<String, String> buildReportParams(Context context, AdInfo adInfo, String kind, String result) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", kind);
        params.put("status", result);
        // The network type is sent as its decimal string.
        params.put("unet", "" + AdNetUtil.getNetType(context));
        params.put("mtype", Build.MODEL);
        params.put("mos", Build.VERSION.RELEASE);
        params.put("location", adInfo.placement);
        params.put("channel", adInfo.channelId);
        params.put("position", "" + adInfo.position);
        params.put("title", adInfo.title);
        params.put("id", adInfo.adId);
        params.put("req_id", adInfo.reqId);
        params.put("etc", adInfo.etc);
        // Local time to the second, formatted anew for each report.
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        params.put("uuid", UuidUtil.getUuid(context));
        return params;
    }
}
