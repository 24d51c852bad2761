package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.threadmanagement.SendSession;

import javax.ejb.EJBObject;

/**
 * Remote interface for the SendQueueEJB class.
 */

public interface SendQueue extends EJBObject {
	
	/**
	 * @param sendSession
	 * @return boolean
	 */
	public boolean process(SendSession sendSession)
			throws java.rmi.RemoteException;

}
