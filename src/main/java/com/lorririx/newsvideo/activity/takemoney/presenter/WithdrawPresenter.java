package com.lorririx.newsvideo.activity.takemoney.presenter;

import com.lorririx.common.util.HttpClient;
import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;
import com.lorririx.newsvideo.activity.takemoney.view.WithdrawView;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Response;

/**
 * Reads the answers to the withdrawal screens' requests for their view. The callers send the
 * requests with the callbacks made here; a failed request ends in the view's onRequestFailed, an
 * answer that cannot be read in onParseError.
 */
public final class WithdrawPresenter {
    public HttpClient userInfoClient = HttpClient.getInstance();
    public HttpClient historyClient = HttpClient.getInstance();
    final WithdrawView view;

    public WithdrawPresenter(WithdrawView view) {
        this.view = view;
    }

    /**
     * user/index: the balance (money) and WeChat state (weixin_banding) as a UserInfo.
     */
    public HttpClient.HttpCallback userInfoCallback() {
        return new Callback() {
            @Override
            void onReply(JSONObject reply) throws JSONException {
                // A missing or non-object result throws and ends in onParseError. The optString
                // fields become "" when absent.
                JSONObject result = reply.getJSONObject("result");
                UserInfo userInfo = new UserInfo();
                userInfo.money = result.optString("money");
                userInfo.weixinBanding = result.optString("weixin_banding");
                view.showResult(userInfo);
            }
        };
    }

    /**
     * pay/history: a page of withdrawals, or onNoMoreRecords when it is empty.
     */
    public HttpClient.HttpCallback historyCallback() {
        return new Callback() {
            @Override
            void onReply(JSONObject reply) throws JSONException {
                // The result must be an array; a missing or different result ends in onParseError.
                JSONArray list = reply.getJSONArray("result");
                ArrayList<TiXianItem> items = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    TiXianItem item = new TiXianItem();
                    item.id = object.optString("id");
                    item.money = object.optString("money");
                    item.addTime = object.optString("addtime");
                    item.state = object.optString("state");
                    // finish belongs to the whole reply, not to the item.
                    item.noMoreData = reply.optString("finish");
                    items.add(item);
                }
                // An empty page never reaches showRecords as an empty list.
                if (items.isEmpty()) {
                    view.onNoMoreRecords();
                } else {
                    view.showRecords(items);
                }
            }
        };
    }

    /**
     * pay/withdrawl: status "0" is an accepted withdrawal, any other status goes to showError.
     */
    public HttpClient.HttpCallback withdrawCallback() {
        return new Callback() {
            @Override
            void onReply(JSONObject reply) {
                // A missing status reads as "" and so goes to showError.
                String status = reply.optString("status");
                if ("0".equals(status)) {
                    view.onWithdrawAccepted();
                } else {
                    view.showError(status);
                }
            }
        };
    }

    /**
     * Turns the raw answer into JSON for onReply and routes JSON errors to onParseError;
     * subclasses only read the reply.
     */
    private abstract class Callback implements HttpClient.HttpCallback {
        abstract void onReply(JSONObject reply) throws JSONException;

        @Override
        public void onSuccess(Response response, Object data) {
            try {
                // The answer body is taken as a String.
                onReply(new JSONObject((String) data));
            } catch (JSONException e) {
                view.onParseError();
            }
        }

        @Override
        public void onFailure(Exception e) {
            view.onRequestFailed();
        }
    }
}
