package com.lorririx.smart.dl.task;

/**
 * 下载任务回调接口
 * 下载任务开始下载、下载进度、完成下载、或者下载失败时，
 * 都会调用该接口对应的方法回调；
 */

public interface DownloadCallback {
	/**
	 * 下载开始回调
	 */
	public abstract void onStarted();
	/**
	 * 下载进度回调
	 * @param downloadSize 当前已经下载的大小
	 * @param fileSize 需要下载的文件总大小
	 * @param supportsRange 是否是断点续传的下载模式
	 */
	public abstract void onProgress(int downloadSize, int fileSize, boolean supportsRange);
	/**
	 * 下载完成回调
	 */
	public abstract void onFinished();
	/**
	 * 下载出错回调
	 * @param errorCode 错误码
	 */
	public abstract void onError(int errorCode);
}
