package com.selravia.ics.ibconsumer.bar;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote interface for the BatchAdminReporting Session EJB component's home object. 
 * 
 */
public interface BatchAdminReportingHome extends EJBHome {
	
	/**
	 * Defined by the EJB Specification, this is the means for instantiating
	 * the BatchAdminReporting bean to a remote calling client.
	 * 
	 * @return BatchAdminReporting The remote reference to the BatchAdminReporting bean component.
	 * @throws CreateException
	 * @throws RemoteException
	 */
	BatchAdminReporting create() throws CreateException, RemoteException;
}
