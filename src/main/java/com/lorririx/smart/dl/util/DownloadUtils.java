/*
 * Helpers for download tasks. One starts a task by handing the item to the DownloadManager service
 * with command 1. One opens the installer on a finished APK and clears its notification, one
 * deletes an APK item's files, and one strips characters unfit for file names. The file helpers
 * share one naming rule: the base file name gets ".apk" appended unless it already ends so, and
 * partial downloads add ".download" and ".ranges" to that.
 */
package com.lorririx.smart.dl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorririx.common.util.Logger;
import com.lorririx.smart.dl.manager.DownloadManager;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.ui.NotificationHelper;

import java.io.File;

/**
 * 下载相关的工具方法都放在这里
 */
public final class DownloadUtils {

    /**
     * 调用此方法，开始下载任务
     */
    public static void startDownload(Context context, DownloadItem item) {
    	// An empty sequence becomes "1" before the item is parcelled; NotificationHelper parses
    	// the sequence and divides by it for playlist ids. This changes the caller's item.
    	if(TextUtils.isEmpty(item.getSequence())) {
    		item.sequence = "1";
    	}
        Intent intent = new Intent(context, DownloadManager.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("downloadItem", item);
        mBundle.putInt("download_command", 1);

        intent.putExtras(mBundle);

        // A failed start is caught there and only printed, so the caller gets no error.
        ServiceLauncher.startServiceSafely(context, intent);
    }

    /**
     * The item's file name must be non-null. If the file is not found under the save path, nothing
     * happens and the notification stays.
     */
    public static void installDownloadedApk(Context context, NotificationHelper helper, DownloadItem item) {
       	Logger.debug("DownloadUtils", "开始安装 installDownloadedApk  " + item);
    	String filename = item.getFileName();
        if (!filename.endsWith(".apk")) {
            filename += ".apk";
        }
        File file = new File(item.getSavePath() + File.separator + filename);

        if (file.exists()) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file);
                // From API 24 a file URI may not leave the app, so the installer gets a content URI
                // from the app's FileProvider (res/xml/dl_file_paths.xml) with read permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".dl.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // The install did not start, so its notification stays.
                return;
            }

            // helper only gates this step; the cancel itself goes through the static manager,
            // which NotificationHelper.getInstance must have set.
            if (helper != null) {
                NotificationHelper.clearNotification(item);
            }
        }
    }


    /**
     * 删除下载下来的文件
     *
     * @param item 下载项
     */
    public static void deleteDownloadFiles(DownloadItem item) {
        if (item != null) {
            // Only item types 1 and 5 have files removed; any other type is left alone.
            switch (item.itemType) {
            case 1 :
            case 5 :
                deleteApkDownloadedFiles(item);
                break;
            default :
                break;
            }
        }
    }

    /**
     * For file name "game" this removes game.apk, game.apk.download and game.apk.ranges under the
     * save path; a null name builds paths from the text "null". Each delete result is ignored.
     */
    private static void deleteApkDownloadedFiles(DownloadItem item) {
        if (item != null) {
            //先删除安装包
            File installFile = null;
            if (item.getFileName() != null && item.getFileName().endsWith(".apk")) {
                installFile = new File(item.getSavePath() + "/" + item.getFileName());
            } else {
                installFile = new File(item.getSavePath() + "/" + item.getFileName() + ".apk");
            }

            if (installFile.exists()) {
                installFile.delete();
            }

            File downloadFile = null;
            File rangeFile = null;

            if (item.getFileName() != null && item.getFileName().endsWith(".apk")) {
                downloadFile = new File(item.getSavePath() + "/" + item.getFileName() + ".download");
                rangeFile = new File(item.getSavePath() + "/" + item.getFileName() + ".ranges");
            } else {
                downloadFile = new File(item.getSavePath() + "/" + item.getFileName() + ".apk.download");
                rangeFile = new File(item.getSavePath() + "/" + item.getFileName() + ".apk.ranges");
            }
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            if (rangeFile.exists()) {
                rangeFile.delete();
            }
        }
    }
    
    /**
     * 根据下载项得到可用的文件名
     * @param item
     * @return
     */
    public static String getSafeFileName(DownloadItem item) {
        String fileName = null;
        // A null item gives null and an empty name an empty string; otherwise each of ? \ / : | <
        // > * and the double quote becomes a space, so "a/b:c" gives "a b c".
        if (item == null) {
            return null;
        }
        if (TextUtils.isEmpty(item.getFileName())) {
            fileName = "";
        } else {
            fileName = item.getFileName();
            
            try {
                // 去掉非法字符
                fileName = fileName.replaceAll("[\\?\\\\/:|<>\\*\"]", " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

}
