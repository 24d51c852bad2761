package com.selravia.ics.dctsp;

/**
 * Failover queue for DCTSP messages.
 *
 */
public class DCTSPFailoverQueue {
	
	/**
	 * Queues the message; currently does nothing.
	 * 
	 */
	public void queueMessage(DCTSPSessionData data) {
		return;
	}	
}
