/*
 * Holds the settings and status of one download task: source URL, file name and paths, request
 * headers such as cookie, user agent and content type, flags, progress and an attached
 * Notification. It moves between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, and that order is not the order the fields
 * are declared in. CREATOR uses the Parcel constructor to rebuild an instance.
 */
package com.lorririx.smart.dl.model;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public final class DownloadTaskInfo implements Parcelable {
	/**
	 * 任务ID
	 */
	public int taskId;
	/**
	 * 文件地址
	 */
	public String url;
	/**
	 * 文件名 
	 */
	public String fileName;
	/**
	 * 存储地址
	 */
	public String savePath;
	/**
	 * 临时地址
	 */
	private String tempPath;
	
	private int state;
	/**
	 * cookie数据
	 */
	private String cookie;
	/**
	 * user-agent数据
	 */
	private String userAgent;
	/**
	 * Content-Type数据
	 */
	private String contentType;
	/**
	 * 是否暂停
	 */
	private boolean paused;
	/**
	 * 是否显示
	 */
	private boolean notified;

	/**
	 * 是否下载完成
	 */
	public boolean completed;

	private int errorCode;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 文件md5
	 */
	private String md5;

	private String etag;

	public String iconUrl;

	private Notification notification;

	public int threadCount;

	/**
	 * The no-argument constructor keeps this true, and the Parcel constructor replaces it with the
	 * value that was sent.
	 */
	public boolean supportsResume = true;

	private String category;
	
	private String sourceName;
	private int progress;
	private int totalSize;
	private int elapsedSeconds;
	private String extraData;

	public String host;
	public String channel;
	public String referrer;
	public String packageName;
	public String versionName;
	public String appName;
	public String remark;
	
	/**
	 * Reads in writeToParcel's order; threadCount, for example, comes right after completed even
	 * though it is declared much later.
	 */
	protected DownloadTaskInfo(Parcel in) {
		taskId = in.readInt();
		url = in.readString();
		fileName = in.readString();
		savePath = in.readString();
		tempPath = in.readString();
		state = in.readInt();
		cookie = in.readString();
		userAgent = in.readString();
		contentType = in.readString();
		// Booleans travel as single bytes, and any nonzero byte reads as true.
		paused = in.readByte() != 0;
		notified = in.readByte() != 0;
		completed = in.readByte() != 0;
		threadCount = in.readInt();
		errorCode = in.readInt();
		title = in.readString();
		md5 = in.readString();
		etag = in.readString();
		iconUrl = in.readString();
		// Notification's class loader is needed to rebuild the notification; a null written by
		// writeParcelable comes back as null.
		notification = in.readParcelable(Notification.class.getClassLoader());
		supportsResume = in.readByte() != 0;
		category = in.readString();
		sourceName = in.readString();
		progress = in.readInt();
		totalSize = in.readInt();
		elapsedSeconds = in.readInt();
		extraData = in.readString();
		host = in.readString();
		channel = in.readString();
		referrer = in.readString();
		packageName = in.readString();
		versionName = in.readString();
		appName = in.readString();
		remark = in.readString();
	}

	/**
	 * Leaves every field at its default, which makes supportsResume true and the other flags
	 * false.
	 */
	public DownloadTaskInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(taskId);
		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeString(savePath);
		dest.writeString(tempPath);
		dest.writeInt(state);
		dest.writeString(cookie);
		dest.writeString(userAgent);
		dest.writeString(contentType);
		dest.writeByte((byte) (paused ? 1 : 0));
		dest.writeByte((byte) (notified ? 1 : 0));
		dest.writeByte((byte) (completed ? 1 : 0));
		dest.writeInt(threadCount);
		dest.writeInt(errorCode);
		dest.writeString(title);
		dest.writeString(md5);
		dest.writeString(etag);
		dest.writeString(iconUrl);
		// The parcel flags are passed on unchanged so the notification is written under the same
		// rules as this object.
		dest.writeParcelable(notification, flags);
		dest.writeByte((byte) (supportsResume ? 1 : 0));
		dest.writeString(category);
		dest.writeString(sourceName);
		dest.writeInt(progress);
		dest.writeInt(totalSize);
		dest.writeInt(elapsedSeconds);
		dest.writeString(extraData);
		dest.writeString(host);
		dest.writeString(channel);
		dest.writeString(referrer);
		dest.writeString(packageName);
		dest.writeString(versionName);
		dest.writeString(appName);
		dest.writeString(remark);
	}

	/**
	 * Parcel calls this to rebuild instances; newArray gives typed arrays for parceled arrays of
	 * them.
	 */
	public static final Creator<DownloadTaskInfo> CREATOR = new Creator<DownloadTaskInfo>() {
		@Override
		public DownloadTaskInfo createFromParcel(Parcel in) {
			return new DownloadTaskInfo(in);
		}

		@Override
		public DownloadTaskInfo[] newArray(int size) {
			return new DownloadTaskInfo[size];
		}
	};
}
