package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.CrossNodeOBQueueEventException;
import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.RequeueException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.jms.CrossNodeMetaData;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ImportDataResult;
import com.selravia.ics.valueobjects.ImportMetaData;
import com.selravia.ics.valueobjects.RecvOptionData;
import com.selravia.ics.valueobjects.ReversionStatus;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * This is an interface for retrival of interchanges
 *
 */
public interface ICSServiceSupportInterface
{
    /**
     * Returns an interchange or a segment of an interchange based on <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param lUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return A file that represents the interchange or interchange segment.
     * @exception ReceiveException
     * @exception RemoteException
     */
    public File getInterchange(long lUserNumber,
            long lLogNumber, int nStartSegment, int nEndSegment)
            throws ReceiveException, RemoteException;
    /**
     * Returns an interchange or a segment of an interchange based on <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param sUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return A file that represents the interchange or interchange segment.
     * @exception ReceiveException
     * @exception RemoteException
     */
    public File getInterchange(String sUserNumber,
            long lLogNumber, int nStartSegment, int nEndSegment)
            throws ReceiveException, RemoteException;
    /**
     * Requeues an interchange's received file for send from the Receive Archive.
     *
     * @param lUserNumber   the user number of the original transmission sender.
     * @param lLogNumber    the received log number of the original transmission.
     * @param nStartSegment the start segment to be retrieved.
     * @param nEndSegment   the end segment to be retrieved.
     * @return  the log number of the requeued interchange.
     * @throws RequeueException if the requested interchange could not be requeued for send
     * @throws RemoteException  a generic communications exception with this bean.
     *
     */
    public long requeueData(long lUserNumber,long lLogNumber,
            int nStartSegment, int nEndSegment)
            throws RequeueException, RemoteException;
    /**
     * Requeues an interchange's received file for send from the Receive Archive.
     *
     * @param sUserNumber   the user number of the original transmission sender.
     * @param lLogNumber    the received log number of the original transmission.
     * @param nStartSegment the start segment to be retrieved.
     * @param nEndSegment   the end segment to be retrieved.
     * @return  the log number of the requeued interchange.
     * @throws RequeueException if the requested interchange could not be requeued for send
     * @throws RemoteException  a generic communications exception with this bean.
     *
     */
    public long requeueData(String sUserNumber,long lLogNumber,
            int nStartSegment, int nEndSegment)
            throws RequeueException, RemoteException;
   /**
     * Returns an interchange or a segment of an interchange based on <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param lUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return An InputStream from which to read the interchange or interchange segment.
     * @exception ReceiveException
     * @exception RemoteException
     */
    public ICSInputStream getInterchangeAsStream(long lUserNumber,long lLogNumber,
            int nStartSegment, int nEndSegment)
            throws ReceiveException, RemoteException;
    /**
     * Returns an interchange or a segment of an interchange based on <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param sUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return An InputStream from which to read the interchange or interchange segment.
     * @exception ReceiveException
     * @exception RemoteException
     */
    public ICSInputStream getInterchangeAsStream(String sUserNumber,long lLogNumber,
            int nStartSegment, int nEndSegment)
            throws ReceiveException, RemoteException;
    /**
     * Will rollback a delivered segment completing immediately after a send file is streamed
     * and submitted to ICS.
     *
     * @param lUserNumber
     * @param lLogNumber
     * @throws NoTransactionException
     * @throws TransactionException
     * @throws RemoteException
     */
    public void rollback(long lUserNumber, long lLogNumber)
        throws NoTransactionException, TransactionException, RemoteException;
    /**
     * Requeues an interchange for use within a server side contextual reversion process that requires the input
     * interchange data to be defaulted.
     *
     * @param lUserNumber   the user number of the original transmission sender.
     * @param lLogNumber    the received log number of the original transmission.
     * @param nStartSegment the start segment to be retrieved.
     * @param nEndSegment   the end segment to be retrieved.
     * @return  the log number of the requeued interchange.
     * @throws RequeueException if the requested interchange could not be requeued for send
     * @throws RemoteException  a generic communications exception with this bean.
     *
     */
    public long requeueDataForRedirectReversion(long lUserNumber,
            long lLogNumber, int nStartSegment, int nEndSegment)
            throws RequeueException, RemoteException;
    /**
     * Generates a reversion processing contextual file that defaults the reversion arguments to the ICS
     * reversion process.
     *
     * @param sFullyQualifiedUserHome The fully qualified user home directory.
     * @param bIncludeAll Whether all entries are included.
     * @return The status of the reversion list generation.
     * @exception RemoteException
     */
    public ReversionStatus generateURETLists(String sFullyQualifiedUserHome,
            boolean bIncludeAll)
            throws RemoteException;
    /**
     * Reverts the interchage processing contextually by streaming the interchanges through the reversion
     * process as defined within the reversion input file. This method submits the reversion request and is
     * contextually associated with the TO User.
     *
     * @param bytearrReversionFile A byte array consisting of the reversion request data to be processed.
     * @return whether the reversion request was run.
     * @exception RemoteException
     */
    public boolean runReversionFile(byte[] bytearrReversionFile)
            throws RemoteException;
    /**
     * Returns an interchange or a segment of an interchange based on <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param lUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return An InputStream from which to read the interchange or interchange segment.
     * @exception ReceiveException
     * @exception RemoteException
     */
    public ICSInputStream getFormattedInterchangeAsStream(long lUserNumber, long lLogNumber,
            int nStartSegment, int nEndSegment,
            RecvOptionData recvOptionData, long lInternalUserNumber)
            throws ReceiveException, RemoteException;
    /**
     * Returns an interchange or a segment of an interchange based on <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param sUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return An InputStream from which to read the interchange or interchange segment.
     * @exception ReceiveException
     * @exception RemoteException
     */
    public ICSInputStream getFormattedInterchangeAsStream(String sUserNumber, long lLogNumber,
            int nStartSegment, int nEndSegment,
            RecvOptionData recvOptionData, long lInternalUserNumber)
            throws ReceiveException, RemoteException;
    /**
     * Primarily used to support Image Broadcaster. This broadcaster message broadcasts an image
     * file to a configured audience list. This service is used for simple send processing to enable Image
     * broadcasting.
     * @param lUserNumber
     * @param lLogNumber
     * @param nStartSegment
     * @param nEndSegment
     * @param sImageName
     * @return boolean
     * @throws RemoteException
     */
    public boolean requeueImageBroadcast(long lUserNumber, long lLogNumber,
        int nStartSegment, int nEndSegment, String sImageName) throws RemoteException;
    /**
     * Reactivates a node unknown interchange.
     * @param lUserNumber
     * @param lLogNumber
     * @param nStartSegment
     * @param nEndSegment
     * @return boolean
     * @throws RemoteException
     */
    public boolean reactivateInterchange(long lUserNumber, long lLogNumber,
        int nStartSegment, int nEndSegment) throws RemoteException;
    /**
     * Returns an ICS Interchange Log meta data for a interchange or interchange segment
     * based on the <code>lLogNumber</code>
     * <code>nStartSegment</code> and <code>nEndSegment</code>.
     * Passing <code>nStartSegment</code> value as 0 will get the whole interchange (transmission).
     *
     * @param lUserNumber The user number of the receiver.
     * @param lLogNumber  The received logNumber of the interchange or interchange segment.
     * @param nStartSegment The start segment to retrieve.
     * @param nEndSegment The end segment to retrieve.
     * @return meta data of the interchange or interchange segment.
     * @exception RemoteException
     */
    public ICMetaData getInterchangeMetaData(long lUserNumber,
            long lLogNumber, int nStartSegment, int nEndSegment)
            throws RemoteException;
    /**
     * Returns an ICS Interchange Log meta data for a interchange or interchange segment.
     *
     * @param key The submitted key of the interchange segmentKey or interchangeKey.
     * @return meta data of the interchange segmentKey or interchangeKey.
     * @exception RemoteException
     */
    public ICMetaData getInterchangeMetaData(String key)
        throws RemoteException;
    /**
     * Returns the service object URL reference (centralUrl or localURL) that
     * have been configured in the tproperties file as either a "central" or "local"
     * access method for a machine identified by the sAddress argument. The
     * sAddress argument must be in canonical AX format. The cAccess method may be
     * either 'C' for central or 'L' for local.
     * @param sAddress the service object parameter name of the form "cluster:ax"
     * @param cAccessMethod the access method to which the bridge service needs to route
     * @return the service object URL requested or null if not found
     * @throws RemoteException
     */
    public String getBridgeServiceReference(String sAddress, char cAccessMethod)
            throws RemoteException;
    /**
     * Returns the names of the configured nodes.
     *
     * @return the names of the configured nodes.
     * @throws RemoteException
     *
     */
    public String[] getConfiguredESNodeIds()
        throws RemoteException;
    /**
     * Returns the default Node that has been configured in the tproperties file on the local
     * node instance.
     *
     * @return the default Node ES Name as configured for the local node.
     * @throws RemoteException
     */
    public String getDefaultESNodeId()
        throws RemoteException;
    /**
     * Sends logging informstion to the remote node for periodic contextual processing.
     *
     * @param sESNodeName A String argument that contains the target Portal Node's name to send logging
     * information to.
     * @param lLogNumber The log number of the interchange.
     * @param sMessageType The type of the logging message.
     * @param crossNodeMetaData A CrossNodeMetaData argument that contains ICS Log Meta Data.
     * @throws CrossNodeOBQueueEventException A CrossNodeOBQueueEventException argument to
     * capture logging request exception.
     * @throws RemoteException
     */
    public void createCrossNodeOBQueueEvent(String sESNodeName, long lLogNumber, String sMessageType,
        CrossNodeMetaData crossNodeMetaData)
        throws CrossNodeOBQueueEventException, RemoteException;
    /**
     * Imports interchange meta data for a trading partner into the Active Logs table.
     *
     * @param sUserNumber - The ICS Portal User Number of the trading partner
     * @param importMetaData - The Meta Data import specification object
     * @return the result of the import
     * @throws UserAuthenticationException
     * @throws RemoteException
     */
    public ImportDataResult importInterchangeMetaData(String sUserNumber,
    		ImportMetaData importMetaData)
    	throws UserAuthenticationException, RemoteException;
    /**
     * Returns the system generated date/time after the cleanup has been performed
     * @param sMailboxId
     * @return System generated date/time after the cleanup has been performed
     * @throws UserAuthenticationException
     * @throws RemoteException
     */
    public Date cleanupMailbox(String sMailboxId)
            throws UserAuthenticationException, RemoteException;
}
