package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * Home interface for Enterprise Bean: ImageForward
 */
public interface ImageForwardHome extends javax.ejb.EJBHome {
	/**
	 * Creates an instance of the ImageForward session bean.
	 */
	ImageForward create() throws javax.ejb.CreateException,
			java.rmi.RemoteException;
}
