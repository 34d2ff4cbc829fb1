/*
 * Converts between database rows and download models. fromCursor builds a DownloadItem from the
 * cursor's current downloadtable row. fillBuilder puts a ChildTask's fields into a
 * ContentProviderOperation builder for a DownloadChild row. Every column is looked up by name, so
 * the cursor must carry each column read here.
 */
package com.lorririx.smart.dl.db;

import android.content.ContentProviderOperation;
import android.database.Cursor;

import com.lorririx.smart.dl.model.ChildTask;
import com.lorririx.smart.dl.model.DownloadItem;

/**
 * Reads download rows back into items, column for column as DownloadDao.insertTask writes them,
 * and writes the columns of a child part.
 */
final class DownloadTaskMapper {

	private static int intOf(Cursor cursor, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
		// so a projection that leaves one out fails the whole read.
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	private static String stringOf(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	static DownloadItem fromCursor(Cursor c) {
		// The file type goes through the constructor; every other field is set afterwards.
		DownloadItem item = new DownloadItem(intOf(c, "download_file_type"));
		// Many column names differ from the fields they fill (download_type to priority,
		// channel_type to videoId, has to coverImage). When changing either side, go by this
		// pairing, not by the names.
		item.priority = intOf(c, "download_type");
		item.setState(intOf(c, "download_state"));
		item.savePath = stringOf(c, "local_file_path");
		item.setTotalSize(intOf(c, "total_size"));
		item.setDownloadedSize(intOf(c, "downloaded_size"));
		item.url = stringOf(c, "http_url");
		item.albumId = intOf(c, "aid");
		item.sequence = stringOf(c, "seq");
		item.site = stringOf(c, "site");
		item.fileName = stringOf(c, "title");
		// name gets the same stored title text as fileName.
		item.name = item.fileName;
		item.retryCount = intOf(c, "resume_flag");
		item.downloadMode = intOf(c, "support_break");
		item.errorCode = intOf(c, "error_code");
		item.videoId = intOf(c, "channel_type");
		item.apkDownloadType = intOf(c, "apkDownloadType");
		item.packageName = stringOf(c, "apk_package_name");
		item.displayTitle = stringOf(c, "app_download_location");
		item.playProgress = intOf(c, "apk_is_selected");
		item.versionCode = intOf(c, "app_id");
		item.coverImage = stringOf(c, "has");
		item.bitrate = intOf(c, "vid");
		item.fileCount = intOf(c, "topicId");
		item.flags = intOf(c, "isUlike");
		item.iconUrl = stringOf(c, "pageUrl");
		item.signature = stringOf(c, "imageUrl");
		// Only a stored 1 enables the item; 0, 2 or any other value leaves it disabled.
		item.setEnabled(intOf(c, "createShotcut") == 1);
		item.order = intOf(c, "is3DVideo");
		item.totalParts = intOf(c, "isbd");
		item.resolution = stringOf(c, "versionCode");
		item.subtitleUrl = stringOf(c, "versionName");
		item.language = stringOf(c, "apkDownloadNum");
		// Both time columns are read as long, which keeps stored values beyond the int range.
		item.lastModified = c.getLong(c.getColumnIndexOrThrow("download_complete_time"));
		item.createdTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
		item.mainPartStart = intOf(c, "mainpartStart");
		item.mainPartEnd = intOf(c, "mainpartEnd");
		item.downloadStartUrls = stringOf(c, "download1");
		item.downloadDoneUrls = stringOf(c, "download2");
		item.installUrls = stringOf(c, "install");
		item.requestId = stringOf(c, "adUniqueId");
		item.etc = stringOf(c, "etc");
		item.adId = stringOf(c, "adid");
		item.retryDelay = intOf(c, "m3u8Index");
		item.downloadVideoType = intOf(c, "videoType");
		item.mediaType = stringOf(c, "mediaType");
		item.backupUrl = stringOf(c, "vipSeqs");
		item.checksum = stringOf(c, "trailers");
		return item;
	}

	/**
	 * Sets every DownloadChild column except _id, which SQLite assigns. Two fields go to
	 * differently named columns: partNo to "no", duration to "subDuration".
	 */
	static void fillBuilder(ContentProviderOperation.Builder builder, ChildTask child) {
		builder.withValue("aid", child.albumId);
		builder.withValue("seq", child.sequence);
		builder.withValue("childTaskState", child.state);
		builder.withValue("childUrl", child.url);
		builder.withValue("fileName", child.fileName);
		builder.withValue("fileSize", child.fileSize);
		builder.withValue("downloadedSize", child.downloadedSize);
		builder.withValue("no", child.partNo);
		builder.withValue("subDuration", child.duration);
		builder.withValue("path", child.path);
	}
}
