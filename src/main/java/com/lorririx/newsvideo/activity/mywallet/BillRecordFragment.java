/*
 * Displays one category of bill records in a list that grows only through pull-up loading. A
 * load-more gesture only posts a bus event carrying the category. Results arrive through
 * showRecords, which appends to the shared list and ends the loading footer. finishRefreshDelayed
 * later sets whether more pages remain, and stopLoading ends the footer when no data comes. The
 * category also names the page reported to EventTracker on resume and pause.
 */
package com.lorririx.newsvideo.activity.mywallet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.mywallet.model.BillItem;
import com.lorririx.newsvideo.common.base.BaseFragment;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.widgets.RecordFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单
 *
 */
public final class BillRecordFragment extends BaseFragment {
    private List<BillItem> records;//账单数据集合
    private BillAdapter adapter;

    private TextView emptyView;//无数据提示

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;//刷新列表

    /**
     * Public and 0 unless assigned; it is sent with each load-more event and used in the tracked
     * page name, e.g. category 1 gives "BillRecordFragment_pageID:1".
     */
    public int category = 0;//账单类别，加载更多时随事件发出

    public BillRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.bill_list_layout, parent, false);
        // A fresh list is made on each view creation and shared by reference with the adapter, so
        // showRecords can append to it and then just notify.
        records = new ArrayList<>();
        // These footer texts are static fields of ClassicsFooter, so assigning them changes the
        // wording for every ClassicsFooter in the process, not only this list.
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.tixian_refresh_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.tixian_refresh_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.tixian_refresh_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.tixian_refresh_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.tixian_refresh_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.tixian_refresh_footer_nothing);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        adapter = new BillAdapter(records, hostActivity());
        recyclerView.setAdapter(adapter);

        //刷新配置
        refreshLayout.setEnableRefresh(false);
        // Pull-down refresh is off, so only the footer's load-more path is active; auto load-more
        // starts it when the list is scrolled to its end.
        refreshLayout.setReboundDuration(0);
        refreshLayout.setEnableAutoLoadmore(true);

        RecordFooter footer = new RecordFooter(hostActivity());
        refreshLayout.setFooterHeight(resources().getDimension(R.dimen.dp_20));
        refreshLayout.setRefreshFooter(footer);

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The fragment makes no request itself: the event carries fixed constructor values
                // and text, plus the category in int1.
                DData data = new DData(-1, 1);
                data.str1 = "加载更多纪录";
                data.int1 = category;
                DBus.getBus().post(data);
            }



        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showRecords(List<BillItem> datas) {
        // Data that arrives before onCreateView has built the views is dropped. A null page counts
        // as empty. Pages are appended, so the empty view shows only while nothing at all has
        // loaded, e.g. after an empty first page.
        if (recyclerView != null && adapter != null) {
            if (datas == null) {
                datas = new ArrayList<>();
            }
            records.addAll(datas);
            if (records == null || records.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.finishLoadmore();
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
            }
        }
    }

    public void finishRefreshDelayed(final boolean finish) {
        // new Handler() binds to the calling thread's Looper, so the caller needs one, normally
        // the main thread. After one second, true marks that no further pages exist and false
        // re-enables loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setLoadmoreFinished(finish);
                }
            }
        }, 1000);
    }

    @Override
    protected void onFragmentShow(boolean isFirstShow) {
        super.onFragmentShow(isFirstShow);
        Logger.debug("life_test", "BillRecordFragment onFragmentShow isFirstShow = "+ isFirstShow + ", category = " + category);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onPageStart(getClass().getSimpleName() + "_pageID:" + category);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPageEnd(getClass().getSimpleName() + "_pageID:" + category);
    }

    public void stopLoading() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        Logger.debug("life_test", "BillRecordFragment onFragmentHide, category = " + category);
    }
}
