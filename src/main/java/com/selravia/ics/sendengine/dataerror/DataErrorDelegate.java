package com.selravia.ics.sendengine.dataerror;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.dctsp.DCTSTransactionHelper;
import com.selravia.ics.imageforwarding.ImageForwardingDelegate;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.BatchAdminTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.db.ThirdPartyRejectTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.dcts.ThirdPartyRejectEventValueObject;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.threadmanagement.TGFeedQueueEvent;
import com.selravia.ics.j2ee.util.CSRVersionIdentificationService;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.otx.CopyPBDelegate;
import com.selravia.ics.otx.ThirdPartyRejectMessage;
import com.selravia.ics.recovery.RecoveryInformation;
import com.selravia.ics.recovery.SendRecoveryHelper;
import com.selravia.ics.retention.RetentionPolicyHelper;
import com.selravia.ics.sendengine.ChildXLogRecordHelper;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sendengine.billing.BillingDelegate;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.util.AddressUtilities;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Receive interchanges that contain errors and insert the error information into the IC table.
 * 
 */
public class DataErrorDelegate
{
	/**
	 * Used for missing addresses and a missing control number. The abbreviated form below is used
	 * for the document type and envelope type.
	 */
	private final static String C_UNKNOWN = "UNKNOWN";
	private final static String C_ABBR_UNKNOWN = "UNK";
	
	/*
	 * Empty string means that the address qualifier is unknown, so when we save this guy to the db it will have an empty string.
	 * This empty string represents "unknown".
	 * */
	private final static String C_EMPTYSTRING = "";

	/**
	 * Called to log an interchange that could not be properly written out to the database archive.
	 * The methods in this class will persist the transaction so that the user receives proper reporting when
	 * logging into the ICS system.
	 * <p>
	 * This method also sends the TR for the object and will send it to the correct location based on whether or not
	 * there is a primary billable address.
	 * 
	 * @param interchange The EDI Interchange object.  Note that this may be NULL an invalid.
	 * @param splitterResult The results of the splitter that will be used by this delegate.
	 */
	public void reportErroredInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult) throws Throwable
	{
    boolean    bSendDCTSTrxn = true;
    String     sSrvRef = null;
    RecoveryInformation ri = new RecoveryInformation();

		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		// For every interchange that we report, we must ensure that there is always an information that we put
		// in place as the "unknown" sender or receiver.
    ensureDefaultAddressPair();
		
        // Routing parent handling and the padded service reference apply only to position 1 with
        // copy position 0 or 1. Auto-forward copies keep a null reference so that the lookup below
        // decides it.
        if (userSessionData.getPosition()==1 && (userSessionData.getCopyPosition()==1 || userSessionData.getCopyPosition()==0 ))
        {
            if (userSessionData.isAutoForwardCopy())
                sSrvRef = null;
            else if(userSessionData.getServiceReference() != null)
            {
                // Left-pads the reference with zeros and keeps the last 18 characters, so "12345"
                // becomes "000000000000012345" and a 20-character value loses its first two
                // characters.
                sSrvRef = "000000000000000000" + userSessionData.getServiceReference();
                sSrvRef = sSrvRef.substring(sSrvRef.length() - 18, sSrvRef.length());
            }
            //If an error occur during the send of this event, update the routing parent's status
            if (userSessionData.getRoutingParentIntServiceRef() != null )
            {  
                int statusCode = userSessionData.getRoutingParentErrorCode();
                // A collection update only (status W) without an error code is reported with status 200
                if ((userSessionData.getRoutingParentErrorCode() != 0 || userSessionData.getRoutingParentStatus()=='W')
                        && userSessionData.getRoutingParentErrorCode() == 0)
                    statusCode = 200;

                ICTable tbl = new ICTable();
                // A false result aborts the report with an exception before any DCTS transaction
                // is queued or any IC row is written.
                boolean updateStatus = tbl.updateStatusOfRoutingEvent(userSessionData.getRoutingParentStatus(), statusCode, userSessionData.getRoutingParentIntServiceRef());
                if (updateStatus == false)
                {
                    ICSLogger.error("RoutingEventDelegate.reportRoutingInterchange: Unable to update parent IC status for internal service reference [" +
                        userSessionData.getRoutingParentIntServiceRef() + "] ");
                    throw new Exception("RoutingEventDelegate.reportRoutingInterchange: Unable to update parent IC status for internal service reference [" +
                        userSessionData.getRoutingParentIntServiceRef() + "] ");
                }
            }
        }

		// If we have an interchange, we attempt to make the service reference consistent across integrity
		// checking.  Otherwise, if we do not have an interchange (possible because the file feeding process
		// can report a catastrophic failure); we use the next send service reference.
		// NOTE:
		// If we have an interchange and are reporting an error in integrity checking, then we will try to be consistent
		// with the service reference that was supplied by the declared position; otherwise, we will use a new service reference
		// so that we do not "overwrite" an existing interchange path.
		//
		if( sSrvRef == null )
		{
			ICTable tbl = new ICTable(); 
			// The user number is chosen in this order: the child internal user, then the
			// auto-forward user, then the session user. The same order is used wherever the IC row
			// key is built.
			if(tbl.select(userSessionData.getChildInternalUserNumber() != 0 ? userSessionData.getChildInternalUserNumber() : userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardInternalUserNumber() : userSession.getInternalUserNumber(), 
	                  userSession.getILog(), 
	                  userSessionData.getPosition(), userSessionData.getCopyPosition()))
	    {
	    	sSrvRef = tbl.sIntServiceRef;
	    }
		}
		
		// An empty reference from the existing row is treated like a missing one and replaced with
		// a new service reference.
		if( sSrvRef != null && sSrvRef.length() != 0 )
		{
	  	// Nothing to do here, we use the service reference that is retrieved...
		}
		else
		{
	  	// There is not service reference yet, so we increment it by 1 and use that here...
			sSrvRef = ServiceReferenceHelper.getNextServiceReferenceAsString();
		}
		
		// At this point in time we will always have a valid non-zero service reference.
    userSessionData.setInternalServiceReference(sSrvRef);
		// The external and internal service references are given the same value, and
		// onErroredInterchange copies both into a new IC row.
		userSessionData.setServiceReference(sSrvRef);

    /*
     * For synchronous "send by reference" recoveries, the interchange must be dropped to the errors directory
     * and an error returned by the service so that TG stops the file; which will force it to drop the recovery
     * event into the recoveryfailed event queue where it may be re-queued.  All remaining events will be
     * marked as failures.
     */
    if (userSession.isRecovery())
    {
      /* Look for existing warehouse transaction using the internal service reference */
      ri.sRemoteServiceReference = sSrvRef;
      // In recovery, the DCTS transaction is skipped when this service reference is already
      // reported there, so it is not queued twice.
      bSendDCTSTrxn = !SendRecoveryHelper.isReportedInDCTS(ri);
    }
    
    if( bSendDCTSTrxn )
    {
    	// Long.parseLong throws NumberFormatException if the service reference is not numeric. The
    	// same value is passed for both reference arguments.
    	DCTSTransactionHelper.queueDCTSTransaction(
    			userSessionData.getChildInternalUserNumber() != 0 ? userSessionData.getChildUserNumber() : userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardUserNumber() : userSession.getUserNumber(), 
    			userSession.getPassword(),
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
		         Long.parseLong(sSrvRef),
		         Long.parseLong(sSrvRef),
		         null,
		         userSessionData.getAcceptedDate(),
		         null, //notes
		         null, //data netid
		         0L); // econnect
    }
                          
    // This must follow the setters above, because the IC row it writes takes both service
    // references from the session data.
    onErroredInterchange(interchange, splitterResult); 	
        
    /* Determine Billing and save if applicable */
    BillingDelegate        billDelegate;

    billDelegate = new BillingDelegate();
    // Billing is saved only after the IC row has been written.
    billDelegate.saveBillingEvent();
	}		

	/**
	 * Called to log an interchange that could not be properly written out to the database archive.
	 * The methods in this class will persist the transaction so that the user receives proper reporting when
	 * logging into the ICS system.
	 * <p>
	 * This method does not send the TR for the event
	 * 
	 * @param interchange The EDI Interchange object.  Note that this may be NULL an invalid.
	 * @param splitterResult The results of the splitter that will be used by this delegate.
	 */
	public void onErroredInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult) throws Throwable
	{
		long lReceiverUserNo = 0L;
		boolean bRecFound    = false;

		StringBuffer strbufSenderAddr, strbufSenderQual;
		StringBuffer strbufReceiverAddr, strbufReceiverQual;
		
		
		// object holders/pointers that will be used below do not need to be recreated and re-used; threads have a
		// one-to-one relationship with objects so inter-class collision is not a problem since they will only be 
		// going out of scope at the end of this method.
		strbufSenderAddr = new StringBuffer();
		strbufSenderQual = new StringBuffer();
		strbufReceiverAddr = new StringBuffer();
		strbufReceiverQual = new StringBuffer();

		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		try 
		{
			ICSServiceProperties serviceProps = new ICSServiceProperties();

			AddressUtilities.splitAddress(userSessionData.getSender(),strbufSenderAddr,strbufSenderQual);
			AddressUtilities.splitAddress(userSessionData.getReceiver(),strbufReceiverAddr,strbufReceiverQual);

			// Try to get the receiver userNo from the receiver address/qualifier pair
			try
			{
				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				// If the lookup fails, lReceiverUserNo stays 0. That skips the third party reject
				// below and leaves the receiver user number on a new row unset.
				lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
			}
			catch (Exception e)
			{
				// do nothing here; the catch statement and processing below guarantees that the 
				// default information is used when needed...
			}
			
			//Check if sender is interconnect.  If so, send 3rd Party Reject
			if(userSessionData.getStatusCode() != 0 && userSessionData.getStatusCode() != 16)
			{
				boolean bWasInterconnect = false;

				try{
					AddressReferenceTableHelper addrRefTblHlper = new AddressReferenceTableHelper();						
					bWasInterconnect = addrRefTblHlper.isInterconnectAddress(strbufSenderAddr.toString(),strbufSenderQual.toString());
				}
				catch (SQLException sqle){
					// do nothing here; the catch statement and processing below guarantees that the 
					// default information is used when needed...
				}

				// A reject needs both an interconnect sender and a resolved receiver. The reject
				// is stored locally or sent remotely depending on the receiver's node, and the TG
				// event is raised in both cases.
				if (bWasInterconnect && lReceiverUserNo != 0)
				{
					UsersTableHelper usersTbl = new UsersTableHelper();
					int nNode = usersTbl.getUserNode(lReceiverUserNo);
					NodeTableHelper nodeTbl = new NodeTableHelper();

					if(nodeTbl.isLocalNode(nNode)){

						ThirdPartyRejectTableHelper tprTable = new ThirdPartyRejectTableHelper();
						tprTable.saveThirdPartyReject(interchange);
					}
					else{

						ThirdPartyRejectMessage tprm =  new ThirdPartyRejectMessage();
						tprm.sendRemoteTPR();   				
					}	            
					send3rdPartyRejectEvent();
				}
			}

			// Insert or update the ICTable with error information about this interchange/group/transaction...
			// The sender, receiver or ED X(12)/T or XML form will be unknown at the time of this call.
			// We need to search for an existing entry of 1/1 and see if there is an entry.
			bRecFound = false;
			ICTable tbl = new ICTable();
			// On a hit, select loads the existing row into tbl. bRecFound later decides between
			// insert and update, so tbl must not be replaced in between.
			bRecFound = tbl.select(userSessionData.getChildInternalUserNumber() != 0 ? userSessionData.getChildInternalUserNumber() : userSessionData.isAutoForwardCopy() ? userSessionData.getAutoForwardInternalUserNumber() : userSession.getInternalUserNumber(), 
	                           userSession.getILog(), 
	                           userSessionData.getPosition(), userSessionData.getCopyPosition());

			if (!bRecFound)
			{
				// The information was filled outside of this delegate, so we only need to add a few more processing flags
				// and other information before we save the IC row to the database.
				tbl.sServiceRef = userSessionData.getServiceReference();
				tbl.sIntServiceRef = userSessionData.getInternalServiceReference();

				if (userSessionData.getChildInternalUserNumber() != 0)
				{
					tbl.lSenderUserNo = userSessionData.getChildInternalUserNumber();
				}
				else if (userSessionData.isAutoForwardCopy())
				{
					tbl.lSenderUserNo = userSessionData.getAutoForwardInternalUserNumber();
				} 
				else 
				{
					tbl.lSenderUserNo = userSession.getInternalUserNumber();           
				}

            	tbl.lSenderLogNo = userSession.getILog();
            	tbl.nSenderICPosition = userSessionData.getPosition();
            	tbl.lCopyNo = userSessionData.getCopyPosition();
            	tbl.lSenderSessionID = userSession.getSessionID();
            	if (lReceiverUserNo != 0L)
            	{
            		tbl.lReceiverUserNo = lReceiverUserNo;
            	}
            	
            	// Set the sender information on the IC table.
            	String sTmp = strbufSenderAddr.toString();
            	// An empty address is stored as UNKNOWN, while an empty qualifier is stored as the
            	// empty string.
            	tbl.sSenderEDIAddress = ( sTmp != null && sTmp.length() != 0 ) ? sTmp : C_UNKNOWN;
            	sTmp = strbufSenderQual.toString();
            	tbl.sSenderEDIAddressQual = ( sTmp != null && sTmp.length() != 0 ) ? sTmp : C_EMPTYSTRING;
            	
            	// Set the receiver information on the IC table.
            	sTmp = strbufReceiverAddr.toString();
            	tbl.sReceiverEDIAddress = ( sTmp != null && sTmp.length() != 0 ) ? sTmp : C_UNKNOWN;
            	sTmp = strbufReceiverQual.toString();
            	tbl.sReceiverEDIAddressQual = ( sTmp != null && sTmp.length() != 0 ) ? sTmp : C_EMPTYSTRING;

            	// Because the status/return code was set by the sender, is is authentic.
            	tbl.cStatus = 'E';
            	tbl.lCharCount = userSessionData.getFileSize();
            	tbl.sEnvelopeType = userSessionData.getEnvelopeType();
            	tbl.sControlNumber = userSessionData.getControlNumber();
            	tbl.sDocType = userSessionData.getApplicationReference();

            	// Note that the status code could be of a "report up error, not necessarily a real issue"
            	tbl.nErrorCode = userSessionData.getStatusCode();

            	if( tbl.sControlNumber == null || tbl.sControlNumber.length() == 0 )
            	{
            		tbl.sControlNumber = C_UNKNOWN;
            	}
            	if( tbl.sDocType == null || tbl.sDocType.length() == 0 )
            	{
            		tbl.sDocType = C_ABBR_UNKNOWN;
            	}
            	if( tbl.sEnvelopeType == null || tbl.sEnvelopeType.length() == 0 )
            	{
            		tbl.sEnvelopeType = C_ABBR_UNKNOWN;
            	}

            	tbl.sControlTime = userSessionData.getInterchangeTime();
            	tbl.sControlDate = userSessionData.getInterchangeDate();
            	byte[] bytearr = userSessionData.getSegmentTerminator();
            	if( bytearr != null )
            	{
            		tbl.sSegTerm = new String(bytearr);
            	}

            	// If there is a parent/child relationship, store the parent internal service reference here.
            	if( userSessionData.isAutoForwardCopy() )
            	{
            		tbl.sParentIntServiceRef = userSessionData.getParentReference();
            	}
                //If Routing Event, store parent internal service reference
            	if (userSessionData.getRoutingParentIntServiceRef() != null )
                {
                    // This assignment comes after the auto-forward one, so a routing parent
                    // reference wins when both apply.
                    tbl.sParentIntServiceRef = userSessionData.getRoutingParentIntServiceRef();
                }


            	// This is a data error since we were unable to determine the validity of the interchange.
            	tbl.cServiceLocation = 'I';
            	tbl.cDataType = userSessionData.getDataType();

            	// dtSent is set only on a new row. An existing row keeps its send date unless it
            	// has none.
            	tbl.dtSent = new Date();
			}
			else
			{
	      /* Synchronous send of an interchange that was marked as failed after integrity checking; should
	        do any cleanup necessary here before we update the ictable entry */
				if( tbl.dtSent == null )
				{
					tbl.dtSent = new Date();
				}
				tbl.cStatus = 'E';
				tbl.lCharCount = userSessionData.getFileSize();

				// Note that the status code could be of a "report up error, not necessarily a real issue"
				tbl.nErrorCode = userSessionData.getStatusCode();
			}

			// This overrides the 'E' set in both branches above: an error code of 0 marks the row
			// 'C', anything else 'E'. Only the recovery check further down can still change it, to
			// 'H'.
			tbl.cStatus = (tbl.nErrorCode == 0) ? 'C' : 'E';

			/* Determine billing at send, receive, storage and connect out ONLY if is not batchadmin data */
			if (!userSessionData.isBatchAdminData())
			{
        /* Determine billing at send, receive, storage and connect out */
        if (userSessionData.getSendBillingOption() != ' ')
        {
          tbl.cSendBillingSplit = userSessionData.getSendBillingOption();
        }
        else
        {
          tbl.cSendBillingSplit = 'S';
        }
        
        if (userSessionData.getReceiveBillingOption() != ' ')
        {
          tbl.cReceiveBillingSplit = userSessionData.getReceiveBillingOption();
        }
        else
        {
          tbl.cReceiveBillingSplit = 'R';
        }
        
        if (userSessionData.getStorageBillingOption() != ' ')
        {
          tbl.cStorageBillingSplit = userSessionData.getStorageBillingOption();
        }
        else
        {
          tbl.cStorageBillingSplit = 'R';
        }
        
        if (userSessionData.getConnectOutBillingOption() != ' ')
        {
          tbl.cConnectBillingSplit = userSessionData.getConnectOutBillingOption();
        }
        else
        {
          tbl.cConnectBillingSplit = 'R';
        }
			}
			else
			{
				//  If batch admin address is involved,
				//  Automatically have Send, Receive, Storage, Connect Out split to Yes.
				
				if (BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender()))
				{
					tbl.cSendBillingSplit = 'S';
					tbl.cReceiveBillingSplit = 'S';
					tbl.cStorageBillingSplit = 'S';
					tbl.cConnectBillingSplit = 'S';
				}
				else
				{
					tbl.cSendBillingSplit = 'R';
					tbl.cReceiveBillingSplit = 'R';
					tbl.cStorageBillingSplit = 'R';
					tbl.cConnectBillingSplit = 'R';
				}				
			
			}

			tbl.cBillSwitch = userSessionData.isBillable() ? 'Y' : 'N';

			// Because multiple UserDB information return a 200 ACK, we need to verify that
			// when this is the 2nd copy, which we usually post a mailbox; we do not update the mailbox
			// in case this is an interconnect address (since those are sent outbound, not kept on the system).
			// Determine if we require a bBillSwitch of "N"...
			if(userSessionData.isAutoCopyCopy() == true )
			{
				boolean bIsInterconnect = false;
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();

				AddressUtilities.splitAddress(userSessionData.getReceiver(),sbufAddress,sbufQualifier);

				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				// Unlike the interconnect check above, this lookup is not guarded, so a
				// SQLException here goes to the outer catch, is logged as fatal and rethrown, and
				// no IC row is written.
				if( addrRefTblHlpr.isInterconnectAddress(sbufAddress.toString(),sbufQualifier.toString()) )
					bIsInterconnect = true;

				if( bIsInterconnect == false )
				{
					// Not an interconnect, we need to know whether there is a primary exception...
					if( !userSessionData.hasDesignatedPrimaryBillingAddress() && userSessionData.getCopyPosition() > 1)
					{
						tbl.cBillSwitch = 'N';
					}
					else if( userSessionData.hasDesignatedPrimaryBillingAddress() && !userSessionData.isPrimaryBillingAddress() )
					{
						tbl.cBillSwitch = 'N';
					}
				}
			}

			// Map the trade authorization type to the trading partner verification type
			if(userSessionData.getTradeAuthorization() != null)
			{
				// Both 2 and 5 map to 'E'. Any other value leaves cTPVerifType as it was.
				switch(userSessionData.getTradeAuthorization().getAuthorizationType())
				{
				case 1: 
					tbl.cTPVerifType = 'N'; break;
				case 3: 
					tbl.cTPVerifType = 'G'; break;
				case 2: 
					tbl.cTPVerifType = 'E'; break;
				case 4: 
					tbl.cTPVerifType = 'O'; break;
				case 5: 
					tbl.cTPVerifType = 'E'; break;
				default:
					break;
				}
			}

			tbl.chSenderType = userSessionData.getSenderType();
			tbl.chReceiverType = userSessionData.getReceiverType();
			tbl.chSendTRType = userSessionData.getSendTRType();
			tbl.chReceiveTRType = userSessionData.getReceiveTRType();


			//Retrieve sender and receiver's node IDs.
			UsersTableHelper usersTblHlpr;
			usersTblHlpr = new UsersTableHelper();
			// A failed node lookup is only logged, and the row is still written without that node
			// ID. A user number of 0 skips the lookup.
			try
			{
				if (tbl.lSenderUserNo != 0L)
					tbl.nSenderNodeID = usersTblHlpr.getUserNode(tbl.lSenderUserNo);
			}
			catch (Exception e)
			{
				ICSLogger.error("Could not determine sender node ID.", e);
			}
                                               
			try
			{
				if (tbl.lReceiverUserNo != 0L)
					tbl.nReceiverNodeID = usersTblHlpr.getUserNode(tbl.lReceiverUserNo);
			}
			catch (Exception e)
			{
				ICSLogger.error("Could not determine receiver node ID.", e);
			}
			tbl.cTestIndicator = userSessionData.getTestIndicator();
			tbl.cDisablePostMailboxProcessing = userSessionData.isPostMailboxProcessingDisabled() ? 'Y' : 'N';
			
			
			// This runs after every other bill switch decision, so a requeue for a reverted
			// redirected user is never billed, whatever was chosen above.
			if (userSessionData.isRequeueForRevertedRedirectedUser()) {
				/*
				 * Set BillSwitch value to N and the RQFR value to Y. 
				 */
				tbl.cBillSwitch = 'N';
				tbl.cRqfr = 'Y';
			}

			byte[] barrSeparators = userSessionData.getElementSeparator();
			// Only the first separator byte is kept. A null or empty array is stored as 0x00.
			tbl.byteElementSeparator =  (barrSeparators == null || barrSeparators.length == 0) ? 0x00 : barrSeparators[0];

			barrSeparators = userSessionData.getSubElementSeparator();
			tbl.byteSubelementSeparator = (barrSeparators == null || barrSeparators.length == 0) ? 0x00 : barrSeparators[0];

			tbl.sFormatName = userSessionData.getStandardName();
			tbl.sFormatVersion = userSessionData.getStandardVersion();
			tbl.sSendXLITKey = userSessionData.getInterchangeXLitKey();
			tbl.sMsgClass = userSessionData.getMessageClass();
			
      /* If this is a recovery send of a synchronous send interchange that was reported into
       * the database previously; move the interchange to the
       * held status so that the user can decide what to do with it */
      if (userSession.isRecovery())
      {
        // Only a synchronous recovery can move the row to held. It becomes 'H' when the recovery
        // information reports an earlier send that completed with status 'E'.
        if (userSession.isSynchronous())
        {
          RecoveryInformation rinfo = new RecoveryInformation();
          SendRecoveryHelper.hasAlreadyBeenProcessed(rinfo);
          
          if (rinfo.bCompleted && rinfo.chStatus == 'E')
          {
            tbl.cStatus = 'H';
          }
        }
      }

      /* Store/persist correlation ID */
      tbl.sSendCorrelationID = userSessionData.getCorrelationID();

      /* Store/persist parent event ID */
      tbl.sSendParentEventID = userSessionData.getParentEventID();
      
      /* Store/persist any data prior to storage if necessary */
      /* Unless it is a binary file that the upstream did the
         storage and passed us a reference to the information. */
      if (userSessionData.getDataType() != ICSUserSessionData.C_DATATYPE_BINARY && 
          userSessionData.getDataType() != ICSUserSessionData.C_DATATYPE_XML)
      {
          SendEngine.onArchiveData(splitterResult);
      }

			if( serviceProps.getBooleanProperty("EnableDSM") == false )
			{
			  // Backend DSM is not enabled; the file that was archived was stored in an ICS sendbox, so we can use
			  // an ICS routine to do this now...
			  tbl.sSendDataFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(),userSession.getFileName()) + "." + userSessionData.getPosition();
			}
			else
			{
        // DSM is enabled, so a DSM key was used to store this information.  The IC table now gets
        // marked with the large DSM key so that the information can be retrieved via this key.
			  if (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY ||
			      userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML)
			  {
			    // Non-streaming datatypes are always in a DSM or a send directory location, so pull the file
	        // name that is in the user session data...
	        tbl.sSendDataFileName = userSessionData.getOriginalSendFileKey();
			  }
			  else
			  {
	        if (userSessionData.getInterchangeDSMKey() != null)
	        {
	          tbl.sSendDataFileName = userSessionData.getInterchangeDSMKey();
	        }
	        else
	        {
	          // When no DSM key was supplied, the internal service reference is used as the key.
	          tbl.sSendDataFileName = tbl.sIntServiceRef;
	        }
			  }
			}
      
      // Check to see if the file keys received are new or if they are shared.
      // Once we have the information, we set the default expiration date for the keys
      // since the backend services might not be around to notify this back end about the expiration
      // or deletion of a single interchange; or the entire file.
      if (ICSDataStore.isNewDSMKey(tbl.sSendDataFileName) != null)
      {
        RetentionPolicyHelper retHelper = new RetentionPolicyHelper();
        int retention = retHelper.getDefaultMinimumRetention();
        
        Calendar calExpireDate = new GregorianCalendar();
        calExpireDate.add(Calendar.DAY_OF_MONTH, retention);
        tbl.dtExpirationDate = calExpireDate.getTime();
        retHelper.setDSMRetention(tbl.sSendDataFileName, tbl.dtExpirationDate);      
      }
		
			// Set the mailslot number (if there is one).
			if( userSession.getUserProfile() != null )
				tbl.lSendMailSlotNo = userSession.getUserProfile().getMailslotNumber();

			// The choice between insert and update reuses the select made earlier. An update
			// writes the loaded row with the fields changed above.
			if (bRecFound == false)
			{
				// Not found in the database, so we can insert a new row...
				tbl.insert();
			}
			else
			{
				tbl.update();
			}
			
			// The child XLOG record is written only for child users, and only after the IC row is
			// saved.
			if(userSessionData.getChildInternalUserNumber() != 0) 
			{
				ChildXLogRecordHelper childxloghlpr = new ChildXLogRecordHelper();
				childxloghlpr.insertOrUpdateChildXLOG();
			}	

			// Broadcast the image to the correct destinations (if applicable).
			// Copy the post box contents for the designated users.
			ImageForwardingDelegate ifDelegate = new ImageForwardingDelegate();
			ifDelegate.broadcastImage();
			
			CopyPBDelegate copypbDelegate = new CopyPBDelegate();
			copypbDelegate.copyPostBox();
		}
		catch (SQLException sqle) 
		{
			// SQLException is caught separately so that it is rethrown with its own type after
			// logging.
			ICSLogger.fatal("Could not insert or update the IC table for an errored interchange during the send of file ["+userSession.getFileName()+"] " +
		                  "and ILOG of ["+userSession.getILog()+"] and IC position of ["+userSessionData.getPosition()+"].", sqle);
			throw sqle;
		}
		catch (Throwable t)
		{
			ICSLogger.fatal("Could not insert or update the IC table for an errored interchange during the send of file ["+userSession.getFileName()+"] " +
		                  "and ILOG of ["+userSession.getILog()+"] and IC position of ["+userSessionData.getPosition()+"].", t);
			throw t;
		}
	}
	
	/**
	 * Check the user session data information object for valid sender and receiver information.
	 * If no information is provided, then it will be set to a sane default value.
	 */
	protected void ensureDefaultAddressPair()
	{
		// A sender or receiver that is only whitespace is replaced with UNKNOWN, but a non-blank
		// value is left as it was, untrimmed, because the trimmed copy is only local.
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();

		// Default addresses (sender and receiver)...
		String sSender = userSessionData.getSender();
		if( sSender != null )
			sSender = sSender.trim();
		if( sSender == null || sSender.length() == 0 )
		{
			userSessionData.setSender(C_UNKNOWN);
		}
		String sReceiver = userSessionData.getReceiver();
		if( sReceiver != null )
			sReceiver = sReceiver.trim();
		if( sReceiver == null || sReceiver.length() == 0 )
		{
			userSessionData.setReceiver(C_UNKNOWN);
		}
	}    
  
	/**
	 * Generate a third party reject event if the sender user is configured for this user connection.
	 */
	protected void send3rdPartyRejectEvent() 
	{
		// This stays -1 when the receiver lookup throws, and -1 is what is passed to the TG check.
		long lReceiverUserNo = -1; 

		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		try
		{
			try
			{
				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
			}
			catch (Exception e)
			{
				// do nothing on the exception; the receiver was identified as an unknown destination.
			}
			if(TGUsersTableHelper.isTGSenderOrReceiver(userSessionData.getChildInternalUserNumber() != 0 ? userSessionData.getChildInternalUserNumber() : 
				userSessionData.isAutoForwardCopy() ? 
						userSessionData.getAutoForwardInternalUserNumber() : userSession.getInternalUserNumber() , lReceiverUserNo))
			{
				ThirdPartyRejectEventValueObject tprevo = new ThirdPartyRejectEventValueObject();
				// Appending the empty string turns numeric values into their decimal text.
				tprevo.sStatus = userSessionData.getStatusCode() + C_EMPTYSTRING;
				// The sender ID always comes from the session user, even when a child or
				// auto-forward user was used for the TG check above.
				tprevo.sSenderID = userSession.getUserNumber();
				tprevo.sInternalSenderUserNumber = userSession.getInternalUserNumber()+C_EMPTYSTRING;
				tprevo.sSessionID = userSession.getSessionID()+C_EMPTYSTRING;				
				// The timestamp is taken in GMT.
				tprevo.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
				tprevo.sAPRF = userSessionData.getApplicationReference();
				
				if (userSessionData.getRawData()!=null){
					// The character count is left unset when there is no raw data.
					tprevo.sCharCount = userSessionData.getRawData().length + C_EMPTYSTRING;
				}
			
				tprevo.sSNRF = userSessionData.getControlNumber();
				tprevo.sServiceReference = userSessionData.getInternalServiceReference();
				tprevo.sSender = userSessionData.getSender();
				tprevo.sReceiver = userSessionData.getReceiver();
				tprevo.sControlDate = userSessionData.getInterchangeDate();
				tprevo.sControlTime = userSessionData.getInterchangeTime();
				tprevo.sICPosition = userSessionData.getPosition()+C_EMPTYSTRING;
				tprevo.sILOG = userSession.getILog()+C_EMPTYSTRING;
			
				CSRVersionIdentificationService.addIdenticationValues(tprevo, "CSRSend", userSession);
				TGFeedQueueEvent event = new TGFeedQueueEvent(tprevo);
				QueueManager.startEvent("com.selravia.ics.j2ee.queues.TGFeedQueue",event);
			}
		}
		catch (Exception e)
		{
			ICSLogger.error("Could not generate 3rd party reject event to TG", e);
		}
	}
}
