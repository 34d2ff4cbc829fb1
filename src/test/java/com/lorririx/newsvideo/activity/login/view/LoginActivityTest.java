/*
 * Exercises LoginActivity end to end against the stub server, by phone with captcha and SMS code
 * and by WeChat. open waits for the captcha image before returning, and the activity is destroyed
 * after each test. The server exposes the last captcha and SMS codes it issued, which the phone
 * test types back, and the tests find the resulting user in the server's users map to compare with
 * what AppPreferences stored.
 */
package com.lorririx.newsvideo.activity.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.ServerRule.await;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LoginActivity> controller;


    private LoginActivity open() throws Exception {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final ImageView captcha = (ImageView) controller.get().findViewById(R.id.login_captcha_image);
        await("the captcha", () -> captcha.getDrawable() != null);
        return controller.get();
    }

    private void type(int id, String text) {
        ((EditText) controller.get().findViewById(id)).setText(text);
    }

    /**
     * Matches on mobile and, when openid is non-null, also on the WeChat openid; fails the test
     * when no user matches.
     */
    private ApiServer.User user(String mobile, String openid) {
        for (ApiServer.User user : serverRule.server.users.values()) {
            if (mobile.equals(user.mobile) && (openid == null || openid.equals(user.wxOpenid))) {
                return user;
            }
        }
        throw new AssertionError("no user " + mobile);
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void phoneLoginWithCaptchaAndSmsCodeCreatesTheUserAndPaysTheFirstLoginReward() throws Exception {
        final ApiServer server = serverRule.server;
        final LoginActivity activity = open();
        type(R.id.login_phone, "13912345678");
        type(R.id.login_captcha, server.lastCaptcha);
        activity.findViewById(R.id.login_send_sms).performClick();
        await("the SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The SMS code is read only after the sent toast, once the server has stored it for this
        // number.
        type(R.id.login_sms_code, server.lastSms.get("13912345678"));
        activity.findViewById(R.id.login_submit).performClick();
        await("the login", activity::isFinishing);

        ApiServer.User user = user("13912345678", null);
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertTrue(prefs.isLoggedIn());
        assertEquals(user.token, prefs.getString("token"));
        assertEquals(user.id, prefs.getString("userId"));
        assertEquals(user.inviteCode, prefs.getString("invitecode"));
        // A new user's first login is paid 100 golds, the same number the reward toast shows.
        assertEquals(100, user.golds);
        TextView reward = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.reward_remind_num);
        assertEquals("+100金币", reward.getText().toString());
    }

    @Test
    public void weChatSignInLogsInTheWechatAccountsUser() throws Exception {
        final LoginActivity activity = open();
        activity.findViewById(R.id.login_wechat).performClick();
        // The intent the WeChat button started is fed to WXEntryActivity, which completes sign-in
        // as if WeChat had answered.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        await("the login", activity::isFinishing);

        String token = AppPreferences.getInstance(app).getString("token");
        // The stored token picks out the logged-in server user; its openid starts with o, and no
        // phone number is stored for a WeChat sign-in.
        for (ApiServer.User user : serverRule.server.users.values()) {
            if (token.equals(user.token)) {
                assertTrue(user.wxOpenid.startsWith("o"));
                assertEquals("", AppPreferences.getInstance(app).getString("phoneNumber"));
                return;
            }
        }
        throw new AssertionError("not logged in");
    }
}
