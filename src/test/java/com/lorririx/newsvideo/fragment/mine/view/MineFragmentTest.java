/*
 * Tests MainActivity's mine tab against the stub server. A signed-in user sees the server's
 * counters, a name and the matching account section. A tab extra of 2 opens the same tab directly.
 * Destroying the screen during loading must not throw. The settings row starts SettingActivity,
 * and a WeChat sign-in logs the user in and shows the reward toast. After each test the shared bus
 * and start-statistic state are reset through MainActivityTest.reset.
 */
package com.lorririx.newsvideo.fragment.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.main.view.MainActivity;
import com.lorririx.newsvideo.activity.main.view.MainActivityTest;
import com.lorririx.newsvideo.activity.setting.view.SettingActivity;
import com.lorririx.newsvideo.statistics.EventTracker;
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

import java.time.Duration;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The pages leave the bus and the start statistic its cold start state, which outlive the test. */
    @After
    public void reset() throws Exception {
        MainActivityTest.reset(controller);
    }

    private void openMineTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The tab is chosen by clicking after setup, as a user would.
        activity.findViewById(R.id.main_tab_mine).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles (the clock runs on) until the view shows the text. */
    private void await(int id, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(text(id)); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(expected, text(id));
    }

    @Test
    public void loggedInTheMineTabShowsTheUsersCounters() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13800000002");
        user.golds = 300;
        user.money = 250;
        AppPreferences prefs = AppPreferences.getInstance(app);
        ServerRule.signIn(user);
        openMineTab();

        await(R.id.user_gold_num, "300");
        // For example, a money value of 250 is expected to show as "2.50".
        await(R.id.user_money_num, "2.50");
        assertEquals("0", text(R.id.user_tudi_num));
        // For phone 13800000002 the expected name is "用户0002".
        assertEquals("用户0002", text(R.id.user_name));
        // Signed in, account1 shows and account2 is hidden; signed out, the WeChat test below sees
        // account2 visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_account1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_account2).getVisibility());
        // Loading the user is expected to store the server's invite code in preferences.
        assertEquals(user.inviteCode, prefs.getString("invitecode"));
        // Showing the tab is expected to set EventTracker.currentPage to "me".
        assertEquals("me", EventTracker.currentPage);
    }

    @Test
    public void theMainScreenOpenedOnTheMineTabShowsTheUser() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13800000003");
        user.golds = 70;
        ServerRule.signIn(user);
        // The extra "tab" = 2 is expected to open the mine tab without a click.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", 2)).setup();
        activity = controller.get();
        await(R.id.user_gold_num, "70");
        assertEquals("me", EventTracker.currentPage);
    }

    @Test
    public void closingTheMainScreenWhileTheUserLoadsIsHarmless() throws Exception {
        ServerRule.signIn(serverRule.server.newUser("13800000004"));
        openMineTab();
        // The screen is torn down right away. The loop keeps sleeping and calling ServerRule.pass
        // so the pending load can finish after the screen is gone; the test passes as long as
        // nothing throws.
        controller.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ServerRule.pass(100);
        }
    }

    @Test
    public void aRowOpensItsScreen() {
        openMineTab();
        // With no signed-in user the gold counter shows "--".
        assertEquals("--", text(R.id.user_gold_num));
        activity.findViewById(R.id.setting_item).performClick();

        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWechatSignInLogsTheUserInAndShowsTheReward() throws Exception {
        openMineTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_account2).getVisibility());
        activity.findViewById(R.id.user_wechat_icon).performClick();
        // The icon click starts an activity, and replaying that intent in WXEntryActivity
        // completes the WeChat sign-in.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();

        // The sign-in is expected to credit 100 golds, shown both in the counter and in the reward
        // toast checked below.
        await(R.id.user_gold_num, "100");
        assertTrue(AppPreferences.getInstance(app).isLoggedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_account1).getVisibility());
        assertTrue(text(R.id.user_name).startsWith("微信用户"));
        View reward = ShadowToast.getLatestToast().getView();
        assertEquals("+100金币", ((TextView) reward.findViewById(R.id.reward_remind_num)).getText().toString());
    }
}
