/*
 * EJB home for the activator bean; create takes no arguments and returns its remote interface.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TGEventFeedServiceActivatorHome  extends EJBHome  
{
  public TGEventFeedServiceActivator create()throws CreateException,RemoteException;
  
}
