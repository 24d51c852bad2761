/*
 * Streaming send contract shared by the trusted node bean and its remote interface: open once,
 * write any number of chunks, close, then commit to send and get the log number; getStatusCode
 * reports the result of the commit.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.InvalidDataTypeException;
import com.selravia.ics.exceptions.InvalidPriorityException;
import com.selravia.ics.exceptions.InvalidProtocolSequenceException;
import com.selravia.ics.valueobjects.ICSTrustedNodeSession;
import com.selravia.ics.valueobjects.SendOptionData;

import java.rmi.RemoteException;

/**
 * Streaming send operations offered to trusted nodes.
 */

public interface ICSTrustedNodeOutputStream {
    public long open(ICSTrustedNodeSession session,
        SendOptionData sod)
        throws InvalidPriorityException, InvalidDataTypeException, RemoteException;
    /**
     * Needs a prior successful open.
     */
    public void write(byte[] bytearr, int nOffset, int nNumBytes)
        throws InvalidProtocolSequenceException, RemoteException;
    public long close()
        throws InvalidProtocolSequenceException, RemoteException;
    public long commit()
        throws InvalidProtocolSequenceException, RemoteException;
    public int getStatusCode() throws RemoteException;
}
