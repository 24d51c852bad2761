/*
 * Home interface whose create method gives clients the remote support bean.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

public interface ICSServiceSupportHome extends javax.ejb.EJBHome {

    /**
     * Creates the remote support EJB.
     */
    ICSServiceSupport create() throws javax.ejb.CreateException, java.rmi.RemoteException;

}
