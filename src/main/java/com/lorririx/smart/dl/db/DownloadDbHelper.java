/*
 * Opens the download database at version 1 through one process-wide helper built on the
 * application context, and creates both tables the first time the database is opened.
 * DownloadTaskMapper reads the rows back by column name and writes part rows by column name, so a
 * column renamed here must be renamed there too.
 */
package com.lorririx.smart.dl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database "download.db": downloadtable holds one row per download, keyed by its URL, and
 * DownloadChild the parts of playlist downloads.
 */
public final class DownloadDbHelper extends SQLiteOpenHelper {
	private static DownloadDbHelper instance;

	private DownloadDbHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	public static synchronized DownloadDbHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the singleton never holds on to an activity
			// passed in by a caller.
			instance = new DownloadDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// http_url is UNIQUE, so an insert whose URL is already stored breaks the constraint, and
		// one URL has at most one row.
		db.execSQL("CREATE TABLE downloadtable(_id INTEGER PRIMARY KEY AUTOINCREMENT, download_type INTEGER,"
				+ " download_file_type INTEGER, download_state INTEGER, local_file_path TEXT, total_size INTEGER,"
				+ " downloaded_size INTEGER, http_url TEXT UNIQUE, aid INTEGER, seq TEXT, site TEXT, create_time INTEGER,"
				+ " title TEXT, channel_type INTEGER, resume_flag INTEGER, support_break INTEGER, apk_package_name TEXT,"
				+ " app_download_location TEXT, app_id INTEGER, apk_is_selected INTEGER, error_code INTEGER, has TEXT,"
				+ " topicId INTEGER, isUlike INTEGER, vid INTEGER, isbd INTEGER, pageUrl TEXT, imageUrl TEXT,"
				+ " apkDownloadType INTEGER, createShotcut INTEGER, is3DVideo INTEGER, apkDownloadNum TEXT,"
				+ " versionCode TEXT, versionName TEXT, download_complete_time INTEGER, mainpartStart INTEGER,"
				+ " mainpartEnd INTEGER, download1 TEXT, download2 TEXT, install TEXT, adUniqueId TEXT, etc TEXT,"
				+ " adid TEXT, m3u8Index INTEGER, videoType INTEGER, mediaType TEXT, vipSeqs TEXT, trailers TEXT)");
		// Parts carry the same aid and seq columns as downloadtable; apart from _id, these are the
		// only columns the two tables share.
		db.execSQL("CREATE TABLE DownloadChild(_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER, seq TEXT,"
				+ " childTaskState INTEGER, childUrl TEXT, fileName TEXT, fileSize INTEGER, downloadedSize INTEGER,"
				+ " no INTEGER, subDuration INTEGER, path TEXT)");
	}

	/**
	 * While the version given to the constructor stays 1, SQLiteOpenHelper never calls this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
