package com.lorririx.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.dialog.active.view.ShareDialog;
import com.lorririx.newsvideo.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShareHelper helper = ShareHelper.getInstance(page);
    private final List<String> events = new ArrayList<String>();

    @DBusInject(port = 4)
    private void wechatShared(DData data) {
        events.add("wechat shared");
    }

    @DBusInject(port = 10)
    private void wechatLogin(DData data) {
        events.add(data.str1 + " " + data.str2);
    }

    @DBusInject(port = 11)
    private void qqShared(DData data) {
        events.add("qq shared");
    }

    @Before
    public void register() {
        DBus.getBus().register(this);
    }

    @After
    public void unRegister() {
        DBus.getBus().unRegister(this);
    }

    /** The WeChat app answers by opening the app's WXEntryActivity. */
    private void wechatAnswers() {
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
    }

    @Test
    public void sharesToMomentsAndQqComeBackAsTheirEvents() {
        helper.shareToWechat(helper.buildWebShare("阅读赚零花", "", "http://share.example/invite", null), 1);
        assertEquals(1, ShareHelper.getShareType());
        wechatAnswers();

        helper.shareToQQ(page, helper.buildTextShare("阅读赚零花", "http://share.example/invite"));
        assertEquals(2, ShareHelper.getShareType());
        ShadowActivity.IntentForResult toQq = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("阅读赚零花", toQq.intent.getStringExtra("title"));
        Activity qq = Robolectric.buildActivity(AssistActivity.class, toQq.intent).create().get();
        Tencent.onActivityResultData(toQq.requestCode, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent(), helper.qqListener);
        assertEquals("[wechat shared, qq shared]", events.toString());
    }

    @Test
    public void wechatLoginGivesTheAccountOfTheDevice() throws Exception {
        ClickStats.reportAction(page, ShareDialog.ShareDialogType.WX_LOGIN, "me");
        wechatAnswers();
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).matches("o[0-9a-f]+ 微信用户[0-9a-f]{1,4}"));
    }
}
