package com.lorririx.smart.dl.core;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.task.DownloadCallback;
import com.lorririx.smart.dl.task.TaskControl;

/**
 * Adapts a TaskControl worker to the DownloadTask interface and forwards worker callbacks to a
 * single listener.
 */
public final class DownloadTaskImpl implements DownloadTask,DownloadCallback{
    private Context context;
    
    private TaskControl worker;

    private int downloadedSize;
    private int totalSize;
    private boolean supportsRange;
    private DownloadItem downloadItem;
    private boolean paused = false;
    /**
     * Default user agent, replaced per task by the item's ownerId when that is non-empty.
     */
    private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"; 
    private DownloadTaskListener listener;
    public DownloadTaskImpl(Context context) {
		super();
		this.context = context;
	}
   
    @Override
    public void setListener(DownloadTaskListener l) {
    	listener = l;
    }
    @Override
    public int getDownloadedSize() {
        return downloadedSize;
    }
    
    @Override
    public int getTotalSize() {
        return totalSize;
    }

    /**
     * Does nothing before start creates a worker. After a pause, onStarted callbacks are
     * suppressed until the next start.
     */
    @Override
    public void pause() {
        if (worker != null) {
        	worker.cancel();
        	paused = true;
        }
    }
    /**
     * Returns false without changing state for a null item or an empty URL. Otherwise it replaces
     * the current item and starts a new worker.
     */
    @Override
    public boolean start(DownloadItem item){
    	if(item == null){
    		return false;
    	}else{
    		if(TextUtils.isEmpty(item.getUrl())){
    			return false;
    		}else{
    			downloadItem = item;
    			
    			// ownerId is used as the user agent for the request. The user agent persists
    			// across later tasks started on this instance.
    			String ua = downloadItem.ownerId;
    			if(!TextUtils.isEmpty(ua)){
    				userAgent = ua;
    			}
    			worker = new com.lorririx.smart.dl.task.DownloadTask(downloadItem.getUrl(), downloadItem.getSavePath(),
    					downloadItem.getFileName(), downloadItem.getDownloadedSize(),downloadItem.getTotalSize(), userAgent, downloadItem.getSite(),this);
    			// Cleared before start(), so the new worker's onStarted is never dropped.
    			paused = false;
    			worker.start();
    			return true;
    		}
    	}
    }

    @Override
    public boolean isResumable() {
        return supportsRange;
    }

	@Override
	public void onStarted() {
		 if (!paused && listener != null) {
			 listener.onTaskStarted(this);
	        }
	}

	@Override
	public void onFinished() {
		if (listener != null) {
			listener.onTaskDone(this);
		}
	}

	/**
	 * Expects start to have run first, because downloadItem is used without a null check. The
	 * progress value is stored as both downloadedSize and the item's download size.
	 */
	@Override
	public void onProgress(int downloadSize,int fileSize,boolean supportsRange) {
		  this.totalSize = fileSize;
	      this.downloadedSize = downloadSize;
	      this.supportsRange = supportsRange;
	      downloadItem.setDownloadedSize(downloadSize);
	      downloadItem.setTotalSize(fileSize);
	      // Mode 1 means the server takes Range requests and 0 means otherwise.
	      downloadItem.downloadMode = supportsRange?1:0;
	      
	}

	@Override
	public void onError(int errorCode) {
		if (listener != null) {
			listener.onTaskError(errorCode,this);
        }
	}

	@Override
	public DownloadItem getItem() {
		return downloadItem;
	}
}
