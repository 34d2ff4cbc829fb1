package com.lorririx.smart.log.entry;

/**
 * One stored row of BF_Count: its id, the message to send and how often sending it failed.
 */
public class LogRecord {
	public long id;
	public String message;
	/**
	 * The count of failed sends so far, as stored in the row.
	 */
	public long retryCount;

	public LogRecord(long id, String message, long retryCount) {
		this.id = id;
		this.message = message;
		this.retryCount = retryCount;
	}
}
