/*
 * Runs the WeChat bind flow against the stub server. A ClickStats report with these arguments is
 * expected to start WXEntryActivity, which delivers the auth code to this test on DBus port 2.
 * WxBinderImpl then binds that code for the signed-in user. The first bind pays 100 golds and
 * stores the openid, a repeat bind reports 0, and another user or an empty token fails.
 */
package com.lorririx.newsvideo.dialog.wxbind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback;
import com.lorririx.newsvideo.wxapi.WXEntryActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class WxBinderTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();
    private DData code;

    /**
     * While this object is registered, DBus calls this method with data sent to port 2, and the
     * method keeps that data as the code used by bind.
     */
    @DBusInject(port = 2)
    private void onCode(DData data) {
        code = data;
    }

    private void login(ApiServer.User user) {
        ServerRule.signIn(user);
    }

    private void bind() throws InterruptedException {
        // Each bind waits until exactly one more result exists, so results line up with the calls.
        int expected = results.size() + 1;
        new WxBinderImpl().bindWeixin(app, code, new WxBindCallback() {
            @Override
            public void onSuccess(String golds) {
                results.add(golds);
            }

            @Override
            public void onFailure() {
                results.add("failed");
            }
        });
        for (int i = 0; i < 100 && results.size() < expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theBindEntryGetsTheWechatCodeThatBindsTheAccountAndPaysOnce() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13800000000");
        login(user);
        // The test stays registered only while the entry activity runs; unRegister sits in finally
        // so a failure does not leave this instance on the bus.
        DBus.getBus().register(this);
        try {
            ClickStats.report(app, "3", "104", "me");
            // The intent started by the report is replayed in WXEntryActivity, whose create
            // delivers the code.
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        } finally {
            DBus.getBus().unRegister(this);
        }
        bind();
        bind();
        assertEquals("[100, 0]", results.toString());
        // The server stores the openid that ApiServer.wxOpenid derives from code.str1.
        assertEquals(ApiServer.wxOpenid(code.str1), user.wxOpenid);
        assertEquals(100, user.golds);

        // Binding the same code as a second signed-in user, and then with the stored token
        // cleared, are both expected to fail.
        login(serverRule.server.newUser("13800000001"));
        bind();
        AppPreferences.getInstance(app).putString("token", "");
        bind();
        assertEquals("[100, 0, failed, failed]", results.toString());
    }
}
