/*
 * Connects the channel view to ChannelModelImpl, translating each RequestCallback outcome into one
 * view method: list, network error, data error or empty state.
 */
package com.lorririx.newsvideo.fragment.channel.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.fragment.channel.data.ChannelModel;
import com.lorririx.newsvideo.fragment.channel.data.ChannelModelImpl;
import com.lorririx.newsvideo.fragment.channel.model.bean.ChannelBean;
import com.lorririx.newsvideo.fragment.channel.view.ChannelView;

public final class ChannelPresenterImpl implements ChannelPresenter {

    private ChannelModel model;
    ChannelView view;

    /**
     * The model is created here from the given context, which ChannelModelImpl rejects if null.
     */
    public ChannelPresenterImpl(ChannelView view, Context context) {
        this.view = view;
        this.model = new ChannelModelImpl(context);
    }

    @Override
    public void loadChannels(String url, HashMap<String, String> params) {
        model.loadChannels(url, params, new RequestCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // ChannelModelImpl calls onSuccess only with an ArrayList of ChannelBean, so this
                // unchecked cast matches.
                ArrayList<ChannelBean> items = (ArrayList<ChannelBean>) obj;
                view.showChannels(items);
            }

            @Override
            public void onFailure(String err) {
                // Reached only when the request failed and no cached channels exist; cached data
                // arrives through onSuccess instead.
                view.showNetworkError();
            }

            @Override
            public void onError(String msg) {
                view.showDataError();
            }

            @Override
            public void onEmpty(String s) {
                view.showEmpty();
            }
        });
    }
}
