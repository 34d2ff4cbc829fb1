package com.lorririx.newsvideo.activity.takemoney.view;

import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;

import java.util.ArrayList;

/**
 * Gets WithdrawPresenter's answers. showLoading follows a failed request and hideLoading an
 * unreadable answer; onRetry an empty history page; showEmptyView an accepted withdrawal.
 */
public interface WithdrawView {
    void showResult(Object data);

    void showRecords(ArrayList<TiXianItem> data);

    void showLoading();

    void hideLoading();

    void onRetry();

    void showEmptyView();

    void showError(String data);
}
