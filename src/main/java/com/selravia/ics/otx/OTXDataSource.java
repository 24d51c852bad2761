/*
 * Sends one split interchange to the Enterprise E/S switch over a pooled OTX socket connection and
 * keeps the IC table in step with it. send() drives the flow: it resolves or generates an
 * 18-character internal service reference, inserts an IC row with status 'I', archives the data
 * when needed, calls sendDataTransaction for the file accept message, escaped data blocks and
 * trailer, then updates the row and may queue a mailbox event. Most messages go out through
 * Transmit, which pads each one to the connection's block size and reads one block back through
 * Receive, so esConnection and the stream fields must be set before anything is sent. nTotalLength
 * and nBlockCount are filled by sendData and reported in the trailer, and much session state is
 * read from SessionContextFactory inside each method rather than passed in. The COPYPB methods
 * reuse the same transmit path on whatever connection is already set on the object.
 */
package com.selravia.ics.otx;

import com.selravia.ics.exceptions.FailedCopyPBForwardException;
import com.selravia.ics.exceptions.InvalidCopyPBException;
import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.BatchAdminTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.CopyPBHistoryTable;
import com.selravia.ics.j2ee.db.ExtendedTPCheckFilterTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.dcts.SRPPostboxValueObject;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.threadmanagement.TGFeedQueueEvent;
import com.selravia.ics.j2ee.util.CSRVersionIdentificationService;
import com.selravia.ics.j2ee.util.ESNodeInstance;
import com.selravia.ics.j2ee.util.ESServiceLocator;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.recovery.RecoveryInformation;
import com.selravia.ics.recovery.SendRecoveryHelper;
import com.selravia.ics.retention.RetentionPolicyHelper;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.sip.SIPDataSource;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.tip.ConnectionException;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.SendSessionData;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.LFTHelper;
import com.selravia.ics.util.UserUtilities;
import com.selravia.ics.valueobjects.CopyPBEventTO;

import edi2k.msg.sip.SIPTRCreate;
import edi2k.otxmessage.OtxClosedown;
import edi2k.otxmessage.OtxCopyPB;
import edi2k.otxmessage.OtxFARv1;
import edi2k.otxmessage.OtxMessage;
import edi2k.otxmessage.OtxResponse;
import edi2k.otxmessage.OtxStart;
import edi2k.otxmessage.OtxTrailer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.nio.CharBuffer;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Instance fields hold the current connection, the per-send counters and the EDI flag, so an
 * instance's state reflects the last send or COPYPB it ran.
 */
public class OTXDataSource {

	/**
	 * Reset to false at the start of send() and set true by sendDataTransaction only when EDI data
	 * goes out as file type C; while true, sendData copies every byte unescaped.
	 */
	public boolean bSendAsEDI = false;
	/**
	 * The socket and both streams mirror esConnection; they are reassigned by each connect, by
	 * close(ESConnection) and by refreshOTXConnection so writes follow the current pooled
	 * connection.
	 */
	private Socket otxSocket = null;
	private BufferedOutputStream sockOut = null;
	private BufferedInputStream sockIn = null;
	/**
	 * Limits refreshes: a failure while the count is 0 refreshes the connection, which raises it
	 * to 1; the next failure while it is nonzero skips the refresh and resets it to 0, so a later
	 * failure may refresh again.
	 */
	public int otxRefCount = 0;
	/**
	 * Payload length reported in the trailer: blockSize minus the two header bytes for every block
	 * written, so a zero-filled last block counts in full. send() resets it for each interchange.
	 */
	protected int nTotalLength = 0;
	/**
	 * Number of data blocks written by sendData, reported in the trailer as 8 digits.
	 */
	protected int nBlockCount = 0;
	private boolean connected = false;
	private SendSessionData sod = null;
	private AddressReferenceTableHelper addrRefTbl = null;
	private ICSServiceProperties serviceProps = null;
	/**
	 * Pooled connection in use; its blockSize sets the size of every padded message, data block
	 * and response read, so it must be set before Transmit, padMessage or sendData run. close()
	 * hands it back to the pool.
	 */
	private ESConnection esConnection = null;
	/**
	 * Internal user number of the receiver, used by connect() to pick the E/S node; it stays 0
	 * when the default constructor cannot determine it.
	 */
	private long receiverUserNo = 0;
	/**
	 * Record how send() produced the internal service reference; they are only read to add one
	 * warning line when the IC insert or update raises an SQLException.
	 */
	private static final short C_SVCREF_GENED_VIA_API 			= 1;
	private static final short C_SVCREF_GENED_VIA_DB 			= 2;
	private static final short C_SVCREF_GENED_VIA_RECOVERY	 	= 3;

	/**
	 * Creates the data source and looks up the receiver's user number from the current
	 * session; it is used to select the E/S node when connecting.
	 */
	public OTXDataSource() 
	throws Exception {
		// Any failure creating the properties or the session context is logged as fatal and
		// rethrown, so no instance is built without serviceProps.
		try {
			serviceProps = new ICSServiceProperties();
			SessionContextFactory sessionCtxFact 	= SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData 		= sessionCtxFact.createICSUserSessionDataContext();
			
			//determine receiver's E/S node -- used for COPYPB
			receiverUserNo = 0;
			// A failed receiver lookup is only a warning: receiverUserNo stays 0 and construction
			// carries on.
			try {
				// With no session data or no receiver in it, receiverUserNo keeps the value 0 set
				// above.
				if(userSessionData != null) {
					if(userSessionData.getReceiver() != null) {
						AddressReferenceTableHelper addrRefTblHlpr = null;
						addrRefTblHlpr = new AddressReferenceTableHelper();
						receiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
					}
				}
			} catch(Exception e) {
				ICSLogger.warn("Failed to determine receiver's E/S node for COPYPB", e);
			}
			
			addrRefTbl = new AddressReferenceTableHelper();
		
		}catch(Exception e) {
			ICSLogger.fatal("FATAL ERROR - Unable to read system properties for OTX connection information.");		
			throw e;
		}
			
	}	
	/**
	 * Creates the data source for a known receiver.
	 * @param receiverUserNo - internal user number of the receiver
	 */
	public OTXDataSource(long receiverUserNo) 
	throws Exception {
		// Unlike the default constructor, no session lookup happens here; the caller's receiver
		// number is used as given.
		try {
			serviceProps = new ICSServiceProperties();
			this.receiverUserNo = receiverUserNo;	
			addrRefTbl = new AddressReferenceTableHelper();
		}catch(Exception e) {
			ICSLogger.fatal("FATAL ERROR - Unable to read system properties for OTX connection information.");		
			throw e;
		}
	
	}	
	/**
	 *	Obtains a pooled connection to the receiver's E/S node.
	 */
	public void connect() throws ServiceNotAvailableException, ConnectionException {			
		// Looks up the E/S node instance for receiverUserNo and takes a pooled connection for that
		// node; no start message is sent on this path.
		ESServiceLocator essvcloc = ESServiceLocator.getESServiceLocator();
		ESNodeInstance instance = essvcloc.getESNodeInstance(receiverUserNo);
		esConnection = ESConnectionPoolService.getConnection(instance.getESNodeId());
		// The streams are copied from the pooled connection so Transmit, Receive and sendData use
		// it.
		otxSocket = esConnection.otxSocket;
		sockOut = esConnection.sockOut;
		sockIn = esConnection.sockIn;

				
	}
		
	/**
	 *	Uses the given connection and sends the OTX start message on it.
	 */
	public void connect(ESConnection escon) 
	throws ServiceNotAvailableException, ConnectionException {
		try {
			// The start message carries the connection's user, password and block size; the block
			// size is formatted as four digits, so 512 becomes 0512.
			OtxStart startMsg = new OtxStart();
			startMsg.setInitiator(escon.user);
			startMsg.setPassword(escon.password);		
			DecimalFormat df = new DecimalFormat("0000");
			startMsg.setBlockSize(df.format(escon.blockSize));	
			
			//keep this object's socket and streams in step with the given connection
			otxSocket = escon.otxSocket;
			sockOut = escon.sockOut;
			sockIn = escon.sockIn;
			esConnection = escon;
			// Transmit pads with esConnection.blockSize and writes to sockOut, so the assignments
			// above must come first; the reply is read but its status is not checked here.
			Transmit(startMsg);

		} catch(Exception e) {
			// Any failure, including a failed read of the reply, is turned into a
			// ConnectionException that carries only the message text.
			ICSLogger.fatal("FATAL ERROR - OTX Connection with Enterprise could not be established. Enterprise appears to be down.", e);		
			throw new ConnectionException(e.getMessage());
		}	
	}
	
	/**
	 * Returns the connection to the connection pool.
	 */
	public void close() {
		// Does nothing when no connection was ever set; send() calls this in its finally block so
		// a connection goes back to the pool after both success and failure.
		if (esConnection != null) {			
			ESConnectionPoolService.freeConnection(esConnection);
		}
	}
	
	/**
 	 *	Sends the OTX closedown message on the given connection.
 	 */
	public void close(ESConnection escon) 
	{
		try {
			// The given connection is adopted first because padMessage sizes the closedown message
			// from esConnection.blockSize.
			esConnection = escon;
			otxSocket = escon.otxSocket;
			sockOut = escon.sockOut;
			sockIn = escon.sockIn;
			ICSLogger.debug("OTX Closedown Message sent for connection #" + escon.sConnectionIndex + " @" + escon.host
							+ ":" + escon.port);
			OtxClosedown signoff 	= new OtxClosedown();
			String sMsg				= padMessage(new String(signoff.getMsg()));
			// The closedown is written directly rather than through Transmit, so no response is
			// read and no refresh is attempted.
			sockOut.write(sMsg.getBytes());
			sockOut.flush();

		}catch(Throwable t) {
			// Any Throwable is logged and swallowed, so the caller is not told that the closedown
			// failed.
			ICSLogger.error("ERROR - Attempts to close the OTX Connection with Enterprise were not successful. This may lead to a starvation of system resources in the short term.", t);
		}
	}
	
	/**
	 * Sends the current interchange to Enterprise and records it in the IC table.
	 * Returns false if recovery finds that the interchange was already sent in the prior session.
	 */
	public boolean send(InterchangeSplitterResult splitterResult)
	throws MessagingException, Throwable {
		int nLength = 0;
		String sServiceReference  			= null;
		String sOurServiceReference 		= null;
		RecoveryInformation rinfo 			= null;
		ICSUserSession userSession 			= null;
		ICSUserSessionData userSessionData 	= null;
        
        /*
         * indicator as to how our service reference was generated so
         * appropriate action can be taken if the IC insert fails
         */
        short serviceRefGeneratedFrom		= 	0;
        
		// Session objects are fetched from the factory here; insertICRecord, updateICRecord and
		// sendMailboxEvent fetch them again themselves.
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		userSession = sessionCtxFact.createICSUserSessionContext();
		// The counters are reset because sendData only adds to them and the trailer reports their
		// totals for this interchange.
		nTotalLength  = 0;
		nBlockCount	  = 0;		
		
		try {
			// Cleared per send so an earlier EDI send cannot switch off escaping for this one.
			bSendAsEDI = false;

			if(userSession.isRecovery()) {

				ICSLogger.info("Starting send recovery for sender [" 	+ userSessionData.getSender() 
						  + "] and receiver ["						+ userSessionData.getReceiver() 
						  + "] for ILOG of ["						+ userSession.getILog() 
						  + "] and interchange number ["			+ userSessionData.getPosition() + "].");

				// The helper calls fill rinfo; the fields read below are bCompleted, both
				// references, nStatusCode, bICRecordExists and bDataOnSwitch.
				rinfo = new RecoveryInformation();
				SendRecoveryHelper.hasAlreadyBeenProcessed(rinfo);
				
				//if the prior asynchronous session already completed this interchange, reuse its references
				if(rinfo.bCompleted && !userSession.isSynchronous()) {
					ICSLogger.warn("Recovery is setting the service reference to " + rinfo.sServiceReference + " from the original value of " + userSessionData.getServiceReference());
					userSessionData.setServiceReference(rinfo.sServiceReference);
					ICSLogger.warn("Recovery is setting the internal service reference to " + rinfo.sRemoteServiceReference + " from the original value of " + userSessionData.getInternalServiceReference());
					userSessionData.setInternalServiceReference(rinfo.sRemoteServiceReference);
					
					ICSLogger.info("Recovery for sender [" 	+ userSessionData.getSender() 
							   + "] and receiver ["			+ userSessionData.getReceiver() 
						   	   + "] for ILOG of ["			+ userSession.getILog() 
						   	   + "] and interchange number ["+ userSessionData.getPosition() 
						   	   + "]: This interchange was sent on the service in the prior session.");			
					// Returning false tells the caller that nothing was sent in this call; the
					// finally block below still runs.
					return false;
				}
				
				ICSLogger.warn("Recovery is setting the primary service reference to " + rinfo.sRemoteServiceReference + " from the original value of " + sOurServiceReference);
				// From here on the reference recorded by the prior session is ours; if the IC row
				// already exists, no new reference is generated below.
				sOurServiceReference = rinfo.sRemoteServiceReference;
				serviceRefGeneratedFrom = C_SVCREF_GENED_VIA_RECOVERY;
				// The switch is queried for asynchronous sessions and for synchronous ones whose
				// prior send did not complete; a completed synchronous send skips the query.
				if(!userSession.isSynchronous() || (!rinfo.bCompleted)) {
					SendRecoveryHelper.hasBeenProcessedBySwitch(rinfo,userSession.isSynchronous());			
				}
			}
			
			// Insert an IC record unless recovery found one already
			if((rinfo == null) || (rinfo != null && !rinfo.bICRecordExists)) {
				String sExternalServiceReference 	= userSessionData.getServiceReference();
				// A fresh reference comes from the database when the caller gave none, the
				// interchange is not the first in the file, or this is an auto-forward copy; only
				// position 1 of a normal send keeps the caller's reference.
				if((sExternalServiceReference == null) 
				|| (sExternalServiceReference != null && sExternalServiceReference.length() == 0)
				|| (userSessionData.getPosition() != 1)
                || (userSessionData.isAutoForwardCopy())) {
					// Eighteen zeros are prefixed and the value is trimmed below, so sequence
					// 12345 gives 000000000000012345.
					sOurServiceReference 			= "000000000000000000" + ServiceReferenceHelper.getNextServiceReference();
					serviceRefGeneratedFrom			= C_SVCREF_GENED_VIA_DB;
				} else {
					sOurServiceReference 			= sExternalServiceReference;
					int nExtSvcRefLgth = sOurServiceReference.length();
					// Left-pads the caller's reference with zeros to 18 characters, so ABC becomes
					// fifteen zeros then ABC; a longer value, say 20 characters, loses its first
					// two characters in the trim below.
					for(int i=nExtSvcRefLgth; i < 18; i++) {
						sOurServiceReference = "0" + sOurServiceReference;
					}
					serviceRefGeneratedFrom			= C_SVCREF_GENED_VIA_API;
				}
				
				//keep only the last 18 characters
				sOurServiceReference = sOurServiceReference.substring(sOurServiceReference.length() - 18,
																	sOurServiceReference.length());
				//for a synchronous send recovery, record the new reference in the recovery information
				if (userSession.isSynchronous() && rinfo != null) {
					rinfo.sServiceReference = sOurServiceReference;
				}
	
				// The row is written with status 'I' before anything goes to the switch; a
				// duplicate reference there triggers a COPYPB inside insertICRecord and aborts the
				// send with an SQLException.
				insertICRecord(sOurServiceReference, 
								userSessionData.getPosition(), 
								userSessionData.getFileSize(), 
								'I');
			}
			
				
			// Both session references are set to ours so archiving and the data transaction use
			// it; the external reference is replaced once the switch answers.
			userSessionData.setInternalServiceReference(sOurServiceReference);
			userSessionData.setServiceReference(sOurServiceReference);
			

			//Binary and XML data may already be held in the DSM; otherwise it is archived here,
			//depending on where the sender's node and the receiver's storage location are.
			if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY
			   || userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML) {
				// A non-null result from isNewDSMKey marks the original send file key as a DSM
				// key.
				if(ICSDataStore.isNewDSMKey(userSessionData.getOriginalSendFileKey()) != null) {
					//if the sender's node is not local, store the data prior to sending it to the recipient
					UsersTableHelper usersTblHlpr = new UsersTableHelper();
					// The session user's number is converted to the internal number before its
					// node is looked up.
					long lSenderUserNo = usersTblHlpr.getInternalUserNumber(userSession.getUserNumber());
					int rNode = usersTblHlpr.getUserNode(lSenderUserNo);
					NodeTableHelper nodeTbl = new NodeTableHelper();
					boolean rIsLocalNode= false;
					rIsLocalNode = nodeTbl.isLocalNode(rNode);
					if(!rIsLocalNode) {
						// After archiving, the interchange's new DSM key replaces the original
						// key, so later steps and the IC row point at the archived copy.
						SendEngine.onArchiveData(splitterResult);
						userSessionData.setOriginalSendFileKey(userSessionData.getInterchangeDSMKey());
					}
				} else {
					//store in the DSM if the receiver's storage location is the DSM
					UserUtilities userUtil = new UserUtilities();
					if("D".equals(userUtil.getReceiverStorageLocation())) {
						SendEngine.onArchiveData(splitterResult);
						userSessionData.setOriginalSendFileKey(userSessionData.getInterchangeDSMKey());
						// This is the only place in send() that marks the data committed; the
						// check further down keeps uncommitted binary or XML DSM data off the
						// switch.
						userSessionData.setCommitted(true);
					}
				}
			} else {
				// Data types other than binary and XML are archived every time before sending.
				SendEngine.onArchiveData(splitterResult);
			}
			
			boolean bSendToSwitch = true;
			//only honor the dsm key if the data is for binary or xml and came from the dsm originally;
			//uncommitted data is not sent to the switch
			String sCurrentDSMKey = userSessionData.getOriginalSendFileKey();
			if(ICSDataStore.isNewDSMKey(sCurrentDSMKey) != null && (userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY || userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML)) {
				// The interchange DSM key follows the original key so updateICRecord records it.
				userSessionData.setInterchangeDSMKey(sCurrentDSMKey);
				if(!userSessionData.isCommitted()) {
					// Status 31 stays in the session and turns into status 'E' in the IC row,
					// since only 0 and 16 count as completed.
					userSessionData.setStatusCode(31); 
					bSendToSwitch = false;
				}
			}

			// When recovery reports the data already on the switch it is not sent again; the prior
			// reference and status are reused instead.
			if(rinfo != null && rinfo.bDataOnSwitch) {
			   if(userSessionData.isBatchAdminData() 
					&& BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getReceiver())) {
					sServiceReference = sOurServiceReference;	//This is just a dummy number
					ICSLogger.info("Batch Admin Interchange #" + userSessionData.getPosition() 
							   + " for sender ["		+ userSessionData.getSender()
							   + "] and receiver ["		+ userSessionData.getReceiver()
							   + "] for ILOG of ["		+ userSession.getILog()
							   + "] was successfully processed.");					
				}
				else {
					if(userSessionData.isAutoForwardCopy()) {
						ICSLogger.info("Auto-Forward Recovery for sender [" 	+ userSessionData.getSender() 
												   + "] and receiver ["			+ userSessionData.getReceiver() 
												   + "] for ILOG of ["			+ userSession.getILog() 
												   + "] and interchange number ["+ userSessionData.getPosition() 
												   + "]: This interchange was sent to Enterprise in the prior session.");					
					}
					else {
						ICSLogger.info("Recovery for sender [" 	+ userSessionData.getSender() 
										  + "] and receiver ["	+ userSessionData.getReceiver() 
										  + "] for ILOG of ["	+ userSession.getILog() 
										  + "] and interchange number ["+ userSessionData.getPosition() 
										  + "]: This interchange was sent to Enterprise in the prior session.");
					}
					
					sServiceReference = rinfo.sServiceReference;
					// The prior session's status decides between 'C' and 'E' below.
					userSessionData.setStatusCode(rinfo.nStatusCode);
				}
			} else {
							
				// A batch admin interchange to a batch admin address stays off the switch; to any
				// other address the relationship hook runs first and the data still goes out.
				if(userSessionData.isBatchAdminData()) {
					//determine if batch address--if it isn't then create the necessary relationships
					//and then continue because the interchange needs to go on Switch!
					if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getReceiver()))
						bSendToSwitch = false;
					else
						createBatchAdminRelationships(userSessionData.getReceiver(), userSessionData.getSender());
				}
				
				if(bSendToSwitch) {
					try{
						// sendDataTransaction takes the pooled connection, sends the accept, data
						// and trailer, and returns the switch's reference from the trailer reply;
						// it stores the session status after each reply.
						sServiceReference = sendDataTransaction(splitterResult, 
																userSession, 
																userSessionData,
																sOurServiceReference);
					}
					catch( com.selravia.ics.tip.MessagingException me )
					{
						// Throw this exception up to the EJB layer.
						throw me;
					}
					finally {
						// Remove the DSM entry if the send failed
						if( userSessionData.getStatusCode() != 0 && userSessionData.getStatusCode() != 16 )
						{
							try{
								// Any status other than 0 or 16 here, including one stored before
								// an exception, removes the DSM entry; its key is taken to be the
								// internal service reference set above, and a failed delete is
								// only logged.
								String dsmkey = userSessionData.getInternalServiceReference();
								ICSDataStore ids= new ICSDataStore(userSession.getUserNumber());
								ids.delete(dsmkey);
							}
							catch( Throwable t )
							{
								ICSLogger.warn("Exception occurred while trying to delete dsm entry for InternalServiceReference: " + userSessionData.getInternalServiceReference(), t);
							}
						}
					}
				} else {
					// Without a switch send, our internal reference doubles as the external one.
					sServiceReference = sOurServiceReference;
				}

				if(userSessionData.isBatchAdminData()) {
					ICSLogger.info("Batch Admin Interchange #" + userSessionData.getPosition() 
							   + " for sender ["		+ userSessionData.getSender()
							   + "] and receiver ["		+ userSessionData.getReceiver()
							   + "] for ILOG of ["		+ userSession.getILog()
							   + "] was successfully processed.");					
				}
			}
			
			// Status 0 or 16 marks the row 'C', any other status 'E'.
			char status = 'I';
			if(userSessionData.getStatusCode() == 0 || userSessionData.getStatusCode() == 16)
				status = 'C';
			else
				status = 'E';
			// A synchronous recovery whose data is already on the switch is recorded as 'H' with
			// status 1, overriding the result above.
			if(userSession.isSynchronous() && rinfo != null && rinfo.bDataOnSwitch) {
				status = 'H';
				userSessionData.setStatusCode(1);
			}
			
			// Writes the external reference, sent time, error code and billing fields to the row
			// inserted above or the one recovery found.
			updateICRecord(sOurServiceReference, 
							sServiceReference,
							userSessionData.getPosition(),
							status);

			userSessionData.setInternalServiceReference(sOurServiceReference);
			userSessionData.setServiceReference(sServiceReference);
						
			// Mailbox events go out only for completed interchanges with service location 'I'; a
			// failure there is logged and does not fail the send.
			if((status == 'C') && (userSessionData.getServiceLocation() == 'I')) {
				sendMailboxEvent(sOurServiceReference);
			}

			// true is returned whenever no exception occurred, including rows marked 'E' such as
			// uncommitted data that was not sent.
			return true;
			
		}catch( com.selravia.ics.tip.MessagingException me )
		{
			// Throw this exception up to the EJB layer.
			throw me;
		} catch (java.sql.SQLException sqle) {	
			ICSLogger.fatal("Received error during send of data to Enterprise for sender ["
																			+ userSessionData.getSender()
																			+ "] and receiver ["
																			+ userSessionData.getReceiver()
																			+ "] for ILOG of ["
																			+ userSession.getILog()
																			+ "] and interchange number ["
																			+ userSessionData.getPosition() + "].",
																			sqle);
            // The warning shows where the reference came from, to help trace duplicate references;
            // the SQLException is then rethrown unchanged.
            switch(serviceRefGeneratedFrom) {
                case C_SVCREF_GENED_VIA_API:
                    ICSLogger.warn("Service reference was passed via API.");
                    break;
                case C_SVCREF_GENED_VIA_DB:
                    ICSLogger.warn("Service reference was generated from DB.");
                    break;
                case C_SVCREF_GENED_VIA_RECOVERY:
                    ICSLogger.warn("Service reference was generated from recovery.");
                    break;
                default:
                    break;
                    
            }
            throw sqle;
		} catch (Throwable t) {
			ICSLogger.fatal("Received error during send of data to Enterprise for sender ["
														+ userSessionData.getSender()
														+ "] and receiver ["
														+ userSessionData.getReceiver()
														+ "] for ILOG of ["
														+ userSession.getILog()
														+ "] and interchange number ["
														+ userSessionData.getPosition() + "].",
														t);
			throw t;
		} finally {
			// Runs on every exit, including the early recovery return, so a connection taken by
			// sendDataTransaction goes back to the pool.
			close(); //return the connection to the pool
		}
		
	}//end send()

	/**
	 * Sends necessary info to queing infrastructure about mailbox event for 
	 * ICS hosted interchange data
	 * @param ourServiceReference internal service reference of the interchange
	 */
	private void sendMailboxEvent(String ourServiceReference) {
		
		ICSUserSession userSession 				= null;
		ICSUserSessionData userSessionData 		= null;

		try {
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			userSessionData = sessionCtxFact.createICSUserSessionDataContext();
			userSession 	= sessionCtxFact.createICSUserSessionContext();

			//get IC record for internal service reference
			ICTable ic = new ICTable();
			// The IC row written by insertICRecord and updated by updateICRecord supplies most
			// event fields; if no row matches, an error is logged and no event is queued.
			if(ic.selectByInternalServiceRef(ourServiceReference)) {
				//set required fields for gpfeed
				
				//get timestamps and format
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
	    		SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmssSS");
	    		// The formatters use the JVM default time zone, while the GMT calendar is what
	    		// setTimestamp receives; both are loaded from the session's accepted date.
	    		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));				
				SRPPostboxValueObject evo = new SRPPostboxValueObject();
				evo.sType = "MB";
				evo.sStatus="0";
				evo.sRemoteSessionID= ic.sServiceRef;
				cal.setTime(userSessionData.getAcceptedDate());
				evo.sAcceptedDate = sdfDate.format(cal.getTime());
				evo.sAcceptedTime = sdfTime.format(cal.getTime());
				// Delivery date and time are set equal to acceptance date and time.
				evo.sDeliveryDate = evo.sAcceptedDate;
				evo.sDeliveryTime = evo.sAcceptedTime;
				evo.sCharCount 		= "" + ic.lCharCount;
				evo.sControlDate 	= ic.sControlDate;
				evo.sControlTime 	= ic.sControlTime;
				evo.sSNRF 			= ic.sControlNumber;
				evo.sCopyNo 		= "" + ic.lCopyNo;
                evo.sCorrelationID  = ic.sSendCorrelationID;
                evo.sDataType       = "" + ic.cDataType;
				evo.sEnvelope 		= ic.sEnvelopeType;
				evo.sFormatName     = ic.sFormatName;
				evo.sICPosition 	= "" + ic.nSenderICPosition;
				evo.sILOG 			= "" + ic.lSenderLogNo;
				evo.sInternalReceiverUserNumber = "" + ic.lReceiverUserNo;
				evo.sInternalSenderUserNumber 	= "" + ic.lSenderUserNo;
				evo.sMFile 			= ic.sMFile;
				evo.sParentEventID 	= ic.sSendParentEventID;
				evo.sSegmentTerminator = ic.sSegTerm;
				cal.setTime(userSessionData.getAcceptedDate());
				evo.setTimestamp(cal);				
				evo.sSenderID 		= userSession.getUserNumber();
				evo.sSender 		= userSessionData.getSender();
				evo.sSessionID 		= "" + userSession.getSessionID();
				// Y when the session carries additional properties, N otherwise.
				evo.sAdditionalProps = (userSessionData.getProperties() != null) ? "Y":"N";

				// The APRF is replaced by the client application reference whenever the session's
				// application reference is non-null.
				if (userSessionData.getApplicationReference() != null)
				{
					evo.sAPRF = userSessionData.getClientApplicationReference();
				}
				
				// A client control number replaces the SNRF taken from the IC row.
				if (userSessionData.getClientControlNumber() != null)
				{
					evo.sSNRF = userSessionData.getClientControlNumber();
				}

				if( userSessionData.getInternalServiceReference() != null )
				{
					evo.sServiceReference = userSessionData.getInternalServiceReference();
				}
				
				if( userSessionData.getReceiver() != null )
				{
					evo.sReceiver = userSessionData.getReceiver();
					// The receiver ID is built from the IC row's receiver user number, not from
					// the session.
					evo.sReceiverID = CatalogTableHelper.buildUserNumber( ic.lReceiverUserNo );
				}
				// CSR fields must be populated.
				CSRVersionIdentificationService.addIdenticationValues( evo, "CSRSend", userSession );				

				TGFeedQueueEvent event = new TGFeedQueueEvent(evo);
				// The event is handed to the TG feed queue by name through QueueManager.
				QueueManager.startEvent("com.selravia.ics.j2ee.queues.TGFeedQueue",event);
					
				ICSLogger.debug("OTXDataSource.sendMailboxEvent - Generated the following event for internal service fref ["
								+ ourServiceReference
								+ "], Event Object ["
								+ evo
								+ "].");
			}else{
				ICSLogger.error("OTXDataSource.sendMailboxEvent - Could not send send mailbox event due to IC with internal service ref ["
				+ ourServiceReference 
				+ "] for sender [" 	+ userSessionData.getSender() 
				+ "] and receiver ["+ userSessionData.getReceiver() 
				+ "] and ILOG of [" + userSession.getILog() 
				+ "] and interchange number ["+ userSessionData.getPosition() 
				+ "] was " + " not found.");					
			}
		}
		// Don't allow the mailbox event to bring down the current session.
		// Just log the failure. This will become an indicator that it needs
		// to be manually investigated. Don't want the session to fail and
		// roll back the current data. Manual re-queue of the mailbox event
		// will be easier than resubmission of the entire interchange if a failure occurs.
		catch(Exception e) {	
			ICSLogger.error("OTXDataSource.sendMailboxEvent - Error occurred attempting to send mailbox event for IC with internal service ref ["
										+ ourServiceReference
										+ "] for sender ["
										+ userSessionData.getSender()
										+ "] and receiver ["
										+ userSessionData.getReceiver()
										+ "] and ILOG of ["
										+ userSession.getILog()
										+ "] and interchange number ["
										+ userSessionData.getPosition() + "].",
										e);				
		}		
	}
	/**
	 * Sends the file accept message, the data and the trailer to Enterprise.
	 * @param splitterResult	The interchange data to be sent.
	 * @return The service reference returned by Enterprise for the trailer.
	 */
	private String sendDataTransaction(	InterchangeSplitterResult splitterResult, 
										ICSUserSession userSession, 
										ICSUserSessionData userSessionData,
										String sOurServiceReference)
	throws MessagingException, Exception, Throwable {
		
		int nStatus = 0;

		OtxFARv1  fileAcceptMsg = new OtxFARv1();
		fileAcceptMsg.setSender(userSessionData.getSender());
		fileAcceptMsg.setReceiver(userSessionData.getReceiver());
		fileAcceptMsg.setSnrf(userSessionData.getControlNumber());
		fileAcceptMsg.setAprf(userSessionData.getApplicationReference());
		fileAcceptMsg.setServiceReference(sOurServiceReference);
		// File size goes out in units of 1000 bytes: the long division truncates before rounding,
		// so 12,999 bytes gives 12, and the last 8 digits of the zero-padded value, 00000012, are
		// sent.
		long nSize = userSessionData.getFileSize();
		double dSize = (nSize/1000);
		nSize = (int)Math.round(dSize);
		String sSize = "00000000" + nSize;
		fileAcceptMsg.setFileSize(sSize.substring(sSize.length() - 8));
		fileAcceptMsg.setTransferDate(userSessionData.getInterchangeDate());
		fileAcceptMsg.setTransferTime(userSessionData.getInterchangeTime());
		// The interchange position is carried in the additional date field as 8 digits, so
		// position 3 gives 00000003.
		String sIntPos = "00000000" + userSessionData.getPosition();
		fileAcceptMsg.setAdditionalDate(sIntPos.substring(sIntPos.length() - 8));
		
		TradeAuthorization tradeAuthorization = userSessionData.getTradeAuthorization();
		// For authorization types other than 3 and 4 the session's billing options are sent; for 3
		// and 4 they are sent only when neither party is in the extended filter, otherwise each
		// charge is a single space.
		if (tradeAuthorization.getAuthorizationType() != 3 &&
				tradeAuthorization.getAuthorizationType() != 4) {
			fileAcceptMsg.setSendCharge("" + userSessionData.getSendBillingOption());
			fileAcceptMsg.setReceiveCharge("" + userSessionData.getReceiveBillingOption());
			fileAcceptMsg.setStoreCharge("" + userSessionData.getStorageBillingOption());
			fileAcceptMsg.setDialCharge("" + userSessionData.getConnectOutBillingOption());
		}
		else {
			AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
			boolean bIsSenderFiltered = ExtendedTPCheckFilterTableHelper
					.isFiltered(addrRefTblHlpr
							.getUserNoByAddressQualifierAddrStru(userSessionData
									.getSender()));
			boolean bIsReceiverFiltered = ExtendedTPCheckFilterTableHelper
					.isFiltered(addrRefTblHlpr
							.getUserNoByAddressQualifierAddrStru(userSessionData
									.getReceiver()));
			if (!bIsSenderFiltered && !bIsReceiverFiltered) {
				fileAcceptMsg.setSendCharge("" + userSessionData.getSendBillingOption());
				fileAcceptMsg.setReceiveCharge("" + userSessionData.getReceiveBillingOption());
				fileAcceptMsg.setStoreCharge("" + userSessionData.getStorageBillingOption());
				fileAcceptMsg.setDialCharge("" + userSessionData.getConnectOutBillingOption());
			} else {
				fileAcceptMsg.setSendCharge(" ");
				fileAcceptMsg.setReceiveCharge(" ");
				fileAcceptMsg.setStoreCharge(" ");
				fileAcceptMsg.setDialCharge(" ");
			}
		}
		
		//batch admin data sent via OTX
		if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())) {
			// A batch admin sender overrides every charge chosen above with S.
			fileAcceptMsg.setSendCharge("S");
			fileAcceptMsg.setReceiveCharge("S");
			fileAcceptMsg.setStoreCharge("S");
			fileAcceptMsg.setDialCharge("S");
			
		}
		
		try {
			// A missing TUN is sent as an empty string; only an SQLException from the lookup fails
			// the send, with status 4.
			String sTUN = addrRefTbl.getTUN(userSessionData.getSender());
			fileAcceptMsg.setSenderTun((sTUN != null) ? sTUN:"");
			sTUN = addrRefTbl.getTUN(userSessionData.getReceiver());
			fileAcceptMsg.setReceiverTun((sTUN != null) ? sTUN:"");
		}catch(SQLException sqle) {
			ICSLogger.error("The sender and/or receiver was not valid or could not be located " +
							  "in the ADDRREF table.");
			throw new MessagingException("Error routing data to Enterprise.", 4);
		}
		// The checksum is not requested, matching the zero checksum the trailer carries.
		fileAcceptMsg.setChecksumRequired("N");
		fileAcceptMsg.setAdditional("Y");
		DecimalFormat df = new DecimalFormat("00000000000");
		// The ILOG is zero-padded to 11 digits, so 12345 gives IL=00000012345.
		String sILog = df.format(userSession.getILog());
		fileAcceptMsg.setAdditionalReference("IL=" + sILog);
		LFTHelper lftHelper = new LFTHelper();
		// When LFTHelper chooses pointer passing, the file type is binary and the pointer text is
		// sent in place of the interchange data.
		boolean isPointerPassing = lftHelper.sendAsPointer();
		if(isPointerPassing) {
			fileAcceptMsg.setFileType("" + ICSUserSessionData.C_DATATYPE_BINARY);
		}
		else if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI) {
			// EDI data is sent as file type C only when sendAsEDI agrees; otherwise no file type
			// is set on the message here and bSendAsEDI stays false, so sendData escapes the data.
			if(sendAsEDI(userSessionData.getReceiver())) {
				fileAcceptMsg.setFileType("C");
				bSendAsEDI = true;
			}
		}
		else if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_PARSED_XML) {
			//parsed XML data is sent as binary
			fileAcceptMsg.setFileType("" + ICSUserSessionData.C_DATATYPE_BINARY);
		}
		else {
			fileAcceptMsg.setFileType("" + userSessionData.getDataType());
		}
		// The pooled connection is taken only now, after the message is built, so a failure above
		// takes no connection.
		connect();
		OtxResponse resp = Transmit(fileAcceptMsg);
		resp.getStatus();
		// An unparsable status comes back as -1; the category checks below decide whether it stops
		// the send.
		nStatus = checkOtxResponseStatus(fileAcceptMsg, resp);
		
		// The status is stored before the checks so send() sees it even when an exception follows,
		// as in its DSM cleanup.
		userSessionData.setStatusCode(nStatus);
		
		// Raise an exception if the status is a critical status 
		if (TIPErrorConstants.isCriticalError(nStatus)){
                    if (userSessionData.isAutoForwardCopy()) {
                        ICSLogger.fatal("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                    } else {
                        ICSLogger.fatal("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                    }
                    throw new MessagingException("Error routing data to Enterprise.", nStatus);
		}
		
		// Raise an exception if the status is a "soft" status 
		if (TIPErrorConstants.isSoftError(nStatus)){
                    if (userSessionData.isAutoForwardCopy()) {
                        ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));                        
                    } else {
                        ICSLogger.info("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));                        
                    }
                    throw new MessagingException("Interchange Data Error.", nStatus);
		}
		
		// Raise an exception if the status is a reportable error 
		if (TIPErrorConstants.isReportableError(nStatus)){
                    if (userSessionData.isAutoForwardCopy()) {
                        ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                    } else {
                        ICSLogger.info("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));                        
                    }
                    throw new MessagingException("Interchange Data Error.", nStatus);
		}
		
		// Raise an exception if the status is an EDI complaince error 
		if (TIPErrorConstants.isEDIError(nStatus)){
	        if (userSessionData.isAutoForwardCopy()) {
                ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent due to a EDI complaince error on E/S. The user should probably have " 
										+ "their profile set to BINARY to avoid this issue. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
            } else {
                ICSLogger.info("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The user should probably have " 
										+ "their profile set to BINARY to avoid this issue. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));                        
            }
            throw new MessagingException("Interchange Data Error.", nStatus);
		}
		
		// Data goes out only after the file accept reply passed every check above.
		if(isPointerPassing) {
   			// The pointer text is turned into bytes with the platform default charset.
   			BufferedInputStream bisSendData = new BufferedInputStream(new ByteArrayInputStream(lftHelper.getPointerData().getBytes()));
  			sendData(bisSendData);
  			bisSendData.close();
	   	} else {
	   		// The splitter result supplies a fresh stream over this interchange's data.
	   		BufferedInputStream bisSendData = splitterResult.createInputStream();
			sendData(bisSendData);
			bisSendData.close();
	   	}
	   	
		OtxTrailer dataTrailer = new OtxTrailer();
		dataTrailer.setSender(userSessionData.getSender());
		dataTrailer.setReceiver(userSessionData.getReceiver());
		dataTrailer.setSnrf(userSessionData.getControlNumber());
		// The formatter from the ILOG step is reused with new patterns: 3 blocks gives 00000003,
		// and a total length of 6,138 gives 000000006138.
		df.applyPattern("00000000");
		dataTrailer.setBlocks(df.format(nBlockCount));
		dataTrailer.setServiceReference(sOurServiceReference);
		df.applyPattern("000000000000");
		dataTrailer.setTotalLength(df.format(nTotalLength));
		// The checksum is twelve zeros on every trailer.
		dataTrailer.setChecksum(df.format((long)0));

		resp = Transmit(dataTrailer);
		// The trailer reply goes through the same four checks as the accept reply.
		nStatus = checkOtxResponseStatus(dataTrailer, resp);
		
		userSessionData.setStatusCode(nStatus);
		
		// Raise an exception if the status is a critical status 
		if (TIPErrorConstants.isCriticalError(nStatus)){
                    if (userSessionData.isAutoForwardCopy()) {
                        ICSLogger.fatal("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                    } else {
                        ICSLogger.fatal("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                    }
                    throw new MessagingException("Error routing data to Enterprise.", nStatus);
		}
		
		// Raise an exception if the status is a "soft" status 
		if (TIPErrorConstants.isSoftError(nStatus)){
                    if (userSessionData.isAutoForwardCopy()) {
                        ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                        
                    } else {
                        ICSLogger.info("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));                        
                    }
                    throw new MessagingException("Interchange Data Error.", nStatus);
		}
		
		// Raise an exception if the status is a reportable error 
		if (TIPErrorConstants.isReportableError(nStatus)){
                    if (userSessionData.isAutoForwardCopy()) {
                        ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                    } else {
                        ICSLogger.info("Interchange #" + userSessionData.getPosition() 
                                        + " for sender [" + userSessionData.getSender() 
                                        + "] and receiver ["	+ userSessionData.getReceiver() 
                                        + "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));                        
                    }
                    throw new MessagingException("Interchange Data Error.", nStatus);
		}
		
		// Raise an exception if the status is an EDI complaince error 
		if (TIPErrorConstants.isEDIError(nStatus)){
			if (userSessionData.isAutoForwardCopy()) {
				ICSLogger.info("Auto-Forward interchange #" + userSessionData.getPosition() 
						+ " for sender [" + userSessionData.getSender() 
						+ "] and receiver ["	+ userSessionData.getReceiver() 
						+ "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent due to a EDI complaince error on E/S. The user should probably have " 
										+ "their profile set to BINARY to avoid this issue. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                                        
            } else {
            	ICSLogger.info("Interchange #" + userSessionData.getPosition() 
						+ " for sender [" + userSessionData.getSender() 
						+ "] and receiver ["	+ userSessionData.getReceiver() 
						+ "] for ILOG of ["	+ userSession.getILog() 
                                        + "] failed to be sent. The user should probably have " 
										+ "their profile set to BINARY to avoid this issue. The error was: " + TIPErrorConstants.getErrorMessage(nStatus));
                                        
            }
            throw new MessagingException("Interchange Data Error.", nStatus);
		}
		
		// The reference in the trailer reply becomes the external service reference that send()
		// writes to the IC row.
		String sServiceReference = resp.getServiceReference();
		
		if (userSessionData.isAutoForwardCopy()) {
            ICSLogger.info("Auto-Forwarded Interchange #" + userSessionData.getPosition() 
                                + " for sender [" 	+ userSessionData.getSender() 
						  	+ "] and receiver ["	+ userSessionData.getReceiver() 
						  	+ "] for ILOG of ["	+ userSession.getILog()
						  	+ "] and parent service reference of [" + userSessionData.getParentReference()
						  	+ "] was successfully sent to Enterprise.");                                
        } else {
            ICSLogger.info("Interchange #" + userSessionData.getPosition() 
                                + " for sender [" 	+ userSessionData.getSender() 
						  	+ "] and receiver ["	+ userSessionData.getReceiver() 
						  	+ "] for ILOG of ["	+ userSession.getILog() 
						  	+ "] was successfully sent to Enterprise.");                                
        }		
						  
		return sServiceReference;
	
	}
	
	/**
	 * Actually sends the data to Enterprise after the start message has been sent to Enterprise.
	 * 
	 */
	protected void sendData(BufferedInputStream bis)
    throws Exception			
	{
		// nDataIdx starts at 2 because the first two bytes of every block are the header.
		int nBytesRead 		= 0;
		int nDataIdx 		= 2;
		int nInnerIdx		= 0;
		int nValue 			= 0;
        int nBytesReadFromBis = 0;
        int nVal = 0;
        int nReadDataIdx = 0;

		//each block written is exactly the connection's block size, starting with the D0 header
		byte[] barrData = new byte[esConnection.blockSize];
		//buffer up to 100K in the read buffer
		byte[] barrReadData = new byte[100000];
			
		try {

			barrData[0] = 68; //D
			barrData[1] = 48; //0	
			
	        // Reads up to 100,000 bytes at a time; each byte is handled singly, so blocks may span
	        // reads.
	        while ((nBytesReadFromBis = bis.read(barrReadData)) != -1) {
	        	for (nReadDataIdx = 0; nReadDataIdx < nBytesReadFromBis; nReadDataIdx++) { 
					nVal = barrReadData[nReadDataIdx];
					nValue = nVal;
					// Converts the signed byte to the range 0 to 255, so -56 becomes 200.
					if (nValue < 0) nValue += 256;
					if(!bSendAsEDI) {
						//printable bytes are sent as is, others are escaped with 14 and shifted by 32
						if((nValue >=32 && nValue <= 127) || (nValue >=160)) { 
							// Bytes 32 to 127 and 160 to 255 are copied as they are; 200, for
							// example, goes out unchanged.
							barrData[nDataIdx++] = (byte) nValue;	
							// A full block is written and counted, then zeroed and given a new
							// header; the same step follows every byte stored.
							if(nDataIdx == esConnection.blockSize) {
								sockOut.write(barrData);
								nBlockCount++;
							    nTotalLength += (esConnection.blockSize - 2);	
							    for(int n = 0; n < barrData.length; n++) {
							    	barrData[n] = 0;
							    }							
								barrData[0] = 68; //D
								barrData[1] = 48; //0		
								nDataIdx = 2;	
	
							}
						} else {
							// Any other byte becomes two bytes, 14 then the value plus 32: a line
							// feed, 10, goes out as 14 and 42, and 130 as 14 and 162. The two
							// halves may land in different blocks, since a full block is flushed
							// between them.
							barrData[nDataIdx++] = 14;
							if(nDataIdx == esConnection.blockSize) {
								sockOut.write(barrData);
								nBlockCount++;
							    nTotalLength += (esConnection.blockSize - 2);	
							    for(int n = 0; n < barrData.length; n++) {
							    	barrData[n] = 0;
							    }							
								barrData[0] = 68; //D
								barrData[1] = 48; //0		
								nDataIdx = 2;								
							}
							barrData[nDataIdx++] = (byte) (nValue + 32);
							if(nDataIdx ==  esConnection.blockSize) {
								sockOut.write(barrData);
								nBlockCount++;
							    nTotalLength += (esConnection.blockSize - 2);	
							    for(int n = 0; n < barrData.length; n++) {
							    	barrData[n] = 0;
							    }					
								barrData[0] = 68; //D
								barrData[1] = 48; //0		
								nDataIdx = 2;	
							}					
						}
					} else {
						// In EDI mode every byte is copied unchanged, with no escaping.
						barrData[nDataIdx++] = (byte) nValue;	
						if(nDataIdx == esConnection.blockSize) {
							sockOut.write(barrData);
							nBlockCount++;
						    nTotalLength += (esConnection.blockSize - 2);	
						    for(int n = 0; n < barrData.length; n++) {
						    	barrData[n] = 0;
						    }							
							barrData[0] = 68; //D
							barrData[1] = 48; //0		
							nDataIdx = 2;	
						}
					}
				}
			}
			
			// A partly filled last block is zero-filled and still counted in full: with a block
			// size of 10 and 20 data bytes, three blocks go out and nTotalLength grows by 24.
			// Nothing more is written when the data ended on a block boundary or was empty.
			if(nDataIdx != 2) {
				for(; nDataIdx < esConnection.blockSize; nDataIdx++)
					barrData[nDataIdx] = 0;

				sockOut.write(barrData);
				nTotalLength += (esConnection.blockSize - 2);	
				nBlockCount++;
			}
			
		}catch(Exception e) {
			//refresh the connection unless a refresh has already been attempted
			if(otxRefCount == 0)
				refreshOTXConnection();
			else
				otxRefCount = 0;
			// The original exception is rethrown even after a refresh; the data is not resent
			// here.
			throw e;
		}finally {
			try {
				// Close failures are ignored so they cannot replace the result of the write.
				if(bis != null)
					bis.close();
			}catch(Throwable t) {}
		}
	
	}
	
	/**
	 * Transmits an OTX Message to the Otx receiver
	 * 
	 * @param otxMessage - OTXMessage to transmit
	 * @return The response read back from the OTX receiver
	 * @throws Exception	General e
	 */
	
	protected OtxResponse Transmit(OtxMessage otxMessage) 
	throws Exception {
		try {
			// Every message is padded or cut to exactly one block before it is written.
			String msg = padMessage(new String(otxMessage.getMsg()));

			StringBuffer sb = new StringBuffer("(transmit)(");
			sb.append(Thread.currentThread()); sb.append(")["); 
			sb.append(msg); sb.append("]");
			// Logged at debug level under CSR-OTX, tagged with the current thread.
			ICSLogger.debug(sb.toString(), "CSR-OTX");	
		
			//send the message
			sockOut.write(msg.getBytes());
			sockOut.flush();
		}
		catch(Exception e) {
			ICSLogger.error("OTX transmission failed due to exception (see stack trace)", e, "CSR-OTX");
            // Same one-refresh rule as sendData; the exception is rethrown, so Receive is not
            // reached.
            if(otxRefCount == 0)
                refreshOTXConnection();
            else
                otxRefCount = 0;
			throw e;
		}
		
		// Each message is answered by one block-sized response, read synchronously on the same
		// connection.
		return Receive();
	}
	
	/**
	 * The buffer's backing array holds only NUL characters, so a short message is filled with NULs
	 * and a long one cut: with a block size of 10, ABC becomes ABC followed by seven NULs.
	 */
	private String padMessage(String sMsg) {
		CharBuffer charBuffer = CharBuffer.allocate(esConnection.blockSize);
		char[] carr = charBuffer.array();
		StringBuffer sb = new StringBuffer(sMsg);
		sb.append(carr);
		return sb.substring(0, esConnection.blockSize);
	}
	
	/**
	 * Receives a response from the OTX receiver
	 * @return OTXResponse - response structure (contains code, etc.)
	 * @throws Exception	general e
	 */
	
	private OtxResponse Receive() 
	throws Exception {
		try {
			StringBuffer sb = new StringBuffer("(response)(");
			sb.append(Thread.currentThread()); sb.append(")[");		
			//get the response
			byte[] respData = new byte[esConnection.blockSize];
			//read stream until block size is satisfied
			int nBytesRead = sockIn.read(respData);
			if(nBytesRead < esConnection.blockSize) {
				int nReadIdx = nBytesRead;
				for(; nReadIdx < esConnection.blockSize; nReadIdx++) {
					respData[nReadIdx] = (byte) sockIn.read();
				}
			}
			sb.append(new String(respData));
			sb.append("]");
			ICSLogger.debug(sb.toString(), "CSR-OTX");
			
			return new OtxResponse(respData);
		}catch(Exception e) {
			ICSLogger.error("OTX transmission failed due to exception (see stack trace)", e, "CSR-OTX");
            // Same one-refresh rule as Transmit; the exception is then rethrown.
            if(otxRefCount == 0)
                refreshOTXConnection();
            else
                otxRefCount = 0;

            throw e;

		}

	}
	
	/**
	 * Parses the status returned in the response to the given message.
	 * @param message The message the response belongs to.
	 * @param resp The response received.
	 * @return The status code, or -1 if it could not be parsed.
	 */
	
	protected int checkOtxResponseStatus(OtxMessage message, OtxResponse resp) 
	throws MessagingException {
		try {
		    // A null response throws MessagingException, which the NumberFormatException handler
		    // does not catch, so it reaches the caller.
		    if (resp == null) {
		        throw new MessagingException("Response was null for command: [" + message.getMsg() + "]");
		    }
			String sStatusCode = resp.getStatus();
			// Surrounding spaces are trimmed, so a status field of ' 16 ' parses as 16.
			sStatusCode = sStatusCode.trim();
			return Integer.parseInt(sStatusCode);
		}catch(NumberFormatException nfe) {
			ICSLogger.fatal("Received a NumberFormatException during parse of status returned from Enterprise.", nfe);
			// -1 is returned instead of throwing; callers then pass it through the same
			// TIPErrorConstants checks as any other code.
			return -1;
		}
	}
	
	
	
	/**
	 * Builds a full IC row for this interchange from the session and inserts it; send() later
	 * fills in the external reference and final status through updateICRecord. Every failure
	 * reaches the caller as an SQLException.
	 */
	private void insertICRecord(String sOurServiceReference, 
								int nPos,
								long lCharCount,
								char status)
	throws java.sql.SQLException {
		ICSUserSession userSession 				= null;
		ICSUserSessionData userSessionData 		= null;
		
		// Failures getting the session contexts are ignored; a null context then fails below and
		// is rethrown as an SQLException.
		try {
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			userSessionData = sessionCtxFact.createICSUserSessionDataContext();
			userSession 	= sessionCtxFact.createICSUserSessionContext();
		}catch(Exception e) {}
		
		try {
			ICTable tbl = new ICTable(sOurServiceReference, false);
			tbl.sIntServiceRef 		= sOurServiceReference;
			tbl.lSenderUserNo 		= getEffectiveSenderUserNo(userSession,userSessionData);
			tbl.lSenderLogNo 		= userSession.getILog();
			tbl.nSenderICPosition 	= nPos;
			tbl.lCopyNo				= userSessionData.getCopyPosition();
			tbl.lSenderSessionID  	= userSession.getSessionID();

			//get receiver's internal user number
			try {
				// A failed receiver lookup is ignored and the receiver user number keeps its
				// default; the node lookup below then uses that value.
				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				tbl.lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());	
			}catch(Exception e) {}
		
			StringBuffer sbufAddress 	= new StringBuffer();
			StringBuffer sbufQualifier 	= new StringBuffer();
			// splitAddress fills the address and qualifier buffers from the combined address; the
			// same buffers are reused for the receiver.
			AddressUtilities.splitAddress(userSessionData.getSender(), sbufAddress, sbufQualifier);
			tbl.sSenderEDIAddress 		= sbufAddress.toString();
			tbl.sSenderEDIAddressQual 	= sbufQualifier.toString();
			AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
			tbl.sReceiverEDIAddress 	= sbufAddress.toString();
			tbl.sReceiverEDIAddressQual = sbufQualifier.toString();		
			tbl.cStatus 				= status;
			tbl.lCharCount 				= lCharCount;
			tbl.sEnvelopeType 			= userSessionData.getEnvelopeType();			
			tbl.sControlNumber 			= userSessionData.getControlNumber();
			tbl.sControlDate 			= userSessionData.getInterchangeDate();
			tbl.sControlTime 			= userSessionData.getInterchangeTime();
		
			byte[] bytearr = userSessionData.getSegmentTerminator();
			if (bytearr != null)
				tbl.sSegTerm = new String(bytearr);	
		
			tbl.sDocType 				= userSessionData.getApplicationReference();
			
			//parent reference for an auto-forward copy
			if(userSessionData.isAutoForwardCopy())
				tbl.sParentIntServiceRef 	= userSessionData.getParentReference();
			
			// A routing parent reference, when set, replaces the auto-forward parent.
			if( userSessionData.getRoutingParentIntServiceRef() != null )
			{
				tbl.sParentIntServiceRef = userSessionData.getRoutingParentIntServiceRef();
			}
			
			// With DSM off, the file name is the user's data file plus the position, so position 3
			// appends .3.
			if(!serviceProps.getBooleanProperty("EnableDSM"))
			{
				//DSM disabled: use the user's data file name
				tbl.sSendDataFileName 		= UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName()) + "." + nPos;				
			}
			else { //DSM enabled
				// Binary and XML rows point at the original DSM key, all others at the internal
				// service reference.
				if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY
				   || userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML)
					tbl.sSendDataFileName = userSessionData.getOriginalSendFileKey();
				else
					tbl.sSendDataFileName = tbl.sIntServiceRef;
			}
			
            if (userSessionData.isBatchAdminData()) {
                if (BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())) {
                    tbl.cServiceLocation = 'E';
                } else {
                   tbl.cServiceLocation = 'I';
                }
            }
			
			tbl.cDataType 				= userSessionData.getDataType();

			// Maps the authorization type to the TP verification type: 1 to N, 2 and 5 to E, 3 to
			// G, 4 to O; any other type leaves it unset.
			switch(userSessionData.getTradeAuthorization().getAuthorizationType()) {
				case 1:
					tbl.cTPVerifType = 'N';
					break;
				case 2:
				case 5:
					tbl.cTPVerifType = 'E';
					break;
				case 3:
					tbl.cTPVerifType = 'G';
					break;
				case 4:
					tbl.cTPVerifType = 'O';
					break;
			}

			tbl.chSenderType 			= userSessionData.getSenderType();
			tbl.chReceiverType 			= userSessionData.getReceiverType();
			tbl.chSendTRType 			= userSessionData.getSendTRType();
			tbl.chReceiveTRType 		= userSessionData.getReceiveTRType();
			
			// Node lookup failures are only logged; the row is inserted without node IDs.
			try {
				UsersTableHelper usersTblHlpr = new UsersTableHelper();
				tbl.nSenderNodeID 		= usersTblHlpr.getUserNode(tbl.lSenderUserNo);
				tbl.nReceiverNodeID 	= usersTblHlpr.getUserNode(tbl.lReceiverUserNo);
			}catch(Exception e) {
				ICSLogger.error("Could not determine sender or receiver node ID.", e);
			}
			
			tbl.cTestIndicator = userSessionData.getTestIndicator();
			tbl.cDisablePostMailboxProcessing = userSessionData.isPostMailboxProcessingDisabled() ? 'Y' : 'N';
			// The billing flag starts from the session and is then narrowed by the rules below;
			// later rules win, so the requeue rule beats all others.
			tbl.cBillSwitch = userSessionData.isBillable()?'Y':'N';
			
			// For an auto-copy copy to a non-interconnect receiver, billing is turned off for
			// copies after the first when no primary billing address is designated, and for every
			// copy but the primary one when it is.
			if (userSessionData.isAutoCopyCopy()){
				boolean bIsInterconnect = false;
				sbufAddress = new StringBuffer();
				sbufQualifier = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				if (addrRefTblHlpr.isInterconnectAddress(sbufAddress.toString(), sbufQualifier.toString())) {
					bIsInterconnect = true;
				}
				if (!bIsInterconnect) {
					if (!userSessionData.hasDesignatedPrimaryBillingAddress() && userSessionData.getCopyPosition() > 1)
						tbl.cBillSwitch = 'N';
					else if (userSessionData.hasDesignatedPrimaryBillingAddress() && !userSessionData.isPrimaryBillingAddress())
						tbl.cBillSwitch = 'N';
				}
			}
			
			//batch admin data to a batch admin address is always billable
			if(userSessionData.isBatchAdminData()
			   && BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getReceiver()))
			   tbl.cBillSwitch = 'Y';
				
			//requeue for a reverted redirected user is always non-billable
			if(userSessionData.isRequeueForRevertedRedirectedUser()) {
				tbl.cBillSwitch = 'N';
				tbl.cRqfr = 'Y';				
			}
			
			// Normal data takes the four billing splits from the session; batch admin data uses S
			// for a batch admin sender and R otherwise.
			if(!userSessionData.isBatchAdminData()) {
				tbl.cSendBillingSplit 		= userSessionData.getSendBillingOption();
				tbl.cReceiveBillingSplit 	= userSessionData.getReceiveBillingOption();
				tbl.cStorageBillingSplit 	= userSessionData.getStorageBillingOption();
				tbl.cConnectBillingSplit 	= userSessionData.getConnectOutBillingOption();
				
			}else {
				if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())) {
					tbl.cSendBillingSplit 	= 'S';
					tbl.cReceiveBillingSplit 	= 'S';
					tbl.cStorageBillingSplit 	= 'S';
					tbl.cConnectBillingSplit 	= 'S';					
				}
				else {
					tbl.cSendBillingSplit 	= 'R';
					tbl.cReceiveBillingSplit 	= 'R';
					tbl.cStorageBillingSplit 	= 'R';
					tbl.cConnectBillingSplit 	= 'R';					
				}
			}
			
			byte[] barrSeparators = userSessionData.getElementSeparator();
			// Only the first separator byte is stored; a null or empty separator is stored as 0.
			tbl.byteElementSeparator = ((barrSeparators != null) && barrSeparators.length != 0) ? barrSeparators[0]:(byte)0;

			barrSeparators = userSessionData.getSubElementSeparator();
			tbl.byteSubelementSeparator = (barrSeparators != null && barrSeparators.length != 0) ? barrSeparators[0]:(byte)0;
			
			tbl.sFormatName = userSessionData.getStandardName();
			tbl.sFormatVersion = userSessionData.getStandardVersion();
			
			tbl.sSendXLITKey = userSessionData.getInterchangeXLitKey();

			tbl.sMsgClass = userSessionData.getMessageClass();
			tbl.sMFile = userSessionData.getMFile();

            tbl.sSendCorrelationID = userSessionData.getCorrelationID(); 
            
            tbl.sSendParentEventID = userSessionData.getParentEventID();

			//try and set user's mailslot number since it may be different than previous
			//user mailslot saved as part of releasing the session
			if(userSession.getUserProfile() != null)
				tbl.lSendMailSlotNo = userSession.getUserProfile().getMailslotNumber();
			
			tbl.insert();

		}catch(java.sql.SQLException sqle) {
			ICSLogger.fatal("Received Oracle error during an insert into the IC table. This was " +
							  "attempting during the send of data to Enterprise for sender ["
							  												+ userSessionData.getSender()
															   	 			+ "] and receiver ["
															   	 			+ userSessionData.getReceiver()
															   	 			+ "] for ILOG of ["
															   	 			+ userSession.getILog()
															   	 			+ "] and interchange number ["
															   	 			+ userSessionData.getPosition() + "].",
															   	 			sqle);

			// Check for uniqueness violation
			if (sqle.getMessage().indexOf("ORA-00001") > 0 || sqle.getMessage().indexOf("unique constraint") > 0
					|| sqle.getSQLState().equals("23000")) {
				//trigger CopyPB for duplicate SREF (recovery should not be in effect if this is being thrown so
				//it is trully a duplicate SREF)
				sendCopyPB(userSessionData, userSession);
			}
							
			// The SQLException is rethrown after the COPYPB attempt, so send() still fails and
			// logs how the reference was produced.
			throw sqle;
		}catch(Exception e) {
			ICSLogger.fatal("Received Oracle error during an insert into the IC table. This was " +
			  "attempting during the send of data to Enterprise for sender ["
			  												+ userSessionData.getSender()
											   	 			+ "] and receiver ["
											   	 			+ userSessionData.getReceiver()
											   	 			+ "] for ILOG of ["
											   	 			+ userSession.getILog()
											   	 			+ "] and interchange number ["
											   	 			+ userSessionData.getPosition() + "].",
											   	 			e);
						
			// Any other failure, such as a null session context, is wrapped as an SQLException
			// with only its message, so send() handles it on the same path.
			throw new java.sql.SQLException(e.getMessage());
		}		
	}
	
	/**
	 * Returns the internal user number recorded as the sender: the child user if set,
	 * otherwise the auto-forward user for auto-forward copies, otherwise the session user.
	 */
	private long getEffectiveSenderUserNo(ICSUserSession userSession, ICSUserSessionData userSessionData) {
	    long retVal = 0;
        // A nonzero child user number takes precedence over the auto-forward and session users.
        if(userSessionData.getChildInternalUserNumber() != 0) {
            retVal = userSessionData.getChildInternalUserNumber();
        } else {
            retVal = userSessionData.isAutoForwardCopy()?userSessionData.getAutoForwardInternalUserNumber():userSession.getInternalUserNumber();
        }
        return retVal;
	}
	
	
	/**
	 * Sends a COPYPB for a duplicate service reference, marking the session status as an error
	 * while it is sent and restoring it afterwards.
	 * @param userSessionData
	 * @param userSession
	 */
	private void sendCopyPB(ICSUserSessionData userSessionData, ICSUserSession userSession) {
		
		// Status 1 sits in the session only while the delegate runs; the finally restores the
		// saved status on success and on failure, including the early return.
		int savedStatusCode = userSessionData.getStatusCode();
		
		userSessionData.setStatusCode(1);
		
		CopyPBDelegate delegate = new CopyPBDelegate();
        try {
            // A failed COPYPB is logged and not rethrown, so the caller's SQLException is the one
            // that surfaces.
            delegate.copyPostBox();
        } catch (Exception e) {
            ICSLogger.error("Received Error while sending CopyPB. This was "
                    + "attempting during the send of data to Enterprise for sender ["
                    + userSessionData.getSender() + "] and receiver ["
                    + userSessionData.getReceiver() + "] for ILOG of ["
                    + userSession.getILog() + "] and interchange number ["
                    + userSessionData.getPosition() + "].", e);
            return;
        } finally {
            userSessionData.setStatusCode(savedStatusCode);
        }

	}
		
	/**
	 * Updates the IC row keyed by our internal reference with the switch's reference, the sent
	 * time, the session status and the final billing, location, file name and retention fields.
	 */
	private void updateICRecord(
				String sOurServiceReference,
				String sServiceReference,
				int nPos,
				char status
	)
	throws java.sql.SQLException {
		ICSUserSession userSession 				= null;
		ICSUserSessionData userSessionData 		= null;
		
		try {
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			userSessionData = sessionCtxFact.createICSUserSessionDataContext();
			userSession 	= sessionCtxFact.createICSUserSessionContext();
		}catch(Exception e) {}

		try {
			ICTable tbl = new ICTable();
			tbl.sIntServiceRef 		= sOurServiceReference;
			tbl.sServiceRef 		= sServiceReference;
			// The sent time is the moment of this update, not of the transmission.
			tbl.dtSent 				= new java.util.Date();
			tbl.nErrorCode 			= userSessionData.getStatusCode();
			tbl.cStatus 			= status;
			// The billing rules repeat those in insertICRecord so the final row reflects the
			// session state after the send.
			tbl.cBillSwitch = userSessionData.isBillable()?'Y':'N';
			
			//batch admin data to a batch admin address is always billable
			if(userSessionData.isBatchAdminData()
			   && BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getReceiver()))
			   tbl.cBillSwitch = 'Y';
			
			//requeue for a reverted redirected user is always non-billable
			if(userSessionData.isRequeueForRevertedRedirectedUser()) {
				tbl.cBillSwitch = 'N';
				tbl.cRqfr = 'Y';				
			}			
			
			if (userSessionData.isAutoCopyCopy()){
				boolean bIsInterconnect = false;
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				if (addrRefTblHlpr.isInterconnectAddress(sbufAddress.toString(), sbufQualifier.toString())) {
					bIsInterconnect = true;
				}
				if (!bIsInterconnect) {
					if (!userSessionData.hasDesignatedPrimaryBillingAddress() && userSessionData.getCopyPosition() > 1)
						tbl.cBillSwitch = 'N';
					else if (userSessionData.hasDesignatedPrimaryBillingAddress() && !userSessionData.isPrimaryBillingAddress())
						tbl.cBillSwitch = 'N';
				}
			}	
			if(!userSessionData.isBatchAdminData()) {
				tbl.cSendBillingSplit 		= userSessionData.getSendBillingOption();
				tbl.cReceiveBillingSplit 	= userSessionData.getReceiveBillingOption();
				tbl.cStorageBillingSplit 	= userSessionData.getStorageBillingOption();
				tbl.cConnectBillingSplit 	= userSessionData.getConnectOutBillingOption();
				
			}else {
				if(BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())) {
					tbl.cSendBillingSplit 	= 'S';
					tbl.cReceiveBillingSplit 	= 'S';
					tbl.cStorageBillingSplit 	= 'S';
					tbl.cConnectBillingSplit 	= 'S';					
				}
				else {
					tbl.cSendBillingSplit 	= 'R';
					tbl.cReceiveBillingSplit 	= 'R';
					tbl.cStorageBillingSplit 	= 'R';
					tbl.cConnectBillingSplit 	= 'R';					
				}
			}
			
			// E/S node IDs are recorded only when this object holds a connection; otherwise both
			// stay unset.
			if( esConnection != null ) {
				tbl.sReceiveESNodeID = esConnection.service;				
			    
			    long lSenderUserNo = getEffectiveSenderUserNo(userSession,userSessionData);
			    ESServiceLocator essvcloc = ESServiceLocator.getESServiceLocator();
			    // The send node comes from the effective sender's E/S node instance; a null
			    // instance leaves it unset.
			    ESNodeInstance instance = essvcloc.getESNodeInstance(lSenderUserNo);
			    if( instance != null )
			    {
			        tbl.sSendESNodeID = instance.getESNodeId();
			    }
			}
			
			if(userSessionData.getMFile() != null) {
				tbl.sMFile = userSessionData.getMFile();//client passed mfile -- replace value set by insertICRecord
			}
			
			//batch admin data uses the batch admin address to determine the service location
            if (userSessionData.isBatchAdminData()) {
                if (BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender())) {
                    tbl.cServiceLocation = 'E';
                } else {
                   tbl.cServiceLocation = 'I';
                }
            } else {
			   // Non-batch rows take the session's service location, which send() also checks
			   // before queuing a mailbox event.
			   tbl.cServiceLocation = userSessionData.getServiceLocation();
            }

			if(!serviceProps.getBooleanProperty("EnableDSM"))
			{
				//DSM disabled: use the user's data file name
				tbl.sSendDataFileName = UserDirectories.getUserDataFileName(userSession.getFullyQualifiedUserHome(), userSession.getFileName()) 
								  + "." + nPos;				
			}
			else { // using DSM, cache data key is the filename 
				if(userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_BINARY
				   || userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_XML)
					tbl.sSendDataFileName = userSessionData.getOriginalSendFileKey();
				else {
					// Other data uses the interchange DSM key when archiving set one, otherwise
					// the internal reference, matching the insert's default.
					if(userSessionData.getInterchangeDSMKey() != null)
						tbl.sSendDataFileName = userSessionData.getInterchangeDSMKey();
					else
						tbl.sSendDataFileName = tbl.sIntServiceRef;
				}
			}
			//set the DSM retention for data held in the DSM
			if(ICSDataStore.isNewDSMKey(tbl.sSendDataFileName) != null) {
				RetentionPolicyHelper retHelper = new RetentionPolicyHelper();
				int retention = retHelper.getDefaultMinimumRetention();
				AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
				long lReceiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
				UsersTableHelper userTblHelper = new UsersTableHelper();
				int rNodeId = userTblHelper.getRedirectNodeID(lReceiverUserNo);
				NodeTableHelper nodeTbl = new NodeTableHelper();
				boolean rIsLocalNode= false;
				rIsLocalNode = nodeTbl.isLocalNode(rNodeId);
				if(rIsLocalNode) {
					UsersTableHelper usrHelper = new UsersTableHelper();
					boolean isLocalRemoteUser = usrHelper.isLocalUserWithRemoteService(lReceiverUserNo);
					if(!isLocalRemoteUser) {
						retention = retHelper.getUnextractRetentionDays(lReceiverUserNo);
					}
				}
				Calendar calExpireDate = new GregorianCalendar();
				calExpireDate.add(Calendar.DATE, retention);
				tbl.dtExpirationDate = calExpireDate.getTime();
				// The same expiry is stored on the DSM entry and on the row.
				retHelper.setDSMRetention(tbl.sSendDataFileName, tbl.dtExpirationDate);
			}
			//always refresh the mailslot number when updating the row
			if(userSession.getUserProfile() != null)
				tbl.lSendMailSlotNo = userSession.getUserProfile().getMailslotNumber();
			
			// Only the send-status fields set above are written to the existing row.
			tbl.updateInterchangeSendStatus();
		}catch(java.sql.SQLException sqle) {	
			ICSLogger.fatal("Received Oracle error during an update of the IC table. This was " +
							  "attempting during the send of data to Enterprise for sender ["
							  												+ userSessionData.getSender()
															   	 			+ "] and receiver ["
															   	 			+ userSessionData.getReceiver()
															   	 			+ "] for ILOG of ["
															   	 			+ userSession.getILog()
															   	 			+ "] and interchange number ["
															   	 			+ userSessionData.getPosition() + "].",
															   	 			sqle);
							
			throw sqle;
		}catch(Exception e) {
			ICSLogger.fatal("Received error during an update of the IC table. This was " +
			  "attempting during the send of data to Enterprise for sender ["
			  												+ userSessionData.getSender()
							   	 			+ "] and receiver ["
							   	 			+ userSessionData.getReceiver()
							   	 			+ "] for ILOG of ["
							   	 			+ userSession.getILog()
							   	 			+ "] and interchange number ["
							   	 			+ userSessionData.getPosition() + "].",
							   	 			e);
						
			throw new java.sql.SQLException(e.getMessage());
		}		
	}	
	
	/**
	 * Determines whether EDI data for the given receiver address is sent to E/S as EDI.
	 * Results are cached per address and qualifier.
	 */
	public static boolean sendAsEDI(String sAddress)
	throws Throwable {
		try {
			SessionContextFactory sessionCtxFact 	= SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData 		= sessionCtxFact.createICSUserSessionDataContext();
			// Non-EDI session data is never sent as EDI, and this check comes before the cache, so
			// the cache holds results only for EDI sessions.
			if(userSessionData.getDataType() != ICSUserSessionData.C_DATATYPE_EDI)
				return false;
			
			AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
			StringBuffer sbufAddress 	= new StringBuffer();
			StringBuffer sbufQualifier 	= new StringBuffer();
			AddressUtilities.splitAddress(sAddress, sbufAddress, sbufQualifier);
			String sAddr	= sbufAddress.toString();
			String sQual	= sbufQualifier.toString();
			
			//check the cache first
			String sarrKeys[] = new String[2];
			sarrKeys[0] = sAddr;
			sarrKeys[1] = sQual;
			// The cache maps the address and qualifier to a one-entry map keyed by buildHashKey of
			// the same keys.
			HashMap hashMapVals = GPCache.get(sarrKeys);
			if(hashMapVals != null) {
				String sKey = GPCache.buildHashKey(sarrKeys);
				return (Boolean) hashMapVals.get(sKey);
			}
			
			boolean			bRetVal			= false;
			long 			lReceiverUserNumber   	= 0;
			int				nNode		= 0;
			try {
				// The receiver is looked up with qualifier type ANY.
				lReceiverUserNumber = addrRefTbl.getUserNoByAddressQualifierAddrStru(sAddr, sQual, "ANY");
				UsersTableHelper    usersTblHlpr   = new UsersTableHelper();
				nNode = usersTblHlpr.getUserNode(lReceiverUserNumber);
				NodeTableHelper nodeTbl = new NodeTableHelper();

				// A receiver on a remote node does not get EDI; on the local node a null, empty or
				// E service type means EDI.
				boolean bIsLocalNode = nodeTbl.isLocalNode(nNode);
				if(!bIsLocalNode) {
					bRetVal = false;
				} else {
					UsersTableHelper usersTbl= new UsersTableHelper();
					String sServiceType = usersTbl.getUserServiceType(lReceiverUserNumber);
					if(sServiceType == null || sServiceType.equalsIgnoreCase("E") || sServiceType.length() == 0) {
						bRetVal = true;
					} else {
						bRetVal = false;				
					}
				}				
			}catch(SQLException sqle) {
				// A database error defaults to EDI, and that result is cached like any other.
				bRetVal = true;	
			}
			
			//cache the result
			hashMapVals = new HashMap();
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMapVals.put(sKey, new Boolean(bRetVal));			
			GPCache.put(sarrKeys, hashMapVals);
			
			return bRetVal;
		}catch (Throwable t) {
			throw t;
		}
	}

	
	/**
	 * Sends a Copy Post Box message for the data that was successfully sent.
	 */
	public void sendCopyPB()
	throws Exception {
		
		// Uses the connection already set on this object: Transmit writes to the current streams
		// and pads to esConnection's block size, so a connection must be in place before this
		// call.
		try {
			SessionContextFactory sessionCtxFact 	= SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData 		= sessionCtxFact.createICSUserSessionDataContext();
			ICSUserSession userSession 				= sessionCtxFact.createICSUserSessionContext();
			// Check if a coplpb has already gone out for this servicereference
			CopyPBHistoryTable copyPBHistTbl = new CopyPBHistoryTable();
			// The reference is normalised to 18 characters as in send(), so 12345 becomes
			// 000000000000012345; the same key is checked and later written to the history table.
			String sServiceRef = "000000000000000000" + userSessionData.getServiceReference();
			sServiceRef = sServiceRef.substring(sServiceRef.length() - 18, sServiceRef.length());
			
			if(copyPBHistTbl.select(sServiceRef)) {
				// Copypb already sent, no need to set another.   Wouldn't have gotten here unless they were resending
				// the transaction because it wasn't processed by E/S.
				return;
			} else {
			
				OtxCopyPB copyPBMsg = new OtxCopyPB();
				copyPBMsg.setEventType("7");
				
				StringBuffer sbufSenderAddress = new StringBuffer();
				StringBuffer sbufSenderQualifier = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getSender(), sbufSenderAddress, sbufSenderQualifier);
				
				// For a PB-list session the sender field is the sender address only when the
				// session user owns it, otherwise the session user number; any error in the
				// ownership check falls back to the user number.
				if(userSessionData.isTradanetPBList()) {
					try {
						if(AddressUtilities.isOwnedAddress(userSessionData.getSender(), userSession.getUserNumber()))
							copyPBMsg.setSender(padString(userSessionData.getSender(), 35));
						else
							copyPBMsg.setSender(padString(userSession.getUserNumber(), 35));
					}catch(Throwable th) {
						copyPBMsg.setSender(padString(userSession.getUserNumber(), 35));
					}
				} else
					copyPBMsg.setSender(padString(userSessionData.getSender(),35));
				
				StringBuffer sbufReceiverAddress = new StringBuffer();
				StringBuffer sbufReceiverQualifier = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufReceiverAddress, sbufReceiverQualifier);
				copyPBMsg.setReceiver(padString(userSessionData.getReceiver(),35));
		
				copyPBMsg.setSnrf(padString(userSessionData.getControlNumber(),14));
				copyPBMsg.setAprf(padString(userSessionData.getApplicationReference(),14));
				DecimalFormat df = new DecimalFormat("0000");
				// The current session status is sent as 4 digits, so 16 gives 0016.
				copyPBMsg.setStatusCode(df.format(userSessionData.getStatusCode()));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				copyPBMsg.setTransferDate(sdf.format(new Date()));
				sdf = new SimpleDateFormat("HHmmssSS");
				copyPBMsg.setTransferTime(sdf.format(new Date()));
				df = new DecimalFormat("00000000");
				// File size is in whole 1024-byte units rounded up: 1,500 bytes gives 1.46,
				// ceiling 2, sent as 00000002.
				copyPBMsg.setFileSize(df.format(Math.ceil((double)userSessionData.getFileSize()/1024.0f)));
				copyPBMsg.setConnectionType("0002");
				copyPBMsg.setServiceReference(sServiceRef);
				copyPBMsg.setViaAgent("N");
				copyPBMsg.setRetainDays("0000");
				
				copyPBMsg.setAdditional("Y");
				copyPBMsg.setErrorText(" ");
				copyPBMsg.setAdditionalTime("0");
				copyPBMsg.setAdditionalDate("0");
				// Additional recipient and qualifiers default to blanks of 35 and 4 characters.
				copyPBMsg.setAdditionalRecipient(padString("",35));
				copyPBMsg.setAdditionalSenderQualifier(padString("",4));
				copyPBMsg.setAdditionalReceiverQualifier(padString("",4));
				String sSndrQual = sbufSenderQualifier.toString();
				String sRcvrQual = sbufReceiverQualifier.toString();
				if(sSndrQual != null)
					sSndrQual = sSndrQual.trim();
				if(sRcvrQual != null)
					sRcvrQual = sRcvrQual.trim();
				
				// When either party has a non-blank qualifier, the additional recipient becomes a
				// single space and both qualifiers are sent padded to 4.
				if((sSndrQual != null && sSndrQual.length() > 0) || (sRcvrQual != null && sRcvrQual.length() > 0)) {
					copyPBMsg.setAdditionalRecipient(" ");
					copyPBMsg.setAdditionalSenderQualifier(padString(sbufSenderQualifier.toString(), 4));
					copyPBMsg.setAdditionalReceiverQualifier(padString(sbufReceiverQualifier.toString(), 4));
				}
				
				ICSLogger.debug("COPYPB [" + copyPBMsg.toString() + "]");
				
				OtxResponse resp = Transmit(copyPBMsg);
				// The status before the COPYPB is kept so the session is not left holding the
				// COPYPB reply's status.
				int nOriginalStatus = userSessionData.getStatusCode();
				int nStatus = checkOtxResponseStatus(copyPBMsg, resp);
				
				userSessionData.setStatusCode(nStatus);
				
				// Raise an exception if the status is a critical status 
				if (TIPErrorConstants.isCriticalError(nStatus)) {
				    ICSLogger.fatal(TIPErrorConstants.getErrorMessage(nStatus));
					throw new MessagingException("Error routing COPYPB to Enterprise.", nStatus);
				}
				
				// Raise an exception if the status is a "soft" status 
				if (TIPErrorConstants.isSoftError(nStatus)) {
				    ICSLogger.info(TIPErrorConstants.getErrorMessage(nStatus));
					throw new MessagingException("COPYPB Error.", nStatus);
				}
				
				// Raise an exception if the status is a reportable error 
				if (TIPErrorConstants.isReportableError(nStatus)) {
				    ICSLogger.info(TIPErrorConstants.getErrorMessage(nStatus));
					throw new MessagingException("COPYPB Error.", nStatus);
				}
				// Restored before the history row is filled, so nErrorNumber records the
				// interchange's status, not the COPYPB reply.
				userSessionData.setStatusCode(nOriginalStatus);
				
				// The history row is keyed by the same 18-character reference checked above, which
				// stops a second COPYPB for it.
				copyPBHistTbl.sIntServiceRef = sServiceRef;
				copyPBHistTbl.lUserNo = userSession.getInternalUserNumber();
				copyPBHistTbl.lLogNo = userSession.getILog();
				copyPBHistTbl.nICPos = userSessionData.getPosition();
				copyPBHistTbl.nCopyNo = userSessionData.getCopyPosition();
				StringBuffer sbufAddress = new StringBuffer();
				StringBuffer sbufQualifier = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getSender(), sbufAddress, sbufQualifier);
				copyPBHistTbl.sSenderEDIAddress = sbufAddress.toString();
				copyPBHistTbl.sSenderEDIAddressQualifier = sbufQualifier.toString();
				AddressUtilities.splitAddress(userSessionData.getReceiver(), sbufAddress, sbufQualifier);
				copyPBHistTbl.sReceiverEDIAddress = sbufAddress.toString();
				copyPBHistTbl.sReceiverEDIAddressQualifier = sbufQualifier.toString();
				copyPBHistTbl.sDocType = userSessionData.getApplicationReference();
				copyPBHistTbl.sControlNumber = userSessionData.getControlNumber();
				copyPBHistTbl.nErrorNumber = userSessionData.getStatusCode();
				copyPBHistTbl.sTransDate = copyPBMsg.getTransferDate();
				copyPBHistTbl.sTransTime = copyPBMsg.getTransferTime();
				copyPBHistTbl.lCharCount = userSessionData.getFileSize();
				
				copyPBHistTbl.insert();	
			
			}
		
		}catch(Exception e) {
            throw e;
		}
		
	}
	
	
	/**
	 *	Sends the copy post box message to Enterprise.
	 */
	public void sendCopyPB(CopyPBEventTO copyPBEventTO) 
	throws FailedCopyPBForwardException, InvalidCopyPBException {
		
		try {
		
			// Each mandatory field is checked just before use, so the first null found aborts with
			// InvalidCopyPBException and nothing is transmitted.
			OtxCopyPB copyPBMsg = new OtxCopyPB();
			
			if (copyPBEventTO.getType() == null)
				throw new InvalidCopyPBException("Type attribute was null but is a mandatory field.");
			copyPBMsg.setEventType(copyPBEventTO.getType());
			
			StringBuffer sbufSenderAddress = new StringBuffer();
			StringBuffer sbufSenderQualifier = new StringBuffer();
			
			if (copyPBEventTO.getSenderAddress() == null)
				throw new InvalidCopyPBException("Sender address attribute was null but is a mandatory field.");
				
			AddressUtilities.splitAddress(copyPBEventTO.getSenderAddress(), sbufSenderAddress, sbufSenderQualifier);
			// Sender and receiver are padded or cut to 35 characters, control number and APRF to
			// 14.
			copyPBMsg.setSender(padString(copyPBEventTO.getSenderAddress(), 35));
			
			StringBuffer sbufReceiverAddress = new StringBuffer();
			StringBuffer sbufReceiverQualifier = new StringBuffer();
			if (copyPBEventTO.getReceiverAddress() == null)
				throw new InvalidCopyPBException("Receiver address attribute was null but is a mandatory field.");

			AddressUtilities.splitAddress(copyPBEventTO.getReceiverAddress(), sbufReceiverAddress, sbufReceiverQualifier);
			copyPBMsg.setReceiver(padString(copyPBEventTO.getReceiverAddress(),35));
		
			if (copyPBEventTO.getControlNumber() == null)
				throw new InvalidCopyPBException("Control number attribute was null but is a mandatory field.");
				
			copyPBMsg.setSnrf(padString(copyPBEventTO.getControlNumber(),14));
			
			if (copyPBEventTO.getApplicationReference() == null)
				throw new InvalidCopyPBException("Application reference attribute was null but is a mandatory field.");
				
			copyPBMsg.setAprf(padString(copyPBEventTO.getApplicationReference(),14));
			DecimalFormat df = new DecimalFormat("0000");
			copyPBMsg.setStatusCode(df.format(copyPBEventTO.getStatus()));
			
			if (copyPBEventTO.getDateTime() == null)
				throw new InvalidCopyPBException("Transfer date/time attribute was null but is a mandatory field.");
				
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			// Transfer date and time come from the event, not the current time.
			copyPBMsg.setTransferDate(sdf1.format(copyPBEventTO.getDateTime()));
			SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmssSS");
			copyPBMsg.setTransferTime(sdf2.format(copyPBEventTO.getDateTime()));
			
			// This 8-digit formatter is also used for retain days below, so 5 days gives 00000005.
			df = new DecimalFormat("00000000");
			copyPBMsg.setFileSize(df.format(copyPBEventTO.getFileSize()));
			
			if (copyPBEventTO.getConnectionType() == null)
				throw new InvalidCopyPBException("Connection type attribute was null but is a mandatory field.");
				
			copyPBMsg.setConnectionType(copyPBEventTO.getConnectionType());
			
			if (copyPBEventTO.getServiceReference() == null)
				throw new InvalidCopyPBException("Service reference attribute was null but is a mandatory field.");
				
			copyPBMsg.setServiceReference(copyPBEventTO.getServiceReference());
			
			if (copyPBEventTO.getViaAgent() == null)
				throw new InvalidCopyPBException("Via agent attribute was null but is a mandatory field.");
				
			copyPBMsg.setViaAgent(copyPBEventTO.getViaAgent());
			copyPBMsg.setRetainDays(df.format(copyPBEventTO.getRetainDays()));
			if (copyPBEventTO.getAdditionalInfo() == null)
				throw new InvalidCopyPBException("Additional information (Y/N) attribute was null but is a mandatory field.");
			copyPBMsg.setAdditional(copyPBEventTO.getAdditionalInfo());
			if (copyPBEventTO.getErrorText() != null)
				copyPBMsg.setErrorText(copyPBEventTO.getErrorText());
			if (copyPBEventTO.getAdditionalDateTime() != null) {
				copyPBMsg.setAdditionalDate(sdf1.format(copyPBEventTO.getAdditionalDateTime()));
				copyPBMsg.setAdditionalTime(sdf2.format(copyPBEventTO.getAdditionalDateTime()));
			}
			if (copyPBEventTO.getAdditionalRecipient() != null)
				copyPBMsg.setAdditionalRecipient(padString(copyPBEventTO.getAdditionalRecipient(),35));
			if (copyPBEventTO.getAdditionalSenderQual() != null)
				copyPBMsg.setAdditionalSenderQualifier(padString(copyPBEventTO.getAdditionalSenderQual(),4));
			if (copyPBEventTO.getAdditionalReceiverQual() != null)
				copyPBMsg.setAdditionalReceiverQualifier(padString(copyPBEventTO.getAdditionalReceiverQual(),4));

			String sSndrQual = sbufSenderQualifier.toString();
			String sRcvrQual = sbufReceiverQualifier.toString();
			if(sSndrQual != null)
				sSndrQual = sSndrQual.trim();
			if(sRcvrQual != null)
				sRcvrQual = sRcvrQual.trim();			
			// Non-blank qualifiers in the addresses override any additional qualifiers the event
			// supplied.
			if((sSndrQual != null && sSndrQual.length() > 0) || (sRcvrQual != null && sRcvrQual.length() > 0)) {
				copyPBMsg.setAdditionalSenderQualifier(padString(sbufSenderQualifier.toString(), 4));
				copyPBMsg.setAdditionalReceiverQualifier(padString(sbufReceiverQualifier.toString(), 4));
			}
			// Like sendCopyPB(), this sends on the connection already set on this object.
			OtxResponse resp = Transmit(copyPBMsg);
				
			int status = checkOtxResponseStatus(copyPBMsg, resp);
			// Any nonzero reply status rejects the forward, not only the error categories used
			// elsewhere.
			if (status != 0)
			{
				StringBuffer sbMsg = new StringBuffer("Received status of [");
				sbMsg.append(status);
				sbMsg.append("] from E/S; the COPYPB was not forwarded on.");
				throw new InvalidCopyPBException(sbMsg.toString());
			}
		
		} catch (InvalidCopyPBException icopypbe) {
			// InvalidCopyPBException passes through unchanged; every other exception, including
			// transmission failures, becomes FailedCopyPBForwardException.
			StringBuffer sbMsg = new StringBuffer("Encountered error during forward of COPYPB message: ");
			sbMsg.append(icopypbe.getMessage());
			ICSLogger.error(sbMsg.toString(), icopypbe);
			throw icopypbe;
		} catch (Exception e) {
			StringBuffer sbMsg = new StringBuffer("Encountered error during forward of COPYPB message: ");
			sbMsg.append(e.getMessage());
			ICSLogger.error(sbMsg.toString(), e);
			throw new FailedCopyPBForwardException(sbMsg.toString(), e);
		}
		
	}
	
	/**
	 *	Returns a formatted string with the proper number of spaces at the end of the string to meet
	 * the length passed in.
	 */
	protected String padString(String sVal, int nLength) {
		// A null value is treated as empty, so null with length 3 gives three spaces.
		String sRetVal = "";
		if(sVal != null) {
			sRetVal = sVal + sRetVal;
		}	
		char[] carr = {' '};

		StringBuffer sb= new StringBuffer(sRetVal);
		int nLen = sRetVal.length();

		// Pads with spaces up to nLength and cuts longer values: AB to 4 gives AB and two spaces,
		// ABCDEF to 4 gives ABCD.
		for (int n = 0 ; n < (nLength - nLen); n++)
			sb.append(carr);
		sRetVal = sb.toString();
		if(sRetVal.length() > nLength) {
			return sRetVal.substring(0, nLength);
		}else {
			return sRetVal;
		}
	}
	
	/**
	 *	Tries to reestablish the connection to the otx receiver node.
	 */
	protected void refreshOTXConnection() {
		try {
			// The count is raised before the pool call, so even a failed refresh stops the next
			// failure from refreshing; refresh failures themselves are ignored because the caller
			// rethrows its own exception.
			otxRefCount++;
			// The pool gets this object and the current connection; the socket and streams are
			// then re-read from esConnection.
			ESConnectionPoolService.refreshConnection(this,esConnection);
			otxSocket = esConnection.otxSocket;
			sockOut = esConnection.sockOut;
			sockIn = esConnection.sockIn;
		}catch(Exception e) {}
	}

	/**
	 *	Hook for creating batch admin relationships; creates none here.
	 */
	protected void createBatchAdminRelationships(String sOriginalSender, String sBatchAdminAddress)
	throws Exception {
	}

	/**
	 *	Creates a batch admin trading relationship for the sender if it does not exist yet.
	 */
	protected void addBatchAdminRelationship(String sSender, String sReceiver, String sAprf, String sDirection, String sSendCharge, String sReceiveCharge, String sStorageCharge, String sConnectCharge)
	throws Exception {
		// Opens its own SIP connection, separate from the OTX connection, and closes it in the
		// finally block.
		SIPDataSource sipDS = new SIPDataSource();
		try {
			sipDS.connect();
			AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
			long lUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(sSender);
			// The owner ID is built from the sender's internal user number.
			String sOwnerID = CatalogTableHelper.buildUserNumber(lUserNo);
			// A relationship is created only when the receive relationship check fails; the SIP
			// connection is closed and reopened before the create.
			if(!sipDS.isValidReceiveRelationship(sOwnerID, sReceiver, sAprf)) {				
				sipDS.close();
				sipDS.connect();				
				SIPTRCreate trCreate = new SIPTRCreate();
				trCreate.setAprf(sAprf);
				trCreate.setCOTask("");
				trCreate.setDirection(sDirection);
				trCreate.setLocalTask("");
				trCreate.setParm01("");
				trCreate.setParm02("");
				trCreate.setParm03("");
				trCreate.setParm04("");
				trCreate.setParm05("");
				trCreate.setParm06("");
				trCreate.setParm07("");
				trCreate.setParm08("");
				trCreate.setParm09("");
				trCreate.setParm10("");
				trCreate.setPartnerAddress(sReceiver);
				// The SIP password is read from the service properties.
				trCreate.setPasswd(serviceProps.getProperty("sip.password"));
				trCreate.setReceiveCharge(sReceiveCharge);
				trCreate.setSendCharge(sSendCharge);		
				trCreate.setStorageCharge(sStorageCharge);
				trCreate.setCOCharge(sConnectCharge);
				trCreate.setBilateral("UV");
				
				// A failed create is logged, not thrown, so the caller carries on.
				if(!sipDS.createRelationship(sOwnerID, trCreate)) {
					ICSLogger.error("Failed to add batch admin relationship for sender [" + sSender + "], receiver [" + sReceiver + "], APRF ["
									+ sAprf + "], Direction [" + sDirection + "]");
				}
			}
		}catch(Exception e) {
			throw e;
		}finally {
			try {
				if(sipDS != null)
					sipDS.close();
			}catch(Throwable t) {}
		}
	}		
	
}
