package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * Home interface for Enterprise Bean: MBXEventQueueAdmin
 */
public interface MBXEventQueueAdminHome extends javax.ejb.EJBHome {
	/**
	 * EJB Create call to create an instance of MBXEventQueueAdminEJB.
	 */
	MBXEventQueueAdmin create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
