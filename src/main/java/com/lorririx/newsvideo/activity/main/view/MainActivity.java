package com.lorririx.newsvideo.activity.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.fragment.channel.view.HomeFragment;
import com.lorririx.newsvideo.fragment.mine.view.MineFragment;
import com.lorririx.newsvideo.fragment.task.view.TaskFragment;
import com.lorririx.newsvideo.jpush.JPushMessageBean;
import com.lorririx.newsvideo.statistics.AppActiveStatistic;
import com.lorririx.newsvideo.statistics.EventTracker;

/**
 * 主界面: the home, task and mine tabs in a view pager, which tells each tab when it shows and
 * hides. Opened by a push tap, its action holds the push message as JSON, whose page is opened.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The task tab's index: it must match its place in PAGES, in tabs and in the adapter's
     * getItem.
     */
    public static final int TAB_TASK = 1;
    /**
     * Read by handleIntent; an intent without it leaves the current tab as it is.
     */
    static final String EXTRA_TAB = "tab";
    /** The page names of the tabs, as the tabs report them. */
    private static final String[] PAGES = {"home", "task", "me"};

    private ViewPager pager;
    private TextView[] tabs;

    /**
     * Shows a tab: at once when the context is the main screen, else by bringing it to the front.
     */
    public static void showTab(Context context, int tab) {
        // Only the main screen itself switches in place. Elsewhere, CLEAR_TOP with SINGLE_TOP
        // reuses a running main screen, which then gets the tab in onNewIntent.
        if (context instanceof MainActivity) {
            ((MainActivity) context).pager.setCurrentItem(tab);
        } else {
            context.startActivity(new Intent(context, MainActivity.class).putExtra(EXTRA_TAB, tab)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.main_pager);
        // Keeps every other tab alive (3 tabs gives a limit of 2), so switching tabs never
        // recreates a fragment.
        pager.setOffscreenPageLimit(PAGES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions follow PAGES: 0 home, TAB_TASK task, anything else mine.
                return position == 0 ? new HomeFragment() : position == TAB_TASK ? new TaskFragment() : new MineFragment();
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        pager.addOnPageChangeListener(this);
        // This order must match PAGES and the adapter, because onClick and onPageSelected index
        // tabs by pager position.
        tabs = new TextView[] {(TextView) findViewById(R.id.main_tab_home), (TextView) findViewById(R.id.main_tab_task),
                (TextView) findViewById(R.id.main_tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // ViewPager does not report its first page as selected, so the tab colours and currentPage
        // are set here by hand.
        onPageSelected(0);
        // Only on a fresh start: a recreated screen neither reports activity again nor reopens the
        // push it was started by.
        if (savedInstanceState == null) {
            AppActiveStatistic.reportAppActive(this, 1);
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent rather than the one that first started the
        // screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Falls back to the current item, so an intent without a tab leaves the pager where it is.
        pager.setCurrentItem(intent.getIntExtra(EXTRA_TAB, pager.getCurrentItem()));
        String action = intent.getAction();
        // Only an action starting with "{" is read as push JSON; every other action is ignored.
        if (action != null && action.startsWith("{")) {
            // 推送点击
            JPushMessageBean message = new Gson().fromJson(action, JPushMessageBean.class);
            ClickStats.report(this, message.getGotype(), message.getGoinfo(), message.getTitle(), "push");
        }
    }

    @Override
    protected void onDestroy() {
        // Reports only a real exit, not a rotation that rebuilds the screen.
        if (!isChangingConfigurations()) {
            AppActiveStatistic.reportAppActive(this, 2);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.main_theme : R.color.main_text_gray));
        }
        EventTracker.currentPage = PAGES[position];
        // A page kept alive in the pager learns that it shows again as a shown fragment would
        // (the task tab reloads on it).
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
        // A page not yet made or not resumed (as on the first call from onCreate) is skipped.
        if (page != null && page.isResumed()) {
            page.onHiddenChanged(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
