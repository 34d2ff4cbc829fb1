package com.lorririx.newsvideo.ad.nativeads.model;

import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;

/**
 * 信息流广告: one ad as the ad server describes it (AdXmlParser.parseAdInfo fills it), with the slot
 * it was asked for and, when GDT fills the slot, the SDK's ad.
 */
public class AdInfo {
    public String placement;
    public String channelId;
    public int position;
    public int adType;
    public NativeADDataRef adRef;
    /** The picture shown: the large image, else the small one. */
    public String imageUrl;

    public String adId, sdk, image, image2, image3, video, title, desc, target, mid, apkName, packageName,
            down, loc, reqId, etc, bot, logo, dsp, deepLink, open, download1, download2, install, num, button,
            buttonDesc;
    /** The card layout the ad needs: "1" one large picture, "2" three pictures, "3" a video; any other
     * value is a small picture that can share the card with a second ad. */
    public String type;
    public boolean close;
    public int time;
    public ArrayList<AdCountItem> pvList, mpvList, clickList, mclickList;

    /** The server hands the slot to the GDT SDK instead of sending an ad of its own. */
    public boolean isSdkAd() {
        // Any non-empty sdk value makes the slot a GDT one, whatever the other fields hold.
        return !TextUtils.isEmpty(sdk);
    }

    /** An answer the slot can use: the SDK's, or an ad with a title and a picture. */
    public boolean isValid() {
        // && binds before ||, so an SDK ad is valid even with no title or picture.
        return isSdkAd() || !TextUtils.isEmpty(title) && !TextUtils.isEmpty(imageUrl);
    }

    /** The ad fills the whole card by itself. */
    public boolean isSingleAd() {
        // null or any other type is false: a small-picture ad that may be paired.
        return "1".equals(type) || "2".equals(type) || "3".equals(type);
    }

    public String getCardType() {
        // Returns the raw type string, null when unset.
        return type;
    }
}
