package com.selravia.ics.j2ee.jmx;

/**
 * JMXException is an exception thrown by ICS when Error occurs while adapting the WebLogic 9.X  Adapter to JMX Adapter.
 */
public class JMXException extends Exception {


	/**
	 * Constructor for JMXException passing the exception.
	 * @param e Exception
	 */
	public JMXException(Exception e) {
		// Keeps the wrapped exception as the cause so its stack trace is preserved.
		super(e);
	}

	/**
	 * Default Constructor for JMXException.
	 */
	public JMXException() {
		super();
	}
}
