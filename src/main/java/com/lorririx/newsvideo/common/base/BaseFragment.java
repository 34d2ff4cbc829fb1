/*
 * Every lifecycle hook below folds into updateShown, which recomputes one combined visibility flag
 * and fires onFragmentShow or onFragmentHide only when that flag changes. The everShown flag marks
 * the first show. Subclasses build their view through the two-argument onCreateView and react to
 * showing and hiding through the two hooks.
 */
package com.lorririx.newsvideo.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's pages. A page is shown while it is resumed, not hidden and visible to the
 * user; onFragmentShow and onFragmentHide follow that.
 */
public abstract class BaseFragment extends Fragment {
    private String pageName;
    private boolean resumed;
    /**
     * The last state reported to the hooks; it starts false, so the first visible evaluation fires
     * onFragmentShow.
     */
    private boolean shown;
    /**
     * Never reset, so isFirstShow is true only once for each fragment instance.
     */
    private boolean everShown;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state bundle is not passed on, so subclasses cannot read it here.
        return onCreateView(inflater, container);
    }

    public Activity hostActivity() {
        return getActivity();
    }

    public Context appContext() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    public Resources resources() {
        return getResources();
    }

    public void setPageName(String name) {
        pageName = name;
    }

    /**
     * @param isFirstShow whether the page shows for the first time
     */
    protected void onFragmentShow(boolean isFirstShow) {
    }

    protected void onFragmentHide() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each hook updates its input before calling updateShown, so the check sees the new state.
        resumed = true;
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShown();
    }

    private void updateShown() {
        boolean visible = resumed && !isHidden() && getUserVisibleHint();
        // Repeated callbacks with the same outcome fire nothing; for example, a resumed page that
        // gets setUserVisibleHint(true) twice shows once.
        if (visible == shown) {
            return;
        }
        shown = visible;
        if (visible) {
            // Read before everShown is set, so the first show passes true and every later one
            // false.
            boolean first = !everShown;
            everShown = true;
            onFragmentShow(first);
        } else {
            onFragmentHide();
        }
    }
}
