package com.lorririx.newsvideo.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorririx.common.util.ActivityStack;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.statistics.ClickStatistic;

/**
 * Base of the app's screens: keeps them on the ActivityStack and names the page that click
 * statistics report.
 */
public class BaseActivity extends FragmentActivity {
    private String pvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this screen's title on return, since another screen may have set its own
        // meanwhile. A screen with no title keeps the previous one.
        if (pvTitle != null) {
            ClickStatistic.currentPageTitle = pvTitle;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }

    /**
     * The page title of this screen for click statistics.
     */
    public void setPvTitle(String title) {
        pvTitle = title;
        // Set at once as well, since the screen may already be resumed.
        ClickStatistic.currentPageTitle = title;
    }

    public void toast(String msg) {
        ToastUtil.show(msg);
    }
}
