package com.selravia.ics.j2ee.db.datastorage;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/*******************************************************************************
   This interface defines DSM's remote functionality exposed as an EJB. This
   functionality is used to run reversion maintenance.
*******************************************************************************/
public interface DSMReversion extends EJBObject
{
   /***************************************************************************
      This method runs the reversions.
   ***************************************************************************/
   public void runReversion() throws RemoteException;
}
