package com.lorririx.smart.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorririx.smart.log.db.LogDao;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StatLoggerTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("newsvideo.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("newsvideo.server");
        server.stop();
    }

    /** Waits up to ten seconds for the first log of the type to reach the server. */
    static Map<String, Object> awaitLog(ApiServer server, String ltype) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> logs = server.logs.get(ltype);
            if (logs != null && !logs.isEmpty()) {
                return logs.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + ltype + " log arrived");
    }

    @Test
    public void coLogLiftsHeaderFieldsAndNestsTheRestUnderValue() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", "device-1");
        map.put("ver", "1.0.4");
        map.put("pv_title", "首页");
        StatLogger.logToCoServer(RuntimeEnvironment.getApplication(), "click", map);

        Map<String, Object> entry = awaitLog(server, "click");
        assertEquals("APP_KEY", entry.get("appkey"));
        Map<?, ?> log = (Map<?, ?>) entry.get("log");
        assertEquals("device-1", log.get("uid"));
        assertEquals("1.0.4", log.get("ver"));
        Map<?, ?> value = (Map<?, ?>) log.get("value");
        assertEquals("首页", value.get("pv_title"));
        assertFalse(value.containsKey("uid"));
    }

    @Test
    public void androidLogCarriesTypeDeviceFieldsAndParams() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("location", "news_loading");
        map.put("title", "a&b=c");
        StatLogger.logToAndroidLog(RuntimeEnvironment.getApplication(), "mad", map);

        Map<String, Object> entry = awaitLog(server, "mad");
        assertEquals("androidmobile", entry.get("pid"));
        assertFalse(((String) entry.get("uid")).isEmpty());
        assertEquals("a05", entry.get("gid"));
        assertEquals("1.0.4", entry.get("ver"));
        assertEquals("news_loading", entry.get("location"));
        assertEquals("a&b=c", entry.get("title"));
    }

    @Test
    public void refusedLogIsSentThreeTimesThenDropped() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        StringBuilder big = new StringBuilder();
        while (big.length() <= 9000) {
            big.append("0123456789");
        }
        map.put("payload", big.toString());
        StatLogger.logToAndroidLog(RuntimeEnvironment.getApplication(), "huge", map);

        for (int i = 0; i < 100 && total(server.refused) < 3; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(3000);
        assertEquals(3, total(server.refused));
        assertFalse(server.logs.containsKey("huge"));
        assertEquals(0, LogDao.getInstance(RuntimeEnvironment.getApplication()).rowCount);
    }

    private static int total(Map<String, Integer> counts) {
        int sum = 0;
        for (int count : counts.values()) {
            sum += count;
        }
        return sum;
    }
}
