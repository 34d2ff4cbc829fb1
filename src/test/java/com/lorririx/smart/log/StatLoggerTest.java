/*
 * Checks what StatLogger sends to the local ApiServer: the layout of the co-server entry, the
 * fields of the Android log entry, and the retry behaviour when the server refuses a log. Each log
 * call returns before the upload happens, so the tests wait on the server's received logs
 * (awaitLog) or poll its refused counts. The retry test relies on timing. It expects a 20-second
 * wait after a failure, a wake-up whenever LogDispatcher.startUpload is called, and the log being
 * dropped after its third refused send.
 */
package com.lorririx.smart.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorririx.smart.log.config.LogDispatcher;
import com.lorririx.smart.log.db.LogDao;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class StatLoggerTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    @Test
    public void coLogLiftsHeaderFieldsAndNestsTheRestUnderValue() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", "device-1");
        map.put("ver", "1.0.4");
        map.put("pv_title", "首页");
        // uid and ver should appear at the top level of the entry's log object; pv_title should be
        // nested under value.
        StatLogger.logToCoServer(RuntimeEnvironment.getApplication(), "click", map);

        // Blocks until the server has received a log of type "click".
        Map<String, Object> entry = serverRule.server.awaitLog("click");
        assertEquals("APP_KEY", entry.get("appkey"));
        Map<?, ?> log = (Map<?, ?>) entry.get("log");
        assertEquals("device-1", log.get("uid"));
        assertEquals("1.0.4", log.get("ver"));
        Map<?, ?> value = (Map<?, ?>) log.get("value");
        assertEquals("首页", value.get("pv_title"));
        // Header fields are moved out of value, not copied into it.
        assertFalse(value.containsKey("uid"));
    }

    @Test
    public void androidLogCarriesTypeDeviceFieldsAndParams() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("location", "news_loading");
        // The & and = must reach the server unchanged, so the value has to be encoded when sent.
        map.put("title", "a&b=c");
        StatLogger.logToAndroidLog(RuntimeEnvironment.getApplication(), "mad", map);

        Map<String, Object> entry = serverRule.server.awaitLog("mad");
        assertEquals("androidmobile", entry.get("pid"));
        // The uid is filled from the device, not from the map.
        assertFalse(((String) entry.get("uid")).isEmpty());
        assertEquals("a05", entry.get("gid"));
        assertEquals("1.0.4", entry.get("ver"));
        assertEquals("news_loading", entry.get("location"));
        assertEquals("a&b=c", entry.get("title"));
    }

    @Test
    public void refusedLogBacksOffAndIsDroppedAfterThreeSends() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        StringBuilder big = new StringBuilder();
        // Appends ten characters until the length is over 9000, giving 9010 characters. The server
        // refuses a payload this large.
        while (big.length() <= 9000) {
            big.append("0123456789");
        }
        map.put("payload", big.toString());
        StatLogger.logToAndroidLog(RuntimeEnvironment.getApplication(), "huge", map);

        // Polls for up to ten seconds for the first refused send.
        for (int i = 0; i < 100 && total(serverRule.server.refused) < 1; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(3000);
        // After three more seconds there is still only one refusal, because the retry waits 20
        // seconds.
        assertEquals("a failure waits 20 s before the next send", 1, total(serverRule.server.refused));
        // A new log wakes the thread from its wait, as addLog does.
        for (int i = 0; i < 200 && total(serverRule.server.refused) < 3; i++) {
            LogDispatcher.getInstance().startUpload(RuntimeEnvironment.getApplication());
            Thread.sleep(100);
        }
        // Waits one more second to show that no fourth send follows.
        Thread.sleep(1000);
        assertEquals(3, total(serverRule.server.refused));
        assertFalse(serverRule.server.logs.containsKey("huge"));
        // After the third refusal the log's row is gone from the database, and the server never
        // accepted it.
        assertEquals(0, LogDao.getInstance(RuntimeEnvironment.getApplication()).rowCount);
    }

    /**
     * Sums the refusal counts over all log types the server has counted.
     */
    private static int total(Map<String, Integer> counts) {
        int sum = 0;
        for (int count : counts.values()) {
            sum += count;
        }
        return sum;
    }
}
