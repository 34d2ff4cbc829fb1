/*
 * Signals that the download file could not be opened or sized.
 */
package com.lorririx.smart.dl.exception;

public final class FileCreateException extends Exception {

	public FileCreateException() {
		super();
	}

	public FileCreateException(String detailMessage) {
		super(detailMessage);
	}

}
