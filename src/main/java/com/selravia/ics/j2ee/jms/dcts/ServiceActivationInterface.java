package com.selravia.ics.j2ee.jms.dcts;

import java.io.Serializable;

/**
 * Interface to be implemented to process incoming events into the TG
 * 
 *
 */
public interface ServiceActivationInterface extends Serializable {
	/**
	 * Process the incoming event
	 * @param eventFeed
	 * @throws Exception
	 */
	public void process(TGEventFeedEvent eventFeed) throws Exception;
}
