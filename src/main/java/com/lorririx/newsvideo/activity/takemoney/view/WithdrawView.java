package com.lorririx.newsvideo.activity.takemoney.view;

import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;

import java.util.ArrayList;

/**
 * Gets WithdrawPresenter's answers. onRequestFailed follows a failed request and onParseError an
 * unreadable answer; onNoMoreRecords an empty history page; onWithdrawAccepted an accepted
 * withdrawal.
 */
public interface WithdrawView {
    /**
     * WithdrawPresenter passes a UserInfo here.
     */
    void showResult(Object data);

    void showRecords(ArrayList<TiXianItem> data);

    void onRequestFailed();

    void onParseError();

    void onNoMoreRecords();

    void onWithdrawAccepted();

    /**
     * status is the server's non-"0" status, "" when the reply has none.
     */
    void showError(String status);
}
