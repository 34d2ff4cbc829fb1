/*
 * Signals that no free space at all was reported for the download path.
 */
package com.lorririx.smart.dl.exception;

public final class SdcardMissingException extends Exception {

	public SdcardMissingException() {
		super();
	}

	public SdcardMissingException(String detailMessage) {
		super(detailMessage);
	}

}
