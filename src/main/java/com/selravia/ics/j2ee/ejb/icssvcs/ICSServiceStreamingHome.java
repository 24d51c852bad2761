/*
 * Home interface that clients use to create the remote streaming session bean through its create
 * method.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

/**
 * The home interface for the remote streaming EJB.
 */
public interface ICSServiceStreamingHome extends javax.ejb.EJBHome {
    com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming create() throws javax.ejb.CreateException, RemoteException;

}
