/*
 * Signals that the downloaded or reported byte counts disagree with the expected size.
 */
package com.lorririx.smart.dl.exception;

public final class ContentLengthException extends Exception {

	public ContentLengthException() {
		super();
	}

	public ContentLengthException(String detailMessage) {
		super(detailMessage);
	}

}
