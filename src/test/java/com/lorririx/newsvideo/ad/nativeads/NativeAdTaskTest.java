/*
 * Tests NativeAdTask, which fills a GroupCard for channel page ad placements and posts the card on
 * DBus port 8. The test object registers before each test so that onCardReady keeps the post; run
 * builds a new card, executes the task and polls the main looper until a post arrives. slot asks
 * NativeAdHelper for the left or right banner placement of a channel, and the server's adSlots map
 * sets the answer given for each placement. The server's adRequests list and its "mad" log show
 * what the app sent, and reports turns the log into "action:status" strings for one placement.
 */
package com.lorririx.newsvideo.ad.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.ad.NativeAdHelper;
import com.lorririx.newsvideo.ad.nativeads.model.AdInfo;
import com.lorririx.newsvideo.ad.nativeads.model.NativeAdCard;
import com.lorririx.newsvideo.fragment.channel.model.bean.GroupCard;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTaskTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private DData posted;

    @DBusInject(port = 8)
    private void onCardReady(DData data) {
        posted = data;
    }

    @Before
    public void register() {
        DBus.getBus().register(this);
    }

    @After
    public void unRegister() {
        DBus.getBus().unRegister(this);
    }

    /** Runs the task for a channel page slot and, if asked, waits until its card is posted. */
    private GroupCard run(String channelId, boolean await) throws InterruptedException {
        // Cleared first so a post left over from an earlier run cannot be taken as this one.
        posted = null;
        GroupCard card = new GroupCard();
        new NativeAdTask(RuntimeEnvironment.getApplication(), "from_channel_page", card, 3, channelId).execute();
        // With await false the loop does not run and run returns straight after starting the task.
        for (int i = 0; i < 100 && await && posted == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return card;
    }

    private static String slot(String channelId, boolean right) {
        return NativeAdHelper.getBannerSlot("from_channel_page", channelId, right);
    }

    /** The consult and display reports of a placement as "action:status", sorted. */
    private static List<String> reports(String slot, int count) throws InterruptedException {
        List<String> found = new ArrayList<String>();
        // Up to 100 rounds of 100 ms; the list is rebuilt from the whole log each round so no
        // entry is counted twice, and polling stops once count entries are found.
        for (int i = 0; i < 100 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            found.clear();
            List<Map<String, Object>> mad = serverRule.server.logs.get("mad");
            for (Map<String, Object> log : mad == null ? Collections.<Map<String, Object>>emptyList() : mad) {
                if (slot.equals(log.get("location"))) {
                    // A status stored as an empty string gives "consult:".
                    found.add(log.get("action") + ":" + log.get("status"));
                }
            }
        }
        // Sorted so that the order in which reports reached the server does not matter.
        Collections.sort(found);
        return found;
    }

    private static boolean requested(String slot) {
        for (Map<String, String> request : serverRule.server.adRequests) {
            if (slot.equals(request.get("adlocation"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoSmallAdsFromTheServerFillTheCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GroupCard card = run("c1", true);

        // obj1 of the post is the very card passed to the task.
        assertSame(card, posted.obj1);
        // Two small ads give base type 2010, while a large left ad alone gives 2011 in the next
        // test.
        assertEquals(2010, card.getBaseType());
        NativeAdCard adCard = (NativeAdCard) card.getSecReqContents().get(0);
        assertEquals("推荐广告", adCard.title);
        AdInfo left = adCard.adList.get(0);
        // Titles, image URLs and click URLs come from the placement, the channel and the side, for
        // example "ch_c1_l" for the left ad of c1.
        assertEquals("广告 " + slot("c1", false), left.title);
        assertEquals(serverRule.server.baseUrl() + "/img/ch_c1_l.png", left.imageUrl);
        assertEquals(serverRule.server.baseUrl() + "/track?click=ch_c1_l", left.clickList.get(0).url);
        assertEquals(slot("c1", true), adCard.adList.get(1).adId);
        assertEquals(Arrays.asList("consult:", "consult:0"), reports(slot("c1", false), 2));

        Map<String, String> request = null;
        for (Map<String, String> sent : serverRule.server.adRequests) {
            // Keeps the last request sent for the left placement.
            request = slot("c1", false).equals(sent.get("adlocation")) ? sent : request;
        }
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // The screen value is the shorter of the two display sides, in pixels.
        assertEquals(String.valueOf(Math.min(screen.widthPixels, screen.heightPixels)), request.get("screen"));
        assertEquals(AppPreferences.getInstance(context).getString("uuid"), request.get("uuid"));
        assertFalse(request.get("uuid").isEmpty());
        // 17 characters is the length of a MAC address written as six two-digit hex groups with
        // five separators.
        assertEquals(17, request.get("mac").length());
        assertEquals("-1", request.get("operator"));
    }

    @Test
    public void aLargeLeftAdFillsTheCardAlone() throws Exception {
        // A "big" answer for the left placement fills the card alone, so the right placement is
        // never requested.
        serverRule.server.adSlots.put(slot("c2", false), "big");
        GroupCard card = run("c2", true);

        assertEquals(2011, card.getBaseType());
        NativeAdCard adCard = (NativeAdCard) card.getSecReqContents().get(0);
        assertEquals(1, adCard.adList.size());
        assertEquals(serverRule.server.baseUrl() + "/img/ch_c2_l_big.png", adCard.adList.get(0).imageUrl);
        assertFalse(requested(slot("c2", true)));
    }

    @Test
    public void eachNoAdAnswerIsReportedAndLeavesTheCardEmpty() throws Exception {
        // Each case is the server's answer followed by the reports that must follow the opening
        // consult, for example answer "5" gives "consult:1".
        String[][] cases = {{"5", "consult:1"}, {"1", "consult:2"}, {"", "consult:0", "display:3"},
                {"No Add url.", "consult:0", "display:3"}, {"none", "consult:0", "display:4"}};
        for (int i = 0; i < cases.length; i++) {
            // A separate channel per case keeps its placements and log entries apart from the
            // other cases.
            String channel = "n" + i;
            serverRule.server.adSlots.put(slot(channel, false), cases[i][0]);
            serverRule.server.adSlots.put(slot(channel, true), cases[i][0]);
            GroupCard card = run(channel, true);

            assertNull(cases[i][0], ((NativeAdCard) card.getSecReqContents().get(0)).adList);
            List<String> expected = new ArrayList<String>(Arrays.asList(cases[i]));
            // The answer is replaced by the opening "consult:" report so the list can be compared
            // directly with reports().
            expected.set(0, "consult:");
            assertEquals(cases[i][0], expected, reports(slot(channel, false), expected.size()));
        }
    }

    @Test
    public void anSdkAnswerGoesToGdtWhichHasNoAd() throws Exception {
        serverRule.server.adSlots.put(slot("g1", false), "sdk");
        // Not awaited, since no card is posted for this answer; reports() waits for the three log
        // entries instead.
        run("g1", false);

        assertEquals(Arrays.asList("consult:", "consult:0", "display:gdt5004"), reports(slot("g1", false), 3));
        assertNull(posted);
        assertFalse(requested(slot("g1", true)));
    }
}
