/*
 * Remote interface whose process call takes an array of strings.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface BinRelAdder extends EJBObject
{
   void process(String[] data)
      throws RemoteException;
}
