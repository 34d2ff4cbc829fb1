/*
 * Receives the outcome of one bill request: parsed records, transport failure, malformed JSON, or
 * no data.
 */
package com.lorririx.newsvideo.activity.mywallet.presenter;

import com.lorririx.newsvideo.activity.mywallet.model.BillRecord;

public interface BillCallback {
    void onReceiveRecords(BillRecord datas);

    void onRequestFailed(String reason);

    void onRequestParseError(String error);

    void onRequestNoData(String error);
}
