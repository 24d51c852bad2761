/*
 * Remote interface with two process overloads, one taking DCTS session data and one taking a
 * DCTSSession, each returning a success flag.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.threadmanagement.DCTSSession;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DCTSQueue extends EJBObject
{
   boolean process( DCTSPSessionData data )
      throws RemoteException;
   boolean process( DCTSSession dctsSession )
      throws RemoteException;
}
