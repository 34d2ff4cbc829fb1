/*
 * Shows the user's withdrawal records page by page, in a list inside a SmartRefreshLayout that
 * loads more but does not refresh. loadHistory sends the stored token and a maxid giving the
 * record to page from. The reply goes to the presenter's history callback, and the view methods
 * below then update the list, footer and empty view. records backs the adapter, showRecords
 * appends each batch to it, and lastId holds the id that a retry from the empty view pages from.
 */
package com.lorririx.newsvideo.activity.takemoney.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.takemoney.WithdrawRecordAdapter;
import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;
import com.lorririx.newsvideo.activity.takemoney.presenter.WithdrawPresenter;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.widgets.NoData;
import com.lorririx.newsvideo.widgets.RecordFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description 提现记录
 */

public class TiXianHistoryActivity extends BaseActivity implements View.OnClickListener,
        OnLoadmoreListener, WithdrawView {

    private ListView historyList;
    private ImageView topBack;
    private NoData noData;
    private SmartRefreshLayout refreshLayout;//上啦刷新
    private View loadingView;
    private WithdrawPresenter presenter;
    private WithdrawRecordAdapter adapter;
    /**
     * The adapter is built on this list. Each batch is appended here before notifyDataSetChanged
     * redraws.
     */
    public List<TiXianItem> records = new ArrayList<>();
    /**
     * Id that a retry from the empty view pages from. "0" asks for the first page.
     */
    private String lastId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian_history);
        noData = (NoData) findViewById(R.id.nodata_view);
        loadingView = findViewById(R.id.common_loading);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        topBack = (ImageView) findViewById(R.id.top_back);
        historyList = (ListView) findViewById(R.id.mingxi_list);
        adapter = new WithdrawRecordAdapter(records, this);
        historyList.setAdapter(adapter);
        // Registers this activity as the load-more listener. onLoadmore requests the next page.
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableRefresh(false);
        RecordFooter footer = new RecordFooter(this);
        // Converts the dp_20 dimension to pixels and uses it as the footer height.
        float trigger = getResources().getDimension(R.dimen.dp_20);
        refreshLayout.setFooterHeight(trigger);
        refreshLayout.setRefreshFooter(footer);

        // 设置加载监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        // Lets the layout ask for the next page by itself when the list reaches its end.
        refreshLayout.setEnableAutoLoadmore(true);
        topBack.setOnClickListener(this);
        noData.setOnClickListener(this);
        // These are static fields of ClassicsFooter, so these texts apply to every ClassicsFooter
        // in the process, not only on this screen.
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.tixian_refresh_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.tixian_refresh_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.tixian_refresh_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.tixian_refresh_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.tixian_refresh_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.tixian_refresh_footer_nothing);
        presenter = new WithdrawPresenter(this);
        // The loading view stays up until a reply arrives, and the empty view stays hidden until a
        // reply needs it.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        noData.setVisibility(View.GONE);
        noData.setOnAllPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from lastId, so after a failed first load it asks for page "0" again.
                loadHistory(lastId);
            }
        });
        loadHistory("0");
    }

    /*
    * 加载数据
    * *@param maxId
    * */

    final void loadHistory(String maxId) {
        // A maxid of "0" asks for the first page; any other value is the id of the last record
        // already held. For example, after a batch ending with id "57", the next request carries
        // maxid "57".
        String token = AppPreferences.getInstance(this).getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("maxid", maxId);
        map.put("token", token);
        CommonParams.append(this, map);
        presenter.historyClient.request("https://api.service.example/pay/history", map, presenter.historyCallback());
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Pages from the id of the last record held; with none held yet it asks for the first page.
        String lastId = records.isEmpty() ? "0" : records.get(records.size() - 1).id;
        loadHistory(lastId);
    }

    @Override
    public void showError(String status) {

    }

    @Override
    public void showResult(Object object) {

    }

    @Override
    public void onWithdrawAccepted() {

    }


    @Override
    public void showRecords(ArrayList<TiXianItem> data) {
        // Ignores a reply that arrives before the list and adapter are set up.
        if (historyList == null || adapter == null) {
            return;
        }
        noData.setVisibility(View.GONE);
        Logger.debug("jm", "receive datas=" + data.size());
        if (records == null) {
            records = new ArrayList<>();
        }
        // The first item of a batch carries the no-more-data flag. If it is "1", the footer closes
        // at once and load-more is switched off a second later. The batch is still appended below.
        if ("1".equals(data.get(0).noMoreData)) {
            refreshLayout.finishLoadmore();
            adapter.notifyDataSetChanged();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setLoadmoreFinished(true);
                }
            }, 1000);
        }
        records.addAll(data);
        if (records == null || records.size() == 0) {
            noData.showMessage("\u60a8\u8fd8\u6ca1\u6709\u63d0\u73b0\u8bb0\u5f55\u54df");
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Retry goes on from the id of the last item in this batch, as load-more does.
        lastId = data.get(data.size() - 1).id;
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRequestFailed() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        noData.showMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }

    @Override
    public void onParseError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        noData.showMessage("\u6570\u636e\u89e3\u6790\u9519\u8bef");
    }

    @Override
    public void onNoMoreRecords() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (records.size() == 0) {
            noData.showMessage("\u60a8\u8fd8\u6ca1\u6709\u63d0\u73b0\u8bb0\u5f55\u54df");
        }
        refreshLayout.finishLoadmore();
        adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoadmoreFinished(true);
            }
        }, 1000);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(this, getClass().getSimpleName());
    }
}
