/*
 * Forwards a bill request to BillModelImpl and relays each model callback to the view method of
 * the same name.
 */
package com.lorririx.newsvideo.activity.mywallet.presenter;

import com.lorririx.newsvideo.activity.mywallet.model.BillModel;
import com.lorririx.newsvideo.activity.mywallet.model.BillModelImpl;
import com.lorririx.newsvideo.activity.mywallet.model.BillRecord;
import com.lorririx.newsvideo.activity.mywallet.view.BillView;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApi;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApiImpl;

import java.util.HashMap;

public final class BillPresenter {
    private BillModel model;
    private UserInfoApi mineModel;
    BillView view;

    public BillPresenter(BillView view) {
        this.view = view;
        this.model = new BillModelImpl();
        this.mineModel = new UserInfoApiImpl();
    }


    /**
     * Each call creates a new callback bound to its own type; the presenter keeps no record of
     * pending requests.
     */
    public void requestRecords(final int type, String url, HashMap<String, String> params) {
        model.requestRecords(type, url, params, new BillCallback() {
            @Override
            public void onReceiveRecords(BillRecord datas) {
                // Only the success path passes type along, so the view learns which category the
                // page belongs to.
                view.onReceiveRecords(type, datas);
            }

            @Override
            public void onRequestFailed(String reason) {
                view.onRequestFailed(reason);
            }

            @Override
            public void onRequestParseError(String error) {
                view.onRequestParseError(error);
            }

            @Override
            public void onRequestNoData(String error) {
                view.onRequestNoData(error);
            }
        });
    }
}
