/*
 * Opens the "bfmsg.db" database at version 1. On first creation it builds two tables: adcache,
 * keyed by a path with expire and createtime columns, and BF_Count, with an autoincrement id, a
 * msg column and an exception column that LogDao and the upload thread use as a retry count.
 */
package com.lorririx.smart.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDbHelper extends SQLiteOpenHelper {
	public LogDbHelper(Context context) {
		super(context, "bfmsg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb;
		String sql;
		sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("adcache(");
		sb.append("abs_path VARCHAR PRIMARY KEY, ");
		sb.append("expire").append(" INTEGER, ");
		sb.append("createtime").append(" INTEGER)");
		sql = sb.toString();
		db.execSQL(sql);
		sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("BF_Count(");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("msg").append(" VARCHAR, ");
		// "long" is not a standard SQLite type name, so SQLite gives this column numeric affinity.
		sb.append("exception").append(" long)");
		sql = sb.toString();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
