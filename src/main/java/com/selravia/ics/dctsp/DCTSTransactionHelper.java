package com.selravia.ics.dctsp;

import com.selravia.ics.j2ee.ejb.icssvcs.DCTSQueueEJB;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.DCTSQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.DCTSSession;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.util.Date;

/**
 * Turns one transaction's fields into DCTSPSessionData and either sends it at once or queues it
 * for the DCTS queue.
 */
public class DCTSTransactionHelper {
	/**
	 * Creates a DCTSP data object and then invokes
	 * the DCTSP client to send the data.
	 */
	public static void sendDCTSTransaction(
		String sUserNumber,					// user number
		String sPassword,					// password
		String sSenderQualifiedAddress,		// Sender Qualified Address
		String sReceiverQualifiedAddress,	// Receiver Qualified Address
		long lSessionID,						// session ID
		long lILog,							// ILog file number
		String sAPRF,						// APRF
		String sSNRF,						// SNRF
		int nPosition,						// Interchange position within file
		String sInterchangeControlDate,		// interchange control date
		String sInterchangeControlTime,		// interchange control time
		String sStandardName,				// X12, UCS, etc.
		String sStandardVersion,			// 4010, 4.1, etc.
		int nDataStandard,					// data standard code
		int nErrorNo,						// error number for the transaction
		long lSize,							// size in bytes of the transaction 
		long sServiceReference,				// Service reference of file from DCTSP's perspective
		long sRemoteServiceRef)				// Remote service reference
		throws Exception {
			try {
				// The accepted date is set to now. Extract and deliver dates stay unset, so their
				// message slots stay blank and no extract count is sent.
				DCTSPSessionData dctspSessionData = new DCTSPSessionData();
				dctspSessionData.setServiceRef(sServiceReference);
				dctspSessionData.setUserNumber(sUserNumber);
				dctspSessionData.setPassword(sPassword);
				dctspSessionData.setSessionID(lSessionID);
				dctspSessionData.setILog(lILog);
				dctspSessionData.setAPRF(sAPRF);
				dctspSessionData.setSNRF(sSNRF);
				dctspSessionData.setSenderEDIAddress(sSenderQualifiedAddress);
				dctspSessionData.setReceiverEDIAddress(sReceiverQualifiedAddress);
				dctspSessionData.setAcceptedDate(new java.util.Date());
				dctspSessionData.setInterchangePosition(nPosition);
				dctspSessionData.setStatus(nErrorNo);
				dctspSessionData.setInterchangeControlDateTime(sInterchangeControlDate, sInterchangeControlTime);	
				dctspSessionData.setStandardName(sStandardName);
				dctspSessionData.setStandardVersion(sStandardVersion);
				dctspSessionData.setDataStandard(nDataStandard);
				dctspSessionData.setFileSize(lSize);
				dctspSessionData.setRemoteServiceReference(sRemoteServiceRef);
				// Do the actual sending of the transaction to the DCTS (DBQUEUE)
				DCTSQueueEJB dctsEJB = new DCTSQueueEJB();
				// A false return from process is turned into an exception, so it gets the same
				// fatal logging and rethrow as any other failure.
				if(dctsEJB.process(dctspSessionData) == false) throw new Exception("DCTS feed failed to connect. The send will be requeued.");
			} catch(Exception e) {
				// Every failure is logged as fatal and rethrown unchanged to the caller.
				ICSLogger.fatal(lSessionID, sUserNumber,
					"The DCTS (DBQUEUE) feed for this transaction failed to be sent to DCTS (DBQUEUE). This user's "
					+"reports will not be valid.", e);
				throw e;	// rethrow the exception as it might be valuable to whomever calls here
			}
	}
	
	/**
		 * Creates a DCTSP data object and then queues the event in EEE. The event
		 * will be sent to DCTS (DBQUEUE) from the DCTS queue.
		 */
		public static void queueDCTSTransaction(
			String sUserNumber,					// user number
			String sPassword,					// password
			String sSenderQualifiedAddress,		// Sender Qualified Address
			String sReceiverQualifiedAddress,	// Receiver Qualified Address
			long lSessionID,					// session ID
			long lILog,							// ILog file number
			String sAPRF,						// APRF
			String sSNRF,						// SNRF
			int nPosition,						// Interchange position within file
			String sInterchangeControlDate,		// interchange control date
			String sInterchangeControlTime,		// interchange control time
			String sStandardName,				// X12, UCS, etc.
			String sStandardVersion,			// 4010, 4.1, etc.
			int nDataStandard,					// data standard code
			int nErrorNo,						// error number for the transaction
			long lSize,							// size in bytes of the transaction 
			long sServiceReference,				// Service reference of file from DCTSP's perspective
			long sRemoteServiceRef,				// Remote Service Reference
			java.util.Date dtExtract,			// Date extracted from the opposite source
			java.util.Date dtAcceptance,		// Date accepted into the source
			java.util.Date dtMailboxed,			// Date mailboxed in the recipients mailbox
			String sMFile,						// MFile if it exists
			long lExtractCount) throws Exception {	// number of extracts that have occurred for this message
				try {
					// Unlike the direct send, every date comes from the caller and any of them may
					// be null. A null extract date leaves the Y flag, the current and last update
					// fields and the extract count out of the message.
					DCTSPSessionData dctspSessionData = new DCTSPSessionData();
					dctspSessionData.setServiceRef(sServiceReference);
					dctspSessionData.setUserNumber(sUserNumber);
					dctspSessionData.setPassword(sPassword);
					dctspSessionData.setSessionID(lSessionID);
					dctspSessionData.setILog(lILog);
					dctspSessionData.setAPRF(sAPRF);
					dctspSessionData.setSNRF(sSNRF);
					dctspSessionData.setSenderEDIAddress(sSenderQualifiedAddress);
					dctspSessionData.setReceiverEDIAddress(sReceiverQualifiedAddress);
					dctspSessionData.setAcceptedDate(dtAcceptance);
					dctspSessionData.setInterchangePosition(nPosition);
					dctspSessionData.setStatus(nErrorNo);
					dctspSessionData.setInterchangeControlDateTime(sInterchangeControlDate, sInterchangeControlTime);	
					dctspSessionData.setStandardName(sStandardName);
					dctspSessionData.setStandardVersion(sStandardVersion);
					dctspSessionData.setDataStandard(nDataStandard);
					dctspSessionData.setFileSize(lSize);
					dctspSessionData.setRemoteServiceReference(sRemoteServiceRef);
					dctspSessionData.setExtractDate(dtExtract);
					dctspSessionData.setDeliverDate(dtMailboxed);
					dctspSessionData.setMFile(sMFile);
					dctspSessionData.setExtractCount(lExtractCount);
					// Fresh session context objects are created for the event rather than taken
					// from the caller.
					SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
					
					ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
					ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
					DCTSSession dctsSession = new DCTSSession(userSession, userSessionData, dctspSessionData);
					DCTSQueueEvent dctsQueueEvent = new DCTSQueueEvent(dctsSession);
					// Only building and enqueuing happen here. The send runs later from the
					// default DCTS queue, so its failures are not seen by this method.
					EEEQueueManager.startEvent(EEEQueueManager.getDefaultDCTSQueue(), dctsQueueEvent);
					
				} catch(Exception e) {
					ICSLogger.fatal(lSessionID, sUserNumber,
						"The DCTS (DBQUEUE) feed for this transaction failed to be sent to DCTS (DBQUEUE). This user's "
						+"reports will not be valid.", e);
					throw e;	// rethrow the exception as it might be valuable to whomever calls here
				}
		}
	
}
