/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves. Thrown when the stand-in publisher cannot keep an event.
 */
package com.selravia.services.event.publisher;

/**
 * An event could not be published.
 */
public class EventPublisherException extends Exception
{
	static final long serialVersionUID = 1L;

	public EventPublisherException(String sMessage)
	{
		super(sMessage);
	}

	public EventPublisherException(String sMessage, Throwable cause)
	{
		super(sMessage, cause);
	}
}
