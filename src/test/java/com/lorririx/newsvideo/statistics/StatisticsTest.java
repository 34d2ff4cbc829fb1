/*
 * Sends each kind of statistics event through its reporter and reads back the JSON the stub server
 * logged for it. coLog waits for the log of one ltype and checks the common device and app fields
 * at the top level. Each test then checks the event's own fields under "value".
 */
package com.lorririx.newsvideo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.lorririx.common.prefs.AppPreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /** The co log's JSON: the common fields at the top, the event's own under "value". */
    private static Map<?, ?> coLog(String ltype) throws InterruptedException {
        // awaitLog waits for the stub server to log this ltype; the event body sits under "log".
        Map<?, ?> log = (Map<?, ?>) serverRule.server.awaitLog(ltype).get("log");
        // All thirteen common keys must be present and non-null, whatever the event.
        for (String key : new String[] {"ctp", "uid", "imei", "mtype", "gid", "mos", "ver", "userid", "unet", "itime", "giddetail", "brand", "w_h"}) {
            assertNotNull(key, log.get(key));
        }
        assertEquals("a05", log.get("gid"));
        assertEquals("2", log.get("giddetail"));
        return log;
    }

    @Test
    public void clickArrivesWithCommonFieldsAndItsOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(context).putString("userId", "42");
        ClickStatistic.ClickInfo info = new ClickStatistic.ClickInfo();
        info.pvTitle = "task";
        info.sectionId = "7";
        ClickStatistic.reportClick(context, info);

        Map<?, ?> log = coLog("click");
        // userid comes from the userId preference set above, 42.
        assertEquals("42", log.get("userid"));
        Map<?, ?> value = (Map<?, ?>) log.get("value");
        assertEquals("task", value.get("pv_title"));
        assertEquals("7", value.get("section_id"));
        // click_type is never set on the info, so reportClick supplies 1 itself.
        assertEquals("1", value.get("click_type"));
        // uid belongs only to the common fields and must not be repeated inside value.
        assertFalse(value.containsKey("uid"));
    }

    @Test
    public void displayArrivesWithCommonFieldsAndItsOwn() throws Exception {
        DisplayStatistic.DisplayInfo info = new DisplayStatistic.DisplayInfo();
        info.pvTitle = "me";
        info.showTime = "12";
        DisplayStatistic.reportDisplay(RuntimeEnvironment.getApplication(), info);

        Map<?, ?> value = (Map<?, ?>) coLog("display").get("value");
        assertEquals("me", value.get("pv_title"));
        assertEquals("12", value.get("showtime"));
    }

    @Test
    public void appActiveArrivesWithUsageTimeAndStartSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The from field below is copied from this preference, push.
        AppPreferences.getInstance(context).putString("appStartFrom", "push");
        AppActiveStatistic.reportAppActive(context, 1);

        Map<?, ?> value = (Map<?, ?>) coLog("active").get("value");
        assertEquals("0", value.get("appusagetime"));
        assertEquals("push", value.get("from"));
    }

    @Test
    public void timedEventCountsOnStartAndSendsItsTimeOnPause() throws Exception {
        // Resuming or pausing an event that was never started sends nothing, which the last
        // assertion checks.
        EventTracker.resumeEvent("neverStarted");
        EventTracker.pauseEvent("neverStarted");
        EventTracker.startEvent("taskShow");
        EventTracker.pauseEvent("taskShow");

        Map<String, Object> count = serverRule.server.awaitLog("taskShow");
        // The first log for a started event is a count and has no duration.
        assertFalse(count.containsKey("duration"));
        // Polls up to 100 times at 100 ms for the second log, the one the pause sends.
        for (int i = 0; i < 100 && serverRule.server.logs.get("taskShow").size() < 2; i++) {
            Thread.sleep(100);
        }
        // The pause follows the start at once, so the elapsed time reads 0.
        assertEquals("0", serverRule.server.logs.get("taskShow").get(1).get("duration"));
        assertFalse(serverRule.server.logs.containsKey("neverStarted"));
    }
}
