/*
 * Callers add LogEntry objects to the static pendingLogs queue under the "inputLock" string lock,
 * then call startUpload, which either notifies a live UploadThread on "waitLock" or starts a fresh
 * one. The thread loops while the network is available. Each round it first tries one stored
 * database record: on success the record is deleted, after a third failure it is dropped, and
 * otherwise its retry column is raised. It then takes one queued entry, turns it into a message
 * string and stores it through LogDao. Between rounds it waits, and it exits after more than ten
 * idle one-second waits or when the network is gone.
 */
package com.lorririx.smart.log.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorririx.smart.log.db.LogDao;
import com.lorririx.smart.log.entry.LogEntry;
import com.lorririx.smart.log.entry.LogRecord;
import com.lorririx.smart.log.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class LogDispatcher {
	/**
	 * The queue is first in, first out. Adds go to the end, and pollEntry removes index 0.
	 */
	public static ArrayList<LogEntry> pendingLogs = new ArrayList<LogEntry>();
	private static LogDispatcher instance;
	private UploadThread uploadThread;

	private LogDispatcher() {
	}

	public static synchronized LogDispatcher getInstance() {
		if (instance == null) {
			instance = new LogDispatcher();
		}
		return instance;
	}

	public final void startUpload(Context context) {
		try {
			// A notify only wakes the thread if it is currently inside waitFor. If it is busy, the
			// entry simply stays queued until a later round takes it. A thread that is no longer
			// alive has left its loop, so a new one is started.
			if (uploadThread != null && uploadThread.isAlive())
				synchronized ("waitLock") {
					"waitLock".notify();
				}
			else {
				uploadThread = new UploadThread(context);
				uploadThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void addLog(Context context, String hostUrl, String logType,
			HashMap<String, String> map) {
		// Entries without a host, without a type, or with an empty or null map are silently
		// dropped.
		if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(logType)
				|| map == null || map.size() == 0) {
			return;
		}

		LogEntry logEntry = new LogEntry(logType,map);
		if (map != null) {
			logEntry.params = map;
		}
		if (!TextUtils.isEmpty(logType))
			logEntry.logType = logType;
		logEntry.hostUrl = hostUrl;
		synchronized ("inputLock") {
			if (pendingLogs.add(logEntry)) {
				startUpload(context);
			}
		}
	}

	static final class UploadThread extends Thread {
		protected static String productId = "androidmobile";
		/**
		 * Counts consecutive rounds that found neither a record nor an entry. It is reset to 0
		 * whenever either is found.
		 */
		private int idleCount;
		/**
		 * Counts consecutive failed sends across all records. Any successful send resets it to 0.
		 */
		int failCount;
		private LogDao dao;
		private Context appContext;

		private UploadThread(Context context) {
			appContext = context.getApplicationContext();
			dao = LogDao.getInstance(context);
		}

		// Wait time grows with the failure count, or with the number of stored rows when nothing failed.
		private static int computeSleepTime(long rowCount, long failCount, boolean uploadFailed) {
			int sleepTime = 100;
			// Worked values: failCount 2 after a failed send gives 2*20*1000 = 40000 ms. Any
			// failCount above 0 without a fresh failure gives 1000 ms. With no failures, 5 rows
			// give 500 ms, 30 rows give 3000 ms, which is capped to 2000, and 0 rows give the 100
			// ms floor.
			if (failCount > 0L) {
				if (uploadFailed)
					sleepTime = (int) failCount * 20 * 1000;
				else
					sleepTime = 1000;
			} else {
				// The cast applies to rowCount before the multiplication, so the product is
				// computed in int.
				sleepTime = (int) rowCount * sleepTime;
				if (sleepTime < 100)
					sleepTime = 100;
				else if (sleepTime > 2000)
					sleepTime = 2000;
			}
			return sleepTime;
		}

		/**
		 * Removes and returns the oldest queued entry, or returns null when the queue is empty.
		 */
		private static LogEntry pollEntry() {
			LogEntry logEntry = null;
			if (LogDispatcher.pendingLogs.size() > 0) {
				synchronized ("inputLock") {
					logEntry = LogDispatcher.pendingLogs.get(0);
					LogDispatcher.pendingLogs.remove(0);
				}
			}
			return logEntry;
		}

		/**
		 * Moves the fixed header keys out of the passed map, so the caller's map loses them.
		 * Everything left over becomes the body JSON. The result is the header object with an
		 * extra "value" field holding the body, URL-encoded as UTF-8 and prefixed with "log=".
		 */
		private static String buildLogParam(HashMap map) {
			HashMap headerMap = new HashMap();
			HashMap valueMap = new HashMap();
			headerMap.put("ctp", map.get("ctp"));
			map.remove("ctp");
			headerMap.put("uuid", map.get("uuid"));
			map.remove("uuid");
			headerMap.put("uid", map.get("uid"));
			map.remove("uid");
			headerMap.put("imei", map.get("imei"));
			map.remove("imei");
			headerMap.put("androidid", map.get("androidid"));
			map.remove("androidid");
			headerMap.put("mtype", map.get("mtype"));
			map.remove("mtype");
			headerMap.put("gid", map.get("gid"));
			map.remove("gid");
			headerMap.put("mos", map.get("mos"));
			map.remove("mos");
			headerMap.put("ver", map.get("ver"));
			map.remove("ver");
			headerMap.put("userid", map.get("userid"));
			map.remove("userid");
			headerMap.put("unet", map.get("unet"));
			map.remove("unet");
			headerMap.put("itime", map.get("itime"));
			map.remove("itime");
			headerMap.put("giddetail", map.get("giddetail"));
			map.remove("giddetail");
			headerMap.put("brand", map.get("brand"));
			map.remove("brand");
			headerMap.put("w_h", map.get("w_h"));
			map.remove("w_h");
			valueMap.putAll(map);
			String body = NetworkUtils.toJson(valueMap, false, false);
			String header = NetworkUtils.toJson(headerMap, false, false);
			// Dropping the header's last character assumes toJson ends the object with "}". The
			// ",\"value\":body}" part then reopens and closes the same object.
			header = (new StringBuilder())
					.append(header.substring(0, header.length() - 1))
					.append(",\"value\":").append(body).append("}").toString();
			String dataJson = "";
			try {
				// If UTF-8 encoding throws, dataJson stays empty and the result is just "log=".
				dataJson = URLEncoder.encode(header, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "log=" + dataJson;
		}

		/**
		 * Waits up to sleepTime milliseconds on "waitLock". startUpload's notify can end the wait
		 * early.
		 */
		private void waitFor(int sleepTime) {
			try {
				synchronized ("waitLock") {
					"waitLock".wait(sleepTime);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs under the "AdDao" literal, the same lock LogDao uses for inserts and polls.
		 * rowCount is decremented only after execSQL returns without throwing.
		 */
		private void deleteRecord(LogRecord record) {
			synchronized ("AdDao") {
				SQLiteDatabase database = null;
				StringBuilder sb = new StringBuilder();
				try {
					database = dao.getWritableDatabase();
					if (database != null) {
						sb.append("DELETE FROM ").append("BF_Count")
								.append(" WHERE id = ?");
						String sql = sb.toString();
						database.execSQL(sql, new Object[] { ""
								+ record.id });
						dao.rowCount--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LogDao.closeDatabase(database);
				}
			}
		}

		@Override
		public final void run() {
			super.run();

			LogRecord logRecord = null;
			LogEntry logEntry = null;

			while (NetworkUtils.isNetworkAvailable(appContext)) {
				logRecord = dao.pollRecord();
				if (logRecord != null) {
					idleCount = 0;
					boolean handled = false;
					if (logRecord != null) {
						// A return value of 0 from sendRequest is treated as success. Any other
						// value counts as a failure.
						if (NetworkUtils.sendRequest(appContext, logRecord.message) == 0) {
							failCount = 0;
							deleteRecord(logRecord);
						} else {
							failCount++;
							logRecord.retryCount = logRecord.retryCount + 1;
							// The retry count lives in the "exception" column. Because loadPending
							// orders by that column, records with fewer retries are sent before
							// ones that have already failed.
							if (logRecord.retryCount >= 3) {
								deleteRecord(logRecord);
							} else {
								synchronized ("AdDao") {
									SQLiteDatabase database = null;
									StringBuilder sb = new StringBuilder();
									try {
										database = dao.getWritableDatabase();
										if (database != null) {
											sb.append("UPDATE ")
													.append("BF_Count")
													.append(" SET ")
													.append("exception")
													.append(" = ?")
													.append(" WHERE id = ?");
											String sql = sb.toString();
											database.execSQL(
													sql,
													new Object[] {
															Long.valueOf(logRecord.retryCount),
															Long.valueOf(logRecord.id) });
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										LogDao.closeDatabase(database);
									}
								}
							}
						}
						// Only a successful send counts as handled; a failure takes the backoff below.
						handled = failCount == 0;
					}

					// stored records are sent first; queued entries wait until none are left, or
					// are taken in during the backoff after a failed send
					if (handled) {
						int sleepTime = computeSleepTime(dao.rowCount, failCount, false);
						waitFor(sleepTime);
						continue;
					} else {
						// After a failure the wait is failCount * 20 seconds. Execution then falls
						// through to take one queued entry, unlike the success path.
						int sleepTime = computeSleepTime(dao.rowCount, failCount, true);
						waitFor(sleepTime);
					}
				}

				logEntry = pollEntry();
				if (logEntry != null) {
					idleCount = 0;
                    // The branches are checked in order. A preset message is stored as is; with no
                    // type, the host plus a query is stored. The fixed co host gets appkey, ltype,
                    // enc and a log parameter. JSON log types get a JSON header with a value
                    // field. Every other type gets a query with pid, uid, gid and ver.
                    if (!TextUtils.isEmpty(logEntry.message)) {
                		dao.saveMessage(logEntry.message);
					} else {
						if (TextUtils.isEmpty(logEntry.logType)) {
							String query = NetworkUtils
									.buildQuery(logEntry.params);
							String url = (new StringBuilder()).append(
									logEntry.hostUrl).append(query).toString();
							dao.saveMessage(url);
						} else if ("http://co.stats.example/logger.php"
								.equals(logEntry.hostUrl)) {
							String hostUrl = logEntry.hostUrl;
							String ltype = logEntry.logType;
							String logParam = buildLogParam(logEntry.params);
							StringBuilder sb = new StringBuilder();
							sb.append(hostUrl).append("?");
							sb.append("appkey=APP_KEY");
							sb.append("&ltype=").append(ltype);
							sb.append("&enc=0");
							sb.append("&").append(logParam);
							dao.saveMessage(sb.toString());
						} else if (NetworkUtils
								.isJsonLogType(logEntry.logType)) {
							String value = NetworkUtils.toJsonValue(logEntry.params);
							StringBuilder stringbuilder = NetworkUtils.buildJsonHeader(appContext,
									logEntry);
							stringbuilder.append("\"value\":").append(value)
									.append("}");
							String msg = stringbuilder.toString();
							dao.saveMessage(msg);
						} else {
							String hostUrl = logEntry.hostUrl;
							String ltype = logEntry.logType;
							String query = NetworkUtils.buildParams(logEntry.params);
							StringBuilder sb = new StringBuilder();
							sb.append(hostUrl).append("?");
							sb.append("ltype=").append(ltype);
							sb.append("&pid=").append(productId);
							sb.append("&uid=")
									.append(NetworkUtils.getUid(appContext));
							sb.append("&gid=")
									.append(NetworkUtils.getGid(appContext));
							sb.append("&ver=")
									.append(NetworkUtils.getVersion(appContext));
							sb.append("&").append(query);
	
							String msg = sb.toString();
							dao.saveMessage(msg);
						}
					}
				}

				// While the round did work and no failure is outstanding, the next round starts
				// immediately without the one-second wait.
				if (failCount <= 0 && (logRecord != null || logEntry != null))
					continue;

				// idleCount reaches 11 after eleven consecutive idle waits, so the thread ends
				// after roughly eleven seconds with nothing to do.
				if (idleCount > 10) {
					break;
				}

				waitFor(1000);
				idleCount = idleCount + 1;
			}
		}
	}
}
