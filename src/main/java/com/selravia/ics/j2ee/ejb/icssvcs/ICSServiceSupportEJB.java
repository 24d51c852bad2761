/*
 * Implements a session bean that gives support tooling access to stored interchanges, keyed by
 * user number, log number, IC position and copy number. It can resubmit an interchange through the
 * send service, stream it raw or formatted with the receiver's preferences, read and reactivate
 * its IC table row, roll back a transaction, run redirected-user reversion, and pass cross-node
 * queue events and mailbox import calls on to helpers. getInterchangeDSMKey turns the four-part
 * key into a data-store key, copying an NFS file into a new store entry when needed; requeue and
 * both stream methods start from it. Both stream methods record every call in a support receive
 * history row written in their finally blocks. The only instance state is the container's session
 * context, used to name the caller in that history.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.CrossNodeOBQueueEventException;
import com.selravia.ics.exceptions.InvalidUserNumberException;
import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.NotTransactionOwnerException;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.RequeueException;
import com.selravia.ics.exceptions.SendFileNotPresentException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.imageforwarding.ImageForwardingDelegate;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.InterchangeReferenceTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.SupportReceiveHist;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.icssvcs.ICSSvcsFactory;
import com.selravia.ics.j2ee.icssvcs.ISend;
import com.selravia.ics.j2ee.jms.CrossNodeMetaData;
import com.selravia.ics.j2ee.jms.CrossNodeOBQueueEvent;
import com.selravia.ics.j2ee.jms.CrossNodeOBQueueEventData;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.util.ESNodeInstance;
import com.selravia.ics.j2ee.util.ESServiceLocator;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.ImportUtility;
import com.selravia.ics.j2ee.util.RemailboxUtility;
import com.selravia.ics.j2ee.util.RevertRedirectedUserDelegate;
import com.selravia.ics.j2ee.util.TransactionHelper;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.retention.RetentionPolicyHelper;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.DocTranslation;
import com.selravia.ics.util.IDGenerator;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.util.InterchangeDataHelper;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ImportDataResult;
import com.selravia.ics.valueobjects.ImportMetaData;
import com.selravia.ics.valueobjects.RecvOptionData;
import com.selravia.ics.valueobjects.ReversionStatus;
import com.selravia.ics.valueobjects.SendOptionData;
import com.selravia.ics.valueobjects.SendOptionRoutingParent;
import com.selravia.ics.valueobjects.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Carries the ICSServiceSupportInterface business methods; the constructor and ejbCreate do
 * nothing, so each method creates its own table helpers, data-store objects and JNDI contexts on
 * every call and releases them before returning.
 */
public class ICSServiceSupportEJB implements SessionBean, ICSServiceSupportInterface
{
	private static final long serialVersionUID = 1L;
    /**
     * Number of leading bytes read from a stored interchange into the history row's audit field;
     * the read loops stop once this many bytes are in or the stream ends, so a shorter interchange
     * leaves the rest of the buffer as zero bytes.
     */
    private static final int C_AUDIT_BYTES = 105;
	/**
	 * Set by the container through setSessionContext before business methods run; both stream
	 * methods read the caller principal's name from it for the history row.
	 */
	private SessionContext sessionContext;
  
	/**
	 * The bean holds nothing but the session context, so activation, passivation and removal need
	 * no work.
	 */
	public void ejbActivate()throws EJBException, RemoteException {}
	public void ejbPassivate()throws EJBException, RemoteException {}
	public void ejbRemove() throws EJBException, RemoteException {}
	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {this.sessionContext = sessionContext;}
  
	/**
	 * Default constructor.
	 */
	public ICSServiceSupportEJB() {}

	/**
	 * Location for intializing all of the resources used by this bean.
	 *
	 */
	public void ejbCreate() {}
	
    /**
     * Not supported by this bean.
     *
     * @param sUserNo The UserID\Profile User ID associated with the Profile User Number that was used to SEND / RETREIVE the interchange.
     * @param logNum The local log number associated with the interchange.
     * @return Always NULL.
     */
    public File getInterchange(String sUserNo, long logNum, int icPosition, int nCopyNo) throws ReceiveException, RemoteException
    {

		// Returns null whatever the arguments; stored data is served through
		// getInterchangeAsStream instead.
		return null;
	}

    /**
     * @see ICSServiceSupportInterface#getInterchange
     */
    public File getInterchange(long userNum, long logNum, int icPosition, int nCopyNo) throws ReceiveException, RemoteException
    {
        // Same as the string overload: returns null for every input.
        return null;
    }

    /**
     * @see ICSServiceSupportInterface#requeueData
     */
    public long requeueData(String sUserNo, long logNum, int icPosition, int nCopyNo) throws RequeueException, RemoteException
    {
        try
        {
            ICSLogger.warn(0, "SYSTEM", "Re-submitting data (ICSServiceSupportEJB.requeueData) for user [" + sUserNo + "] ILOG [" + logNum + "] ICPOS [" + icPosition + "] COPYNO [" + nCopyNo + "].");
            // Resolves the catalog user ID to the internal user number and runs an ordinary,
            // non-reversion requeue; the result is the new log number of the resubmitted session.
            return requeueDataImplementation(CatalogTableHelper.getInternalUserNumber(sUserNo), logNum, icPosition, nCopyNo, false);
        }
        catch(RequeueException re)
        {
            // RequeueException passes through unchanged; any other failure, such as an unknown
            // user ID from the catalog lookup, becomes a RemoteException carrying only the
            // message.
            throw re;
        }
        catch(Exception e)
        {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * @see ICSServiceSupportInterface#requeueData
     */
    public long requeueData(long lUserNumber, long lILog, int nICPosition, int nCopyNo) throws RequeueException, RemoteException
    {
        ICSLogger.warn(0, "SYSTEM", "Re-submitting data (ICSServiceSupportEJB.requeueData) for user [" + lUserNumber + "] ILOG [" + lILog + "] ICPOS [" + nICPosition + "] COPYNO [" + nCopyNo + "].");
        // Skips the catalog lookup and passes false for the reversion flag, so
        // disable-post-mailbox processing comes from the stored log row rather than the IC error
        // code.
        return requeueDataImplementation(lUserNumber, lILog, nICPosition, nCopyNo, false);
    }

     /**
     * @see ICSServiceSupportInterface#requeueData
     */
    private long requeueDataImplementation(long lUserNumber, long lILog, int nICPosition, int nCopyNo, boolean bIsRequeueForRevertedRedirectedUser) throws RequeueException
    {
        // Rebuilds the original send from its IC and XLog rows and pushes it through the send
        // service under a new session and log number. Phase one loads both rows and keeps the
        // separators and access method; phase two copies the stored data into a fresh store entry,
        // builds the session and send options, and sends. Phase one failures become
        // RequeueException; in phase two every Throwable is logged against the session if one
        // exists and rethrown as RequeueException with the original message.
        String sUserNumber = null;
        String sUserHome = null;
        String sSegmentTerm = null;
        String sElementSep = null;
        String sSubElementSep = null;
        String sNewKey = null;
        char cAccessMethod = (char)0;
		// Error code of the IC row being requeued; a reversion requeue uses it to decide whether
		// post-mailbox processing is disabled.
		int nCurrentICErrcode = 0;
        ICSServiceProperties serviceProps = null;
		XLogTable xlog = null;
        ICTable icTbl = null;
        ICSUserSession userSession = null;
        // Created before the session so it can be bound together with it; its fields are filled in
        // later through this same reference.
        ICSUserSessionData userSessionData = new ICSUserSessionData();
        
        try
        {
            icTbl = new ICTable();
            // A missing IC row means there is nothing to requeue; the row also supplies the
            // addresses and the current error code used later.
            if(!icTbl.select(lUserNumber, lILog, nICPosition, nCopyNo))
            {
                throw new RequeueException("There was no previous session matching the user number of (" + lUserNumber + ") and ILOG of (" + lILog + ") and IC position of (" + nICPosition + ") and Copy No of (" + nCopyNo + ")");
            }

			nCurrentICErrcode = icTbl.nErrorCode;

            xlog = new XLogTable();
            // The XLog row holds the settings of the original send; without it the send options
            // cannot be rebuilt, so this also fails with RequeueException.
            if(!xlog.select(lUserNumber, lILog))
            {
                throw new RequeueException("There was no previous session matching the user number of (" + lUserNumber + ") and ILOG of (" + lILog + ") and IC position of (" + nICPosition + ") and Copy No of (" + nCopyNo + ")");
            }

            sSegmentTerm = xlog.sSenderSegTerm;				// The segment terminator used during the original send transaction.
            cAccessMethod = xlog.cAccessMethod;				// The access method used during the original send transaction.
            // Separators are kept as strings here and turned into byte arrays further down only
            // when non-empty.
            sElementSep = xlog.sSenderElemSep;
            sSubElementSep = xlog.sSenderSubElemSep;
        }
        catch(RequeueException re)
        {
            // Rethrown as is so the specific message survives; the generic catch below would
            // replace it.
            throw re;
        }
        catch(Exception e)
        {
            // Any other failure here, such as a database error from the selects, is reported with
            // only the key values and without its own detail.
            throw new RequeueException("Received unexpected error during attempted data requeue for the user number of (" + lUserNumber + ") and ILOG of (" + lILog + ") and IC position of (" + nICPosition + ") and Copy No of (" + nCopyNo + ")");
        }

        /* Proceed to attempt the requeue */
        try
        {
            // Send options and session objects are filled side by side below; most settings are
            // written to both so the send service and the session carry the same original values.
            SendOptionData sod = new SendOptionData();
            serviceProps = new ICSServiceProperties();

            /* Create a new DSM entry and copy the source into that */
            sUserNumber = getUserID(lUserNumber);
            sUserHome = UserDirectories.getUserHome(sUserNumber, serviceProps);

            // Resolves the stored data to a store key; for an NFS-based file this call already
            // makes a new store entry holding the file contents.
            String dsmKey = getInterchangeDSMKey(lUserNumber, lILog, nICPosition, nCopyNo);

            // With EnableDSM off no copy is made and sNewKey stays null, so the send options get a
            // null file name and no original send file key is recorded.
            if(serviceProps.getBooleanProperty("EnableDSM"))
            {
                // isNewDSMKey returns null for a key not in the fixed-length form; such a key is
                // copied into an entry named by the next service reference, while a fixed-length
                // key is copied into an entry whose key the store generates.
                if(ICSDataStore.isNewDSMKey(dsmKey) == null)
                {
                    ICSDataStore ids = new ICSDataStore(sUserNumber);
                    DataStorageResult dsr = ids.select(dsmKey);

                    /* Copy from old style DSM key to a new, fixed length DSM key */
                    InputStream is = dsr.getInputStream();
                    dsr.close();
                    ICSDataStore idsInsert = new ICSDataStore(sUserNumber);
                    sNewKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
                    DataStorageResult dsrInsert = idsInsert.insert(sNewKey);

                    OutputStream os = dsrInsert.getOutputStream();
                    dsrInsert.close();
                    int read;
                    byte[] buff = new byte[2048];
                    // Copies the original bytes 2048 at a time until end of stream, so the
                    // resubmitted send works on its own copy and the source entry is left as it
                    // was.
                    while((read = is.read(buff)) != -1) {os.write(buff, 0, read);}
                    os.flush();
                    os.close();
                    is.close();
                }
                else
                {
                    /* The source DSM key appears to be for new, fixed length DSM key */
                    ICSDataStore ids = new ICSDataStore(sUserNumber);
                    DataStorageResult dsr = ids.select(dsmKey);

                    /* Copy from fixed length, new style DSM key to new, fixed length one */
                    InputStream is = dsr.getInputStream();
                    dsr.close();
                    ICSDataStore idsInsert = new ICSDataStore(sUserNumber);
                    // insert with no argument lets the data store choose the new key, which is
                    // read back from the result.
                    DataStorageResult dsrInsert = idsInsert.insert();

                    sNewKey = dsrInsert.getDSMKey();
                    OutputStream os = dsrInsert.getOutputStream();
                    int read;
                    byte[] buff = new byte[2048];
                    while((read = is.read(buff)) != -1) {os.write(buff, 0, read);}
                    os.flush();
                    os.close();
                    is.close();
                    dsrInsert.close();
                }
            }

			/* Create a new ICSUserSession using the user number of the original log entry */
            long lSessionID = IDGenerator.getSessionID();
            // The new session reuses the original user number and access method under a fresh
            // session ID, with CSO-REQUEUE as its second argument.
            userSession = new ICSUserSession(sUserNumber, "CSO-REQUEUE", lSessionID, sUserHome, serviceProps.getProperty("NFSBaseDir"), cAccessMethod, lUserNumber);
            SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
            sessionCtxFact.bindUserSession(userSession);
            // Binds both the session and its data object with the session context factory before
            // any send option is set.
            sessionCtxFact.bindUserSessionData(userSession, userSessionData);
            // A new ILog is allocated here; this is the value returned to the caller once the send
            // call returns.
            userSession.setILog(ILogHelper.getILog());
			sod.setFileName(sNewKey);
			userSession.setFileName(sNewKey);
            // A null or empty stored terminator becomes null rather than an empty byte array; the
            // separators below follow the same rule.
            userSession.setSegmentTerminator(sSegmentTerm != null && sSegmentTerm.length() > 0 ? sSegmentTerm.getBytes():null);
			// The resubmitted session is marked not synchronous, and the send options are given
			// priority 'S'.
			userSession.setSynchronous(false);
			userSession.setFullyQualifiedUserHome(UserDirectories.getFullyQualifiedUserHome(sUserNumber, serviceProps));
			sod.setPriority('S');
          
			/* Set the data type into the options data */
            sod.setDataType(xlog.cSendDataType);
            userSessionData.setDataType(xlog.cSendDataType);

			// Only non-EDI data gets its sender and receiver from the IC row; for EDI data the
			// addresses are left unset here.
			if(userSessionData.getDataType() != ICSUserSessionData.C_DATATYPE_EDI)
			{
				// combineAddress joins each EDI address with its qualifier before the result goes
				// into both objects.
				String sndr = AddressUtilities.combineAddress(icTbl.sSenderEDIAddress, icTbl.sSenderEDIAddressQual);
                String rcvr = AddressUtilities.combineAddress(icTbl.sReceiverEDIAddress, icTbl.sReceiverEDIAddressQual);
                sod.setSenderAddress(sndr);
                userSessionData.setSender(sndr);
                sod.setReceiverAddress(rcvr);
                userSessionData.setReceiver(rcvr);
            }

			// A zero billing char in the log row is replaced by a space in both objects, and any
			// other value is copied unchanged; the receive, storage and connect-out billing
			// options below follow the same rule.
			if(xlog.cSendBillCharge == 0)
			{
				sod.setSendBillingOption(' ');
                userSessionData.setOriginalSendBillingOption(' ');
            }else{
				sod.setSendBillingOption(xlog.cSendBillCharge);
                userSessionData.setOriginalSendBillingOption(xlog.cSendBillCharge);
            }

			if(xlog.cReceiveBillCharge == 0)
			{
				sod.setReceiveBillingOption(' ');
                userSessionData.setOriginalReceiveBillingOption(' ');
            }else{
				sod.setReceiveBillingOption(xlog.cReceiveBillCharge);
                userSessionData.setOriginalReceiveBillingOption(xlog.cReceiveBillCharge);
            }

			if(xlog.cStorageBillCharge == 0)
			{
				sod.setStorageBillingOption(' ');
                userSessionData.setOriginalStorageBillingOption(' ');
			}else{
				sod.setStorageBillingOption(xlog.cStorageBillCharge);
                userSessionData.setOriginalStorageBillingOption(xlog.cStorageBillCharge);
			}

			if(xlog.cConnectOutBillCharge == 0)
			{
				sod.setConnectOutBillingOption(' ');
                userSessionData.setOriginalConnectOutBillingOption(' ');
			}else{
				sod.setConnectOutBillingOption(xlog.cConnectOutBillCharge);
                userSessionData.setOriginalConnectOutBillingOption(xlog.cConnectOutBillCharge);
			}

			// Whitespace stripping goes to the session, while the LSS whitespace, application
			// reference and control number go to the session data object.
			sod.setStripWhitespace(xlog.bStripWhiteSpace);
            userSession.setStripWhitespace(xlog.bStripWhiteSpace);
			sod.setLSSWhiteSpace(xlog.bLSSWhiteSpace);
            userSessionData.setLSSWhiteSpace(xlog.bLSSWhiteSpace);
			sod.setApplicationReference(xlog.sApplicationReference);
            userSessionData.setClientApplicationReference(xlog.sApplicationReference);
			sod.setSenderReference(xlog.sControlNumber);
            userSessionData.setClientControlNumber(xlog.sControlNumber);

            // Check if the requeue has been performed for a reverted redirected user
            String sTmp = xlog.cRequeueForReversion + "";
            if(sTmp != null && sTmp.length() > 0)
            {
                userSessionData.setRequeueForRevertedRedirectedUser(sTmp.charAt(0) == 'Y');
            }

            // The stored disable-post-mailbox char is applied the same way, but a reversion
            // requeue overrides it just below.
            sTmp = xlog.cDisablePostMailboxProcessing + "";
			if(sTmp != null && sTmp.length() > 0)
			{
				sod.setDisablePostMailboxProcessing(sTmp.charAt(0) == 'Y');
                userSessionData.setDisablePostMailboxProcessing(sTmp.charAt(0) == 'Y');
            }
      
            /*
             * If requeue is for a reverted redirected user then set disablePostMailboxProcessing
             * according to the current IC error code
             */
            userSessionData.setRequeueForRevertedRedirectedUser(bIsRequeueForRevertedRedirectedUser);
            // The caller's reversion flag has just replaced the stored one. For a reversion
            // requeue, post-mailbox processing is disabled when the IC error code is 0 or 16 and
            // enabled for any other code, whatever the log row said; e.g. a row with error code 12
            // is requeued with it enabled.
            if(bIsRequeueForRevertedRedirectedUser)
            {
                sod.setDisablePostMailboxProcessing((nCurrentICErrcode == 0 || nCurrentICErrcode == 16));
                userSessionData.setDisablePostMailboxProcessing((nCurrentICErrcode == 0 || nCurrentICErrcode == 16));
            }
                      
            // Billable is set from the stored switch char, true only for 'Y'.
            sTmp = xlog.cSendBillSwitch + "";
			if(sTmp != null && sTmp.length() > 0)
			{
				sod.setIsBillable(sTmp.charAt(0) == 'Y');
                userSessionData.setBillable(sTmp.charAt(0) == 'Y');
			}

			// Element and sub-element separators go to the send options and the session, each null
			// when the stored string is null or empty.
			sod.setElementSeparator((sElementSep != null && sElementSep.length() > 0)?sElementSep.getBytes():null);
            userSession.setElementSeparator((sElementSep != null && sElementSep.length() > 0)?sElementSep.getBytes():null);
			sod.setSubElementSeparator((sSubElementSep != null && sSubElementSep.length() > 0)?sSubElementSep.getBytes():null);
            userSession.setSubElementSeparator((sSubElementSep != null && sSubElementSep.length() > 0)?sSubElementSep.getBytes():null);

            ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
            // Metadata properties are keyed by the original log number passed in, not the new
            // ILog, so the requeued send carries the original interchange's properties.
            Properties props = icMetaDataTbl.select(userSession.getInternalUserNumber(), lILog);
            sod.setProperties(props);
            userSessionData.setProperties(props);
            // Recorded only when a copy was made, which needs EnableDSM on.
            if(sNewKey != null)
            {
                userSessionData.setOriginalSendFileKey(sNewKey);
            }

			sod.setMessageClass(xlog.sMsgClass);
			// The send options always mark the data as ASCII and carry the stored message class
			// and route-by-content flag.
			sod.setIsAsciiCharset(true);
			sod.setRouteByContentEnabled(xlog.bCBREnabled);

			// A routing parent is attached only when the log row names a parent service reference;
			// its status, error number, log number and session ID come from the same row.
			if(xlog.sRoutingParentServiceReference != null)
			{
				SendOptionRoutingParent routingParent = new SendOptionRoutingParent();
				routingParent.setStatus(xlog.cRoutingParentStatus);
				routingParent.setErrorCode(xlog.nRoutingParentErrorNumber);
				routingParent.setIlog(xlog.lRoutingParentLogNo);
				routingParent.setSessionId(xlog.lRoutingParentSessionId);
				routingParent.setInternalServiceReference(xlog.sRoutingParentServiceReference);

				sod.setRoutingParentDetail(routingParent);
			}

           // Carry the original mailslot number over to the requeued session
           long lMailSlotNo = xlog.lMailSlotNo;
           // The new session may have no profile yet, so one is created before the original
           // mailslot number is set on it.
           if (userSession.getUserProfile()==null) {
        	   UserProfile userProfile = new UserProfile(); 
        	   userSession.setUserProfile(userProfile);
           }
           userSession.getUserProfile().setMailslotNumber(lMailSlotNo);
           // Populate the duplicate check value based on the xlog.
           sod.setDuplicateCheck(xlog.cDuplicateCheck);
           // Mark the session as a resubmit operation.
           userSession.setResubmitOperation(true);

           // Logs the requeue against the new session ID and user before the send starts.
           ICSLogger.info(lSessionID,
        		   	      sUserNumber,
        		   	      "REQUEUE initiated by external tools for this session.");

           // Hands the rebuilt session and options to the send service with argument 0; the method
           // then returns the ILog assigned above.
           ISend sendService = ICSSvcsFactory.getSendService(0); 
           sendService.send(userSession, sod);
              
           return userSession.getILog();
        }
        catch(SendFileNotPresentException sfnpe)
        {
            // userSession is null when the failure came before the session was built, so the error
            // is logged under session 0 and SYSTEM instead.
            if(userSession != null)
            {
                ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "Attempted to perform requeue of archived interchange that was not present on disk.", sfnpe);
            }
            else
            {
                ICSLogger.error(0, "SYSTEM", "Attempted to perform requeue of archived interchange that was not present on disk.", sfnpe);
            }
            
            throw new RequeueException(sfnpe.getMessage());
        }
        catch(Throwable t)
        {
            if(userSession != null)
            {
                ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "Encountered error during requeue of data.", t);
            }
            else
            {
                ICSLogger.error(0, "SYSTEM", "Encountered error during requeue of data.", t);
            }
            
            // Because Throwable is caught, errors as well as exceptions reach the caller as
            // RequeueException with the original message.
            throw new RequeueException(t.getMessage());
        }
    }

	private String getUserID(long userNum) throws Exception
	{
		// Builds the catalog user ID string from an internal user number; callers wrap its
		// exceptions in their own exception types.
		return CatalogTableHelper.buildUserNumber(userNum);
	}

    /**
     * Attempts to create and return an ICSInputStream that is positional for the data located by the parameters supplied
     * to the method.
     *
     * @param sUserNo The UserID\Profile User ID associated with the Profile User Number that was used to SEND / RETREIVE the interchange.
     * @param lLogNo The local log number associated with the interchange.
     * @param nICPos The IC position associated with the interchange.
     * @return An EJB (or IO error if the interchange could not be located) representing the interchange data.
     */
    public ICSInputStream getInterchangeAsStream(String sUserNo, long lLogNo, int nICPos, int nCopyNo) throws ReceiveException, RemoteException
    {
		try
		{
			// Resolves the catalog user ID, then delegates to the numeric overload; failures other
			// than ReceiveException become RemoteException carrying the message.
			return getInterchangeAsStream(CatalogTableHelper.getInternalUserNumber(sUserNo), lLogNo, nICPos, nCopyNo);
		}
		catch(ReceiveException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
    }



    /**
     * @see ICSServiceSupportInterface#getInterchangeAsStream
     */
    public ICSInputStream getInterchangeAsStream(long userNum, long logNum, int icPosition, int nCopyNo) throws ReceiveException, RemoteException
    {
        // Serves the raw stored interchange: resolves the store key, reads the leading bytes for
        // the history row, gathers metadata and creates an ICSInputStream over the key. The
        // history row is written in the finally block whether the call succeeds or fails, with
        // lastError holding any failure message.
        ICSInputStream stream = null;
        SupportReceiveHist hist = null;
        String userID = null;
        String dsmKey = null;
      
        /* Build up log entry */
        StringBuffer sbLogMsg = new StringBuffer();
        // The same text goes to the info log and into any history failure messages.
        sbLogMsg.append("getInterchangeAsStream invocation for userNum [");
        sbLogMsg.append(userNum);
        sbLogMsg.append("], logNum [");
        sbLogMsg.append(logNum);
        sbLogMsg.append("], icPosition [");
        sbLogMsg.append(icPosition);
        sbLogMsg.append("], nCopyNo [");
        sbLogMsg.append(nCopyNo);
        sbLogMsg.append("]");
      
        /* Log details of invocation */
        ICSLogger.info(0, "SUPPORT", sbLogMsg.toString());
      
        try
        {
            // A history DAO that cannot be created only turns off history capture; the call itself
            // carries on.
            hist = new SupportReceiveHist();
        }
        catch(SQLException e)
        {
            hist = null;
            String msg = "Error occured trying to create a SupportReceiveHist DAO object, no history will be captured for this call: " + sbLogMsg.toString() + ". Error: " + e;
            ICSLogger.error(0, "SUPPORT", msg, e);
        }
      
        /* Populate hist bean if creation was OK */
        if(hist != null)
        {
            hist.methodName = "getInterchangeAsStream";
            // The caller name comes from the container's principal, so setSessionContext must have
            // run before this method.
            hist.callerName = sessionContext.getCallerPrincipal().getName();
            // rlogNo is taken from ILogHelper for the user number, separately from the logNum
            // being read.
            hist.rlogNo = ILogHelper.getILog(userNum);
            hist.userNo = userNum;
            hist.logNo = logNum;
            hist.icPos = icPosition;
            hist.copyNo = nCopyNo;
        }
      
        InitialContext ctx = null;
        try
        {

            // Resolved before the audit read so a missing XLog row or an extraction failure
            // surfaces as ReceiveException before any stream is created.
            dsmKey = getInterchangeDSMKey(userNum, logNum, icPosition, nCopyNo);
            /* Perform audit byte extraction */
            try
            {
                /* Get the user ID for the supplied user number */
                try
                {
                    userID = getUserID(userNum);
                }
                catch(Exception ex)
                {
                    String msg = "Error occured trying to query USERS table to obtain EDISWITCHID for userno: " + userNum;
                    ICSLogger.error(0, "SUPPORT", msg, ex);
                    // This ReceiveException is caught by the surrounding audit catch, logged and
                    // not rethrown, so the method continues with userID still null.
                    throw new ReceiveException(msg);
                }

                /* Create DSM object */
                ICSDataStore ids = new ICSDataStore(userID);
                DataStorageResult dsr = ids.select(dsmKey);
                InputStream is = dsr.getInputStream();

                /* Extract audit bytes from stream */
                byte[] auditBytes = new byte[C_AUDIT_BYTES];
                int bytesRead;
                int ttlBytesRead = 0;
                // read may return fewer bytes than asked, so the loop keeps filling from the
                // running offset until 105 bytes are in or end of stream is reached; e.g. reads of
                // 64 and then 41 bytes fill the buffer in two passes.
                do
                {
                    bytesRead = is.read(auditBytes, ttlBytesRead, (C_AUDIT_BYTES-ttlBytesRead));
                    if(bytesRead > 0) {ttlBytesRead += bytesRead;}
                }
                while(bytesRead != -1 && ttlBytesRead < C_AUDIT_BYTES);

                /* Close down the streams and connection */
                is.close(); is = null;
                dsr.close();

                /* Populate audit bytes into the history object */
                hist.auditBytes = new String(auditBytes);
            }
            catch(Exception exAudit)
            {
                /* Write log entry and carry on */
                String errMsg = "Error occurred getting audit data from DSM key: [" + dsmKey + "]. Error: " + exAudit;
                // Audit failures are only logged; the stream is still created.
                ICSLogger.error(0, "SUPPORT", errMsg, exAudit);
            }

            /* Populate IC meta data */
            ICMetaData icMetaData = getICMetaData(userNum, logNum, icPosition, nCopyNo);
            // getICMetaData never returns null, so a one-element array is built even when the IC
            // row was not found and the metadata is empty.
            ICMetaData[] arrICMetaData = null;
            if(icMetaData != null)
            {
                arrICMetaData = new ICMetaData[1];
                arrICMetaData[0] = icMetaData;
            }

            ctx = new InitialContext();
            // The ICSInputStream bean is found through the component environment, narrowed to its
            // home interface and created over the store key with the metadata.
            Object ref = ctx.lookup("java:comp/env/ejb/ICSInputStream");
            ICSInputStreamHome home = (ICSInputStreamHome)PortableRemoteObject.narrow(ref, ICSInputStreamHome.class);
            stream = home.createByDSMKey(userID, dsmKey, arrICMetaData);
        }
        catch(ReceiveException exReceive)
        {
            /* Re-throw to caller but save error message */
            if(hist != null) {hist.lastError = exReceive.getMessage();}
            // lastError keeps the receive failure's message for the history row written in the
            // finally block.
            throw exReceive;
        }
        catch(CreateException ex)
        {
            String msg = "ICSInputStream returned an error on create using DSM key: " + dsmKey;
            ICSLogger.warn(0, "SUPPORT", msg, ex);
            if(hist != null) {hist.lastError = msg;}
            throw new ReceiveException(msg);
        }
        catch(NamingException ex)
        {
            String msg = "Error occured trying to lookup ICSInputStream EJB";
            ICSLogger.error(0, "SUPPORT", msg, ex);
            if(hist != null) {hist.lastError = msg;}
            throw new ReceiveException(msg);
        }
        catch(RemoteException ex)
        {
            // RemoteException from the lookup or create goes straight to the caller; lastError is
            // not set for it.
            throw ex;
        }
        finally
        {
            if(hist != null)
            {
                /* Insert support receive history */
                try
                {
                    // A failed history insert is logged and does not change the result of the
                    // call.
                    hist.insert();
                }
                catch(SQLException e)
                {
                    String msg = "Error occured during SupportReceiveHist DAO insert method, no history will be captured for this call: " + sbLogMsg.toString() + ". Error: " + e;
                    ICSLogger.error(0, "SUPPORT", msg, e);
                }
            }
         
            // The JNDI context is closed on every path; a close failure is ignored.
            if(ctx != null) {try{ctx.close();}catch(NamingException e) {}}
        }
      
        return stream;
    }
  
    /**
     * @see ICSServiceSupportInterface#rollback
     */
    public void rollback(long userNum, long logNum) throws NoTransactionException, TransactionException
    {
        // Rolls back the transaction tied to a user and log number by building a minimal session
        // from the XLog row (empty second argument, session ID 0) and handing it to
        // TransactionHelper.
        ICSServiceProperties serviceProps = null;
      
        try
        {
            serviceProps = new ICSServiceProperties();
            String sUserNumber = getUserID(userNum);
            String sUserHome = UserDirectories.getUserHomeRoot(sUserNumber, serviceProps);
            ICSUserSession session;
            
            XLogTable xlog = new XLogTable();
            // Without an XLog row there is no access method for the session, so the call fails
            // with NoTransactionException.
            if(!xlog.select(userNum, logNum))
            {
                throw new NoTransactionException("No xlog entry was found for user [" + userNum + "] and log number [" + logNum + "]");
            }
            session = new ICSUserSession(sUserNumber, "", 0, sUserHome, serviceProps.getProperty("NFSBaseDir"), xlog.cAccessMethod, userNum);
            // The session carries the given log number as its ILog, which is what identifies the
            // data to roll back.
            session.setILog(logNum);
            
            ICSLogger.warn(session.getSessionID(), session.getUserNumber(), "ICSServiceSupportEJB.rollback: Attempting to rollback data associated with rlog number [" + session.getILog() + "]");
            try
            {
                TransactionHelper.rollback(session);
            } catch (NotTransactionOwnerException ex)
            {
                // An ownership failure is logged and reported as a TransactionException with a
                // fixed message.
                ICSLogger.error(0, "SUPPORT", "Got NotTransactionOwnerException from admin support interface for user [" + userNum + "] and log number + [" + logNum + "]");
                throw new TransactionException("Unable to rollback transaction due to NotTransactionOwnerException");
            }
        }
        catch(TransactionException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            // Any other failure becomes a TransactionException whose message includes the original
            // exception text.
            throw new TransactionException("Could not rollback transaction due to the following exception: " + ex);
        }

    }
    
    /**
     * @see ICSServiceSupportInterface#requeueDataForRedirectReversion
     * This method is used for Redirected User Reversion. The individual IC's are requeued
     * for processing.
     */
    public long requeueDataForRedirectReversion(long lUserNo, long lILog, int nICPosition, int nCopyNo) throws RequeueException, RemoteException 
    {
        // Clears GPCache before the requeue, then runs it with the reversion flag set, so
        // disable-post-mailbox processing follows the IC error code instead of the stored setting.
        ICSLogger.warn(0, "SYSTEM", "Re-submitting data for redirect reversion (ICSServiceSupportEJB.requeueDataForRedirectReversion) for user [" + lUserNo + "] ILOG [" + lILog + "] ICPOS [" + nICPosition + "] COPYNO [" + nCopyNo + "].");
        // clear all the caches
        GPCache.clearCache();
		return requeueDataImplementation(lUserNo, lILog, nICPosition, nCopyNo, true);
    }
    
    /**
     * @see ICSServiceSupportInterface#runReversionFile
     */
    public boolean runReversionFile(byte[] barrReversionInformation) throws RemoteException
    {
    	// Returns false for null input or on any exception, logging the latter as fatal; otherwise
    	// returns whatever processURETList reports.
    	try
    	{
    		// clear all the caches
    		GPCache.clearCache();
    		if(barrReversionInformation == null)
    		{
    			return false;
    		}
            return RemailboxUtility.processURETList(barrReversionInformation, null, false);
    	}
    	catch (Exception e)
    	{
    		ICSLogger.fatal("Request to run reversion file failed.", e);
    		return false;
    	}
    }
    
    /**
     * Reverts the redirected user specified.
     * 
     * @param sUserNumber numeric user number or catalog based user ID
     * @param bUnretrievedOnly
     * @return com.selravia.ics.valueobjects.ReversionStatus
     * @see com.selravia.ics.valueobjects.ReversionStatus
     */
    public ReversionStatus generateURETLists(String sUserNumber, boolean bUnretrievedOnly) throws RemoteException
    {
      // A numeric string is taken as the internal user number; anything else goes through the
      // catalog lookup, and an unknown ID gives a failed ReversionStatus instead of an exception.
      long lUserNumber = 0;
      // clear all the caches
      GPCache.clearCache();
      // parseInt limits numeric input to the int range; a larger number throws
      // NumberFormatException and is then tried as a catalog user ID.
      try
      {
    	  // If numeric, then a profile user number was supplied
    	  lUserNumber = Integer.parseInt(sUserNumber);
      }
      catch(NumberFormatException nfe)
      {
    	  // Handle catlog based user ID for the user
    	  try
    	  {
    		  lUserNumber = CatalogTableHelper.getInternalUserNumber(sUserNumber);
    	  }
    	  catch(InvalidUserNumberException iune)
    	  {
    		  String msg = "Request to run reversion user " + sUserNumber + "failed due to this user number not being valid.";
    		  ICSLogger.error(msg);
    		  return new ReversionStatus(false, msg, null);
    	  }
      }
      
      // Initiate reversion
      RevertRedirectedUserDelegate rud = new RevertRedirectedUserDelegate();
      // The caller's unretrieved-only flag is passed on with true as the third argument.
      return rud.revertRedirectedUser(lUserNumber, bUnretrievedOnly, true);
    }
    
    /**
     * Resolves the sender's catalog user ID and delegates; the profile user number is passed
     * through unchanged, and failures other than ReceiveException become RemoteException.
     */
    public ICSInputStream getFormattedInterchangeAsStream(String sUserNo, long logNum, int icPosition, int nCopyNo, RecvOptionData optionData, long profileUserNum) throws ReceiveException, RemoteException
    {
		try
		{
			return getFormattedInterchangeAsStream(CatalogTableHelper.getInternalUserNumber(sUserNo), logNum, icPosition, nCopyNo, optionData, profileUserNum);
		}
		catch(ReceiveException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
    }
    
    /**
     * @see ICSServiceSupportInterface#getFormattedInterchangeAsStream
     */    
    public ICSInputStream getFormattedInterchangeAsStream(long userNum, long logNum, int icPosition, int nCopyNo, RecvOptionData optionData, long profileUserNum) throws ReceiveException, RemoteException
    {
        // Produces a receiver-formatted copy of a stored interchange: resolves sender and profile
        // users, reads audit bytes, runs the data through DocTranslation into a new store entry
        // using the profile user's receive preferences for EDI data, and returns a stream over
        // that copy with updated sizes. Like the raw method, it writes a history row in its
        // finally block.
        ICSInputStream stream = null;
        String userID = null;
        String userDir = null;
        String profileUserID = null;
        String profileUserDir = null;
        String NFSBaseDir = null;
        ICSServiceProperties icsProps = null;
        RecvOptionData rcvOptionData = null;
        ICSUserSession profileUserSession = null;
        ICMetaData icMetaData = null;
        SupportReceiveHist hist = null;
        String dsmKey = null;
 
        /* Build up log entry */
        StringBuffer sbLogMsg = new StringBuffer();
        sbLogMsg.append("getFormattedInterchangeAsStream invocation for userNum [");
        sbLogMsg.append(userNum);
        sbLogMsg.append("], logNum [");
        sbLogMsg.append(logNum);
        sbLogMsg.append("], icPosition [");
        sbLogMsg.append(icPosition);
        sbLogMsg.append("], nCopyNo [");
        sbLogMsg.append(nCopyNo);
        sbLogMsg.append("], ReceiveOptionData [");
        sbLogMsg.append(optionData);
        sbLogMsg.append("], profileUserNum [");
        sbLogMsg.append(profileUserNum);
        sbLogMsg.append("]");
      
        /* Log details of invocation */
        ICSLogger.info(0, "SUPPORT", sbLogMsg.toString());
      
        // A history DAO that cannot be created only turns off history capture; the formatting
        // still runs.
        try
        {
            hist = new SupportReceiveHist();
        }
        catch(SQLException e)
        {
            hist = null;
            String msg = "Error occured trying to create a SupportReceiveHist DAO object, no history will be captured for this call: " + sbLogMsg.toString() + ". Error: " + e;
            ICSLogger.error(0, "SUPPORT", msg, e);
        }
      
        /* Populate hist bean if creation was OK */
        if(hist != null)
        {
            hist.methodName = "getFormattedInterchangeAsStream";
            hist.callerName = sessionContext.getCallerPrincipal().getName();
            hist.rlogNo = ILogHelper.getILog(userNum);
            hist.userNo = userNum;
            hist.logNo = logNum;
            hist.icPos = icPosition;
            hist.copyNo = nCopyNo;
            // Besides the fields the raw method records, the history also keeps the requested
            // receive options and the profile user number.
            hist.recvOptionData = optionData;
            hist.profUserNo = profileUserNum;
        }
      
        try
        {
            /* Get the user ID for the sender user, and their home directory */
            try
            {
                userID = getUserID(userNum);
                icsProps = new ICSServiceProperties();
                userDir = UserDirectories.getUserHomeRoot(userID, icsProps);
                NFSBaseDir = icsProps.getProperty("NFSBaseDir");

                /* Get the user ID for the recipient */
                if(profileUserNum != 0)
                {
                    // A non-zero profile user number names a separate recipient whose home root is
                    // used for the preference lookup; zero means the sender is also the recipient.
                    profileUserID = getUserID(profileUserNum);
                    profileUserDir = UserDirectories.getUserHomeRoot(profileUserID, icsProps);
                }
                else
                {
                    /* Recipient is also the sender */
                    profileUserID = userID;
                    profileUserDir = userDir;
                }
            }
            catch(Exception ex)
            {
                String msg = "Error occured trying to obtain users home directory for userID: " + userID;
                ICSLogger.error(0, "SUPPORT", msg, ex);
                if(hist != null) {hist.lastError = msg;}
                // A failed user or directory lookup stops the call; lastError is set here so the
                // outer catch keeps this message.
                throw new ReceiveException(msg);
            }

            /* Retrieve the DSM key associated with the interchange */
            dsmKey = getInterchangeDSMKey(userNum, logNum, icPosition, nCopyNo);

            /* Perform audit byte extraction */
            try
            {
                /* Create DSM object */
                ICSDataStore ids = new ICSDataStore(userID);
                DataStorageResult dsr = ids.select(dsmKey);
                InputStream is = dsr.getInputStream();

                /* Extract audit bytes from stream */
                byte[] auditBytes = new byte[C_AUDIT_BYTES];
                int bytesRead;
                int ttlBytesRead = 0;
                do
                {
                    // Same partial-read loop as the raw stream method, stopping at 105 bytes or
                    // end of stream.
                    bytesRead = is.read(auditBytes, ttlBytesRead, (C_AUDIT_BYTES-ttlBytesRead));
                    if(bytesRead > 0) {ttlBytesRead += bytesRead;}
                }
                while(bytesRead != -1 && ttlBytesRead < C_AUDIT_BYTES);

                /* Close down the streams and connection */
                is.close(); is = null;
                dsr.close();

                /* Populate audit bytes into the history object */
                hist.auditBytes = new String(auditBytes);
            }
            catch(Exception exAudit)
            {
                /* Write log entry and carry on */
                String errMsg = "Error occurred getting audit data from DSM key: [" + dsmKey + "]. Error: " + exAudit;
                // Audit failures are only logged; formatting continues.
                ICSLogger.error(0, "SUPPORT", errMsg, exAudit);
            }
         
            /* Populate IC meta data */
            icMetaData = getICMetaData(userNum, logNum, icPosition, nCopyNo);

            /*
             * Obtain the users preferences from the USERS table.
             * Only needed for EDI documents, otherwise no translations take place.
             */
            if(icMetaData.getFileType() == 'C')
            {
                /* Create a user session for the profile user - required by EEEUsersTable */
                profileUserSession = new ICSUserSession(profileUserID, "", 0, profileUserDir, NFSBaseDir, ' ', profileUserNum != 0?profileUserNum:userNum);
                // Only file type 'C', which getICMetaData assigns to IC data type 'E', reaches
                // here; the profile session built just above, using the profile user number or the
                // sender's when it is zero, is passed with the requested options to getUserPrefs.
                try
                {
                    EEEUsersTable usersTableHelper = new EEEUsersTable();
                    rcvOptionData = usersTableHelper.getUserPrefs(optionData, profileUserSession);
                }
                catch(Exception ex)
                {
                    String msg = "Error occured trying to obtain users preferences for userID: " + userID;
                    ICSLogger.error(0, "SUPPORT", msg, ex);
                    if(hist != null) {hist.lastError = msg;}
                    throw new ReceiveException(msg);
                }
            }

            /* Translate the raw interchange data */
            try
            {
                // rcvOptionData stays null for every file type other than 'C', including when the
                // IC row was missing, and then no option is set and the translator runs with its
                // defaults.
                DocTranslation translate = new DocTranslation();

                if(rcvOptionData != null)
                {
                    // Fixed-length records set the maximum record length, fixed-length writing and
                    // the end-of-line terminator together.
                    if(rcvOptionData.useFixedLengthRecords())
                    {
                        /* Set fixed length record attributes into the translator */
                        translate.setMaxRecLength(rcvOptionData.getMaxRecLength());
                        translate.setWriteFixedLengthRecord(true);
                        translate.setEOLTerminator(rcvOptionData.getEOLTerminator());
                    }

                    /* Set segment terminator chars */
                    if(rcvOptionData.getSegmentTerminator() != null && rcvOptionData.allowSegTermTranslation())
                    {
                        // The segment terminator is replaced only when one is configured and
                        // translation of it is allowed; appendSegTerm is passed along as the
                        // second argument.
                        translate.setSegmentTerminatorChars(rcvOptionData.getSegmentTerminator(), rcvOptionData.appendSegTerm());
                    }
         
                    /* Set fixed length block attributes */
                    if (rcvOptionData.padBlock())
                    {
                        /* Set fixed length block atributes into the translator */
                        translate.setMaxRecLength(rcvOptionData.getMaxRecLength());
                        // Block padding sets the same maximum record length as fixed-length
                        // records, so when both apply the value is the same.
                        translate.setPadSegmentBytes(true);

                        // Pad block rule 2 truncates over-long segments; any other rule leaves
                        // them whole.
                        if (rcvOptionData.getPadBlockRule() == 2) // truncate flat file segments that exceed max rec length
                        {
                            translate.setTruncateSegment(true);
                        }
                        else
                        {
                            translate.setTruncateSegment(false);
                        }
                    }
                    
                    /* Set fixed length interchange attributes */
                    if(rcvOptionData.padInterchange() && !rcvOptionData.padBlock() && (rcvOptionData.getPadInterchangeRule() == 1 || rcvOptionData.getPadInterchangeRule() == 2))
                    {
                        /* Set fixed length interchange atributes into the translator */
                        translate.setMaxRecLength(rcvOptionData.getMaxRecLength());
                        // Interchange padding applies only without block padding and only for pad
                        // rule 1 or 2; e.g. padInterchange true, padBlock false and rule 3 leaves
                        // the output unpadded.
                        translate.setPadTranslatedBytes(true);
                    }
                    
                    /* Set element separator chars */
                    if(rcvOptionData.getElementSeparator() != null && rcvOptionData.allowElementSeparatorTranslation())
                    {
                        // Element and sub-element separators are each replaced only when set and
                        // allowed by the options.
                        translate.setElementSeparatorChars(rcvOptionData.getElementSeparator());
                    }
                    
                    /* Set sub element separator chars */
                    if(rcvOptionData.getSubElementSeparator() != null && rcvOptionData.allowSubElementSeparatorTranslation())
                    {
                        translate.setSubElementSeparatorChars(rcvOptionData.getSubElementSeparator());
                    }                    
                }

                /* Open the original data and a new DSM entry for the translated output */
                ICSDataStore ids = new ICSDataStore(userID);
                // The original is opened from the key found earlier, then dsmKey is reassigned to
                // a new service reference for the output, so everything after this, including the
                // returned stream and the history messages, refers to the translated copy.
                DataStorageResult dsr = ids.select(dsmKey);
                InputStream is = dsr.getInputStream();
                dsmKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
                dsr = ids.insert(dsmKey);
                OutputStream os = dsr.getOutputStream();
                dsr.close();
    
                /* Perform translation */
                long bytesWritten = translate.translate(os, is);

                /* Close the streams */
                os.flush(); os.close();
                // Both streams are closed before the translator's results are read back.
                is.close();
                os = null; is = null;
      
                /* Use the translated segment terminator if one was produced */
                byte[] translatedSegTerm = translate.getTranslatedSegmentTerminator();
                // A translated terminator is used only when it is non-empty and its first byte is
                // non-zero; otherwise the terminator already in the metadata stays.
                if(translatedSegTerm != null && translatedSegTerm.length > 0 && translatedSegTerm[0] != 0x00)
                {
                    icMetaData.setSegmentTerminator(translatedSegTerm);
                }
      
                /* Size represents the byte size of the interchange content, get this from the translator */
                icMetaData.setSize(bytesWritten);
                // Size becomes the byte count the translator wrote, while mailbox size takes
                // getTranslatedInBytes, the same value stored as bytesIn in the history.
                icMetaData.setMailBoxSize(translate.getTranslatedInBytes());
      
                /* Populate the history object */
                if(hist != null)
                {
                    // Byte counts are recorded only on success; a failed translation leaves them
                    // unset.
                    hist.bytesIn = translate.getTranslatedInBytes();
                    hist.bytesOut = bytesWritten;
                }
            }
            catch(Exception ex)
            {
                // Any translation or store failure is logged, noted in lastError and reported as
                // ReceiveException.
                String msg = "Error occured trying to translate interchange file for userID: " + userID;
                ICSLogger.error(0, "SUPPORT", msg, ex);
                if(hist != null) {hist.lastError = msg;}
                throw new ReceiveException(msg);
            }

            /* Create EJB to represent the translated interchange data */
            InitialContext ctx = null;
            try
            {
                /* Create an istream based on the translated version */
                ctx = new InitialContext();
                Object ref = ctx.lookup("java:comp/env/ejb/ICSInputStream");
                ICSInputStreamHome home = (ICSInputStreamHome)PortableRemoteObject.narrow(ref, ICSInputStreamHome.class);
                ICMetaData[] arrICMetaData = null;
                if(icMetaData != null)
                {
                    arrICMetaData = new ICMetaData[1];
                    arrICMetaData[0] = icMetaData;
                }
                // The stream is created over the translated copy's key with the updated metadata.
                stream = home.createByDSMKey(userID, dsmKey, arrICMetaData);
            }
            catch(CreateException ex)
            {
                String msg = "ICSInputStream returned an error on create using DSM key: " + dsmKey;
                ICSLogger.warn(0, "SUPPORT", msg, ex);
                if(hist != null) {hist.lastError = msg;}
                throw new ReceiveException(msg);
            }
            catch(NamingException ex)
            {
                String msg = "Error occured trying to lookup ICSInputStream EJB";
                ICSLogger.error(0, "SUPPORT", msg, ex);
                if(hist != null) {hist.lastError = msg;}
                throw new ReceiveException(msg);
            }
            catch(RemoteException ex)
            {
                // RemoteException goes straight to the caller without setting lastError.
                throw ex;
            }
            finally
            {
                // The JNDI context is closed whether or not the create succeeded.
                if(ctx != null) {try{ctx.close();}catch(NamingException e) {}}
            }
        }
        catch(ReceiveException exReceive)
        {
            /* Dont store error message again if already set */
            if(hist != null && hist.lastError == null) {hist.lastError = exReceive.getMessage();}
            // lastError is filled here only when an inner catch has not already recorded a more
            // specific message.
            throw exReceive;
        }
        finally
        {
            if(hist != null)
            {
                /* Insert support receive history */
                try
                {
                    // A failed history insert is logged and does not change the result of the
                    // call.
                    hist.insert();
                }
                catch(SQLException e)
                {
                    String msg = "Error occured during SupportReceiveHist DAO insert method, no history will be captured for this call: " + sbLogMsg.toString() + ". Error: " + e;
                    ICSLogger.error(0, "SUPPORT", msg, e);
                }
            }
        }
	    
	    return stream;
    }

	/**
     * @see ICSServiceSupportInterface#requeueImageBroadcast
     */
	public boolean requeueImageBroadcast(long lUserNumber, long lILog, int nICPosition, int nCopyNo, String sMailboxEventQueue) throws RemoteException 
	{
		// Delegates to ImageForwardingDelegate; any exception is logged and reported as false
		// instead of being thrown.
		try
		{
			ImageForwardingDelegate delegate = new ImageForwardingDelegate();
			return delegate.rebroadcastImage(lUserNumber, lILog, nICPosition, nCopyNo, sMailboxEventQueue);
		}
		catch(Exception e)
		{
			String sMessage = "Could not REQUEUE IB based on the arguments User# [" + lUserNumber + "], ILOG [" + lILog + "], ICPOS [" + nICPosition + "], COPYNO [" + nCopyNo + "], MBXEVENTQUEUE [" + sMailboxEventQueue + "].";
			ICSLogger.error(0, "SUPPORT", sMessage, e);
			return false;
		}
	}
	  
    /**
     * @see ICSServiceSupportInterface#getInterchangeMetaData
     */
    public ICMetaData getInterchangeMetaData(long userNum, long logNum, int icPosition, int nCopyNo) throws RemoteException
    {
        // Same lookup the stream methods use; the result is never null but stays empty when the
        // row is missing or the query fails.
        return getICMetaData(userNum, logNum, icPosition, nCopyNo);
    }

    /**
     * @see ICSServiceSupportInterface#getInterchangeMetaData
     */
    public ICMetaData getInterchangeMetaData(String internalServiceRef) throws RemoteException
    {
		// Same mapping as getICMetaData, but the IC row is found by internal service reference; a
		// miss or an error is logged as a warning and an empty ICMetaData is returned.
		ICMetaData icMetaData = new ICMetaData();
        
		try
        {
            ICTable ic = new ICTable();

            if(ic.selectByInternalServiceRef(internalServiceRef))
            {
                // Data types 'B' and 'X' keep their letters and 'E' becomes file type 'C'; any
                // other data type leaves the file type unset.
                switch (ic.cDataType)
                {
                    case 'B': icMetaData.setFileType('B');
                        break;
                    case 'E':	icMetaData.setFileType('C');
                        break;
                    case 'X':	icMetaData.setFileType('X');
                        break;
                }
                icMetaData.setAPRF(ic.sDocType); 						// Application to Application Reference
                icMetaData.setExtracted(ic.dtReceived);					// Last extraction date
                icMetaData.setMailboxed(ic.dtSent);						// Time the interchange was committed to the mailbox
                icMetaData.setReceiverAddress(AddressUtilities.combineAddress(ic.sReceiverEDIAddress, ic.sReceiverEDIAddressQual));
                icMetaData.setSNRF(ic.sControlNumber);					// Sender Reference
                icMetaData.setSenderAddress(AddressUtilities.combineAddress(ic.sSenderEDIAddress, ic.sSenderEDIAddressQual));
                icMetaData.setServiceRef(ic.sServiceRef);				// Service Reference
                // Both size fields start as the IC character count; only the formatted stream
                // method replaces them.
                icMetaData.setSize(ic.lCharCount);
                icMetaData.setMailBoxSize(ic.lCharCount);
                
                /* Obtain the sender's IC meta data properties */
                if(ic.lSenderUserNo != 0)
                {
                    // Metadata properties are stored against the sender's user and log number, so
                    // they are read only when the IC row names a sender.
                    ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
                    Properties icMetaDataProps = icMetaDataTbl.select(ic.lSenderUserNo, ic.lSenderLogNo);
                    icMetaData.setProperties(icMetaDataProps);
                }
            }
            else
            {
                String msg = "Query failed trying to get IC meta data for internal service reference: " + internalServiceRef; 
                ICSLogger.warn(0, "SUPPORT", msg);
            }
        }
        catch(Exception exICQuery)
        {
            String msg = "Error occured trying to get IC meta data for internal service reference: " + internalServiceRef; 
            ICSLogger.warn(0, "SUPPORT", msg, exICQuery);
        }

        return icMetaData;
    }

	/**
	* @see ICSServiceSupportInterface#getBridgeServiceReference
	*/
    public String getBridgeServiceReference(String internalServiceRef, char bridgeType) throws RemoteException
	{
        try
        {
            InterchangeReferenceTableHelper intrefHlpr = new InterchangeReferenceTableHelper();
            // Looks up the reference stored against the internal service reference; any failure is
            // logged and gives null.
            return intrefHlpr.getServiceRefInByServiceRef(internalServiceRef);
        }
        catch(Exception e)
        {
            ICSLogger.error(0, "SUPPORT", "Failed to cross reference internal service reference to bridge service reference.");
            return null;
        }
    }

    /**
     * Retrieves the ICMetaData object for the user num, log no, ic pos, copy no specified
     */
    private ICMetaData getICMetaData(long userNum, long logNum, int icPosition, int nCopyNo)
    {
        // Returns a non-null ICMetaData in every case; when the IC row is missing or the query
        // throws, only a warning is logged and the fields stay at their defaults.
        ICMetaData icMetaData = new ICMetaData();

        try
        {
            ICTable ic = new ICTable();

            if(ic.select(userNum, logNum, icPosition, nCopyNo))
            {
                // 'B' and 'X' map to themselves and 'E' maps to 'C'; other data types leave the
                // file type unset.
                switch (ic.cDataType)
                {
                    case 'B': icMetaData.setFileType('B');
                        break;
                    case 'E':	icMetaData.setFileType('C');
                        break;
                    case 'X':	icMetaData.setFileType('X');
                        break;
                }
                icMetaData.setAPRF(ic.sDocType); 						// Application to Application Reference
                icMetaData.setExtracted(ic.dtReceived);					// Last extraction date
                icMetaData.setMailboxed(ic.dtSent);						// Time the interchange was committed to the mailbox
                icMetaData.setReceiverAddress(AddressUtilities.combineAddress(ic.sReceiverEDIAddress, ic.sReceiverEDIAddressQual));
                icMetaData.setSNRF(ic.sControlNumber);					// Sender Reference
                icMetaData.setSenderAddress(AddressUtilities.combineAddress(ic.sSenderEDIAddress, ic.sSenderEDIAddressQual));
                icMetaData.setServiceRef(ic.sServiceRef);				// Service Reference
                icMetaData.setSize(ic.lCharCount);
                icMetaData.setMailBoxSize(ic.lCharCount);
                
                /* Obtain the sender's IC meta data properties */
                if(ic.lSenderUserNo != 0)
                {
                    // Properties are read only when the IC row names a sender user number.
                    ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
                    Properties icMetaDataProps = icMetaDataTbl.select(ic.lSenderUserNo, ic.lSenderLogNo);
                    icMetaData.setProperties(icMetaDataProps);
                }
            }
            else
            {
                String msg = "Query failed trying to get IC meta data for userNum: " + userNum + ", LogNum: " + logNum +
                             ", icPos: " + icPosition + ", copyNum: " + nCopyNo; 
                ICSLogger.warn(0, "SUPPORT", msg);
            }
        }
        catch(Exception exICQuery)
        {
            String msg = "Error occured trying to get IC meta data for userNum: " + userNum + ", LogNum: " + logNum +
                         ", icPos: " + icPosition + ", copyNum: " + nCopyNo; 
            ICSLogger.warn(0, "SUPPORT", msg, exICQuery);
        }

        return icMetaData;
    }
  
  
    /**
     * @see ICSServiceSupportInterface#reactivateInterchange
     */
    public boolean reactivateInterchange(long userNum, long logNum, int icPosition, int nCopyNo)
    {
    	// Resets an IC row so the interchange can be extracted again: status back to 'C', extract
    	// count and extraction dates cleared and, for fixed-length keys, a new expiry and store
    	// retention. Returns false when the row is missing, already logically deleted, or any step
    	// throws.
    	try
    	{
    		ICTable icTable = new ICTable();
    		
    		// Get ictable entry
    		if(!icTable.select(userNum, logNum, icPosition, nCopyNo))
    		{
    			return false;
    		}
    		
    		// Check that ICTABLE entry is not already logically deleted
    		if( (icTable.dtTNDeleted != null) || (icTable.cStatus == 'D'))
    		{
    			// Interchange has already been delete, therefore cannot be reactivated
    			ICSLogger.info(0, "SUPPORT", "Logically deleted Interchange cannot be reactivated for sender userNum: " + userNum + ", LogNum: " + logNum + ", icPos: " + icPosition + ", copyNum: " + nCopyNo);
    			// Either a set logical deletion date or status 'D' counts as deleted.
    			return false;
    		}
    		
    		SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yyyy");
    		
    		icTable.cStatus = 'C';	 				// Set it to C=Complete to make the interchange available for further extraction
    		icTable.lExtractCount = 0;				// Intc was previously extracted before, therfore the extraction count should be reset to 0
    		icTable.dtExpirationDate = sdf.parse("01/01/1980");				// Placeholder expiration date; replaced below for new style DSM keys
    		icTable.dtFirstReceived = null;				// Initial Extraction date
    		icTable.dtReceived = null;					// Last Extraction Date
    		
    		/* 
    		 * For a new style fixed length DSM key, reset the retention for the DSM key
    		 * based on the receiver's unextract retention days.
    		 */
    		if(ICSDataStore.isNewDSMKey(icTable.sSendDataFileName) != null)
    		{
    			// isNewDSMKey returns non-null for a fixed-length key; for those the expiry
    			// becomes the send time plus the receiver's unextract retention days, written to
    			// both the row and the data store, e.g. 30 retention days gives an expiry 30 days
    			// after the send time.
    			ICSLogger.info(0, "SUPPORT", "ICSServiceSupportEJB.reactivateInterchange - Reactivated interchange for sender userNum: " + userNum + ", LogNum: " + logNum + ", icPos: " + icPosition + ", copyNum: " + nCopyNo + " is for a new style DSM key: " + icTable.sSendDataFileName + ", resetting default retention value.");

    			/* Get unextract retention days for the receiver */
    			RetentionPolicyHelper retHelper = new RetentionPolicyHelper();
    			int retention = retHelper.getUnextractRetentionDays(icTable.lReceiverUserNo);

    			/* Now set the appropriate unextract retention in the DSM database for the DSM key */
    			Calendar calExpireDate = new GregorianCalendar();
    			calExpireDate.setTime(icTable.dtSent);
    			calExpireDate.add(Calendar.DAY_OF_MONTH, retention);
    			icTable.dtExpirationDate = calExpireDate.getTime();
    			retHelper.setDSMRetention(icTable.sSendDataFileName, icTable.dtExpirationDate);

       			ICSLogger.info(0, "SUPPORT", "ICSServiceSupportEJB.reactivateInterchange - Set retention value to [ " + retention + "] in DSM for DSM key [ " + icTable.sSendDataFileName + "].");
    		}
    		
    		// For keys that are not fixed-length, the expiry written here is the parsed
    		// placeholder value.
    		icTable.update();
    		
    	   ICSLogger.info(0, "SUPPORT", "Successfuly reactivated interchange for sender userNum: " + userNum + ", LogNum: " + logNum + ", icPos: " + icPosition + ", copyNum: " + nCopyNo);
    		
    		return true;

        }
        catch(Exception exICQuery)
        {
            String msg = "Error occurred attempting to reactivate the interchange for sender userNum: " + userNum + ", LogNum: " + logNum +
                         ", icPos: " + icPosition + ", copyNum: " + nCopyNo; 
            ICSLogger.warn(0, "SUPPORT", msg, exICQuery);
        }
    	
    	// Reached only after an exception; every other failure path returned false earlier.
    	return false;
    }
    
    
    /**
     * @see ICSServiceSupportInterface#getInterchangeDSMKey
     */
    public String getInterchangeDSMKey(long userNum, long logNum, int icPosition, int nCopyNo) throws ReceiveException
    {
		// Finds where an interchange's bytes live and returns a store key for them. A non-zero IC
		// position is looked up in ICTABLE first; if that yields no name, or the position is zero,
		// the XLog client file name is used. NFS files are copied into a new store entry under a
		// new service reference, and any other name is already a store key and is returned as is.
		String dsmKey = null;
		
	      /* Build up log entry */
	      StringBuffer sbLogMsg = new StringBuffer();
	      sbLogMsg.append("getInterchangeDSMKey invocation for userNum [");
	      sbLogMsg.append(userNum);
	      sbLogMsg.append("], logNum [");
	      sbLogMsg.append(logNum);
	      sbLogMsg.append("], icPosition [");
	      sbLogMsg.append(icPosition);
	      sbLogMsg.append("], nCopyNo [");
	      sbLogMsg.append(nCopyNo);
	      sbLogMsg.append("]");
	      
	      /* Log details of invocation */
	      ICSLogger.debug(0, "SUPPORT", sbLogMsg.toString());
    	
        try
        {
            /* Look up the interchange file name from ICTABLE when an IC position is given,
             * otherwise fall back to the XLog entry
             */
            String sFileName = null;
            // Position zero skips ICTABLE and goes straight to the XLog lookup.
            if(icPosition != 0)
            {
                /* Use the ICTABLE to determine the data storage file location */
                ICTable icTbl = new ICTable();
                sFileName = icTbl.getInterchangeFileName(userNum, logNum, icPosition, nCopyNo);
            }
            
            if(sFileName == null)
            {
                XLogTable xlog = new XLogTable();
                if(!xlog.select(userNum, logNum))
                {
                    String msg = "No XLog entry was found using userNum: " + userNum + ", logNum: " + logNum;
                    ICSLogger.warn(0, "SUPPORT", msg);
                    throw new ReceiveException(msg);
                }
                
                if(InterchangeDataHelper.isNFSBasedFile(xlog.sClientFileName))
                {
                    // The suffix is the position followed directly by the copy number, e.g.
                    // position 3 and copy 1 on client file ABC give ABC.31; position zero uses the
                    // bare name.
                    sFileName = icPosition != 0?xlog.sClientFileName + "." + icPosition + nCopyNo:xlog.sClientFileName;
                }else{
                    sFileName = xlog.sClientFileName;
                }
            }
            
            // A row with no client file name still leaves sFileName null, which is reported here.
            if(sFileName == null) {throw new ReceiveException("No client file name associated with XLog entry");}
            
			/* Get the user ID for the sender user */
			String userID = null, userDir = null;
			ICSServiceProperties icsProps = null;
			try
			{
				// The user ID names both the home directory and the data store owner for the copy.
				userID = getUserID(userNum);
			}
			catch(Exception ex)
			{
				String msg = "Error occured trying to query USERS table to obtain EDISWITCHID for userno: " + userNum;
				ICSLogger.error(0, "SUPPORT", msg, ex);
				throw new ReceiveException(msg);
			}

			/* Get the user home directory from the user id for the sender user */
			try
			{
				icsProps = new ICSServiceProperties();
                // The home root is resolved before the copy because NFS file names are relative to
                // it.
                userDir = UserDirectories.getUserHomeRoot(userID, icsProps);
			}
			catch(Exception ex)
			{
				String msg = "Error occured trying to obtain users home directory for userID: " + userID;
				ICSLogger.error(0, "SUPPORT", msg, ex);
                throw new ReceiveException(msg);
			}

			/* Extract the file from the archive into a new DSM record */
			try
			{
            	// Each call for an NFS file makes a new store entry, so repeated calls for the
            	// same interchange produce separate copies.
            	if(InterchangeDataHelper.isNFSBasedFile(sFileName))
                {
    				/* Generate a path/file structure to the data file */
    				File fileTmp = null;
    				// The file name is taken relative to the sender's home root.
    				fileTmp = new File(userDir, sFileName);
                
                    /* Create stream and extract file into database */
                    InputStream is = new FileInputStream(fileTmp);
                    ICSDataStore ids = new ICSDataStore(userID);
                    dsmKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
                    DataStorageResult dsr = ids.insert(dsmKey);
                    OutputStream os = dsr.getOutputStream();
                    dsr.close();
                    byte[] buff = new byte[2048];
                    int read;
                    while((read = is.read(buff)) != -1){os.write(buff, 0, read);}
                    os.flush();
                    os.close();
                    is.close();
                }else{
                    dsmKey = sFileName;
                }
                
                return dsmKey;
			}
			catch(Exception ex)
			{
				// The message appends the position and copy number to the name, e.g. file ABC,
				// position 3, copy 1 reads ABC.31.
				String msg = "Error occured attempting to extract the file named: " + sFileName + "." + Integer.toString(icPosition) + nCopyNo + " from the archive";
				ICSLogger.error(0, "SUPPORT", msg, ex);
                throw new ReceiveException(msg);
			}
        }
        catch(SQLException ex)
        {
            // Only SQLException from the table lookups reaches here; the inner blocks already turn
            // their own failures into ReceiveException.
            String msg = "Error occured trying to query XLog table.";
            ICSLogger.error(0, "SUPPORT", msg, ex);
            throw new ReceiveException(msg);
        }
    }

    /**
     * @see ICSServiceSupportInterface#getConfiguredESNodeIds
     */
	public String[] getConfiguredESNodeIds() throws RemoteException
	{
		// Copies the locator's configured node IDs into an array sized to the list; an empty list
		// gives an empty array.
		ESServiceLocator svcLoc = ESServiceLocator.getESServiceLocator();
		List listConfESNodeIds = svcLoc.getConfiguredESNodesIDs();
		String []arrConfNodeIds = new String[listConfESNodeIds.size()];
		listConfESNodeIds.toArray(arrConfNodeIds);
		return arrConfNodeIds;
	}


	/**
     * @see ICSServiceSupportInterface#getDefaultESNodeId
	 */
	public String getDefaultESNodeId() throws RemoteException
	{
		// Returns null when the locator has no default node.
		ESServiceLocator svcLoc = ESServiceLocator.getESServiceLocator();
		ESNodeInstance esNode = svcLoc.getDefaultESNodeInstance();
		if(esNode != null)
		{
			return esNode.getESNodeId();
		}
		else
		{
			return null;
		}
	}
	
    /**
     * @see ICSServiceSupportInterface#createCrossNodeOBQueueEvent
     */
	public void createCrossNodeOBQueueEvent(String userID, long sessionID, String queueJNDI, CrossNodeMetaData metaData) throws CrossNodeOBQueueEventException, RemoteException
	{
		// All three references are required; sessionID is a primitive and needs no check.
		if(userID == null || queueJNDI == null || metaData == null)
		{
			throw new CrossNodeOBQueueEventException("Invalid arguments supplied, userID, queueJNDI and metaData must not be null.");
		}

		//----------------------------------------------------------
		// Construct a user session 
		//----------------------------------------------------------
		ICSUserSession userSession = new ICSUserSession(userID, "", sessionID, ".", ".", 'T', 0);

		//----------------------------------------------------------
		// Construct an event data object
		//----------------------------------------------------------
		CrossNodeOBQueueEventData eventData = new CrossNodeOBQueueEventData(metaData, userSession);

		//----------------------------------------------------------
		// Create the event
		//----------------------------------------------------------
		CrossNodeOBQueueEvent event = new CrossNodeOBQueueEvent(eventData);

		//----------------------------------------------------------
		// Start the event, which will request that the event be published to the queue
		//----------------------------------------------------------
		EEEQueueManager.startEvent(queueJNDI, event);

		// Logged after startEvent returns, under the caller's session ID and user ID.
		ICSLogger.info(sessionID, userID, "ICSServiceSupport.createCrossNodeOBQueueEvent: Created new event and requested the event be published to the queue with JNDI: " + queueJNDI);
	}
    
	/**
     * @see ImportUtility#importMetaData(ImportMetaData)
	 */
	public ImportDataResult importInterchangeMetaData(String userID, ImportMetaData importMetaData) throws UserAuthenticationException, RemoteException
	{
		// The utility is built outside the try, so an exception from its constructor is not
		// handled by the catches below.
		ImportUtility importUtility = new ImportUtility(userID);

		try	
		{
			return importUtility.importMetaData(importMetaData);
		}
		catch(UserAuthenticationException userAuthExp)
		{
			// Authentication failures are logged at info level and rethrown as is; every other
			// Throwable is logged and replaced by a RemoteException with a fixed message.
			ICSLogger.info("ICSServiceSupportEJB.importInterchangeMetaData: " + userAuthExp.getMessage());
			throw userAuthExp;
		}
		catch(Throwable e)
		{
			ICSLogger.error("ICSServiceSupportEJB.importInterchangeMetaData: Unexpected error " , e);
			throw new RemoteException("Unable to import data into TGMS system");
		}
	}


	/**
     * @see ImportUtility#cleanupMailbox()
	 */	
	public Date cleanupMailbox(String userID)throws UserAuthenticationException, RemoteException
	{
		// Follows the same pattern as the import: the utility is built for the user outside the
		// try and only its call is guarded.
		ImportUtility importUtility = new ImportUtility(userID);

		try
		{
			// Returns the date reported by the utility's mailbox cleanup.
			return importUtility.cleanupMailbox();


		}
		catch(UserAuthenticationException userAuthExp)
		{
			ICSLogger.info("ICSServiceSupportEJB.cleanupMailbox: " + userAuthExp.getMessage());
			throw userAuthExp;	
		}
		catch(Throwable e)
		{
			ICSLogger.error("ICSServiceSupportEJB.cleanupMailbox: Unexpected error " , e);
			throw new RemoteException("Unable to cleanup mailbox");
		}	
	}
}
