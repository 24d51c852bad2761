/*
 * Remote EJB interface through which callers report a status for an event UID, with overloads that
 * add detail, a delay and a server index to skip.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * Remote interface for Enterprise Bean: ICSEventStatusUpdate
 */
public interface ICSEventStatusUpdate extends javax.ejb.EJBObject {
    public int updateEvent ( String sEventUID, int nStatus ) throws java.rmi.RemoteException;
    public int updateEvent ( String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender ) throws java.rmi.RemoteException;
    /**
     * nExcludeServerID names a managed-server index that gets no relay.
     */
    public int updateEvent ( String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender, int nExcludeServerID ) throws java.rmi.RemoteException;
}
