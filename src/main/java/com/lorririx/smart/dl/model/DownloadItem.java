/*
 * Describes one download of any kind: where it comes from and goes to, its video, playlist or app
 * data, and counters. Size and state fields come from BaseDownloadItem. The getters turn null or
 * empty strings into "" or a default folder, so callers such as DownloadTaskImpl.start get usable
 * values. equals and hashCode pick their key by itemType. writeToParcel and the Parcel constructor
 * move every field in one shared order, and CREATOR uses that constructor to rebuild items.
 */
package com.lorririx.smart.dl.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.lorririx.smart.dl.util.StorageUtils;

import java.util.List;

public class DownloadItem extends BaseDownloadItem {
	
	public int pauseReason = -1;
	/**
	 * 分辨率
	 */
	public String resolution = "0";
	/**
	 * 视频ID
	 */
	public int videoId;
	/**
	 * 专辑id
	 */
	public int albumId;
	/**
	 * 视频seq
	 */
	public String sequence;
	
	/**
	 * Read through getSite, which gives "" in place of null or empty.
	 */
	public String site;
	/**
	 * 文件名称(下载文件名称)
	 */
	public String fileName;
	/**
	 * 分段信息
	 */
	public List<ChildTask> segments;

	public String packageName;
	/**
	 *文件签名信息
	 */
	public String signature;

	public int apkDownloadType;
	/**
	 * 视频声道
	 */
	public int audioChannels;
	
	public String language;

	/**
	 * 字幕
	 */
	public String subtitleUrl;

	public long lastModified;

	public int totalParts;

	public int mainPartStart;

	public int mainPartEnd;

	public int retryDelay;
	
	/**
	 * Kept private but parceled, and shown by toString for type 5 items.
	 */
	private int databaseId;
	/**
	 * 数据类型
	 */
	public int itemType = 2;
	/**
	 * 优先级别
	 */
	public int priority = 3;
	/**
	 * 创建时间
	 */
	public long createdTime;
	/**
	 * 视频下载路径
	 */
	public String savePath;
	/**
	 * 上次刷新时的已下载大小
	 */
	public int lastDownloadedSize;
	/**
	 * 上次刷新时的下载速度(KB/s)
	 */
	public int lastSpeed;
	/**
	 * 错误码
	 */
	public int errorCode = -1;
	/**
	 * 下载地址
	 */
	public String url;
	/**
	 * 分片总数
	 */
	private int chunkCount;
	/**
	 * 分段起始位置
	 */
	private int startOffset;
	
	private int endOffset;
	/**
	 * 重试次数
	 */
	public int retryCount = 0;
	/**
	 * 码率
	 */
	public int bitrate;
	/**
	 * 任务下载模式
	 */
	public int downloadMode = 0;
	/**
	 * 版本号
	 */
	public int versionCode;
	/**
	 * 播放进度
	 */
	public int playProgress;
	/**
	 * 封面图片
	 */
	public String coverImage;
	/**
	 * 文件总数
	 */
	public int fileCount;
	/**
	 * 扩展字段
	 */
	private String extraInfo;
	/**
	 * 标识位
	 */
	public int flags;
	/**
	 * 显示标题
	 */
	public String displayTitle;
	/**
	 * 图标
	 */
	public String iconUrl;
	
	/**
	 * Stored as an int so it parcels with writeInt; setEnabled writes only 1 or 0, and isEnabled
	 * treats any value but 1 as disabled.
	 */
	private int enabledFlag = 1;

	public int order = 0; 
	/**
	 * reqId
	 */
	public String requestId;

	public int downloadVideoType;

	/**
	 * When non-empty, DownloadTaskImpl.start sends this as the user agent in place of its built-in
	 * one.
	 */
	public String ownerId;

	public String downloadStartUrls;

	/**
	 * 上报的etc
	 */
	public String etc;
	/**
	 * MediaType
	 */
	public String mediaType;
	/**
	 * 集标题
	 */
	public String episodeTitle;
	/**
	 * 下载完成的上报地址
	 */
	public String downloadDoneUrls;
	
	/**
	 * 安装的上报地址
	 */
	public String installUrls;
	
	/*
	 *  广告id
	 */
	public String adId;
	/**
	 * Sent through a Parcel as one byte, 1 for true and 0 for false.
	 */
	private boolean autoResume;

	public String backupUrl;

	public String checksum;

	public String getSite() {
		// DownloadTaskImpl passes this straight to its worker, so it is "" rather than null.
		return TextUtils.isEmpty(site)?"":site;
	}
	public String getUrl() {
		// A null and an empty url both give "", and DownloadTaskImpl.start refuses an item when
		// this is empty.
		return TextUtils.isEmpty(url)?"":url;

	}

	public String getSequence() {
		return TextUtils.isEmpty(sequence)?"":sequence;

	}
	
	public String getFileName() {
		
		// The name is worked out once and cached, so changing url afterwards does not change it.
		if(fileName == null){
			if(url == null){
				fileName = "";
			}else{

				// Takes the text after the last slash, e.g. "a/b/c.mp4" gives "c.mp4";
				// String.split drops trailing empty parts, so "a/b/" gives "b".
				String[] urlpaths = url.split("/");
				fileName = urlpaths[urlpaths.length-1];
			}
		}
		return fileName;
	}
	
	public String getSavePath(){
		// Only null falls back to the download folder; an empty savePath is returned as it is. The
		// fallback is not stored.
		return savePath == null?StorageUtils.getDownloadDir():savePath;
	}

	public String getPackageName() {
		return TextUtils.isEmpty(packageName)? "":packageName;
	}
	
	public String getDisplayTitle() {
		return TextUtils.isEmpty(displayTitle)? "":displayTitle;
	}
	
	public DownloadItem(int type) {
		super();
		// The type given here replaces the default of 2, and it decides the key used by equals,
		// hashCode and toString.
		itemType = type;
	}
	
	public boolean hasPlayProgress(){
		// Zero and negative values both count as no progress.
		return playProgress > 0;
	}
	
	public boolean isEnabled() {
		return enabledFlag == 1;
	}
	public void setEnabled(boolean enabled) {
		this.enabledFlag = enabled?1:0;
	}

	public boolean isPlaylistItem() {
		// Types 2 and 4 are keyed by albumId and sequence instead of by URL.
		return itemType == 2 || itemType == 4;
	}

	@Override
	public String toString() {
		// Playlist types, type 1 and type 5 each get their own format; every other type uses the
		// base class text.
		return isPlaylistItem()?"DownloadItem [aid=" + albumId + ",seq=" + sequence + ",site=" + site
				+ ",state=" + state + ",downloadSize="+downloadSize+",totalSize="+totalSize +",title="+fileName+",mediaType="+mediaType+",downloadVideoType="+downloadVideoType+"]" :

				itemType == 1?		
						"DownloadItem [title=" + fileName + ",state=" + state + ",downloadSize="+downloadSize+",totalSize="+totalSize  + "reqid=" + requestId +"]":
				
						itemType == 5?		
								"DownloadItem [id = "+databaseId+"title=" + fileName + ",downloadState=" + getState() +",packageName=" + packageName + ",downloadSize="+getDownloadedSize()+"]":super.toString();
	}
	/**
	 * Items of different itemType never compare equal; items of one type compare by the key of
	 * that type, and hashCode below uses the same keys.
	 */
	@Override
public boolean equals(Object obj) {
		
		if(obj == null){
			return false;
		}
		// An item always equals itself, even for a type that the switch below does not handle.
		if(obj == this){
			return true;
		}
		if(obj instanceof DownloadItem && ((DownloadItem)obj).itemType == itemType){
			
			DownloadItem item = (DownloadItem)obj;
			switch (item.itemType) {
			case 2:
			case 4:
				// getSequence maps null to "", so a null and an empty sequence with the same
				// albumId match, e.g. albumId 7 with null and albumId 7 with "".
				return item.getSequence() != null &&item.albumId == albumId && item.getSequence().equals(getSequence()) ;
			case 1:
			case 3:
				if(getUrl() != null && item.getUrl() != null ){
					// getUrl maps null to "", so two items with no url are equal.
					return item.getUrl().equals(getUrl());
				}
				break;
			case 5:
				// The same URL with a different versionCode counts as a different item.
				return getUrl() != null && item.getUrl() != null && getUrl().equals(item.getUrl()) && item.versionCode ==  versionCode;
			// Items of any other type equal only themselves.
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same keys as equals, so equal items hash alike; e.g. albumId 2 with an empty
		// sequence gives 31 * 2 + 0 = 62.
		return isPlaylistItem() ? 31 * albumId + getSequence().hashCode() : getUrl().hashCode();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class fields go first, to match super(in) in the Parcel constructor; each field
		// after it must be read back at the same position, or every later field is read wrongly.
		super.writeToParcel(dest, flags);
		dest.writeInt(databaseId);
		dest.writeInt(itemType);
		dest.writeInt(priority);
		dest.writeLong(createdTime);
		dest.writeString(savePath);
		dest.writeInt(lastDownloadedSize);
		dest.writeInt(lastSpeed);
		dest.writeInt(errorCode);
		dest.writeString(url);
		dest.writeString(site);
		dest.writeString(sequence);
		dest.writeInt(albumId);
		dest.writeInt(videoId);
		// Paired with createTypedArrayList(ChildTask.CREATOR) on read; a null list comes back as
		// null.
		dest.writeTypedList(segments);
		dest.writeInt(startOffset);
		dest.writeInt(endOffset);
		dest.writeInt(chunkCount);
		dest.writeInt(retryCount);
		dest.writeInt(bitrate);
		dest.writeInt(downloadMode);
		dest.writeInt(versionCode);
		dest.writeInt(playProgress);
		dest.writeString(coverImage);
	    dest.writeInt(fileCount);
		dest.writeString(extraInfo);
		// The parameter named flags hides the field, so this. is needed to write the field and not
		// the parcel flags.
		dest.writeInt(this.flags);
		dest.writeString(displayTitle);
		dest.writeString(iconUrl);
		dest.writeInt(enabledFlag);
		dest.writeInt(order);
	    dest.writeInt(pauseReason);
		dest.writeString(fileName);
		dest.writeString(packageName);
	    dest.writeString(signature);
		dest.writeInt(apkDownloadType);
		dest.writeInt(audioChannels);
	    dest.writeString(resolution);
		dest.writeString(language);
		dest.writeString(subtitleUrl);
		
		dest.writeLong(lastModified);
		dest.writeInt(totalParts);
		dest.writeInt(mainPartStart);
		dest.writeInt(mainPartEnd);
		dest.writeInt(retryDelay);
		
		
		dest.writeInt(downloadVideoType);
		dest.writeString(mediaType);
		dest.writeString(episodeTitle);
		dest.writeString(downloadStartUrls);
		dest.writeString(downloadDoneUrls);
		dest.writeString(installUrls);
		
		dest.writeString(requestId);
		
		dest.writeString(etc);
		dest.writeString(adId);
		dest.writeString(ownerId);
		
		// Written as a byte because the read side compares one byte with zero.
		dest.writeByte((byte) (autoResume ? 1 : 0));
		dest.writeString(backupUrl);
		dest.writeString(checksum);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes, starting with the base class part.
	 */
	protected DownloadItem(Parcel in) {
		super(in);
		databaseId = in.readInt();
		itemType = in.readInt();
		priority = in.readInt();
		createdTime = in.readLong();
		savePath = in.readString();
		lastDownloadedSize = in.readInt();
		lastSpeed = in.readInt();
		errorCode = in.readInt();
		url = in.readString();
		site = in.readString();
		sequence = in.readString();
		albumId = in.readInt();
		videoId = in.readInt();
		// ChildTask.CREATOR rebuilds each segment written by writeTypedList.
		segments = in.createTypedArrayList(ChildTask.CREATOR);
		startOffset = in.readInt();
		endOffset = in.readInt();
		chunkCount = in.readInt();
		retryCount = in.readInt();
		bitrate = in.readInt();
		downloadMode = in.readInt();
		versionCode = in.readInt();
		playProgress = in.readInt();
		coverImage = in.readString();
		fileCount = in.readInt();
		extraInfo = in.readString();
		flags = in.readInt();
		displayTitle = in.readString();
		iconUrl = in.readString();
		enabledFlag = in.readInt();
		order = in.readInt();
		pauseReason = in.readInt();
		fileName = in.readString();
		packageName = in.readString();
		
		signature = in.readString();
		apkDownloadType = in.readInt();
		audioChannels = in.readInt();
		resolution = in.readString();
		language = in.readString();
		subtitleUrl = in.readString();
		
		lastModified = in.readLong();
		totalParts = in.readInt();
		mainPartStart = in.readInt();
		mainPartEnd = in.readInt();
		retryDelay = in.readInt();
		
		
		downloadVideoType = in.readInt();
		mediaType = in.readString();
		episodeTitle = in.readString();
		downloadStartUrls = in.readString();
		downloadDoneUrls = in.readString();
		installUrls = in.readString();
		requestId = in.readString();
		
		etc = in.readString();
		adId = in.readString();
		ownerId = in.readString();
		
		// Any nonzero byte reads as true.
		autoResume = in.readByte() != 0;
		backupUrl = in.readString();
		checksum = in.readString();
	}
	
	/**
	 * Parcel calls this to rebuild items; newArray gives typed arrays for parceled arrays of
	 * items.
	 */
	public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
		@Override
		public DownloadItem createFromParcel(Parcel in) {
			return new DownloadItem(in);
		}

		@Override
		public DownloadItem[] newArray(int size) {
			return new DownloadItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
}
