package com.lorririx.newsvideo.activity.mywallet.model;

import com.lorririx.newsvideo.activity.mywallet.presenter.BillCallback;

import java.util.HashMap;

public interface BillModel {
    /**
     * type picks which list is parsed (1 means money, anything else means gold). nextToken is
     * passed to HttpClient as its first argument.
     */
    void requestRecords(int type, String nextToken, HashMap<String, String> params, BillCallback callback);
}
