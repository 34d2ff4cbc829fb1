/*
 * Builds, posts and cancels download progress notifications, one per item. A single shared
 * instance keeps the context and the system NotificationManager. updateNotification picks a layout
 * through buildRemoteViews, ties taps to commands through createPendingIntent, and posts under an
 * id from getNotificationId. Playlist items and other items differ in layout, tap target and id
 * scheme. Taps reach the DownloadManager service as a parcelled item plus a command number.
 */
package com.lorririx.smart.dl.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lorririx.smart.dl.R;
import com.lorririx.smart.dl.manager.DownloadManager;
import com.lorririx.smart.dl.model.DownloadItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationHelper {

    private static NotificationHelper instance;
    /**
     * Static, but set only in the constructor, so getInstance must have run before
     * clearNotification or any other use.
     */
    public static NotificationManager notificationManager;

    private ArrayList<String> taskTitles = new ArrayList<String>();
    public Context context;

    /**
     * Holds the last Notification posted under each id; posting again under the same id replaces
     * the entry.
     */
    public HashMap<Integer, Notification> notifications;
    
    private int baseNotificationId = 12345;
    
    private ArrayList<String> taskNames = new ArrayList<String>();
    
    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (notifications == null) {
            notifications = new HashMap<Integer, Notification>();
        }
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    
    /**
     * Cancels by the id updateNotification posted under, so the item fields that feed
     * getNotificationId must not have changed in between.
     */
    public static void clearNotification(DownloadItem item) {
        int nid = getNotificationId(item);
    	notificationManager.cancel(nid);
    }
    
    
    public final PendingIntent createPendingIntent(DownloadItem item, int command) {
        Intent intent = new Intent(context, DownloadManager.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("downloadItem", item);
        mBundle.putInt("download_command", command);
        intent.putExtras(mBundle);
        
        int nid = getNotificationId(item);
        PendingIntent pendingIntent;
        // The request code adds id and command, so each item and command gets its own
        // PendingIntent; id 1542103 with command 2 gives 1542105. FLAG_UPDATE_CURRENT puts fresh
        // extras into a matching one that already exists.
        pendingIntent = PendingIntent.getService(context, nid + command, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        return pendingIntent;
    }

    /**
     * Calling again for the same item replaces the shown notification, since notify reuses the
     * item's id.
     */
    public final void updateNotification(DownloadItem item) {
    	if (item == null) {
    		return;
    	}
    	
        if (item.isPlaylistItem()) {
            // 视频播放列表
            Notification adNotify = new Notification();
            adNotify.icon = R.drawable.stat_storm_download;
            adNotify.tickerText = context.getText(R.string.download_new_dltask);
            adNotify.when = System.currentTimeMillis();
            adNotify.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;

            adNotify.contentView = buildRemoteViews(item);

            Intent notifyintent = new Intent("com.lorririx.smart.activity.LocalActivity");
            notifyintent.putExtra("showIndex", 0);
            notifyintent.putExtra("from_webactivity", "from_others");
            notifyintent.putExtra("type", "warn_notification");
            notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and no flags, so every playlist notification gets an equal
            // PendingIntent that opens the activity by action, not by class.
            PendingIntent pintent = PendingIntent.getActivity(context, 0, notifyintent, 0);
            adNotify.contentIntent = pintent;

            // 常驻通知
            adNotify.flags |= Notification.FLAG_ONGOING_EVENT;
            
            int nid = getNotificationId(item);
            notifications.put(nid, adNotify);
            notificationManager.notify(nid, adNotify);
        } else {
        	// Items with apkDownloadType 3 get no notification.
        	if (item.apkDownloadType == 3) {
        		return;
        	}
        	
            Notification adNotify = new Notification();
            adNotify.icon = R.drawable.stat_storm_download;
			// From Honeycomb the notification is ongoing and the pause tap sits on the retry text
			// in the custom view; before it the notification cannot be cleared and the whole
			// notification carries command 2.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adNotify.flags |= Notification.FLAG_ONGOING_EVENT;
			} else {
				adNotify.flags |= Notification.FLAG_NO_CLEAR;
			}
            adNotify.contentView = buildRemoteViews(item);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adNotify.contentView.setOnClickPendingIntent(R.id.cms_app_retry_text, createPendingIntent(item,
						2));
			} else {
				adNotify.contentIntent = createPendingIntent(item, 2);
			}
			int nid = getNotificationId(item);
            notifications.put(nid, adNotify);
            notificationManager.notify(nid, adNotify);
        }
    }

    
    /**
     * Builds fresh views on each call; both layouts show a determinate bar from getProgressMax and
     * getProgress.
     */
    public final RemoteViews buildRemoteViews(DownloadItem item) {
        RemoteViews remoteViews = null;
        if (item.isPlaylistItem()) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.download_notification);

            remoteViews.setImageViewResource(R.id.imageView,
                    R.drawable.notification_baofeng);
            remoteViews.setViewVisibility(R.id.cms_progress_bar, View.VISIBLE);
            remoteViews.setProgressBar(R.id.cms_progress_bar,
                    item.getProgressMax(), item.getProgress(), false);

            String contentTitle = getDisplayName(item);
            String contentText = context.getString(R.string.download_video_click_show);
            remoteViews.setTextViewText(R.id.contentTitle, contentTitle);
            remoteViews.setTextViewText(R.id.contentSubTitle, contentText);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.cms_rec_app_notification_upgrade);
            remoteViews.setTextViewText(R.id.cms_title_text,
                    context.getString(R.string.app_recommend_downloading) + getDisplayName(item));
            remoteViews.setImageViewResource(R.id.cms_appIcon,
                    R.drawable.notification_baofeng);
            remoteViews.setViewVisibility(R.id.cms_progress_bar, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.cms_app_cancel, View.GONE);
            remoteViews.setProgressBar(R.id.cms_progress_bar,
                    item.getProgressMax(), item.getProgress(), false);
            // Tapping this text sends command 2, also after a progress refresh rebuilds the views.
            remoteViews.setTextViewText(R.id.cms_app_retry_text, "点击暂停");
            remoteViews.setOnClickPendingIntent(R.id.cms_app_retry_text, createPendingIntent(item, 2));
        }
        return remoteViews;
    }
    

    /**
     * A null or empty file name shows as the literal text "null".
     */
    public static String getDisplayName(DownloadItem item) {
        String fileName = item.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "null";
        }
        // 去掉.apk后缀
        if (fileName.endsWith(".apk")) {
            // Cuts only the suffix, so "a.apk.apk" shows as "a.apk".
            return fileName.substring(0, fileName.lastIndexOf(".apk"));
        }
        return fileName;
    }
    
    /**
     * Null gives 0; playlist items take computeProgressId and all others computeHashId.
     */
    public static int getNotificationId(DownloadItem item) {
    	int nid = 0;
    	if (item == null) {
    		return nid;
    	}
    	if (item.isPlaylistItem()) {
    		nid =  computeProgressId(item);
    	} else {
    		nid = computeHashId(item);
    	}
    	
    	return nid;
    }
    
    
    /**
     * Joins in decimal the package name length and the URL length (each only when non-empty) and
     * |versionCode|, keeps the first seven digits when there are eight or more, and parses that.
     * Lengths 15 and 42 with versionCode 103 give "1542103", so 1542103; lengths 15 and 120 with
     * versionCode 2050 give "151202050", cut to 1512020. The final abs keeps the id non-negative.
     */
    private static int computeHashId(DownloadItem item) {
    	if (item == null) {
    		return 0;
    	}
    	
    	String packageName = "";
    	if (item.getPackageName() != null && item.getPackageName().length() != 0) {
    		packageName = item.getPackageName().length() + "";
    	}
    	
		if (item.getUrl() != null && item.getUrl().length() != 0) {
			packageName += item.getUrl().length();    			
		}
		// 下载apk用versionCode区分
		packageName += Math.abs(item.versionCode);
		int id = item.versionCode;
		String subStr = packageName;
		// Seven digits stay below Integer.MAX_VALUE, so the parse cannot overflow.
		if (packageName.length() >= 8) {
			subStr = packageName.substring(0, 7);
		}
		try {
			id = Integer.parseInt(subStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			id = item.versionCode;
		}
		
		id = Math.abs(id);
		return id;
    }
    
    /**
     * Mixes albumId and the parsed sequence with integer division: albumId 500 and sequence 3 give
     * 500 + 3 + 166 = 669, plus 3 / 500 = 0, so 669. A non-numeric sequence, or a zero albumId or
     * sequence, throws and is caught, giving 0.
     */
    private static int computeProgressId(DownloadItem item) {
    	if (item == null) {
    		return 0;
    	}
    	int variant = 0;
    	try {        		
    		int albumId = item.albumId;
    		int seq = Integer.parseInt(item.getSequence());
    		int partial = albumId + seq + albumId / seq;
    		variant = seq / albumId + partial;
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	return variant;
    }
}
