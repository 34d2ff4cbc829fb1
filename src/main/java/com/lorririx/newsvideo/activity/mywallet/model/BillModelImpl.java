/*
 * Fetches one page of bill records over HTTP and turns the JSON reply into a BillRecord for the
 * callback. A parsable body yields onReceiveRecords, or onRequestNoData when the body or its
 * result object is empty. Malformed JSON yields onRequestParseError, and a transport failure
 * yields onRequestFailed. The type argument chooses both which list is read and which field
 * supplies each amount.
 */
package com.lorririx.newsvideo.activity.mywallet.model;

import android.text.TextUtils;

import okhttp3.Response;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.activity.mywallet.presenter.BillCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillModelImpl implements BillModel {

    @Override
    public void requestRecords(final int type, String url, HashMap<String, String> params, final BillCallback callback) {
        HttpClient.request(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) {
                Logger.info("jm---", "请求成功JSON= " + data);
                try {
                    // The response body is cast to String, so the data the HTTP layer hands back
                    // for this call must be the raw text.
                    BillRecord records = parseRecords((String) data, type);
                    if (records == null) {
                        callback.onRequestNoData("无数据");
                    } else {
                        callback.onReceiveRecords(records);
                    }
                } catch (JSONException e) {
                    callback.onRequestParseError(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error("jm---mywalletModeImpl", "jm----请求失败=" + type);
                // getLocalizedMessage may return null, which is passed on as is.
                callback.onRequestFailed(e.getLocalizedMessage());
            }

            //解析
            private BillRecord parseRecords(String json, int category) throws JSONException {
                BillRecord datas = null;
                // Returns null for an empty body or for a missing or empty result object; the
                // caller reports that as no data.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject result = jsonObject.optJSONObject("result");
                    if (result != null && result.length() != 0) {
                        jsonObject.optString("status");
                        jsonObject.optString("msg");
                        jsonObject.optString("requestid");
                        // Paging values maxid, finish and nowtoken come from the top level of the
                        // reply, while balances, rate and yesterday's gains come from inside
                        // result.
                        String maxId = jsonObject.optString("maxid");
                        String finished = jsonObject.optString("finish");
                        String nowToken = jsonObject.optString("nowtoken");
                        String totalGold = result.optString("golds");
                        String totalMoney = result.optString("money");
                        String rate = result.optString("rate");
                        String yesterdayGold = result.optString("ygolds");
                        String yesterdayMoney = result.optString("ymoney");
                        datas = new BillRecord();
                        datas.maxId = maxId;
                        datas.nextToken = nowToken;
                        datas.finished = finished;
                        datas.gold = totalGold;
                        datas.money = totalMoney;
                        datas.rate = rate;
                        datas.yesterdayGold = yesterdayGold;
                        datas.yesterdayMoney = yesterdayMoney;
                        JSONArray array = null;
                        // Category 1 reads money_list and each item's money field; any other value
                        // reads gold_list and golds, e.g. category 0 with gold_list
                        // [{"golds":"20"}] gives one item with amount "20".
                        if (category == 1) {//零钱
                            array = result.optJSONArray("money_list");
                        } else {
                            array = result.optJSONArray("gold_list");
                        }
                        // When the list is missing or empty, items stays null while balances are
                        // still returned, so readers of items must handle null.
                        if (array != null && array.length() != 0) {
                            int size = array.length();
                            ArrayList<BillItem> items = new ArrayList<>(size);
                            for (int i = 0; i < size; i++) {
                                JSONObject item = array.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped, so items
                                // can be shorter than the array.
                                if (item != null) {
                                    BillItem info = new BillItem();
                                    info.addTime = item.optString("addtime");
                                    if (category == 1) {//零钱
                                        info.amount = item.optString("money");
                                    } else {
                                        info.amount = item.optString("golds");
                                    }
                                    // type keeps the requested category, which the adapter uses to
                                    // choose the unit.
                                    info.type = category;
                                    info.id = item.optString("id");
                                    info.remark = item.optString("remark");
                                    items.add(info);
                                }
                            }
                            datas.items = items;
                        } else {
                            jsonObject.optString("nowtoken");
                        }

                    }
                }
                return datas;
            }
        });
    }
}
