package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.SessionLockedException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.SessionLockHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Receive services helper class.<br>
 * Helper class to perform the receive services function of ICS and to complete the XLOG table entry for Datastorage 
 * @see com.selravia.ics.exceptions.ReceiveException
 */
public class ReceiveHelper {
	private ICSUserSession userSession = null;
	private XLogTable dsXLog;
	private String userID;
	private String dataStorageID;
	private int rcvOption;
	private RecvOptionData rcvOptionData;
	private long sessionID;
	private int numInterchangesReceived = 0;
	
	private OutputStream os;
	
	private ReceiveInfo recvInfo;
	
	private ICHandler ichandler;
	private int ichandlerMaxBufSize;
	private long callbackData;
	
	private long sessionLogNo = 0;

	/**
	 * Constructor.<br>
	 * Initializes class with session information
	 * @param ics reference to user session EJB object
	 * @param rcvOption receive option
	 * @param rcvOptionData receive options
	 * @param serviceProps service properties object
	 * @throws ReceiveException if any error initializing the class
	 */
	public ReceiveHelper(
		ICSUserSessionInterface ics,
		int rcvOption,
		RecvOptionData rcvOptionData,
		ICSServiceProperties serviceProps) throws ReceiveException {
		// ics must be an ICSUserSession; any other implementation fails here with
		// ClassCastException.
		this.userSession = (ICSUserSession)ics;
		this.rcvOption = rcvOption;
		this.rcvOptionData = rcvOptionData;
		this.userID = userSession.getUserNumber();
		this.sessionID = userSession.getSessionID();
	}

	/**
	 * Constructor.<br>
	 * Initializes class with session information plus callback information
	 * @param ics reference to user session EJB object
	 * @param rcvOption receive option
	 * @param rcvOptionData receive options
	 * @param serviceProps service properties object containing ICS runtime properties 
	 * @throws ReceiveException if any error initializing the class
	 * @see com.selravia.ics.callback.ICHandler
	 */
	public ReceiveHelper(
		ICSUserSessionInterface ics,
		int rcvOption,
		RecvOptionData rcvOptionData,
		ICSServiceProperties serviceProps,
		ICHandler ichandler,
		int ichandlerMaxBufSize,
		long callbackData) throws ReceiveException {
		this(ics, rcvOption, rcvOptionData, serviceProps);
		this.ichandler = ichandler;
		this.ichandlerMaxBufSize = ichandlerMaxBufSize;
		this.callbackData = callbackData;
	}

	/**
	 * Locks the ICS session.<br>
	 * Create a lock so a session ID is not used for multiple sessions at the same time.
	 * @throws SessionLockedException if session already locked
 	 * @throws ReceiveException if any other error occurs
	 */
	public void lockSession() throws SessionLockedException, ReceiveException {
		// The log number taken here is the key for the lock, for the XLOG row made in receive()
		// and for unlockSession(); call this before receive(), or those all use 0.
		sessionLogNo = ILogHelper.getILog();
		
		try {
			// False means a receive lock of type 'R' already exists for this internal user number;
			// that becomes SessionLockedException, while a database failure becomes
			// ReceiveException.
			if (!SessionLockHelper.createUserLock(userSession.getInternalUserNumber(),
											'R',
											sessionLogNo,
										 	sessionID)){
					String msg = "Duplicate receive session in process";
					ICSLogger.debug(sessionID, userID, msg);
					throw new SessionLockedException(msg);
			 }
			 else{
			 	String msg = "ReceiveHelper.lockSession - User session sucessfully locked for user ID ["+userSession.getUserNumber()+"]"; 
				ICSLogger.debug(sessionID, userID, msg);
			 }
		} catch (SQLException exSQL) {
			String sMsg =  "ReceiveHelper.lockSession - Attempt to lock user session for user ID ["+userSession.getUserNumber()+"] failed";
			ICSLogger.error(sessionID, userSession.getUserNumber(), sMsg, exSQL);
			throw new ReceiveException(sMsg);
		}
	}
	
	/**
	 * Unlocks the session.
	 */
	public void unlockSession() {
		 //unlock the session when completed
		try {
			// Must use the same log number and lock type 'R' as lockSession(). This never throws
			// on a database error: a missing lock or an SQL failure is only logged, so it can run
			// in cleanup code.
			if (!SessionLockHelper.removeUserLock(userSession.getInternalUserNumber(), sessionLogNo, 'R')) {
				String msg = "ReceiveHelper.unlockSession - No user session lock was found to remove for user ID ["+userSession.getUserNumber()+"]"; 
				ICSLogger.debug(sessionID, userID, msg);
			}
			else{
				String msg = "ReceiveHelper.unlockSession - User session lock sucessfully removed for user ID ["+userSession.getUserNumber()+"]"; 
				ICSLogger.debug(sessionID, userID, msg);
			}
		} catch (SQLException exSQL) {
			String sMsg =  "ReceiveHelper.unlockSession - Attempt to unlock user session for user ID ["+userSession.getUserNumber()+"] failed";
			ICSLogger.fatal(sessionID, userSession.getUserNumber(), sMsg, exSQL);
		}
	}
	
	/**
	 * Perform the receive operation using options supplied with constructor.
	 * @throws UserAuthenticationException on non-authorized user access
	 * @throws ReceiveException if any error
	 */
	public void receive() throws UserAuthenticationException, ReceiveException {
		createXLog();
		dsXLog.cStatus = 'P';

		IReceive recv = null;
		recvInfo = new ReceiveInfo();

		try {
			// With a callback handler no DataStorage entry is made, os stays null and getDSMKey()
			// returns null.
			if (ichandler == null) {
				ICSDataStore ids = new ICSDataStore(userSession.getUserNumber());
				dataStorageID = ServiceReferenceHelper.getNextServiceReferenceAsString();
				DataStorageResult dsr = ids.insert(dataStorageID);
				os = dsr.getOutputStream();
				dsr.close();
			}
			else
				os = null;

			recv = ICSSvcsFactory.getReceiveService(0); 
			recv.receive(os,
						userSession,
						rcvOption,
						rcvOptionData,
						null,
						dsXLog,
						recvInfo,
						ichandler,
						ichandlerMaxBufSize,
						callbackData);
			// The row is marked 'C' only when the receive succeeds with no interchanges; any
			// received interchange or any failure leaves 'P'.
			if (recvInfo.getNumInterchanges() > 0)
				dsXLog.cStatus = 'P';
			else
				dsXLog.cStatus = 'C';
		} catch (ReceiveException ex) {
			dsXLog.cStatus = 'P';
			// throw that which we catch
			throw ex;
		} catch (Exception ex) {
			dsXLog.cStatus = 'P';
			throw new ReceiveException("Could not perform receive due to the following error."+ex);
		} catch (Error er) { // just in case
			dsXLog.cStatus = 'P';
			throw new ReceiveException("Could not perform receive due to the following unchecked error."+er);
		} finally {
			// session end date
			dsXLog.dtSessionEnd = new java.util.Date();
			// Taken even after a failure, so the count reflects whatever the receive service
			// recorded before stopping.
			numInterchangesReceived = recvInfo.getNumInterchanges();
			dsXLog.nNumIcs = numInterchangesReceived;
			
			try {
				if (os != null)
					os.close();
			} catch (Exception ex) {
			   // not much we can do if close fails
			}
			
			// Update failures are logged, not thrown, so they never replace the exception already
			// leaving the try block.
			try {
				if (dsXLog != null)
					dsXLog.update();
			} catch(Exception ex) {
				String msg = "Unable to update XLOG table entry for receive operation";
				ICSLogger.fatal(sessionID, userID, msg, ex);
			}
		}
	}
	/**
	 * Returns the number of interchanges received, as reported in the ReceiveInfo object filled by the receive operation
	 * 
	 * @return int
	 */
	public int geInterchangesReceived() {
		// Set in receive()'s finally block, so it holds a count even when receive() threw; 0
		// before any receive.
		return numInterchangesReceived;
	}

	/**
	 * Returns the receive information object<br>
	 * @return the receive information object containing interchange header info of the received interchanges
	 * @see com.selravia.ics.j2ee.icssvcs.ReceiveInfo
	 */
	public ReceiveInfo getReceiveInfo() {
		return recvInfo;
	}

	/**
	 * Returns the DataStorage key<br>
	 * @return the DataStorage key where the received data is stored in DataStorage
	 */
	public String getDSMKey() {
		// Null until receive() runs without a callback handler.
		return dataStorageID;
	}
	
	/**
	 * Method createXLog.<br>
	 * Creates the XLOG table entry at the beginning of receive transaction 
	 * @throws ReceiveException if any error
	 */
	private void createXLog() throws ReceiveException {
		// One XLOG row per helper: later receive() calls reuse it, while setILog at the end of
		// this method runs on every call.
		if (dsXLog == null) {
			try {
				dsXLog = new XLogTable();
				dsXLog.lUserNo = userSession.getInternalUserNumber();
				dsXLog.lLogNo = sessionLogNo;
				dsXLog.lSessionID = sessionID;
				dsXLog.cStatus = 'I';
				dsXLog.cSessionType = 'R';
				dsXLog.cAccessMethod = userSession.getAccessMethod();
				dsXLog.dtSessionStart = new java.util.Date();
				dsXLog.cReceiveBillSwitch = 'Y';
				
				
				//get the mailbox ID
				com.selravia.ics.valueobjects.UserProfile profile =  userSession.getUserProfile();
				if(profile != null && profile.isMailslotUser()) {
					dsXLog.lMailSlotNo = profile.getMailslotNumber();
				}
				
				// Without receive options the row keeps the defaults set above, including the
				// billable flag 'Y'.
				if (rcvOptionData != null) {
					dsXLog.cReceiveBillSwitch = (rcvOptionData.isBillable() ? 'Y' : 'N');
					if (rcvOptionData.getReceiverAddress() != null) {
						// The list text includes its brackets and ", " separators, and these count
						// toward the 255-character check.
						dsXLog.sReceiverEdiAddresses = Arrays.asList(rcvOptionData.getReceiverAddress()).toString();
										if (dsXLog.sReceiverEdiAddresses.length() > 255)
											dsXLog.sReceiverEdiAddresses = dsXLog.sReceiverEdiAddresses.substring(0,254);
					}
					if (rcvOptionData.getSenderAddress() != null) {
						dsXLog.sSenderEdiAddresses = Arrays.asList(rcvOptionData.getSenderAddress()).toString();
										if (dsXLog.sSenderEdiAddresses.length() > 255)
											dsXLog.sSenderEdiAddresses = dsXLog.sSenderEdiAddresses.substring(0,254);
					}
					if (rcvOptionData.getSenderOrReceiverAddress() != null) {
						dsXLog.sEdiAddresses = Arrays.asList(rcvOptionData.getSenderOrReceiverAddress()).toString();
										if (dsXLog.sEdiAddresses.length() > 255)
											dsXLog.sEdiAddresses = dsXLog.sEdiAddresses.substring(0,254);
					}
					if (rcvOptionData.getSegmentTerminator() != null) {
						dsXLog.sReceiverSegTerm = new String(rcvOptionData.getSegmentTerminator());
										// The column holds at most 5 characters; a longer
										// terminator keeps only its first 5.
										if (dsXLog.sReceiverSegTerm.length() > 5)
											dsXLog.sReceiverSegTerm = dsXLog.sReceiverSegTerm.substring(0,5);
					}
					if (rcvOptionData.isPadInterchange() != null)
						dsXLog.cIntWrap = (rcvOptionData.padInterchange() ? 'Y' : 'N' ); 
					if (rcvOptionData.isPadBlock() != null)
						dsXLog.cDataWrap = (rcvOptionData.padBlock() ? 'Y' : 'N' ); 
					dsXLog.nRecLength = rcvOptionData.getMaxRecLength();
					if (rcvOptionData.getInterchangeSeperator() != null) {
						dsXLog.sIntSeparator = new String(rcvOptionData.getInterchangeSeperator());
										if (dsXLog.sIntSeparator.length() > 5)
											dsXLog.sIntSeparator = dsXLog.sIntSeparator.substring(0,5);
					}
					// capture the receive option type
					dsXLog.nReceiveOptionType = rcvOption;
					dsXLog.sCorrelationID = rcvOptionData.getCorrelationID();
					dsXLog.sParentEventID = rcvOptionData.getParentEventID();
				}
				// Any failure while filling or inserting the row becomes ReceiveException, and the
				// receive never starts.
				dsXLog.insert();
			} catch (Exception ex) {
				String msg = "Could not create XLOG table entry for receive operation for userID ["+userID+"] and sessionID ["+sessionID+"]";
				ICSLogger.fatal(sessionID, userID, msg, ex);
				throw new ReceiveException(msg);	
			}

			// read back the newly inserted row
			try {
				long userNo = dsXLog.lUserNo;
				long logNo = dsXLog.lLogNo;
				// The row must be found again by the user and log numbers just written; a miss is
				// handled the same as a select exception.
				if (!dsXLog.select(userNo, logNo)) {
					String msg = "Could not select new XLOG table entry for receive operation by userNo ["+userNo+"] and logNo ["+logNo+"] for userID ["+userID+"] and sessionID ["+sessionID+"]";
					ICSLogger.fatal(sessionID, userID, msg);
					throw new ReceiveException(msg);
				}
				
			} catch (Exception ex) {
				String msg = "Could not select new XLOG table entry for receive operation for userID ["+userID+"] and sessionID ["+sessionID+"]";
				ICSLogger.fatal(sessionID, userID, msg, ex);
				throw new ReceiveException(msg);
			}
		}

		// set for the receive stored procedure
		userSession.setILog(dsXLog.lLogNo);
	} 
	
}
