/*
 * Checked exception with no-argument, message, cause and message-plus-cause constructors, each
 * delegating directly to Exception.
 */
package com.selravia.ics.exceptions;

public class FailedCopyPBForwardException extends Exception {

	public FailedCopyPBForwardException() {
		super();
	}

	public FailedCopyPBForwardException(String message) {
		super(message);
	}

	public FailedCopyPBForwardException(Throwable cause) {
		super(cause);
	}

	public FailedCopyPBForwardException(String message, Throwable cause) {
		super(message, cause);
	}

}
