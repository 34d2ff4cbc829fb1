package com.lorririx.common.util;

import android.text.TextUtils;

import org.json.JSONException;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All HTTP of the app. When the system property "newsvideo.server" is set (for example
 * http://127.0.0.1:8099), every request goes to that server with the URL's own path and query.
 */
public class HttpClient {
    private static final OkHttpClient client = new OkHttpClient();

    public interface HttpCallback {
        void onSuccess(Response response, Object data) throws JSONException;

        void onFailure(Exception e);
    }

    static String route(String url) {
        String server = System.getProperty("newsvideo.server");
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (TextUtils.isEmpty(server) || httpUrl == null) {
            return url;
        }
        String query = httpUrl.encodedQuery();
        return server + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }

    /**
     * Sends a GET on the calling thread; the caller closes the response.
     */
    public static Response execute(String url) throws IOException {
        return client.newCall(new Request.Builder().url(route(url)).build()).execute();
    }
}
