/*
 * Runs one download for a caller. start checks the URL and the target directory, then launches a
 * DownloadThread that writes into a temporary file next to the target. As that thread's
 * ThreadListener, this object forwards each event to a DownloadCallback. Progress events store the
 * latest offset and size, so a later start resumes where the last thread stopped. On finish the
 * temporary file is renamed to the target, and every error first cancels the task. The state field
 * holds 1 when created, 2 once connected, 3 when cancelled and 4 when finished.
 */
package com.lorririx.smart.dl.task;

import android.text.TextUtils;

import com.lorririx.smart.dl.download.DownloadThread;
import com.lorririx.smart.dl.download.ThreadListener;
import com.lorririx.smart.dl.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 任务状态——
 * 任务初始化（1）
 * 任务开始（2）
 * 任务取消（3）
 * 任务完成（4）
 *
 * 任务操作——
 * 启动
 * 回调：任务开始/出错/进度/完成
 * 取消
 *
 */

public final class DownloadTask implements TaskControl, ThreadListener {
	private DownloadThread downloadThread;
	private int state;
	
	private String url;
	private String tempPath;
	private String saveDirectory;
	private String fileName;
	private String userAgent;
	private String siteName;
	private DownloadCallback listener;
	
	private File targetFile;
	private File tempFile;
	private int totalSize;
	private int downloadedSize;
	private boolean supportsRange;

	public DownloadTask(String url, String saveDirectory, String name, int downloadedSize, int totalSize
			, String userAgent, String siteName, DownloadCallback callback) {
		this.siteName = siteName;
		this.url = url;
		this.saveDirectory = saveDirectory;
		this.totalSize = totalSize;
		this.fileName = name;
		this.listener = callback;
		this.userAgent = userAgent;
		this.supportsRange = true;
		this.downloadedSize = downloadedSize;
		
		String dir = TextUtils.isEmpty(saveDirectory) ? StorageUtils.getDownloadDir() : saveDirectory;
		String path = dir + File.separator + name;
		this.targetFile = new File(path);
		// The thread writes to the target path plus .download, for example dir/a.apk.download, and
		// the file is renamed to dir/a.apk only after it finishes.
		this.tempPath = path + ".download";
		this.tempFile = new File(this.tempPath);
		// 初始化状态
		this.state = 1;
	}

	private static boolean isHttpUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				URL u = new URL(url);
				if ("http".equalsIgnoreCase(u.getProtocol())
						|| "https".equalsIgnoreCase(u.getProtocol())) {
					return true;
				}
			} catch (MalformedURLException e) {
			}
		}
		return false;
	}
	private static boolean ensureDirectory(String path) {
		try {
			File file = new File(path);
			if (file.exists() || file.mkdirs()) {
				return true;
			}
		} catch (Exception e) {
			// 创建失败
		}
		return false;
	}
	@Override
	public final void start() {
		// 正在下载中则不重复启动
		if (state == 2) {
			// state becomes 2 only in onConnected, so this guard applies once a thread has
			// connected, not from the moment start runs.
			return;
		}
		if (!isHttpUrl(url)) {
			// Only http and https pass. This error is reported on the caller's thread before any
			// download thread exists.
			onError(12);
		} else {
			// The check is on the directory the file goes to: the default download dir for an
			// empty saveDirectory.
			if (ensureDirectory(targetFile.getParent())) {
				// Resumes from the downloadedSize and totalSize saved by the last onProgress, or
				// from the constructor values the first time.
				downloadThread = new DownloadThread(url, tempPath, userAgent, 
						downloadedSize, totalSize, siteName, this);
				downloadThread.start();
			} else {
				// 无法创建下载目录
				onError(13);
			}
		}
	}

	@Override
	public final void onError(int errorCode) {
		// Sets state 3 and stops the thread before the callback runs, so a later start is allowed
		// again.
		cancel();
		
		 if (listener != null) {
			 listener.onError(errorCode);
		 }
	}

	@Override
	public final void onProgress(int downloadSize, int fileSize, boolean supportsRange) {
		// Runs on the download thread, and the cached values feed the next start.
		totalSize = fileSize;
		downloadedSize = downloadSize;
		this.supportsRange = supportsRange;
		
		if (listener != null) {
			listener.onProgress(downloadSize, fileSize, supportsRange);
		}
	}
	
	@Override
	public synchronized final void cancel() {
		// The thread is stopped whether or not it has connected yet.
		if (downloadThread != null) {
			//取消下载线程
			downloadThread.isCancel = true;
			// The interrupt wakes a retry sleep and is also seen by the thread's own cancel check.
			downloadThread.interrupt();
		}
		//修改状态
		state = 3;
	}

	@Override
	public final void onConnected() {
		if (listener != null) {
			listener.onStarted();
		}
		// Set after the callback, so a start made inside onStarted is not blocked by the guard.
		state = 2;
	}

	@Override
	public final void onFinished() {
		// rename downloading file to downloaded file
		// Rename only when the temp file exists; a failed rename reports error 13 instead.
		if (tempFile.isFile() && !tempFile.renameTo(targetFile)) {
			onError(13);
			return;
		}
		
		if (listener != null) {
			listener.onFinished();
		}
		state = 4;
	}
}
