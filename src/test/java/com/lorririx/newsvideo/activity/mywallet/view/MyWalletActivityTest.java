/*
 * Tests the wallet screen and the ClickStats routing that opens it and other screens of the "me"
 * area. report builds a bare BaseActivity, has ClickStats.report act on an id, and returns the
 * intent Robolectric recorded as started, so each id can be checked for its target class or its
 * "category" extra. The wallet test launches MyWalletActivity with such a recorded intent, finds
 * each BillRecordFragment by its category field, and counts the rows in its RecyclerView adapter
 * while waiting for the server's bills to arrive.
 */
package com.lorririx.newsvideo.activity.mywallet.view;

import static stubs.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.apprentice.view.ApprenticeActivity;
import com.lorririx.newsvideo.activity.login.view.LoginActivity;
import com.lorririx.newsvideo.activity.setting.view.UserAccountActivity;
import com.lorririx.newsvideo.activity.mywallet.BillRecordFragment;
import com.lorririx.newsvideo.activity.takemoney.view.TakeMoneyActivity;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.fragment.mine.view.QuestionActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /** Opens the page with the id from a plain screen, as the "me" tab does; returns its intent. */
    private static Intent report(String id) {
        // A new activity is built on every call, so getNextStartedActivity sees only the start
        // made by this report and returns null if ClickStats started nothing.
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ClickStats.report(from, "3", id, "me");
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Finds a tab by the fragment's category field, not by pager position; every fragment is cast,
     * so a fragment of another type throws ClassCastException, and no match throws AssertionError.
     */
    private static View tab(MyWalletActivity activity, int category) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((BillRecordFragment) fragment).category == category) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + category);
    }

    private static int rows(MyWalletActivity activity, int category) {
        return ((RecyclerView) tab(activity, category).findViewById(R.id.mRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void showsTheBillsOnTheirTabsAndPagesUntilTheLast() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13500001000");
        user.golds = 120;
        user.money = 350;
        // All twelve bills end up on the gold tab, category 0: it fills to 10 rows on the first
        // load and to 12 after a load-more, while the money tab stays empty.
        for (int i = 0; i < 12; i++) {
            user.bill(false, 10, "阅读奖励");
        }
        ServerRule.signIn(user);
        // The intent comes from report("108"), which carries category 1, so the pager opens on
        // item 1; the gold tab is still awaited, which shows both tabs load.
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class, report("108")).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.wallet_pager)).getCurrentItem());
        await("the gold bills", () -> rows(activity, 0) == 10);
        await("the money bills", () -> tab(activity, 1).findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("120", ((TextView) activity.findViewById(R.id.wallet_gold)).getText().toString());
        // The money field holds 350 and shows "3.50", divided by 100 with two decimals, while the
        // golds show unchanged.
        assertEquals("3.50", ((TextView) activity.findViewById(R.id.wallet_money)).getText().toString());

        SmartRefreshLayout refresh = (SmartRefreshLayout) tab(activity, 0).findViewById(R.id.refreshLayout);
        // Asks for the next page: 10 rows held plus the last 2 makes 12.
        refresh.autoLoadmore();
        await("the last gold bills", () -> rows(activity, 0) == 12);
        // After ServerRule.pass(1100), a further autoLoadmore must return false, since the last
        // page has already been loaded.
        ServerRule.pass(1100);
        assertFalse(refresh.autoLoadmore());
    }

    @Test
    public void clickStatsOpensTheAreaPages() {
        // Ids 107 and 108 are checked only by their category extra, 0 and 1, and not by target
        // class.
        assertEquals(ApprenticeActivity.class.getName(), report("106").getComponent().getClassName());
        assertEquals(0, report("107").getIntExtra("category", -1));
        assertEquals(1, report("108").getIntExtra("category", -1));
        assertEquals(TakeMoneyActivity.class.getName(), report("109").getComponent().getClassName());
        assertEquals(QuestionActivity.class.getName(), report("9002").getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), report("110").getComponent().getClassName());
        assertEquals(UserAccountActivity.class.getName(), report("9003").getComponent().getClassName());
    }
}
