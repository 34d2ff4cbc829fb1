package com.lorririx.newsvideo.activity.mywallet.view;

import com.lorririx.newsvideo.activity.mywallet.model.BillRecord;

/**
 * Gets the answer to a bill request; type is the tab it was made for (0 gold, 1 money).
 */
public interface BillView {
    /**
     * record holds both balances and that tab's page of bills.
     */
    void onReceiveRecords(int type, BillRecord record);

    void onRequestFailed(String reason);

    void onRequestParseError(String error);

    void onRequestNoData(String error);
}
