/*
 * Home for the partnership bean; create() returns the remote ICSTradingPartnership.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ICSTradingPartnershipHome extends EJBHome {
    public ICSTradingPartnership create()
        throws CreateException, RemoteException;
}
