package com.lorririx.newsvideo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.NetworkUtils;
import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.dialog.tip.LoadingDialog;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.util.DownloadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 检查更新：向服务器询问最新版本，有新版本时交给下载 SDK 下载安装包，下载完成后由 SDK 安装。
 */
public final class AppUpdater {
    static final String UPDATE_URL = "http://api.newsapp.example/update/check";
    /** -1 未下载，0 下载中，1 下载完成，2 下载失败 */
    public static int downloadStatus = -1;

    /**
     * The answers of a check; each does nothing unless overridden.
     */
    public static class SimpleUpdateListener {
        /** The server answered: whether a newer version is there (its download has started). */
        public void onResult(boolean hasUpdate) {
        }

        /** The new version's package is downloaded. */
        public void onSuccess() {
        }

        /** The answer names no valid download address. */
        public void onError(Object data) {
        }

        /** The check or the download failed. */
        public void onFailure(Object msg) {
        }
    }

    /**
     * Asks the server for the newest version. Returns false when it cannot ask (no network).
     * With manual set the screen shows a loading dialog until the answer, and "up to date" when
     * there is nothing newer.
     */
    public static boolean checkUpdate(final Context context, final boolean manual, final SimpleUpdateListener listener) {
        // No dialog and no callback in this case; the caller learns of it only from the false.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        if (manual) {
            LoadingDialog.getInstance(context).show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addBaseParams(context, params);
        HttpClient.request(UPDATE_URL, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) throws JSONException {
                // Dismissed before parsing, which may throw JSONException, so the dialog never
                // stays up on a bad answer.
                dismissLoading(context, manual);
                JSONObject result = new JSONObject(data.toString()).getJSONObject("result");
                // Equal or lower counts as up to date. versionCode gives 0 when the package can't
                // be looked up, and then any positive server code counts as newer.
                if (StringUtils.toInt(result.optString("version_code")) <= versionCode(context)) {
                    if (manual) {
                        ToastUtil.show("当前已经是最新版本了");
                    }
                    listener.onResult(false);
                } else if (!URLUtil.isNetworkUrl(result.optString("url"))) {
                    listener.onError(result.optString("url"));
                } else {
                    // The download starts before onResult(true), so the listener already sees
                    // downloadStatus 0.
                    download(context, result, listener);
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoading(context, manual);
                Logger.warn("AppUpdater", "检查更新失败 " + e);
                listener.onFailure(e.getMessage());
            }
        });
        return true;
    }

    private static void dismissLoading(Context context, boolean manual) {
        if (manual) {
            LoadingDialog.getInstance(context).dismiss();
        }
    }

    /**
     * 0 when the lookup fails, so the server's version is then taken as newer.
     */
    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Hands the package to the download SDK and follows its end through the SDK's broadcasts.
     */
    private static void download(Context context, JSONObject result, final SimpleUpdateListener listener) {
        final DownloadItem item = new DownloadItem(1);
        item.url = result.optString("url");
        // The receiver matches broadcasts by this name; for version "2.1" it is "新闻视频2.1".
        item.name = "新闻视频" + result.optString("version");
        item.packageName = context.getPackageName();
        final Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter("com.lorririx.detail.broadcast.app_download_sus");
        filter.addAction("com.lorririx.detail.broadcast.app_download_failed");
        // Registered before startDownload, so an end broadcast that comes quickly is not missed.
        // It is on the application context, so it outlives the screen that asked.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The SDK broadcasts for every download, and only the one carrying this item's
                // name belongs to this check.
                if (!item.name.equals(intent.getStringExtra("mName"))) {
                    return;
                }
                // Unregistered on the first matching end, so each check's receiver reports exactly
                // one result.
                app.unregisterReceiver(this);
                // The filter lets only the success and failure actions through, so anything not
                // ending in "sus" is a failure.
                if (intent.getAction().endsWith("sus")) {
                    downloadStatus = 1;
                    listener.onSuccess();
                } else {
                    downloadStatus = 2;
                    listener.onFailure(item.name);
                }
            }
        }, filter);
        downloadStatus = 0;
        DownloadUtils.startDownload(context, item);
    }
}
