/*
 * Tests the withdrawal history list and its paging. userWithWithdrawals gives a signed-in user
 * count withdrawals with ids 1 to count, and the tests read the activity's records list directly.
 * Rows arrive newest first, ten per page, and a load-more adds the rest; a page that fails shows
 * the no-data view, and a tap on it loads again and continues from the rows already held.
 * noDataText returns null while that view is hidden and its text otherwise.
 */
package com.lorririx.newsvideo.activity.takemoney.view;

import static stubs.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class TiXianHistoryActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private static ApiServer.User userWithWithdrawals(int count) {
        ApiServer.User user = serverRule.server.newUser("1390000" + (1000 + serverRule.server.users.size()));
        for (int i = 1; i <= count; i++) {
            // Each record has id i and money "i.00", with the same time and state for all rows.
            user.withdrawals.add(Map.of("id", "" + i, "money", i + ".00", "addtime", "1500000000", "state", "审核中"));
        }
        ServerRule.signIn(user);
        return user;
    }

    private static List<String> ids(TiXianHistoryActivity activity) {
        List<String> ids = new ArrayList<>();
        for (TiXianItem item : activity.records) {
            ids.add(item.id);
        }
        return ids;
    }

    private static String noDataText(TiXianHistoryActivity activity) {
        View noData = activity.findViewById(R.id.nodata_view);
        return noData.getVisibility() != View.VISIBLE ? null
                : ((TextView) noData.findViewById(R.id.tip_nodata_or_failure_textView)).getText().toString();
    }

    @Test
    public void pagesByTheLastIdUntilTheServerHasNoMore() throws Exception {
        userWithWithdrawals(12);
        TiXianHistoryActivity activity = Robolectric.buildActivity(TiXianHistoryActivity.class).setup().get();
        await("the first page", () -> activity.records.size() == 10);
        // The newest record, the highest id, comes first.
        assertEquals("12", activity.records.get(0).id);

        SmartRefreshLayout refresh = (SmartRefreshLayout) activity.findViewById(R.id.refreshLayout);
        refresh.autoLoadmore();
        await("the last page", () -> activity.records.size() == 12);
        // After the second page of 2 rows, all 12 ids are present once each, in falling order.
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids(activity).toString());
        ServerRule.pass(1100);
        // After ServerRule.pass(1100), autoLoadmore must return false, since the last page is
        // already held.
        assertFalse(refresh.autoLoadmore());
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        userWithWithdrawals(0);
        TiXianHistoryActivity activity = Robolectric.buildActivity(TiXianHistoryActivity.class).setup().get();
        await("the empty page", () -> "您还没有提现记录哟".equals(noDataText(activity)));
    }

    @Test
    public void aRetryAfterAFailedPageGoesOnFromTheLastRowHeld() throws Exception {
        ApiServer.User user = userWithWithdrawals(12);
        String token = user.token;
        TiXianHistoryActivity activity = Robolectric.buildActivity(TiXianHistoryActivity.class).setup().get();
        await("the first page", () -> activity.records.size() == 10);

        // Changing the token on the server makes the next page fail; the ten rows already held
        // stay in records.
        user.token = "expired";
        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadmore();
        await("the failure", () -> "数据解析错误".equals(noDataText(activity)));
        user.token = token;
        // The tap retries from the last row held, so the list completes to 12 with no duplicates.
        activity.findViewById(R.id.nodata_view).performClick();
        await("the retried page", () -> noDataText(activity) == null);
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids(activity).toString());
    }
}
