package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * ICSService Home interface for ICSServiceEJB
 * @see com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceEJB
 * 
 */
public interface ICSServiceHome extends EJBHome
{
    /**
     * Creates an ICSService
     * @exception CreateException if any problem arises during create
     * @exception java.rmi.RemoteException if a remote communication error occurs
     */
    public ICSService create() throws CreateException,RemoteException ;
}
