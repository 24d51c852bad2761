/*
 * Runs one send session and then routes each interchange found in the input. send() resets the
 * session counters, stamps the accepted date, publishes the acceptance event and checks for
 * synchronous recovery. It then runs an InterchangeSplitter with this object registered as the
 * listener and finally updates the session's XLOG record. For each split interchange, onSplit
 * picks the addresses (including BG alternates and distribution lists) and applies the mailbox
 * rules, billing splits, duplicate check, separator translation and transliteration. It then hands
 * the data to mailboxData and starts the follow-up work: child XLOG, billing, image forwarding,
 * post box copies and auto forward. Per-session values travel through the ICSUserSessionData and
 * ICSUserSession objects that SessionContextFactory supplies, while the commit and completion
 * flags are read and written under the lock object that getLock exposes.
 */
package com.selravia.ics.sendengine;

import com.ge.is.venus.edi.EdiInterchange;
import com.ge.is.venus.edi.EdiInterchangeBG;
import com.selravia.ics.acaf.ACAFModel;
import com.selravia.ics.acaf.ACAFView;
import com.selravia.ics.acaf.InvalidDistributionListException;
import com.selravia.ics.cbr.ContentBasedRoutingData;
import com.selravia.ics.dctsp.DCTSTransactionHelper;
import com.selravia.ics.imageforwarding.ImageForwardingDelegate;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.DataFileMapTable;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.GrandParentTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ArchiveManager;
import com.selravia.ics.j2ee.ejb.icssvcs.ArchiveManagerHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.dcts.AcceptanceEventValueObject;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.threadmanagement.TGFeedQueueEvent;
import com.selravia.ics.j2ee.util.CSRVersionIdentificationService;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.mailboxrule.MailboxRuleEngine;
import com.selravia.ics.otx.CopyPBDelegate;
import com.selravia.ics.otx.OTXDataSource;
import com.selravia.ics.recovery.SynchronousSendRecoveryHelper;
import com.selravia.ics.sendengine.autocopy.AutoCopyDelegate;
import com.selravia.ics.sendengine.autoforward.AutoForwardDelegate;
import com.selravia.ics.sendengine.billing.BillingDelegate;
import com.selravia.ics.sendengine.dataerror.DataErrorDelegate;
import com.selravia.ics.sendengine.mailboxingobserver.MailboxingObserver;
import com.selravia.ics.sendengine.routingevent.RoutingEventDelegate;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitter;
import com.selravia.ics.splitter.InterchangeSplitterListenerInterface;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.DocTranslation;
import com.selravia.ics.util.TemporaryOutputFileFactory;
import com.selravia.ics.util.TemporaryOutputFileInstance;
import com.selravia.ics.util.TransliterationInputStream;
import com.selravia.ics.util.UserUtilities;

import edi2k.admin.eAddress;
import edi2k.admin.eTradingRel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Acts both as the splitter's listener (onBeginSplit, onSplit, onEndSplit) and as a view
 * registered with ACAFModel, so one instance receives the split callbacks and the
 * distribution-list copy callbacks for a whole session.
 */
public class SendEngine
    implements InterchangeSplitterListenerInterface, ACAFView
{
    /**
     * Set in onBeginSplit and dereferenced in onSplit and processRcvrAsDistList, so the split
     * callbacks must not arrive before onBeginSplit has run.
     */
    private ACAFModel acafModel                     = null;
    /**
     * Adds getFileSize of every interchange that reaches the mailboxing step; the only write in
     * this class is the addition in onSplit, and send() does not reset it.
     */
    private long      lCharCount                    = 0;
    /**
     * Created at the start of send(); translateSeparators passes it to the temporary file factory,
     * so separator translation relies on send() having run first.
     */
    private ICSServiceProperties serviceProps       = null;
    /**
     * Kept after send() builds it so onCopiedInterchange can give the same splitter to
     * AutoCopyDelegate.
     */
    private InterchangeSplitter splitter            = null;
    /**
     * Limits the IC-table recovery lookup in checkAutoFwdORRecovery to once per engine for
     * interchanges that are not copies; once true it stays true, because send() does not clear it.
     */
    private boolean   bHasPeekedForRecoveryCheck    = false;
    /**
     * Written by setCommitted and read by send() under the shared lock, to decide whether a
     * synchronous session gets its XLOG closed with status 'C'.
     */
    private boolean   bIsCommitted                  = false;
    /**
     * Cleared when send() starts and set when the XLOG record is updated, both under the shared
     * lock; isCompleted reports it to other callers.
     */
    private boolean   bIsCompleted                  = false;
    private ArrayList arrlistMailboxingObservers    = null;
    /**
     * Handed to the InterchangeSplitter as its source; it stays null when the no-argument
     * constructor is used.
     */
    private InputStream synchronousInputStream      = null;
    /**
     * GMT calendar captured once per send(); mailboxData passes its time to DCTS as a second
     * timestamp, which is the same instant as the accepted date.
     */
    private Calendar  calInstance                   = null;

    /**
     * Envelope type that mailboxData records for binary data; C_XML below is used for XML data.
     */
    private static final String C_BIN = "BIN";
    private static final String C_XML = "XML";
    /**
     * Monitor for the commit and completion flags. Because string literals are interned, every
     * SendEngine instance in the JVM synchronizes on this same object, and getLock hands it out so
     * that outside code can join that locking.
     */
    private static final String C_SYNC_SEND_UPDATE_LOCK = "C_LOCK";
    
    /**
     * Used when there is no caller-supplied stream; the splitter then receives null as its input.
     */
    public SendEngine()
    {
        // The observer list must exist before any notify method runs, so both constructors go
        // through this one.
        arrlistMailboxingObservers = new ArrayList();
    }

    /**
     * For synchronous sends, where the data arrives as a stream rather than through the splitter's
     * own source.
     */
    public SendEngine(InputStream synchronousInputStream)
    {
        this();
        this.synchronousInputStream = synchronousInputStream;
    }

    /**
     * Observers are kept in an ArrayList and notified in insertion order; adding the same observer
     * twice makes it receive every notification twice.
     */
    public void addMailboxingObserver(MailboxingObserver mo)
    {
        arrlistMailboxingObservers.add(mo);
    }

    /**
     * ArrayList.remove(Object) removes only the first equal entry, so an observer that was added
     * twice is still notified once.
     */
    public void removeMailboxingObserver(MailboxingObserver mo)
    {
        arrlistMailboxingObservers.remove(mo);
    }

    /**
     * Returns 1 after a completed run, and also when a unique-constraint failure is matched to an
     * earlier completed session with the same service reference; every other failure is logged and
     * rethrown.
     */
    public int send() throws Throwable
    {
        SessionContextFactory sessionCtxFact  = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession        userSession     = sessionCtxFact.createICSUserSessionContext();

        try
        {
            // Cleared under the lock so that a concurrent isCompleted call cannot see a stale true
            // from an earlier send on this engine.
            synchronized (C_SYNC_SEND_UPDATE_LOCK)
            {
                bIsCompleted = false;
            }
            // Zeroed so that the XLOG update at the end reflects only this session;
            // processRcvrAsDistList subtracts from these totals for interchanges it turns into
            // copies.
            userSessionData.setCumulativeCharCount(0);
            userSessionData.setCumulativeICCount(0);

            // Set the accepted date
            calInstance = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The accepted date must be stored before sendAcceptanceEvent, because that event
            // builds its timestamp from getAcceptedDate.
            userSessionData.setAcceptedDate(calInstance.getTime());
            sendAcceptanceEvent();

            // Needed for the recovery window below and later by translateSeparators.
            serviceProps = new ICSServiceProperties();

            // Only a synchronous send that is not an auto forward copy checks for an earlier
            // in-progress session. If one exists within the SyncSendRecoveryWindow property, the
            // session is flagged for recovery, and checkAutoFwdORRecovery then skips its own IC
            // lookup.
            if ((!userSessionData.isAutoForwardCopy()) && (userSession.isSynchronous()))
            {

                int recoveryWindow = serviceProps.getIntegerProperty("SyncSendRecoveryWindow");
                if (SynchronousSendRecoveryHelper.previousExistInProgress (userSession.getInternalUserNumber(), recoveryWindow, userSession.getILog()))
                {
                    userSession.setRecovery(true);
                }
            }

            splitter = new InterchangeSplitter(userSession, synchronousInputStream);

            // The listener is registered before split() so that onBeginSplit, onSplit and
            // onEndSplit reach this engine, and it is removed once splitting has returned.
            splitter.addListener(this);
            splitter.split();
            splitter.removeListener(this);

            // The XLOG record of an ordinary send is finalised here; an auto forward copy saves
            // its XLOG through AutoForwardDelegate instead.
            if (!userSessionData.isAutoForwardCopy())
            {
                try
                {
                    boolean wasCommitted = false;
                    XLogTable xLogTbl = new XLogTable();
                    if (xLogTbl.select(userSession.getInternalUserNumber(), userSession.getILog()))
                    {
                        // Setting bIsCompleted and reading bIsCommitted in one locked block keeps
                        // them consistent with setCommitted, which takes the same lock.
                        synchronized (C_SYNC_SEND_UPDATE_LOCK)
                        {
                           bIsCompleted = true;
                           wasCommitted = bIsCommitted;
                           // The session is closed with 'C' when it is asynchronous, when it is
                           // synchronous and already committed, or when it is a blocking
                           // synchronous send. A synchronous, non-blocking, uncommitted send keeps
                           // its current status and only has its counts and key updated.
                           if ( (userSession.isSynchronous() && wasCommitted) ||
                                (!userSession.isSynchronous()) ||
                                (userSession.isSynchronous() && userSessionData.isBlockingSynchronousSend()) )
                            {
                                xLogTbl.dtSessionEnd = new Date();
                                xLogTbl.cStatus      = 'C';
                            }
                            // These counts are written whether or not the status changed above, so
                            // the record always carries this session's interchange count,
                            // character count and transliteration key.
                            xLogTbl.nNumIcs                 = userSessionData.getCumulativeICCount();
                            xLogTbl.lCharCnt                = userSessionData.getCumulativeCharCount();
                            xLogTbl.sXLITKey                = userSessionData.getOriginalFileXLitKey();
                            if (userSessionData.getChildInternalUserNumber()!=0)
                            {
                                // The sender is a child user, so turn off billing for this session
                                xLogTbl.cBillSwitch = 'N';
                            }
                            xLogTbl.updateXLOGStatus();
                        }
                     }
                    else
                    {
                        // If no XLOG row matches the user and ILOG, the failure is only logged and
                        // send() still returns 1.
                        ICSLogger.error("Could not locate proper XLOG record to update status for ILOG [" + userSession.getILog() + "]");
                    }
                }
                catch (SQLException sqle)
                {
                    ICSLogger.fatal("Could not update XLOG table for user " + userSession.getUserNumber() + " after completing processing of send file.", sqle);
                    // Rethrown so the outer SQLException handler can run its duplicate-reference
                    // check on it.
                    throw sqle;
                }

            }
            else if (userSessionData.isAutoForwardCopy())
            {
                AutoForwardDelegate afDelegate = new AutoForwardDelegate();
                afDelegate.saveAutoForwardXLog();
            }

            // A MessagingException that is not critical has already been absorbed in onSplit, so
            // reaching this line does not mean every interchange was mailboxed.
            return 1;
        }
        catch(SQLException sqle)
        {
            // The log names the original send file key when one exists and falls back to the
            // session file name otherwise.
            ICSLogger.fatal("Unexpected SQL error occurred during the send of file [" +
                           (userSessionData.getOriginalSendFileKey()==null?userSession.getFileName():userSessionData.getOriginalSendFileKey()) +
                           "] for the user.", sqle);

            // Check for an ORA-00001 exception, if so, then this indicates a recording issue occurred,
            // and could be that of a duplicate set of data, check for a potential duplicate.
            if ((sqle.getMessage().indexOf("ORA-00001") >= 0) && (sqle.getMessage().indexOf("unique constraint") >= 0))
            {
                String sExternalServiceReference = userSessionData.getServiceReference();
                // The duplicate check applies only to the first interchange of a non-copy send
                // that carries a non-empty external service reference.
                if ((sExternalServiceReference != null) && (sExternalServiceReference.length() > 0) &&
                     userSessionData.getPosition() == 1 &&
                     !userSessionData.isAutoForwardCopy())
                {
                    // Pad the service reference with leading zeros to 18 digits
                    // to ensure we search in a consistent manner
                    for (int nExtSvcRefLgth = sExternalServiceReference.length(); nExtSvcRefLgth < 18; nExtSvcRefLgth++)
                    {
                        sExternalServiceReference = "0" + sExternalServiceReference;
                    }

                    XLogTable xlog = new XLogTable();
                    // The earlier session counts as the same submission only if it completed ('C')
                    // and its sender, receiver, control number and application reference all match
                    // according to isMatch (trimmed, case-insensitive, with two nulls matching).
                    if (xlog.selectByServiceReference(sExternalServiceReference) &&
                        xlog.cStatus == 'C' &&
                        isMatch(xlog.sSendSenderEDIAddress, userSessionData.getOriginalSender()) &&
                        isMatch(xlog.sSendReceiverEDIAddress, userSessionData.getOriginalReceiver()) &&
                        isMatch(xlog.sControlNumber, userSessionData.getClientControlNumber()) &&
                        isMatch(xlog.sApplicationReference, userSessionData.getClientApplicationReference()))
                    {
                        // The current session's own XLOG row is then closed with 'E', and send()
                        // returns normally instead of throwing.
                        XLogTable xLogTbl = new XLogTable();
                        if (xLogTbl.select(userSession.getInternalUserNumber(), userSession.getILog()))
                        {
                            xLogTbl.dtSessionEnd = new Date();
                            xLogTbl.cStatus  = 'E';
                            xLogTbl.updateXLOGStatus();
                            ICSLogger.info("Potential Duplicate service reference found, so XLOG status has been updated with ERROR status for service reference [" + sExternalServiceReference +
                                           "] ilog [" + userSession.getILog() + "] - COMPLETED session was with ilog [" + xlog.lLogNo +
                                           "] and session id [" + xlog.lSessionID + "]");
                            return (1);
                        }
                        else
                        {
                            // Falls through to the rethrow below, so the caller still receives the
                            // original SQLException.
                            ICSLogger.error("Potential Duplicate service reference found, Could not locate proper XLOG record to update status for ILOG [" +
                                            userSession.getILog() + "] with ERROR status");
                        }
                    }
                }
            }

            throw sqle;
        }
        catch(Throwable t)
        {
            ICSLogger.fatal("Unexpected error occurred during the send of file [" +
                            (userSessionData.getOriginalSendFileKey()==null?userSession.getFileName():userSessionData.getOriginalSendFileKey()) +
                            "] for the user.", t);
            throw t;
        }
    }

    /**
     * Registers this engine as a view with the ACAFModel singleton before the first interchange
     * arrives, then tells every observer that processing is starting.
     */
    public void onBeginSplit() throws Throwable
    {
        acafModel = ACAFModel.getInstance();
        acafModel.registerView(this);

        notifyMailboxingObserversOfStartProcessedData();
    }

    /**
     * Observer failures and unregister failures are logged and swallowed, so the end of splitting
     * never aborts the send. Both steps share one try block, so an observer failure also bypasses
     * unregisterView.
     */
    public void onEndSplit() throws Throwable
    {
        try
        {
            notifyMailboxingObserversOfEndProcessedData();
            acafModel.unregisterView(this);
        }
        catch (Exception e2)
        {
            ICSLogger.error("Received error while attempting to unregisterView.", e2);
            // Continue with processing
        }
    }

    /**
     * Handles one split interchange from start to finish. The MetaData position, the status code
     * and the billing options all live in the shared session data and are overwritten for each
     * interchange. A MessagingException is absorbed unless it is critical, and any other Throwable
     * sets status 100 and is rethrown.
     */
    public void onSplit(EdiInterchange interchange, InterchangeSplitterResult splitterResult) throws Throwable
    {
        String            sSenderQualifiedAddress  = null;
        String            sReceiverQualifiedAddress= null;
        boolean           bTranslated              = false;
        boolean           bAutoForwardRequired     = false;
        boolean           bForceSuppliedBillSplits = false;
        long              lReceiverUserNo          = 0;
        TradeAuthorization tradeAuthorization      = null;
        SessionContextFactory sessionCtxFact       = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData      = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession        userSession          = sessionCtxFact.createICSUserSessionContext();

        try
        {
            // Recovery must be known before anything is mailboxed, so that downstream code can
            // treat the interchange as a possible repeat.
            checkAutoFwdORRecovery(userSessionData, userSession);

            // The last argument of false selects the interchange's primary envelope addressing;
            // the BG retry further down passes true for the alternate addressing.
            MetaData meta = new MetaData(interchange, userSessionData.getPosition());
            sSenderQualifiedAddress   = AddressUtilities.getQualifiedAddress(meta, true, interchange, false);
            sReceiverQualifiedAddress = AddressUtilities.getQualifiedAddress(meta, false, interchange, false);

            // For BG interchanges the receiver is checked against the distribution lists twice:
            // first with BG1/BG2, then with BG3/BG4. setBG12 records which pair won. If neither
            // pair names a distribution list, the envelope addresses resolved above are kept.
            if (interchange instanceof EdiInterchangeBG)
            {
                // Use the BG1/BG2 addressing if its receiver is a distribution list,
                // otherwise the BG3/BG4 addressing if its receiver is one
                String sBG12Sender     = AddressUtilities.getBG12Sender(interchange);
                String sBG12Receiver   = AddressUtilities.getBG12Receiver(interchange);
                String sBG34Sender     = AddressUtilities.getBG34Sender(interchange);
                String sBG34Receiver   = AddressUtilities.getBG34Receiver(interchange);

                if (acafModel.isValidDistributionList(sBG12Receiver))
                {
                    // Use BG1/BG2 data
                    sSenderQualifiedAddress   = sBG12Sender;
                    sReceiverQualifiedAddress = sBG12Receiver;
                    userSessionData.setBG12(true);
                }
                else if (acafModel.isValidDistributionList(sBG34Receiver))
                {
                    // Use BG3/BG4 data
                    sSenderQualifiedAddress   = sBG34Sender;
                    sReceiverQualifiedAddress = sBG34Receiver;
                    userSessionData.setBG12(false);
                }
                // Else, no need to do anything, rollover to use ISA/IEA Sender/Receiver

            }
            // A distribution-list receiver is never mailboxed directly. Copies are created instead
            // and the method returns, so billing, mailboxing, auto forward and the last-copy flag
            // are all skipped for the original.
            if (acafModel.isValidDistributionList(sReceiverQualifiedAddress))
            {
                processRcvrAsDistList(interchange, splitterResult, userSessionData, userSession, sReceiverQualifiedAddress);
                return;
            }
            else
            {
                // findRule may rewrite either address, so the addresses are read back from the
                // engine and stored in the session data before any other rule runs.
                MailboxRuleEngine mailboxRule = new MailboxRuleEngine(sSenderQualifiedAddress, sReceiverQualifiedAddress);
                mailboxRule.findRule();
                // Set values again (they may have been changed as part of findRule()!)
                sSenderQualifiedAddress   = mailboxRule.getSenderAddress();
                sReceiverQualifiedAddress = mailboxRule.getReceiverAddress();
                userSessionData.setSender(sSenderQualifiedAddress);
                userSessionData.setReceiver(sReceiverQualifiedAddress);

                // Each of these methods will take care of any needed FW Rule status code processing
                // and set/update the member variable of the Mailbox rule engine object
                mailboxRule.performRoutingParentStatusCheck();
                mailboxRule.performHeaderRule();
                mailboxRule.performAddressRule();
                mailboxRule.validateDocumentPassword();
                // The ownership check can return a different sender address, and the receiver user
                // number returned next drives separator translation, transliteration and the
                // redirected-interconnect test.
                sSenderQualifiedAddress = mailboxRule.performSenderAddressOwnership();
                lReceiverUserNo         = mailboxRule.performReceiverIsActiveValidation();

                // Only look for a child owner if the sender address isn't owned by the effective user
                boolean isOwnedAddress = AddressUtilities.isOwnedAddress(sSenderQualifiedAddress,
                                                                         MailboxRuleEngine.getEffectiveUserNumber(userSessionData, userSession));
                if (!isOwnedAddress)
                {
                    // Determine if this address is a parent/child relationship in regards to the local ICS
                    // and user that submitted the send or auto copy. Method used will set the
                    // relavant fields in Master Session Data object.
                    checkChildOwner(userSessionData, userSession, sSenderQualifiedAddress);
                }

                // For binary and XML data, routing only applies if the data was committed
                boolean bCommitStatus = true;
                if ((userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY) ||
                    (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML))
                {
                    bCommitStatus = userSessionData.isCommitted();
                }

                // Check/Perform routing
                ContentBasedRoutingData   cbrDetail = mailboxRule.performContentBasedRoutingRule();

                // If a content based routing rule was found and the data is committed,
                // hand the interchange over to routing
                if ((cbrDetail != null) && (bCommitStatus))
                {
                    // A routed interchange is passed to RoutingEventDelegate and is not mailboxed
                    // here.
                    onRoutingInterchange(interchange, splitterResult, cbrDetail);
                    return;
                }
                else
                {
                    // Skipped for routed data; a non-zero status after this call means one of the
                    // rules failed.
                    mailboxRule.performTradingRule();

                    // On failure for BG data, retry the mailbox rules with the alternate BG addressing
                    if ((mailboxRule.getStatusCode() != 0) &&
                         (interchange instanceof EdiInterchangeBG))
                    {
                        sSenderQualifiedAddress   = AddressUtilities.getQualifiedAddress(meta, true, interchange, true);
                        sReceiverQualifiedAddress = AddressUtilities.getQualifiedAddress(meta, false, interchange, true);
                        mailboxRule = new MailboxRuleEngine(sSenderQualifiedAddress, sReceiverQualifiedAddress);
                        mailboxRule.findRule();
                        sSenderQualifiedAddress   = mailboxRule.getSenderAddress();
                        sReceiverQualifiedAddress = mailboxRule.getReceiverAddress();
                        userSessionData.setSender(sSenderQualifiedAddress);
                        userSessionData.setReceiver(sReceiverQualifiedAddress);

                        mailboxRule.performRoutingParentStatusCheck();
                        mailboxRule.performHeaderRule();
                        mailboxRule.performAddressRule();
                        mailboxRule.validateDocumentPassword();
                        sSenderQualifiedAddress = mailboxRule.performSenderAddressOwnership();
                        lReceiverUserNo         = mailboxRule.performReceiverIsActiveValidation();
                        isOwnedAddress          = AddressUtilities.isOwnedAddress(sSenderQualifiedAddress,
                                                            MailboxRuleEngine.getEffectiveUserNumber(userSessionData, userSession));
                        if (!isOwnedAddress)
                        {
                            // Determine if this address is a parent/child relationship in regards to the local ICS
                            // and user that submitted the send or auto copy. Method used will set the
                            // relavant fields in Master Session Data object.
                            checkChildOwner(userSessionData, userSession, sSenderQualifiedAddress);
                        }
                        // Recomputed because the retry may have changed the sender and, through
                        // checkChildOwner, the child fields in the session data.
                        bCommitStatus = true;
                        if ((userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY) ||
                            (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML))
                        {
                            bCommitStatus = userSessionData.isCommitted();
                        }
                        cbrDetail = mailboxRule.performContentBasedRoutingRule();
                        if ((cbrDetail != null) && (bCommitStatus))
                        {
                            onRoutingInterchange(interchange, splitterResult, cbrDetail);
                            return;
                        }
                        else
                        {
                            mailboxRule.performTradingRule();
                        }
                    }

                    // Read after the rules have run; every path that reaches the auto forward step
                    // below passes through here, so tradeAuthorization is assigned by then.
                    tradeAuthorization = userSessionData.getTradeAuthorization();
                    userSessionData.setStatusCode(mailboxRule.getStatusCode());

                    // Report any mailbox rule failure as an errored interchange
                    if (mailboxRule.getStatusCode() != 0)
                    {
                        // Perform common reporting error logic
                        reportErroredInterchange(interchange, splitterResult);
                        if (userSessionData.isAutoForwardCopy())
                        {
                            ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() +
                                         " for sender [" + userSessionData.getSender() +
                                         "] and receiver [" + userSessionData.getReceiver() +
                                         "] for ILOG of [" + userSession.getILog() +
                                         "] failed to be sent. The mailbox rule error was: " +
                                         TIPErrorConstants.getErrorMessage(mailboxRule.getStatusCode()));
                        }
                        else
                        {
                            ICSLogger.info("Interchange #" + userSessionData.getPosition() +
                                         " for sender [" + userSessionData.getSender() +
                                         "] and receiver [" + userSessionData.getReceiver() +
                                         "] for ILOG of [" + userSession.getILog() +
                                         "] failed to be sent. The mailbox rule error was: " +
                                         TIPErrorConstants.getErrorMessage(mailboxRule.getStatusCode()));
                        }
                        return;
                    }
                    else
                    {
                        // Set the billing options to pass to DCTSP
                        eTradingRel eTradRel = tradeAuthorization.getPartnership();
                        setBillingOptions(eTradRel, userSessionData);
                        setBillingOptionsFromSessionAPI(userSessionData);

                        // Any non-blank original option marks the splits as forced. Each forced
                        // split must agree with the partnership; for example, a partnership where
                        // the sender pays for sending combined with an API send option of 'R'
                        // yields status 73.
                        if (userSessionData.getOriginalSendBillingOption() != ' ' ||
                            userSessionData.getOriginalReceiveBillingOption() != ' ' ||
                            userSessionData.getOriginalStorageBillingOption() != ' ' ||
                            userSessionData.getOriginalConnectOutBillingOption() != ' ')
                        {
                            // API specified forced bill splits, verify that they match up
                            // with the partnership
                            bForceSuppliedBillSplits = true;
                            int nBillSplitsMatchStatus = forcedBillSplitsMatchTP(userSessionData, eTradRel);
                            if (nBillSplitsMatchStatus != 0)
                            {
                                userSessionData.setStatusCode(nBillSplitsMatchStatus);

                                // Unlike the rule-failure path, this calls DataErrorDelegate
                                // directly, so the observers are not notified and checkChildOwner
                                // does not run for a split mismatch.
                                DataErrorDelegate errorDelegate = new DataErrorDelegate();
                                errorDelegate.reportErroredInterchange(interchange, splitterResult);

                                if (userSessionData.isAutoForwardCopy())
                                {
                                    ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() +
                                                 " for sender [" + userSessionData.getSender() +
                                                 "] and receiver [" + userSessionData.getReceiver() +
                                                 "] for ILOG of [" + userSession.getILog() +
                                                 "] failed to be sent. The error was: " +
                                                 TIPErrorConstants.getErrorMessage(nBillSplitsMatchStatus));
                                }
                                else
                                {
                                    ICSLogger.info("Interchange #" + userSessionData.getPosition() +
                                                 " for sender [" + userSessionData.getSender() +
                                                 "] and receiver [" + userSessionData.getReceiver() +
                                                 "] for ILOG of [" + userSession.getILog() +
                                                 "] failed to be sent. The error was: " +
                                                 TIPErrorConstants.getErrorMessage(nBillSplitsMatchStatus));
                                }
                                return;
                            }
                        }
                        else
                        {
                            // No bill splits supplied through the API, use the partnership's
                            setBillingOptions(eTradRel, userSessionData);
                            bForceSuppliedBillSplits = false;
                        }

                        //Perform the duplicate rule
                        mailboxRule.performDuplicateCheck();

                        userSessionData.setStatusCode(mailboxRule.getStatusCode());
                        if (mailboxRule.getStatusCode() != 0)
                        {
                            reportErroredInterchange(interchange, splitterResult);
                            return;
                        }
                        else if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI)
                        {
                            // On an OK status, we translate separators
                            splitterResult   = translateSeparators(splitterResult, interchange, lReceiverUserNo);
                            bTranslated      = true;

                            // isr keeps the separator-step result so it can be released once
                            // transliteration has produced its own copy. bTranslated makes the
                            // finally block release whichever result is current.
                            InterchangeSplitterResult isr = splitterResult;
                            splitterResult = doOutboundTransliteration(userSession, lReceiverUserNo, splitterResult, userSessionData);
                            isr.release();
                        }
                    }
                }
            }
            // Reached by every interchange that passed the rules, including binary and XML data,
            // which skip translation.
            lCharCount += userSessionData.getFileSize();

            // Mailbox the data
            mailboxData(meta, interchange, sSenderQualifiedAddress, sReceiverQualifiedAddress, splitterResult);
            notifyMailboxingObserversOfProcessedData();

            // Statuses 0 and 16 are both treated as mailboxed for the follow-up steps: child XLOG,
            // batch admin billing, image forwarding and post box copies.
            if ((userSessionData.getStatusCode() == 0) ||
                (userSessionData.getStatusCode() == 16))
            {
                // The sender is a child user, so record the child's XLOG
                if (userSessionData.getChildInternalUserNumber() != 0L)
                {
                    // Only a sender resolved to a child user by checkChildOwner gets its own XLOG
                    // record.
                    ChildXLogRecordHelper childxloghlpr = new ChildXLogRecordHelper();
                    childxloghlpr.insertOrUpdateChildXLOG();
                }

                // Save a billing event for billable batch admin data
                if (userSessionData.isBatchAdminData() && userSessionData.isBatchAdminDataBillable())
                {
                    BillingDelegate billDelegate = new BillingDelegate();
                    billDelegate.saveBillingEvent();
                }
                // Deal with the image forwarding
                ImageForwardingDelegate ifDelegate = new ImageForwardingDelegate();
                ifDelegate.broadcastImage();

                // Deal with post box copy processing
                CopyPBDelegate copypbDelegate = new CopyPBDelegate();
                copypbDelegate.copyPostBox();
            }

            // Clear the bill splits taken from the partnership so they don't carry over
            if (bForceSuppliedBillSplits == false)
            {
                userSessionData.setSendBillingOption(' ');
                userSessionData.setReceiveBillingOption(' ');
                userSessionData.setStorageBillingOption(' ');
                userSessionData.setConnectOutBillingOption(' ');
            }

            // Check for an auto forward
            if ((!userSessionData.isPostMailboxProcessingDisabled()) &&
                ((userSessionData.getStatusCode() == 0) || (userSessionData.getStatusCode() == 16)))
            {
                eAddress eAddr = tradeAuthorization.getAutoForwardAddress();

                if (eAddr != null)
                {
                    // Initialize some values
                    boolean bIsRedirectedInterconnect = false;

                    // Variables related to checking for a possible redirected interconnect situation
                    UsersTableHelper usersTblHlpr = new UsersTableHelper();
                    int nReceiverRedirectNodeID   = usersTblHlpr.getRedirectNodeID(lReceiverUserNo);
                    int nReceiverInterconnectCode = usersTblHlpr.getInterconnectCode(lReceiverUserNo);
                    // Check to see if we are dealing with a redirected interconnect user
                    if ((nReceiverRedirectNodeID != 0) && (nReceiverInterconnectCode != 0))
                    {
                         NodeTableHelper nodeTblHlpr = new NodeTableHelper();
                         if ((nodeTblHlpr.getNodeType(nReceiverRedirectNodeID) == 4))
                         {
                             bIsRedirectedInterconnect = true;
                         }
                    }

                    // The forward goes out with this interchange's receiver as its sender and the
                    // combined auto forward address as its receiver. lastCopyInSession is cleared
                    // because another copy follows this one.
                    if (AddressUtilities.isLocalAddress(sReceiverQualifiedAddress) || bIsRedirectedInterconnect)
                    {
                        userSessionData.setLastCopyInSession(false);
                        bAutoForwardRequired = true;
                        onForwardedInterchange(sReceiverQualifiedAddress, AddressUtilities.combineAddress(eAddr.getAddress(), eAddr.getQualifier()),
                                               splitterResult);
                    }
                }
            }
            // Every path that forwards nothing marks this as the session's last copy.
            if (!bAutoForwardRequired)
            {
                userSessionData.setLastCopyInSession(true);
            }
        }
        catch(MessagingException me)
        {
            userSessionData.setStatusCode(me.getErrorCode());

            if (TIPErrorConstants.isCriticalError(me.getErrorCode()))
            {
                ICSLogger.fatal("Unexpected error occurred during the send of file [" +
                            userSession.getFileName() + "] for the user.", me);
                throw me;
            }
        }
        catch(Throwable t)
        {
            userSessionData.setStatusCode(100);
            ICSLogger.fatal("Unexpected error occurred during the send of file [" +
                            (userSessionData.getOriginalSendFileKey()==null?userSession.getFileName():userSessionData.getOriginalSendFileKey()) +
                            "] for the user.", t);
            throw t;
        }
        finally
        {
            // Release failures are ignored so that they cannot hide the outcome or the exception
            // of the interchange itself.
            try
            {
                if (bTranslated)
                {
                    splitterResult.release();
                }
            }
            catch (Exception e)
            {
                // Ignore
            }
        }
    }

    /**
     * Resolves the sender address to a child user of the effective user. A result of 0 or more
     * counts as found and is stored with its built user number. Otherwise both child fields are
     * cleared, so a child found for an earlier interchange does not carry over. Callers in this
     * class ignore the returned flag.
     */
    private boolean checkChildOwner(ICSUserSessionData userSessionData, ICSUserSession userSession, String sSenderQualifiedAddress) throws Exception
    {
        // Determine if this address is a parent/child relationship in regards to the local ICS
        // and user that submitted the send or auto copy. Method used will set the
        // relavant fields in Master Session Data object.
        long lChildOwner = GrandParentTableHelper.getChildUserNoFromAddress(getEffectiveInternalUserNumber(userSessionData, userSession), sSenderQualifiedAddress);

        boolean foundChildOwner = false;
        if (lChildOwner >= 0L)
        {
            foundChildOwner = true;
            userSessionData.setChildInternalUserNumber(lChildOwner);
            userSessionData.setChildUserNumber(CatalogTableHelper.buildUserNumber(lChildOwner));
            ICSLogger.debug("Determined parent->child relationship between " + getEffectiveInternalUserNumber(userSessionData, userSession) + " and " + lChildOwner);
        }
        else
        {
            userSessionData.setChildInternalUserNumber(0);
            userSessionData.setChildUserNumber(null);
        }
        return(foundChildOwner);
    }

    /**
     * Static, so onArchiveData can use it; auto forward copies act for the auto-forward user, and
     * everything else acts for the session's user.
     */
    private static long getEffectiveInternalUserNumber(ICSUserSessionData userSessionData, ICSUserSession userSession)
    {
        // For an auto forward copy the auto forward internal user number is the effective one
        return(userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardInternalUserNumber() : userSession.getInternalUserNumber());
    }

    /**
     * Marks the session for recovery when an IC record already exists for this interchange. Copies
     * search by parent session and internal service reference on every call. Original interchanges
     * search by user, ILOG, position and copy position at most once per engine. SQL errors are
     * passed on unchanged.
     */
    private void checkAutoFwdORRecovery (ICSUserSessionData userSessionData, ICSUserSession userSession) throws SQLException
    {
        if (userSessionData.isAutoForwardCopy())
        {
            try
            {
                ICTable icTbl = new ICTable();
                if (icTbl.findByParentServiceReference(userSession.getSessionID(), userSessionData.getInternalServiceReference()))
                {
                    userSession.setRecovery(true);
                }
            }
            catch (SQLException sqle)
            {
                throw sqle;
            }
        }
        else
        {
            // A session already in recovery needs no lookup, so the lookup is marked as done
            // without querying.
            if (userSession.isRecovery())
            {
                bHasPeekedForRecoveryCheck = true;
            }

            // Check to see if the session was in recovery or not and set accordingly
            // Check only occur's if non copy/forward operation
            if ((!bHasPeekedForRecoveryCheck))
            {
                 try
                 {
                     ICTable icTbl = new ICTable();
                     if (icTbl.select(userSession.getInternalUserNumber(), userSession.getILog(), userSessionData.getPosition(),
                                      userSessionData.getCopyPosition()))
                     {
                         userSession.setRecovery(true);
                     }
                     // Set even when no row was found, so later interchanges of the same engine
                     // are never looked up again.
                     bHasPeekedForRecoveryCheck = true;
                 }
                 catch (SQLException sqle)
                 {
                     throw sqle;
                 }
            }
       }
    }

    /**
     * Turns an interchange addressed to a distribution list into copies through the ACAF model. An
     * invalid list sets status 4 and reports the interchange as errored; any other exception
     * propagates to onSplit.
     */
    private void processRcvrAsDistList(EdiInterchange interchange, InterchangeSplitterResult splitterResult,
                                       ICSUserSessionData userSessionData, ICSUserSession userSession,
                                       String sReceiverQualifiedAddress)
            throws Throwable
    {
        try
        {
            // Take this interchange back out of the cumulative counts
            userSessionData.addToCumulativeICCount(-1);
            userSessionData.addToCumulativeCharCount(-userSessionData.getFileSize());

           // Create the copies of the interchange for the distribution list
           acafModel.createCopyDistributionInterchanges(sReceiverQualifiedAddress, splitterResult);
       }
       catch(InvalidDistributionListException idle)
       {
            userSessionData.setStatusCode(4);

            // Perform common reporting error logic
            reportErroredInterchange(interchange, splitterResult);

            if (userSessionData.isAutoForwardCopy())
            {
                ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() +
                             " for sender [" + userSessionData.getSender() +
                             "] and receiver [" + userSessionData.getReceiver() +
                             "] for ILOG of [" + userSession.getILog() +
                             "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(4));
            }
            else
            {
                ICSLogger.info("Interchange #" + userSessionData.getPosition() +
                             " for sender [" + userSessionData.getSender() +
                             "] and receiver [" + userSessionData.getReceiver() +
                             "] for ILOG of [" + userSession.getILog() +
                             "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(4));
            }
        }
    }

    /**
     * Streams the interchange through a TransliterationInputStream keyed on the sender and
     * receiver user numbers, and returns the output as a new splitter result; the caller releases
     * the input. The mode character is '8' for a sender on a non-local unix node and '3'
     * otherwise.
     */
    private InterchangeSplitterResult doOutboundTransliteration(ICSUserSession userSession,
                                                                long lReceiverUserNumber,
                                                                InterchangeSplitterResult splitterResult,
                                                                ICSUserSessionData userSessionData) throws Exception
    {
        TransliterationInputStream isXlit = null;
        boolean senderIsRemoteICS         = isRemoteICS(userSession);
        if (senderIsRemoteICS) // sending user's node is "unix" and not the local node
        {
            isXlit = new TransliterationInputStream('8',
                                                    new Long(userSession.getInternalUserNumber()),
                                                    new Long(lReceiverUserNumber),
                                                    false,
                                                    splitterResult.createInputStream());
        }
        else
        {
            isXlit = new TransliterationInputStream('3',
                                                    new Long(userSession.getInternalUserNumber()),
                                                    new Long(lReceiverUserNumber),
                                                    false,
                                                    splitterResult.createInputStream());
        }
        // The stream's key is stored on the session data, so the key is recorded before any data
        // is read.
        userSessionData.setInterchangeXLitKey(isXlit.getTranslitDataKey());

        InterchangeSplitterResult interimSplitterResult = null;
        // The threshold uses the session's file size, not the size of the transliterated output.
        // For example, 15000 bytes goes through a temporary file and 8000 bytes stays in memory;
        // both paths read with a 20000-byte buffer.
        if (userSessionData.getFileSize() > 10000L)
        {
           // If source data is greater than 10K, use temp storage in a file
           // to prevent memory from growing larger than needed
           TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory.createTempOutputFileInstance();

           // Read in blocks of 20K
           int nNumRead        = 0;
           byte[] barrLocalBuf = new byte[20000];
           BufferedOutputStream bosXlit = tofinstance.getOutputStream();

           while ((nNumRead = isXlit.read(
                         barrLocalBuf,
                         0,
                         barrLocalBuf.length)) != -1)
           {
              bosXlit.write(barrLocalBuf, 0, nNumRead);
           }
           bosXlit.close();
           isXlit.close();
           // The file-backed result carries no byte array, and the in-memory result below carries
           // no file; downstream code picks its source by which one is set.
           interimSplitterResult = new InterchangeSplitterResult(tofinstance.getFile(), null);
        }
        else
        {
           // Read in blocks of 20K
           int nNumRead        = 0;
           byte[] barrLocalBuf = new byte[20000];
           ByteArrayOutputStream barrosXlit = new ByteArrayOutputStream();

           while ((nNumRead = isXlit.read(
                         barrLocalBuf,
                         0,
                         barrLocalBuf.length)) != -1)
           {
              barrosXlit.write(barrLocalBuf, 0, nNumRead);
           }

           barrosXlit.close();
           isXlit.close();
           interimSplitterResult = new InterchangeSplitterResult(null, barrosXlit.toByteArray());
        }
        return(interimSplitterResult);
    }

    /**
     * True only when the sending user's node is not the local node and is flagged as a unix node.
     */
    private boolean isRemoteICS(ICSUserSession userSession) throws Exception
    {
        NodeTableHelper nodeTbl    = new NodeTableHelper();
        UsersTableHelper usersTblHlpr   = new UsersTableHelper();
        int node = usersTblHlpr.getUserNode(userSession.getInternalUserNumber());
        return (!nodeTbl.isLocalNode(node)) && (nodeTbl.isUnixNode(node));
    }

    /**
     * Taking the same lock as send() means that a commit arriving before the XLOG block runs is
     * seen there.
     */
    public void setCommitted()
    {
        synchronized (C_SYNC_SEND_UPDATE_LOCK)
        {
            bIsCommitted = true;
        }
    }

    /**
     * The local copy is taken under the lock and returned after it is released, so the caller
     * never holds the monitor.
     */
    public boolean isCompleted()
    {
        // Simply return the internal slot status in a synchronized manner
        boolean bIsCompleted;
        synchronized (C_SYNC_SEND_UPDATE_LOCK)
        {
            bIsCompleted = this.bIsCompleted;
        }
        return(bIsCompleted);
    }

    /**
     * Exposes the shared monitor so callers can make several calls, such as setCommitted followed
     * by isCompleted, as one atomic step.
     */
    public Object getLock()
    {
        return C_SYNC_SEND_UPDATE_LOCK;
    }

    /**
     * Records the envelope details, sends the data through OTXDataSource and queues a DCTS
     * transaction. The method returns the send result, or true after a handled error has been
     * reported. It rethrows critical messaging errors, and any other failure sets status 31 before
     * being rethrown.
     */
    protected boolean mailboxData(MetaData meta, EdiInterchange interchange,
                                  String sSenderQualifiedAddress, String sReceiverQualifiedAddress,
                                  InterchangeSplitterResult splitterResult)
            throws MessagingException, Throwable
    {
        boolean bRetVal = false;

        SessionContextFactory sessionCtxFact  = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession        userSession     = sessionCtxFact.createICSUserSessionContext();

        try
        {
            // Update the status of the parent level IC Table record if there is a parent IC record
            // And only if this is the actual interchange being sent, and not a copy (e.g. auto forward/copy)
            if ((userSessionData.getRoutingParentIntServiceRef() != null) &&
                (userSessionData.getPosition() == 1) &&
                (!userSessionData.isAutoForwardCopy()))
            {
                ICTable tbl = new ICTable();

                // True - Something was found and the update was successful
                // False - Nothing may have been found
                // Exception - Some type of SQL error occurred
                boolean updateStatus = tbl.updateStatusOfRoutingEvent(userSessionData.getRoutingParentStatus(),
                                                      userSessionData.getRoutingParentErrorCode(),
                                                      userSessionData.getRoutingParentIntServiceRef());
                if (!updateStatus)
                {
                    ICSLogger.error("SendEngineData.mailboxData: Unable to update parent IC status for internal service reference [" + userSessionData.getRoutingParentIntServiceRef() + "] ");
                    throw new Exception("SendEngineData.mailboxData: Unable to update parent IC status for internal service reference [" + userSessionData.getRoutingParentIntServiceRef() + "] ");
                }
            }
            userSessionData.setInterchangeDate(meta.getInterchangeControlDateString());
            userSessionData.setInterchangeTime(meta.getInterchangeControlTimeString());
            // Both branches record the same addresses; only binary and XML data also get an
            // envelope type.
            if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI)
            {
                userSessionData.setSender(sSenderQualifiedAddress);
                userSessionData.setReceiver(sReceiverQualifiedAddress);
            }
            else // Binary or XML
            {
                userSessionData.setSender(sSenderQualifiedAddress);
                userSessionData.setReceiver(sReceiverQualifiedAddress);
                userSessionData.setEnvelopeType(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY ? C_BIN : C_XML);
            }

            // Mailbox the data
            OTXDataSource otxDataSource = new OTXDataSource();
            bRetVal = otxDataSource.send(splitterResult);

            // Queue a DCTS transaction for the successfully mailboxed interchange
            if ((bRetVal == true) && (userSessionData.isBatchAdminData() || otxDataSource.bSendAsEDI == false))
            {
                String userNoForDCTS = null;

                // The DCTS user number is chosen in this order: child user first, then the
                // auto-forward user for copies, then the session's user.
                if (userSessionData.getChildInternalUserNumber() != 0)
                {
                    // If the sender is a child, pass the child's user number to DCTS
                    userNoForDCTS = userSessionData.getChildUserNumber();
                }
                else if (userSessionData.isAutoForwardCopy())
                {
                    userNoForDCTS = userSessionData.getAutoForwardUserNumber();
                }
                else
                {
                    userNoForDCTS = userSession.getUserNumber();
                }

                DCTSTransactionHelper.queueDCTSTransaction(
                   userNoForDCTS,
                   userSession.getPassword(),  //password
                   userSessionData.getSender(),
                   userSessionData.getReceiver(),
                   userSession.getSessionID(),
                   userSession.getILog(),
                   userSessionData.getApplicationReference(),
                   userSessionData.getControlNumber(),
                   userSessionData.getPosition(),
                   userSessionData.getInterchangeDate(),
                   userSessionData.getInterchangeTime(),
                   userSessionData.getStandardName(),
                   userSessionData.getStandardVersion(),
                   userSessionData.getDataStandard(),
                   userSessionData.getStatusCode(),
                   userSessionData.getFileSize(),
                   Long.parseLong(userSessionData.getServiceReference()),
                   Long.parseLong(userSessionData.getInternalServiceReference()),
                   null,
                   userSessionData.getAcceptedDate(),
                   calInstance.getTime(),
                   userSessionData.getMFile(),
                   0);
            }
            // Cleared on success, so the flag describes only the latest interchange.
            userSessionData.setErroredByEdiSwitch(false);
        }
        catch (MessagingException me)
        {
            userSessionData.setErroredByEdiSwitch(true);
            userSessionData.setStatusCode(me.getErrorCode());

            // Did the EDI Switch reject it
            if (TIPErrorConstants.isEDIError(me.getErrorCode()) == true)
            {
                ICSLogger.error("Interchange #" + userSessionData.getPosition() +
                        " sent as EDI to Enterprise but was rejected with a status code of " + me.getErrorCode() + ".", me);
                // Indicate that this is an "errored" interchange and update counts etc
                notifyMailboxingObserversOfProcessedData();
                DataErrorDelegate errorDelegate = new DataErrorDelegate();
                errorDelegate.onErroredInterchange(interchange, splitterResult);
                return(true);
            }
            // Find out if data was set to be sent as EDI data
            else if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI)
            {
                // Only EDI data addressed to a receiver that OTXDataSource sends as EDI separates
                // reportable, soft and unexpected errors; every other case is reported as an
                // errored interchange.
                if (OTXDataSource.sendAsEDI(userSessionData.getReceiver()) == true)
                {
                    // If our localized EDI to EDI processing was rejected because of
                    // a specific reason, then treat it like a normal error. If some
                    // other problem occurred, raise a very loud message
                    if (TIPErrorConstants.isReportableError(me.getErrorCode()))
                    {
                        reportErroredInterchange(interchange, splitterResult);
                        return (true);
                    }
                    else if (TIPErrorConstants.isSoftError(me.getErrorCode()))
                    {
                        // Indicate that this is an "errored" interchange and update counts etc
                        notifyMailboxingObserversOfProcessedData();
                        DataErrorDelegate errorDelegate = new DataErrorDelegate();
                        errorDelegate.onErroredInterchange(interchange, splitterResult);
                        return (true);
                    }
                    else
                    {
                        ICSLogger.fatal("Unexpected error occurred during the send of file [" +
                                userSession.getFileName() + "] for the user.", me);
                        // This rethrow leaves through the method's throws clause; the sibling
                        // Throwable clause below does not catch it, so the status stays at the
                        // messaging error code.
                        throw me;
                    }
                }
                else
                {
                   reportErroredInterchange(interchange, splitterResult);
                   return(true);
                }
            }
            else
            {
               reportErroredInterchange(interchange, splitterResult);
               return(true);
            }
       }
       catch(Throwable t)
       {
            userSessionData.setStatusCode(31);
            ICSLogger.fatal("Unexpected error occurred during the send of file [" +
                            (userSessionData.getOriginalSendFileKey()==null?userSession.getFileName():userSessionData.getOriginalSendFileKey()) +
                            "] for the user.", t);
            throw t;
       }
       return(bRetVal);
    }

    /**
     * Stores a copy of the interchange, either as a file in the user's home directory or in the
     * data store, depending on the EnableDSM property. The DSM key is cleared first, so after a
     * failure or a file-based archive it stays null, and only a new data-store insert sets it
     * again.
     */
    public static void onArchiveData(InterchangeSplitterResult splitterResult) throws Throwable
    {
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData= sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession        userSession    = sessionCtxFact.createICSUserSessionContext();

        // Go ahead and clear the value out before we archive this
        // (if there is a successful archive we'll reset it below)
        ICSServiceProperties serviceProps = null;
        BufferedInputStream  bisData      = null;
        if (userSessionData != null)
        {
            userSessionData.setInterchangeDSMKey(null);
        }
        try
        {
            serviceProps = new ICSServiceProperties();
            bisData      = splitterResult.createInputStream();

            // If the data store is turned off, archive the interchange as a file
            // in the user's home directory
            if (!serviceProps.getBooleanProperty("EnableDSM"))
            {
                 // Write out the interchange file as within the interchange archive directory
                 File fileIntForArc = new File(userSession.getFullyQualifiedUserHome(),
                                               userSession.getFileName() + "." + userSessionData.getPosition());
                 FileOutputStream arcFileOS = new FileOutputStream(fileIntForArc);

                 int nBytesRead     = 0;
                 byte[] barrBuffer  = new byte[10000];

                 while((nBytesRead = bisData.read(barrBuffer)) != -1)
                 {
                     arcFileOS.write(barrBuffer, 0, nBytesRead);
                 }

                 // Tidy up
                 arcFileOS.close();
                 bisData.close();

                 // Delete the interchange file as the associated "out" file as within the interchange data output directory
                 File fileSplitToDelete = new File(userSession.getFullyQualifiedUserHome(),
                                               userSession.getFileName() + ".out." + userSessionData.getPosition());
                 fileSplitToDelete.delete();

                 // Add the interchange to the archive manager only when the TestArchive property is set
                 if (serviceProps.getProperty("TestArchive") != null)
                 {
                     InitialContext ctx = null;
                     try
                     {
                         ICTable ic = new ICTable();
                         long userNumberToUse = 0;
                         // The archive record is looked up under the child user when one was
                         // resolved, and otherwise under the effective user.
                         if (userSessionData.getChildInternalUserNumber()!=0)
                         {
                             userNumberToUse = userSessionData.getChildInternalUserNumber();
                         }
                         else
                         {
                             userNumberToUse = getEffectiveInternalUserNumber(userSessionData, userSession);
                         }

                         ic.select(userNumberToUse, userSession.getILog(),
                                          userSessionData.getPosition(), userSessionData.getCopyPosition());

                         ctx = new InitialContext();
                         // The JNDI name is the archive manager's interface name; the bean is
                         // created, given the raw data under the IC record's internal service
                         // reference, and removed after one put.
                         ArchiveManagerHome mgrHome = (ArchiveManagerHome)ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ArchiveManager");
                         ArchiveManager mgr = mgrHome.create();
                         mgr.put(userSession.getFileName() + "." + userSessionData.getPosition(),
                                 new ByteArrayInputStream(userSessionData.getRawData()),
                                 ic.sIntServiceRef);
                         mgr.remove();
                     }
                     catch (Exception ex)
                     {
                         String msg = "Error occurred trying to add interchange: " +
                                      userSessionData.getPosition() + " to the archive";
                         ICSLogger.warn(msg, ex);
                         // Archiving is "best effort".
                         // It failed but we don't report the error to the caller or fail the
                         // forwarding operation.
                     }
                     finally
                     {
                         if (ctx != null)
                         {
                             // Close the context so its resources are released
                             try { ctx.close(); } catch (NamingException e) {}
                         }
                     }
                 }
            }
            else
            {
                // Archive the interchange in the data store
                UserUtilities userUtil = new UserUtilities ();
                // The receiver's storage location is only checked for an old style DSM key
                if((ICSDataStore.isNewDSMKey(userSessionData.getOriginalSendFileKey()) != null) ||
                   ("D".equals(userUtil.getReceiverStorageLocation())))
                {
                    // Insert to Storage
                    ICSDataStore ids = new ICSDataStore(userSession.getUserNumber());
                    DataStorageResult       dsr = ids.insert();
                    userSessionData.setInterchangeDSMKey(dsr.getDSMKey());
                    OutputStream sendFileOS = dsr.getOutputStream();

                    int nBytesRead  = 0;
                    byte[] barrBuffer  = new byte[10000];
                    while((nBytesRead = bisData.read(barrBuffer)) != -1)
                    {
                        sendFileOS.write(barrBuffer, 0, nBytesRead);
                    }
                    sendFileOS.close();
                    bisData.close();

                    dsr.close();
                }
                else // store under the internal service reference, replacing any earlier copy
                {
                    // Otherwise the data is stored under the internal service reference, and any
                    // file already mapped to that reference is deleted before the insert.
                    ICSDataStore ids = new ICSDataStore(userSession.getUserNumber());
                    DataFileMapTable dfmaptbl = new DataFileMapTable();
                    if(dfmaptbl.select(userSessionData.getInternalServiceReference())) // has data been inserted in the FS
                        ids.delete(userSessionData.getInternalServiceReference()); //yes then delete file

                    DataStorageResult dsr = ids.insert(userSessionData.getInternalServiceReference());
                    OutputStream sendFileOS = dsr.getOutputStream();
                    dsr.close();
                    int nBytesRead  = 0;
                    byte[] barrBuffer  = new byte[10000];
                    while((nBytesRead = bisData.read(barrBuffer)) != -1)
                    {
                        sendFileOS.write(barrBuffer, 0, nBytesRead);
                    }
                    sendFileOS.close();
                    bisData.close();
                }
            }
        }
        catch (Throwable t)
        {
            // Any archive failure outside the best-effort archive-manager block is logged with the
            // interchange position and rethrown.
            ICSLogger.error("Received error while attempting to invoke archiver for interchange [" + userSessionData.getPosition() + "].", t);
            throw t;
        }
    }

    /**
     * Called for copy interchanges; the delegate gets the splitter that send() kept.
     */
    public void onCopiedInterchange(String sReceiver, InterchangeSplitterResult splitterResult) throws Throwable
    {
        AutoCopyDelegate acDelegate = new AutoCopyDelegate(splitter);
        acDelegate.copyData(sReceiver, splitterResult);
    }

    /**
     * Called from onSplit with the original receiver as sender and the auto-forward address as
     * receiver.
     */
    public void onForwardedInterchange(String sSender, String sReceiver, InterchangeSplitterResult splitterResult) throws Throwable
    {
        AutoForwardDelegate afDelegate = new AutoForwardDelegate();
        afDelegate.forwardData(sSender, sReceiver, splitterResult);
    }

    /**
     * For status 4 or 7 the child owner is resolved from the envelope sender, not from any
     * rewritten address, before the report. The observers are notified and DataErrorDelegate
     * records the error.
     */
    public void reportErroredInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult) throws Throwable
    {
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData= sessionCtxFact.createICSUserSessionDataContext();

        if (checkForGPRelationship(userSessionData.getStatusCode()))
        {
            ICSUserSession        userSession    = sessionCtxFact.createICSUserSessionContext();

            MetaData meta = new MetaData(interchange, userSessionData.getPosition());
            String   sSenderQualifiedAddress   = AddressUtilities.getQualifiedAddress(meta, true, interchange, false);

            // Determine if this address is a parent/child relationship in regards to the local ICS
            // and user that submitted the send or auto copy. Method used will set the
            // relavant fields in Master Session Data object.
            checkChildOwner(userSessionData, userSession, sSenderQualifiedAddress);
        }
        notifyMailboxingObserversOfProcessedData();
        DataErrorDelegate errorDelegate = new DataErrorDelegate();
        errorDelegate.reportErroredInterchange(interchange, splitterResult);
    }

    /**
     * The observers see a routed interchange as processed before RoutingEventDelegate reports it.
     */
    public void onRoutingInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult, ContentBasedRoutingData cbrDetail) throws Throwable
    {
        notifyMailboxingObserversOfProcessedData();
        RoutingEventDelegate routingDelegate = new RoutingEventDelegate();
        routingDelegate.reportRoutingInterchange(interchange, splitterResult, cbrDetail);
    }

    /**
     * Maps each of the partnership's four payer fields: SENDER gives 'S', RECEIVER gives 'R', and
     * any other value gives a blank, which downstream code treats as no split.
     */
    protected void setBillingOptions(eTradingRel eTradRel, ICSUserSessionData userSessionData)
    {
        // Set the billing options to pass to DCTSP
        if (eTradRel.whoPaysSend() == eTradingRel.SENDER)
        {
            userSessionData.setSendBillingOption('S');
        }
        else if (eTradRel.whoPaysSend() == eTradingRel.RECEIVER)
        {
              userSessionData.setSendBillingOption('R');
        }
        else
        {
              userSessionData.setSendBillingOption(' ');
        }

        if (eTradRel.whoPaysReceive() == eTradingRel.SENDER)
        {
            userSessionData.setReceiveBillingOption('S');
        }
        else if (eTradRel.whoPaysReceive() == eTradingRel.RECEIVER)
        {
            userSessionData.setReceiveBillingOption('R');
        }
        else
        {
            userSessionData.setReceiveBillingOption(' ');
        }

        if (eTradRel.whoPaysMStore() == eTradingRel.SENDER)
        {
            userSessionData.setStorageBillingOption('S');
        }
        else if (eTradRel.whoPaysMStore() == eTradingRel.RECEIVER)
        {
            userSessionData.setStorageBillingOption('R');
        }
        else
        {
            userSessionData.setStorageBillingOption(' ');
        }

        if (eTradRel.whoPaysDialout() == eTradingRel.SENDER)
        {
            userSessionData.setConnectOutBillingOption('S');
        }
        else if (eTradRel.whoPaysDialout() == eTradingRel.RECEIVER)
        {
            userSessionData.setConnectOutBillingOption('R');
        }
        else
        {
            userSessionData.setConnectOutBillingOption(' ');
        }
   }

   /**
    * Each non-blank original option replaces the partnership value for that category only; for
    * example, an original receive option of 'S' overrides the receive split and leaves the other
    * three as they were.
    */
   protected void setBillingOptionsFromSessionAPI(ICSUserSessionData userSessionData)
   {
        // Override the splits suggestd by the TP record with parameters coming from
        // the Session API (if specified)
        if (userSessionData.getOriginalSendBillingOption() != ' ')
        {
            userSessionData.setSendBillingOption(userSessionData.getOriginalSendBillingOption());
        }
        if (userSessionData.getOriginalReceiveBillingOption() != ' ')
        {
            userSessionData.setReceiveBillingOption(userSessionData.getOriginalReceiveBillingOption());
        }
        if (userSessionData.getOriginalStorageBillingOption() != ' ')
        {
            userSessionData.setStorageBillingOption(userSessionData.getOriginalStorageBillingOption());
        }
        if (userSessionData.getOriginalConnectOutBillingOption() != ' ')
        {
            userSessionData.setConnectOutBillingOption(userSessionData.getOriginalConnectOutBillingOption());
        }
    }

    /**
     * Rewrites the interchange's separators to the receiver's preferred ones when DocTranslation
     * supports the interchange, and records the separators in effect on the session data. If
     * nothing differs, or the interchange is not translatable, the original result is returned
     * unchanged.
     */
    protected InterchangeSplitterResult translateSeparators(InterchangeSplitterResult splitterResult,  EdiInterchange interchange, long lReceiverUserNumber) throws Exception
    {
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        ICSUserSessionData userSessionData   = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession userSession           = sessionCtxFact.createICSUserSessionContext();

        TradeAuthorization ta = userSessionData.getTradeAuthorization();
        OutputStream bos      = null;
        File tempFile         = null;

        byte[] bytearrSegTerm        = null;
        byte[] bytearrElementSeparator   = null;
        byte[] bytearrSubElementSeparator= null;

        // Translate the Segment terminator, the element separator and the
        // Sub-element separator only if the function used is a function
        // supported by the DocTranslation
        DocTranslation docTrans = new DocTranslation();
        if (docTrans.isTranslatable(interchange))
        {
            //get data from the Data Store
            EEEUsersTable eeeUsersTbl = new EEEUsersTable();
            // The receiver's EEE row supplies a segment terminator when one is set; otherwise the
            // session's terminator is used.
            eeeUsersTbl.select(lReceiverUserNumber);
            if(!eeeUsersTbl.bSegTermIsNull)
            {
                bytearrSegTerm = new byte[1];
                bytearrSegTerm[0]=eeeUsersTbl.byteSegTerm;
            }
            // Initialize key information
            else
            {
                bytearrSegTerm = userSession.getSegmentTerminator();
            }

            //get element separator data from the Data Store
            if(ta.getElementSeparator() != 0)
            {
                bytearrElementSeparator = new byte[1];
                bytearrElementSeparator[0] = ta.getElementSeparator();
                docTrans.setElementSeparatorChars(bytearrElementSeparator);
                userSessionData.setElementSeparator(bytearrElementSeparator);
            }
            else if(!eeeUsersTbl.bElementSepIsNull)
            {
                bytearrElementSeparator = new byte[1];
                bytearrElementSeparator[0] = eeeUsersTbl.byteElemSep;
            }
            // Initialize key information
            else
            {
                bytearrElementSeparator = userSession.getElementSeparator();
            }

            //get sub element separator data from the Data Store
            if(ta.getSubelementSeparator() != 0)
            {
                bytearrSubElementSeparator = new byte[1];
                bytearrSubElementSeparator[0] = ta.getSubelementSeparator();
                docTrans.setSubElementSeparatorChars(bytearrSubElementSeparator);
                userSessionData.setSubElementSeparator(bytearrSubElementSeparator);
            }
            else if(!eeeUsersTbl.bSubElementSepIsNull )
            {
                bytearrSubElementSeparator = new byte[1];
                bytearrSubElementSeparator[0] = eeeUsersTbl.byteSubElemSep;
            }
            // Initialize key information
            else
            {
                bytearrSubElementSeparator = userSession.getSubElementSeparator();
            }

            //Set the separators via docTrans Object
            if (bytearrSegTerm != null || bytearrElementSeparator != null || bytearrSubElementSeparator != null)
            {
                boolean bNeedsTranslation = false;
                byte byteSegTerm   = interchange.getSegmentSeparator();
                byte byteElemSep   = interchange.getElementSeparator();
                byte byteSubElemSep= interchange.getSubElementSeparator();

                // Only the first byte of each chosen separator is compared with the interchange's
                // own. For example, with an interchange terminator of '~' and a chosen one of
                // '\n', translation is switched on; a match leaves the data alone but still
                // records the separator.
                if (bytearrSegTerm != null)
                {
                    if (bytearrSegTerm[0] != byteSegTerm)
                    {
                        // Make sure no newlines are put into the data
                        docTrans.setMaxRecLength(0);
                        docTrans.setSegmentTerminatorChars(bytearrSegTerm, false);
                        bNeedsTranslation = true;
                    }
                    userSessionData.setSegmentTerminator(bytearrSegTerm);
                }
                if (bytearrElementSeparator != null)
                {
                    if (bytearrElementSeparator[0] != byteElemSep)
                    {
                        docTrans.setElementSeparatorChars(bytearrElementSeparator);
                        bNeedsTranslation = true;
                    }
                    userSessionData.setElementSeparator(bytearrElementSeparator);
                }
                if (bytearrSubElementSeparator != null)
                {
                    if (bytearrSubElementSeparator[0] != byteSubElemSep)
                    {
                        docTrans.setSubElementSeparatorChars(bytearrSubElementSeparator);
                        bNeedsTranslation = true;
                    }
                    userSessionData.setSubElementSeparator(bytearrSubElementSeparator);
                }

                // Translate in memory for small data, into a temporary file for large data
                if (bNeedsTranslation)
                {
                    // The 10000-byte threshold matches the one in doOutboundTransliteration:
                    // larger files go to a temporary file, and smaller ones to a byte array.
                    if (userSessionData.getFileSize() > 10000L)
                    {
                        // We will use a temporary file instance here
                        // Create the output stream for the temp file
                        TemporaryOutputFileInstance tofinstance = TemporaryOutputFileFactory.createTempOutputFileInstance(serviceProps);
                        tempFile = tofinstance.getFile();
                        bos      = tofinstance.getOutputStream();
                    }
                    else
                    {
                        bos = new ByteArrayOutputStream();
                    }

                    BufferedInputStream bisInput = splitterResult.createInputStream();
                    docTrans.translate(bos, bisInput);
                    bisInput.close();
                }
            }

            // Replace values if they are null with appropriate level of defaults
            if (bytearrSegTerm == null)
            {
                userSessionData.setSegmentTerminator(interchange.getSegmentSeparator());
            }
            if (bytearrElementSeparator == null)
            {
                userSessionData.setElementSeparator(interchange.getElementSeparator());
            }
            if (bytearrSubElementSeparator == null)
            {
                userSessionData.setSubElementSeparator(interchange.getSubElementSeparator());
            }
        }
        else
        {
            // Not translatable, keep the interchange's own separators
            userSessionData.setSegmentTerminator(interchange.getSegmentSeparator());
            userSessionData.setElementSeparator(interchange.getElementSeparator());
            userSessionData.setSubElementSeparator(interchange.getSubElementSeparator());
        }

        // Resolve type of result to work with
        InterchangeSplitterResult result = splitterResult;
        // bos is set only when translation ran, so its concrete type tells whether the result is
        // in memory or in the temporary file.
        if (bos != null)
        {
            bos.flush();
            bos.close();

            if (bos instanceof ByteArrayOutputStream)
            {
                result = new InterchangeSplitterResult(null, ((ByteArrayOutputStream)bos).toByteArray());
            }
            else
            {
                result = new InterchangeSplitterResult(tempFile, null);
            }
        }
        return(result);
    }

    /**
     * Publishes a TG feed event when the sender or the resolved receiver is a TG user. Every
     * exception is logged and swallowed, so a failed publish never stops the send.
     */
    protected void sendAcceptanceEvent()
    {
        SessionContextFactory sessionCtxFact  = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession        userSession     = sessionCtxFact.createICSUserSessionContext();
        try
        {
            // Resolve the receiver's user number from the receiver address in order to
            // determine if either party is a TG user
            long lReceiverUserNo = 0;

            try
            {
                // An unresolved or invalid receiver leaves the receiver number at 0, and then only
                // the sender is tested for being a TG user.
                if (userSessionData.getReceiver() != null)
                {
                    AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
                    lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
                }
            }
            catch (Exception e) // Invalid receiver address used
            {
                // Ignore, only the sender will be checked for being a TG user
            }

            if (TGUsersTableHelper.isTGSenderOrReceiver(userSession.getInternalUserNumber(), lReceiverUserNo))
            {
                AcceptanceEventValueObject aevo = new AcceptanceEventValueObject();

                aevo.sSendFileKey            = userSessionData.getOriginalSendFileKey();
                aevo.sSenderID               = userSession.getUserNumber();
                aevo.sInternalSenderUserNumber = "" + userSession.getInternalUserNumber();
                aevo.sSender                 = userSessionData.getSender();
                aevo.sDataType               = "" + userSessionData.getDataType();
                aevo.sILOG                   = "" + userSession.getILog();
                aevo.sSessionID              = "" + userSession.getSessionID();

                // The event timestamp is the accepted date set by send() just before this call,
                // expressed in GMT.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                cal.setTime(userSessionData.getAcceptedDate());
                aevo.setTimestamp(cal);

                // The event records only whether extra properties exist ("Y" or "N"), not their
                // contents.
                aevo.sAdditionalProps        = userSessionData.getProperties() != null ? "Y" : "N";

                if (userSessionData.getApplicationReference() != null)
                {
                    aevo.sAPRF = userSessionData.getClientApplicationReference();
                }
                if (userSessionData.getClientControlNumber() != null)
                {
                    aevo.sSNRF = userSessionData.getClientControlNumber();
                }
                if (userSessionData.getInternalServiceReference() != null)
                {
                    aevo.sServiceReference = userSessionData.getInternalServiceReference();
                }

                try
                {
                    // The receiver fields are filled only when a receiver exists, and a failure to
                    // build its user number leaves them partly set without stopping the event.
                    if (userSessionData.getReceiver() != null)
                    {
                        aevo.sReceiver = userSessionData.getReceiver();
                        aevo.sReceiverID = CatalogTableHelper.buildUserNumber(lReceiverUserNo);
                    }
                }
                catch (Exception invalidReceiverExp) {} // Invalid receiver, ignore and continue

                // The event is tagged with the "CSRSend" identification values before it is queued
                // on the TG feed queue.
                CSRVersionIdentificationService.addIdenticationValues(aevo, "CSRSend", userSession);
                TGFeedQueueEvent event = new TGFeedQueueEvent(aevo);
                QueueManager.startEvent("com.selravia.ics.j2ee.queues.TGFeedQueue", event);
            }
        }
        catch (Exception e)
        {
            ICSLogger.error("Received error while attempting to publish TG event.", e);
            // Continue with processing
        }
    }

    /**
     * Checks the send, receive, storage and connect-out splits in that order and returns the first
     * mismatch as 73, 74, 75 or 76, or 0 when all agree. A blank API option is skipped, and a
     * partnership value other than SENDER or RECEIVER accepts any API value. For example, a
     * receiver-paid receive split with an API option of 'S' returns 74.
     */
    protected int forcedBillSplitsMatchTP(ICSUserSessionData userSessionData, eTradingRel eTradRel)
    {
        // Each bill split supplied through the API must agree with the partnership's split

        if (userSessionData.getOriginalSendBillingOption() != ' ')
        {
            if (eTradRel.whoPaysSend() == eTradingRel.SENDER && 
                userSessionData.getOriginalSendBillingOption() != 'S')
            {
                return(73);
            }
            if (eTradRel.whoPaysSend() == eTradingRel.RECEIVER && 
                userSessionData.getOriginalSendBillingOption() != 'R')
            {
                return(73);
            }
        }

        if (userSessionData.getOriginalReceiveBillingOption() != ' ')
        {
            if (eTradRel.whoPaysReceive() == eTradingRel.SENDER &&
                userSessionData.getOriginalReceiveBillingOption() != 'S')
            {
                return(74);
            }
            if (eTradRel.whoPaysReceive() == eTradingRel.RECEIVER &&
                userSessionData.getOriginalReceiveBillingOption() != 'R')
            {
                return(74);
            }
        }

        if (userSessionData.getOriginalStorageBillingOption() != ' ')
        {
            if (eTradRel.whoPaysMStore() == eTradingRel.SENDER &&
                userSessionData.getOriginalStorageBillingOption() != 'S')
            {
                return(75);
            }
            if (eTradRel.whoPaysMStore() == eTradingRel.RECEIVER &&
                userSessionData.getOriginalStorageBillingOption() != 'R')
            {
                return(75);
            }
        }

        if (userSessionData.getOriginalConnectOutBillingOption() != ' ')
        {
            if (eTradRel.whoPaysDialout() == eTradingRel.SENDER &&
                userSessionData.getOriginalConnectOutBillingOption() != 'S')
            {
                return(76);
            }
            if (eTradRel.whoPaysDialout() == eTradingRel.RECEIVER &&
                userSessionData.getOriginalConnectOutBillingOption() != 'R')
            {
                return(76);
            }
        }
        return 0;
    }

    /**
     * Observers are called in list order, and the first one that throws stops the loop and
     * propagates to onBeginSplit.
     */
    private void notifyMailboxingObserversOfStartProcessedData() throws Throwable
    {
        for(int nListenerIdx=0; nListenerIdx < arrlistMailboxingObservers.size(); nListenerIdx++)
        {
            MailboxingObserver observer = (MailboxingObserver)arrlistMailboxingObservers.get(nListenerIdx);
            observer.onStartProcessedData();
        }
    }

    private void notifyMailboxingObserversOfEndProcessedData() throws Throwable
    {
        for(int nListenerIdx=0; nListenerIdx < arrlistMailboxingObservers.size(); nListenerIdx++)
        {
            MailboxingObserver observer = (MailboxingObserver)arrlistMailboxingObservers.get(nListenerIdx);
            observer.onEndProcessedData();
        }
    }

    /**
     * Each observer receives the live session data for the current interchange, including its
     * status code at the time of the call.
     */
    private void notifyMailboxingObserversOfProcessedData() throws Throwable
    {
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        ICSUserSessionData    userSessionData= sessionCtxFact.createICSUserSessionDataContext();

        for(int nListenerIdx=0; nListenerIdx < arrlistMailboxingObservers.size(); nListenerIdx++)
        {
            MailboxingObserver observer = (MailboxingObserver)arrlistMailboxingObservers.get(nListenerIdx);
            observer.onProcessedData(userSessionData);
        }
    }

    /**
     * Only status codes 4 and 7 need the sender's parent/child relationship resolved before the
     * error is reported.
     */
    private static boolean checkForGPRelationship(int errorCode)
    {
        // Only these errors need the parent/child relationship of the sender resolved
        if (errorCode == 4) 
        {
            return(true);
        }
        if (errorCode == 7) 
        {
            return(true);
        }
        return(false);
    }
    
    /**
     * Two nulls match, a single null never matches, and otherwise the values are compared trimmed
     * and case-insensitively; for example, " ab " and "AB" match.
     */
    private boolean isMatch(String entry1, String entry2)
    {
        boolean match = false;
        if (entry1 == null && entry2 == null)
        {
            match = true;
        }
        else if (entry1 != null && entry2 != null)
        {
            if (entry1.trim().equalsIgnoreCase(entry2.trim()))
            {
                match = true;
            }
        }
        return(match);
    }

}
