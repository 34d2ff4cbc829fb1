/*
 * Drives ApprenticeActivity against the ServerRule stub server. Each test makes a fresh signed-in
 * master with a chosen number of apprentices, opens the screen and waits for its replies with
 * ServerRule.await. The adapter holds a header row plus one row per loaded apprentice, so item
 * counts run one above the apprentices shown. Share flows go through the dialog to WeChat's entry
 * activity or a QQ result and end with golds credited on the server.
 */
package com.lorririx.newsvideo.activity.apprentice.view;

import static stubs.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.apprentice.adapter.ApprenticeAdapter;
import com.lorririx.newsvideo.wxapi.WXEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.connect.share.QQShare;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ApprenticeActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();
    private ActivityController<ApprenticeActivity> controller;

    /** A signed-in master whose apprentices earned it 10, 20, ... golds, in the order they came. */
    private static ApiServer.User master(int apprentices) {
        ApiServer server = serverRule.server;
        // With 3 users already on the server the master's number is 13700001003; apprentices use
        // the 1360000 prefix the same way.
        ApiServer.User master = server.newUser("1370000" + (1000 + server.users.size()));
        for (int i = 1; i <= apprentices; i++) {
            ApiServer.User apprentice = server.newUser("1360000" + (1000 + server.users.size()));
            // The i-th apprentice earns 10*i, so the last one added has the highest total, 120 of
            // 12.
            apprentice.devoteGolds = 10 * i;
            master.apprentices.add(apprentice);
        }
        ServerRule.signIn(master);
        return master;
    }

    private ApprenticeActivity open() {
        controller = Robolectric.buildActivity(ApprenticeActivity.class).setup();
        return controller.get();
    }

    /** Old screens would answer the share events too. */
    @After
    public void close() {
        DBus.getBus().unRegister(controller.get());
    }

    private static ApprenticeAdapter adapter(ApprenticeActivity activity) {
        return (ApprenticeAdapter) ((RecyclerView) activity.findViewById(R.id.apprenticeList)).getAdapter();
    }

    /** The share header, the list's first row. */
    private static View header(ApprenticeActivity activity) {
        ServerRule.pass(100);
        return ((RecyclerView) activity.findViewById(R.id.apprenticeList)).getChildAt(0);
    }

    @Test
    public void ranksTheApprenticesAndPagesUntilTheServerSaysFinished() throws Exception {
        ApiServer.User master = master(12);
        ApprenticeActivity activity = open();
        // The first page holds ten apprentices plus the header, 11 items, leaving one of the 12
        // for the next page; rows are ranked by golds, highest first, so 120 leads.
        await("the first page", () -> adapter(activity).getItemCount() == 11);
        assertEquals(master.apprentices.get(11).name, adapter(activity).apprentices.get(0).username);
        assertEquals("120", adapter(activity).apprentices.get(0).devoteGolds);
        // The header counts all 12 apprentices, not only the ten loaded.
        assertEquals("我的徒弟(12)", ((TextView) header(activity).findViewById(R.id.tuDiNum)).getText().toString());
        assertEquals(master.inviteCode, ((TextView) header(activity).findViewById(R.id.code_text)).getText().toString());

        SmartRefreshLayout refresh = (SmartRefreshLayout) activity.findViewById(R.id.smartRefreshLayout);
        refresh.autoLoadmore();
        // The second page adds the last apprentice, 10 golds, at index 11; autoLoadmore then
        // returning false shows loading more is no longer offered.
        await("the second page", () -> adapter(activity).getItemCount() == 13);
        assertEquals("10", adapter(activity).apprentices.get(11).devoteGolds);
        assertFalse(refresh.autoLoadmore());
    }

    @Test
    public void copiesTheCodeAndRewardsASentShare() throws Exception {
        ApiServer.User master = master(0);
        ApprenticeActivity activity = open();
        await("the list", () -> adapter(activity).apprentices != null);
        header(activity).findViewById(R.id.copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(App.CLIPBOARD_SERVICE);
        assertEquals(master.inviteCode, clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        header(activity).findViewById(R.id.share_btn).performClick();
        // Building WXEntryActivity from the intent the app started plays WeChat's reply back into
        // the app, which shows the success toast and leads to the server crediting golds.
        ShadowDialog.getLatestDialog().findViewById(R.id.share2WeChat).performClick();
        Intent wechat = shadowOf((Application) App.context).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wechat).create();
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        // The reward is credited on the server in the background, so it is awaited rather than
        // asserted.
        await("the share reward", () -> master.golds > 0);
    }

    @Test
    public void aFailedFirstLoadOffersARetry() throws Exception {
        ApiServer.User master = master(1);
        // An invalid token makes the first load fail, so the empty view mNoData must become
        // visible.
        AppPreferences.getInstance(App.context).putString("token", "expired");
        ApprenticeActivity activity = open();
        View noData = activity.findViewById(R.id.mNoData);
        await("the retry page", () -> noData.getVisibility() == View.VISIBLE);

        AppPreferences.getInstance(App.context).putString("token", master.token);
        // With a valid token back, tapping mNoData retries: one apprentice plus the header makes 2
        // items, and the empty view hides again.
        noData.performClick();
        await("the list", () -> adapter(activity).getItemCount() == 2);
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void withWechatInstalledTheShareActionSendsTheInviteTextAndCodeAndTheQqAnswerIsRewarded() throws Exception {
        ApiServer.User master = master(0);
        // A package named com.tencent.mm makes WeChat appear installed; the QQ button is then
        // expected to start an activity for result carrying the invite text.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(App.context.getPackageManager()).installPackage(wechat);
        ApprenticeActivity activity = open();
        await("the list", () -> adapter(activity).apprentices != null);

        header(activity).findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share2QQ).performClick();
        ShadowActivity.IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("阅读赚零花，这样的捷径，我们一起去看看  填我邀请码:" + master.inviteCode + "  ",
                qq.intent.getStringExtra(QQShare.SHARE_TO_QQ_TITLE));
        // A RESULT_OK answer whose key_response is ret 0 counts as a successful QQ share, giving
        // its toast and the server reward.
        shadowOf(activity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        assertEquals("QQ分享成功", ShadowToast.getTextOfLatestToast());
        await("the share reward", () -> master.golds > 0);
    }
}
