package com.lorririx.newsvideo.dialog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ShareHelper;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.dialog.active.view.ShareDialog.ShareDialogType;
import com.lorririx.newsvideo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> picks = new ArrayList<String>();

    @DBusInject(port = 4)
    private void wechatShared(DData data) {
        picks.add("shared");
    }

    private ShareDialog showList() {
        ShareDialog dialog = new ShareDialog(page, new ShareDialog.ShareListener() {
            @Override
            public void onWeChatClick() {
                picks.add("wechat");
            }

            @Override
            public void onMomentClick() {
                picks.add("moment");
            }

            @Override
            public void onQqClick() {
                picks.add("qq");
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void eachChoiceGoesToTheListenerAndClosesTheList() {
        for (int id : new int[] {R.id.share2Moment, R.id.share2WeChat, R.id.share2QQ, R.id.cancle}) {
            ShareDialog dialog = showList();
            assertEquals(View.GONE, dialog.findViewById(R.id.share2QRCode).getVisibility());
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("[moment, wechat, qq]", picks.toString());
    }

    @Test
    public void theShareActionSharesTheInvitePageThroughThisList() {
        AppPreferences prefs = AppPreferences.getInstance(page);
        prefs.putString("share_shareInvite", "阅读赚零花");
        prefs.putString("share_shareInviteUrl", "http://share.example/invite");
        ClickStats.reportAction(page, ShareDialogType.SHARE, "invite");
        ShareDialog list = (ShareDialog) ShadowDialog.getLatestDialog();
        list.findViewById(R.id.share2WeChat).performClick();
        assertEquals(0, ShareHelper.getShareType());

        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DBus.getBus().register(this);
        try {
            Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        } finally {
            DBus.getBus().unRegister(this);
        }
        assertEquals("[shared]", picks.toString());
    }
}
