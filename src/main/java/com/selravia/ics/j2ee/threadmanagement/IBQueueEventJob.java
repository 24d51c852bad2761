/*
 * Abstract job whose subclasses turn a queue event into an IBResponse through
 * processImageBroadcast, keeping the result in response for getIBResponse.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.valueobjects.IBResponse;

abstract public class IBQueueEventJob extends QueueEventJob {
    
    abstract public IBResponse processImageBroadcast( BaseQueueEvent event );

	public IBResponse getIBResponse() {
		return response;
	}
    
	protected IBResponse response = null;
    
} // IBQueueEventJob
