/*
 * Stand-in for the common event-management library (com.selravia.common.event.management), which
 * no package registry serves. Thrown by EventPublishICS.publish, and by TGEventServiceClient and
 * TGEventPublishDelegate themselves.
 */
package com.selravia.common.event.management;

/**
 * An event could not be published.
 */
public class EventPublishException extends Exception
{
	static final long serialVersionUID = 1L;

	public EventPublishException(String sMessage)
	{
		super(sMessage);
	}
}
