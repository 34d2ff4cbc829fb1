package com.lorririx.common.util;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All HTTP of the app. When the system property "newsvideo.server" is set (for example
 * http://127.0.0.1:8099), every request goes to that server with the URL's own path and query.
 * Requests are GETs with their parameters in the query; callbacks run on the main thread.
 */
public class HttpClient {
    /**
     * One shared client, so every request reuses its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final HttpClient instance = new HttpClient();

    /**
     * onSuccess gets the response and its body: a String, or a Bitmap for requestImage. An
     * exception thrown by onSuccess is handed to onFailure.
     */
    public interface HttpCallback {
        void onSuccess(Response response, Object data) throws JSONException;

        void onFailure(Exception e);
    }

    public static HttpClient getInstance() {
        return instance;
    }

    static String route(String url) {
        String server = System.getProperty("newsvideo.server");
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (TextUtils.isEmpty(server) || httpUrl == null) {
            return url;
        }
        // The encoded forms keep escapes exactly as they are; a fragment is dropped.
        String query = httpUrl.encodedQuery();
        return server + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }

    /**
     * The URL with the parameters added to its query.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable URL is returned unchanged, so Request.Builder.url rejects it later in
        // send.
        if (httpUrl == null || params == null) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // addQueryParameter encodes names and values; a null value adds the name with no "=".
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Sends a GET on the calling thread; the caller closes the response.
     */
    public static Response execute(String url) throws IOException {
        // Parameters must already be in the URL, because buildUrl is not applied here.
        return client.newCall(new Request.Builder().url(route(url)).build()).execute();
    }

    public static void request(String url, Map<String, String> params, HttpCallback callback) {
        request(url, params, callback, null);
    }

    /**
     * Sends the request with the given Cookie header.
     */
    public static void request(String url, Map<String, String> params, HttpCallback callback, String cookie) {
        send(url, params, callback, cookie, false);
    }

    /**
     * Fetches an image; onSuccess gets it as a Bitmap.
     */
    public static void requestImage(String url, Map<String, String> params, HttpCallback callback) {
        send(url, params, callback, null, true);
    }

    private static void send(String url, Map<String, String> params, final HttpCallback callback,
            String cookie, final boolean image) {
        Request.Builder builder;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL it can't parse; the
            // callback gets that exception like a network error.
            builder = new Request.Builder().url(route(buildUrl(url, params)));
        } catch (IllegalArgumentException e) {
            deliver(callback, null, null, e);
            return;
        }
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 2xx becomes a failure that carries the code and the URL.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    // decodeStream gives null for bytes it can't decode, and onSuccess then gets
                    // null.
                    Object data = image ? BitmapFactory.decodeStream(response.body().byteStream())
                            : response.body().string();
                    deliver(callback, response, data, null);
                } catch (Exception e) {
                    deliver(callback, null, null, e);
                } finally {
                    // The response is closed before the main thread runs onSuccess, so only its
                    // status and headers are still usable there.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final HttpCallback callback, final Response response,
            final Object data, final Exception error) {
        // Both outcomes reach the callback on the main thread, in the order they were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                    return;
                }
                try {
                    callback.onSuccess(response, data);
                } catch (Exception e) {
                    Logger.error("HttpClient", "onSuccess failed: " + e);
                    // onFailure follows an onSuccess that threw, so one request can reach both
                    // methods.
                    callback.onFailure(e);
                }
            }
        });
    }
}
