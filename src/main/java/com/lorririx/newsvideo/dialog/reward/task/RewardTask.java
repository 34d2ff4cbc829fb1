package com.lorririx.newsvideo.dialog.reward.task;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.dialog.reward.RewardCounts;
import com.lorririx.newsvideo.dialog.reward.RewardCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Response;

/**
 * Asks the server for the reward of a behavior. The reply's do_next (how many more rewards the
 * behavior may get today) is kept under the behavior; a granted reward goes to the callback.
 */
public final class RewardTask implements HttpClient.HttpCallback {
    private final RewardCallback callback;
    private final HashMap<String, String> params;

    public RewardTask(RewardCallback callback, HashMap<String, String> params) {
        this.callback = callback;
        this.params = params;
    }

    public void execute() {
        HttpClient.request("http://api.newsapp.example/task/reward", params, this);
    }

    @Override
    public void onSuccess(Response response, Object data) throws JSONException {
        JSONObject json = new JSONObject(String.valueOf(data));
        JSONObject result = json.optJSONObject("result");
        // do_next is stored whenever a result comes back, even with a failure status, so the count
        // follows the server.
        if (result != null) {
            // A result without do_next stores "", optString's default.
            RewardCounts.getInstance(App.context).putString(params.get("behavior"), result.optString("do_next"));
        }
        // Only status "0" with a result counts as granted. Anything else is logged, and the
        // callback is not told.
        if ("0".equals(json.optString("status")) && result != null) {
            callback.showReward(result.optString("score"), result.optString("msg"));
        } else {
            Logger.log("reward", "奖励请求失败：" + json.optString("msg"));
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Network failures are only logged; the callback hears nothing.
        Logger.log("reward", "奖励请求失败：" + e);
    }
}
