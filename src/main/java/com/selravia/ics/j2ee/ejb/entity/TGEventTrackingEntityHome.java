/*
 * Remote home that creates a tracking entity from a service reference and an event type, and finds
 * one by the matching composite primary key.
 */
package com.selravia.ics.j2ee.ejb.entity;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface TGEventTrackingEntityHome extends EJBHome
{

   public TGEventTrackingEntity create(String sref, String ett)
      throws RemoteException, CreateException;

   public TGEventTrackingEntity findByPrimaryKey(TGEventTrackingPrimaryKey key)
      throws RemoteException, FinderException;
}
