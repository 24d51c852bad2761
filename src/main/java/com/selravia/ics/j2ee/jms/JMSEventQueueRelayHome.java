/*
 * EJB home whose create method returns a JMSEventQueueRelay, throwing CreateException or
 * RemoteException.
 */
package com.selravia.ics.j2ee.jms;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface JMSEventQueueRelayHome extends EJBHome 
{
	public JMSEventQueueRelay create() throws CreateException, RemoteException;
}
