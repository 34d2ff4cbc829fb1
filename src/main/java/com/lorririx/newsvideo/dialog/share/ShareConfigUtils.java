/*
 * Decides from stored configuration whether a given share type is offered.
 */
package com.lorririx.newsvideo.dialog.share;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.common.prefs.AppPreferences;

/**
 * 用于控制分享配置的工具类
 */
public final class ShareConfigUtils {

    /**
     * 根据不同的分享类型判断是否支持分享
     * @param shareType 分享的类型
     */
    public static boolean isShareEnabled(Context context, int shareType) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        boolean enable = false;
        // Types 1 and 2 both depend on the share_wechatShare setting and are enabled only when it
        // equals "2"; every other type returns false.
        switch (shareType) {
            case 1:
            case 2:
                String wechatShare = prefs.getString("share_wechatShare");
                enable = !TextUtils.isEmpty(wechatShare) && wechatShare.equals("2");
                break;
            default:
                break;
        }
        return enable;
    }
}
