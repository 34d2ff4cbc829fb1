package com.lorririx.newsvideo.activity.mywallet.model;

import com.lorririx.newsvideo.activity.mywallet.presenter.BillCallback;

import java.util.HashMap;

public interface BillModel {
    /**
     * type picks which list is parsed (1 means money, anything else means gold); url is the
     * address asked.
     */
    void requestRecords(int type, String url, HashMap<String, String> params, BillCallback callback);
}
