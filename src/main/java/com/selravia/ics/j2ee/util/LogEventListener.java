/*
 * Callback contract for receiving each LogEvent as it is delivered.
 */
package com.selravia.ics.j2ee.util;

public interface LogEventListener
{
	/**
	 * Receives a log event.
	 * @param e the event
	 */
	public void logEvent(LogEvent e);
}
