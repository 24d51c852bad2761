/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves. The configuration of one publisher instance: its name, which names the
 * folder its events are kept in, and the audit and retry switches TGEventServiceClient sets.
 */
package com.selravia.services.event.publisher;

/**
 * Settings of one named publisher instance.
 */
public class EventPublisherConfiguration
{
	private String sPublisherInstance;

	/**
	 * @param sPublisherInstance the publisher instance name, e.g. "TGMSPublisherInstance"
	 */
	public EventPublisherConfiguration(String sPublisherInstance)
	{
		this.sPublisherInstance = sPublisherInstance;
	}

	/**
	 * @return the publisher instance name
	 */
	public String getPublisherInstance()
	{
		return sPublisherInstance;
	}

	/**
	 * The stand-in keeps every event it is given, so it has no separate audit to switch.
	 */
	public void enableEventAudit(boolean bEnable)
	{
	}

	/**
	 * The stand-in publishes once; a failure is always reported to the caller.
	 */
	public void enableRetryOnFailure(boolean bEnable)
	{
	}
}
