/*
 * Signals that the response came from another address, where the request is retried.
 */
package com.lorririx.smart.dl.exception;

public final class RedirectException extends Exception {

	public RedirectException() {
		super();
	}

	public RedirectException(String detailMessage) {
		super(detailMessage);
	}

}
