package com.selravia.ics.j2ee.jmx;

import java.util.List;
import java.util.Map;

/**
 * Interface to the JMX adapter that provides the service interfaces to get the JMS Information.
 */
public interface IJMXAdapter {

	/**
	 * Populate the MBeanSever & Operation Context objects.
	 */
	public void refreshState() throws JMXException;

	/**
	 * @return Map of Key:Server name, Value: JVM Runtime mbean objects
	 */
	public Map getManagedServers() throws JMXException;

	/**
	 * @return Map of Key:Server name, Value: JVM Runtime mbean objects
	 */
	public Map getLocalManagedServers() throws JMXException;

	/**
	* Get JMS Queue message count.
	* 
	* @param targetName
	* @param pendingMessagesOnly
	*/
	public int getJMSQueueMessageCount(String targetName, boolean pendingMessagesOnly) throws JMXException;

	/**
	* Get JMS LDQueue message count.
	* 
	* @param targetName
	* @param pendingMessagesOnly
	*/
	public int getJMSLDQueueMessageCount(String targetName, boolean pendingMessagesOnly) throws JMXException;
	
	/**
	 * Get a List of all JMS TOPIC Durable Subscribers of type List of DurableSubscriberDTOs
	 */
	public List getJMSTopicDurableSubscribers() throws JMXException;

	/**
	 * Gets the NORMAL/LDQueue members from the JMX.
	 */
	public Map getJMSDistributedQueueMembers(String poolName,boolean ldQueue) throws JMXException;
	
}
