/*
 * Contract for one download: a listener is attached, start hands over a DownloadItem, pause stops
 * it, and sizes, resumability and the item are read back.
 */
package com.lorririx.smart.dl.core;

import com.lorririx.smart.dl.model.DownloadItem;

public interface DownloadTask {
	/**
	 * 设置任务监听
	 * @param listener
	 */
	 void setListener(DownloadTaskListener listener);
	 /**
	  * 开始任务
	  * @param item
	  * @return
	  */
	 boolean start(DownloadItem item);	
	 
	 /**
	  * 暂停任务
	  */
	 void pause();
	 
	 boolean isResumable();
	 
	 int getDownloadedSize();

	 int getTotalSize();
	 
	 DownloadItem getItem();
}
