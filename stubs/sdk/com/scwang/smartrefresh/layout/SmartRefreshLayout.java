/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by any registry):
 * the members the app calls, under the library's names.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds its content between a header, shown while a refresh runs and ends, and a footer, shown
 * while more is loaded or when nothing more is left. autoRefresh and autoLoadmore start the work
 * through the listeners; finishRefresh and finishLoadmore end it. There are no drag gestures.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean loadmoreFinished;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
                child.setVisibility(GONE);
            } else if (child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
                child.setVisibility(GONE);
            }
        }
    }

    public RefreshHeader getRefreshHeader() {
        if (header == null) {
            header = new ClassicsHeader(getContext());
            header.getView().setVisibility(GONE);
            addView(header.getView(), 0);
        }
        return header;
    }

    private RefreshFooter getRefreshFooter() {
        if (footer == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
        return footer;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        footer.getView().setVisibility(loadmoreFinished ? VISIBLE : GONE);
        footer.setLoadmoreFinished(loadmoreFinished);
        addView(footer.getView());
        return this;
    }

    public SmartRefreshLayout setFooterHeight(float heightDp) {
        View view = getRefreshFooter().getView();
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f)));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /**
     * Whether load-more starts by itself once the list is scrolled to its end; this stand-in has
     * no scrolling, so autoLoadmore starts it.
     */
    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        return this;
    }

    /**
     * How long the content springs back after a drag; this stand-in has no drag.
     */
    public SmartRefreshLayout setReboundDuration(int duration) {
        return this;
    }

    /**
     * Whether all is loaded: the footer then says so and load-more no longer starts.
     */
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        getRefreshFooter().setLoadmoreFinished(finished);
        footer.getView().setVisibility(finished || state == RefreshState.Loading ? VISIBLE : GONE);
        return this;
    }

    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        getRefreshHeader().getView().setVisibility(VISIBLE);
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            // Here onRefresh runs at once, before autoRefresh returns; the library calls it only
            // after the header has animated open.
            refreshListener.onRefresh(this);
        }
        return true;
    }

    public boolean autoLoadmore() {
        if (!enableLoadmore || loadmoreFinished || state != RefreshState.None) {
            return false;
        }
        getRefreshFooter().getView().setVisibility(VISIBLE);
        setState(RefreshState.Loading);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            finish(getRefreshHeader(), success);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    public SmartRefreshLayout finishLoadmore(boolean success) {
        if (state == RefreshState.Loading) {
            finish(getRefreshFooter(), success);
        }
        return this;
    }

    private void finish(final RefreshInternal part, boolean success) {
        int duration = part.onFinish(this, success);
        setState(RefreshState.None);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None && !(part == footer && loadmoreFinished)) {
                    part.getView().setVisibility(GONE);
                }
            }
        }, duration);
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        getRefreshHeader().onStateChanged(this, oldState, newState);
        getRefreshFooter().onStateChanged(this, oldState, newState);
    }
}
