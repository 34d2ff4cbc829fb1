/*
 * Tests the withdrawal screen against server-held users. user makes a signed-in user with a
 * balance in fen and, if asked, a WeChat openid; installPartnerApp registers a package under
 * AppInstallUtil.packageName with the shadow package manager; open launches the screen and waits
 * until its WeChat status text matches. Tests then pick an amount in the grid, tap withdraw,
 * confirm with the dialog's negative button, and check the toast, the next started activity, and
 * the server user's balance, withdrawals and bills. The checks are passed one by one: partner app,
 * WeChat binding, chosen amount, balance.
 */
package com.lorririx.newsvideo.activity.takemoney.view;

import static stubs.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.util.AppInstallUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class TakeMoneyActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private ApiServer.User user(int fen, boolean bound) {
        // 1000 plus the current user count gives a four-digit suffix, so each phone number stays
        // unique and 11 digits long while fewer than 9000 users exist.
        ApiServer.User user = serverRule.server.newUser("1380000" + (1000 + serverRule.server.users.size()));
        user.money = fen;
        // A null openid marks the user as unbound; a bound user gets "o" followed by its id.
        user.wxOpenid = bound ? "o" + user.id : null;
        ServerRule.signIn(user);
        return user;
    }

    private static void installPartnerApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = AppInstallUtil.packageName;
        // Installing the package changes the screen's tip from asking for the download to asking
        // for WeChat, as the second test shows.
        shadowOf(App.context.getPackageManager()).installPackage(info);
    }

    /** Opens the screen and waits for the balance and WeChat state. */
    private static ActivityController<TakeMoneyActivity> open(final String wechatState) throws Exception {
        final ActivityController<TakeMoneyActivity> controller = Robolectric.buildActivity(TakeMoneyActivity.class).setup();
        await("the WeChat state", () -> wechatState.equals(text(controller.get(), R.id.wechat_stat)));
        return controller;
    }

    private static String text(TakeMoneyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pick(TakeMoneyActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The click passes no view and uses the position as the item id too.
        grid.performItemClick(null, position, position);
    }

    private static String withdrawTip(TakeMoneyActivity activity) {
        // Returns the latest toast of any kind, so a tap that shows no toast would return an
        // earlier one.
        activity.findViewById(R.id.exchange_now).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aConfirmedWithdrawalTakesTheMoneyAndOpensTheSuccessPage() throws Exception {
        ApiServer.User user = user(2000, true);
        installPartnerApp();
        TakeMoneyActivity activity = open(App.context.getString(R.string.connected_to_wechat)).get();
        // Lets the balance load before reading it: 2000 fen is shown as "20.00".
        ServerRule.pass(2000);
        assertEquals("20.00", text(activity, R.id.item_money));

        // Position 2 is the 10 yuan choice, so a balance of 2000 fen drops to 1000 after the
        // withdrawal.
        pick(activity, 2);
        assertEquals("总计：10元", text(activity, R.id.sum_money));
        activity.findViewById(R.id.exchange_now).performClick();
        // Here the negative button is the one that confirms the withdrawal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("the success page", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiXianSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1000, user.money);
        // The server keeps the withdrawal as "10.00" and the matching money bill as "-10.00",
        // newest first at index 0.
        assertEquals("10.00", user.withdrawals.get(0).get("money"));
        assertEquals("-10.00", user.moneyBills.get(0).get("money"));
        TiXianSuccessActivity success = Robolectric.buildActivity(TiXianSuccessActivity.class, next).setup().get();
        assertEquals("提现申请已提交：10元", ((TextView) success.findViewById(R.id.success_amount)).getText().toString());
    }

    @Test
    public void checksPartnerAppThenWechatThenAmountThenBalance() throws Exception {
        ApiServer.User user = user(500, false);
        ActivityController<TakeMoneyActivity> controller = open(App.context.getString(R.string.connect_to_wechat_tip));
        TakeMoneyActivity activity = controller.get();
        assertEquals(App.context.getString(R.string.withdrawal_from_toutiao_app), text(activity, R.id.exchange_now));
        assertEquals(App.context.getString(R.string.tips_please_download_app), withdrawTip(activity));

        installPartnerApp();
        assertEquals(App.context.getString(R.string.withdrawal_tip_not_connected_to_wechat), withdrawTip(activity));

        user.wxOpenid = "o" + user.id;
        // openid was set on the server side only, so pausing and resuming makes the screen load
        // the WeChat state again.
        controller.pause().resume();
        await("the bound state", () -> App.context.getString(R.string.connected_to_wechat).equals(text(activity, R.id.wechat_stat)));
        // Bound now, so the next check is that no amount has been chosen yet.
        assertEquals("请选择提现金额后再提取", withdrawTip(activity));

        pick(activity, 2);
        // 10 yuan is 1000 fen, more than the 500 held, so the screen refuses it: no dialog appears
        // and the server records no withdrawal.
        assertEquals(App.context.getString(R.string.withdrawal_tip_not_have_enough_money), withdrawTip(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(user.withdrawals.isEmpty());
    }

    @Test
    public void theServerRefusesMoreThanTheBalanceItHolds() throws Exception {
        ApiServer.User user = user(2000, true);
        installPartnerApp();
        TakeMoneyActivity activity = open(App.context.getString(R.string.connected_to_wechat)).get();
        // The screen has already loaded 2000 fen, so its own check passes; only the server sees
        // 500 and refuses, leaving the balance alone and starting no activity.
        user.money = 500;
        pick(activity, 2);
        activity.findViewById(R.id.exchange_now).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("the refusal", () -> "申请提现失败！失败原因是金额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, user.money);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
