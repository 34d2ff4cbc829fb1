/*
 * Hosts the task fragment in a bare BaseActivity against the stub API server and reads back what
 * it shows by walking the visible view tree. Each test opens the page with open(), then polls with
 * await() until an expected text appears on screen or in a toast. The server address is a system
 * property, and tests point it at a failing "/down" path to force errors. System properties are
 * JVM-wide, so close() restores the working address after every test and also unregisters the page
 * from DBus.
 */
package com.lorririx.newsvideo.fragment.task.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.util.ClickUtils;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.wxapi.WXEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskFragment page;

    @After
    public void close() {
        serverBack();
        DBus.getBus().unRegister(page);
    }

    /**
     * Points requests back at the working stub server; it is also called mid-test so that a retry
     * can succeed.
     */
    private void serverBack() {
        System.setProperty("newsvideo.server", serverRule.server.baseUrl());
    }

    private void open() {
        // commitNow attaches the fragment synchronously, so page.getView() can be read as soon as
        // open() returns.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        page = new TaskFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    /** Idles until the page or a toast shows the text, then gives all texts the page shows. */
    private List<String> await(String text) throws InterruptedException {
        // Runs up to 100 rounds, each sleeping 30 ms of real time for background work and
        // advancing the main looper 20 ms. A text that never shows gives up after roughly 3 s and
        // returns the last snapshot instead of failing. The list is rebuilt every round. If the
        // latest toast already equals the text before the first round, the loop body never runs
        // and an empty list comes back.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 100 && !texts.contains(text) && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            texts.clear();
            collect(page.getView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped along with their whole subtree, so hidden
        // placeholders never count as shown text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check sits in the loop condition, so leaf views simply run zero
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private View row(String title) {
        // Only rows the RecyclerView has currently laid out are its children, so a title that is
        // not laid out gives null.
        ViewGroup list = (ViewGroup) page.getView().findViewById(R.id.task_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = (TextView) list.getChildAt(i).findViewById(R.id.task_title);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTaskTabShowsTheUsersTasksAndItsWechatBindTaskBindsTheAccount() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13800000001");
        user.golds = 120;
        ServerRule.signIn(user);
        open();

        // Once the bind row shows, the header figures (including the 120 golds set above) and the
        // task sections must be on screen as well.
        List<String> texts = await("绑定微信");
        assertTrue(texts.toString(), texts.containsAll(List.of("120", "0.00", "邀请好友赚金币", "新手任务", "+100金币", "去完成", "日常任务")));
        row("绑定微信").performClick();
        // Robolectric records the activity the click starts without running it; creating
        // WXEntryActivity with that intent runs its handling of the bind result.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();

        assertTrue(await("已完成").contains("已完成"));
        assertNotNull(user.wxOpenid);
        // The 120 starting golds plus the 100 the bind task rewards give 220.
        assertEquals(220, user.golds);
        assertTrue(ShadowToast.showedToast("绑定微信成功"));
    }

    @Test
    public void aFailedFirstLoadOffersARetryAndAFailedRefreshKeepsTheList() throws Exception {
        System.setProperty("newsvideo.server", serverRule.server.baseUrl() + "/down");
        open();
        assertTrue(await("加载失败，点击重试").contains("加载失败，点击重试"));

        serverBack();
        // ClickUtils keeps the last click time in a static field that outlives earlier taps;
        // zeroing it by reflection lets the retry tap on common_no_data count.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        page.getView().findViewById(R.id.common_no_data).performClick();
        assertTrue(await("绑定微信").contains("新手任务"));

        // With the list already shown and the server failing again, a pull-to-refresh must keep
        // the rows and only toast, without swapping in the retry placeholder.
        System.setProperty("newsvideo.server", serverRule.server.baseUrl() + "/down");
        ((SmartRefreshLayout) page.getView().findViewById(R.id.smartRefreshLayout)).autoRefresh();
        List<String> texts = await("数据加载失败，请稍后重试");
        assertTrue(texts.contains("绑定微信"));
        assertFalse(texts.contains("加载失败，点击重试"));
        assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheFirstLoadSaysSoAndTakesNoTap() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline, which selects the offline
        // message instead of the generic load failure.
        shadowOf(manager).setActiveNetworkInfo(null);
        System.setProperty("newsvideo.server", serverRule.server.baseUrl() + "/down");
        open();

        assertTrue(await("网络不给力，点击重试").contains("网络不给力，点击重试"));
        // While offline the placeholder is disabled, so tapping it cannot start a retry.
        assertFalse(page.getView().findViewById(R.id.common_no_data).isEnabled());
    }
}
