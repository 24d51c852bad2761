package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;

import java.io.Serializable;

/**
 * Data container class for encapsulating a CrossNodeMetaData object and the corresponding
 * ICSUserSession that originated the cross node communications.
 */
public class CrossNodeOBQueueEventData implements Serializable 
{
	/**
	 * Serializing this container also writes the meta data and session it holds.
	 */
	private static final long serialVersionUID = 1L;

	private CrossNodeMetaData metaData;
	private ICSUserSession userSession;
	
	/**
	 * Base constructor.
	 * 
	 * @param metaData The meta data to transmit to the remote node
	 * @param userSession The user session associated with this meta data
	 */
	public CrossNodeOBQueueEventData( CrossNodeMetaData metaData, ICSUserSession userSession)
	{
		// Nothing is null-checked here. CrossNodeOBQueueJob treats a null session or null meta
		// data as a bad event and drops it from the queue.
		this.metaData = metaData;
		this.userSession = userSession;
	}
	
	/**
	 * Obtain the CrossNodeMetaData object supplied in this container.
	 * 
	 * @return the CrossNodeMetaData object supplied in this container
	 */
	public CrossNodeMetaData getCrossNodeMetaData()
	{
		return metaData;
	}
	
	/**
	 * Obtain the ICSUserSession object supplied in this container.
	 * 
	 *  @return the ICSUserSession object supplied in this container
	 */
	public ICSUserSession getUserSession()
	{
		return userSession;
	}
}
