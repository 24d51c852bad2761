package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.jms.dcts.BasicEventValueObject;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedDelegate;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedQueueServiceLocator;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceProperties;
import com.selravia.ics.j2ee.util.ICSLogger;

/**
 * TGFeedQueueEventJob implements the abstract base class QueueEventJob to provide
 * the TG event feed queue specific processing.
 */
public class TGFeedQueueEventJob extends QueueEventJob
{
	/**
	 * Performs the processing of the BasicEventValueObject.
	 *
	 * @param queueEvent the queue event to process.
	 * @return true if the event was queued, false on error.
	 */
	@Override
	public boolean process(BaseQueueEvent queueEvent)
	{
		// True means the event was handed to the delegate. The service properties are cloned on
		// every call. On failure the locator, if one was obtained, is shut down, and
		// clearPropInstance is called before returning false.
		TGEventFeedQueueServiceLocator svcLocator = null;
		try
		{
			BasicEventValueObject bevo = (BasicEventValueObject)queueEvent.getSerializableObject();
			TGEventFeedServiceProperties props = new TGEventFeedServiceProperties(queueProperties.getServicePropsClone());
			svcLocator = TGEventFeedQueueServiceLocator.getInstance(props);
			TGEventFeedDelegate.queueEvent("CSR", bevo, svcLocator);
		}
		catch (Throwable t)
		{
			ICSLogger.error(0, "SYSTEM", "Error occurred during the run method of the TGFeedQueueEventJob.", t);
			if (svcLocator != null)
				svcLocator.shutdown();
			TGEventFeedQueueServiceLocator.clearPropInstance();

			return false;
		}
		return true;
	}
}
