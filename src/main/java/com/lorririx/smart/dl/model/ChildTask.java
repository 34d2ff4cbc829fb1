/*
 * Holds one playlist part and carries it through a Parcel. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, and Android rebuilds instances through
 * CREATOR. DownloadTaskMapper.fillBuilder writes the same ten fields into the table.
 */
package com.lorririx.smart.dl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a playlist download, stored in the DownloadChild table.
 */
public class ChildTask implements Parcelable {
	public int albumId;
	public String sequence;
	public int partNo;
	public int state;
	public String url;
	public String fileName;
	public int fileSize;
	public int downloadedSize;
	public int duration;
	public String path;

	public ChildTask() {
	}

	/**
	 * The read order must match writeToParcel field for field. Swapping two ints would quietly
	 * exchange their values; swapping an int with a string would misread everything after it.
	 */
	protected ChildTask(Parcel in) {
		albumId = in.readInt();
		sequence = in.readString();
		partNo = in.readInt();
		state = in.readInt();
		url = in.readString();
		fileName = in.readString();
		fileSize = in.readInt();
		downloadedSize = in.readInt();
		duration = in.readInt();
		path = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(albumId);
		dest.writeString(sequence);
		dest.writeInt(partNo);
		dest.writeInt(state);
		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeInt(fileSize);
		dest.writeInt(downloadedSize);
		dest.writeInt(duration);
		dest.writeString(path);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	/**
	 * Parcelable requires a public static field named CREATOR to rebuild instances and arrays from
	 * a Parcel.
	 */
	public static final Creator<ChildTask> CREATOR = new Creator<ChildTask>() {
		@Override
		public ChildTask createFromParcel(Parcel in) {
			return new ChildTask(in);
		}

		@Override
		public ChildTask[] newArray(int size) {
			return new ChildTask[size];
		}
	};
}
