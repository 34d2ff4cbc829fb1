/*
 * Contract every downloader meets: add, delete and stop for single and batched DownloadItems, a
 * raw command Bundle, and refresh, which the service's loop calls each second right after
 * registerCallback.
 */
package com.lorririx.smart.dl.manager;

import android.os.Bundle;

import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.core.DownloadTaskListener;

import java.util.List;

/**
 * 下载观察者，统一下载接口
 */
abstract class DownloadObserver implements DownloadTaskListener {

	public abstract void addTask(DownloadItem item);
	public abstract void addTasks(List<DownloadItem> items);
	public abstract void deleteTask(DownloadItem item);
	public abstract void deleteTasks(List<DownloadItem> items);
	public abstract void stopTask(DownloadItem item);
	public abstract void stopTasks(List<DownloadItem> items);
	public abstract void registerCallback(DownloadServiceCallback cb);
	public abstract void refresh();
	public abstract void handleCommand(Bundle bundle);

}
