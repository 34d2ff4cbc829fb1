/*
 * Drives the show and hide callbacks of BaseFragment through a Robolectric activity, using a
 * subclass that records each callback as text. The expected sequence shows that three separate
 * triggers feed the same pair of callbacks: resume and pause, FragmentTransaction hide and show,
 * and setUserVisibleHint. Only the first show is flagged as first.
 */
package com.lorririx.newsvideo.common.base;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Overrides BaseFragment's two-argument onCreateView and returns a bare TextView, so the test
     * needs no layout resource.
     */
    public static class Page extends BaseFragment {
        final List<String> events = new ArrayList<String>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            return new TextView(hostActivity());
        }

        @Override
        protected void onFragmentShow(boolean isFirstShow) {
            events.add(isFirstShow ? "first show" : "show");
        }

        @Override
        protected void onFragmentHide() {
            events.add("hide");
        }
    }

    @Test
    public void showAndHideFollowResumeHiddenStateAndVisibilityHint() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create();
        Page page = new Page();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        controller.start().resume();
        // Each transaction uses commitNow, so its callback is recorded before the next step runs.
        controller.get().getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().show(page).commitNow();
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        controller.pause();

        // Six actions map one-to-one to the six events: resume gives first show, hide() gives
        // hide, show() gives show, hint false gives hide, hint true gives show, and pause gives
        // hide.
        assertEquals("[first show, hide, show, hide, show, hide]", page.events.toString());
    }
}
