/*
 * Fetches the channel list over HTTP, turns the JSON response into ChannelBean objects and keeps
 * the last non-empty raw response in preferences as a fallback. A successful non-empty parse is
 * cached and delivered; an empty network result or a network failure falls back to the cached
 * JSON. Only when that is also empty does the callback get onEmpty or onFailure. JSON errors are
 * reported through onError.
 */
package com.lorririx.newsvideo.fragment.channel.data;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Response;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.HttpClient;
import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.fragment.channel.model.bean.ChannelBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelModelImpl implements ChannelModel {

    Context context;

    public ChannelModelImpl(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null exception in class of HomeModelImpl.");
        // Holding the application context keeps the model from retaining the caller's Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadChannels(final String url, HashMap<String, String> params, final RequestCallback callback) {
        HttpClient.request(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) {
                try {
                    ArrayList<ChannelBean> channels = parseChannels((String) data);
                    if (channels != null && channels.size() != 0) {
                        // The raw response string is cached, not the parsed list, so
                        // getCachedChannels returns text that parseChannels can read again.
                        cacheChannels(context, String.valueOf(data));
                        callback.onSuccess(channels);
                    }else {
                        // A valid but empty response reuses the cached list instead of showing
                        // nothing.
                        channels = parseChannels(getCachedChannels(context));
                        if (channels != null && channels.size() != 0) {
                            callback.onSuccess(channels);
                        }else {
                            callback.onEmpty("无数据");
                        }
                    }
                } catch (JSONException e) {
                    callback.onError(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                try {
                    ArrayList<ChannelBean> channels = parseChannels(getCachedChannels(context));
                    if (channels != null && channels.size() != 0) {
                        callback.onSuccess(channels);
                    }else {
                        // A null exception yields an empty message.
                        callback.onFailure(e == null ? "" : e.getLocalizedMessage());
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                    // A corrupt cache reports the network exception's message, not the JSON
                    // error's.
                    callback.onError(e == null ? "" : e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Returns null for empty input or a missing or empty result array; otherwise a list that can
     * still be empty. Example: {"status":"1","result":[{"pageid":"p1","title":"T"},5]} gives one
     * bean carrying status "1", since the non-object entry 5 is skipped.
     */
    private static ArrayList<ChannelBean> parseChannels(String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.optJSONArray("result");
            if (result != null && result.length() != 0) {
                // Top-level status, msg and requestid are copied into every bean.
                String status = jsonObject.optString("status");
                String msg = jsonObject.optString("msg");
                String requestid = jsonObject.optString("requestid");

                JSONObject item;
                ChannelBean channelBean;
                int length = result.length();
                ArrayList<ChannelBean> channels = new ArrayList<>(length);
                for (int i=0; i<length; i++) {
                    item = result.optJSONObject(i);
                    if (item == null) continue;
                    channelBean = new ChannelBean();
                    channelBean.setStatus(status);
                    channelBean.setMsg(msg);
                    channelBean.setRequestId(requestid);
                    channelBean.setPageId(item.optString("pageid"));
                    channelBean.setTitle(item.optString("title"));
                    channels.add(channelBean);
                }
                return channels;
            }
        }
        return null;
    }

    /**
     * 获取本地缓存中的频道列表
     */
    public static String getCachedChannels(Context context) {
        if (context == null) return null;
        return AppPreferences.getInstance(context).getString("cache_channel_bean_key");
    }

    protected static void cacheChannels(Context context, String msg) {
        // A null context or empty text leaves the existing cache untouched.
        if (context == null || TextUtils.isEmpty(msg)) return;
        AppPreferences.getInstance(context).putString("cache_channel_bean_key", msg);
    }
}
