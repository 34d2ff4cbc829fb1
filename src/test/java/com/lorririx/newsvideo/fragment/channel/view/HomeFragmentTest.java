/*
 * Tests HomeFragment's channel list against the stub server. The server is switched through the
 * "newsvideo.server" system property, and appending "/down" gives a base that the tests treat as a
 * failing server. Each open builds a fresh activity and reads either the channel titles or the tip
 * text. On failure the page shows the last list it loaded. An empty list and a failure each show
 * their own tip, and tapping the tip loads again.
 */
package com.lorririx.newsvideo.fragment.channel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.base.BaseActivity;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private HomeFragment page;

    /**
     * Runs after every test, so a test that ends with the server down does not affect the next
     * one.
     */
    @After
    public void serverBack() {
        System.setProperty("newsvideo.server", serverRule.server.baseUrl());
    }

    private void serverDown() {
        System.setProperty("newsvideo.server", serverRule.server.baseUrl() + "/down");
    }

    /** Opens the home page and idles until it shows channels or a tip; gives what it shows. */
    private String open() throws InterruptedException {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        page = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return shown();
    }

    private String shown() throws InterruptedException {
        ViewGroup channels = (ViewGroup) page.getView().findViewById(R.id.home_channels);
        TextView tip = (TextView) page.getView().findViewById(R.id.home_tip);
        // 0 is View.VISIBLE. Polls up to 100 times at 30 ms until channels appear or the tip
        // shows.
        for (int i = 0; i < 100 && channels.getChildCount() == 0 && tip.getVisibility() != 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Puts the tip text first when it is visible, then each channel title followed by a space,
        // and trims the result. "推荐 视频 搞笑 娱乐" therefore means four channel views and no tip.
        StringBuilder titles = new StringBuilder(tip.getVisibility() == 0 ? tip.getText() : "");
        for (int i = 0; i < channels.getChildCount(); i++) {
            titles.append(((TextView) channels.getChildAt(i)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void withoutANetworkTheLastListShows() throws Exception {
        assertEquals("推荐 视频 搞笑 娱乐", open());
        // The fourth channel is removed on the server. While the server is down the page still
        // shows four, and once the server is back it shows three, so a successful load replaces
        // the kept list. The finally block puts the same entry back for the other tests.
        serverRule.server.channels.remove(3);
        try {
            serverDown();
            assertEquals("推荐 视频 搞笑 娱乐", open());
            serverBack();
            assertEquals("推荐 视频 搞笑", open());
        } finally {
            serverRule.server.channels.add(Map.of("pageid", "4", "title", "娱乐"));
        }
    }

    @Test
    public void withNoListTheTipSaysWhyAndATapLoadsAgain() throws Exception {
        // The list is copied before clearing so finally can restore it.
        List<Map<String, String>> channels = List.copyOf(serverRule.server.channels);
        serverRule.server.channels.clear();
        try {
            assertEquals("暂无频道，点击刷新", open());
        } finally {
            serverRule.server.channels.addAll(channels);
        }
        serverDown();
        // The tap reloads on the fragment kept from open(); no new activity is built.
        page.getView().findViewById(R.id.home_tip).performClick();
        assertEquals("网络不给力，点击重试", shown());

        serverBack();
        page.getView().findViewById(R.id.home_tip).performClick();
        assertEquals("推荐 视频 搞笑 娱乐", shown());
    }
}
