/*
 * A checked exception, with or without a message, that adds nothing to Exception.
 */
package com.selravia.ics.tip;

public class RejectICException extends Exception {
	
	public RejectICException() {
		super();
	}
	
	public RejectICException(String msg) {
		super(msg);
	}
}
