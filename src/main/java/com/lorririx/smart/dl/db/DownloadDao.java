/*
 * Gives the download module one access point to the download content provider: a lazily created
 * singleton that turns DownloadItem and ChildTask objects into rows of the download table and its
 * child table, and back again through DownloadTaskMapper. Playlist items are keyed by album id
 * plus sequence and carry child rows, while other items are keyed by their http_url. Writes with
 * several steps go through one applyBatch, so the provider runs them in a single transaction.
 * Every public method is synchronized on the one instance and prints and swallows exceptions, so
 * callers get a null, an empty list or no change instead of an error.
 */
package com.lorririx.smart.dl.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lorririx.smart.dl.model.ChildTask;
import com.lorririx.smart.dl.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDao {

	/**
	 * Taken from the application context in the constructor, so the singleton keeps no reference
	 * to an Activity.
	 */
	private ContentResolver resolver;

	private static DownloadDao instance;

	private DownloadDao(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * The first caller's context decides the resolver and later contexts are ignored; synchronized
	 * so two threads cannot both build an instance.
	 */
	public static synchronized DownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Removes a playlist parent row by album id and sequence; an album id of 0 or a null sequence
	 * counts as no key, and nothing is deleted.
	 */
	private synchronized void removeTaskRow(int albumId, String sequence) {
		if (albumId != 0 && sequence != null) {
			resolver.delete(DownloadProvider.downloadUri,
					"aid=? and seq=?", new String[] {
							String.valueOf(albumId), sequence });
		}
	}

	private static void closeCursor(final Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Rewrites the whole child list of one playlist item: existing child rows for that key are
	 * deleted, then each segment is inserted again.
	 */
	private synchronized void replaceChildren(List<ChildTask> childTasks) {
		if (childTasks != null && childTasks.size() != 0) {
			// All children are taken to share the first child's album id and sequence. This delete
			// is a separate call made before the batch, so it is not part of the batch
			// transaction.
			deleteChildren(childTasks.get(0).albumId, childTasks.get(0).sequence);
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			try {
				final Uri uri = DownloadProvider.childUri;
				for (ChildTask childTask : childTasks) {
					Builder builder = ContentProviderOperation.newInsert(uri);
					DownloadTaskMapper.fillBuilder(builder, childTask);
					operations.add(builder.build());
				}
				// The inserts share one batch, so the provider's applyBatch commits them together
				// or rolls them all back if one insert throws.
				resolver.applyBatch("com.lorririx.smart.download.provider",
						operations);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 删除子任务列表
	private synchronized void deleteChildren(int albumId, String sequence) {
		if (albumId != 0 && sequence != null) {
			resolver.delete(DownloadProvider.childUri,
					"aid=? and seq=?", new String[] {
							String.valueOf(albumId), sequence });
		}
	}

	/**
	 * 根据包名找到下载Item
	 */
	public final synchronized DownloadItem findTaskByPackageName(
			String packageName) {
		// A null or empty name returns null without querying.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		Cursor cursor = null;
		DownloadItem qd = null;
		try {
			final String where = "apk_package_name" + " = ?";
			cursor = resolver.query(DownloadProvider.downloadUri, null,
					where, new String[] { packageName }, null);
			// Only the first matching row is read, and no sort order is given, so when several
			// rows share a package the database decides which one comes back.
			if (cursor != null && cursor.moveToFirst()) {
				qd = DownloadTaskMapper.fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return qd;
	}
	/**
	 * 返回下载队列中应用类型的资源
	 */
	public final synchronized ArrayList<DownloadItem> getApkTasks() {
		ArrayList<DownloadItem> downloadItemList = new ArrayList<DownloadItem>();
		Cursor cursor = null;
		try {
			final String where = "apkDownloadType" + " = ?";
			// Selects rows whose apkDownloadType equals 3, newest create_time first.
			cursor = resolver.query(DownloadProvider.downloadUri, null,
					where, new String[] { "3" }, "create_time desc");
			// A null cursor makes moveToNext throw, and the catch then returns the empty list; a
			// read error partway through returns the items added so far.
			while (cursor.moveToNext()) {
				DownloadItem task = DownloadTaskMapper.fromCursor(cursor);
				downloadItemList.add(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return downloadItemList;
	}

	// 创建下载任务
	public final synchronized void insertTask(DownloadItem qd) {
		if (qd == null) {
			return;
		}
		try {
			// Each field goes to the column named beside it, which often differs from the field
			// name, such as coverImage into has and bitrate into vid; updateTasks repeats this
			// mapping, and the two lists must stay in step.
			ContentValues cv = new ContentValues();
			cv.put("download_type", qd.priority);
			cv.put("download_file_type", qd.itemType);
			cv.put("download_state", qd.getState());
			cv.put("local_file_path", qd.getSavePath());
			cv.put("total_size", qd.getTotalSize());
			cv.put("downloaded_size", qd.getDownloadedSize());
			cv.put("http_url", qd.getUrl());
			cv.put("aid", qd.albumId);
			cv.put(
					"seq",
					qd.getSequence());
			cv.put("site", qd.getSite());
			cv.put("title",
					qd.getFileName());
			cv.put("resume_flag",
					qd.retryCount);
			cv.put("support_break",
					qd.downloadMode);
			cv.put("error_code", qd.errorCode);
			cv.put("channel_type", qd.videoId);
			cv.put("apkDownloadType", qd.apkDownloadType);
			cv.put("apk_package_name", qd.getPackageName());
			cv.put("app_download_location", qd.getDisplayTitle());
			cv.put("apk_is_selected", qd.hasPlayProgress() ? 1 : 0);
			cv.put("app_id", qd.versionCode);
			cv.put("has", qd.coverImage);
			cv.put("vid", qd.bitrate);
			cv.put("topicId", qd.fileCount);
			// Stored as a boolean that is true only when flags is exactly 1.
			cv.put("isUlike", qd.flags == 1);
			cv.put("pageUrl", qd.iconUrl);
			cv.put("imageUrl", qd.signature);
			cv.put("createShotcut", qd.isEnabled());
			cv.put("is3DVideo", qd.order);
			cv.put("isbd", qd.totalParts);
			cv.put("versionCode", qd.resolution);
			cv.put("versionName", qd.subtitleUrl);
			cv.put("apkDownloadNum", qd.language);
			cv.put("download_complete_time", qd.lastModified);
			cv.put("create_time", qd.createdTime);
			cv.put("mainpartStart", qd.mainPartStart);//起始部分
			cv.put("mainpartEnd", qd.mainPartEnd);//结束部分
			cv.put("download1", qd.downloadStartUrls);
			cv.put("download2", qd.downloadDoneUrls);
			cv.put("install", qd.installUrls);
			cv.put("adUniqueId", qd.requestId);//广告唯一标识
			cv.put("etc", qd.etc);
			cv.put("adid", qd.adId);//广告id
			cv.put("m3u8Index", qd.retryDelay);
			cv.put("videoType", qd.downloadVideoType);
			cv.put("mediaType", qd.mediaType);
			cv.put("vipSeqs", qd.backupUrl);
			cv.put("trailers", qd.checksum);
			// The provider inserts with conflict-replace, so a row that clashes with a table
			// constraint replaces the old one. A failed insert throws an SQLException, which the
			// catch prints, and the child rows are then not written.
			resolver.insert(DownloadProvider.downloadUri, cv);

			// Only playlist items write child rows; replaceChildren skips a null or empty segment
			// list.
			if (qd.isPlaylistItem()) {
				replaceChildren(qd.segments);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one update operation per item, plus one per stored segment for playlist items, and
	 * sends them all in a single batch.
	 */
	public final synchronized void updateTasks(ArrayList<DownloadItem> qds) {
		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// A null list throws here and is caught, so no batch is sent.
			for (DownloadItem qd : qds) {
				Builder builder = ContentProviderOperation
						.newUpdate(DownloadProvider.downloadUri);
				// Playlist parents are matched by album id and sequence, and plain items by URL.
				if (qd.isPlaylistItem()) {
					builder.withSelection(
							"aid" + "=? and " + "seq" + "=?", new String[] {
									"" + qd.albumId, qd.getSequence() });
					List<ChildTask> childTasks = qd.segments;
					if (childTasks != null) {
						// Each segment updates the existing child row that matches album id,
						// sequence and part number. A segment with no stored row matches nothing
						// and is not inserted. These child operations enter the list before their
						// parent's operation.
						for(ChildTask childTask:childTasks){
							Builder innerBuilder = ContentProviderOperation
									.newUpdate(DownloadProvider.childUri);
							innerBuilder.withSelection("aid" + "=? and seq=?"
									+ " and " + "no" + "= ?", new String[] {
									"" + qd.albumId, qd.getSequence(),
									String.valueOf(childTask.partNo) });
							DownloadTaskMapper.fillBuilder(innerBuilder,childTask);
							operations.add(innerBuilder.build());
						}
					}
				} else {
					builder.withSelection("http_url=?",
							new String[] { qd.getUrl() });
				}

				// Unlike insertTask, this update does not set apkDownloadType, has, vid, topicId,
				// isUlike, pageUrl, imageUrl or createShotcut, so those columns keep their
				// inserted values.
				builder.withValue("download_type", qd.priority);
				builder.withValue("download_file_type", qd.itemType);
				builder.withValue("download_state", qd.getState());
				builder.withValue("local_file_path", qd.getSavePath());
				builder.withValue("total_size", qd.getTotalSize());
				builder.withValue("downloaded_size", qd.getDownloadedSize());
				builder.withValue("http_url", qd.getUrl());
				builder.withValue("aid", qd.albumId);
				builder.withValue("seq", qd.getSequence());
				builder.withValue("site", qd.getSite());
				builder.withValue("create_time", qd.createdTime);
				builder.withValue("title", qd.getFileName());
				builder.withValue("resume_flag", qd.retryCount);
				builder.withValue("support_break", qd.downloadMode);
				builder.withValue("error_code", qd.errorCode);
				builder.withValue("channel_type", qd.videoId);
				builder.withValue("app_download_location", qd.getDisplayTitle());
				builder.withValue("app_id", qd.versionCode);
				builder.withValue("apk_package_name", qd.getPackageName());
				builder.withValue("apk_is_selected", qd.hasPlayProgress() ? 1 : 0);
				builder.withValue("is3DVideo", qd.order);
				builder.withValue("versionCode", qd.resolution);
				builder.withValue("versionName", qd.subtitleUrl);
				builder.withValue("apkDownloadNum", qd.language);
				builder.withValue("download_complete_time", qd.lastModified);
				builder.withValue("isbd", qd.totalParts);
				builder.withValue("mainpartStart", qd.mainPartStart);//起始部分
				builder.withValue("mainpartEnd", qd.mainPartEnd);//结束部分
				builder.withValue("download1", qd.downloadStartUrls);
				builder.withValue("download2", qd.downloadDoneUrls);
				builder.withValue("install", qd.installUrls);
				builder.withValue("adUniqueId", qd.requestId);//广告唯一标识
				builder.withValue("etc", qd.etc);
				builder.withValue("adid", qd.adId);//广告id
				builder.withValue("m3u8Index", qd.retryDelay);
				builder.withValue("videoType", qd.downloadVideoType);
				builder.withValue("mediaType", qd.mediaType);
				builder.withValue("vipSeqs", qd.backupUrl);
				builder.withValue("trailers", qd.checksum);
				operations.add(builder.build());
			}
			// Example: one playlist item with album id 42, sequence "3" and parts 1 and 2 gives
			// three operations, child no 1, child no 2, then the parent, all in one provider
			// transaction; a throw from any of them rolls back all three.
			resolver.applyBatch("com.lorririx.smart.download.provider",
					operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取已下载完的队列
	public final synchronized ArrayList<DownloadItem> getCompletedTasks() {
		Cursor cursor = null;
		ArrayList<DownloadItem> qds = new ArrayList<DownloadItem>();
		try {
			// Reads every row, newest completion time first, and keeps only itemType 1 in memory,
			// so the result stays in that order.
			cursor = resolver.query(
					DownloadProvider.downloadUri, null, null, null,
					"download_complete_time desc");
			DownloadItem task;
			while (cursor.moveToNext()) {
				task = DownloadTaskMapper.fromCursor(cursor);
				if (task.itemType == 1) {
					qds.add(task);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return qds;
	}

	// 更新下载队列
	public final synchronized void updateTask(DownloadItem qd) {
		if (qd == null) {
			return;
		}
		// Goes through the batch path, so single and bulk updates share one column mapping.
		ArrayList<DownloadItem> qds = new ArrayList<DownloadItem>();
		qds.add(qd);
		updateTasks(qds);
	}

	// 删除某条下载队列
	public final synchronized void deleteTask(DownloadItem qd) {
		if (qd != null) {
			try {
				// Playlist items have their child rows removed with the parent row.
				if (qd.isPlaylistItem()) {
					// The parent row is removed first. The two deletes are separate calls, not one
					// transaction, and both do nothing for album id 0 or a null sequence.
					removeTaskRow(qd.albumId,
							qd.getSequence());
					deleteChildren(qd.albumId, qd.getSequence());
				} else {
					// Removes every row that shares this URL.
					resolver.delete(DownloadProvider.downloadUri,
							"http_url=?", new String[] { qd.getUrl() });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
