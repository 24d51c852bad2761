/*
 * Stateful session bean that takes one streamed send per cycle. Open records or reuses an XLOG
 * entry and opens a data sink, write copies client bytes into that sink, close finishes the sink,
 * and send hands the data on. The field nLastCall keeps that order: open is accepted only after
 * creation, authentication or a finished send, write only after open or write, and send only after
 * close. Data goes to a data-store stream when the EnableDSM property is set, and otherwise to a
 * temporary file in the user's home. For non-blocking synchronous sends, open also starts a send
 * thread fed through a pipe that write fills in parallel, and send commits that thread.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.icssvcs.ICSSvcsFactory;
import com.selravia.ics.j2ee.icssvcs.ISend;
import com.selravia.ics.j2ee.icssvcs.es.SynchronousSendThread;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.observers.send.SynchronousSendObserver;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.util.UserUtilities;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.naming.InitialContext;

/**
 * The streaming EJB which clients talk to for streamed sends.
 */
public class ICSServiceStreamingEJB implements SessionBean, SessionSynchronization, com.selravia.ics.j2ee.ejb.icssvcs.ICSSendOutputStream {
    
    /**
     * Call-state markers kept in nLastCall; open, write and send compare against them to reject
     * calls made out of order, and INIT is the state left by ejbCreate.
     */
    static private final int C_CALL_INIT                = -1;
    static private final int C_CALL_AUTHENTICATE_USER   = 0;
    static private final int C_CALL_OPEN                = 1;
    static private final int C_CALL_WRITE               = 2;
    static private final int C_CALL_CLOSE               = 3;
    static private final int C_CALL_SEND                = 4;

    /**
     * Last protocol step taken; send sets it to SEND in a finally block, so a new open is accepted
     * even when the send failed.
     */
    private int nLastCall = C_CALL_INIT;
   
    /**
     * Transient, so it is lost on passivation and rebuilt in ejbActivate; open binds the session
     * to it and authenticateUser resets it.
     */
    private transient ThreadSessionContext threadSessionContext;
    /**
     * We are going to store a sync thread when it exists so that during passivation
     * we can interrupt it.
     */
    private transient Thread lastSyncSendThread;

    private SessionContext ctx;
    
    private transient InitialContext initCtx = null;
    /**
     * Temporary data file, set only when the EnableDSM property is off; send passes its path as
     * the file name for delegated sends.
     */
    private File sendFile = null;
    /**
     * Sink that every write goes to, either the data-store stream or the temporary file stream;
     * close flushes, closes and nulls it.
     */
    private transient OutputStream sendFileOS = null;
    /**
     * Private clone of the session given to open, so the ILOG, synchronous flag and session data
     * set here stay on this copy.
     */
    private ICSUserSession userSession = null;
    private ICSUserSessionData userSessionData = null;
    /**
     * Guards close so the streams are flushed and closed only once per open, even if close is
     * called again.
     */
    private boolean bFileIsClosed = false;
    /**
     * True when open found an existing XLOG entry for this user and ILOG, or a legacy service
     * reference in the IC table; send then returns success without sending the data again.
     */
    private boolean bXLogRecFound = false;
    private transient ICSServiceEJB serviceEJB = null;
    private long lIDTN = 0L;
    private SendOptionData sod = null;
    /**
     * Data-store key or service reference used as the send file name when EnableDSM is on; for
     * synchronous sends it is also stored as the original send file key.
     */
    private String sKey = null;
    private DataStorageResult dsr = null;
    private SynchronousSendObserver sso = null;
    /**
     * Pipe feeding the synchronous send thread; open creates it only for non-blocking synchronous
     * sends, and otherwise it is null so write skips it.
     */
    private PipedOutputStream pos = null;
    /**
     * Sum of nNumBytes over all writes since open; close records it as the original file size for
     * asynchronous sessions.
     */
    private long lBytesWritten = 0L;
    private ArrayList arrListCalls = null;
    
    /**
     * EJB lifecycle activation.
     */
    public void ejbActivate() {
        // Transient fields come back null after passivation, so the context and observer are
        // recreated before the bean is used again.
        if (this.threadSessionContext == null) {
            this.threadSessionContext = new ThreadSessionContext();
        }
        if (this.sso == null) {
            this.sso = new SynchronousSendObserver();
        }
        this.lBytesWritten = 0L;
    }

    /**
     * EJB lifecycle passivation.  Closes the open streams and interrupts
     * any pending sync send thread.
     */
    public void ejbPassivate() {
        // Releases the observer, the pipe and the data sink in that order, then interrupts the
        // sync send thread; clearing the thread reference means a later send will not try to
        // commit it.
        try {
            if (this.sso != null) {
                this.sso.close();
                this.sso = null;
            }
            if (this.pos != null) {
                this.pos.close();
                this.pos = null;
            }
            if (this.sendFileOS != null) {
                this.sendFileOS.close();
                this.sendFileOS = null;
            }
            if (this.lastSyncSendThread != null) {
                try {
                    this.lastSyncSendThread.interrupt();
                    // We go ahead and get rid of the thread reference when we kill it.
                    this.lastSyncSendThread = null;
                } catch (Throwable t) {
                    ICSLogger.error("Error encountered during interruption of sync send thread during passivation.", t);
                }
            }
        } catch (java.io.IOException ioe) {
            ;
        }
    }

    /**
     * EJB lifecycle de-allocation.
     */
    public void ejbRemove() {
        // Same release order as passivation, but the sync send thread is only dropped here, not
        // interrupted.
        try {
            if (this.sso != null) {
                this.sso.close();
                this.sso = null;
            }
            if (this.pos != null) {
                this.pos.close();
                this.pos = null;
            }
            if (this.sendFileOS != null) {
                this.sendFileOS.close();
                this.sendFileOS = null;
            }
            this.lastSyncSendThread = null;
        } catch (java.io.IOException ioe) {
            ;
        }
    }

    /**
     * Required by EJB lifecycle.
     * @param ctx the session context for the current invocation
     */
    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Required by EJB lifecycle.
     */
    public void afterBegin() {
    }

    /**
     * Required by EJB lifecycle.
     * @param committed boolean indicating if the transaction was committed
     */
    public void afterCompletion(boolean committed) {
    }

    /**
     * Required by EJB lifecycle.
     */
    public void beforeCompletion() {
    }

    /**
     * Required by EJB lifecycle.
     */
    public void ejbCreate() {
        // Starts the protocol at INIT, so the first accepted calls are open or authenticateUser.
        threadSessionContext = new ThreadSessionContext();
        lBytesWritten = 0L;
        nLastCall = C_CALL_INIT;
    }

    /**
     * This method opens the input stream and returns the ILOG to the
     * Client.
     * @param session the session for the opening
     * @param sod the options for this sending session
     * @exception java.rmi.RemoteException if there is a failure
     * @return long the internal log for this session
     */
    public long open(ICSUserSessionInterface session, SendOptionData sod) throws java.rmi.RemoteException {
        String sSenderFileName = null;
        userSessionData = null;
        
        // The session is cloned before the protocol check, so the clone can supply the access
        // method for the failure message.
        userSession = (ICSUserSession) ((ICSUserSession)session).clone();
        // Open is accepted after creation, authentication or a completed send; after open, write
        // or close it is rejected, so one stream must be sent before another starts.
        if (nLastCall != C_CALL_INIT && nLastCall != C_CALL_SEND && nLastCall != C_CALL_AUTHENTICATE_USER) {
            String logMsg = "PROTOCOL FAILURE IN STREAMING EJB: OPEN called without INIT or SEND";
            if (userSession != null) {
                if (userSession.getAccessMethod() != '\0') {
                    logMsg += " Access Method was '" + userSession.getAccessMethod() + "'";
                }
            }
            ICSLogger.fatal(logMsg, new Throwable());
            throw new java.rmi.RemoteException(logMsg);
        }
        nLastCall = C_CALL_OPEN;
        ICSLogger.debug("ICSServiceStreamingEJB this: " + this + " ExecuteThread: " + Thread.currentThread());
        sKey = null;
        dsr = null;
        lBytesWritten = 0L;
        // Each open starts with a fresh key, data-store result, byte count and observer, so
        // nothing from a previous send carries over.
        sso = new SynchronousSendObserver();
        try {            
            this.threadSessionContext.setThreadSessionContext(userSession);
            ICSLogger.debug("ICSServiceStreaming.open invoked with send options: " + sod.toString());
            this.sod = sod;
            
            // Store original sender file name away for later audit log use
            sSenderFileName = this.sod.getFileName();            
            this.sod.setFileName(null);
            
            // This is data from EJB which can be deleted when sent
            this.sod.setDeleteFileOnSend(true);

            bFileIsClosed = false;
            // An ILOG of 0 means a new session and gets a fresh ILOG; a nonzero ILOG is kept and
            // leads to the XLOG lookup below, which may find and reuse a prior session.
            if (userSession.getILog() == 0) {
                lIDTN = ILogHelper.getILog();
                userSession.setILog(lIDTN);
            } else {
                lIDTN = userSession.getILog();
                ICSLogger.error("Caller passed ILOG of " + lIDTN + " - This will cause the system to look for a prior session with that ILOG.");
            }
            // Copied onto the session because close reads it to decide whether to record the
            // original file size.
            userSession.setSynchronous(sod.isSynchronous());
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            if ( serviceProps.getBooleanProperty("EnableDSM") ) {
                UserUtilities userUtil = new UserUtilities();
                // With storage location D the data store chooses the key on insert; otherwise the
                // next service reference becomes the key and is passed to insert. In both cases
                // the key becomes the send file name and the result's output stream becomes the
                // sink.
                if ("D".equals(userUtil.getStorageLocation())) {
                    ICSDataStore ids=new ICSDataStore(userSession.getUserNumber());                    
                    dsr=ids.insert();
                    sKey = dsr.getDSMKey();
                    sod.setFileName(sKey);  
                    sendFileOS = dsr.getOutputStream();
                    dsr.close();
                } else {
                    sKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
                    sod.setFileName(sKey);
                    ICSDataStore ids=new ICSDataStore(userSession.getUserNumber());
                    dsr=ids.insert(sKey);
                    sendFileOS = dsr.getOutputStream();
                    dsr.close();
                }
            } else {
                Date dtCurrent = new Date();
                // The name joins SND, the session ID, the ILOG and the minutes, seconds and
                // milliseconds of the current time; session 42 with ILOG 1001 at 12:34:56.789
                // gives SND4210013456789.tmp.
                SimpleDateFormat sdf = new SimpleDateFormat("mmssSSS");
                sendFile = new File(userSession.getFullyQualifiedUserHome(), "SND" + userSession.getSessionID() + lIDTN + sdf.format(dtCurrent) + ".tmp");
                sendFileOS = new FileOutputStream(sendFile);
            }
            XLogTable xLogTbl = new XLogTable();
            bXLogRecFound = false;
            // Looks up an existing XLOG entry for this internal user and ILOG; the result decides
            // between inserting a new row and reusing the old one.
            bXLogRecFound = xLogTbl.select(userSession.getInternalUserNumber(), userSession.getILog());
            //
            // We have to check the IC table if we were given a legacy service reference
            //
            if (!bXLogRecFound) {
                long lSrvRef = sod.getServiceReference();
                // Only positive references are tried, and the reference is zero-padded to 18
                // digits, so 12345 becomes 000000000000012345; a match in the IC table marks the
                // XLOG record as found, with the IC sender log number and status I.
                if (lSrvRef > 0) {
                    DecimalFormat df = new DecimalFormat("000000000000000000");
                    String sFormattedSrvcRef = df.format(lSrvRef);
                    ICTable icTbl = new ICTable();
                    if (icTbl.selectByInternalServiceRef(sFormattedSrvcRef)) {
                        ICSLogger.warn("Caller passed service reference of " + sFormattedSrvcRef + " - This was located in the IC and mapped to the XLOG table.");
                        bXLogRecFound = true;
                        xLogTbl.lLogNo = icTbl.lSenderLogNo;
                        xLogTbl.cStatus = 'I';
                    }
                }
            }
            // Created before the branch so that send and close always have session data, even when
            // an existing XLOG entry is reused.
            userSessionData = new ICSUserSessionData();
            if (!bXLogRecFound) {
                try {
                    xLogTbl = new XLogTable();
                    xLogTbl.lUserNo = userSession.getInternalUserNumber();
                    xLogTbl.lLogNo = userSession.getILog();
                    xLogTbl.lSessionID = userSession.getSessionID();
                    xLogTbl.lLogNo = userSession.getILog();
                    xLogTbl.dtSessionStart = new java.util.Date();
                    xLogTbl.cSessionType = 'S';
                    xLogTbl.cPriority = userSession.getPriority();
                    xLogTbl.cAccessMethod = userSession.getAccessMethod();
                    byte[] barr = sod.getSegmentTerminator();
                    // Empty or missing separators are stored as null; otherwise the bytes become a
                    // String in the platform default charset. The element and sub-element
                    // separators below follow the same rule.
                    xLogTbl.sSenderSegTerm = (barr == null || barr.length == 0 ? null : new String(sod.getSegmentTerminator()));
                    xLogTbl.lCharCnt = 0L;
                    xLogTbl.cStatus = 'P';
                    // The client file name column holds the user data file path when files are
                    // used, or the data-store key when EnableDSM is on.
                    if ( !serviceProps.getBooleanProperty("EnableDSM") ) {
                        xLogTbl.sClientFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName());
                    } else {
                        xLogTbl.sClientFileName = sKey;
                    }

                    xLogTbl.cSendBillCharge = sod.getSendBillingOption();
                    xLogTbl.cReceiveBillCharge = sod.getReceiveBillingOption();
                    xLogTbl.cStorageBillCharge = sod.getStorageBillingOption();
                    xLogTbl.cConnectOutBillCharge = sod.getConnectOutBillingOption();
                    xLogTbl.cSendDataType = sod.getDataType();
                    xLogTbl.bStripWhiteSpace = sod.getStripWhitespace();
                    if (sod.getServiceReference() != 0L) {
                        // Stored only when nonzero, as its decimal text.
                        xLogTbl.sSendServiceReference = "" + sod.getServiceReference();
                    }
                    xLogTbl.sSendSenderEDIAddress = sod.getSenderAddress();
                    xLogTbl.sSendReceiverEDIAddress = sod.getReceiverAddress();
                    xLogTbl.sControlNumber = sod.getSenderReference();
                    xLogTbl.sApplicationReference = sod.getApplicationReference();
                    xLogTbl.sSenderFileName = sSenderFileName;
                    xLogTbl.cDisablePostMailboxProcessing = sod.isPostMailboxProcessingDisabled() ? 'Y' : 'N';
                    xLogTbl.cSendBillSwitch = sod.isBillable() ? 'Y' : 'N';
                    barr = sod.getElementSeparator();
                    xLogTbl.sSenderElemSep = (barr == null || barr.length == 0 ? null : new String(barr));
                    barr = sod.getSubElementSeparator();
                    xLogTbl.sSenderSubElemSep = (barr == null || barr.length == 0 ? null : new String(barr));
                    xLogTbl.sParentServiceReference = sod.getLineage();
                    xLogTbl.sMsgClass = sod.getMessageClass();
                    // Flag indicating if this was a synchronous session
                    xLogTbl.cSendSessionType = sod.isSynchronous() ? 'S' : 'A';
                    // LSS white space handling
                    xLogTbl.bLSSWhiteSpace = sod.isLSSWhiteSpace();
                    xLogTbl.sCorrelationID = sod.getCorrelationID();
                    xLogTbl.sParentEventID = sod.getParentEventID();
                    // Only N or Y are copied; any other duplicate-check value leaves the column at
                    // its default.
                    if (sod.getDuplicateCheck() == 'N' || sod.getDuplicateCheck() == 'Y') {
                        xLogTbl.cDuplicateCheck = sod.getDuplicateCheck();
                    }
                    xLogTbl.bCBREnabled = sod.isRouteByContentEnabled();
                    // Reads the profile from the session argument, not from the clone.
                    if (session.getUserProfile() != null) {
                        xLogTbl.lMailSlotNo = session.getUserProfile().getMailslotNumber();
                    }
                    // The routing parent columns are filled only when the options carry a routing
                    // parent detail.
                    if (sod.getRoutingParentDetail() != null) {
                        xLogTbl.cRoutingParentStatus = sod.getRoutingParentDetail().getStatus();
                        xLogTbl.nRoutingParentErrorNumber = sod.getRoutingParentDetail().getErrorCode();
                        xLogTbl.sRoutingParentServiceReference = sod.getRoutingParentDetail().getInternalServiceReference();
                        xLogTbl.lRoutingParentSessionId = sod.getRoutingParentDetail().getSessionId();
                        xLogTbl.lRoutingParentLogNo = sod.getRoutingParentDetail().getIlog();
                    }
                    xLogTbl.insert();
                } catch (SQLException sqle) {
                    // The SQL error is logged with the session and user, then rethrown to the
                    // outer handler, which wraps it in a RemoteException.
                    ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "There was an attempt to create an XLOG entry with ILOG of " + userSession.getILog() + " which resulted in a SQL exception during insert.", sqle);
                    throw sqle;
                }
            } else {
                ICSLogger.warn("Caller passed ILOG of " + lIDTN + " - This USER/ILOG was located in the XLOG table.");
                // Adopts the log number from the found record, which for a legacy IC match is the
                // IC sender log number.
                userSession.setILog(xLogTbl.lLogNo);
                // For status C or E the method returns at once, before the synchronous pipeline is
                // set up; the sink stays open, so writes still succeed, and send later returns
                // success without resending.
                if (xLogTbl.cStatus == 'C' || xLogTbl.cStatus == 'E') {
                    ICSLogger.warn("Caller passed ILOG of " + lIDTN + " - This USER/ILOG was located in the XLOG table, and its status was [" + xLogTbl.cStatus + "]");
                    return userSession.getILog();
                }
            }
            userSessionData.setBlockingSynchronousSend(sod.isBlockingSynchronousSend());
            // Non-blocking synchronous sends start the delegated send now. The pipe becomes the
            // send service's output stream, the observer and key travel in the session data, and
            // the returned thread is kept so that send can commit it and passivation can interrupt
            // it.
            if (sod.isSynchronous() && !sod.isBlockingSynchronousSend()) {
                pos = new PipedOutputStream();
                sso.setSessionID(userSession.getSessionID());
                userSessionData.setMailboxingObserver(sso);
                userSessionData.setOriginalSendFileKey(sKey);
                ISend sendService = ICSSvcsFactory.getSendService(0);
                sendService.setOutputStream(pos);
                sendService.delegatedSend(userSession, sod, userSessionData);
                lastSyncSendThread = sendService.getSyncSendThread();
            }
        } catch (Throwable t) {
            // Any failure, including SQL errors, is logged and returned to the caller as a
            // RemoteException.
            ICSLogger.fatal("Unexpected error occurred in the open method of ICSServiceStreamingEJB.", t);
            throw new java.rmi.RemoteException("Unexpected error occurred in the open method of ICSServiceStreamingEJB.", t);
        }
        return userSession.getILog();
    }

    /**
     * Writes bytes from the client to the send stream.
     * @param bytearr the array of bytes to store - passed by calling client
     * @param nOffset the starting offset in the array to begin writing
     * @param nNumBytes the number of bytes to write from the array
     * @exception java.rmi.RemoteException if there is a failure
     */
    public void write(byte[] bytearr, int nOffset, int nNumBytes) throws java.rmi.RemoteException {

        // Write is accepted only straight after open or another write; after close it is rejected,
        // so data cannot be appended to a finished stream.
        if (nLastCall != C_CALL_OPEN && nLastCall != C_CALL_WRITE) {
            ICSLogger.fatal("PROTOCOL FAILURE IN STREAMING EJB: WRITE called without OPEN", new Throwable());
            throw new java.rmi.RemoteException("PROTOCOL FAILURE IN STREAMING EJB: WRITE called without OPEN");
        }
        nLastCall = C_CALL_WRITE;

        try {
            ICSLogger.debug("ICSServiceStreaming.write invoked with [ " + new String(bytearr, nOffset, nNumBytes) + "]");
            // The pipe is written and flushed first so the synchronous send thread can read the
            // bytes; a pipe write waits while the pipe's buffer is full, until that thread reads.
            if (pos != null) {
                pos.write(bytearr, nOffset, nNumBytes);
                pos.flush();
            }
            sendFileOS.write(bytearr, nOffset, nNumBytes);
            // Counts the requested length, so writing 100 bytes from offset 10 adds 100.
            lBytesWritten += nNumBytes;
        } catch (Throwable t) {
            // Without a session, the error is logged under user 0 and SYSTEM.
            if (userSession != null) {
            ICSLogger.fatal("Unexpected error occurred in the write method of ICSServiceStreamingEJB.", t);
            } else {
                ICSLogger.fatal(0L, "SYSTEM", "Unexpected error occurred in the write method of ICSServiceStreamingEJB.", t);
            }
            throw new java.rmi.RemoteException("Unexpected error occurred in the write method of ICSServiceStreamingEJB.", t);
        }

    }

    /**
     * Closes the send stream
     * @exception java.rmi.RemoteException if there is a failure
     */
    public void close() throws java.rmi.RemoteException {
        // Close is accepted in any state and always moves the protocol to CLOSE, which is the only
        // state send accepts.
        nLastCall = C_CALL_CLOSE;
        try {
            ICSLogger.debug("ICSServiceStreaming.close invoked.");

            if (!bFileIsClosed) {
                // The pipe is closed before the sink, which signals end of data to the synchronous
                // send thread reading from it.
                if (pos != null) {
                    pos.flush();
                    pos.close();
                    pos = null;
                }
                if (sendFileOS != null) {
                    sendFileOS.flush();
                    sendFileOS.close();
                    sendFileOS = null;
                }
                bFileIsClosed = true;
            }
            // Only asynchronous sessions record the byte count as the original file size;
            // synchronous ones leave it unset here.
            if (userSession != null && !userSession.isSynchronous()) {
                if (userSessionData != null) {
                    userSessionData.setOriginalFileSize(lBytesWritten);
                } else {
                    ICSLogger.error("Had null user session data value object!");
                }
            }
        } catch (Throwable t) {
            if (userSession != null) {
                ICSLogger.fatal("Unexpected error occurred in the close method of ICSServiceStreamingEJB.", t);
            } else {
                ICSLogger.fatal(0L, "SYSTEM", "Unexpected error occurred in the close method of ICSServiceStreamingEJB.", t);
            }
            throw new java.rmi.RemoteException("Unexpected error occurred in the close method of ICSServiceStreamingEJB.", t);
        }
    }

    /**
     * This method passthrus the user authentication to the normal EJB layer.
     * @param sUserNumber the user number to authenticate
     * @param sPassword the password for this user
     * @param cAccessMethod the access method for this user
     * @exception com.selravia.ics.exceptions.UserAuthenticationException if the user cannot
     * be authenticated.
     * @exception com.selravia.ics.exceptions.ServiceNotAvailableException if the service is not available
     * @exception java.rmi.RemoteException if there is a failure
     * @return com.selravia.ics.valueobjects.ICSUserSessionInterface the result
     */
    public ICSUserSessionInterface authenticateUser(String sUserNumber, String sPassword, char cAccessMethod) throws com.selravia.ics.exceptions.UserAuthenticationException, com.selravia.ics.exceptions.ServiceNotAvailableException, java.rmi.RemoteException {
        // Can be called in any state; it resets the protocol so that the next accepted stream call
        // is open, and it clears the thread session context before delegating to a newly created
        // service bean.
        nLastCall = C_CALL_AUTHENTICATE_USER;
        threadSessionContext.resetThreadSessionContext();
        ICSServiceEJB serviceEjb = lookupServiceEJB();
        return serviceEjb.authenticateUser(sUserNumber, sPassword, cAccessMethod);
    }

    /**
     * Taking the client stream and sending to send server.
     * @param session the user session
     * @return ICSServiceResult the results object
     * @exception com.selravia.ics.exceptions.UserAuthenticationException if the user cannot
     * be authenticated.
     * @throws java.rmi.RemoteException if there is a failure
     */
    public ICSServiceResult send(ICSUserSessionInterface session) throws com.selravia.ics.exceptions.UserAuthenticationException, java.rmi.RemoteException {
        long lRetVal = 0L;
        ICSServiceResult result = null;
        
        // Send requires a preceding close, so the sink is already flushed and closed.
        if (nLastCall != C_CALL_CLOSE) {
            ICSLogger.fatal("PROTOCOL FAILURE IN STREAMING EJB: SEND called without CLOSE", new Throwable());
            throw new java.rmi.RemoteException("PROTOCOL FAILURE IN STREAMING EJB: SEND called without CLOSE");
        }

        try {
            ICSLogger.debug("ICSServiceStreaming.send invoked.");
            // Attaches the session data built in open, so the delegated send receives it together
            // with the session.
            userSession.setUserSessionData(userSessionData);

            // Make sure a pending synchronous send thread gets committed.
            try {
            	// Commit runs under the thread's own lock, and if the thread reports completion
            	// the XLOG entry is set to status C with an end time. Failures here, including a
            	// thread that is not a SynchronousSendThread, are only logged and the send
            	// continues.
            	if (lastSyncSendThread != null) {
            		synchronized (((SynchronousSendThread) lastSyncSendThread).getLock()) {
            			((SynchronousSendThread) lastSyncSendThread).commit();
            			// When the sync send thread has completed, mark the XLOG entry complete.
            			if (((SynchronousSendThread) lastSyncSendThread).isCompleted()) {
            				XLogTable xlog = new XLogTable();
            				xlog.lUserNo = userSession.getInternalUserNumber();
            				xlog.lLogNo = userSession.getILog();
            				xlog.cStatus = 'C';
            				xlog.dtSessionEnd = new java.util.Date();
            				// Since we are going to set it to completed, we have to make sure
            				// that it is completed properly.  This will set the proper attributes
            				// as well.
            				xlog.ensureSendStatusComplete();
            			}
            		}
            	}
			} catch (Exception e) {
				ICSLogger.fatal("Encountered error in setCommitted method.", e);
			}

            // Don't re-send data if the XLOG entry already existed
            if (bXLogRecFound) {
                // An existing XLOG entry means the data was handled before, so the stored ILOG is
                // returned with status 0 and nothing is sent.
                ICSServiceInternalResult internalResult = new ICSServiceResult();
                internalResult.setLogNumber(userSession.getILog());
                internalResult.setStatusCode(0);
                return ((ICSServiceResult)internalResult);
            }

            // Asynchronous and blocking synchronous sends are delegated to the service bean now; a
            // non-blocking synchronous send already went out through the pipe opened in open, so
            // only its ILOG and status 0 are returned.
            if (!sod.isSynchronous() || sod.isBlockingSynchronousSend()) {
                // With delegated send, the file name will be the physical path to the data file, so set it.
                if (sendFile != null) {
                    // Skipped when EnableDSM is on, since the file name already holds the
                    // data-store key.
                    sod.setFileName(sendFile.getPath());
                }
                ICSServiceEJB serviceEjb = lookupServiceEJB();
                result = serviceEjb.delegatedSend(userSession, sod, userSessionData);
            } else {
                result = new ICSServiceResult();
                result.setLogNumber(userSession.getILog());
                result.setStatusCode(0);
            }
        } catch (com.selravia.ics.exceptions.SendFileNotPresentException sfnpe) {
            ICSLogger.fatal("Received internal SendFileNotPresentException.", sfnpe);
            throw new java.rmi.RemoteException("Received internal SendFileNotPresentException.", sfnpe);
        } catch (java.rmi.RemoteException re) {
            ICSLogger.fatal("Received remote exception while trying to send data.", re);
            throw new java.rmi.RemoteException("Received remote exception while trying to send data.", re);
        } catch (Exception e) {
            ICSLogger.fatal("Received exception in ICSServiceStreamingEJB.send()", e);
            // Authentication failures reach the caller unchanged; every other exception is wrapped
            // in a RemoteException.
            if (e instanceof com.selravia.ics.exceptions.UserAuthenticationException) {
                throw (com.selravia.ics.exceptions.UserAuthenticationException) e;
            }
            throw new java.rmi.RemoteException("Received exception in ICSServiceStreamingEJB.send()", e);
        } finally {
            // Runs on success and failure alike, so a new open is accepted after any send attempt.
            nLastCall = C_CALL_SEND;
        }
        return result;
    }

    /**
     * Creates a new ICSServiceEJB instance.
     * @exception java.rmi.RemoteException if there is a failure
     * @return ICSServiceEJB the created service EJB
     */
    private ICSServiceEJB lookupServiceEJB() throws java.rmi.RemoteException {
        try {
            // Instantiates the service bean directly and runs its ejbCreate rather than going
            // through a home interface; each call makes a new instance and overwrites the
            // serviceEJB field.
            serviceEJB = new ICSServiceEJB();
            serviceEJB.ejbCreate();
            return serviceEJB;
        } catch (Throwable t) {
            if (userSession != null) {
               ICSLogger.fatal("Unexpected error occurred in the lookup method of ICSServiceStreamingEJB.", t);
            } else {
               ICSLogger.fatal(0L, "SYSTEM", "Unexpected error occurred in the lookup method of ICSServiceStreamingEJB.", t);
            }
            throw new java.rmi.RemoteException("Unexpected error occurred in the lookup method of ICSServiceStreamingEJB.", t);
        }
    }

}
