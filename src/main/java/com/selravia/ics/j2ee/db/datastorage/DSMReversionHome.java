/*
 * EJB home interface whose create method returns a DSMReversion remote object; DSMReversionUtility
 * looks it up by JNDI name and calls create before running the reversion.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/*******************************************************************************
   This interface defines DSM's home functionality exposed as an EJB. This
   functionality is used to create instances of the service which provides:
   run reversion.

   @see DSMReversion
*******************************************************************************/
public interface DSMReversionHome extends EJBHome
{
    public DSMReversion create() throws CreateException, RemoteException;
}
