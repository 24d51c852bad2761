/*
 * A MessagingException subtype built only from a message; it adds no state.
 */
package com.selravia.ics.tip;

public class NoMoreFileException extends MessagingException {
	
	public NoMoreFileException(String msg) {
		super(msg);
	}

}
