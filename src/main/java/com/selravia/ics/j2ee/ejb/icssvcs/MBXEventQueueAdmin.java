package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.UnknownEventQueueException;
import com.selravia.ics.valueobjects.MBXEventQueueData;

import javax.ejb.EJBObject;

/**
 * Remote interface for the MBXEventQueueAdminEJB class. Responsible for adminstrating mailbox 
 * alert service event queues.
 */

public interface MBXEventQueueAdmin extends EJBObject {
	
	/**
	 * Returns the configured queues' "EventName" values, not their queue names. These are the
	 * names that registerUserForService accepts.
	 */
	public String[] getConfiguredEventQueues() throws java.rmi.RemoteException;
		
	/**
	 * @param userno
	 */
	public void registerUserForService(long userno, MBXEventQueueData eventQueueData) throws UnknownEventQueueException, com.selravia.ics.exceptions.ServiceException, java.rmi.RemoteException;
		
	/**
	 * @param userno
	 */
	public void unregisterUserFromService(long userno, String eventQueue) throws com.selravia.ics.exceptions.ServiceException, java.rmi.RemoteException;
		
	/**
	 * @param userno
	 * @return com.selravia.ics.valueobjects.MBXEventQueueData[]
	 */
	public com.selravia.ics.valueobjects.MBXEventQueueData[] getUserServices(long userno) throws com.selravia.ics.exceptions.ServiceException, java.rmi.RemoteException;
}
