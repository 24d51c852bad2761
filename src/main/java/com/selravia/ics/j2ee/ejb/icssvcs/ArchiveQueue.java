/*
 * Remote interface that processes a user session and returns a success flag.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ArchiveQueue extends EJBObject
{
  boolean process( ICSUserSession userSession )
     throws RemoteException;
}
