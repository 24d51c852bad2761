package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * Home interface for Enterprise Bean: ICSEventStatusUpdate
 */
public interface ICSEventStatusUpdateHome extends javax.ejb.EJBHome
{
    /**
     * Every created bean gets a new ThreadSessionContext in ejbCreate.
     */
    public ICSEventStatusUpdate create()
    throws javax.ejb.CreateException, java.rmi.RemoteException;
}
