/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves. The publisher handle that TGEventServiceClient publishes through.
 */
package com.selravia.services.event.publisher;

import com.selravia.services.event.data.EventVersion;

/**
 * Publishes event documents.
 */
public interface IEventPublisher
{
	/**
	 * Publishes one event document.
	 *
	 * @param sEventXML the event document
	 * @param version name and version of the event
	 */
	public void publishEvent(String sEventXML, EventVersion version)
		throws EventPublisherException;
}
