package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.dsm.DSMKey;
import com.selravia.dsm.DSMKeyFormatException;
import com.selravia.dsm.DSMRetentionPolicy;
import com.selravia.ejb3.remote.DSMService;
import com.selravia.ics.dctsp.DCTSTransactionHelper;
import com.selravia.ics.exceptions.InvalidInternalUserNumberException;
import com.selravia.ics.exceptions.ResourceLockedException;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.EntFileHelper;
import com.selravia.ics.j2ee.db.ICSXADBConnection;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ICTableListener;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.TradanetServiceTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.rac.RACUtil;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.TransactionHelper;
import com.selravia.ics.otx.OTXDataSource;
import com.selravia.ics.tip.Address;
import com.selravia.ics.tip.ECAddress;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.DateHelper;
import com.selravia.ics.valueobjects.CopyPBEventTO;
import com.selravia.ics.valueobjects.UserProfile;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class TransactionQueueEventJob extends QueueEventJob {
	private static final char C_STORAGEBILLING_SENDER = 'S';
	private static final char C_STORAGEBILLING_RECEIVER = 'R';

	/* ICSService properties values */
	private int icBillingFreeStorageDays = 3;
	private boolean bBillStorageFeesEnabled = true;
	//Default transaction timeout is zero seconds which will set (transaction-timeout)
	// to the container's default
	private int transQueueTransTimeoutSecs = 0;
	private Date dtStorageFeesActivated = null;
	private int storageFeeEventCode;
	private int defaultMinRetentionDays = 12;
	private Properties envDSMService = null;

	/**
	 * Class to track failed IC updates from the listener
	 */
	private class FailedICCount {
		private int failedICs;

		public FailedICCount() {
		}

		public void increment() {
			failedICs++;
		}

		public int getFailedICCount() {
			return failedICs;
		}
	}

	public TransactionQueueEventJob() {
		ICSServiceProperties serviceProps = null;
		try {
			// If the properties can't be loaded at all, every field keeps its initializer value.
			// The storage fee code stays 0 and no remote DSM context is set up.
			serviceProps = new ICSServiceProperties();
		} catch (Exception ex) {
			ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain ICSService.properties, default values will be used instead.", ex);
		}
		
		if (serviceProps != null) {
			try {
				icBillingFreeStorageDays = serviceProps.getIntegerProperty("BillingFreeStorageDays");
			} catch (Exception ex) {
				// Each catch restores the default explicitly, so one bad property does not affect
				// the others.
				icBillingFreeStorageDays = 3;
				ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain value for billing free storage days from ICSService properties, defaulting to 3.", ex);
			}
			
			try {
				storageFeeEventCode = serviceProps.getIntegerProperty("StorageFeesEventCode");
			} catch (Exception ex) {
				storageFeeEventCode = 0;
				ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain value for storage fee event code from ICSService properties, defaulting to 0.", ex);
			}
			
			try {
				bBillStorageFeesEnabled = serviceProps.getBooleanProperty("BillStorageFeesEnabled");
			} catch (Exception ex) {
				bBillStorageFeesEnabled = true;
				ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain value for billing storage fees enabled from ICSService properties, defaulting to true.", ex);
			}
			
			try {
				transQueueTransTimeoutSecs = serviceProps.getIntegerProperty("TransactionQueueTransactionTimeoutSecs");
			} catch (Exception ex) {
				transQueueTransTimeoutSecs = 0;
				ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain value for transaction queue transaction timeout secs from ICSService properties, defaulting to 0.", ex);
			}
			
			try {
				String sStorageFeesActivated = serviceProps.getProperty("StorageFeesActivated");
				if ((sStorageFeesActivated != null) && (sStorageFeesActivated.length() > 0)) {
					// The pattern expects eight digits with no separators: month, day, four-digit
					// year. Parsing is lenient by default.
					SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");
					dtStorageFeesActivated = sdf.parse(sStorageFeesActivated);
				}
			} catch (Exception ex) {
				dtStorageFeesActivated = null;
				ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain value for storage fees activated or could not parse date using MM/DD/YYYY format. No storage fees will be calculated.", ex);
			}

			try {
				defaultMinRetentionDays = serviceProps.getIntegerProperty("DefaultMinRetentionDays");
			} catch (Exception ex) {
				defaultMinRetentionDays = 12;
				ICSLogger.warn(0L, "SYSTEM", "TransactionQueueEventJob - Could not obtain value for defaultMinRetentionDays from ICSService properties, defaulting to 12.", ex);
			}
			
			// Lookup in the Remote DSMService.
			String dsmURL = null;
			try {
				dsmURL = serviceProps.getPropertyNoWarn("DSMServiceURL");
			} catch (Exception e) {
				dsmURL = null;
			}
			// Remote DSM retention updates happen only when DSMServiceURL is set. A failure
			// reading the principal or credentials disables them as well.
			if (dsmURL != null) {
				envDSMService = new Properties();
				try {
					envDSMService.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
					envDSMService.put(Context.PROVIDER_URL, dsmURL);
					envDSMService.put(Context.SECURITY_PRINCIPAL, serviceProps.getProperty("DSMServicePrincipal"));
					envDSMService.put(Context.SECURITY_CREDENTIALS, serviceProps.getProperty("DSMServiceCredentials"));
				} catch (Exception e) {
					ICSLogger.error(0L, "SYSTEM", "TransactionQueueEventJob - Error caught trying to load remote DSMService context properties. Error: " + e, e);
					envDSMService = null;
				}
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append("TransactionQueueEventJob - Initialization: Properties [");
			sb.append("BillingFreeStorageDays=" + icBillingFreeStorageDays);
			sb.append(", ");
			sb.append("BillStorageFeesEnabled=" + bBillStorageFeesEnabled);
			sb.append(", ");
			sb.append("StorageFeesActivated=" + dtStorageFeesActivated);
			sb.append(", ");
			sb.append("StorageFeesEventCode=" + storageFeeEventCode);
			sb.append(", ");
			sb.append("DefaultMinRetentionDays=" + defaultMinRetentionDays);
			sb.append("]");
			ICSLogger.info(0L, "SYSTEM", sb.toString());
		}
	}

	@Override
	public boolean process(BaseQueueEvent event) {
		int tryCount = 0;
		List retVal = null;
		boolean racRetry;
		do {
			racRetry = false;
			retVal = processLogic(event);
			// We need to increase the try count here regardless if it fails.
			// If we didn't do this, we would never stop retrying the transaction.
			racRetry = retVal.size() == 2 && RACUtil.getRetrySQLException((SQLException)retVal.get(1), ++tryCount);
		} while (racRetry);

		if (retVal != null && !retVal.isEmpty()) {
			return ((Boolean)retVal.get(0)).booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Processes the transaction event within a user transaction.
	 * 
	 * @param event
	 * @return a list holding the Boolean remove-from-queue flag and optionally the SQLException encountered
	 */
	private List processLogic(BaseQueueEvent event) {
		// Only interested value Boolean.TRUE is we can remove the event
		// from the queue because it was successfully processed and
		// the other is optional, will be the SQLException (if any) which
		// needs to be sent back to process(BaseQueueEvent )
		List retVal = new ArrayList();

		SQLException retSE = null;
		UserTransaction userTrans = null;
		boolean bRemoveEventFromQueue = false;
		boolean bProcessThisXLOG = false;
		TransactionHelper.TransactionEventData eventData = (TransactionHelper.TransactionEventData)event.getSerializableObject();
		ICSXADBConnection dbConn = null;
		ICSUserSession userSession = eventData.getUserSession();
		int transType = eventData.getTransType();
		// Create ICSXADBConnection
		try {
			// Failing here returns before any transaction is begun, so there is nothing to roll
			// back.
			dbConn = new ICSXADBConnection();
		} catch (Exception exDBCon) {
			ICSLogger.fatal(userSession.getSessionID(), "SYSTEM",
					"TransactionQueueEventJob.process - Could not obtain an ICSXADBConnection to process transaction for user number ["
							+ userSession.getInternalUserNumber() + "] and log number [" + userSession.getILog() + "]",
					exDBCon);
			// Only interested value Boolean.TRUE is we can remove the event
			// from the queue because it was successfully processed
			retVal.add(Boolean.FALSE);
			return retVal;
		}
		// Create UserTransaction
		InitialContext ctx = null;
		try {
			ctx = new InitialContext();
			userTrans = (UserTransaction)ctx.lookup("javax.transaction.UserTransaction");
			userTrans.setTransactionTimeout(transQueueTransTimeoutSecs);
			userTrans.begin();
		} catch (Exception exUserTrans) {
			ICSLogger.fatal(userSession.getSessionID(), "SYSTEM",
					"TransactionQueueEventJob.process - Could not obtain a javax.transaction.UserTransaction to process transaction for user number ["
							+ userSession.getInternalUserNumber() + "] and log number [" + userSession.getILog() + "]",
					exUserTrans);
			// Only interested value Boolean.TRUE is we can remove the event
			// from the queue because it was successfully processed
			retVal.add(Boolean.FALSE);
			return retVal;
		} finally {
			// The naming context is closed on both success and failure of the lookup.
			closeContext(ctx);
		}

		// Obtain the XLOG with an update lock
		XLogTable xlog = new XLogTable(dbConn);
		try {
			// The XLOG row is read with an update lock. Only status 'T' is processed. A missing
			// row or any other status removes the event and commits a transaction that changed
			// nothing.
			if (!xlog.selectWithLock(userSession.getInternalUserNumber(), userSession.getILog())) {
				ICSLogger.error(userSession.getSessionID(), "SYSTEM",
						"TransactionQueueEventJob.process - Could not find XLOG row to process transaction for user number ["
								+ userSession.getInternalUserNumber() + "] and log number [" + userSession.getILog() + "]");
				// Remove the event from the queue
				// there is no work to be done and there is no
				// SQLException to return
				bProcessThisXLOG = false;
				bRemoveEventFromQueue = true;
			} else if (xlog.cStatus != 'T') {
				ICSLogger.error(userSession.getSessionID(), "SYSTEM",
						"TransactionQueueEventJob.process - Transaction is not owned by SYSTEM, found XLOG status of ["
								+ xlog.cStatus + "] for user number [" + userSession.getInternalUserNumber() + "] and log number ["
								+ userSession.getILog() + "]");
				// Remove the event from the queue
				// there is no work to be done and there is no
				// SQLException to return
				bProcessThisXLOG = false;
				bRemoveEventFromQueue = true;
			} else {
				// The row is properly locked and owned by SYSTEM, process it
				// Remove the event from the queue if it is a
				// successful run or a lost but expected condition.
				bProcessThisXLOG = true;
				bRemoveEventFromQueue = true;
			}
		} catch (ResourceLockedException exLocked) {
			// Leave it on the queue
			// there is work to be done and there is no SQLException
			// to return
			ICSLogger.error(userSession.getSessionID(), "SYSTEM",
					"TransactionQueueEventJob.process - XLOG row is locked by another transaction for user number ["
							+ userSession.getInternalUserNumber() + "] and log number [" + userSession.getILog()
							+ "]. Leaving event on queue", exLocked);
			// Leave the event on the queue
			bProcessThisXLOG = false;
			bRemoveEventFromQueue = false;
		} catch (SQLException exSQL) {
			// Leave it on the queue, we got an error other than a lock error when trying to get the lock
			ICSLogger.error(userSession.getSessionID(), "SYSTEM",
					"TransactionQueueEventJob.process - Error encountered obtaining XLOG to process transaction for user number ["
							+ userSession.getInternalUserNumber() + "] and log number [" + userSession.getILog()
							+ "]. Leaving event on queue", exSQL);
			// Leave the event on the queue
			bProcessThisXLOG = false;
			bRemoveEventFromQueue = false;
			retSE = exSQL;
		}

		// Now based on what was processed and the transaction type, do what needs to be done for each IC based on the session type
		if (bProcessThisXLOG) {
			// Session types other than 'R' and 'S', and unknown transaction types, still leave
			// bProcessThisXLOG and bRemoveEventFromQueue true. The event is removed and an empty
			// transaction is committed.
			if (xlog.cSessionType == 'R') {
				switch (transType) {
				case 1:
					ICSLogger.info(userSession.getSessionID(), "SYSTEM",
							"TransactionQueueEventJob.process - Performing commit of received data for lognum ["
									+ userSession.getILog() + "]");
					try {
						List results = processReceiveCommit(userSession, xlog, dbConn);
						if ((results != null) && (results.size() > 0)) {
							retSE = (SQLException)results.get(0);
						}
						ICSLogger.info(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Successfully performed commit of received data for lognum ["
										+ userSession.getILog() + "]");
					} catch (SQLException ex) {
						ICSLogger.error(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Receive Commit Processing Failed", ex);
						// Leave on the queue
						bRemoveEventFromQueue = false;
						retSE = ex;
					} catch (Exception ex) {
						ICSLogger.error(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Receive Commit Processing Failed", ex);
						// Leave on the queue
						bRemoveEventFromQueue = false;
					}
					break;
				case 2:
					ICSLogger.info(userSession.getSessionID(), "SYSTEM",
							"TransactionQueueEventJob.process - Performing rollback of received data for lognum ["
									+ userSession.getILog() + "]");
					try {
						List results = processReceiveRollback(userSession, xlog, dbConn);
						if ((results != null) && (results.size() > 0)) {
							retSE = (SQLException)results.get(0);
						}
						ICSLogger.info(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Successfully performed rollback of received data for lognum ["
										+ userSession.getILog() + "]");
					} catch (SQLException ex) {
						ICSLogger.error(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Receive Rollback Processing Failed", ex);
						// Leave on the queue
						bRemoveEventFromQueue = false;
						retSE = ex;
					} catch (Exception ex) {
						ICSLogger.error(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Receive Rollback Processing Failed", ex);
						// Leave on the queue
						bRemoveEventFromQueue = false;
					}
					break;
				default:
					ICSLogger.error(userSession.getSessionID(), "SYSTEM",
							"Process transaction queue: Unknown transaction type supplied");
				}
			} else if (xlog.cSessionType == 'S') {
				switch (transType) {
				case 2:
					ICSLogger.info(userSession.getSessionID(), "SYSTEM",
							"TransactionQueueEventJob.process - Performing rollback of sent data for lognum ["
									+ userSession.getILog() + "]");
					try {
						// Rolling back a send only changes the XLOG status; no IC rows are
						// touched.
						xlog.cStatus = 'R';
						xlog.update(true);
					} catch (SQLException ex) {
						ICSLogger.error(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Send Rollback Processing Failed", ex);
						// Leave on the queue
						bRemoveEventFromQueue = false;
						retSE = ex;
					} catch (Exception ex) {
						ICSLogger.error(userSession.getSessionID(), "SYSTEM",
								"TransactionQueueEventJob.process - Send Rollback Processing Failed", ex);
						// Leave on the queue
						bRemoveEventFromQueue = false;
					}
					break;
				default:
					ICSLogger.error(userSession.getSessionID(), "SYSTEM",
							"Process transaction queue: Unknown transaction type supplied");
				}
			}
		}

		// Commit or rollback the user transaction
		try {
			// Commit and removal go together. Whenever the event is left on the queue, every
			// change made in this transaction is rolled back.
			if (bRemoveEventFromQueue) {
				userTrans.commit();
			} else {
				userTrans.rollback();
			}
		} catch (Exception exUserTrans) {
			ICSLogger.fatal(userSession.getSessionID(), "SYSTEM",
					"TransactionQueueEventJob.process - Failure committing / rollingback javax.transaction.UserTransaction after processing transaction for user number ["
							+ userSession.getInternalUserNumber() + "] and log number [" + userSession.getILog() + "]",
					exUserTrans);
			// Only interested value Boolean.TRUE is we can remove the event
			// from the queue because it was successfully processed
			retVal.add(Boolean.FALSE);
			return retVal;
		}

		// Now return true if the event should be removed from the queue, false if it should not
		retVal.add(Boolean.valueOf(bRemoveEventFromQueue));
		// Add optional retSE, SQLException to be sent back to process(BaseQueueEvent )
		if (retSE != null) {
			retVal.add(retSE);
		}
		return retVal;
	}

	/**
	 * Marks the pending received IC's as pulled, sets their retention, generates billing and DCTS events
	 * and commits the XLOG.
	 * 
	 * @throws Exception
	 */
	private List processReceiveCommit(final ICSUserSession userSession, XLogTable xlog,
			final ICSXADBConnection dbConn) throws Exception {
		List retVal = new ArrayList();
		final UserProfile userProfile = userSession.getUserProfile();
		int mbRetention = 0;
		int uNodeType = 0;
		int TNMessageAgingAll = 0;
		Date uInitialized = null;
		TimeZone tzBilling = null;
		/*
		 * Obtain all the users variables, we need to do this as the user could have expired items, but we
		 * still need to process these transactions and ensure that we bill for them and set the
		 * retention correctly.
		 */
		// Get the user mailbox retention
		UsersTableHelper usersTable = new UsersTableHelper(dbConn);
		NodeTableHelper nodeTableHelper = new NodeTableHelper();
		try {
			mbRetention = usersTable.getMailboxRetention(userSession.getInternalUserNumber());
		} catch (Exception ex) {
			mbRetention = 0;
			ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(),
					"TransactionQueueEventJob.processReceiveCommit - Could not obtain value for mailbox retention for user ["
							+ userSession.getInternalUserNumber() + "], defaulting to 0.", ex);
		}
		// Get the users node type
		try {
			// The node number is the internal user number divided by one million, with the
			// remainder dropped. For example, 12345678 gives node 12.
			int node = (int)(userSession.getInternalUserNumber() / 1000000);
			uNodeType = nodeTableHelper.getNodeType(node);
		} catch (Exception ex) {
			uNodeType = 0;
			ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(),
					"TransactionQueueEventJob.processReceiveCommit - Could not obtain users node type for user ["
							+ userSession.getInternalUserNumber() + "], defaulting to 0.", ex);
		}
		// Get the users initialized date
		try {
			uInitialized = usersTable.getUserInitialized(userSession.getInternalUserNumber());
		} catch (Exception ex) {
			uInitialized = null;
			ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(),
					"TransactionQueueEventJob.processReceiveCommit - Could not obtain users initialized date for user ["
							+ userSession.getInternalUserNumber() + "].", ex);
		}
		// Get the users billing timezone
		try {
			tzBilling = usersTable.getBillingTimeZone(userSession.getInternalUserNumber());
		} catch (Exception ex) {
			// Billing date arithmetic falls back to GMT when the user's zone can't be read. That
			// can shift day boundaries, and so the bill-day counts.
			tzBilling = TimeZone.getTimeZone("GMT");
			ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(),
					"TransactionQueueEventJob.processReceiveCommit - Could not obtain users billing time zone for user ["
							+ userSession.getInternalUserNumber() + "], defaulting to GMT.", ex);
		}
		// If the user is a TradanetServiceUser get their service msg aging all
		if ((userProfile != null) && userProfile.isTradanetServiceUser()) {
			String tradanetService = null;
			try {
				tradanetService = usersTable.getTradanetService(userSession.getInternalUserNumber());
			} catch (Exception ex) {
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
						"TransactionQueueEventJob.processReceiveCommit - Could not obtain users tradanet service for user ["
								+ userSession.getInternalUserNumber() + "].", ex);
			}
			// Tradanet user has no tradanet service, they should have had one, this is a major error
			// log it, but we must continue, dates will be off as we'll assume msg aging all was zero
			if (tradanetService != null) {
				try {
					TradanetServiceTableHelper tradanetHelper = new TradanetServiceTableHelper(dbConn);
					if (tradanetHelper.select(tradanetService)) {
						// we have the entry, now get the required values and continue processing the thread
						TNMessageAgingAll = tradanetHelper.nMessageAgeingAll;
					}
				} catch (Exception ex) {
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
							"TransactionQueueEventJob.processReceiveCommit - Could not obtain value of message aging all for tradanet service: ["
									+ tradanetService + "].", ex);
				}
			} else {
				ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(),
						"TransactionQueueEventJob.processReceiveCommit - Could not obtain users tradanet service or tradanet service was null for user ["
								+ userSession.getInternalUserNumber()
								+ "]. Message aging value will remain zero for this transaction.");
			}
		}
		// These copies are final so the anonymous listener below can read them.
		final int icRetention = mbRetention;
		final int usersNodeType = uNodeType;
		final Date userInitialized = uInitialized;
		final TimeZone ftzBilling = tzBilling;
		final int tradanetMessageAgingAll = TNMessageAgingAll;
		// A mutable holder is used because the listener cannot assign to a local counter.
		final FailedICCount failedICCount = new FailedICCount();
		// Loop through pending received IC's
		ICTable icTable = new ICTable(dbConn);
		icTable.selectPendingReceived(userSession.getInternalUserNumber(), userSession.getILog(), new ICTableListener() {
			public boolean onFetched(ICTable ic) {
				boolean allowExtractCopyPBGen = true;
				// Capture the previous receive date before it is overwritten below. It feeds the
				// billing calculation, where null means this is the first pickup and the storage
				// period is counted from the mailbox date instead.
				Date dtLastReceived = ic.dtReceived;
				// The extract count is incremented before the row is written. The rollback path
				// relies on this: a count of 0 there means the IC was never committed as received.
				ic.lExtractCount += 1;
				ic.cStatus = 'P';
				// Obtain the date received in GMT, do not use the billing timezone
				Calendar calInstance = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

				ic.dtReceived = calInstance.getTime();
				// Set the first receive date if we dont have one
				if (ic.dtFirstReceived == null) {
					ic.dtFirstReceived = ic.dtReceived;
				}
				// A Tradanet service user's IC at location 'E' is moved to 'I'. The DCTS receive
				// event below is then still sent, but the extract COPYPB is suppressed through
				// allowExtractCopyPBGen.
				if ((userProfile != null) && userProfile.isTradanetServiceUser() && (ic.cServiceLocation == 'E')) {
					ic.cServiceLocation = 'I';
					allowExtractCopyPBGen = false;
				}
				DSMKey dsmKey = null;
				try {
					dsmKey = new DSMKey(ic.sSendDataFileName);
				} catch (DSMKeyFormatException e1) {
					// It is conceivable that the file name is not a DSMKey.
					dsmKey = null;
				}

				//Lets set the updated expiration date if the IC is in DSMService.
				if (dsmKey != null) {
					Calendar calCurReceive = new GregorianCalendar(ftzBilling);
					Calendar calMailboxed = new GregorianCalendar(ftzBilling);
					calMailboxed.setTime(ic.dtSent);
					// Tradanet users with no mailbox retention expire at mailbox date plus the
					// service's message aging. That aging is 0 when the service lookup failed,
					// which makes the expiration the mailbox date itself.
					if ((userProfile != null) && userProfile.isTradanetServiceUser() && (icRetention == 0)){
						//For Tradanet Service user with defined message aging, add that to the mailbox date.
						calMailboxed.add(Calendar.DAY_OF_MONTH, tradanetMessageAgingAll);
						ic.dtExpirationDate = calMailboxed.getTime();
					} else {
						/* Set retention either to default minimum days from mailbox date or retention days from current receive(pickup)
						 * date, whichever is longer.
						 */
						calMailboxed.add(Calendar.DAY_OF_MONTH, defaultMinRetentionDays);
						calCurReceive.setTime(ic.dtReceived);
						calCurReceive.add(Calendar.DAY_OF_MONTH, icRetention);
						// The later of the two dates wins. For example, with a minimum of 12 and a
						// retention of 5, mailboxed on day 1 and picked up on day 10: day 13
						// against day 15 gives day 15. On a tie the receive-based date is used; it
						// has the same value.
						if (calMailboxed.after(calCurReceive)) {
							ic.dtExpirationDate = calMailboxed.getTime();							
						} else {
							ic.dtExpirationDate = calCurReceive.getTime();
						}
					}
				}
				
				// Any IC update failure makes the whole commit throw after the loop. processLogic
				// catches that as a non-SQL exception, so the user transaction is rolled back, the
				// event stays queued and no RAC retry is attempted.
				try {
					ic.update();
				} catch (SQLException exSQL) {
					// Keep track of the failures
					retVal.add(exSQL);
					failedICCount.increment();
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
							"TransactionQueueEventJob.processReceiveCommit - Error encountered trying to update IC with serviceref ["
									+ ic.sServiceRef + "] to pulled status", exSQL);
					return false;
				}

				//Lets set the updated expiration date in DSM.
				if ((dsmKey != null) && (envDSMService != null)) {
					try {
						InitialContext ctx = new InitialContext(envDSMService);
						try {
						DSMService dsmService = (DSMService)ctx.lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
						dsmService.modifyRetention(dsmKey, DSMRetentionPolicy.getDSMRetentionPolicyBasedOnExpirationDate(ic.dtExpirationDate));
						} finally {
						ctx.close();
						}

						ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
							    "TransactionQueueEventJob.processReceiveCommit - Set retention date to [ " + 
											ic.dtExpirationDate + "] in DSM for DSM key [ " + dsmKey + "].");
					}
					catch (Exception e) {
						ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
								"TransactionQueueEventJob.processReceiveCommit - Error encountered trying to set expiration date to [" +
								ic.dtExpirationDate + "] for DSM item [" + ic.sSendDataFileName + "] in DSM. Error: " + e, e);
					}
				}
	
				// Determine if we need to generate a billing event for this interchange
				boolean bGenerateBillingEvent = false;
				// Only ICs with a positive character count are considered, and only while
				// BillStorageFeesEnabled is true.
				if ((ic.lCharCount > 0) && bBillStorageFeesEnabled) {
					if (usersNodeType == 1) {
						ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
								"TransactionQueueEventJob.processReceiveCommit - User is a Mark 3 node type, generate billing event will be enabled.");
						bGenerateBillingEvent = true;
					} else if (usersNodeType == 3) {
						// ICS node type users are billed only if both dates are known and the
						// activation date is strictly before initialization. An unset or
						// unparsable StorageFeesActivated therefore disables billing for all of
						// them.
						if ((dtStorageFeesActivated != null) && (userInitialized != null)) {
							Calendar calStorageFeesActivated = new GregorianCalendar();
							Calendar calUserInitialized = new GregorianCalendar();
							calStorageFeesActivated.setTime(dtStorageFeesActivated);
							calUserInitialized.setTime(userInitialized);
							if (calStorageFeesActivated.before(calUserInitialized)) {
								ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
										"TransactionQueueEventJob.processReceiveCommit - User is a ICS node type who is initialized after storage fee activation, generate billing event will be enabled.");
								bGenerateBillingEvent = true;
							} else {
								ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
										"TransactionQueueEventJob.processReceiveCommit - User is a ICS node type but was initialized before storage fee activation, generate billing event will not be enabled.");
							}
						} else {
							ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
									"TransactionQueueEventJob.processReceiveCommit - User is an ICS node type but either the users initialization date is undefined or the storage fee activation date is undefined, generate billing event will not be enabled.");
						}
					} else {
						ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
								"TransactionQueueEventJob.processReceiveCommit - User is not a Mark 3 node type or an ICS node type, generate billing event will not be enabled.");
					}
				}

				// This check comes after the node-type decision on purpose: any non-blank billing
				// appl ID always cancels the event, whatever the node type or initialized date.
				if ((userProfile != null) && (userProfile.getBillApplId() != null)
						&& (userProfile.getBillApplId().trim().length() > 0)) {
					// The user appears on a Billing File and as such all fees are billed on the basis
					// of the billing file, this is true regardless of the user's appl id, node type,
					// or initialized date.
					bGenerateBillingEvent = false;
					ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
							"TransactionQueueEventJob.processReceiveCommit - User has billing appl ID of: ["
									+ userProfile.getBillApplId().trim() + "], generate billing event will not be enabled.");
				}
				// If we have determined a billing event should be generated, do it here
				if (bGenerateBillingEvent) {
					MetaData metaData = new MetaData();
					metaData.setExtractedDateTime(ic.dtReceived);
					metaData.setMailboxDateTime(ic.dtSent);
					metaData.setServiceReference(ic.sServiceRef);
					// Data types other than 'B', 'E' and 'X' leave the metadata data type unset.
					switch (ic.cDataType) {
					case 'B':
						metaData.setDataType(2);
						break;
					case 'E':
						metaData.setDataType(1);
						break;
					case 'X':
						metaData.setDataType(3);
						break;
					}
					metaData.setApplicationReference(ic.sDocType);
					metaData.setSNRF(ic.sControlNumber);
					metaData.setSenderILog(ic.lSenderLogNo + "");
					metaData.setReceiverAddress(new ECAddress(ic.sReceiverEDIAddress, ic.sReceiverEDIAddressQual));
					metaData.setSenderAddress(new ECAddress(ic.sSenderEDIAddress, ic.sSenderEDIAddressQual));

					generateBillingEventForIC(userSession, metaData, ic.lCharCount, dtLastReceived, icRetention,
							ftzBilling, icBillingFreeStorageDays, ic.cStorageBillingSplit);
				}
				// Update EntFile last pick up date
				EntFileHelper.updateLastReceivedDate(ic.dtReceived, ic.sServiceRef, ic.sIntServiceRef);
		
				// DCTS : Send Receive notification to DCTS
				if (ic.cServiceLocation == 'I') {
					sendDCTSEvent(userSession, ic);
				
					if ( allowExtractCopyPBGen ) {
						ECAddress sender = new ECAddress(ic.sSenderEDIAddress, ic.sSenderEDIAddressQual);
						ECAddress receiver = new ECAddress(ic.sReceiverEDIAddress, ic.sReceiverEDIAddressQual);
						CopyPBEventTO pb = new CopyPBEventTO();
						pb.setSenderAddress(sender.toString());
						pb.setReceiverAddress(receiver.toString());
						pb.setControlNumber(ic.sControlNumber);
						pb.setStatus(0);
						pb.setType("2");
						pb.setApplicationReference(ic.sDocType);
						pb.setDateTime(new Date());
						pb.setConnectionType(" ");
						pb.setServiceReference(ic.sServiceRef);
						pb.setViaAgent(" ");
						pb.setAdditionalInfo("N");					
						ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), 
										"TransactionQueueEventJob.processReceiveCommit - Generating EXT COPYPB for sender address: ["
											+ sender + "] and receiver address: [" + receiver + "] and service ref: ["
											+ ic.sServiceRef + "].");								
						// A COPYPB failure is only logged; the IC stays pulled.
						OTXDataSource otxDS = null;
						try {
								otxDS = new OTXDataSource(ic.lReceiverUserNo);
								otxDS.connect();
								otxDS.sendCopyPB(pb);
								otxDS.close();
						}
						catch (Exception exCopyPb) {
								if (otxDS != null)
									otxDS.close();
								ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
													"TransactionQueueEventJob.processReceiveCommit - Error sending EXT COPYPB "
														+ "for sender address: [" 
														+ sender + "] and receiver address: [" + receiver + "] and service ref: [" + ic.sServiceRef + 
														"]. Error: "+ exCopyPb, exCopyPb);
						}
					}				
				}
				return true;
			}// end interchange processing callback
		});

		// If we encountered any failed IC updates, throw an exception and rollback the transaction
		if (failedICCount.getFailedICCount() > 0) {
			// Thrown after the loop so every fetched IC is attempted and logged before the
			// transaction is abandoned.
			throw new Exception(failedICCount.getFailedICCount() + " IC rows were not sucessfully updated");
		}

		// Update XLOG to committed
		xlog.cStatus = 'C';
		xlog.update(true);

		/*
		 * return the exception(s) so this information can be sent back to the process(BaseQueueEvent ) for logging and
		 * so the errant interchanges can be inspected.
		 */
		return retVal;
	}

	/**
	 * Marks the pending received IC's as rolled back and rolls back the XLOG.
	 * 
	 * @throws Exception
	 */
	private List processReceiveRollback(final ICSUserSession userSession, XLogTable xlog, ICSXADBConnection dbConn)
			throws Exception {
		List retVal = new ArrayList();
		final FailedICCount failedICCount = new FailedICCount();
		// Loop through pending received IC's
		ICTable icTable = new ICTable(dbConn);
		icTable.selectPendingReceived(userSession.getInternalUserNumber(), userSession.getILog(), new ICTableListener() {
			public boolean onFetched(ICTable ic) {
				ic.cStatus = 'R';
				try {
					ic.update();
				} catch (SQLException exSQL) {
					// Keep track of the failures
					retVal.add(exSQL);
					failedICCount.increment();
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
							"TransactionQueueEventJob.processReceiveRollback - Error encountered trying to update IC with serviceref ["
									+ ic.sServiceRef + "] to rolled back status", exSQL);
					return false;
				}
				// The rollback path does not increment the extract count, so 0 here means this IC
				// was never successfully picked up before.
				if (ic.lExtractCount == 0) {
					// For the first extract that was rolled back, we want to
					// remove the "last received" date from EntFile.
					EntFileHelper.updateLastReceivedDate(null /*no receipt*/, ic.sServiceRef, ic.sIntServiceRef);
				}
				return true;
			}
		});

		// If we encountered any failed IC updates, throw an exception and rollback the transaction
		if (failedICCount.getFailedICCount() > 0) {
			throw new Exception(failedICCount.getFailedICCount() + " IC rows were not sucessfully updated");
		}

		// Update XLOG to rolled back
		xlog.cStatus = 'R';
		xlog.update(true);

		/*
		 * return the exception(s) so this information can be sent back to the process(BaseQueueEvent ) for logging and
		 * so the errant interchanges can be inspected.
		 */
		return retVal;
	}

	/**
	 * This method will use the billing EEE queue to generate a billing event for an IC.
	 */
	private void generateBillingEventForIC(ICSUserSession userSession, MetaData metaData, long charCount,
			Date lastReceived, int icRetention, TimeZone tzBilling, int icBillingFreeStorageDays, char storageBillingSplit) {
		int billDays = 0;
		Date dtExtracted = metaData.getExtractedDateTime();
		Date dtMailboxed = metaData.getMailboxDateTime();
		if (lastReceived == null) {
			// Its first billing event use mailbox date to date extracted plus the free billing days
			Calendar calCurReceive = new GregorianCalendar(tzBilling);
			Calendar calMailboxed = new GregorianCalendar(tzBilling);
			calCurReceive.setTime(dtExtracted);
			calMailboxed.setTime(dtMailboxed);
			// First pickup: days mailboxed plus any retention beyond the free days. For example,
			// with a difference of 4 days, retention 5 and 3 free days, 4 + (5 - 3) = 6 events.
			// With 1 day, retention 0 and 3 free days, the result is -2, so nothing is billed.
			billDays = DateHelper.diff(calCurReceive, calMailboxed)
					+ (icRetention - icBillingFreeStorageDays);
		} else {
			// Its not the first billing event, use last receive date (the receive date from one event prior) to the
			// current date extracted
			Calendar calCurReceive = new GregorianCalendar(tzBilling);
			Calendar calLastReceive = new GregorianCalendar(tzBilling);
			calLastReceive.setTime(lastReceived);
			calCurReceive.setTime(dtExtracted);
			// Later pickups bill only the days since the previous pickup. The retention and
			// free-day allowance are not applied again.
			billDays = DateHelper.diff(calCurReceive, calLastReceive);
		}

		// Zero or negative day counts never produce an event.
		if (billDays > 0) {
			// Only 'S' or 'R' produce a billing event. Any other split value is logged and the IC
			// is not billed.
			if ( (storageBillingSplit != C_STORAGEBILLING_SENDER) && (storageBillingSplit != C_STORAGEBILLING_RECEIVER)) {
				StringBuffer sbTmp = new StringBuffer();
				sbTmp.append("Could not generate billing event for IC with serviceref [");
				sbTmp.append(metaData.getServiceReference());
				sbTmp.append("] IC BillDays [");
				sbTmp.append(billDays);
				sbTmp.append("] Last Receive Date [");
				sbTmp.append(lastReceived);
				sbTmp.append("] Curr Receive Date [");
				sbTmp.append(dtExtracted);
				sbTmp.append("] Mailboxed Date [");
				sbTmp.append(dtMailboxed);
				sbTmp.append("] Mailbox Retention [");
				sbTmp.append(icRetention);
				sbTmp.append("]");
				sbTmp.append(" due to invalid storage billing split value [");
				sbTmp.append(storageBillingSplit);
				sbTmp.append("]");
				
				ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), sbTmp.toString());

			} else {
				Address senderAddress = metaData.getSenderAddress();
				Address receiverAddress = metaData.getReceiverAddress();
				BillingQueueEventData eventData = new BillingQueueEventData();
				eventData.setUserSession(userSession);
				eventData.setServiceRef(metaData.getServiceReference());
				eventData.setBillingCode(storageFeeEventCode);
				// 1 bills the sender, 2 bills the receiver
				eventData.setBillTo((storageBillingSplit == C_STORAGEBILLING_SENDER) 
						? 1 : 2);
				eventData.setCharCount(charCount);
				eventData.setKCRounding(true);
				eventData.setNumberOfEvents(billDays);
				eventData.setReceiverAddress(receiverAddress.getEdiID());
				if (receiverAddress.getEdiQualifier() != null) {
					eventData.setReceiverQualifer(receiverAddress.getEdiQualifier());
				}
				eventData.setSenderAddress(senderAddress.getEdiID());
				if (senderAddress.getEdiQualifier() != null) {
					eventData.setSenderQualifier(senderAddress.getEdiQualifier());
				}
				eventData.setSnrf(metaData.getSNRF());
				eventData.setAprf(metaData.getApplicationReference());
				eventData.setIlog(metaData.getSenderILog());
				eventData.setMailboxed(metaData.getMailboxDateTime());
				BillingQueueEvent billingQueueEvent = new BillingQueueEvent(eventData);
	
				// place on queue
				EEEQueueManager.startEvent(EEEQueueManager.getDefaultBillingQueue(), billingQueueEvent);
	
				StringBuffer sbTmp = new StringBuffer();
				sbTmp.append("Generated billing event for IC with serviceref [");
				sbTmp.append(metaData.getServiceReference());
				sbTmp.append("] IC BillDays [");
				sbTmp.append(billDays);
				sbTmp.append("] Last Receive Date [");
				sbTmp.append(lastReceived);
				sbTmp.append("] Curr Receive Date [");
				sbTmp.append(dtExtracted);
				sbTmp.append("] Mailboxed Date [");
				sbTmp.append(dtMailboxed);
				sbTmp.append("] Mailbox Retention [");
				sbTmp.append(icRetention);
				sbTmp.append("]");
				
				ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), sbTmp.toString());
			}
		} else {
			StringBuffer sbTmp = new StringBuffer();
			sbTmp.append("No billing event generated for IC with serviceref [");
			sbTmp.append(metaData.getServiceReference());
			sbTmp.append("] IC BillDays [");
			sbTmp.append(billDays);
			sbTmp.append("] Last Receive Date [");
			sbTmp.append(lastReceived);
			sbTmp.append("] Curr Receive Date [");
			sbTmp.append(dtExtracted);
			sbTmp.append("] Mailboxed Date [");
			sbTmp.append(dtMailboxed);
			sbTmp.append("] Mailbox Retention [");
			sbTmp.append(icRetention);
			sbTmp.append("], due to billing days being less than or equal to 0.");
			
			ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), sbTmp.toString());
		}
	}

	/**
	 * Sends a receive notification for the interchange to DCTS.
	 * 
	 * @param userSession
	 * @param ic
	 */
	private void sendDCTSEvent(ICSUserSession userSession, ICTable ic) {

		String senderUserId = "";
		
		// Build the sender user id from the sender's internal user number
		try {
			// An invalid sender user number does not stop the notification; an empty sender id is
			// sent instead.
			senderUserId = CatalogTableHelper.buildUserNumber( ic.lSenderUserNo);
		}
		catch ( InvalidInternalUserNumberException exInvalid){
			senderUserId = "";
		}
						
		String senderQualifiedAddress = AddressUtilities.combineAddress(ic.sSenderEDIAddress, ic.sSenderEDIAddressQual);

		String receiverQualifiedAddress = AddressUtilities.combineAddress(ic.sReceiverEDIAddress, ic.sReceiverEDIAddressQual);

		try {

			DCTSTransactionHelper.queueDCTSTransaction(senderUserId, 
													   "", 
													   senderQualifiedAddress, 
													   receiverQualifiedAddress, 
													   ic.lSenderSessionID, 
													   ic.lSenderLogNo, 
													   ic.sDocType, 
													   ic.sControlNumber, 
													   ic.nSenderICPosition, 
													   ic.sControlDate, 
													   ic.sControlTime, 
													   ic.sFormatName, 
													   ic.sFormatVersion, 
													   MetaData.getDataStandardFromEnvelope(ic.sEnvelopeType), 
													   ic.nErrorCode, 
													   ic.lCharCount, 
													   Long.parseLong(ic.sServiceRef), 
													   Long.parseLong(ic.sIntServiceRef), 
													   ic.dtReceived,
													   null, 
													   null, 
													   ic.sMFile, 
													   ic.lExtractCount);
		}
		catch (Exception ex) {
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), 
					   			"TransactionQueueEventJob.sendDCTSEvent - Error occurred during DCTS event ping. This may affect reporting for this interchange being processes. Error: "
					   			+ ex, ex);
		}
	}
}
