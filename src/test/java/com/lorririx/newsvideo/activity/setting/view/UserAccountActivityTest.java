/*
 * Tests the account screen, which loads the account for the token stored in AppPreferences. A
 * known token shows the user's name, a masked phone number and an unbound WeChat label that a tap
 * then binds; an unrecognised token ends on the retry view. text reads a TextView from the
 * activity held by the current controller, and close destroys that activity after each test.
 */
package com.lorririx.newsvideo.activity.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.ServerRule.await;

import android.app.Application;
import android.os.Looper;
import android.view.View;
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


import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UserAccountActivity> controller;


    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void showsTheAccountAndBindsWechatOnATap() throws Exception {
        final ApiServer.User user = serverRule.server.newUser("13812345678");
        // Only the token is written to the preferences; that is all this screen needs to load the
        // account.
        AppPreferences.getInstance(app).putString("token", user.token);
        controller = Robolectric.buildActivity(UserAccountActivity.class).setup();
        // The root view stays hidden until the account has loaded, so its visibility marks the end
        // of the load.
        await("the account", () -> controller.get().findViewById(R.id.user_account_viewRoot).getVisibility() == View.VISIBLE);
        assertEquals(user.name, text(R.id.user_name));
        // An 11-digit number keeps its first three and last four digits, and the middle four
        // become asterisks.
        assertEquals("138****5678", text(R.id.phone_number));
        assertEquals("去绑定", text(R.id.weixin_number));

        controller.get().findViewById(R.id.weixin_number).performClick();
        // The tap starts an activity; its recorded intent is fed to WXEntryActivity, and create()
        // alone is enough for the label to change and for the server user to get an openid.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        await("the bind", () -> "已绑定".equals(text(R.id.weixin_number)));
        assertNotNull(user.wxOpenid);
    }

    @Test
    public void anUnknownTokenShowsTheRetryPage() throws Exception {
        // A token the server has never issued, so the account request fails.
        AppPreferences.getInstance(app).putString("token", "expired");
        controller = Robolectric.buildActivity(UserAccountActivity.class).setup();
        final View noData = controller.get().findViewById(R.id.nodata_view);
        await("the retry page", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重试", text(R.id.tip_nodata_or_failure_textView));
    }
}
