/*
 * Takes a send request and turns it into a send session. It copies the SendOptionData values onto
 * the user session and its session data, checks any lineage or routing-parent records it names,
 * and then either creates the session's XLOG row or reopens an existing one. After that it stores
 * any metadata properties and runs the send in this call, on a thread, or through the default send
 * queue. Both public entry points follow this path. The private helpers read the options and
 * session data from instance fields that each entry point sets first. The stream passed to
 * setOutputStream is what a non-blocking synchronous send hands to its thread.
 */
package com.selravia.ics.j2ee.icssvcs.es;

import com.selravia.ics.exceptions.SendFileNotPresentException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.icssvcs.ISend;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.SendQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.SendSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.ICMetaDataHelper;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;
import com.selravia.ics.valueobjects.UserProfile;

import java.io.File;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>
 * Represents the core business logic for an ICS Send Session.
 * </p>
 *
 */
public class Send implements ISend {
    /**
     * Executes a send session using the provided parameters.
     *
     * @param session ICSUserSession
     * @param sod SendOptionData
     * @throws UserAuthenticationException
     */
    public void send(ICSUserSessionInterface session, SendOptionData sod) throws UserAuthenticationException, RemoteException {
        // Records whether an XLOG row already exists for this session. Later it decides between
        // inserting a row, returning early, or updating the row.
        boolean bXLogRecFound = false;
        ICSUserSession userSession = null;
        // Stays 0 when DSM is enabled, because the file length is only read from the user home
        // otherwise. It becomes the new row's character count.
        long lSize = 0;

        try {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            // Kept in a field because sendImmediately and populateSessionXlogDataFromParent read
            // sod and userSessionData from the fields rather than from parameters.
            this.sod = sod;

            userSession = (ICSUserSession)session;
            SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
            // The session is bound before the fallbacks below, which ask the same factory for
            // session data when the session object carries none.
            sessionCtxFact.bindUserSession(userSession);
            userSessionData = userSession.getUserSessionData();
            
            // The first fallback asks the factory for a data object and sets it on the session.
            // Each fallback logs a warning with a fresh Throwable, so the stack shows which caller
            // arrived without session data.
            if (userSessionData == null) {
            	userSessionData = sessionCtxFact.createICSUserSessionDataContext();
                userSession.setUserSessionData(userSessionData);
            	ICSLogger.warn("Unexpectedly had to set user session data from TLS.",new Throwable());
            }
            
            // Reached only if the factory also returned null. The new object is set on the session
            // and also bound in the factory, so later factory lookups see this same object.
            if (userSessionData == null) {
            	userSessionData = new ICSUserSessionData();
                userSession.setUserSessionData(userSessionData);
                sessionCtxFact.bindUserSessionData(userSession, userSessionData);
                ICSLogger.warn("Unexpectedly had to set user session data from creation.",new Throwable());
            }

            // Validation runs before any option value is copied. A failure here goes to the
            // Throwable handler at the end and leaves the caller with a RemoteException.
            sod.validate();

            userSessionData.setDataType(sod.getDataType());
            userSessionData.setSender(sod.getSenderAddress());
            userSessionData.setReceiver(sod.getReceiverAddress());

            // A service reference of 0 means none was given, so the session data keeps whatever
            // reference it already has. A value such as 12345 is stored as the string "12345".
            if (sod.getServiceReference() != 0) {
                userSessionData.setServiceReference("" + sod.getServiceReference());
            }

            // Saved as the original billing options; the new XLOG row later reads them back from
            // these fields, not from sod.
            userSessionData.setOriginalSendBillingOption(sod.getSendBillingOption());
            userSessionData.setOriginalReceiveBillingOption(sod.getReceiveBillingOption());
            userSessionData.setOriginalStorageBillingOption(sod.getStorageBillingOption());
            userSessionData.setOriginalConnectOutBillingOption(sod.getConnectOutBillingOption());
            userSessionData.setClientApplicationReference(sod.getApplicationReference());
            userSessionData.setClientControlNumber(sod.getSenderReference());
            userSessionData.setLSSWhiteSpace(sod.isLSSWhiteSpace());

            // A log number is allocated only when the session has none (0). A session that already
            // carries one keeps it for the XLOG lookup below.
            if (userSession.getILog() == 0L) {
				userSession.setILog(ILogHelper.getILog());
            }

            userSession.setSegmentTerminator(sod.getSegmentTerminator());
            userSession.setSynchronous(sod.isSynchronous());
            userSession.setPriority(sod.getPriority());
            userSession.setStripWhitespace(sod.getStripWhitespace());

            // When the lineage reference is found in the IC table, the send becomes an
            // auto-forward copy whose originating log is the parent's sender log number. When it
            // is not found, the send fails before any XLOG row is written. The lookup uses the
            // trimmed value; the log messages show it untrimmed.
            if (sod.getLineage() != null ) {
                ICSLogger.info("Lineage was provided: " + sod.getLineage());
                ICTable ictbl = new ICTable();
                if (ictbl.selectByInternalServiceRef(sod.getLineage().trim())) {
                    userSessionData.setOriginatingLogNo(ictbl.lSenderLogNo);
                    userSessionData.setAutoForwardCopy(true);
                    userSessionData.setParentReference(sod.getLineage().trim());
                    userSessionData.setAutoForwardUserNumber(userSession.getUserNumber());
                    userSessionData.setAutoForwardInternalUserNumber(userSession.getInternalUserNumber());
                }
                else {
                    ICSLogger.error("Lineage was requested, but could not locate original IC record based on lineage provided: " + sod.getLineage());
                    throw new SendFileNotPresentException("Lineage service reference provided, but could not be located in the system.");
                }
            }

            // May be null. Only non-null properties are written to metadata after the XLOG step,
            // and the parent merge may fill them in.
            userSessionData.setProperties(sod.getProperties());
            userSessionData.setDisablePostMailboxProcessing(sod.isPostMailboxProcessingDisabled());
            userSessionData.setBillable(sod.isBillable());

            userSession.setElementSeparator(sod.getElementSeparator());
            userSession.setSubElementSeparator(sod.getSubElementSeparator());
            userSessionData.setIsAsciiCharset(sod.isAsciiCharset());

            // Without DSM only the base name of the given path is kept, e.g. "in/order.edi"
            // becomes "order.edi". Its length inside the user home is taken as the size, and
            // File.length gives 0 for a missing file. With DSM the name is left as given and the
            // size stays 0.
            if (!serviceProps.getBooleanProperty("EnableDSM")) {
                File individualFile = new File(userSession.getFileName());
                File file = new File(userSession.getUserHome(), individualFile.getName());
                lSize = file.length();
                userSession.setFileName(individualFile.getName());
            }

            userSessionData.setOriginalMessageClass(sod.getMessageClass());
            userSessionData.setCorrelationID(sod.getCorrelationID());
            userSessionData.setParentEventID(sod.getParentEventID());

            //Logic for setting duplicate check
            if(sod.getDuplicateCheck() == 'N' || sod.getDuplicateCheck() == 'Y') {
                // Only 'N' and 'Y' are taken from sod. Any other value leaves the current setting,
                // and a blank is later treated as unset by the parent merge.
                userSessionData.setDuplicateCheck(sod.getDuplicateCheck());
            }

            //Logic for setting originals to their before Content Based Routing values
            userSessionData.setOriginalSender(userSessionData.getSender());
            userSessionData.setOriginalReceiver(userSessionData.getReceiver());
            userSessionData.setContentBasedRouting(sod.isRouteByContentEnabled());

            // Status, error code and reference go into the session data and reach the new row from
            // there. The parent session ID and log number are read straight from sod when the row
            // is inserted.
            if(sod.getRoutingParentDetail() != null) {
                userSessionData.setRoutingParentStatus(sod.getRoutingParentDetail().getStatus());
                userSessionData.setRoutingParentErrorCode(sod.getRoutingParentDetail().getErrorCode());
                userSessionData.setRoutingParentIntServiceRef(sod.getRoutingParentDetail().getInternalServiceReference());
            }

            // First looked up by internal user number and log number, then by service reference if
            // that fails and a non-empty reference exists. This lets a repeated call for the same
            // session find its earlier row.
            XLogTable xLogTbl = new XLogTable();
            bXLogRecFound = xLogTbl.select(userSession.getInternalUserNumber(), userSession.getILog());
            if (!bXLogRecFound) {
                String sSrvRef = userSessionData.getServiceReference();
                if (sSrvRef != null && sSrvRef.length() > 0) {
                    bXLogRecFound = xLogTbl.selectByServiceReference(sSrvRef);
                }
            }

            //We need to make sure the parent (original) IC/XLOG still exists in the system
            if(sod.getRoutingParentDetail() != null) {
                // A separate object is used so the parent lookup does not overwrite xLogTbl, which
                // may already hold this session's own row.
                XLogTable parentXlog = new XLogTable();
                boolean parentEntryFound = false;

                //Match on service reference AND session ID/ILog to make the matched record unique
                if(parentXlog.selectByServiceReference(sod.getRoutingParentDetail().getInternalServiceReference()) &&
                   sod.getRoutingParentDetail().getSessionId() == parentXlog.lSessionID &&
                   sod.getRoutingParentDetail().getIlog() == parentXlog.lLogNo) {

                    parentEntryFound = true;
                    // The merge runs before the insert/update choice. On the insert path xLogTbl
                    // is replaced, so merged values reach the new row only through the session and
                    // session data that the insert copies from.
                    populateSessionXlogDataFromParent(xLogTbl, parentXlog, userSession);
                }

                // If any of the three keys fails to match, the send aborts with
                // SendFileNotPresentException before any row is inserted or updated.
                if (!parentEntryFound) {
                    ICSLogger.error("Routing parent detail was passed, but could not locate original IC/XLOG record based on service reference provided: " +
                                    "InternalServiceReference [" + sod.getRoutingParentDetail().getInternalServiceReference() + "] " +
                                    "SessionId [" + sod.getRoutingParentDetail().getSessionId() + "] " +
                                    "ILog ["+ sod.getRoutingParentDetail().getIlog() + "] ");
                    throw new SendFileNotPresentException("Routing parent detail was passed, but could not locate original IC/XLOG in the system.");
                }
            }

            // There are three outcomes. If no row exists, a new one is inserted with status 'I'.
            // If a row exists with a status other than 'P' and this is not a recovery session,
            // nothing is sent. Otherwise the row is reused and set back to 'I'.
            if (!bXLogRecFound) {
                xLogTbl = new XLogTable();
				// The key fields come from the same user number and log number that the lookup
				// above used.
				xLogTbl.lUserNo = userSession.getInternalUserNumber();
				xLogTbl.lLogNo = userSession.getILog();
				xLogTbl.lSessionID = userSession.getSessionID();
				xLogTbl.lLogNo = userSession.getILog();
				xLogTbl.dtSessionStart = new Date();
				xLogTbl.cSessionType = 'S';
				xLogTbl.cPriority = userSession.getPriority();
				xLogTbl.cAccessMethod = userSession.getAccessMethod();

				// Terminator and separator bytes are stored as strings only when non-empty; null
				// or zero-length arrays become null. new String decodes with the platform default
				// charset.
				byte[] barr = userSession.getSegmentTerminator();
				xLogTbl.sSenderSegTerm = (barr != null && barr.length != 0 ? new String(userSession.getSegmentTerminator())
						: null);

				xLogTbl.lCharCnt = lSize;
				xLogTbl.cStatus = 'I';

	            // Without DSM the stored client file name is built from the fully qualified user
	            // home and the base file name. With DSM it is the original send file key held in
	            // the session data.
	            if (!serviceProps.getBooleanProperty("EnableDSM")) {
					xLogTbl.sClientFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName());
	            }
	            else {
	            	xLogTbl.sClientFileName = userSessionData.getOriginalSendFileKey();
	            }

				xLogTbl.cSendBillCharge = userSessionData.getOriginalSendBillingOption();
				xLogTbl.cReceiveBillCharge = userSessionData.getOriginalReceiveBillingOption();
				xLogTbl.cStorageBillCharge = userSessionData.getOriginalStorageBillingOption();
				xLogTbl.cConnectOutBillCharge = userSessionData.getOriginalConnectOutBillingOption();
				xLogTbl.bStripWhiteSpace = userSession.getStripWhitespace();
				xLogTbl.cSendDataType = userSessionData.getDataType();
				xLogTbl.sSendServiceReference = userSessionData.getServiceReference();
				xLogTbl.sSendSenderEDIAddress = userSessionData.getSender();
				xLogTbl.sSendReceiverEDIAddress = userSessionData.getReceiver();
				xLogTbl.sControlNumber = userSessionData.getClientControlNumber();
				xLogTbl.sApplicationReference = userSessionData.getClientApplicationReference();
				// Boolean settings are stored as 'Y' or 'N' characters.
				xLogTbl.cRequeueForReversion = (userSessionData.isRequeueForRevertedRedirectedUser() ? 'Y' : 'N');
                xLogTbl.cDisablePostMailboxProcessing = (userSessionData.isPostMailboxProcessingDisabled() ? 'Y' : 'N');
				xLogTbl.cSendBillSwitch = (userSessionData.isBillable() ? 'Y' : 'N');

				barr = userSession.getElementSeparator();
				xLogTbl.sSenderElemSep = (barr != null && barr.length != 0 ? new String(barr) : null);

				barr = userSession.getSubElementSeparator();
				xLogTbl.sSenderSubElemSep = (barr != null && barr.length != 0 ? new String(barr) : null);
				xLogTbl.sParentServiceReference = userSessionData.getParentReference();
				xLogTbl.sMsgClass = userSessionData.getOriginalMessageClass();
				// 'S' for synchronous and 'A' for asynchronous, from the same flag that later
				// chooses between sendImmediately and queueForSend.
				xLogTbl.cSendSessionType = (userSession.isSynchronous() ? 'S' : 'A');
				xLogTbl.bLSSWhiteSpace = userSessionData.isLSSWhiteSpace();
				xLogTbl.sCorrelationID = userSessionData.getCorrelationID();
				xLogTbl.sParentEventID = userSessionData.getParentEventID();
				xLogTbl.cDuplicateCheck = userSessionData.getDuplicateCheck();
				xLogTbl.bCBREnabled = userSessionData.isContentBasedRouting();
				xLogTbl.cRoutingParentStatus = userSessionData.getRoutingParentStatus();
				xLogTbl.nRoutingParentErrorNumber = userSessionData.getRoutingParentErrorCode();

				// Routing-parent keys are written only when sod carried routing parent detail,
				// which by now has been matched against an existing XLOG row.
				if(sod.getRoutingParentDetail() != null) {
					xLogTbl.sRoutingParentServiceReference = sod.getRoutingParentDetail().getInternalServiceReference();
					xLogTbl.lRoutingParentSessionId = sod.getRoutingParentDetail().getSessionId();
					xLogTbl.lRoutingParentLogNo = sod.getRoutingParentDetail().getIlog();
				}

				// The profile may have been created by the parent merge just to carry the parent's
				// mail slot number.
				if (session.getUserProfile() != null) {
                    xLogTbl.lMailSlotNo = session.getUserProfile().getMailslotNumber();
                }

				// A failed insert throws SQLException, which the first handler below catches.
				xLogTbl.insert();
			}
			else if (xLogTbl.cStatus != 'P' && !userSession.isRecovery()) {
				// Returning here skips the metadata write and the send. An existing row is only
				// sent again when its status is 'P' or the session is a recovery.
				return;
			}
			else {
				//Existing record: reuse its log number and mark it in progress again
				userSession.setILog(xLogTbl.lLogNo);
				xLogTbl.cStatus = 'I';

				if (!serviceProps.getBooleanProperty("EnableDSM")) {
					xLogTbl.sClientFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName());
				}
				else {
					xLogTbl.sClientFileName = userSessionData.getOriginalSendFileKey();
				}

				xLogTbl.update();
			}

            // Stored under the internal user number and the log number settled above, so the
            // properties belong to the inserted or reused row.
            if (userSessionData.getProperties() != null) {
                ICMetaDataHelper.insertOrUpdateProperties(userSession.getInternalUserNumber(), userSession.getILog(), userSessionData.getProperties());
            }

            // A synchronous send runs in this call or on its own thread. An asynchronous one is
            // handed to the default send queue with a copy of the session data.
            if (userSession.isSynchronous()) {
                sendImmediately(userSession);
            }
            else {
				queueForSend(userSession);
            }
        } catch (SQLException sqle) {
            ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "There was an attempt to send a more than once with the same session ID.");
            // Only the message text is passed on, so the caller does not get the original
            // SQLException or its stack.
            throw new RemoteException(sqle.getMessage());
        } catch (Throwable t) {
            // Every other Throwable, including validation failures and
            // SendFileNotPresentException, is logged as fatal with the user and file name, then
            // rethrown as a RemoteException carrying only its message.
            ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(),
                "The system attempted to perform a send session but an error was encountered while doing so. The user was: " + userSession.getUserNumber() + " and the file was: " + userSession.getFileName() + ". ", t);
            throw new RemoteException(t.getMessage());
        }
    }

    /**
     * Executes a delegated send session using the provided parameters.
     *
     * @param session ICSUserSession
     * @param sod SendOptionData
     * @param userSessionData ICSUserSessionData
     * @throws UserAuthenticationException
     */
    public void delegatedSend(ICSUserSessionInterface session, SendOptionData sod, ICSUserSessionData userSessionData) throws UserAuthenticationException, RemoteException {
        // Runs the same steps as send with three differences. The session data comes from the
        // caller, and nothing is bound to the factory here. A new row also records the sender file
        // name. The asynchronous path queues a clone of the passed data.
        boolean bXLogRecFound = false;
        ICSUserSession userSession = null;
        long lSize = 0;

        try {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            this.sod = sod;
            // The passed data is kept in the field because sendImmediately and the parent merge
            // read the field. It is not set on the session object itself.
            this.userSessionData = userSessionData;

            userSession = (ICSUserSession)session;

            // Validation runs before any option is copied into the caller's session data, so a
            // failure leaves that object's values unchanged.
            sod.validate();

            userSessionData.setDataType(sod.getDataType());
            userSessionData.setSender(sod.getSenderAddress());
            userSessionData.setReceiver(sod.getReceiverAddress());

            if (sod.getServiceReference() != 0) {
                userSessionData.setServiceReference("" + sod.getServiceReference());
            }

            userSessionData.setOriginalSendBillingOption(sod.getSendBillingOption());
            userSessionData.setOriginalReceiveBillingOption(sod.getReceiveBillingOption());
            userSessionData.setOriginalStorageBillingOption(sod.getStorageBillingOption());
            userSessionData.setOriginalConnectOutBillingOption(sod.getConnectOutBillingOption());
            userSessionData.setClientApplicationReference(sod.getApplicationReference());
            userSessionData.setClientControlNumber(sod.getSenderReference());
            userSessionData.setLSSWhiteSpace(sod.isLSSWhiteSpace());

            // A log number is allocated only when the session has none (0), so the lookup below
            // can match a row the session already owns.
            if (userSession.getILog() == 0L) {
				userSession.setILog(ILogHelper.getILog());
            }

            userSession.setSegmentTerminator(sod.getSegmentTerminator());
            userSession.setSynchronous(sod.isSynchronous());
            userSession.setPriority(sod.getPriority());
            userSession.setStripWhitespace(sod.getStripWhitespace());

            if (sod.getLineage() != null ) {
                ICSLogger.info("Lineage was provided: " + sod.getLineage());
                ICTable ictbl = new ICTable();
                if (ictbl.selectByInternalServiceRef(sod.getLineage().trim())) {
                    userSessionData.setOriginatingLogNo(ictbl.lSenderLogNo);
                    userSessionData.setAutoForwardCopy(true);
                    userSessionData.setParentReference(sod.getLineage().trim());
                    userSessionData.setAutoForwardUserNumber(userSession.getUserNumber());
                    userSessionData.setAutoForwardInternalUserNumber(userSession.getInternalUserNumber());
                }
                else {
                    ICSLogger.error("Lineage was requested, but could not locate original IC record based on lineage provided: " + sod.getLineage());
                    throw new SendFileNotPresentException("Lineage service reference provided, but could not be located in the system.");
                }
            }

            userSessionData.setProperties(sod.getProperties());
            userSessionData.setDisablePostMailboxProcessing(sod.isPostMailboxProcessingDisabled());
            userSessionData.setBillable(sod.isBillable());

            userSession.setElementSeparator(sod.getElementSeparator());
            userSession.setSubElementSeparator(sod.getSubElementSeparator());
            userSessionData.setIsAsciiCharset(sod.isAsciiCharset());

            // Same DSM rule as in send: without DSM the path is cut to its base name and sized in
            // the user home; with DSM the size stays 0.
            if (!serviceProps.getBooleanProperty("EnableDSM")) {
                File individualFile = new File(userSession.getFileName());
                File file = new File(userSession.getUserHome(), individualFile.getName());
                lSize = file.length();
                userSession.setFileName(individualFile.getName());
            }

            userSessionData.setOriginalMessageClass(sod.getMessageClass());
            userSessionData.setCorrelationID(sod.getCorrelationID());
            userSessionData.setParentEventID(sod.getParentEventID());

            //Logic for setting duplicate check
            if(sod.getDuplicateCheck() == 'N' || sod.getDuplicateCheck() == 'Y') {
                userSessionData.setDuplicateCheck(sod.getDuplicateCheck());
            }

            //Logic for setting originals to their before Content Based Routing values
            userSessionData.setOriginalSender(userSessionData.getSender());
            userSessionData.setOriginalReceiver(userSessionData.getReceiver());
            userSessionData.setContentBasedRouting(sod.isRouteByContentEnabled());

            if(sod.getRoutingParentDetail() != null) {
                userSessionData.setRoutingParentStatus(sod.getRoutingParentDetail().getStatus());
                userSessionData.setRoutingParentErrorCode(sod.getRoutingParentDetail().getErrorCode());
                userSessionData.setRoutingParentIntServiceRef(sod.getRoutingParentDetail().getInternalServiceReference());
            }

            // Same two-step lookup as in send, first by user number and log number, then by a
            // non-empty service reference.
            XLogTable xLogTbl = new XLogTable();
            bXLogRecFound = xLogTbl.select(userSession.getInternalUserNumber(), userSession.getILog());
            if (!bXLogRecFound) {
                String sSrvRef = userSessionData.getServiceReference();
                if (sSrvRef != null && sSrvRef.length() > 0) {
                    bXLogRecFound = xLogTbl.selectByServiceReference(sSrvRef);
                }
            }

            //We need to make sure the parent (original) IC/XLOG still exists in the system
            if(sod.getRoutingParentDetail() != null) {
                XLogTable parentXlog = new XLogTable();
                boolean parentEntryFound = false;

                //Match on service reference AND session ID/ILog to make the matched record unique
                if(parentXlog.selectByServiceReference(sod.getRoutingParentDetail().getInternalServiceReference()) &&
                   sod.getRoutingParentDetail().getSessionId() == parentXlog.lSessionID &&
                   sod.getRoutingParentDetail().getIlog() == parentXlog.lLogNo) {

                    parentEntryFound = true;
                    populateSessionXlogDataFromParent(xLogTbl, parentXlog, userSession);
                }

                if (!parentEntryFound) {
                    ICSLogger.error("Routing parent detail was passed, but could not locate original IC/XLOG record based on service reference provided: " +
                                    "InternalServiceReference [" + sod.getRoutingParentDetail().getInternalServiceReference() + "] " +
                                    "SessionId [" + sod.getRoutingParentDetail().getSessionId() + "] " +
                                    "ILog ["+ sod.getRoutingParentDetail().getIlog() + "] ");
                    throw new SendFileNotPresentException("Routing parent detail was passed, but could not locate original IC/XLOG in the system.");
                }
            }

            // The same three outcomes as in send: insert a new row, return without sending, or
            // reuse the existing row.
            if (!bXLogRecFound) {
                xLogTbl = new XLogTable();
				xLogTbl.lUserNo = userSession.getInternalUserNumber();
				xLogTbl.lLogNo = userSession.getILog();
				xLogTbl.lSessionID = userSession.getSessionID();
				xLogTbl.lLogNo = userSession.getILog();
				xLogTbl.dtSessionStart = new Date();
				xLogTbl.cSessionType = 'S';
				xLogTbl.cPriority = userSession.getPriority();
				xLogTbl.cAccessMethod = userSession.getAccessMethod();

				byte[] barr = userSession.getSegmentTerminator();
				xLogTbl.sSenderSegTerm = (barr != null && barr.length != 0 ? new String(userSession.getSegmentTerminator())
						: null);

				xLogTbl.lCharCnt = lSize;
				xLogTbl.cStatus = 'I';

	            if (!serviceProps.getBooleanProperty("EnableDSM")) {
					xLogTbl.sClientFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName());
	            }
	            else {
	            	xLogTbl.sClientFileName = userSessionData.getOriginalSendFileKey();
	            }

				xLogTbl.cSendBillCharge = userSessionData.getOriginalSendBillingOption();
				xLogTbl.cReceiveBillCharge = userSessionData.getOriginalReceiveBillingOption();
				xLogTbl.cStorageBillCharge = userSessionData.getOriginalStorageBillingOption();
				xLogTbl.cConnectOutBillCharge = userSessionData.getOriginalConnectOutBillingOption();
				xLogTbl.bStripWhiteSpace = userSession.getStripWhitespace();
				xLogTbl.cSendDataType = userSessionData.getDataType();
				xLogTbl.sSendServiceReference = userSessionData.getServiceReference();
				xLogTbl.sSendSenderEDIAddress = userSessionData.getSender();
				xLogTbl.sSendReceiverEDIAddress = userSessionData.getReceiver();
				xLogTbl.sControlNumber = userSessionData.getClientControlNumber();
				xLogTbl.sApplicationReference = userSessionData.getClientApplicationReference();
				xLogTbl.cRequeueForReversion = (userSessionData.isRequeueForRevertedRedirectedUser() ? 'Y' : 'N');
                xLogTbl.cDisablePostMailboxProcessing = (userSessionData.isPostMailboxProcessingDisabled() ? 'Y' : 'N');
				xLogTbl.cSendBillSwitch = (userSessionData.isBillable() ? 'Y' : 'N');

				barr = userSession.getElementSeparator();
				xLogTbl.sSenderElemSep = (barr != null && barr.length != 0 ? new String(barr) : null);

				barr = userSession.getSubElementSeparator();
				xLogTbl.sSenderSubElemSep = (barr != null && barr.length != 0 ? new String(barr) : null);
				xLogTbl.sParentServiceReference = userSessionData.getParentReference();
				xLogTbl.sMsgClass = userSessionData.getOriginalMessageClass();
				xLogTbl.cSendSessionType = (userSession.isSynchronous() ? 'S' : 'A');
				xLogTbl.bLSSWhiteSpace = userSessionData.isLSSWhiteSpace();
				xLogTbl.sCorrelationID = userSessionData.getCorrelationID();
				xLogTbl.sParentEventID = userSessionData.getParentEventID();
				// Only the delegated path copies the sender file name from the session data into a
				// new row.
				xLogTbl.sSenderFileName = userSessionData.getSenderFileName();
				xLogTbl.cDuplicateCheck = userSessionData.getDuplicateCheck();
				xLogTbl.bCBREnabled = userSessionData.isContentBasedRouting();
				xLogTbl.cRoutingParentStatus = userSessionData.getRoutingParentStatus();
				xLogTbl.nRoutingParentErrorNumber = userSessionData.getRoutingParentErrorCode();

				if(sod.getRoutingParentDetail() != null) {
					xLogTbl.sRoutingParentServiceReference = sod.getRoutingParentDetail().getInternalServiceReference();
					xLogTbl.lRoutingParentSessionId = sod.getRoutingParentDetail().getSessionId();
					xLogTbl.lRoutingParentLogNo = sod.getRoutingParentDetail().getIlog();
				}

				if (session.getUserProfile() != null) {
                    xLogTbl.lMailSlotNo = session.getUserProfile().getMailslotNumber();
                }

				xLogTbl.insert();
			}
			else if (xLogTbl.cStatus != 'P' && !userSession.isRecovery()) {
				// An existing row that is not in status 'P' is skipped unless the session is a
				// recovery, exactly as in send.
				return;
			}
			else {
				//Existing record: reuse its log number and mark it in progress again
				userSession.setILog(xLogTbl.lLogNo);
				xLogTbl.cStatus = 'I';

				if (!serviceProps.getBooleanProperty("EnableDSM")) {
					xLogTbl.sClientFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName());
				}
				else {
					xLogTbl.sClientFileName = userSessionData.getOriginalSendFileKey();
				}

				xLogTbl.update();
			}

            if (userSessionData.getProperties() != null) {
                ICMetaDataHelper.insertOrUpdateProperties(userSession.getInternalUserNumber(), userSession.getILog(), userSessionData.getProperties());
            }

            if (userSession.isSynchronous()) {
                sendImmediately(userSession);
            }
            else {
				// The caller's data is passed explicitly. The queued SendSession receives its
				// clone rather than the object itself.
				queueForSend(userSession, userSessionData);
            }
        } catch (SQLException sqle) {
            ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "There was an attempt to send a more than once with the same session ID.");
            throw new RemoteException(sqle.getMessage());
        } catch (Throwable t) {
            ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(),
                "The system attempted to perform a send session but an error was encountered while doing so. The user was: " + userSession.getUserNumber() + " and the file was: " + userSession.getFileName() + ". ", t);
            throw new RemoteException(t.getMessage());
        }
    }

    /**
     * Sets the output stream to be used if an external request wishes to
     * perform a synchronous session.
     *
     * @param pos PipedOutputStream
     */
    public void setOutputStream(PipedOutputStream pos) {
    	// Read only by a non-blocking synchronous send, which passes it to SynchronousSendThread,
    	// so it needs to be set before send is called.
    	this.pos = pos;
    }

    /**
     * Returns the synchronous send thread in use if performing a synchronous session.
     *
     * @return Thread
     */
    public Thread getSyncSendThread() {
        // Null until a non-blocking synchronous send starts a thread. Blocking and queued sends
        // never assign it, and a caller can join the returned thread to wait for the send.
        return syncSendThread;
    }

    /** Queues the session for asychronous execution.*/
    private void queueForSend(ICSUserSession userSession) throws Exception {
        // This overload clones the session data held in the field, which send set earlier in the
        // same call.
        SendSession sendSession = new SendSession(userSession, (ICSUserSessionData)userSessionData.clone());
        SendQueueEvent sendQueueEvent = new SendQueueEvent(sendSession);
        EEEQueueManager.startEvent(EEEQueueManager.getDefaultSendQueue(), sendQueueEvent);
    }

    /** Queues the session for asychronous execution with given user session data. */
    private void queueForSend(ICSUserSession userSession, ICSUserSessionData userSessionData) throws Exception {
        // Uses the parameter rather than the field, although delegatedSend stores the same object
        // in both.
        SendSession sendSession = new SendSession(userSession, (ICSUserSessionData)userSessionData.clone());
        SendQueueEvent sendQueueEvent = new SendQueueEvent(sendSession);
        EEEQueueManager.startEvent(EEEQueueManager.getDefaultSendQueue(), sendQueueEvent);
    }

    /** Executes the session logic synchronously. */
    private void sendImmediately(ICSUserSession userSession) throws Throwable {

    	// A non-blocking send starts SynchronousSendThread with the piped stream and returns right
    	// away. A blocking send runs SendEngine in the calling thread.
    	if (!sod.isBlockingSynchronousSend()) {
            SynchronousSendThread sst = new SynchronousSendThread(pos, userSession, userSessionData, sod);
            syncSendThread = sst;
            sst.start();
    	}
    	else {
    	    try {
    	        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
    	        // The binding happens before the engine is created, and SendEngine.send is given
    	        // no session arguments.
    	        sessionCtxFact.bindUserSessionData(userSession, userSessionData);
    	        SendEngine sendEngine = new SendEngine();
    	        sendEngine.send();

    	        // Only sends with a DSM key check the stored data afterwards. If it is committed,
    	        // the row keyed by user number and log number is set to 'C' with an end time. Any
    	        // failure in this check is only logged, so the send itself is still treated as
    	        // finished.
    	        if (sod.getDSMKey() != null) {
    	            try {
        	            ICSDataStore icsds = new ICSDataStore(userSession.getUserNumber());
    	                DataStorageResult dsr = icsds.select(userSessionData.getOriginalSendFileKey());
    	                if (dsr.isCommitted()) {
    	                    XLogTable xlog = new XLogTable();
    	                    xlog.lUserNo = userSession.getInternalUserNumber();
    	                    xlog.lLogNo = userSession.getILog();
    	                    xlog.cStatus = 'C';
    	                    xlog.dtSessionEnd = new Date();
    	                    xlog.ensureSendStatusComplete();
    	                }
                        dsr.close();
    	            }
    	            catch (Exception e) {
    	                StringBuilder sb = new StringBuilder();
    	                sb.append("Send.sendImmediately - Could not determine if submitted data was committed or not for send key: ");
    	                sb.append(userSessionData.getOriginalSendFileKey());
    	                sb.append(" due to: ");
    	                sb.append(e);
    	                ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), sb.toString(), e);
    	            }
    	        }
    	   }
    	   catch (Throwable t) {
    	       // Logged as fatal and rethrown unchanged; the caller's Throwable handler then wraps
    	       // it in a RemoteException.
    	       ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(),
    	            "The system attempted to create an OTX send session with Enterprise but an error was encountered while doing so. The user was: " + userSession.getUserNumber() + " and the file was: " + userSession.getFileName() + ". ", t);
    	       throw t;
    	   }
    	}
    }

    //Fills settings not given on this session from the parent (original) XLOG record
    private void populateSessionXlogDataFromParent(XLogTable xLogTbl, XLogTable parentXlog, ICSUserSession userSession) throws Exception {
        // A value already given for this session always wins. The parent's value fills only a null
        // or empty setting, and each value taken is written to both the session (or its data) and
        // xLogTbl.
        byte[] barr = userSession.getSegmentTerminator();

        if (barr == null || barr.length == 0) {
            // A null parent value stays null. A non-null one is turned back into bytes with the
            // platform default charset.
            userSession.setSegmentTerminator(parentXlog.sSenderSegTerm != null ? parentXlog.sSenderSegTerm.getBytes() : null);
            xLogTbl.sSenderSegTerm = parentXlog.sSenderSegTerm;
        }

        barr = userSession.getElementSeparator();
        if (barr == null || barr.length == 0) {
            userSession.setElementSeparator(parentXlog.sSenderElemSep != null ? parentXlog.sSenderElemSep.getBytes() : null);
            xLogTbl.sSenderElemSep = parentXlog.sSenderElemSep;
        }

        barr = userSession.getSubElementSeparator();
        if (barr == null || barr.length == 0) {
            userSession.setSubElementSeparator(parentXlog.sSenderSubElemSep != null ? parentXlog.sSenderSubElemSep.getBytes() : null);
            xLogTbl.sSenderSubElemSep = parentXlog.sSenderSubElemSep;
        }

        // These three are null when sod gave none. A value that sod did give is kept even if the
        // parent's differs.
        if (userSessionData.getOriginalMessageClass() == null) {
            userSessionData.setOriginalMessageClass(parentXlog.sMsgClass);
            xLogTbl.sMsgClass = parentXlog.sMsgClass;
        }

        if (userSessionData.getCorrelationID() == null) {
            userSessionData.setCorrelationID(parentXlog.sCorrelationID);
            xLogTbl.sCorrelationID = parentXlog.sCorrelationID;
        }

        if (userSessionData.getParentEventID() == null) {
            userSessionData.setParentEventID(parentXlog.sParentEventID);
            xLogTbl.sParentEventID = parentXlog.sParentEventID;
        }

        // Parent mail slots of 0 or less are ignored. A positive one replaces the session's slot,
        // and an empty UserProfile is created if needed so the insert can read the slot through
        // getUserProfile.
        if (parentXlog.lMailSlotNo > 0L) {
            xLogTbl.lMailSlotNo = parentXlog.lMailSlotNo;

            if (userSession.getUserProfile() == null) {
                UserProfile userProfile = new UserProfile();
                userSession.setUserProfile(userProfile);
            }

            userSession.getUserProfile().setMailslotNumber(parentXlog.lMailSlotNo);
        }

        //Get original/parent properties
        ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
        // The parent's properties are read by the parent row's own user number and log number.
        Properties parentProperties = icMetaDataTbl.select(parentXlog.lUserNo, parentXlog.lLogNo);

        if (parentProperties != null) {
            // Only names missing from this session's properties are added. For example, a session
            // with {A=1} and a parent with {A=2,B=3} end up with {A=1,B=3}. With no session
            // properties, the parent's Properties object is set as is.
            if (userSessionData.getProperties() != null) {
                Enumeration enumPropNames = parentProperties.propertyNames();
                while (enumPropNames.hasMoreElements()) {
                    String sPropName = (String)enumPropNames.nextElement();
                    if (userSessionData.getProperties().getProperty(sPropName) == null) {  //Don't overwrite original set on this/child
                        userSessionData.getProperties().put(sPropName, parentProperties.getProperty(sPropName));
                    }
                }
            }
            else {
                userSessionData.setProperties(parentProperties);
            }
        }

        // A blank means sod gave neither 'N' nor 'Y', so the parent's setting is inherited. A
        // value given by sod is kept.
        if (userSessionData.getDuplicateCheck() == ' ') { //If still blank
            userSessionData.setDuplicateCheck(parentXlog.cDuplicateCheck);
            xLogTbl.cDuplicateCheck = parentXlog.cDuplicateCheck;
        }

        // The parent can only switch whitespace stripping off: true becomes false when the parent
        // has false, and false never becomes true.
        if(userSession.getStripWhitespace() == true && parentXlog.bStripWhiteSpace == false) { //Parent has it disabled
            userSession.setStripWhitespace(parentXlog.bStripWhiteSpace);
            xLogTbl.bStripWhiteSpace = parentXlog.bStripWhiteSpace;
        }

        // The parent can only switch disabling on. A session that already disables post-mailbox
        // processing is left as it is.
        if (!userSessionData.isPostMailboxProcessingDisabled() && parentXlog.cDisablePostMailboxProcessing == 'Y') {
            userSessionData.setDisablePostMailboxProcessing(true);
            xLogTbl.cDisablePostMailboxProcessing = parentXlog.cDisablePostMailboxProcessing;
        }

        // The parent can only turn this on: false becomes true when the parent has true, and true
        // is never cleared.
        if(userSessionData.isLSSWhiteSpace() == false && parentXlog.bLSSWhiteSpace == true) { //Parent has it set to true
            userSessionData.setLSSWhiteSpace(parentXlog.bLSSWhiteSpace);
            xLogTbl.bLSSWhiteSpace = parentXlog.bLSSWhiteSpace;
        }
    }

    /**
     * Set at the start of each send or delegatedSend call and read by sendImmediately and the
     * parent merge during that call.
     */
    private ICSUserSessionData userSessionData = null;
    /**
     * Assigned only through setOutputStream and handed to SynchronousSendThread on a non-blocking
     * synchronous send.
     */
    private PipedOutputStream pos = null;
    /**
     * Holds the last SynchronousSendThread started; getSyncSendThread returns it.
     */
    private Thread syncSendThread = null;
    /**
     * The options of the current call, read by sendImmediately for the blocking flag and the DSM
     * key.
     */
    private SendOptionData sod = null;
}
