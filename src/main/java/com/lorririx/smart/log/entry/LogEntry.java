package com.lorririx.smart.log.entry;

import java.util.HashMap;

/**
 * One queued log: either a prebuilt message, or a type, host and parameters from which
 * LogDispatcher's upload thread builds the request URL.
 */
public class LogEntry {
	public String message;
	public String logType;
	public String key;
	public String hostUrl;
	public HashMap<String, String> params;

	/**
	 * A prebuilt message leaves logType, key, hostUrl and params null.
	 */
	public LogEntry(String message) {
		this.message = message;
	}

	/**
	 * Neither constructor sets key, hostUrl or message.
	 */
	public LogEntry(String logType, HashMap<String, String> params) {
		this.logType = logType;
		this.params = params;
	}
}
