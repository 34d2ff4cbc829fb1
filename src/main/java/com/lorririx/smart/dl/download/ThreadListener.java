package com.lorririx.smart.dl.download;

/**
 * 线程监听接口,用来监听下载线程的处理情况
 */

public interface ThreadListener {
	/**
	 * 下载开始
	 */
	public abstract void onConnected();
	/**
	 * 下载中
	 * @param downloadSize 已下载大小
	 * @param fileSize 文件总大小
	 * @param resumable 是否支持断点续传
	 */
	public abstract void onProgress(int downloadSize, int fileSize, boolean resumable);
	/**
	 * 下载完成
	 */
	public abstract void onFinished();
	/**
	 * 下载异常
	 * @param errorCode 错误码
	 */
	public abstract void onError(int errorCode);
}
