/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves. It keeps only what TGEventServiceClient calls: the name and version of
 * an event handed to IEventPublisher.publishEvent.
 */
package com.selravia.services.event.data;

/**
 * Name and version of one published event.
 */
public class EventVersion
{
	private String sEventName;
	private String sVersion;

	/**
	 * @param sEventName the event type, e.g. "icsmailboxed"
	 * @param sVersion the event version, or null when the publisher has none
	 */
	public EventVersion(String sEventName, String sVersion)
	{
		this.sEventName = sEventName;
		this.sVersion = sVersion;
	}

	/**
	 * @return the event type
	 */
	public String getEventName()
	{
		return sEventName;
	}

	/**
	 * @return the event version, or null
	 */
	public String getVersion()
	{
		return sVersion;
	}
}
