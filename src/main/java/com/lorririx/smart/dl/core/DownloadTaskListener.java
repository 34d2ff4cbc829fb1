/*
 * Callbacks by which a task reports an error with its code, its start and its completion, each
 * passing the task itself.
 */
package com.lorririx.smart.dl.core;

public interface DownloadTaskListener {
	
	/**
	 * 任务出错
	 * @param errorCode
	 */
	 void onTaskError(int errorCode,DownloadTask task);
	/**
	 * 任务开始
	 */
	 void onTaskStarted(DownloadTask task);
	/**
	 * 任务结束
	 */
	 void onTaskDone(DownloadTask task);
	 
}
