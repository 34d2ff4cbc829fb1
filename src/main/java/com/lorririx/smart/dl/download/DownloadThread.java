/*
 * Downloads one URL into a file on a worker thread and reports connection, progress, completion
 * and error codes through a ThreadListener. It makes at most three attempts. Each attempt in run
 * opens a connection whose headers, Range included, come from HttpHeaderUtils. It then checks the
 * status and Content-Length against the sizes already known, preallocates the file and copies the
 * body into it from the resume offset. Failures become exceptions that handleException turns into
 * a retry, after a wait or a redirect, or into a stop with an error code. Another thread can stop
 * the download by setting isCancel or interrupting it, and this is checked between steps.
 */
package com.lorririx.smart.dl.download;

import com.lorririx.smart.dl.exception.ContentLengthException;
import com.lorririx.smart.dl.exception.FileCreateException;
import com.lorririx.smart.dl.exception.InsufficientSpaceException;
import com.lorririx.smart.dl.exception.RedirectException;
import com.lorririx.smart.dl.exception.SdcardMissingException;
import com.lorririx.smart.dl.exception.StreamException;
import com.lorririx.smart.dl.util.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程, 负责根据url将文件下载到sdcard
 */

public final class DownloadThread extends Thread {
	private String userAgent;
	private HttpURLConnection connection;
	private RandomAccessFile file;
	private InputStream inputStream;
	/**
	 * Bytes already in the file. It is both the seek offset and the Range start, and it grows with
	 * each chunk written.
	 */
	private int downloadedSize;
	/**
	 * Expected full file size. A value of 0 means unknown and is replaced by the response's
	 * Content-Length.
	 */
	private int totalSize;
	private String savePath;
	//下载url地址
	private String url;
	/**
	 * Final address reported by the last connection. It becomes url when a redirect is retried.
	 */
	private String resolvedUrl;
	private String siteName;
	/**
	 * Attempts made so far in run. handleException reads it to choose the retry wait and to stop
	 * after the third failure.
	 */
	private int retryCount;
	//是否支持断点续传
	private boolean resumable;
	/**
	 * Set from the owner's thread. It is volatile so that the loops running on this thread see the
	 * change.
	 */
	public volatile boolean isCancel;
	
	private ThreadListener listener;

	public DownloadThread(String url, String savePath, String userAgent, 
			int startSize, int totalSize, String siteName, ThreadListener listener) {
		this.siteName = siteName;
		this.url = url;
		this.listener = listener;
		this.savePath = savePath;
		this.totalSize = totalSize;
		this.userAgent = userAgent;
		this.downloadedSize = startSize;
	}
	/**
	 * 解析真实可用的下载串
	 * @param urlPath  Path
	 * @return String
	 */
	private static String resolveFinalUrl(String urlPath) {
		String result = urlPath;
		URL url;
		HttpURLConnection connection = null;
		try {
			url = new URL(urlPath);
			connection = (HttpURLConnection) url.openConnection();
			// Sending the request makes the connection follow redirects, so getURL afterwards
			// gives the address the response came from.
			connection.getResponseCode();
			result = connection.getURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				connection.disconnect();
			}
			// On any failure the input is returned unchanged.
			return result;
		}
		try {
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void notifyError(int errorCode) {
		if (listener != null) {
			listener.onError(errorCode);
		}
	}
	
	private boolean isCancelled() {
		// Also true when this thread has been interrupted, which covers a cancel that arrives
		// during a retry sleep.
		return isCancel || Thread.currentThread().isInterrupted();
	}
	/**
	 * 错误处理
	 * @param e exception
	 * @return 是否结束下载
	 */
	private boolean handleException(Exception e) {
		
		// 取消导致的网络中断，重置重试计数
		if (e instanceof InterruptedIOException && isCancelled()) {
			// A read broken by cancellation ends the thread quietly, without sending an error.
			retryCount = 0;
			return true;
		}
		// 跳转异常; on the last attempt it falls through to the network error below.
		if (e instanceof RedirectException && retryCount < 2) {
			// Retries from the address the server ended at, resolved again through any further
			// redirects. run increments retryCount after this returns.
			url = resolvedUrl;
			url = resolveFinalUrl(url);
			return false;
		}
		// 长度异常
		if (e instanceof ContentLengthException) {
			notifyError(10);
			return true;
		}
		// 存储卡不存在
		if (e instanceof SdcardMissingException) {
			notifyError(5);
			return true;
		}
		// 文件读写异常空间不足
		if (e instanceof InsufficientSpaceException) {
			notifyError(4);
			return true;
		}
		// 文件读写异常
		if (e instanceof FileCreateException) {
			notifyError(13);
			return true;
		}
		// 其他异常
		if (retryCount < 2) {
			// 没超过重试次数，等待一段时间重试
			try {
				if (!isCancelled()) {
					// Waits 5 s after the first failure and 10 s after the second. The wait is
					// skipped when already cancelled, so the loop can leave at once.
					Thread.sleep(5000 * (retryCount + 1));
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				// Keeps the interrupt so the loop sees the cancel.
				Thread.currentThread().interrupt();
			}
			return false;
		}
		// 达到最大重试次数，返回网络错误
		notifyError(2);
		return true;
	}

	private void notifyFinished() {
		if (listener != null) {
			listener.onFinished();
		}
	}
	/**
	 * 打开http链接
	 */
	private HttpURLConnection connect() throws StreamException {
		HttpURLConnection connection = null;
		try {
			// Built from the current url, which handleException may have replaced with a redirect
			// target.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			// The Range is based on the bytes already saved and the known total, so a retry after
			// a partial write asks only for the rest.
			HttpHeaderUtils.configureConnection(connection, siteName, userAgent, downloadedSize, totalSize);
			connection.connect();
			return connection;
			
		} catch (IOException e) {
			// Wrapped as StreamException, an IOException, so it takes the generic retry path in
			// handleException.
			throw new StreamException("prepareHttpConnection error" + e.toString());
		}
	}
	/**
	 * 打开下载文件，预分配文件大小
	 */
	private boolean prepareFile() throws FileCreateException,
			SdcardMissingException, InsufficientSpaceException {
		try {
			// Mode rwd writes each change to the file content synchronously to storage.
			file = new RandomAccessFile(savePath, "rwd");
			// Sizes the file in full up front, so a missing card or a lack of space shows up here
			// rather than partway through.
			file.setLength(totalSize);
			return true;
		} catch (Exception e) {
			// The cause is judged from free space. None at all counts as a missing card, less than
			// totalSize counts as too little space, and anything else counts as a file error.
			long avalSize = StorageUtils.getAvailableSpace(savePath);
			String exceptionMsg = null;
			if (avalSize == 0) {
				// 没有存储卡，不能下载
				exceptionMsg = "sdcard gone";
				throw new SdcardMissingException(exceptionMsg);
			}
			if (avalSize < totalSize) {
				// 空间不足，不能下载
				exceptionMsg = "sdcard space not enough";
				throw new InsufficientSpaceException(exceptionMsg);
			}
			exceptionMsg = "create download file error ,path is " + savePath;
			throw new FileCreateException(exceptionMsg);
		}
	}

	private boolean saveStream() throws ContentLengthException, IOException {
		boolean downloadCompleted = false;
		// Reads fill the whole buffer before it is written, so the file and progress advance in
		// 12288-byte steps plus one final partial chunk.
		byte buffer[] = new byte[12288]; // 12KB buffer
		file.seek(downloadedSize); // 从已下载的位置继续写入
		
		int offset = 0;
		int bytesRead = 0;
		
		// Example: a totalSize of 30000 starting from 0 writes two full buffers (24576 bytes) in
		// this loop. The stream then ends with offset 5424, and the tail write below brings the
		// total to 30000.
		while ((bytesRead = inputStream.read(buffer, offset, buffer.length - offset)) != -1) {
			offset += bytesRead;
			if (offset == buffer.length) {
				
				file.write(buffer);
				
				downloadedSize += buffer.length;
				if (null != listener) {
					listener.onProgress(downloadedSize, totalSize, resumable);
				}
				
				// bytesRead is cleared as well, so a break here skips the end-of-stream block
				// below.
				bytesRead = offset = 0;
				if (downloadedSize == totalSize) {
					// 已经全部下载
					notifyFinished();
					downloadCompleted = true;
					break;
				}
				if (downloadedSize > totalSize) {
					throw new ContentLengthException(
							"content length not match downloaded bytes:"
									+ downloadedSize + "file size:" + totalSize);
				}
				// Cancellation is checked only right after a full buffer is flushed, so no read
				// data is left unwritten when the loop breaks.
				if (isCancelled()) {
					break;
				}
			}
		}
		// Reached only at end of stream. A total short of totalSize throws a StreamException, so
		// run retries from the new downloadedSize.
		if (bytesRead == -1) { // -1是读到底了
			file.write(buffer, 0, offset);
			downloadedSize += offset;
			if (null != listener) {
				listener.onProgress(downloadedSize, totalSize, resumable);
			}
			if (downloadedSize == totalSize) {
				// 已经全部下载
				notifyFinished();
				downloadCompleted = true;
			} else if (downloadedSize > totalSize) {
				throw new ContentLengthException(
						"content length not match downloaded bytes:"
								+ downloadedSize + "file size:" + totalSize);
			} else if (downloadedSize < totalSize) {
				throw new StreamException(
						"stream ends with code -1, but download not completed");
			}
		}
		
		return downloadCompleted;
	}

	private void closeResources() {
		// Each field is nulled after closing, so the next attempt opens fresh resources and a
		// second call does nothing.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			inputStream = null;
		}
		if (file != null) {
			try {
				file.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			file = null;
		}
	}
	
	@Override
	public final void run() {

		boolean downloadCompleted;
		retryCount = 0;
		
		// 最多尝试3次
		while (retryCount < 3 && !isCancelled()) {
			// Each pass is one attempt. The finally block closes everything and retryCount++
			// follows, so the loop condition allows at most three attempts.
			try {
				// 连接
				connection = connect();
				
				// 获取状态码以及最终url路径
				int code = connection.getResponseCode();
				// Because redirects are followed, this is the address the response actually came
				// from.
				resolvedUrl = connection.getURL().toString();
				
				// 能否获取到输入流
				boolean isHttpCodeOk = false;

				// Any status from 300 up, 4xx and 5xx included, lands here. When the final address
				// equals the requested one, error 3 is sent and run returns without a retry.
				if (code >= 300) { 
					// 当前状态码对应地址跳转
					if (url.equalsIgnoreCase(resolvedUrl)) {
						// 跳转地址和重试地址一样
						notifyError(3);
						
					} else {
						// 跳转地址和真实地址不一样，需要继续跳转
						throw new RedirectException("http found too many redirect ");
					}
				} else {
					isHttpCodeOk = true;
				}
				
				if (isHttpCodeOk) {

					// 获取是否支持断点续传
					resumable = code == 206 || (code == 200 && "bytes"
							.equalsIgnoreCase(connection.getHeaderField("Accept-Ranges")));

					// 内容长度
					int contentLength = connection.getContentLength();
					// getContentLength gives -1 when the length is unknown. A missing or zero
					// length is thrown as a stream error and retried.
					if (contentLength <= 0) {
						throw new StreamException("ContentLength is zero");
					} else {
						// A 200 carries the full body even on a resume, so the download starts over.
						if (code != 206) {
							downloadedSize = 0;
						}
						// A fresh start or an unknown size takes the server's length as the file
						// size.
						if (totalSize == 0 || downloadedSize == 0) {
							totalSize = contentLength;
						}
						
						// Accepts either a full body or the remainder. For example, when resuming
						// at 1000 of 5000, a 206 response with 4000 bytes passes because 4000 +
						// 1000 = 5000.
						if (!(totalSize == contentLength || totalSize == contentLength + downloadedSize)) {
							throw new ContentLengthException(
									"checkContentLength content length not match downloaded bytes:"
							+ downloadedSize + "file size:" + totalSize);
						}
					}
					// 打开文件IO
					prepareFile();
					// 打开响应输入流
					inputStream = connection.getInputStream();
					if (inputStream == null) {
						throw new StreamException("inputStream is null");
					}
					// A cancel that arrived while connecting leaves before onConnected is sent.
					if (isCancelled()) {
						break;
					}
					if (null != listener) {
						listener.onConnected();
					}
					// 写入文件流
					downloadCompleted = saveStream();
				} else {
					// Only the same-address error status gets here, after error 3 has been sent.
					return;
				}
				// saveStream returns false only when cancelled, so the loop then exits through its
				// cancel check.
				if (downloadCompleted) {
					break;
				}
			} catch (Exception e) {
				// A true result ends the thread, and false moves on to the next attempt.
				if (handleException(e)) {
					return;
				}
			} finally {
				closeResources();
			}
			retryCount++;
		} // -- while

	}
}
