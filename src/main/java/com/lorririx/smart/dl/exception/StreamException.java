/*
 * An IOException for broken or incomplete response streams, which are retried like network errors.
 */
package com.lorririx.smart.dl.exception;

import java.io.IOException;

public final class StreamException extends IOException {

	public StreamException() {
		super();
	}

	public StreamException(String detailMessage) {
		super(detailMessage);
	}

}
