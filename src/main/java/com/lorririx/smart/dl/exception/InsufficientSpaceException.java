/*
 * Signals that free storage is smaller than the file to download.
 */
package com.lorririx.smart.dl.exception;

public final class InsufficientSpaceException extends Exception {

	public InsufficientSpaceException() {
		super();
	}

	public InsufficientSpaceException(String detailMessage) {
		super(detailMessage);
	}

}
