/*
 * Runs the activity-banner flow against the stub server. ActivePresenter fetches a page's banner,
 * the listener passes it to ActiveViewHelper, and the helper fills an ActiveCornerView. The corner
 * then follows the page's show and hide and opens UniversalWebActivity when clicked. Also checks
 * ActiveViewHelper's per-page shown flag, which can be read through either the activity or its
 * application context.
 */
package com.lorririx.newsvideo.dialog.active.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.universalweb.UniversalWebActivity;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.dialog.active.presenter.ActivePresenter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ActiveViewTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh activity, corner
     * and answer list.
     */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final ActiveCornerView corner = new ActiveCornerView(page, null);
    private final List<ActiveBean> answers = new ArrayList<ActiveBean>();

    /** Asks for the page's banner as the pages do and shows the answer in the corner. */
    private void load(final ActiveConstants.ActivePageType type, ActiveConstants.ActivePageId id) throws InterruptedException {
        new ActivePresenter(new ActiveFragmentListener() {
            @Override
            public void requestActiveSuccess(ActiveBean activeBean) {
                // The bean is recorded before it is shown, and it may be null, so the wait below
                // also ends on a no-banner answer.
                answers.add(activeBean);
                ActiveViewHelper.showActive(type, corner, activeBean, "task");
            }
        }).loadActive(page, id.id);
        // The answer arrives asynchronously. Each pass sleeps 50 ms and then idles the main looper
        // so posted callbacks run, giving up after 100 passes.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer is expected for each load.
        assertEquals(1, answers.size());
    }

    @Test
    public void theBannerShowsWhileThePageShowsAndItsUrlOpensTheWebPage() throws Exception {
        load(ActiveConstants.ActivePageType.PAGE_TASK, ActiveConstants.ActivePageId.PAGE_TASK_ID);
        assertEquals(View.VISIBLE, corner.getVisibility());
        // With a banner set, page hide and page show switch the corner between GONE and VISIBLE.
        corner.onPageHide();
        assertEquals(View.GONE, corner.getVisibility());
        corner.onPageShow();
        assertEquals(View.VISIBLE, corner.getVisibility());

        corner.performClick();
        // The click starts an activity from the page. That intent is replayed in a real
        // UniversalWebActivity to check the title and the URL it loads.
        Intent intent = shadowOf(page).getNextStartedActivity();
        UniversalWebActivity web = Robolectric.buildActivity(UniversalWebActivity.class, intent).setup().get();
        assertEquals("新手福利", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
        WebView webView = (WebView) web.findViewById(R.id.universal_webview);
        assertEquals("http://api.newsapp.example/active/newbie.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPageWithoutBannerShowsNoCornerAndEachPageAsksOnce() throws Exception {
        // After the banner keyed "3" is removed from the server, the following load is expected to
        // answer null.
        serverRule.server.banners.remove("3");
        load(ActiveConstants.ActivePageType.PAGE_PRENTICE, ActiveConstants.ActivePageId.PAGE_PRENTICE_ID);
        assertNull(answers.get(0));
        // Without a banner, showing the page leaves the corner GONE.
        corner.onPageShow();
        assertEquals(View.GONE, corner.getVisibility());

        assertFalse(ActiveViewHelper.isShown(ActiveConstants.ActivePageType.PAGE_MINE, page));
        // The flag is kept per page type: marking PAGE_MINE through the activity is visible
        // through the application context and leaves PAGE_TASK unmarked.
        ActiveViewHelper.markShown(ActiveConstants.ActivePageType.PAGE_MINE, page);
        assertTrue(ActiveViewHelper.isShown(ActiveConstants.ActivePageType.PAGE_MINE, page.getApplicationContext()));
        assertFalse(ActiveViewHelper.isShown(ActiveConstants.ActivePageType.PAGE_TASK, page));
    }
}
