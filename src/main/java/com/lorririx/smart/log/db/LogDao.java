/*
 * Singleton over the BF_Count table, which stores outgoing message strings. saveMessage inserts
 * rows, and pollRecord hands rows out one at a time from an in-memory batch of at most ten.
 * rowCount starts from a count query, rises on each insert and falls on the upload thread's
 * deletes. Polls and writes synchronize on the "AdDao" string literal, which the upload thread
 * also locks, and each operation opens and closes the database itself.
 */
package com.lorririx.smart.log.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorririx.smart.log.entry.LogRecord;

import java.util.ArrayList;

public final class LogDao extends LogDbHelper {
	private static LogDao instance;
	private String orderClause;
	private ArrayList<LogRecord> pendingRecords = null;
	/**
	 * An in-memory row estimate that the upload thread uses to compute its wait time.
	 */
	public int rowCount;

	private LogDao(Context context) {
		super(context);
		pendingRecords = new ArrayList();
		// Orders rows by fewest retries first, then by oldest id.
		orderClause = " ORDER BY exception,id";
	}

	public static LogDao getInstance(Context context) {
		if (instance == null) {
			instance = new LogDao(context);
			instance.queryCount();
		}
		return instance;
	}

	private static void closeQuietly(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		closeDatabase(db);
	}

	public static void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Appends up to ten rows to pendingRecords and reports whether any were read. An exception
	 * yields false. Rows stay in the table until the upload thread deletes them.
	 */
	private boolean loadPending() {
		int count = 0;
		Cursor cursor = null;
		StringBuilder sb = new StringBuilder();
		SQLiteDatabase database = null;
		try {
			database = getReadableDatabase();
			if (database != null) {
				sb.append("SELECT ").append("id").append(",");
				sb.append("msg").append(",");
				sb.append("exception").append(" FROM ")
						.append("BF_Count").append(orderClause)
						.append(" LIMIT 10");
				String sql = sb.toString();
				cursor = database.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						long id = cursor.getLong(cursor.getColumnIndex("id"));
						String msg = cursor.getString(cursor
								.getColumnIndex("msg"));
						long retryCount = cursor.getLong(cursor
								.getColumnIndex("exception"));
						LogRecord record = new LogRecord(id, msg, retryCount);
						pendingRecords.add(record);
						count++;
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(cursor, database);
		}
		return count > 0;
	}

	/**
	 * rowCount is set only when the count query returns a row. On failure it keeps its previous
	 * value.
	 */
	private long queryCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = getReadableDatabase();
			if (db != null) {
				String sql = "SELECT count(*) FROM " + "BF_Count";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
					rowCount = count;
					return count;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(cursor, db);
		}
		return 0;
	}

	public final LogRecord pollRecord() {
		synchronized ("AdDao") {
			boolean hasMoreRecord;
			if (!pendingRecords.isEmpty()) {
				hasMoreRecord = true;
			} else {
				hasMoreRecord = loadPending();
			}
			LogRecord record = null;
			// A new batch is loaded only once the previous one is used up, so updated retry counts
			// take effect on the next reload.
			if (hasMoreRecord && pendingRecords.size() != 0) {
				record = pendingRecords.get(0);
				pendingRecords.remove(0);
			}
			return record;
		}
	}

	public final void saveMessage(String msg) {
		synchronized ("AdDao") {
			SQLiteDatabase database = null;
			StringBuilder sb = new StringBuilder();
			try {
				database = getWritableDatabase();
				if (database != null) {
					sb.append("INSERT INTO ").append("BF_Count");
					sb.append("(").append("msg").append(")");
					sb.append(" VALUES(").append("?").append(")");
					String sql = sb.toString();
					database.execSQL(sql, new Object[] { msg });
					// The count is raised only when execSQL returns without throwing.
					rowCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(database);
			}
		}
	}
}
