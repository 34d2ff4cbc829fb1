/*
 * Fetches the task rows through HttpClient and turns the JSON reply into TaskItem objects with
 * Gson. The callback gets either a non-empty list through onSuccess, or only onComplete.
 */
package com.lorririx.newsvideo.fragment.task.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorririx.common.util.HttpClient;
import com.lorririx.newsvideo.callback.Callback;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the task list. The reply is {"status":"0","msg":"","result":[TaskItem, ...]}; any other
 * status, an empty list, a bad reply or no reply ends in the callback's onComplete.
 */
public final class TaskListRequest {
    /**
     * Sent with every call to request, held as given.
     */
    public final Map<String, String> params;

    public TaskListRequest(Map<String, String> params) {
        this.params = params;
    }

    public void request(String url, final Callback<List<TaskItem>> callback) {
        HttpClient.request(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) throws JSONException {
                JSONObject json = new JSONObject(String.valueOf(data));
                List<TaskItem> tasks = null;
                // Both conditions are needed: {"status":"1","result":[...]} and {"status":"0"}
                // both leave tasks null, and so end in onComplete.
                if ("0".equals(json.optString("status")) && json.optJSONArray("result") != null) {
                    tasks = new Gson().fromJson(json.getJSONArray("result").toString(), new TypeToken<List<TaskItem>>() {}.getType());
                }
                // An empty array [] parses to an empty list and is treated like no list at all.
                if (tasks == null || tasks.isEmpty()) {
                    callback.onComplete();
                } else {
                    callback.onSuccess(tasks);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onComplete();
            }
        });
    }
}
