package com.lorririx.newsvideo.activity.mywallet.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.mywallet.BillPagerAdapter;
import com.lorririx.newsvideo.activity.mywallet.BillRecordFragment;
import com.lorririx.newsvideo.activity.mywallet.model.BillRecord;
import com.lorririx.newsvideo.activity.mywallet.presenter.BillPresenter;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.base.BaseFragment;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.statistics.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 我的钱包: the user's gold and money, and their bills in two tabs (0 gold, 1 money). Each tab
 * asks for more through a DBus event (port -1, int1 = its category), answered from the
 * oldest id it holds (maxid) until the server says it has no more.
 */
public class MyWalletActivity extends BaseActivity implements BillView, View.OnClickListener {
    static final String BILL_URL = "http://api.newsapp.example/user/bills";

    /**
     * Indexed by category: 0 gold, 1 money, the same index as maxIds and DBus int1.
     */
    private final BillRecordFragment[] fragments = new BillRecordFragment[2];
    /**
     * The oldest id each tab holds. "0" asks for the first page, and each answer's maxId replaces
     * it.
     */
    private final String[] maxIds = {"0", "0"};
    private TextView goldText;
    private TextView moneyText;
    private BillPresenter presenter;

    /**
     * @param category the tab shown first: 0 gold, 1 money
     */
    public static void start(Context context, int category) {
        context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("category", category));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bill tabs are made anew each time, so no saved fragments are restored in their place.
        super.onCreate(null);
        setContentView(R.layout.activity_my_wallet);
        setPvTitle("wallet");
        goldText = (TextView) findViewById(R.id.wallet_gold);
        moneyText = (TextView) findViewById(R.id.wallet_money);
        findViewById(R.id.top_back).setOnClickListener(this);

        List<BaseFragment> pages = new ArrayList<>();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new BillRecordFragment();
            // Set before the pager adds the tab; this is the int1 the tab sends with its load-more
            // event.
            fragments[i].category = i;
            pages.add(fragments[i]);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.wallet_pager);
        pager.setAdapter(new BillPagerAdapter(getSupportFragmentManager(), this, pages,
                Arrays.asList(getString(R.string.wallet_gold_bill), getString(R.string.wallet_money_bill))));
        // Defaults to the gold tab (0).
        pager.setCurrentItem(getIntent().getIntExtra("category", 0));

        presenter = new BillPresenter(this);
        // Needed for onLoadMore to receive the tabs' events; onDestroy unregisters it.
        DBus.getBus().register(this);
        // Asked for once the pager has laid out the tabs, whose views show the answers.
        pager.post(new Runnable() {
            @Override
            public void run() {
                requestRecords(0);
                requestRecords(1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        DBus.getBus().unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this, getClass().getSimpleName());
    }

    @DBusInject(port = -1)
    private void onLoadMore(DData data) {
        // int1 indexes maxIds and fragments, so it must be 0 or 1.
        requestRecords(data.int1);
    }

    private void requestRecords(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("maxid", maxIds[type]);
        // The shared parameters are added on top of type and maxid.
        CommonParams.append(this, params);
        presenter.requestRecords(type, BILL_URL, params);
    }

    @Override
    public void onReceiveRecords(int type, BillRecord record) {
        // Every answer overwrites both balances, whichever tab it was for.
        goldText.setText(record.gold);
        moneyText.setText(record.money);
        // Saved before the bills are shown, so a load-more raised by the tab continues after this
        // page.
        maxIds[type] = record.maxId;
        fragments[type].showRecords(record.items);
        // "1" means the server has no more bills for this tab, so the tab stops asking.
        if ("1".equals(record.finished)) {
            fragments[type].finishRefreshDelayed(true);
        }
    }

    @Override
    public void onRequestFailed(String reason) {
        Logger.error("MyWalletActivity", "账单请求失败 " + reason);
        ToastUtil.show(R.string.wallet_load_failed);
        // A failure names no tab, so both tabs stop loading.
        for (BillRecordFragment fragment : fragments) {
            fragment.stopLoading();
        }
    }

    @Override
    public void onRequestParseError(String error) {
        // An unreadable answer is handled exactly like a failed request.
        onRequestFailed(error);
    }

    /**
     * The answer names no tab, so each tab ends its loading; one with no bills shows its empty view.
     */
    @Override
    public void onRequestNoData(String error) {
        for (BillRecordFragment fragment : fragments) {
            fragment.showRecords(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }
}
