package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.valueobjects.EJBResponse;

import javax.jms.Message;

/**
 * Abstract base class for event relay jobs. Concrete implementations
 * supply the handling of the relayed JMS message.
 *
 */
public abstract class AbstractJMSEventRelayQueueEventJob extends QueueEventJob{

	/**
	 * Handles one relayed JMS message, and the returned response is the whole result for the
	 * caller.
	 */
	public abstract EJBResponse processMessage(Message message);

}
