/*
 * Creates downloaders on demand by type and keeps each one created in a shared list; only type 1
 * is supported, as one lazily built ApkDownloadManager. DownloadManager routes commands through it
 * and walks the list on every refresh tick.
 */
package com.lorririx.smart.dl.manager;

import android.content.Context;

import com.lorririx.common.util.Logger;
import com.lorririx.smart.dl.model.DownloadItem;

import java.util.ArrayList;

/**
 * 下载模块工厂类
 */
final class DownloadManagerFactory {

    private static ApkDownloadManager instance = null;
    /**
     * Each downloader is added once, when it is built; getListeners returns this field itself, so
     * callers iterate the live list.
     */
    private static ArrayList<DownloadObserver> listeners = new ArrayList<DownloadObserver>();

    /**
     * Type 1 builds and lists the instance on the first call and returns it after that; any other
     * type logs an error and returns null.
     */
    public static DownloadObserver getDownloaderByType(Context context, int type) {
        DownloadObserver downloader = null;
        switch (type) {
            case 1:
                if (instance == null) {
                	instance = new ApkDownloadManager(context);
                	listeners.add(instance);
                }
                downloader = instance;
                break;

            default:
                Logger.error("DownloadManagerFactory", "下载模块暂不支持该类型文件!!!");
                break;
        }
        return downloader;
    }

    public static DownloadObserver getDownloaderForItem(Context context, DownloadItem item) {
        return getDownloaderByType(context, item.itemType);
    }

    public static ArrayList<DownloadObserver> getListeners() {
        return listeners;
    }
}
