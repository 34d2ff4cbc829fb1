/*
 * Checks that ad statistics reach the stub server that ServerRule starts once for the class.
 * Reports go out in the background, so each test polls the server's recorded "mad" logs or its
 * ping counts instead of reading a return value. The show test checks that ad fields and flags are
 * copied into the log, and that the log's device uuid matches both the stored preference and
 * UuidUtil. The uuid test checks that a uuid is still made without phone-state permission. The
 * click test parses splash XML and checks which monitor URLs get pinged.
 */
package com.lorririx.newsvideo.ad.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.ad.splash.model.SplashAdInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticUtilTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /** The first "mad" log of the location, waiting up to ten seconds. */
    private static Map<String, Object> madLog(String location) throws InterruptedException {
        // The loop makes 100 passes with a 100 ms sleep after each miss, which is where the ten
        // seconds come from.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> mad = serverRule.server.logs.get("mad");
            // The server may not have a "mad" list until the first log arrives, so null is treated
            // as an empty list.
            for (Map<String, Object> log : mad == null ? java.util.Collections.<Map<String, Object>>emptyList() : mad) {
                if (location.equals(log.get("location"))) {
                    return log;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mad log for " + location);
    }

    @Test
    public void adShowArrivesWithTheAdAndAStableDeviceUuid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SplashAdInfo info = new SplashAdInfo();
        info.title = "开屏";
        info.id = 42;
        info.reqId = "r1";
        info.etc = "e1";
        // The trailing true is expected to arrive as reloading "1", and the int id 42 as the
        // string "42".
        AdStatisticUtil.reportAdShow(context, "news_loading", info, "show", "0", true);

        Map<String, Object> log = madLog("news_loading");
        assertEquals("开屏", log.get("title"));
        assertEquals("42", log.get("id"));
        assertEquals("r1", log.get("req_id"));
        assertEquals("e1", log.get("etc"));
        assertEquals("show", log.get("status"));
        assertEquals("0", log.get("errorcode"));
        assertEquals("1", log.get("reloading"));
        assertNotNull(log.get("unet"));
        String uuid = (String) log.get("uuid");
        // 36 is the length of the hyphenated textual UUID form.
        assertEquals(36, uuid.length());
        // The logged uuid must equal the stored preference and a fresh getUuid result, so one uuid
        // is made and then reused.
        assertEquals(uuid, AppPreferences.getInstance(context).getString("uuid"));
        assertEquals(uuid, UuidUtil.getUuid(context));
    }

    @Test
    public void uuidIsMadeAndStoredWithoutThePhoneStatePermission() {
        Context context = RuntimeEnvironment.getApplication();
        // The Robolectric shadow revokes READ_PHONE_STATE, so this checks that getUuid still
        // yields and stores a full uuid when telephony identifiers cannot be read.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String uuid = UuidUtil.getUuid(context);
        assertEquals(36, uuid.length());
        assertEquals(uuid, AppPreferences.getInstance(context).getString("uuid"));
    }

    @Test
    public void clickIsLoggedAndCallsTheAdsMonitorsWhoseFlagIsOn() throws Exception {
        String base = serverRule.server.baseUrl();
        // The XML has four click targets: the ad's own URL, an adm monitor with flag "yes" and the
        // __OS__ placeholder, an mz monitor with flag "no", and other_data with no flag. The
        // expected pings are own=1, adm=0 and other=1, but not mz=1.
        String xml = "<root><info id=\"7\" title=\"开屏\"/><click>" + base + "/track?own=1</click>"
                + "<adm_data admc_url=\"" + base + "/track?adm=__OS__\" flag=\"yes\"/>"
                + "<mz_data mzc_url=\"" + base + "/track?mz=1\" flag=\"no\"/>"
                + "<other_data click_url=\"" + base + "/track?other=1\"/></root>";
        SplashAdInfo info = AdXmlParser.parseSplashAdInfo("logo", new ByteArrayInputStream(xml.getBytes("UTF-8")));
        AdStatisticUtil.reportAdClick(RuntimeEnvironment.getApplication(), info, "splash_click", false);

        Map<String, Object> log = madLog("splash_click");
        assertEquals("click", log.get("status"));
        assertEquals("7", log.get("id"));
        Map<String, Integer> pings = serverRule.server.pings;
        // Pings arrive in the background, so the test waits for other=1 (up to about ten seconds)
        // before it asserts on the rest.
        for (int i = 0; i < 100 && !pings.containsKey("other=1"); i++) {
            Thread.sleep(100);
        }
        assertTrue(pings.containsKey("own=1"));
        assertTrue(pings.containsKey("adm=0"));
        assertTrue(pings.containsKey("other=1"));
        assertFalse(pings.containsKey("mz=1"));

        // A null info must still produce a click log with status "click".
        AdStatisticUtil.reportAdClick(RuntimeEnvironment.getApplication(), null, "no_info_click", false);
        assertEquals("click", madLog("no_info_click").get("status"));
    }
}
