/*
 * Serves the download table and its child table through two content URIs. A UriMatcher maps each
 * URI to its table, and queries, inserts, updates and deletes run on the database from
 * DownloadDbHelper. applyBatch wraps the framework's per-operation loop in one database
 * transaction; that loop calls back into this provider's insert, update and delete on the same
 * helper database, so a batch commits or rolls back as a whole. Each method that touches the
 * database is synchronized on the provider, and Java monitors are reentrant, so those nested calls
 * do not block. Failed writes surface as SQLException, while failed queries return null.
 */
package com.lorririx.smart.dl.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 数据库操作类
 * </p>
 */
public final class DownloadProvider extends ContentProvider {

	/**
	 * Both URIs use the authority that DownloadDao passes to applyBatch, and their last path
	 * segment picks the table through uriMatcher.
	 */
	public static final Uri downloadUri = Uri.parse("content://com.lorririx.smart.download.provider/downloadtable");
	public static final Uri childUri = Uri.parse("content://com.lorririx.smart.download.provider/DownloadChild");

	private DownloadDbHelper dbHelper;
	private static final UriMatcher uriMatcher;

	/**
	 * Identity maps from column name to column name. SQLiteQueryBuilder uses them to limit which
	 * columns a caller may project, and with a null projection it returns every mapped column. A
	 * new table column must be added here, or queries that name it fail and return null.
	 */
	private static HashMap<String, String> downloadProjectionMap;
	private static HashMap<String, String> childProjectionMap;

	static {
		// Code 1 is the download table and code 2 the child table; every CRUD method switches on
		// these same codes.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lorririx.smart.download.provider", "downloadtable",
				1);
		uriMatcher.addURI("com.lorririx.smart.download.provider", "DownloadChild",
				2);

		downloadProjectionMap = new HashMap<String, String>();
		downloadProjectionMap.put("_id", "_id");
		downloadProjectionMap.put("download_type", "download_type");
		downloadProjectionMap.put("download_file_type", "download_file_type");
		downloadProjectionMap.put("download_state", "download_state");
		downloadProjectionMap.put("local_file_path", "local_file_path");
		downloadProjectionMap.put("total_size", "total_size");
		downloadProjectionMap.put("downloaded_size", "downloaded_size");
		downloadProjectionMap.put("http_url", "http_url");
		downloadProjectionMap.put("aid", "aid");
		downloadProjectionMap.put("seq", "seq");
		downloadProjectionMap.put("site", "site");
		downloadProjectionMap.put("create_time", "create_time");
		downloadProjectionMap.put("title", "title");
		downloadProjectionMap.put("channel_type", "channel_type");
		downloadProjectionMap.put("resume_flag", "resume_flag");
		downloadProjectionMap.put("support_break", "support_break");
		downloadProjectionMap.put("apk_package_name", "apk_package_name");
		downloadProjectionMap.put("app_download_location", "app_download_location");
		downloadProjectionMap.put("app_id", "app_id");
		downloadProjectionMap.put("apk_is_selected", "apk_is_selected");
		downloadProjectionMap.put("error_code", "error_code");
		downloadProjectionMap.put("has", "has");
		downloadProjectionMap.put("topicId", "topicId");
		downloadProjectionMap.put("isUlike", "isUlike");
		downloadProjectionMap.put("vid", "vid");
		downloadProjectionMap.put("isbd", "isbd");
		downloadProjectionMap.put("pageUrl", "pageUrl");
		downloadProjectionMap.put("imageUrl", "imageUrl");
		downloadProjectionMap.put("apkDownloadType", "apkDownloadType");
		downloadProjectionMap.put("createShotcut", "createShotcut");//apk是否创建快捷键
		downloadProjectionMap.put("is3DVideo", "is3DVideo");
		downloadProjectionMap.put("apkDownloadNum", "apkDownloadNum");
		downloadProjectionMap.put("versionCode", "versionCode");
		downloadProjectionMap.put("versionName", "versionName");
		//完成时间  为了后续按时间排序
		downloadProjectionMap.put("download_complete_time", "download_complete_time");
		downloadProjectionMap.put("mainpartStart", "mainpartStart");//起始部分
		downloadProjectionMap.put("mainpartEnd", "mainpartEnd");//结束部分
		downloadProjectionMap.put("download1", "download1");
		downloadProjectionMap.put("download2", "download2");
		downloadProjectionMap.put("install", "install");
		downloadProjectionMap.put("adUniqueId", "adUniqueId");//广告唯一标识
		downloadProjectionMap.put("etc", "etc");
		downloadProjectionMap.put("adid", "adid");//广告id
		downloadProjectionMap.put("m3u8Index", "m3u8Index");
		downloadProjectionMap.put("videoType", "videoType");
		downloadProjectionMap.put("mediaType", "mediaType");
		downloadProjectionMap.put("vipSeqs", "vipSeqs");
		downloadProjectionMap.put("trailers", "trailers");
		
		
		childProjectionMap = new HashMap<String, String>();
		childProjectionMap.put("_id", "_id");
		childProjectionMap.put("aid", "aid");
		childProjectionMap.put("seq", "seq");
		childProjectionMap.put("childTaskState", "childTaskState");
		childProjectionMap.put("childUrl", "childUrl");
		childProjectionMap.put("fileName", "fileName");
		childProjectionMap.put("fileSize", "fileSize");
		childProjectionMap.put("downloadedSize", "downloadedSize");
		childProjectionMap.put("no", "no");
		childProjectionMap.put("subDuration", "subDuration");
		childProjectionMap.put("path", "path");
	}

	@Override
	public synchronized ContentProviderResult[] applyBatch(
			final ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		final DownloadDbHelper mDbHelper = dbHelper;
		// Opening the writable database here starts the transaction on this thread, and the nested
		// insert, update and delete calls run on the same helper database inside it.
		final SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final ContentProviderResult[] results = super
					.applyBatch(operations);
			// Reached only when every operation succeeded; any exception skips it, and
			// endTransaction then rolls everything back.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		String table = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "downloadtable";
			break;
		case 2:
			table = "DownloadChild";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Database errors are printed and thrown as an SQLException, so callers can tell a failure
		// apart from no rows matching. No change notice is sent on failure.
		try {
			count = dbHelper.getWritableDatabase().delete(table,
					where, whereArgs);
			// Observers are notified even when no row matched.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new SQLException("Failed to delete rows from " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Returns one MIME type for both URIs and for unmatched ones.
		return "vnd.android.cursor.dir/vnd.storm.download";
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {
		long rowID = 0;
		String table = null;
		if (initialValues == null) {
			throw new IllegalArgumentException("values is null");
		}
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "downloadtable";
			break;
		case 2:
			table = "DownloadChild";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// NONE, ROLLBACK, ABORT, FAIL, IGNORE, REPLACE;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// With conflict-replace, rows that break a constraint are deleted and the new row is
			// inserted in their place.
			rowID = db.insertWithOnConflict(table, null, initialValues,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// insertWithOnConflict returns -1 on failure, and rowID stays 0 if it threw, so both end
		// in the SQLException. Success returns the URI with the id appended, such as
		// .../downloadtable/17.
		if (rowID > 0) {
			Uri rowURI = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(rowURI, null);
			return rowURI;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// The helper comes from DownloadDbHelper's shared singleton and is not built here.
		if (dbHelper == null)
			dbHelper = DownloadDbHelper.getInstance(getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("downloadtable");
			qb.setProjectionMap(downloadProjectionMap);
			break;
		case 2:
			qb.setTables("DownloadChild");
			qb.setProjectionMap(childProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		try {
			// An SQL error or a projection column missing from the map is printed and leaves c
			// null, so callers must handle a null cursor.
			c = qb.query(dbHelper.getReadableDatabase(), projection, selection,
					selectionArgs, null, null, orderBy);
			// Lets observers of the cursor hear the notifyChange calls that the write methods make
			// on this URI.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		int count = 0;
		String table = null;
		if (values == null) {
			throw new IllegalArgumentException("values is null");
		}
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "downloadtable";
			break;
		case 2:
			table = "DownloadChild";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		try {
			count = dbHelper.getWritableDatabase().update(table,
					values, where, whereArgs);
			// The change notice is sent even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure is thrown, so applyBatch rolls the whole batch back.
		throw new SQLException("Failed to update " + uri);
	}
}
