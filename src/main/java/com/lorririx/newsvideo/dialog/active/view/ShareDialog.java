package com.lorririx.newsvideo.dialog.active.view;

import android.app.Activity;
import android.content.Context;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ShareHelper;
import com.lorririx.newsvideo.activity.apprentice.view.ApprenticeActivity;

/**
 * Runs a share action: SHARE opens the share list for the apprentice page's invite, WX_LOGIN signs
 * in with WeChat.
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

    /**
     * For SHARE, context must be an ApprenticeActivity (it is cast), and the QQ choice also needs
     * it to be an Activity.
     */
    public void show(final Context context, ShareDialogType type, String from) {
        final ShareHelper helper = ShareHelper.getInstance(context);
        if (type == ShareDialogType.WX_LOGIN) {
            helper.loginWechat();
            return;
        }
        // The invite page's text and link, as the apprentice page builds them
        String[] content = ((ApprenticeActivity) context).buildShareContent();
        // No content means no dialog.
        if (content == null) {
            return;
        }
        final ShareHelper.ShareInfo info = helper.buildWebShare(content[0], "", content[1],
                AppPreferences.getInstance(context).getShareImage());
        // Fully qualified because that dialog has the same simple name as this class.
        new com.lorririx.newsvideo.dialog.share.ShareDialog(context, new com.lorririx.newsvideo.dialog.share.ShareDialog.ShareListener() {
            @Override
            public void onWeChatClick() {
                // The last argument is 0 for a friend, as share() uses it, and 1 for moments.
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
