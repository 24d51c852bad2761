/*
 * Home for the trusted node bean; create() returns the ICSTrustedNode remote, whose streaming
 * calls ICSTrustedNodeOutputStream defines.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the trusted node bean.
 */

public interface ICSTrustedNodeHome extends EJBHome {
    public ICSTrustedNode create()
        throws CreateException, RemoteException;
}
