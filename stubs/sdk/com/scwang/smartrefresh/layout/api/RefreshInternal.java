/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by any registry):
 * the members the app calls, under the library's names.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * What a header or footer shows the user of the layout's state.
 */
public interface RefreshInternal {
    View getView();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /**
     * Shows the end of a refresh or load; returns how many milliseconds to keep it shown.
     */
    int onFinish(RefreshLayout layout, boolean success);
}
