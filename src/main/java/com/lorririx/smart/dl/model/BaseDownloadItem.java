package com.lorririx.smart.dl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every download has: its state (0 new, 1 paused, 2 running, 3 done, 4 waiting, 5 failed),
 * its sizes, and the name, type and flags of the app it fetches.
 */
public abstract class BaseDownloadItem implements Parcelable {
	/**
	 * See the class comment for the state codes. downloadSize and totalSize share one unit, and
	 * the progress getters return them.
	 */
	public int state;
	public int downloadSize;
	public int totalSize;
	/** The name the user knows the download by. */
	public String name;
	/** What the download is for: "start", "icon_set", "skin_download", or empty for an app. */
	public String type;
	public boolean installed;
	/** A silent download shows no notification changes. */
	public boolean silent;
	public String speed;

	public BaseDownloadItem() {
	}

	/**
	 * The reads must keep the exact order and types of writeToParcel. A subclass reads its own
	 * fields after this constructor, so its writeToParcel has to call super first.
	 */
	protected BaseDownloadItem(Parcel in) {
		state = in.readInt();
		downloadSize = in.readInt();
		totalSize = in.readInt();
		name = in.readString();
		type = in.readString();
		// The booleans travel as bytes, and any nonzero byte reads as true.
		installed = in.readByte() != 0;
		silent = in.readByte() != 0;
		speed = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(state);
		dest.writeInt(downloadSize);
		dest.writeInt(totalSize);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeByte((byte) (installed ? 1 : 0));
		dest.writeByte((byte) (silent ? 1 : 0));
		dest.writeString(speed);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDownloadedSize() {
		return downloadSize;
	}

	public void setDownloadedSize(int size) {
		downloadSize = size;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int size) {
		totalSize = size;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public int getProgress() {
		return downloadSize;
	}

	public int getProgressMax() {
		return totalSize;
	}
}
