/*
 * Remote EJB interface whose process call handles one feed event and returns a boolean result.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface TGEventFeedServiceActivator  extends EJBObject  
{
  public boolean process(TGEventFeedEvent baseEvent) throws RemoteException;  
}
