/*
 * Remote interface through which clients replace or read an entity's tracked fields, passing them
 * as one TGEventTrackingInfo value object per call.
 */
package com.selravia.ics.j2ee.ejb.entity;

import com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface TGEventTrackingEntity extends EJBObject
{
   public void setTrackingInformation( TGEventTrackingInfo info )
      throws RemoteException;
   public TGEventTrackingInfo getTrackingInformation()
      throws RemoteException;
}
