/*
 * Remote home that creates BinRelAdder beans, declaring creation and remote call failures.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BinRelAdderHome extends EJBHome
{
    public BinRelAdder create() throws CreateException, RemoteException;
}
