package com.lorririx.newsvideo.dialog.active.view;

import android.app.Activity;
import android.content.Context;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ShareHelper;
import com.lorririx.newsvideo.common.CommonParams;

/**
 * Runs a share action: SHARE opens the share list for the invite page, WX_LOGIN signs in with
 * WeChat.
 */
public final class ShareDialog {

    public enum ShareDialogType {
        SHARE, WX_LOGIN
    }

    /** Set, a share goes out at once, with no list to pick the channel from. */
    public static boolean directShare;

    /**
     * Shares the page to a WeChat friend.
     */
    public static void share(Context context, ShareHelper.ShareImageInfo info) {
        ShareHelper.getInstance(context).shareToWechat(info, 0);
    }

    public void show(final Context context, ShareDialogType type, String from) {
        final ShareHelper helper = ShareHelper.getInstance(context);
        if (type == ShareDialogType.WX_LOGIN) {
            helper.loginWechat();
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(context);
        String url = CommonParams.buildUrl(context, prefs.getString("share_shareInviteUrl"), prefs.getString("invitecode"));
        final ShareHelper.ShareInfo info = helper.buildWebShare(prefs.getString("share_shareInvite"), "", url, null);
        new com.lorririx.newsvideo.dialog.share.ShareDialog(context, new com.lorririx.newsvideo.dialog.share.ShareDialog.ShareListener() {
            @Override
            public void onWeChatClick() {
                helper.shareToWechat(info, 0);
            }

            @Override
            public void onMomentClick() {
                helper.shareToWechat(info, 1);
            }

            @Override
            public void onQqClick() {
                helper.shareToQQ((Activity) context, info);
            }
        }).show();
    }
}
