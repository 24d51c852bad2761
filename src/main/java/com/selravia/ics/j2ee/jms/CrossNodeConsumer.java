package com.selravia.ics.j2ee.jms;

/**
 * Interface instructing a consumer to process the cross node meta data provided. When multiple
 * threads are involved be sure to make all dependant code thread-safe.
 */
public interface CrossNodeConsumer
{
	/**
	 * Start processing the event. The return value informs JMS specifically how to handle the processing
	 * of the event.
	 * 
	 * @return true if the message has been successfully processed, false if the message should be returned to the queue and processed again.
	 */
	public boolean process(CrossNodeMetaData metaData);
}
