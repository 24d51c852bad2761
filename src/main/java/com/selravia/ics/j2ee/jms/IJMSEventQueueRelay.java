/*
 * Takes one JMS Message per call, returns an int, and may throw RemoteException.
 */
package com.selravia.ics.j2ee.jms;

import java.rmi.RemoteException;

import javax.jms.Message;

public interface IJMSEventQueueRelay 
{
	public int processEvent(Message msg) throws RemoteException;
}
