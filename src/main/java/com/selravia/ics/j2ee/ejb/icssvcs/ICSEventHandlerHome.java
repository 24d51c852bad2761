package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * Home interface for Enterprise Bean: ICSEventHandler
 */
public interface ICSEventHandlerHome extends javax.ejb.EJBHome {
    /**
     * Creates a default instance of session bean: ICSEventHandler
     */
    public ICSEventHandler create()
    throws javax.ejb.CreateException,java.rmi.RemoteException;
}
