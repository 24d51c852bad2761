package com.selravia.ics.callback;

public class ICHandlerException extends Exception {
	
	/**
	 * Must stay equal on both RMI ends, or the exception cannot be deserialized when it crosses
	 * the wire.
	 */
	final static long serialVersionUID = 2003070200000000000L;
	/**
	 * Default class constructor. 
	 */
	public ICHandlerException(){
		super();
	}

	/**
	 * Creates an ICHandlerException with a message text.
	 * @param messageText java.lang.String
	 * The messageText string overrides the default exception message text
	 * for the ICHandlerException.
	 */
	public ICHandlerException(String messageText) {
		super(messageText);
	}

	/**
	 * Creates an ICHandlerException with the specified root cause 
	 * exception.
	 * @param messageText java.lang.String
	 * The messageText String overrides the default exception text for the 
	 * ICHandlerException.
	 * @param rootCause java.lang.Throwable
	 * The rootCause Throwable object is the root cause for this exception. 
	 */
	public ICHandlerException(String messageText, Throwable rootCause) {
		// Keeps the root cause chained, so getCause() returns it on the receiving side.
		super(messageText, rootCause);
	}
}
