/*
 * Posts the invite parameters to the user invite endpoint and turns the JSON reply into an
 * InviteResult. A parsed reply goes to onSuccess, an empty body to onEmpty, unreadable JSON to
 * onParseError and a failed request to onFailure. optString is used throughout, so a missing key
 * becomes an empty string rather than an error.
 */
package com.lorririx.newsvideo.activity.inputcode.api;

import android.text.TextUtils;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.activity.inputcode.api.result.InviteResult;
import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

public final class InviteApiImpl implements InviteApi {

    @Override
    public final void submitInvite(Map<String, String> params, final RequestCallback<InviteResult> callback) {
        HttpClient.request("http://api.news-service.example/user/invite", params, new HttpClient.HttpCallback() {
            @Override
            public final void onSuccess(Response response, Object data) {
                // Stays null only when the body text is empty, and that is what selects onEmpty
                // below.
                InviteResult inviteResult = null;
                Logger.log("coder inputCode", "data= " + data);
                try {
                    String json = data.toString();
                    if (!TextUtils.isEmpty(json)) {
                        final JSONObject jsonObject = new JSONObject(json);
                        // A reply that lacks status, requestid or msg still builds a result, with
                        // those fields as empty strings.
                        final String status = jsonObject.optString("status");
                        final String requestId = jsonObject.optString("requestid");
                        final String msg = jsonObject.optString("msg");
                        // With no result object an empty one is used, so every field below becomes
                        // an empty string; a result that is present but not an object throws
                        // JSONException and ends in onParseError.
                        final JSONObject result = jsonObject.has("result") ? jsonObject.getJSONObject("result") : new JSONObject();
                        inviteResult = new InviteResult();
                        inviteResult.status = status;
                        inviteResult.requestId = requestId;
                        inviteResult.msg = msg;
                        inviteResult.username = result.optString("username");
                        inviteResult.taskId = result.optString("task_id");
                        inviteResult.getGolds = result.optString("get_golds");
                        inviteResult.newGolds = result.optString("new_golds");
                        inviteResult.doNext = result.optString("do_next");
                        inviteResult.taskShow = result.optString("task_show");
                    }
                    if (inviteResult != null) {
                        callback.onSuccess(inviteResult);
                    } else {
                        callback.onEmpty("数据为空");
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; the parse message is handed to the
                    // callback.
                    callback.onParseError(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(Exception e) {
                callback.onFailure(e.getLocalizedMessage());
            }
        });
    }
}
