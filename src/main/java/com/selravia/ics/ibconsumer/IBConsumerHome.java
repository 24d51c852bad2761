package com.selravia.ics.ibconsumer;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote interface for the IBConsumer Session EJB component's home object. 
 */
public interface IBConsumerHome extends EJBHome {
	/**
	 * Defined by the EJB Specification, this is the means for instantiating
	 * the IBConsumer bean to a remote calling client.
	 * 
	 * @return IBConsumer The remote reference to the IBConsumer bean component.
	 * @throws CreateException
	 * @throws RemoteException
	 */
	IBConsumer create() throws CreateException, RemoteException;
}
