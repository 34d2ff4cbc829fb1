package com.lorririx.smart.http.request;

/**
 * One ad tracking URL to call. The three numbers describe the request to the tracker (the
 * callers give 0, 0, 0 for download tracking and 2, 0, 0 for splash links); extra travels with it.
 */
public class AdUrlRequest {
	public final int source;
	public final int retry;
	public final int delay;
	public final String url;
	public final String extra;

	/**
	 * Without extra, the request carries a null extra.
	 */
	public AdUrlRequest(int source, int retry, int delay, String url) {
		this(source, retry, delay, url, null);
	}

	/**
	 * All fields are final, so a request cannot change once it has been built and queued.
	 */
	public AdUrlRequest(int source, int retry, int delay, String url, String extra) {
		this.source = source;
		this.retry = retry;
		this.delay = delay;
		this.url = url;
		this.extra = extra;
	}
}
