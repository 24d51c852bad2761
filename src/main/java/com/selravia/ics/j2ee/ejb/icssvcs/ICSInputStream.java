package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.NotTransactionOwnerException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.valueobjects.ICMetaData;

/**
 * The ICSInputStream interface for providing the objects content
 * within a clients native programming language.
 */
public interface ICSInputStream extends javax.ejb.EJBObject {

    /**
     * Gets an object from the service.
     * 
     * @param  bytesRequested
     * @return  object data
     * @exception  java.io.IOException
     * @exception  java.rmi.RemoteException
     */
    public byte [] read ( int bytesRequested ) throws java.io.IOException,java.rmi.RemoteException;

    /**
     * Returns the number of bytes available.
     * 
     * @return  available bytes.
     * @exception  java.io.IOException
     * @exception  java.rmi.RemoteException
     */
    public int available() throws java.io.IOException,java.rmi.RemoteException;

    /**
     * Skips bytes of input.
     * 
     * @param  bytesToSkip
     * @return number of bytes actually skipped.
     * @exception  java.io.IOException
     * @exception  java.rmi.RemoteException
     */
    public long skip(long bytesToSkip) throws java.io.IOException, java.rmi.RemoteException;

    /**
     * Closes the data stream.
     * 
     * @exception  java.io.IOException
     * @exception  java.rmi.RemoteException
     */
    public void close() throws java.io.IOException,java.rmi.RemoteException;

    /**
     * Returns IC log number associated with input stream.
     * 
     * @return  log number
     * @exception  java.rmi.RemoteException
     */
    public long getLogNum() throws java.rmi.RemoteException;
    
    /**
     * Provides 0..n meta data elements.
     * 
     * @return  0..n meta data elements
     * @exception  java.rmi.RemoteException
     */
    public ICMetaData[] getMetaData() throws java.rmi.RemoteException;

    /**
     * INTERNAL!!! Used for transactional support.  This method should be
     * called when the data stream has been successfully processed.
     * 
     * @exception  java.rmi.RemoteException
     */
    public void commit()
    throws com.selravia.ics.exceptions.NoTransactionException,com.selravia.ics.exceptions.NotTransactionOwnerException,com.selravia.ics.exceptions.TransactionException,java.rmi.RemoteException;  
    
    /**
     * INTERNAL!!! Used for transactional support.  This method should be
     * called when this objects data stream needs to be returned to the source.
     * 
     * @exception  java.rmi.RemoteException
     */
    public void rollback()
    throws NoTransactionException,NotTransactionOwnerException,TransactionException,java.rmi.RemoteException;

}
