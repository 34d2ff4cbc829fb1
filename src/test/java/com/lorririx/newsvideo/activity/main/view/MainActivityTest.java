/*
 * Robolectric tests of how the main screen starts: a plain launch fills the home channel strip
 * from the server and logs an "active" entry, a launch whose intent action holds a JSON push
 * message lands on the task tab, and a tap on the task tab shows the signed-in user's golds. Each
 * test keeps its controller in a field so the @After hook can reach the activity it built. That
 * hook unregisters every fragment of that activity from DBus and empties the static startParams
 * map of AppActiveStatistic, both of which are held statically rather than by the activity.
 */
package com.lorririx.newsvideo.activity.main.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.ServerRule.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.fragment.channel.model.bean.GoInfo;
import com.lorririx.newsvideo.jpush.JPushMessageBean;
import com.lorririx.newsvideo.statistics.AppActiveStatistic;
import com.lorririx.newsvideo.statistics.EventTracker;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private ActivityController<MainActivity> controller;

    /** The pages leave the bus and the start statistic its cold start state, which outlive the test. */
    @After
    public void reset() throws Exception {
        reset(controller);
    }

    /**
     * Static and public, and it takes any MainActivity controller rather than the field, so the
     * caller supplies the activity whose fragments are unregistered.
     */
    public static void reset(ActivityController<MainActivity> controller) throws Exception {
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            DBus.getBus().unRegister(page);
        }
        // startParams is private and static, so it is opened by reflection and read with
        // get(null); the cast assumes it holds a Map, which is cleared in place.
        Field startParams = AppActiveStatistic.class.getDeclaredField("startParams");
        startParams.setAccessible(true);
        ((Map<?, ?>) startParams.get(null)).clear();
    }

    @Test
    public void theLaunchShowsTheHomeTabWithTheServersChannelsAndReportsTheStart() throws Exception {
        // setup() drives the activity through create, start and resume; the intent carries
        // ACTION_MAIN and nothing else.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity activity = controller.get();
        LinearLayout channels = (LinearLayout) activity.findViewById(R.id.home_channels);
        // Polls at most 100 times with 50 ms sleeps, about five seconds, idling the main looper
        // each round so results posted back from background work get applied; it stops as soon as
        // the strip has a child.
        for (int i = 0; i < 100 && channels.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The strip holds one TextView per channel in server order; only the first and fourth
        // titles are checked.
        assertEquals(4, channels.getChildCount());
        assertEquals("推荐", ((TextView) channels.getChildAt(0)).getText().toString());
        assertEquals("娱乐", ((TextView) channels.getChildAt(3)).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals("home", EventTracker.currentPage);
        serverRule.server.awaitLog("active");
    }

    @Test
    public void aPushTapOpensThePageItNames() {
        JPushMessageBean message = new JPushMessageBean();
        message.setGotype("3");
        message.setGoinfo(new GoInfo());
        message.getGoinfo().setId("102");
        // The whole push message is serialized with Gson and carried as the intent's action
        // string, not as an extra.
        Intent tap = new Intent(Intent.ACTION_MAIN).setAction(new Gson().toJson(message));

        controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity activity = controller.get();

        // Checked straight after setup with no polling, so the tab choice from the push must be
        // made during the launch itself.
        assertEquals(MainActivity.TAB_TASK, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals("task", EventTracker.currentPage);
    }

    @Test
    public void theTaskTabLoadsAgainWhenItIsChosen() throws Exception {
        // The user signs in only after the activity is up, so the golds can appear only if
        // choosing the task tab loads its data again.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        ApiServer.User user = serverRule.server.newUser("13800000009");
        user.golds = 321;
        ServerRule.signIn(user);

        activity.findViewById(R.id.main_tab_task).performClick();
        await("the user's golds on the task tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The field may be null until the task tab's view has been inflated, so null
                // counts as not yet.
                TextView golds = (TextView) activity.findViewById(R.id.asset_golds);
                return golds != null && "321".equals(golds.getText().toString());
            }
        });
    }
}
