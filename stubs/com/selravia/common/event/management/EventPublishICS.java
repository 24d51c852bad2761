/*
 * Stand-in for the common event-management library (com.selravia.common.event.management), which
 * no package registry serves; it published ICS events to webMethods, which is not here. This
 * stand-in keeps each event as a file instead, through the stand-in TG Event Service publisher:
 * in <root>/<event category>/<event type>-<unique>.xml, where <root> is the system property
 * com.selravia.services.event.root.dir (TGEventServiceClient copies it from
 * TGEventPublish.properties when PublishEventsToTGES is on; otherwise set it with -D).
 */
package com.selravia.common.event.management;

import com.selravia.services.event.data.EventVersion;
import com.selravia.services.event.publisher.EventPublisherConfiguration;
import com.selravia.services.event.publisher.EventPublisherException;
import com.selravia.services.event.publisher.EventPublisherFactory;

/**
 * Publishes ICS event documents.
 */
public class EventPublishICS
{
	private EventPublishICS()
	{
	}

	/**
	 * Publishes one event document.
	 *
	 * @param sEventCategory the document category, e.g. "ICS TG Event Feed"
	 * @param sDocument the event document
	 * @param sEventType the event type, e.g. "icsmailboxed"
	 */
	public static void publish(String sEventCategory, String sDocument, String sEventType)
		throws EventPublishException
	{
		try
		{
			EventPublisherFactory.getInstance().getEventPublisher(new EventPublisherConfiguration(sEventCategory)).publishEvent(sDocument, new EventVersion(sEventType, null));
		}
		catch (EventPublisherException e)
		{
			throw new EventPublishException(e.getMessage());
		}
	}
}
