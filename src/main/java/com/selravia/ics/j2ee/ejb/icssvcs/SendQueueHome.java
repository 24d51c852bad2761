package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * Home interface for Enterprise Bean: SendQueue
 */
public interface SendQueueHome extends javax.ejb.EJBHome {
	/**
	 * Creates an instance of the SendQueue session bean.
	 */
	SendQueue create() throws javax.ejb.CreateException,
			java.rmi.RemoteException;
}
