/*
 * Implements a session EJB that fronts the interchange service. It authenticates users directly,
 * through proxy accounts from the credential table, or by address. It receives interchanges either
 * as a stream EJB or through a callback handler, sends files or stored data through the send
 * service, and builds and retrieves per-user reports. It also lists mailbox contents and replays
 * incomplete sends. Nearly every public operation first binds the caller's session to
 * threadSessionContext and, where the messaging host is involved, calls setTipProperties, which
 * loads serviceProps and publishes host and port as JVM system properties. Receive and report
 * paths keep locks and availability flags consistent with stored data by rolling back, unlocking
 * or deleting rows on failure.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.exceptions.DeleteException;
import com.selravia.ics.exceptions.FileExistsException;
import com.selravia.ics.exceptions.InvalidDeleteOptionDataException;
import com.selravia.ics.exceptions.InvalidInternalUserNumberException;
import com.selravia.ics.exceptions.InvalidReportOptionDataException;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.ReportException;
import com.selravia.ics.exceptions.ReportNotFoundException;
import com.selravia.ics.exceptions.ReportRequestException;
import com.selravia.ics.exceptions.ReportServerSignonException;
import com.selravia.ics.exceptions.ReportServiceNotAvailableException;
import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.exceptions.TranslitTableDoesNotExistException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.CSRUserReports;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.EEEMetricsTable;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.EntFileHelper;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ICTableListener;
import com.selravia.ics.j2ee.db.MailSlot;
import com.selravia.ics.j2ee.db.MailSlotList;
import com.selravia.ics.j2ee.db.MapServiceReferenceHelper;
import com.selravia.ics.j2ee.db.ParametersTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.db.TranslitServiceTableHelper;
import com.selravia.ics.j2ee.db.UserCredTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.icssvcs.ICDeliveryQueue;
import com.selravia.ics.j2ee.icssvcs.ICSSvcsFactory;
import com.selravia.ics.j2ee.icssvcs.ISend;
import com.selravia.ics.j2ee.icssvcs.MultiOutputStream;
import com.selravia.ics.j2ee.icssvcs.OutputStreamContext;
import com.selravia.ics.j2ee.icssvcs.ReceiveHelper;
import com.selravia.ics.j2ee.icssvcs.ReceiveInfo;
import com.selravia.ics.j2ee.jaas.auth.ICSAuthenticationHelper;
import com.selravia.ics.j2ee.jms.dcts.AuthenticationEventValueObject;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.threadmanagement.TGFeedQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.CSRVersionIdentificationService;
import com.selravia.ics.j2ee.util.ESNodeInstance;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.TransactionHelper;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.observers.send.SynchronousSendObserver;
import com.selravia.ics.reports.ICSReports;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitter;
import com.selravia.ics.tip.ECAddress;
import com.selravia.ics.tip.Message;
import com.selravia.ics.tip.MessageListener;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.NoMoreFileException;
import com.selravia.ics.tip.TIPDataSource;
import com.selravia.ics.util.DeleteHelper;
import com.selravia.ics.util.IDGenerator;
import com.selravia.ics.util.StringEncrypter;
import com.selravia.ics.util.TransliterationTable;
import com.selravia.ics.valueobjects.DeleteOptionData;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSServiceInfo;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ICSTrustedNodeSession;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.MBListItem;
import com.selravia.ics.valueobjects.MailBoxFilter;
import com.selravia.ics.valueobjects.ReceiveResult;
import com.selravia.ics.valueobjects.RecvOptionData;
import com.selravia.ics.valueobjects.ReportOptionData;
import com.selravia.ics.valueobjects.SendOptionData;
import com.selravia.ics.valueobjects.SendOptionRoutingParent;
import com.selravia.ics.valueobjects.TranslitData;
import com.selravia.ics.valueobjects.UserProfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.naming.InitialContext;

/**
 * Instances keep state across calls. threadSessionContext is created in ejbCreate. serviceProps is
 * created lazily by setTipProperties and replaced with a fresh ICSServiceProperties by getUserHome
 * and baseAuthenticateUser. Because setTipProperties writes to JVM-wide system properties, its
 * effect is shared by every instance in the process, not just this one.
 */
public class ICSServiceEJB implements javax.ejb.SessionBean, ICSServiceMethods {

	private javax.ejb.SessionContext sessionContext;
	/**
	 * Holds the per-thread session binding; every public operation that has a session sets it
	 * before doing work. It is only created in ejbCreate, so an instance built directly, as
	 * generateReport does, has it null and may only be used through methods that never touch it.
	 */
	private ThreadSessionContext threadSessionContext;

	public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	public void ejbRemove() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	public void setSessionContext( javax.ejb.SessionContext sessionContext ) throws javax.ejb.EJBException,
		java.rmi.RemoteException {
		this.sessionContext = sessionContext;
	}

	/**
	 * Called by the container before any business method; the methods below dereference
	 * threadSessionContext without a null check, so this must have run first.
	 */
	public void ejbCreate() {
		this.threadSessionContext = new ThreadSessionContext();
	}

	/**
	 * Not supported; always returns 0.
	 */
	public int receive( ICSUserSessionInterface session, int option, RecvOptionData optionData )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ReceiveException, com.selravia.ics.exceptions.SessionLockedException,
		java.rmi.RemoteException {
		return 0;
	}

	/**
	 * Receives matching interchanges into DSM storage and returns an ICSInputStream EJB bound to
	 * that storage. The order is: set TIP properties, lock the session, let ReceiveHelper fill
	 * storage, then create the stream EJB. When data is found the session stays locked while the
	 * caller holds the stream. When none is found it is unlocked and null is returned. Any failure
	 * after locking rolls back the received interchanges and unlocks.
	 */
	public ICSInputStream receiveAsInputStream( ICSUserSessionInterface session, int option,
												RecvOptionData optionData )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ReceiveException, com.selravia.ics.exceptions.SessionLockedException,
		java.rmi.RemoteException {

		ReceiveHelper rcvHelper = null;
		// The cast assumes callers pass the concrete ICSUserSession returned by the authenticate
		// methods; any other implementation fails here with ClassCastException before anything is
		// locked.
		ICSUserSession userSession = (ICSUserSession) session;
		this.threadSessionContext.setThreadSessionContext( userSession );
		String userID = userSession.getUserNumber();
		long sessionID = userSession.getSessionID();
		int numInterchangesReceived = 0;
		ICSInputStream streamEjb = null;

		// Start of the timing written to the metrics row; the stop time is taken after stream
		// creation or the unlock, so the elapsed value covers both.
		java.util.Date dtStartReceiveOp = new java.util.Date();
		ICSLogger.debug( sessionID,
						 userID,
						 "ICSServiceEJB.receiveAsInputStream: option = " + option
							 + ", optionData = " + optionData );
		try {
			// Must succeed before ReceiveHelper is built, since it guarantees serviceProps is
			// non-null; a failure is wrapped in the unchecked EJBException while no lock has yet
			// been taken.
			this.setTipProperties();
		}
		catch (Exception e) {
			throw new javax.ejb.EJBException( e );
		}

		// perform receive operation
		//
		rcvHelper = new ReceiveHelper( session, option, optionData,
									   this.serviceProps );
		// Locked outside the try below, so every path inside that try must end either by unlocking
		// or by returning a stream that keeps the lock.
		rcvHelper.lockSession();

		try {
			rcvHelper.receive();
			ReceiveInfo recvInfo = rcvHelper.getReceiveInfo();
			// The count decides the outcome: above zero a stream is built and the lock is kept,
			// zero means an unlock and a null return.
			numInterchangesReceived = rcvHelper.geInterchangesReceived();

			if (numInterchangesReceived > 0) {
				// results were found create the ICSInputStream pointing to
				// the DSM storage where the data was placed

				javax.naming.InitialContext ctx = null;
				try {
					ctx = new javax.naming.InitialContext();
					// JNDI lookup of the stream EJB home through the component environment; the
					// context is closed in the finally below whether lookup and create succeed or
					// not.
					Object ref = ctx.lookup( "java:comp/env/ejb/ICSInputStream" );
					ICSInputStreamHome home = (ICSInputStreamHome) javax.rmi.PortableRemoteObject
						.narrow( ref, ICSInputStreamHome.class );
					// The stream reads the storage key ReceiveHelper just filled and carries the
					// ICMetaData that recvInfo holds for the received interchanges.
					streamEjb = home.createByDSMKey( rcvHelper.getDSMKey(), session,
													 recvInfo.getICMetaData() );
				}
				catch (javax.ejb.CreateException ex) {
					String msg = "Error createing ICSInputStream EJB";
					ICSLogger.error( sessionID, userID, msg, ex );
					// This ReceiveException is caught by the outer ReceiveException handler, so a
					// failed stream creation still rolls back the receive and unlocks the session.
					throw new com.selravia.ics.exceptions.ReceiveException( msg );
				}
				catch (javax.naming.NamingException ex) {
					String msg = "Error occured trying to lookup ICSInputStream EJB";
					ICSLogger.error( sessionID, userID, msg, ex );
					throw new com.selravia.ics.exceptions.ReceiveException( msg );
				}
				catch (java.rmi.RemoteException ex) {
					String msg = "Remote exception occured trying to create instance of ICSInputStream EJB";
					ICSLogger.error( sessionID, userID, msg, ex );
					// Rethrown as is; the outer RemoteException handler below rolls back and
					// unlocks before it propagates.
					throw ex;
				}
				finally {
					if (ctx != null) {
						try {
							ctx.close();
						}
						catch (javax.naming.NamingException e) {
						}
					}
				}
				ICSLogger
					.info( sessionID,
						userID,
						"ICSServiceEJB.receiveAsInputStream: Receive data is being returned to caller for user: "
							+ userID + " RLOGID = " + userSession.getILog()
							+ ", Number of interchanges = " + numInterchangesReceived );
			}
			else {
				// no results were found unlock the session since no
				// interchanges are
				// being presented to the caller.
				rcvHelper.unlockSession();
				ICSLogger.info( sessionID,
								userID,
								"ICSServiceEJB.receiveAsInputStream: No receive data available for user: "
									+ userID );
			}
		}
		catch (com.selravia.ics.exceptions.UserAuthenticationException ex) {
			// authentication errors only require the session to be
			// unlocked, no rollback of received data is needed.
			rcvHelper.unlockSession();
			throw ex;
		}
		catch (com.selravia.ics.exceptions.ReceiveException ex) {
			ICSLogger
				.warn( sessionID,
					   userID,
					   "ICSServiceEJB.receiveAsInputStream: ReceiveException occurred, invoking rollback on received interchanges for RLOGID = "
						   + userSession.getILog() );
			try {
				// When a receive exception occurs we rollback all
				// received
				// interchanges and release the session
				TransactionHelper.rollback( session );
				rcvHelper.unlockSession();
			}
			catch (Exception ex2) {
				ICSLogger
					.error( sessionID, userID,
							"ICSServiceEJB.receive: Unable to rollback received IC data after prior exception",
							ex2 );
			}
			// The original ReceiveException reaches the caller even when the rollback or unlock
			// failed, since that failure is only logged.
			throw ex;
		}
		catch (java.rmi.RemoteException ex) {
			ICSLogger
				.warn( sessionID,
					   userID,
					   "ICSServiceEJB.receiveAsInputStream: RemoteException occurred, invoking rollback on received interchanges for RLOGID = "
						   + userSession.getILog() );
			try {
				// When a remote exception occurs we rollback all
				// received
				// interchanges and release the session
				TransactionHelper.rollback( session );
				rcvHelper.unlockSession();
			}
			catch (Exception ex2) {
				ICSLogger
					.error( sessionID, userID,
							"ICSServiceEJB.receive: Unable to rollback received IC data after prior exception",
							ex2 );
			}
			throw ex;
		}
		catch (java.lang.Throwable error) {
			// Any other exception or Error is logged with its cause, triggers the same rollback
			// and unlock, and is replaced by a ReceiveException whose message no longer names the
			// original cause.
			ICSLogger
				.warn( sessionID,
					   userID,
					   "ICSServiceEJB.receiveAsInputStream: Unchecked exception occurred, invoking rollback on received interchanges for RLOGID = "
						   + userSession.getILog(), error );
			try {
				// When an unchecked exception or Error occurs we rollback
				// all
				// received interchanges and release the session
				TransactionHelper.rollback( session );
				rcvHelper.unlockSession();
			}
			catch (Exception ex2) {
				ICSLogger
					.error( sessionID, userID,
							"ICSServiceEJB.receive: Unable to rollback received IC data after prior exception",
							ex2 );
			}
			throw new ReceiveException( "Unchecked exception caught, session rolledback" );

		}
		// Reached only on the success and empty paths; every failure path above has already
		// thrown, so no metrics row is written for failed receives.
		java.util.Date dtStopReceiveOp = new java.util.Date();

		try {
			// Metrics are written only when the LogEEEMetrics service property is true. Elapsed
			// time is the millisecond difference cast to int: a start at 1,000 ms and a stop at
			// 1,250 ms records 250.
			if (this.serviceProps.getBooleanProperty( "LogEEEMetrics" )) {
				EEEMetricsTable metrics = new EEEMetricsTable();
				metrics.cSessionType = 'R'; // Receive operation
				metrics.lLogNumber = userSession.getILog();
				metrics.nICPosition = 0;
				metrics.nProcStep = 7; // receive operation total
				metrics.lSessionID = userSession.getSessionID();
				metrics.nElapsedTime = (int) (dtStopReceiveOp.getTime() - dtStartReceiveOp.getTime());
				metrics.sAssociatedData = "Number of interchanges: "
					+ java.lang.Integer.toString( numInterchangesReceived );
				metrics.insert();
			}
		}
		catch (Exception ex) {
			// A metrics failure is only logged; the receive result is still returned.
			String msg = "Failed to insert EEEMetrics row for process step C_RECEIVE_OP_TOTAL";
			msg += "Data: Elapsed Time: "
				+ java.lang.Integer.toString( (int) (dtStopReceiveOp.getTime() - dtStartReceiveOp
					.getTime()) );
			msg += "ms Number of interchanges: "
				+ java.lang.Integer.toString( numInterchangesReceived );
			ICSLogger.error( sessionID, userID, msg, ex );
		}

		// Null when nothing was received; otherwise the stream EJB, with the session still locked.
		return streamEjb;
	}

	/**
	 * Receive IC data synchronously into a callback handler using the ICHandler
	 * provided.
	 * 
	 * @param session
	 *            the users session created obtained from authenticate() API
	 *            call.
	 * @param option
	 *            an integer constant indicating how data should be selected for
	 *            receive.
	 * @param optionData
	 *            the receive options.
	 * @param handler
	 *            an interface on which the data for received interchanges is
	 *            delivered.
	 * @param maxBufSize
	 *            the maximum buffer size for deliveries to the handler.
	 * @param callbackData
	 *            client specified data to be made available during delivery
	 *            operations.
	 */
	public ReceiveResult receive( ICSUserSessionInterface session, int option, RecvOptionData optionData,
								  ICHandler handler, int maxBufSize, long callbackData )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ReceiveException, com.selravia.ics.exceptions.SessionLockedException,
		java.rmi.RemoteException {

		// Works like receiveAsInputStream, but ReceiveHelper pushes the data to the handler during
		// receive(), so no stream EJB is created. The result carries the receive log number and
		// the interchange count. The handler is checked before any lock is taken.
		ReceiveResult result = null;
		ReceiveHelper rcvHelper = null;
		ICSUserSession userSession = (ICSUserSession) session;
		this.threadSessionContext.setThreadSessionContext( userSession );
		String userID = userSession.getUserNumber();
		long sessionID = userSession.getSessionID();
		int numInterchangesReceived = 0;

		java.util.Date dtStartReceiveOp = new java.util.Date();
		ICSLogger.debug( sessionID, userID,
						 "ICSServiceEJB.receive(ICHandler version): option = " + option
							 + ", optionData = " + optionData + ", handler = " + handler
							 + ", maxBufSize = " + maxBufSize + ", callbackData = "
							 + callbackData );
		try {
			this.setTipProperties();
		}
		catch (Exception e) {
			throw new javax.ejb.EJBException( e );
		}

		// A null handler is rejected before ReceiveHelper exists or the session is locked, so this
		// error path needs no cleanup.
		if (handler != null) {
			// perform receive operation
			//
			rcvHelper = new ReceiveHelper( session, option, optionData, this.serviceProps, handler,
										   maxBufSize, callbackData );
			// Locked outside the try, as in receiveAsInputStream; the branches inside must unlock
			// when there is no data or a failure.
			rcvHelper.lockSession();

			try {
				rcvHelper.receive();
				rcvHelper.getReceiveInfo();
				numInterchangesReceived = rcvHelper.geInterchangesReceived();

				// With at least one interchange delivered, the session stays locked and the result
				// reports the count against the session's current receive log number.
				if (numInterchangesReceived > 0) {
					// Successfully receive matching interchanges, create
					// ReceiveResult object for return to caller.
					result = new ReceiveResult( userSession.getILog(), numInterchangesReceived );
					ICSLogger
						.info( sessionID,
							userID,
							"ICSServiceEJB.receive(ICHandler version): Receive data was delivered to caller for user: "
								+ userID
								+ " RLOGID = "
								+ userSession.getILog()
								+ ", Number of interchanges = "
								+ numInterchangesReceived );
				}
				else {
					// no interchanges were found. Attempt to deliver
					// corresponding ReceiveResult back to caller.
					result = new ReceiveResult( userSession.getILog(), 0 );

					// unlock the session since no interchanges are being
					// presented to the caller.
					rcvHelper.unlockSession();
					ICSLogger
						.info( sessionID,
							   userID,
							   "ICSServiceEJB.receive(ICHandler version): No receive data available for user: "
								   + userID );
				}
			}
			catch (com.selravia.ics.exceptions.UserAuthenticationException ex) {
				// authentication errors only require the session to be
				// unlocked, no rollback of received data is needed.
				rcvHelper.unlockSession();
				throw ex;
			}
			catch (com.selravia.ics.exceptions.ReceiveException ex) {
				// A ReceiveException rolls back every interchange received under the session
				// before the lock is released, then is rethrown unchanged.
				ICSLogger
					.warn( sessionID,
						   userID,
						   "ICSServiceEJB.receive(ICHandler version): ReceiveException occurred, invoking rollback on received interchanges for RLOGID = "
							   + userSession.getILog(), ex );
				try {
					// When a receive exception occurs we rollback all
					// received interchanges and release the session
					TransactionHelper.rollback( session );
					rcvHelper.unlockSession();
				}
				catch (Exception ex2) {
					ICSLogger
						.error( sessionID,
								userID,
								"ICSServiceEJB.receive(ICHandler version): Unable to rollback received IC data after prior exception",
								ex2 );
				}
				throw ex;
			}
			catch (java.lang.Error error) {
				// Errors are logged, trigger the same rollback and unlock, and are replaced by a
				// ReceiveException so the caller gets a checked failure.
				ICSLogger
					.warn( sessionID,
						   userID,
						   "ICSServiceEJB.receive(ICHandler version): Unchecked exception caught, invoking rollback on received interchanges for RLOGID = "
							   + userSession.getILog(), error );
				try {
					// When an Error occurs we rollback all
					// received interchanges and release the session.
					TransactionHelper.rollback( session );
					rcvHelper.unlockSession();
				}
				catch (Exception ex2) {
					ICSLogger
						.error( sessionID,
								userID,
								"ICSServiceEJB.receive(ICHandler version): Unable to rollback received IC data after prior exception",
								ex2 );
				}
				throw new ReceiveException( "Unchecked exception caught, session rolledback" );
			}
		}
		else {
			ICSLogger
				.debug( sessionID, userID,
						"ICSServiceEJB.receive(ICHandler version): ICHandler was not specified" );
			throw new ReceiveException( "ICHandler must be supplied" );
		}

		java.util.Date dtStopReceiveOp = new java.util.Date();

		try {
			// Writes the same metrics row as the streaming receive, timed from before
			// setTipProperties to after the handler delivery.
			if (this.serviceProps.getBooleanProperty( "LogEEEMetrics" )) {
				EEEMetricsTable metrics = new EEEMetricsTable();
				metrics.cSessionType = 'R'; // Receive operation
				metrics.lLogNumber = userSession.getILog();
				metrics.nICPosition = 0;
				metrics.nProcStep = 7; // receive operation total
				metrics.lSessionID = userSession.getSessionID();
				metrics.nElapsedTime = (int) (dtStopReceiveOp.getTime() - dtStartReceiveOp.getTime());
				metrics.sAssociatedData = "Number of interchanges: "
					+ java.lang.Integer.toString( numInterchangesReceived );
				metrics.insert();
			}
		}
		catch (Exception ex) {
			String msg = "Failed to insert EEEMetrics row for process step C_RECEIVE_OP_TOTAL";
			msg += "Data: Elapsed Time: "
				+ java.lang.Integer.toString( (int) (dtStopReceiveOp.getTime() - dtStartReceiveOp
					.getTime()) );
			msg += "ms Number of interchanges: "
				+ java.lang.Integer.toString( numInterchangesReceived );
			ICSLogger.error( sessionID, userID, msg, ex );
		}

		// Non-null on both success paths; a zero count means nothing was delivered and the session
		// was unlocked.
		return result;
	}

	/**
	 * Sends the file or DSM data described by the send options for the
	 * authenticated user.
	 * 
	 * @param session
	 *            the authenticated user session.
	 * @param sod
	 *            the send options.
	 * @return ICSServiceResult holding the log number and status of the send
	 *         operation.
	 * @exception com.selravia.ics.exceptions.UserAuthenticationException
	 *                the user is not allowed to send data through the service.
	 * @exception com.selravia.ics.exceptions.SendFileNotPresentException
	 *                the send file was not found in the users home directory.
	 * @exception java.rmi.RemoteException
	 *                any other failure during the send.
	 */
	public com.selravia.ics.valueobjects.ICSServiceResult send( ICSUserSessionInterface session,
														   SendOptionData sod )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.SendFileNotPresentException, java.rmi.RemoteException {
		// Send flow: bind the session, attach a fresh ICSUserSessionData through
		// SessionContextFactory and set TIP properties. Then either resolve and copy the local
		// file (DSM disabled) or treat the file name as a storage key (DSM enabled). A non-null
		// DSM key on the options switches to a delegated send with a synchronous observer. The
		// result pairs the session's log number with the status code the send left in
		// userSessionData.
		try {
			this.threadSessionContext.setThreadSessionContext( (ICSUserSession) session );
			ICSUserSession userSession = (ICSUserSession) session;

			// configure send options
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			ICSUserSessionData userSessionData = new ICSUserSessionData();
			// A new ICSUserSessionData is bound on every call, so values from an earlier send on
			// the same session do not carry over; the send service reports its status through this
			// object.
			sessionCtxFact.bindUserSessionData( userSession, userSessionData );

			this.setTipProperties();

			// Without DSM, a bare file name is taken relative to the user's home. For "data.edi",
			// File.getParent() is null, so the name becomes the absolute path of data.edi inside
			// getUserHome's directory. Names with any directory part are left as given.
			if (!this.serviceProps.getBooleanProperty( "EnableDSM" )) {
				// if the file name is simple, apply it to the user
				// home directory
				File tFile = new File( sod.getFileName() );
				String sPath = tFile.getParent();
				if ((sPath == null) || (sPath.length() == 0)) {
					tFile = new File( this.getUserHome( userSession.getUserNumber() ), sod
						.getFileName() );
					sod.setFileName( tFile.getAbsolutePath() );
					// Records the size before the file is locked or copied; File.length() gives 0
					// when the file does not exist yet.
					userSessionData.setOriginalFileSize( tFile.length() );
				}
			}

			// lock user send file
			if (!this.serviceProps.getBooleanProperty( "EnableDSM" )) {
				// The session records the path returned by lockUserFile. That is a private
				// temporary copy unless the options allow the file to be consumed on send, in
				// which case it is the original path in the user's home.
				userSession.setFileName( this.lockUserFile( userSession.getUserNumber(), sod
					.getFileName(), userSession.getSessionID(), userSession.getILog(), sod
					.getDeleteFileOnSend() ) );
			}
			else {
				// With DSM enabled no file is touched; the file name itself is kept as the
				// original send key.
				userSessionData.setOriginalSendFileKey( sod.getFileName() );
			}
			// call sendHelper
			ISend sendService = ICSSvcsFactory.getSendService( 0 );

			// A DSM key means the data is already stored. The send is delegated with a
			// SynchronousSendObserver as mailboxing observer, blocking or not as the options say,
			// and the file name is kept only as the sender's file name.
			if (sod.getDSMKey() != null) {
				SynchronousSendObserver sso = new SynchronousSendObserver();
				userSessionData.setBlockingSynchronousSend( sod.isBlockingSynchronousSend() );
				userSessionData.setMailboxingObserver( sso );
				userSessionData.setOriginalSendFileKey( sod.getDSMKey() );
				userSessionData.setSenderFileName( sod.getFileName() );
				sso.setSessionID( userSession.getSessionID() );
				sendService.delegatedSend( userSession, sod, userSessionData );
			}
			else {
				sendService.send( (ICSUserSession) session, sod );
			}

			// build and return ICSServiceResult
			ICSServiceResult result = new ICSServiceResult();
			result.setLogNumber( ((ICSUserSession) session).getILog() );
			// The log number is read after the send has run, and the status code is whatever the
			// send service left in userSessionData.
			result.setStatusCode( userSessionData.getStatusCode() );
			return result;
		}
		catch (com.selravia.ics.exceptions.UserAuthenticationException uae) {
			ICSLogger
				.error( ((ICSUserSession) session).getSessionID(),
						((ICSUserSession) session).getUserNumber(),
						"UserAuthenticationException was encountered in ICSServiceEJB.send", uae );
			throw uae;
		}
		catch (com.selravia.ics.exceptions.SendFileNotPresentException sfnpe) {
			ICSLogger
				.error( ((ICSUserSession) session).getSessionID(),
						((ICSUserSession) session).getUserNumber(),
						"SendFileNotPresentException was encountered in ICSServiceEJB.send", sfnpe );
			throw sfnpe;
		}
		catch (java.rmi.RemoteException re) {
			ICSLogger.fatal( ((ICSUserSession) session).getSessionID(),
							 ((ICSUserSession) session).getUserNumber(),
							 "RemoteException was encountered in ICSServiceEJB.send", re );
			throw re;
		}
		catch (Exception e) {
			// Any other exception becomes a RemoteException carrying only its message; the stack
			// trace survives only in the fatal log entry.
			ICSLogger.fatal( ((ICSUserSession) session).getSessionID(),
							 ((ICSUserSession) session).getUserNumber(),
							 "Exception was encountered in ICSServiceEJB.send", e );
			throw new java.rmi.RemoteException( e.getMessage() );
		}
		catch (java.lang.Throwable t) {
			ICSLogger.fatal( ((ICSUserSession) session).getSessionID(),
							 ((ICSUserSession) session).getUserNumber(),
							 "Throwable Exception was encountered in ICSServiceEJB.send", t );
			throw new java.rmi.RemoteException( t.getMessage() );
		}
	}

	/**
	 * Sends on behalf of a trusted node session by building a user session for
	 * the user number or address of the trusted session.
	 * 
	 * @param session
	 * @param sod
	 * @return
	 */
	public ICSServiceResult send( ICSTrustedNodeSession session, SendOptionData sod )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.SendFileNotPresentException, java.rmi.RemoteException {

		// Builds a user session for a trusted node without any password check. The user number is
		// normalized, its internal number resolved and the home directories set from a fresh
		// ICSServiceProperties. The ordinary send is then called. Every failure, including the
		// checked ones the ordinary send declares, reaches the caller as a RemoteException.
		try {
			// Create new session context
			long lSessionID = IDGenerator.getSessionID();
			// We will populate lInternalUserNumber correctly if we know it
			long lInternalUserNumber = 0;
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			String sUserNo = session.getUserNumber();

			// Try to parse an integer user
			try {
				// Numeric user numbers are padded by CatalogTableHelper. When the number is
				// rejected as an internal user number, the original string is kept but the parsed
				// value is still used as the internal number. A null or non-numeric value falls to
				// the address branch.
				long lUserNo = Long.parseLong( sUserNo );

				// Got integer user, add padding
				try {
					sUserNo = CatalogTableHelper.buildUserNumber( lUserNo );
					// If we reach here we have a valid user number
					lInternalUserNumber = lUserNo;
				}
				catch (InvalidInternalUserNumberException e) {
					// not a valid internal user number, the user number is
					// left as supplied
					lInternalUserNumber = lUserNo;
				}

			}
			catch (NumberFormatException nfe) {
				// User number cannot be integer, possibly address. Check for
				// the 'A' prefix, adding it if needed
				if ((sUserNo != null) && (sUserNo.length() > 0) && (sUserNo.charAt( 0 ) != 'A')) {
					// Non-numeric values are treated as addresses and given the 'A' prefix when
					// missing: "XYZ" becomes "AXYZ" while "AXYZ" is left alone. A null or empty
					// value passes through unchanged to the lookup below.
					sUserNo = "A" + sUserNo;
				}
				// Confirm that address exists and retrieve internal user number
				UsersTableHelper userTblHlpr = new UsersTableHelper();
				// The lookup confirms that the address exists and yields the internal number
				// stored on the session; its failures end up as RemoteException.
				lInternalUserNumber = userTblHlpr.getInternalUserNumber( sUserNo );
			}

			String sNFSDir = serviceProps.getProperty( "NFSBaseDir" );
			String sUserDir = UserDirectories.getUserHome( sUserNo, serviceProps );

			// The session carries an empty password and the access method of the trusted session,
			// and it goes straight to the send.
			ICSUserSession userSession = new ICSUserSession( sUserNo, "", lSessionID, sUserDir,
															 sNFSDir, session.getAccessMethod(),
															 lInternalUserNumber );
			userSession.setFullyQualifiedUserHome( UserDirectories.getFullyQualifiedUserHome(
																								sUserNo,
																								serviceProps ) );

			// Send file
			return this.send( userSession, sod );
		}
		catch (Exception ex) {
			ICSLogger.error( "ICSServiceEJB.send Trusted session : ", ex );
			throw new java.rmi.RemoteException( ex.getMessage() );
		}

	}

	/**
	 * Invokes the delegated send operation of the send service.
	 * 
	 * @param session
	 * @param sod
	 * @param userSessionData
	 * @return
	 * @throws com.selravia.ics.exceptions.UserAuthenticationException
	 * @throws com.selravia.ics.exceptions.SendFileNotPresentException
	 * @throws java.rmi.RemoteException
	 */
	protected ICSServiceResult delegatedSend( ICSUserSessionInterface session, SendOptionData sod,
											  ICSUserSessionData userSessionData )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.SendFileNotPresentException, java.rmi.RemoteException {
		// Same file resolution and locking as send, but it always uses the delegated send. It
		// works on the ICSUserSessionData the caller supplies instead of binding a new one, so the
		// caller sees the status and other values the send service writes there.
		try {
			this.threadSessionContext.setThreadSessionContext( (ICSUserSession) session );
			ICSUserSession userSession = (ICSUserSession) session;

			this.setTipProperties();

			if (!this.serviceProps.getBooleanProperty( "EnableDSM" )) {
				// if the file name is simple, apply it to the user
				// home directory
				File tFile = new File( sod.getFileName() );
				String sPath = tFile.getParent();
				if ((sPath == null) || (sPath.length() == 0)) {
					tFile = new File( this.getUserHome( userSession.getUserNumber() ), sod
						.getFileName() );
					sod.setFileName( tFile.getAbsolutePath() );
					userSessionData.setOriginalFileSize( tFile.length() );
				}
			}

			// lock user send file
			if (!this.serviceProps.getBooleanProperty( "EnableDSM" )) {
				userSession.setFileName( this.lockUserFile( userSession.getUserNumber(), sod
					.getFileName(), userSession.getSessionID(), userSession.getILog(), sod
					.getDeleteFileOnSend() ) );
			}
			else {
				userSessionData.setOriginalSendFileKey( sod.getFileName() );
			}
			// call sendHelper
			ISend sendService = ICSSvcsFactory.getSendService( 0 );
			sendService.delegatedSend( (ICSUserSession) session, sod, userSessionData );

			// build and return ICSServiceResult
			ICSServiceResult result = new ICSServiceResult();
			result.setLogNumber( ((ICSUserSession) session).getILog() );
			result.setStatusCode( userSessionData.getStatusCode() );
			return result;
		}
		catch (com.selravia.ics.exceptions.UserAuthenticationException uae) {
			ICSLogger
				.error( ((ICSUserSession) session).getSessionID(),
						((ICSUserSession) session).getUserNumber(),
						"UserAuthenticationException was encountered in ICSServiceEJB.send", uae );
			throw uae;
		}
		catch (com.selravia.ics.exceptions.SendFileNotPresentException sfnpe) {
			ICSLogger
				.error( ((ICSUserSession) session).getSessionID(),
						((ICSUserSession) session).getUserNumber(),
						"SendFileNotPresentException was encountered in ICSServiceEJB.send", sfnpe );
			throw sfnpe;
		}
		catch (java.rmi.RemoteException re) {
			ICSLogger.fatal( ((ICSUserSession) session).getSessionID(),
							 ((ICSUserSession) session).getUserNumber(),
							 "RemoteException was encountered in ICSServiceEJB.send", re );
			throw re;
		}
		catch (Exception e) {
			ICSLogger.fatal( ((ICSUserSession) session).getSessionID(),
							 ((ICSUserSession) session).getUserNumber(),
							 "Exception was encountered in ICSServiceEJB.send", e );
			throw new java.rmi.RemoteException( e.getMessage() );
		}
		catch (java.lang.Throwable t) {
			ICSLogger.fatal( ((ICSUserSession) session).getSessionID(),
							 ((ICSUserSession) session).getUserNumber(),
							 "Throwable Exception was encountered in ICSServiceEJB.send", t );
			throw new java.rmi.RemoteException( t.getMessage() );
		}
	}

	/**
	 * Authenticates a user number. If a USERCRED row exists for the user
	 * number, the supplied password is checked against it and the associated
	 * proxy account is authenticated in its place. Otherwise the user number
	 * is authenticated directly.
	 * 
	 * @param sUserNumber
	 *            the user number
	 * @param sPassword
	 *            password for the user number
	 * @param cAccessMethod
	 *            the access method that will be performed for the user session.
	 * @return an instance of <code>ICSUserSession</code> detailing credentials
	 *         as results from the authentication
	 * @exception com.selravia.ics.exceptions.UserAuthenticationException
	 *                an exception indicating the user could not be validated
	 * @exception com.selravia.ics.exceptions.ServiceNotAvailableException
	 *                unable to perform authentication at this time
	 */
	public ICSUserSessionInterface authenticateUser( String sUserNumber, String sPassword,
													 char cAccessMethod )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ServiceNotAvailableException, java.rmi.RemoteException {
		// Two paths. With a credential row for the user number, the stored password is decrypted
		// and compared, and the linked proxy account (ediswitchid) is then authenticated with its
		// own decrypted password through baseAuthenticateUser. Without a row, the user number and
		// password go straight to baseAuthenticateUser. On the proxy path the returned session
		// belongs to the proxy account, with the caller's user number recorded as the
		// authenticated signon.
		ICSUserSessionInterface session = null;

		// A null or empty user number or password is rejected before any database or key access.
		if ((sUserNumber != null) && (sUserNumber.length() != 0)) {
			if ((sPassword != null) && (sPassword.length() != 0)) {
				ICSLogger.debug( 0, sUserNumber,
								 "ICSServiceEJB.authenticateUser: Authenticating user number: ["
									 + sUserNumber + "]." );

				// start with a database lookup of the user credentials
				UserCredTableHelper userCred = null;
				UserCredTableHelper userCredProxy = null;
				String encryptionKey = "";
				String encryptionScheme = "DES";
				StringEncrypter encrypter = null;

				try {
					ICSServiceProperties serviceProps = new ICSServiceProperties();
					ParametersTableHelper params = new ParametersTableHelper();
					// The key is found indirectly: the service property gives the parameter name
					// and the parameters table row gives the key text. A missing row is only
					// logged, and the code goes on with the key value it started with.
					String kname = serviceProps.getProperty( "TGMSSYSPWK" );
					if (params.select( kname )) {
						encryptionKey = params.paramtext;
					}
					else {
						ICSLogger
							.error( 0,
									sUserNumber,
									"ICSServiceEJB.authenticateUser: Select from parameters table failed trying to obtain key: "
										+ kname );
					}
				}
				catch (Exception e) {
					// Any failure reading the key becomes an authentication failure; the cause
					// goes only to the log, and the thrown message names only the user number.
					String sLogMsg = "ICSServiceEJB.authenticateUser: Could not obtain encryption key to perform user number validation. User number: ["
						+ sUserNumber + "] could not be authenticated";
					ICSLogger.error( 0, sUserNumber, sLogMsg
						+ " due to the following Exception: " + e );

					// prevent disclosure of how the live users encryption key
					// could
					// not be obtained
					String sMsg = "ICSServiceEJB.authenticateUser: User number: ["
						+ sUserNumber + "] could not be authenticated";
					throw new UserAuthenticationException( sMsg );
				}

				try {
					// Attempt to decrypt entered password and query the
					// database
					encrypter = new StringEncrypter( encryptionScheme, encryptionKey );

					userCred = new UserCredTableHelper();
					// A row marked deleted is refused outright rather than falling back to direct
					// authentication.
					if (userCred.select( sUserNumber )) {
						// matched but lets make sure it is has not
						// been deleted.
						if (userCred.deleted != null) {
							String sMsg = "ICSServiceEJB.authenticateUser: User number: ["
								+ sUserNumber
								+ "] was found but was marked as deleted on: ["
								+ userCred.deleted + "]";
							ICSLogger.warn( 0, sUserNumber, sMsg );
							throw new UserAuthenticationException( sMsg );
						}
						else {
							// The stored password is decrypted and compared exactly with the
							// supplied one; a mismatch is final, with no retry on the direct path.
							String p1 = encrypter.decrypt( userCred.pswd );

							if (p1.equals( sPassword )) {
								// password matches, lets try logging
								// in as the proxy account that can be
								// used against the ICS proper
								userCredProxy = new UserCredTableHelper();
								// The proxy row is looked up by the ediswitchid of the user's row;
								// a missing proxy row is reported as ServiceNotAvailableException,
								// not as bad credentials.
								if (userCredProxy.select( userCred.ediswitchid )) {
									ICSLogger.debug( 0, sUserNumber,
													 "ICSServiceEJB.authenticateUser: Authenticated user number: ["
														 + sUserNumber
														 + "] and obtained proxy account: "
														 + userCredProxy.ediswitchid + "]." );
									p1 = null;
									try {
										p1 = encrypter.decrypt( userCredProxy.pswd );

									}
									catch (StringEncrypter.EncryptionException e) {
										String sMsg = "ICSServiceEJB.authenticateUser: User number: ["
											+ sUserNumber
											+ "] could not be authenticated";
										ICSLogger.error( 0, sUserNumber, sMsg
											+ " due to the following EncryptionException: " + e );

										// prevent disclosure of how the live
										// users password could not be decrypted
										throw new UserAuthenticationException( sMsg );
									}
									// The session is created for the proxy account, so its user
									// number and internal number are the proxy's; only the
									// profile's authenticated signon keeps the caller's user
									// number.
									session = baseAuthenticateUser( userCredProxy.ediswitchid, p1,
																	cAccessMethod );
									UserProfile profile = session.getUserProfile();
									profile.setAuthenticatedSignon( sUserNumber );

									// Check if the user number is mapped to a
									// mailslot
									try {
										// Mail slot mapping: a row for the caller's user number
										// whose userNo equals the proxy session's internal number
										// sets the profile's mail slot number. A different userNo
										// is logged and ignored, and errors here never fail the
										// authentication.
										MailSlot mailSlotDAO = new MailSlot();
										if (mailSlotDAO.select( sUserNumber )) {
											if (mailSlotDAO.userNo == ((ICSUserSession) session)
												.getInternalUserNumber()) {
												profile.setMailslotNumber( mailSlotDAO.mailSlotNo );
											}
											else {
												ICSLogger
													.error( 0,
															sUserNumber,
															"ICSServiceEJB.authenticateUser: Mailslot user number: "
																+ mailSlotDAO.userNo
																+ " is different than user session user number: "
																+ ((ICSUserSession) session)
																	.getInternalUserNumber()
																+ " for mail slot ID: "
																+ sUserNumber );
											}
										}
									}
									catch (Exception exMailSlot) {
										ICSLogger
											.error( 0,
													sUserNumber,
													"ICSServiceEJB.authenticateUser: Error occurred trying to determine if user number: ["
														+ sUserNumber
														+ "] was a mail slot user. Error: "
														+ exMailSlot, exMailSlot );
									}

									ICSLogger.debug( 0, sUserNumber,
													 "ICSServiceEJB.authenticateUser: Proxy account: "
														 + userCredProxy.ediswitchid
														 + "] for authenticated user number: ["
														 + sUserNumber
														 + "] has been authenticated. Returning proxy account." );
								}
								else {
									// unable to locate proxy credentials for
									// user
									String sMsg = "ICSServiceEJB.authenticateUser: Authenticated user number: ["
										+ sUserNumber
										+ "] but could not locate associated user credentials for proxy account: ["
										+ userCred.ediswitchid + "].";
									ICSLogger.fatal( 0, sUserNumber, sMsg );
									throw new ServiceNotAvailableException( sMsg );
								}
							}
							else {
								// invalid user credentials presented, do not
								// fall back to authenticating the user number
								// directly.
								String sMsg = "ICSServiceEJB.authenticateUser: Invalid password supplied for user number: ["
									+ sUserNumber + "].";
								ICSLogger.warn( 0, sUserNumber, sMsg );
								throw new UserAuthenticationException( sMsg );
							}
						}

					}
					else {
						// No USERCRED row for the user number - authenticate
						// the user number directly.
						String sMsg = "ICSServiceEJB.authenticateUser: No USERCRED row for user number: ["
							+ sUserNumber
							+ "] could not be found, authenticating as normal via E/S.";
						ICSLogger.debug( 0, sUserNumber, sMsg );
						// Without a credential row, the result rests entirely on
						// baseAuthenticateUser and no mail slot lookup is made.
						session = baseAuthenticateUser( sUserNumber, sPassword, cAccessMethod );
					}
				}
				catch (SQLException e) {
					// Database errors mean the check could not be made, so they surface as
					// ServiceNotAvailableException rather than as an authentication failure.
					String sMsg = "ICSServiceEJB.authenticateUser: User number: [" + sUserNumber
						+ "] could not be authenticated due to the following SQLException: " + e;
					ICSLogger.fatal( 0, sUserNumber, sMsg );
					throw new ServiceNotAvailableException( sMsg );

				}
				catch (StringEncrypter.EncryptionException e) {
					String sMsg = "ICSServiceEJB.authenticateUser: User number: ["
						+ sUserNumber + "] could not be authenticated";
					ICSLogger.error( 0, sUserNumber, sMsg
						+ " due to the following EncryptionException: " + e );

					// prevent disclosure of how the live users password could
					// not be decrypted
					throw new UserAuthenticationException( sMsg );
				}
				// Only reached with a session from one of the two paths; every other outcome has
				// thrown.
				return session;
			}
			else {
				throw new com.selravia.ics.exceptions.UserAuthenticationException(
																			  "Invalid null or empty password supplied." );
			}
		}
		else {
			throw new com.selravia.ics.exceptions.UserAuthenticationException(
																		  "Invalid null or empty address supplied." );
		}
	}

	/**
	 * Provides support for address-based authentication by providing a USERCRED
	 * table lookup followed by authentication of the associated proxy account.
	 * 
	 * @param sUserAddress
	 *            address for the user
	 * @param sPassword
	 *            password for the address
	 * @param cAccessMethod
	 *            the access method that will be performed for the user
	 * @return an instance of <code>ICSUserSession</code> detailing credentials
	 *         as results from the authentication
	 * @exception com.selravia.ics.exceptions.UserAuthenticationException
	 *                an exception indicating the user could not be validated
	 * @exception com.selravia.ics.exceptions.ServiceNotAvailableException
	 *                unable to perform authentication at this time
	 */
	public ICSUserSessionInterface authenticateUserByAddress( String sUserAddress,
															  String sPassword, char cAccessMethod )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ServiceNotAvailableException, java.rmi.RemoteException {
		// Address variant of authenticateUser with stricter rules. The address must have a
		// credential row, and the session always belongs to the proxy account named in that row.
		// Unlike the user-number path, a missing row is an authentication failure. The proxy
		// password is decrypted after the credential checks, outside their try. The profile
		// records the address both as the authenticated address and as the signon.
		ICSUserSessionInterface session = null;

		if ((sUserAddress != null) && (sUserAddress.length() != 0)) {
			if ((sPassword != null) && (sPassword.length() != 0)) {
				ICSLogger.debug( 0, sUserAddress,
								 "ICSServiceEJB.authenticateUserByAddress: Authenticating address: ["
									 + sUserAddress + "]." );

				// start with a database lookup of the user credentials
				UserCredTableHelper userCred = null;
				UserCredTableHelper userCredProxy = null;
				String encryptionKey = "";
				String encryptionScheme = "DES";
				StringEncrypter encrypter = null;

				try {
					ICSServiceProperties serviceProps = new ICSServiceProperties();
					ParametersTableHelper params = new ParametersTableHelper();
					String kname = serviceProps.getProperty( "TGMSSYSPWK" );
					if (params.select( kname )) {
						encryptionKey = params.paramtext;
					}
					else {
						ICSLogger
							.error( 0,
									sUserAddress,
									"ICSServiceEJB.authenticateUserByAddress: Select from parameters table failed trying to obtain key: "
										+ kname );
					}
				}
				catch (Exception e) {
					String sLogMsg = "ICSServiceEJB.authenticateUserByAddress: Could not obtain encryption key to perform address validation. Address: ["
						+ sUserAddress + "] could not be authenticated";
					ICSLogger.error( 0, sUserAddress, sLogMsg
						+ " due to the following Exception: " + e );

					// prevent disclosure of how the live users encryption key
					// could
					// not be obtained
					String sMsg = "ICSServiceEJB.authenticateUserByAddress: Address: ["
						+ sUserAddress + "] could not be authenticated";
					throw new UserAuthenticationException( sMsg );
				}

				try {
					// Attempt to decrypt entered password and query the
					// database
					encrypter = new StringEncrypter( encryptionScheme, encryptionKey );

					userCred = new UserCredTableHelper();
					// A missing or deleted row is an authentication failure; there is no fallback
					// to direct authentication by address.
					if (userCred.select( sUserAddress )) {
						// matched but lets make sure it is has not
						// been deleted.
						if (userCred.deleted != null) {
							String sMsg = "ICSServiceEJB.authenticateUserByAddress: Address: ["
								+ sUserAddress + "] was found but was marked as deleted on: ["
								+ userCred.deleted + "]";
							ICSLogger.warn( 0, sUserAddress, sMsg );
							throw new UserAuthenticationException( sMsg );
						}
					}
					else {
						// no user was found with the address posted.
						String sMsg = "ICSServiceEJB.authenticateUserByAddress: Address: ["
							+ sUserAddress + "] could not be found.";
						ICSLogger.warn( 0, sUserAddress, sMsg );
						throw new UserAuthenticationException( sMsg );
					}

					// Check for a match of the password.
					// Any password is accepted if the stored value is *NULL
					String p1 = encrypter.decrypt( userCred.pswd );

					if (p1.equals( "*NULL" ) || p1.equals( sPassword )) {
						// password matches, lets try logging
						// in as the proxy account that can be
						// used against the ICS proper
						userCredProxy = new UserCredTableHelper();
						// The proxy row must exist; its absence is reported as
						// ServiceNotAvailableException rather than as bad credentials.
						if (!userCredProxy.select( userCred.ediswitchid )) {
							// unable to locate proxy credentials for user
							// generate error
							String sMsg = "ICSServiceEJB.authenticateUserByAddress: Authenticated address: ["
								+ sUserAddress
								+ "] but could not locate associated user credentials for proxy account: ["
								+ userCred.ediswitchid + "].";
							ICSLogger.fatal( 0, sUserAddress, sMsg );
							throw new ServiceNotAvailableException( sMsg );
						}
					}
					else {
						// invalid user credentials presented
						String sMsg = "ICSServiceEJB.authenticateUserByAddress: Invalid password supplied for address: ["
							+ sUserAddress + "].";
						ICSLogger.warn( 0, sUserAddress, sMsg );
						throw new UserAuthenticationException( sMsg );
					}
				}
				catch (SQLException e) {
					String sMsg = "ICSServiceEJB.authenticateUserByAddress: Address: ["
						+ sUserAddress
						+ "] could not be authenticated due to the following SQLException: " + e;
					ICSLogger.fatal( 0, sUserAddress, sMsg );
					throw new ServiceNotAvailableException( sMsg );

				}
				catch (StringEncrypter.EncryptionException e) {
					String sMsg = "ICSServiceEJB.authenticateUserByAddress: Address: ["
						+ sUserAddress + "] could not be authenticated";
					ICSLogger.error( 0, sUserAddress, sMsg
						+ " due to the following EncryptionException: " + e );

					// prevent disclosure of how the live users password could
					// not be decrypted
					throw new UserAuthenticationException( sMsg );
				}

				// now that we have mapped from the address to a proxy account
				// authenticate the proxy account to obtain the session.
				ICSLogger.debug( 0, sUserAddress,
								 "ICSServiceEJB.authenticateUserByAddress: Authenticated address: ["
									 + sUserAddress + "] and obtained proxy account: "
									 + userCredProxy.ediswitchid + "]." );
				// A decryption failure of the proxy password maps to the same authentication
				// failure, with the same withheld detail, as the earlier decrypt.
				String p1 = null;
				try {
					p1 = encrypter.decrypt( userCredProxy.pswd );

				}
				catch (StringEncrypter.EncryptionException e) {
					String sMsg = "ICSServiceEJB.authenticateUserByAddress: Address: ["
						+ sUserAddress + "] could not be authenticated";
					ICSLogger.error( 0, sUserAddress, sMsg
						+ " due to the following EncryptionException: " + e );

					// prevent disclosure of how the live users password could
					// not be decrypted
					throw new UserAuthenticationException( sMsg );
				}
				// baseAuthenticateUser logs the proxy on, builds the session and sends the
				// authentication event for the proxy's user number.
				session = baseAuthenticateUser( userCredProxy.ediswitchid, p1, cAccessMethod );
				UserProfile profile = session.getUserProfile();
				profile.setTradanetUserAuthenticatedAddress( sUserAddress );
				profile.setAuthenticatedSignon( sUserAddress );

				// Check if the user is mapped to a mailslot.
				try {
					// Here the mail slot row is keyed by the address. The mapping applies only
					// when its userNo matches the proxy session's internal number, and errors are
					// only logged.
					MailSlot mailSlotDAO = new MailSlot();
					if (mailSlotDAO.select( sUserAddress )) {
						if (mailSlotDAO.userNo == ((ICSUserSession) session)
							.getInternalUserNumber()) {
							profile.setMailslotNumber( mailSlotDAO.mailSlotNo );
						}
						else {
							ICSLogger
								.error( 0,
										sUserAddress,
										"ICSServiceEJB.authenticateUserByAddress: Mailslot user number: "
											+ mailSlotDAO.userNo
											+ " is different than user session user number: "
											+ ((ICSUserSession) session).getInternalUserNumber()
											+ " for mail slot ID: " + sUserAddress );
						}
					}
				}
				catch (Exception exMailSlot) {
					ICSLogger.error( 0, sUserAddress,
									 "ICSServiceEJB.authenticateUserByAddress: Error occurred trying to determine if address: ["
										 + sUserAddress + "] was a mail slot user. Error: "
										 + exMailSlot, exMailSlot );
				}
				ICSLogger.debug( 0, sUserAddress,
								 "ICSServiceEJB.authenticateUserByAddress: Proxy account: "
									 + userCredProxy.ediswitchid
									 + "] for authenticated address: [" + sUserAddress
									 + "] has been authenticated. Returning proxy account." );
			}
			else {
				throw new com.selravia.ics.exceptions.UserAuthenticationException(
																			  "Invalid null or empty password supplied." );
			}
		}
		else {
			throw new com.selravia.ics.exceptions.UserAuthenticationException(
																		  "Invalid null or empty address supplied." );
		}

		return session;
	}

	/**
	 * Not supported; always returns null.
	 */
	public com.selravia.ics.valueobjects.ICSReportData retrieveReport( ICSUserSessionInterface userSession,
																  ReportOptionData rod )
		throws ReportServiceNotAvailableException, ReportServerSignonException,
		InvalidReportOptionDataException, FileExistsException, java.rmi.RemoteException {
		return null;
	}

	/**
	 * Generates an ICS report into DSM storage and returns an input stream to
	 * the report data.
	 * 
	 * @param session
	 *            the users session created obtained from authenticate API call.
	 * @param rod
	 *            the object containing options required by the report processor
	 *            for performing its duties.
	 * @return an ICSInputStream to the report data, or null when the report is
	 *         still being generated.
	 * @exception com.selravia.ics.exceptions.InvalidReportOptionDataException
	 *                the <code>ReportOptionData</code> detailed during the
	 *                invocation were invalid
	 * @exception com.selravia.ics.exceptions.FileExistsException
	 *                the report already exists and may not be overwritten
	 * @exception com.selravia.ics.exceptions.ReportException
	 *                the report could not be generated
	 */
	public ICSInputStream retrieveReportAsInputStream( ICSUserSessionInterface session,
													   ReportOptionData rod )
		throws ReportServiceNotAvailableException, ReportServerSignonException,
		InvalidReportOptionDataException, FileExistsException, ReportRequestException,
		ReportException, java.rmi.RemoteException {

		// Report flow: validate the options and find any CSRUserReports row for this user, report
		// type, format and mail slot. Then decide whether to reuse, refuse, skip or regenerate. To
		// regenerate, it allocates DSM storage, records the key in the row, writes every requested
		// format into it and returns a stream EJB over the stored data. The row's available flag
		// becomes 'Y' only after the stream is created; until then, a later request that finds the
		// row returns null.
		ICSInputStream dataStream = null;
		ICSUserSession userSession = (ICSUserSession) session;

		// Validate parameters
		//
		if (rod == null) {
			String errMsg = "Invalid null report option data value object passed into the retrieveReportAsInputStream() API.";
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );
		}
		// Empty strings are rejected here as well as null, whereas retrieveExistingReport checks
		// only for null.
		if ((rod.getReportType() == null) || (rod.getReportType().length() == 0)
			|| (rod.getReportFormat() == null) || (rod.getReportFormat().length() == 0)) {
			String errMsg = "Invalid null or empty report type or report format supplied "
				+ "in the report option data value object passed into the retrieveReportAsInputStream() API. Report option data supplied: "
				+ rod;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );

		}

		ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
						 "ICSServices.retrieveReportAsInputStream: API invocation with report option data: "
							 + rod );

		// If report already exists and retrieval of existing reports is
		// allowed then use it, otherwise the report is generated.
		//
		OutputStream osDSM = null;
		InitialContext ctx = null;

		try {
			CSRUserReports userReportsDao = new CSRUserReports();
			userReportsDao.userNo = userSession.getInternalUserNumber();
			userReportsDao.reportType = rod.getReportType();
			userReportsDao.reportFormat = rod.getReportFormat();

			// Mail slot users need to match report data on the authenticated
			// mail slot user number
			UserProfile profile = userSession.getUserProfile();
			// For mail slot users the mail slot number joins the selection key, so they match only
			// rows carrying their slot.
			if ((profile != null) && profile.isMailslotUser()) {
				userReportsDao.mailSlotNo = profile.getMailslotNumber();
			}

			// select fills the DAO from a matching row; later code reads its available flag and
			// created date.
			boolean userReportExists = userReportsDao.select();

			// When a row exists: with retrieveExisting, the stored report is returned through
			// retrieveExistingReport. Otherwise, without overwrite permission, FileExistsException
			// is thrown. With overwrite permission, a row not yet available yields null and an
			// available one is regenerated into new storage.
			if (userReportExists) {
				if (rod.isRetrieveExisting()) {
					String errMsg = "Found existing report type [" + userReportsDao.reportType
						+ "] with report format [" + userReportsDao.reportFormat
						+ "] but retrieveExisting report is allowed. Delegating call to retrieveExistingReport.";
					ICSLogger.info( userSession.getSessionID(), userSession.getUserNumber(), errMsg );

					return this.retrieveExistingReport( userSession, rod );
				}
				else if (!rod.overWriteExisting()) {
					String errMsg = "Found existing report type [" + userReportsDao.reportType
						+ "] with report format [" + userReportsDao.reportFormat
						+ "] and overwrite existing not allowed. Report option data supplied: "
						+ rod;
					ICSLogger.warn( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
					throw new FileExistsException( errMsg );
				}
				else {
					// if the report is still being generated, return null.
					if (userReportsDao.available != 'Y') {
						String errMsg = "ICSServices.retrieveReportAsInputStream: Request for report being ignored due to presence of report type ["
							+ userReportsDao.reportType
							+ "] with report format ["
							+ userReportsDao.reportFormat
							+ "] still being generated. Report option data supplied: " + rod;
						ICSLogger
							.info( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
						return null;
					}
				}
			}

			DataStorageResult dsr = null;
			// Storage choice: a users-table location of "D" lets the data store allocate its own
			// key. Any other value, or no row at all (default "I"), uses the next service
			// reference as the key.
			String usersPreferedStorageLocation = "I";
			EEEUsersTable eeeUsers = new EEEUsersTable();
			if (eeeUsers.select( userSession.getInternalUserNumber() )) {
				usersPreferedStorageLocation = eeeUsers.sStorageLocation;
			}

			if (!"D".equals( usersPreferedStorageLocation )) {
				ICSDataStore ids = new ICSDataStore( userSession.getUserNumber() );
				userReportsDao.dsmKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
				dsr = ids.insert( userReportsDao.dsmKey );
			}
			else {
				ICSDataStore ids = new ICSDataStore( userSession.getUserNumber() );
				dsr = ids.insert();
				userReportsDao.dsmKey = dsr.getDSMKey();
			}
			ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
							 "ICSServices.retrieveReportAsInputStream: Created new DSM storage with key: "
								 + userReportsDao.dsmKey );

			// populate report data for return to caller
			userReportsDao.sessionId = userSession.getSessionID();

			// An existing row is repointed to the new storage key instead of being inserted again.
			if (userReportExists) {
				userReportsDao.updateDSMKey();
			}
			else {
				userReportsDao.insert();
			}
			// The output stream is taken before the storage result is closed; all report writes
			// below go through osDSM.
			osDSM = dsr.getOutputStream();
			dsr.close();

			// All report generation for report type / format occurs here.
			//
			String[] requestFormat = null;
			// "BOTH" expands to two requests, PRT then EF2, written one after the other into the
			// same storage; any other format is requested once as given.
			if (rod.getReportFormat().equals( "BOTH" )) {
				ICSLogger
					.debug( userSession.getSessionID(),
							userSession.getUserNumber(),
							"ICSServices.retrieveReportAsInputStream: Report option data specified a format of 'BOTH', two report requests will be made." );
				requestFormat = new String[2];
				requestFormat[0] = "PRT";
				requestFormat[1] = "EF2";
			}
			else {
				ICSLogger
					.debug( userSession.getSessionID(),
							userSession.getUserNumber(),
							"ICSServices.retrieveReportAsInputStream: Report option specified a single format of ["
								+ rod.getReportFormat()
								+ "] so only a single report request will be made." );
				requestFormat = new String[1];
				requestFormat[0] = rod.getReportFormat();
			}

			// Add the report to the result meta data array for return to caller.
			//
			ICMetaData[] reportMetaData = new ICMetaData[1];
			// One metadata entry describes the whole stored report: offset 0, the type as APRF,
			// and the requested format, including "BOTH", as SNRF.
			reportMetaData[0] = new ICMetaData();
			reportMetaData[0].setOffset( 0 );
			reportMetaData[0].setAPRF( rod.getReportType() );
			reportMetaData[0].setSNRF( rod.getReportFormat() );
			reportMetaData[0].setExtracted( userReportsDao.created );

			long ttlReportBytes = 0;
			// The clone receives each concrete format in turn, so the caller's options keep their
			// original format.
			ReportOptionData rodclone = (ReportOptionData) rod.clone();
			for (int i = 0; i < requestFormat.length; i++) {
				rodclone.setReportFormat( requestFormat[i] );
				ICSReports reports = new ICSReports();

				long reportBytes = 0;
				try {
					// A failed request deletes the report row before rethrowing, so no row points
					// at partial data; the outer catch then wraps the failure in ReportException
					// unless it already is one.
					reportBytes = reports.retrieveReport( osDSM, userSession, rodclone );
				}
				catch (Exception exRetrieveReport) {
					userReportsDao.delete();
					throw exRetrieveReport;
				}
				ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
								 "ICSServices.retrieveReportAsInputStream: ICSReports.retrieveReport returned that it wrote: "
									 + reportBytes
									 + " of report data to the DSM output stream for report type ["
									 + rodclone.getReportType() + "] and format ["
									 + rodclone.getReportFormat() + "]." );
				ttlReportBytes += reportBytes;
			}
			// Size is the sum of the bytes each request reported: 1,200 bytes of PRT plus 800 of
			// EF2 gives 2,000.
			reportMetaData[0].setSize( ttlReportBytes );

			// close the report output stream before reading it back
			try {
				// Closed here so the data is complete before the stream EJB reads it back; osDSM
				// is then cleared so the finally block does not close it a second time.
				osDSM.close();
			}
			catch (IOException e) {
				String errMsg = "ICSServices.retrieveReportAsInputStream: Error occurred trying to close the DSM output stream. Error: "
					+ e;
				ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, e );
			}

			// perform similar operations as in other API's to obtain
			// streaming results for the DSM data
			//
			osDSM = null;

			ctx = new InitialContext();
			Object ref = ctx.lookup( "java:comp/env/ejb/ICSInputStream" );
			ICSInputStreamHome home = (ICSInputStreamHome) javax.rmi.PortableRemoteObject.narrow(
																								 ref,
																								 ICSInputStreamHome.class );

			// This overload takes the user number, storage key and metadata, unlike the
			// session-based overload used on the receive path.
			dataStream = home.createByDSMKey( userSession.getUserNumber(), userReportsDao.dsmKey,
											  reportMetaData );

			// Marked available only once the stream exists; a failure before this point leaves the
			// flag as it was.
			userReportsDao.available = 'Y';
			userReportsDao.updateAvailable();
		}
		catch (ReportException re) {
			String errMsg = "ICSServices.retrieveReportAsInputStream: Streaming interface could not returned due to the following exception: "
				+ re;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, re );
			throw re;
		}
		catch (Exception e) {
			// Other exceptions are logged and replaced by a ReportException whose message carries
			// the original text; the cause object itself is not chained.
			String errMsg = "ICSServices.retrieveReportAsInputStream: Streaming interface could not returned due to the following exception: "
				+ e;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, e );
			throw new ReportException( errMsg );
		}
		finally{
			// Still non-null only when an exception skipped the normal close above.
			if (osDSM != null) {
				try {
					osDSM.close();
				}
				catch (IOException e) {
					String errMsg = "ICSServices.retrieveReportAsInputStream: Error occurred trying to close the DSM output stream. Error: "
						+ e;
					ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(),
									 errMsg, e );
				}
			}
			if (ctx != null) {
				try {
					ctx.close();
				}
				catch (javax.naming.NamingException e) {
				}
			}
		}
		return dataStream;
	}

	/**
	 * Generates an ICS report and delivers it to the supplied callback
	 * handler, storing a copy in DSM storage. If the report already exists
	 * then an exception is thrown only when overwriting is not allowed.
	 * 
	 * @param session
	 *            the users session created obtained from authenticate API call.
	 * @param rod
	 *            the object containing options required by the report processor
	 *            for performing its duties.
	 * @param handler
	 *            an interface on which the report data for the user is
	 *            delivered.
	 * @param maxBufSize
	 *            the maximum buffer size for writes to the ICDeliveryQueue.
	 * @param callbackData
	 *            client specified data to be made available during delivery
	 *            operations.
	 * @return an array of ICMetaData objects containing the report data
	 *         delivered via callback
	 */
	public ICMetaData[] retrieveReportByCallback( ICSUserSessionInterface session,
												  ReportOptionData rod, ICHandler handler, int maxBufSize,
												  long callbackData )
		throws ReportServiceNotAvailableException, ReportServerSignonException,
		InvalidReportOptionDataException, FileExistsException, ReportRequestException,
		ReportException, java.rmi.RemoteException {

		// Callback variant. The report is written once through a MultiOutputStream into both DSM
		// storage and a pipe feeding an ICDeliveryQueue, which calls the handler on its own
		// thread. The queue is started and must report ready before any database work. The finally
		// block always lets the queue drain, waits for it, and turns a delivery error into
		// ReportException.
		ICSUserSession userSession = (ICSUserSession) session;

		// Validate parameters
		//
		if (rod == null) {
			String errMsg = "Invalid null report option data value object passed into the retrieveReportByCallback() API.";
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );
		}
		// A missing handler is reported with the same exception type as bad report options.
		if (handler == null) {
			String errMsg = "Invalid null ICHandler object passed into the retrieveReportByCallback() API.";
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );
		}
		if ((rod.getReportType() == null) || (rod.getReportType().length() == 0)
			|| (rod.getReportFormat() == null) || (rod.getReportFormat().length() == 0)) {
			String errMsg = "Invalid null or empty report type or report format supplied "
				+ "in the report option data value object passed into the retrieveReportByCallback() API. Report option data supplied: "
				+ rod;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );

		}

		ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
						 "ICSServices.retrieveReportByCallback: API invocation with report option data: "
							 + rod );

		// Create delivery queue
		//
		ICDeliveryQueue deliveryQueue = new ICDeliveryQueue( handler, (maxBufSize > 0) ? maxBufSize
			: 2048, userSession, 0, callbackData, 0, maxBufSize > 0 );

		// The queue gets a buffer of maxBufSize, or 2,048 bytes when maxBufSize is zero or
		// negative, plus a flag that is true only when the caller gave a positive size. It is
		// started before the readiness poll below.
		deliveryQueue.start();

		// Wait until delivery queue is ready; if it does not become ready the
		// report is not generated.
		//
		for (int ix = 0; (ix < 3) && !deliveryQueue.isQueueReady(); ix++) {
			// Polls at most three times with 500 ms sleeps, about 1.5 seconds in all; an interrupt
			// is ignored and only cuts a wait short.
			try {
				Thread.sleep( 500 );
			}
			catch (InterruptedException e) {
				// ignore
			}
		}
		// A queue that never became ready ends the call before any report row or storage is
		// touched.
		if (!deliveryQueue.isQueueReady()) {
			String msg = "ICSServices.retrieveReportByCallback: - ICDeliveryQueue did not go into a ready state after 3 attempts. "
				+ "Report Data data can not be delivered at this time.";
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), msg );
			throw new ReportException( msg );
		}

		// Variable holds meta data for return to client
		//
		ICMetaData[] reportMetaData = null;
		MultiOutputStream multios = null;
		InitialContext ctx = null;

		try {
			CSRUserReports userReportsDao = new CSRUserReports();
			userReportsDao.userNo = userSession.getInternalUserNumber();
			userReportsDao.reportType = rod.getReportType();
			userReportsDao.reportFormat = rod.getReportFormat();

			// Mail slot users need to match report data on the authenticated
			// mail slot user number
			UserProfile profile = userSession.getUserProfile();
			if ((profile != null) && profile.isMailslotUser()) {
				userReportsDao.mailSlotNo = profile.getMailslotNumber();
			}

			boolean userReportExists = userReportsDao.select();

			// Same existing-row decision as retrieveReportAsInputStream, except that
			// retrieveExisting streams the stored report to the handler instead of returning a
			// stream.
			if (userReportExists) {
				if (rod.isRetrieveExisting()) {
					String errMsg = "Found existing report type [" + userReportsDao.reportType
						+ "] with report format [" + userReportsDao.reportFormat
						+ "] but retrieveExisting report is allowed. Delegating call to retrieveExistingReport.";
					ICSLogger.info( userSession.getSessionID(), userSession.getUserNumber(), errMsg );

					// The stored report is read through the stream EJB and adapted to an
					// InputStream for the queue; the metadata returned is that of the stored
					// report.
					ICSInputStream isICS = this.retrieveExistingReport( userSession, rod );
					// Final copy so the anonymous InputStream below can read through it.
					final ICSInputStream isICSMetaData = isICS;
					ICMetaData[] icMetaData = isICS.getMetaData();

					try {
						// Adapter from the remote stream's chunked reads to java.io.InputStream;
						// RemoteException is rewrapped as IOException so the queue sees an
						// ordinary I/O failure.
						deliveryQueue.deliver( new InputStream() {
							public int read() throws IOException {
								int byteVal = -1;
								try {
									// A single-byte read returns -1 once the remote stream reports
									// nothing available, which ends the data under the InputStream
									// contract.
									if (isICSMetaData.available() > 0) {
										byte[] barr = isICSMetaData.read( 1 );
										byteVal = barr[0];
									}
									return byteVal;
								}
								catch (RemoteException ex) {
									throw new IOException( "Internal server error has occurred. "
										+ ex );
								}
							}

							// Delegates to the three-argument read over the whole array.
							public int read( byte[] b ) throws IOException, NullPointerException {
								if (b == null) {
									throw new NullPointerException(
																	"Buffer to read data into must not be null" );
								}
								return this.read( b, 0, b.length );
							}

							public int read( byte[] b, int offset, int length ) throws IOException,
								NullPointerException {
								int bytesRead = -1;
								if (b == null) {
									throw new NullPointerException(
																	"Buffer to read data into must not be null" );
								}
								// Asks the remote stream for up to length bytes and copies what
								// comes back into b starting at offset; a null reply means end of
								// data and yields -1.
								try {
									if (b.length > 0) {
										byte[] buff = isICSMetaData.read( length );
										if (buff != null) {
											for (int ix = 0; ix < buff.length; ix++) {
												b[offset + ix] = buff[ix];
											}
											bytesRead = buff.length;
										}
									}
									else {
										// buffer was empty
										bytesRead = 0;
									}
									return bytesRead;
								}
								catch (RemoteException ex) {
									throw new IOException( "Internal server error has occurred. "
										+ ex );
								}
							}
						}, icMetaData[0], userSession.getILog() );
					}
					catch (Exception ex) {
						String msg = "Error occurred attempting to deliver report data to callback handler.";
						ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(),
										 msg, ex );
						throw new Exception( msg + " Cause: " + ex );
					}

					// For a reused report this is the only result; the generation branch below is
					// skipped, and the finally block still waits for delivery.
					reportMetaData = icMetaData;
				}
				else if (!rod.overWriteExisting()) {
					String errMsg = "Found existing report type [" + userReportsDao.reportType
						+ "] with report format [" + userReportsDao.reportFormat
						+ "] and overwrite existing not allowed. Report option data supplied: "
						+ rod;
					ICSLogger.warn( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
					throw new FileExistsException( errMsg );
				}
				else {
					// if the report is still being generated, return null.
					if (userReportsDao.available != 'Y') {
						String errMsg = "ICSServices.retrieveReportAsCallback: Request for report being ignored due to presence of report type ["
							+ userReportsDao.reportType
							+ "] with report format ["
							+ userReportsDao.reportFormat
							+ "] still being generated. Report option data supplied: " + rod;
						ICSLogger
							.info( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
						// Returning here still runs the finally block, which terminates the queue
						// and waits for it before the null reaches the caller.
						return null;
					}
				}
			}

			// generate the report unless an existing report was delivered
			if (!userReportExists || !rod.isRetrieveExisting()) {

				// Generation branch, reached when there was no row or when an existing row may be
				// overwritten and is available. Storage allocation and the row update follow the
				// same rules as retrieveReportAsInputStream.
				DataStorageResult dsr = null;
				String usersPreferedStorageLocation = "I";
				EEEUsersTable eeeUsers = new EEEUsersTable();
				if (eeeUsers.select( userSession.getInternalUserNumber() )) {
					usersPreferedStorageLocation = eeeUsers.sStorageLocation;
				}

				if (!"D".equals( usersPreferedStorageLocation )) {
					ICSDataStore ids = new ICSDataStore( userSession.getUserNumber() );
					userReportsDao.dsmKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
					dsr = ids.insert( userReportsDao.dsmKey );
				}
				else {
					ICSDataStore ids = new ICSDataStore( userSession.getUserNumber() );
					dsr = ids.insert();
					userReportsDao.dsmKey = dsr.getDSMKey();
				}
				ICSLogger.debug(
								 userSession.getSessionID(),
								 userSession.getUserNumber(),
								 "ICSServices.retrieveReportByCallback: Created new DSM storage with key: "
									 + userReportsDao.dsmKey );

				// populate report data for return to caller
				userReportsDao.sessionId = userSession.getSessionID();

				if (userReportExists) {
					userReportsDao.updateDSMKey();
				}
				else {
					userReportsDao.insert();
				}

				// create list for writes to DSM data store and the callback
				// delivery queue.
				//
				java.util.ArrayList listStreamContext = new java.util.ArrayList();

				// Add DSM stream to the output list
				//
				java.io.OutputStream osDSM = dsr.getOutputStream();
				// As in the stream variant, the storage stream is taken before the result is
				// closed. It is then wrapped in an 8,192-byte buffer and marked as closable for
				// the multi-stream.
				dsr.close();

				OutputStreamContext fosDSMContext = new OutputStreamContext();
				fosDSMContext.setAllowClose( true );
				fosDSMContext.setStream( new BufferedOutputStream( osDSM, 8192 ) );
				listStreamContext.add( fosDSMContext );

				// Add Delivery queue to the output list
				//
				PipedOutputStream dqpipeos = new PipedOutputStream();
				// The handler gets its data through a pipe: the multi-stream writes into dqpipeos
				// on this thread while the delivery queue reads dqpipeis on its own. A piped
				// stream has a bounded buffer, so the reading end must be handed to the queue
				// before report writing starts, or the writes would block.
				PipedInputStream dqpipeis = new PipedInputStream( dqpipeos );

				OutputStreamContext osContext = new OutputStreamContext();
				osContext.setAllowClose( true );
				osContext.setStream( dqpipeos );
				listStreamContext.add( osContext );

				// Add the report to the result meta data array.
				//
				reportMetaData = new ICMetaData[1];
				reportMetaData[0] = new ICMetaData();
				reportMetaData[0].setServiceRef( "" );
				reportMetaData[0].setOffset( 0 );
				reportMetaData[0].setAPRF( rod.getReportType() );
				reportMetaData[0].setSNRF( rod.getReportFormat() );
				reportMetaData[0].setExtracted( userReportsDao.created );

				// Add the report to the delivery queue output list
				//
				try {
					// Queued before any report data exists, so the queue thread is already
					// draining the pipe while ICSReports writes.
					deliveryQueue.deliver( dqpipeis, reportMetaData[0], userSession.getILog() );

				}
				catch (Exception ex) {
					String msg = "Error occurred attempting to deliver report data to callback handler.";
					ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), msg,
									 ex );
					throw new Exception( msg + " Cause: " + ex );
				}

				OutputStreamContext[] streamContext = new OutputStreamContext[listStreamContext
					.size()];
				// The list given to MultiOutputStream holds the buffered storage stream first and
				// the pipe end second.
				listStreamContext.toArray( streamContext );

				// Create the Multi Output stream object.
				//
				multios = new MultiOutputStream( streamContext );

				// All report data retrieval occurs here on the output streams.
				//

				String[] requestFormat = null;
				if (rod.getReportFormat().equals( "BOTH" )) {
					ICSLogger
						.debug( userSession.getSessionID(),
								userSession.getUserNumber(),
								"ICSServices.retrieveReportByCallback: Report option data specified a format of 'BOTH', two report requests will be made." );
					requestFormat = new String[2];
					requestFormat[0] = "PRT";
					requestFormat[1] = "EF2";
				}
				else {
					ICSLogger
						.debug( userSession.getSessionID(),
								userSession.getUserNumber(),
								"ICSServices.retrieveReportByCallback: Report option specified a single format of ["
									+ rod.getReportFormat()
									+ "] so only a single report request will be made." );
					requestFormat = new String[1];
					requestFormat[0] = rod.getReportFormat();
				}

				long ttlReportBytes = 0;
				ReportOptionData rodclone = (ReportOptionData) rod.clone();
				for (int i = 0; i < requestFormat.length; i++) {
					rodclone.setReportFormat( requestFormat[i] );

					ICSReports reports = new ICSReports();

					long reportBytes = 0;
					try {
						// Each format request writes into the multi-stream built from both
						// targets; a failure deletes the report row before rethrowing.
						reportBytes = reports.retrieveReport( multios, userSession, rodclone );
					}
					catch (Exception exRetrieveReport) {
						userReportsDao.delete();
						throw exRetrieveReport;
					}

					ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
									 "ICSServices.retrieveReportByCallback: ICSReports.retrieveReport returned that it wrote: "
										 + reportBytes
										 + " of report data to the DSM output stream for report type ["
										 + rodclone.getReportType() + "] and format ["
										 + rodclone.getReportFormat() + "]." );
					ttlReportBytes += reportBytes;
				}

				// update size data in result
				//
				reportMetaData[0].setSize( ttlReportBytes );

				// close the multi output stream now that report data retrieval
				// operations
				// are completed.
				//
				try {
					// Both stream contexts were marked closable, so this close can reach the pipe
					// and the buffered storage stream. The pipe's reader then sees end of data,
					// and buffered bytes are flushed into storage.
					multios.close();
				}
				catch (IOException e) {
					String errMsg = "ICSServices.retrieveReportByCallback: Error occurred trying to close the DSM output stream. Error: "
						+ e;
					ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(),
									 errMsg, e );
				}
				multios = null;

				// the table and DSM are consistent with available status.
				userReportsDao.available = 'Y';
				// The row is marked available only after all writes and the close.
				userReportsDao.updateAvailable();

				// The finally block runs before this value is returned, so delivery finishes
				// first, and a delivery error replaces this return with ReportException.
				return reportMetaData;

			}
		}
		catch (ReportException re) {
			String errMsg = "ICSServices.retrieveReportByCallback: Streaming interface could not returned due to the following exception: "
				+ re;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, re );
			throw re;
		}
		catch (Exception e) {
			String errMsg = "ICSServices.retrieveReportByCallback: Streaming interface could not returned due to the following exception: "
				+ e;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, e );
			throw new ReportException( errMsg );
		}
		finally{
			// Non-null only when an exception interrupted writing; closing it ends the pipe so the
			// queue's reader can reach end of data.
			if (multios != null) {
				try {
					multios.close();
				}
				catch (IOException e) {
					String errMsg = "ICSServices.retrieveReportByCallback: Error occurred trying to close the DSM output stream. Error: "
						+ e;
					ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(),
									 errMsg, e );
				}
			}
			if (ctx != null) {
				try {
					ctx.close();
				}
				catch (javax.naming.NamingException e) {
				}
			}
			// Always non-null here, because the queue is created before the try.
			if (deliveryQueue != null) {

				// Set terminate flag on delivery queue so it finishes once
				// the queued deliveries are done.
				deliveryQueue.terminate( false );

				ICSLogger.info( userSession.getSessionID(), userSession.getUserNumber(),
								"ICSServices.retrieveReportByCallback: Waiting for delivery queue to deliver all report data." );

				// wait for the delivery queue to finish the delivery
				// of all interchanges to the handler.
				try {
					// Failures while waiting are ignored; a real delivery failure is read from
					// getLastException below instead.
					deliveryQueue.waitForDeliveryCompletion();
				}
				catch (Exception exDeliveryQueue) {
					// error could be result of handler being closed
				}
				ICSLogger.info( userSession.getSessionID(), userSession.getUserNumber(),
								"ICSServices.retrieveReportByCallback: Delivery queue finished delivering report data." );

				// Check if the deliveryqueue thread returned an error
				//
				Exception exceptionDeliveryQueue = deliveryQueue.getLastException();
				// An exception thrown from this finally block replaces any exception or return
				// value already leaving the try, so a delivery error always wins.
				if (exceptionDeliveryQueue != null) {
					String msg = "ICSServices.retrieveReportByCallback: DeliveryQueue encountered an error on delivery of report data. Cause: "
						+ exceptionDeliveryQueue;
					ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), msg,
									 exceptionDeliveryQueue );
					throw new ReportException( msg );
				}
			}
		}
		// Reached only after the retrieveExisting branch; reportMetaData then holds the stored
		// report's metadata.
		return reportMetaData;
	}

	/**
	 * Retrieves an existing ICS report, identified by a report prefix, as an
	 * input stream.
	 * 
	 * @param session
	 *            the users session created obtained from authenticate API call.
	 * @param reportPrefix
	 *            the prefix identifying the report type and format.
	 * @return ICSInputStream to the data for the report, or null when no
	 *         prefix is supplied.
	 */
	public ICSInputStream retrieveExistingReport( ICSUserSessionInterface session,
												  String reportPrefix ) throws java.io.FileNotFoundException,
		com.selravia.ics.exceptions.ReportException {

		// Maps a five-character report prefix to a report type and format and delegates to the
		// ReportOptionData overload. For example, RSSUM gives type SSUM in format EF1 and RESUM
		// gives SSUM in format EF2. An unknown prefix leaves type and format null, so the overload
		// rejects it with InvalidReportOptionDataException.
		ReportOptionData rod = new ReportOptionData();

		if (reportPrefix != null) {
			if (reportPrefix.equals( "RSSTA" )) {
				rod.setReportType( "SSTA" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RSSUM" )) {
				rod.setReportType( "SSUM" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RSRET" )) {
				rod.setReportType( "SRET" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RURET" )) {
				rod.setReportType( "URET" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RSSER" )) {
				rod.setReportType( "SERR" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RRSTA" )) {
				rod.setReportType( "RSTA" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RRSUM" )) {
				rod.setReportType( "RSUM" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RRCER" )) {
				rod.setReportType( "RECV" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RTPRR" )) {
				rod.setReportType( "TPRR" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RTPTD" )) {
				rod.setReportType( "TPTD" );
				rod.setReportFormat( "EF1" );
			}
			else if (reportPrefix.equals( "RESTA" )) {
				rod.setReportType( "SSTA" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RESUM" )) {
				rod.setReportType( "SSUM" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RERET" )) {
				rod.setReportType( "SRET" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "REURD" )) {
				rod.setReportType( "URET" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RESER" )) {
				rod.setReportType( "SERR" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RERST" )) {
				rod.setReportType( "RSTA" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RERUM" )) {
				rod.setReportType( "RSUM" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RERCE" )) {
				rod.setReportType( "RECV" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "RERET" )) {
				rod.setReportType( "TPRR" );
				rod.setReportFormat( "EF2" );
			}
			else if (reportPrefix.equals( "REPTD" )) {
				rod.setReportType( "TPTD" );
				rod.setReportFormat( "EF2" );
			}
			return this.retrieveExistingReport( session, rod );
		}
		// A null prefix returns null without any lookup.
		return null;
	}

	/**
	 * Returns a stream over a report that exists and is marked available; every other state is
	 * ReportNotFoundException. Only a null type or format is rejected up front, so empty strings
	 * go on to the lookup.
	 */
	public ICSInputStream retrieveExistingReport( ICSUserSessionInterface session,
												  ReportOptionData rod )
		throws com.selravia.ics.exceptions.ReportNotFoundException,
		com.selravia.ics.exceptions.InvalidReportOptionDataException, com.selravia.ics.exceptions.ReportException {
		ICSInputStream dataStream = null;
		ICSUserSession userSession = (ICSUserSession) session;

		// Validate parameters
		//
		if (rod == null) {
			String errMsg = "Invalid null report option data value object passed into the retrieveExistingReport() API.";
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );
		}
		if ((rod.getReportType() == null) || (rod.getReportFormat() == null)) {
			String errMsg = "Invalid null report type or report format supplied "
				+ "in the report option data value object passed into the retrieveExistingReport() API. Report option data supplied: "
				+ rod;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );

		}

		ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
						 "ICSServices.retrieveExistingReport: API invocation with report option data: "
							 + rod );

		InitialContext ctx = null;

		try {
			CSRUserReports userReportsDao = new CSRUserReports();
			userReportsDao.userNo = userSession.getInternalUserNumber();
			userReportsDao.reportType = rod.getReportType();
			userReportsDao.reportFormat = rod.getReportFormat();

			// Mail slot users need to match report data on the authenticated
			// mail slot user number
			UserProfile profile = userSession.getUserProfile();
			if ((profile != null) && profile.isMailslotUser()) {
				userReportsDao.mailSlotNo = profile.getMailslotNumber();
			}

			boolean userReportExists = userReportsDao.select();

			// only reports that exist and are available can be returned
			if ((userReportExists) && (userReportsDao.available == 'Y')) {
				// A row that exists but is not yet available is treated the same as a missing one.
				// The size set below is computed by reading the stored data in full through
				// getDataLength.
				ICMetaData[] reportMetaData = new ICMetaData[1];
				reportMetaData[0] = new ICMetaData();
				reportMetaData[0].setOffset( 0 );

				// the size is computed by reading the stored report data
				reportMetaData[0].setSize( getDataLength( userSession.getUserNumber(),
														  userReportsDao.dsmKey ) );

				reportMetaData[0].setAPRF( userReportsDao.reportType );
				reportMetaData[0].setSNRF( userReportsDao.reportFormat );
				reportMetaData[0].setExtracted( userReportsDao.created );

				ctx = new InitialContext();
				Object ref = ctx.lookup( "java:comp/env/ejb/ICSInputStream" );
				ICSInputStreamHome home = (ICSInputStreamHome) javax.rmi.PortableRemoteObject
					.narrow( ref, ICSInputStreamHome.class );

				// Same stream overload as the generation path, pointing at the stored key.
				dataStream = home.createByDSMKey( userSession.getUserNumber(),
												  userReportsDao.dsmKey, reportMetaData );
			}
			else {
				throw new ReportNotFoundException(
												   "ICSServices.retrieveExistingReport: No report found for userNo: "
													   + userReportsDao.userNo + ", Report Type: "
													   + userReportsDao.reportType
													   + ", Report Format: "
													   + userReportsDao.reportFormat );
			}
		}
		catch (ReportNotFoundException rnfe) {
			String errMsg = "ICSServices.retrieveExistingReport: Streaming interface could not returned due to the following exception: "
				+ rnfe;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, rnfe );
			throw rnfe;
		}
		catch (Exception e) {
			// Lookup, storage and JNDI failures become ReportException; ReportNotFoundException is
			// rethrown unchanged.
			String errMsg = "ICSServices.retrieveExistingReport: Streaming interface could not returned due to the following exception: "
				+ e;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, e );
			throw new ReportException( errMsg );
		}
		finally{
			if (ctx != null) {
				try {
					ctx.close();
				}
				catch (javax.naming.NamingException e) {
				}
			}
		}
		return dataStream;

	}

	/**
	 * Deletes the report row matching user, type and format and, for mail slot users, the mail
	 * slot number. No line here touches the stored data directly; what CSRUserReports.delete
	 * removes is up to that class.
	 */
	public void deleteExistingReport( ICSUserSessionInterface session, ReportOptionData rod )
		throws com.selravia.ics.exceptions.ReportNotFoundException,
		com.selravia.ics.exceptions.InvalidReportOptionDataException, com.selravia.ics.exceptions.ReportException,
		java.rmi.RemoteException {
		ICSUserSession userSession = (ICSUserSession) session;

		// Validate parameters
		//
		if (rod == null) {
			String errMsg = "Invalid null report option data value object passed into the deleteExistingReport() API.";
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );
		}
		if ((rod.getReportType() == null) || (rod.getReportFormat() == null)) {
			String errMsg = "Invalid null report type or report format supplied "
				+ "in the report option data value object passed into the deleteExistingReport() API. Report option data supplied: "
				+ rod;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
			throw new InvalidReportOptionDataException( errMsg );

		}

		ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
						 "ICSServices.deleteExistingReport: API invocation with report option data: "
							 + rod );

		try {
			CSRUserReports userReportsDao = new CSRUserReports();
			userReportsDao.userNo = userSession.getInternalUserNumber();
			userReportsDao.reportType = rod.getReportType();
			userReportsDao.reportFormat = rod.getReportFormat();

			// Mail slot users need to match report data on the authenticated
			// mail slot user number
			UserProfile profile = userSession.getUserProfile();
			if ((profile != null) && profile.isMailslotUser()) {
				userReportsDao.mailSlotNo = profile.getMailslotNumber();
			}

			boolean userReportExists = userReportsDao.select();

			if (userReportExists) {
				// A false return from delete is treated as a failure, not as nothing to delete.
				if (!userReportsDao.delete()) {
					throw new Exception(
										 "CSRUserReports.delete() API returned unexpected false value." );
				}
				ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(),
								 "ICSServices.deleteExistingReport: User report data was removed for request with report option data: "
									 + rod );
			}
			else {
				String errMsg = "ICSServices.deleteExistingReport: No report found for userNo: "
					+ userReportsDao.userNo + ", Report Type: " + userReportsDao.reportType
					+ ", Report Format: " + userReportsDao.reportFormat;
				ICSLogger.debug( userSession.getSessionID(), userSession.getUserNumber(), errMsg );
				throw new ReportNotFoundException( errMsg );
			}
		}
		catch (Exception e) {
			String errMsg = "ICSServices.deleteExistingReport: User report reference could not be deleted due to the following exception: "
				+ e;
			ICSLogger.error( userSession.getSessionID(), userSession.getUserNumber(), errMsg, e );
			throw new ReportException( errMsg );
		}

	}

	/**
	 * Retrieves a translit table for the signed on user.
	 * 
	 * @param cTableType
	 *            the type of translit table to fetch.
	 * @param sTableName
	 *            the name of the translit table.
	 */
	public byte[] getTranslitTable( ICSUserSessionInterface userSession, char cTableType,
									String sTableName )
		throws TranslitTableDoesNotExistException, java.rmi.RemoteException {
		try {
			// TransliterationTable looks the table up by the session's user number. Only the
			// does-not-exist case passes through as itself; every other failure becomes a
			// RemoteException carrying just the message.
			this.threadSessionContext.setThreadSessionContext( (ICSUserSession) userSession );
			TransliterationTable table = new TransliterationTable();
			return table.getTable( userSession.getUserNumber(), cTableType, sTableName );
		}
		catch (TranslitTableDoesNotExistException noxlitex) {
			throw noxlitex;
		}
		catch (java.lang.Throwable t) {
			ICSLogger
				.fatal( userSession.getSessionID(),
						userSession.getUserNumber(),
						"Throwable Exception was encountered in ICSServiceEJB.getOutboundTranslitTable",
						t );
			throw new java.rmi.RemoteException( t.getMessage() );
		}

	}

	/**
	 * Returns information about transliteration table(s) known to the service.
	 * 
	 * @param tableType
	 *            the transliteration format we are requesting.
	 * @param sndrUserNo
	 *            the user number assigned to the sender of the interchange
	 * @param rcvrUserNo
	 *            the user number assigned to the receiver of the interchange
	 * @param allowDef
	 *            a boolean value denoting whether generic table are allowed to
	 *            be returned for the transliteration
	 * @return a <code>TranslitData</code> object containing the table
	 *         information.
	 */
	public TranslitData getTranslitTable( char tableType, Long sndrUserNo, Long rcvrUserNo,
										  boolean allowDef ) {
		// Delegates straight to TranslitServiceTableHelper without binding any session context.
		return TranslitServiceTableHelper.getTranslitData( tableType, sndrUserNo, rcvrUserNo,
															   allowDef );
	}

	/**
	 * Not implemented; always returns a fixed message.
	 * 
	 * @param sCommand
	 *            the command, including any arguments to execute.
	 * @param bSynchronous
	 *            denotes whether the system should wait for command completion
	 *            before returning.
	 */
	public String executeCommand( String sCommand, boolean bSynchronous ) {
		return "* NOT YET IMPLEMENTED *";
	}

	/**
	 * Scans the XLOG table for send operations left in an incomplete state
	 * and older than the recovery window, and invokes the send operation again
	 * using the values stored in each record.
	 * 
	 * @param sAuthorization
	 *            provides the authorization bearer for the recovery process
	 */
	public void checkForRecoverableItems( String sAuthorization ) throws java.rmi.RemoteException {

		// Recovery runs under a placeholder session with the user number WATCHDOG. It checks the
		// authorization string, then replays each qualifying XLOG row as a fresh asynchronous send
		// with options rebuilt from that row. All failures are logged and swallowed, so the caller
		// never sees an exception from recovery. The four query parameters select status I, a
		// start before the recovery cutoff, session type S and send session type A.
		String sSelect = "select * from XLOG where XLOG.STATUS = ? "
			+ "and XLOG.SESSIONSTART < ? and XLOG.SESSIONTYPE = ? "
			+ "and XLOG.S_SESSIONTYPE = ?";

		ICSDBConnection dbCon = null;
		Connection connection = null;
		try {
			ICSUserSessionData userSessionData = new ICSUserSessionData();

			// The placeholder has internal user number 0 and empty directories. It is bound twice,
			// the second overload also attaching a fresh ICSUserSessionData.
			ICSUserSession us = new ICSUserSession( "WATCHDOG", "WATCHDOG",
													IDGenerator.getSessionID(), "", "", 'I', 0 );
			this.threadSessionContext.setThreadSessionContext( us );
			this.threadSessionContext.setThreadSessionContext( us, userSessionData );

			ICSLogger.info( 1111, "1111", "Check for recoverable items invoked." );

			// Nothing is done unless the argument equals the expected authorization string
			// exactly; a null argument makes equals throw, and the catch below only logs it.
			if (sAuthorization.equals( "RECOVERY_AUTHORIZATION_PLACEHOLDER" )) {
				ICSLogger.info( 1111, "1111",
								"Check for recoverable items: authorization was confirmed." );
				// Get required service properties
				// (1)setTipProperties() is required for uploads during any
				// recovery
				// (2)RecoveryWindow is needed so as not to recover in-flight
				// transactions
				this.setTipProperties();

				String sNFSDir = this.serviceProps.getProperty( "NFSBaseDir" );
				int nRecoveryWindow = this.serviceProps.getIntegerProperty( "RecoveryWindow" );

				// DB connection and query variables
				//
				dbCon = new ICSDBConnection();
				connection = dbCon.getConnection();
				PreparedStatement pstmt = null;

				// Retrieve send items from XLOG that need to be recovered.
				//
				pstmt = connection.prepareStatement( sSelect );
				// The statement is wrapped by TimedPreparedStatement before its parameters are
				// set, so the setters and executeQuery go through the wrapper.
				pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, sSelect );

				// get the time for now and adjust for recover reference, this
				// will
				// be used to ignore in-flight transactions.
				Calendar calDate = Calendar.getInstance();
				// The cutoff is now minus RecoveryWindow hours: with a window of 2 at 14:00, only
				// sessions started before 12:00 are replayed, leaving newer in-flight sends alone.
				calDate.add( Calendar.HOUR, -nRecoveryWindow );
				Timestamp ts = new Timestamp( calDate.getTime().getTime() );

				pstmt.setString( 1, "I" );
				pstmt.setTimestamp( 2, ts );
				pstmt.setString( 3, "S" );
				pstmt.setString( 4, "A" );

				// Execute the sql and perform processing ...
				//
				ICSLogger.info( 1111, "1111",
								"Check for recoverable items: Checking for recoverable items." );
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					// A new ICSUserSessionData per row keeps one recovered send's values from
					// leaking into the next.
					userSessionData = new ICSUserSessionData(); // clear the
																// object
					// for reuse
					String sSendSessionType = rs.getString( "S_SESSIONTYPE" );
					if ((sSendSessionType == null) || (sSendSessionType.length() <= 0)
						|| ((sSendSessionType.length() > 0) && (sSendSessionType.charAt( 0 ) == 'A'))) {
						ICSLogger
							.info( 1111, "1111",
								"Check for recoverable items: found a recoverable item." );
						SendOptionData sod = new SendOptionData();
						long lSessionID = rs.getLong( "SESSIONID" );
						String sAccessMethod = rs.getString( "ACCESSMETHOD" );

						String sClientFN = rs.getString( "CLIENTFN" );
						long lUserNumber = rs.getLong( "USERNO" );
						long lILog = rs.getLong( "LOGNO" );
						String sSegmentTerm = rs.getString( "S_SEGTERM" );
						String sElementSep = rs.getString( "S_ELEMSEP" );
						String sSubElementSep = rs.getString( "S_SUBELEMSEP" );

						// The stored numeric user number is rebuilt into its padded form before
						// any path is built from it.
						String sUserNumber = CatalogTableHelper.buildUserNumber( lUserNumber );
						String sUserHome = this.serviceProps.getProperty( "UserBaseDir" )
							+ File.separatorChar + sUserNumber + File.separatorChar + sClientFN;
						// The home directory is the folder holding the client file: with
						// UserBaseDir /u, user 00012 and CLIENTFN in/a.edi, the path
						// /u/00012/in/a.edi gives /u/00012/in.
						sUserHome = new File( sUserHome ).getParent();
						ICSUserSession userSession = new ICSUserSession( sUserNumber, "",
																		 lSessionID, sUserHome,
																		 sNFSDir,
																		 ((sAccessMethod != null) && (sAccessMethod
																			 .length() > 0)) ? sAccessMethod
																			 .charAt( 0 )
																			: (char) 0,
																		 lUserNumber );

						// As in send, without DSM the client file name becomes the session's file
						// name, and with DSM it becomes the original send key.
						if (!this.serviceProps.getBooleanProperty( "EnableDSM" )) {
							userSession.setFileName( sClientFN );
						}
						else {
							userSessionData.setOriginalSendFileKey( sClientFN );
						}
						sod.setFileName( sClientFN );

						userSession.setILog( lILog );
						// Separators are stored as strings and converted with the platform default
						// charset; null or empty values become null.
						userSession.setSegmentTerminator((sSegmentTerm != null) && (sSegmentTerm.length() > 0) ? sSegmentTerm.getBytes()
							: null);
						// recovered sends are processed asynchronously as
						// recovery operations
						userSession.setRecovery( true );
						userSession.setSynchronous( false );
						userSession.setPriority( 'S' );
						sod.setPriority( 'S' );

						String sFullUserHome = this.serviceProps.getProperty( "NFSBaseDir" )
							+ File.separatorChar + sUserHome;
						userSession.setFullyQualifiedUserHome( sFullUserHome );

						// restore the send options stored for the session and
						// call send again with them.
						//
						ICSLogger
							.info( 1111, "1111",
								"Check for recoverable items: requeuing recoverable item." );
						// Each single-character option column is applied only when present,
						// copying its first character to the options and, where shown, the session
						// data; empty columns keep the defaults of a new SendOptionData.
						String sTmp = rs.getString( "S_DATATYPE" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setDataType( sTmp.charAt( 0 ) );
							userSessionData.setDataType( sTmp.charAt( 0 ) );
						}
						sod.setSenderAddress( rs.getString( "S_SNDRADDR" ) );
						userSessionData.setSender( rs.getString( "S_SNDRADDR" ) );
						sod.setReceiverAddress( rs.getString( "S_RCVRADDR" ) );
						userSessionData.setReceiver( rs.getString( "S_RCVRADDR" ) );
						// The service reference is parsed as a long for the options but kept as
						// raw text in the session data.
						String srvcRef = rs.getString( "S_SRVCREF" );
						if ((srvcRef != null) && (srvcRef.length() > 0)) {
							sod.setServiceReference( Long.parseLong( srvcRef ) );
						}
						userSessionData.setServiceReference( rs.getString( "S_SRVCREF" ) );
						sTmp = rs.getString( "S_SNDBILL" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setSendBillingOption( sTmp.charAt( 0 ) );
							userSessionData.setOriginalSendBillingOption( sTmp.charAt( 0 ) );
						}
						sTmp = rs.getString( "S_RCVBILL" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setReceiveBillingOption( sTmp.charAt( 0 ) );
							userSessionData.setOriginalReceiveBillingOption( sTmp.charAt( 0 ) );
						}
						sTmp = rs.getString( "S_STRGBILL" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setStorageBillingOption( sTmp.charAt( 0 ) );
							userSessionData.setOriginalStorageBillingOption( sTmp.charAt( 0 ) );
						}
						sTmp = rs.getString( "S_CNCTBILL" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setConnectOutBillingOption( sTmp.charAt( 0 ) );
							userSessionData.setOriginalConnectOutBillingOption( sTmp.charAt( 0 ) );
						}
						sod.setStripWhitespace( rs.getBoolean( "S_WHTSPACE" ) );
						userSession.setStripWhitespace( rs.getBoolean( "S_WHTSPACE" ) );
						sod.setLSSWhiteSpace( rs.getBoolean( "S_LSSWS" ) );
						userSessionData.setLSSWhiteSpace( rs.getBoolean( "S_LSSWS" ) );
						sod.setApplicationReference( rs.getString( "S_APRF" ) );
						userSessionData.setClientApplicationReference( rs.getString( "S_APRF" ) );
						sod.setSenderReference( rs.getString( "S_CTRLNO" ) );
						userSessionData.setClientControlNumber( rs.getString( "S_CTRLNO" ) );
						// An RQFR value of 'Y' restores the requeue flag for reverted redirected
						// users; only the session data carries it.
						sTmp = rs.getString( "RQFR" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							userSessionData.setRequeueForRevertedRedirectedUser( sTmp.charAt( 0 ) == 'Y' );
						}
						sTmp = rs.getString( "S_DISABLEPMP" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setDisablePostMailboxProcessing( sTmp.charAt( 0 ) == 'Y' );
							userSessionData.setDisablePostMailboxProcessing( sTmp.charAt( 0 ) == 'Y' );
						}
						sTmp = rs.getString( "S_BILLSWITCH" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setIsBillable( sTmp.charAt( 0 ) == 'Y' );
							userSessionData.setBillable( sTmp.charAt( 0 ) == 'Y' );
						}
						sod
							.setElementSeparator((sElementSep != null) && (sElementSep.length() > 0) ? sElementSep
								.getBytes()
									: null);
						userSession
							.setElementSeparator((sElementSep != null) && (sElementSep.length() > 0) ? sElementSep
								.getBytes()
									: null);
						sod
							.setSubElementSeparator((sSubElementSep != null)
								&& (sSubElementSep.length() > 0) ? sSubElementSep.getBytes() : null);
						userSession
							.setSubElementSeparator((sSubElementSep != null)
								&& (sSubElementSep.length() > 0) ? sSubElementSep.getBytes() : null);
						ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
						// Message properties are reloaded from the IC metadata table by internal
						// user number and log number, and the same object is given to both options
						// and session data.
						Properties props = icMetaDataTbl.select( userSession
							.getInternalUserNumber(), userSession.getILog() );

						sod.setProperties( props );
						userSessionData.setProperties( props );
						sod.setMessageClass( rs.getString( "MSGCLASS" ) );

						// set the sendoptiondata value based on the underlying
						// char
						// set of the file.
						sod.setIsAsciiCharset( rs.getBoolean( "S_ISASCII" ) );
						// set the value of duplicatecheck for use in the send
						// operation
						sTmp = rs.getString( "S_DUPLICATECHECK" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setDuplicateCheck( sTmp.charAt( 0 ) );
							userSessionData.setDuplicateCheck( sTmp.charAt( 0 ) );
						}
						// capture value of RoutingEnabled flag
						sTmp = rs.getString( "S_CBRENABLED" );
						if ((sTmp != null) && (sTmp.length() > 0)) {
							sod.setRouteByContentEnabled( sTmp.charAt( 0 ) == 'Y' );
							userSessionData.setContentBasedRouting( sod.isRouteByContentEnabled() );
						}

						// capture the mailslot user number for mailslot users
						long mailSlotNo = rs.getLong( "MAILSLOTNO" );
						// A recovered session starts without a profile, so one is created just to
						// carry the mail slot number; 0 is stored when the column is zero or null.
						if (userSession.getUserProfile() == null) {
							UserProfile userProfile = new UserProfile();
							userSession.setUserProfile( userProfile );
						}
						userSession.getUserProfile().setMailslotNumber( mailSlotNo );

						// capture information on the routing parent IC
						if (rs.getString( "S_P_ROUTESERVICEREF" ) != null) {
							// Routing parent details are restored only when a parent service
							// reference was stored: status, error number, service reference,
							// session id and log number come from the S_P_ columns.
							SendOptionRoutingParent routingParent = new SendOptionRoutingParent();
							sTmp = rs.getString( "S_P_STATUS" );
							if ((sTmp != null) && (sTmp.length() > 0)) {
								userSessionData.setRoutingParentStatus( sTmp.charAt( 0 ) );
								routingParent.setStatus( sTmp.charAt( 0 ) );
							}
							userSessionData.setRoutingParentErrorCode( rs.getInt( "S_P_ERRORNUMBER" ) );
							routingParent.setErrorCode( rs.getInt( "S_P_ERRORNUMBER" ) );
							userSessionData.setRoutingParentIntServiceRef( rs
								.getString( "S_P_ROUTESERVICEREF" ) );
							routingParent.setInternalServiceReference( rs
								.getString( "S_P_ROUTESERVICEREF" ) );
							routingParent.setSessionId( rs.getLong( "S_P_ROUTESESSIONID" ) );
							routingParent.setIlog( rs.getLong( "S_P_ROUTEILOG" ) );
							sod.setRoutingParentDetail( routingParent );
						}

						// The row's session and data are bound to the thread right before the
						// send, so the send service works in this row's context.
						this.threadSessionContext.setThreadSessionContext( userSession,
																			userSessionData );
						ISend sendService = ICSSvcsFactory.getSendService( 0 );

						// Each replay is a normal send through the factory's ISend; an exception
						// from any row ends the loop and is logged by the catches below.
						sendService.send( userSession, sod );
					}
				}
				rs.close();
				pstmt.close();
				ICSLogger.info( 1111, "1111", "Check for recoverable items: Done." );
			}
		}
		catch (java.sql.SQLException sqle) {
			ICSLogger.error( 1111, "1111",
							 "Received SQL error during checkForRecoverableItems method invocation.",
							 sqle );
		}
		catch (Exception e) {
			ICSLogger.error( 1111, "1111",
							 "Received error during checkForRecoverableItems method invocation.", e );
		}
		catch (Throwable t) {
			ICSLogger
				.error( 1111, "1111",
						"Received throwable error during checkForRecoverableItems method invocation.",
						t );
		}
		finally{
			try {
				// The pooled connection is returned whenever one was obtained, including after
				// errors.
				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection( connection ); // return the
														// connection to
														// the pool
				}
			}
			catch (Exception finalException) {
				ICSLogger
					.error( 1111, "1111",
						"Encountered exception during freeing of DB connection in checkForRecoverableItems method.",
						finalException );
			}
		}

	}

	/**
	 * Returns a list of EEE and TIP managed interchanges the user is privileged
	 * to access.
	 * 
	 * @param userSession
	 *            the authenticated user session for which results are sought.
	 * @param filter
	 *            an instance of <code>MailBoxFilter</code> filtering the results
	 *            list. Pass null to invoke the default options.
	 * @return a list of <code>MBListItem</code> objects containing information
	 *         pertinent to the interchange
	 * @exception com.selravia.ics.exceptions.ReceiveException
	 *                an exception indicating the some problem prevented
	 *                proceeding with the request
	 */
	public MBListItem[] getMailBoxList( final ICSUserSessionInterface userSession,
										MailBoxFilter filter )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ReceiveException {
		// Builds the list from up to three groups chosen by bits of filter.getDirectories(). Bit 2
		// is the receive side (IC table plus messaging host lists). Bit 1 is the send side (XLOG
		// or IC table, or receiver status from the host). Bit 4 is stored reports. A null filter
		// selects the receive and send sides but not reports. Every candidate passes through
		// acceptMBListItem, timings are gathered into one summary log line, and the list may be
		// sorted by control number.
		try {

			// Final so the anonymous listeners below can capture it.
			final ICSUserSession session = (ICSUserSession) userSession;
			// Shared accumulator: the table listeners and both message listeners add accepted
			// items here directly, across all sources and nodes.
			java.util.ArrayList lstMBItems = new java.util.ArrayList();
			java.util.ArrayList lstDiags = new java.util.ArrayList();
			long timeStart = 0;
			long timeStop = 0;
			long timeCallStart = System.currentTimeMillis();

			this.threadSessionContext.setThreadSessionContext( session );
			try {
				this.setTipProperties();
			}
			catch (Exception e) {
				throw new javax.ejb.EJBException( e );
			}

			ICSLogger.debug( session.getSessionID(), session.getUserNumber(),
							 "ICSServiceEJB.getMailBoxList: filter = " + filter );

			// Determine the mail slot details for mail slot users
			List<MailSlotList.MailSlotDetail> msdetail = null;
			UserProfile userProfile = null;
			// Mail slot details are loaded once for the receive-side message listener. A load
			// failure leaves them null, which later rejects every receive-directory item for a
			// mail slot user.
			if (session != null) {
				userProfile = session.getUserProfile();
				if ((userProfile != null) && userProfile.isMailslotUser()) {
					MailSlotList mailSlotList = null;
					try {
						// get the mail slot detail rows for this user.
						mailSlotList = new MailSlotList();
						msdetail = mailSlotList.getMailSlotDetails( userProfile.getMailslotNumber() );
					}
					catch (Exception e) {
						ICSLogger
							.error( session.getSessionID(),
								session.getUserNumber(),
								"ICSServiceEJB.getMailBoxList: Error occurred attempting to get mail slot details for user number: "
									+ userProfile.getMailslotNumber() + ". Error: " + e, e );
						msdetail = null;
					}
				}
			}
			// Copied into a final variable because the anonymous listener below captures it.
			final List<MailSlotList.MailSlotDetail> mailslotDetails = (msdetail == null) ? null
				: msdetail;

			// With directories 6, this receive block and the reports block run but the send block
			// does not; 3 runs receive and send.
			if ((filter == null) || ((filter.getDirectories() & 2) == 2)) {
				TIPDataSource dsTIP = null;
				try {
					timeStart = System.currentTimeMillis();
					// The same ICTable object later serves the per-item lookups made by the
					// message listener, after these queries have finished with it.
					ICTable dsICTable = new ICTable();
					XLogTable xlogTable = new XLogTable();

					// Create ICTable listener that will be used for querying
					// the EEE receive directory for both available and
					// extracted interchanges. Acceptance to the results list
					// is tested in the same way as with queries on the E/S dir.
					ICTableListener ictblListener = new MBListICTableListener( session, lstMBItems,
																			   filter, 2 );

					// execute mail box query
					//
					dsICTable.selectAvailable( session.getInternalUserNumber(), null, null, null,
												   null, null, ictblListener, false );

					// If the MailBoxFilter is set to show extracted files
					// then issue the additional query for extracted items.
					if ((filter != null) && filter.isShowExtractedFiles()) {
						// Extracted items are added only on request; available items are always
						// queried for the receive side.
						dsICTable.selectExtracted( session.getInternalUserNumber(), ictblListener );
					}
					timeStop = System.currentTimeMillis();
					lstDiags.add( new String( "EEE Receive Dir Query took ["
						+ (timeStop - timeStart) + "] ms, " ) );

					// Query tip for messages
					/*
					 * Listener that collects the TIP LISTM data and, once the
					 * list is complete, builds MBListItems from its LST
					 * segments, adding details from the IC table where found.
					 */
					MessageListener listmblistener = new MessageListener() {
						// Collects the host's LISTM reply across callbacks: status 4 appends a
						// chunk, and status 3 appends the last chunk, parses the whole buffer and
						// resets it. The buffer is a field because one listener instance serves
						// the primary node and every secondary node in turn.
						ByteArrayOutputStream osMessageData = new ByteArrayOutputStream();

						public void onMessage( Message message, int status ) throws Exception {
							InputStream isMessageData;
							byte[] buf;
							int bytesRead;

							if (status == 4) {

								isMessageData = message.getInputStream();
								if (isMessageData != null) {
									buf = new byte[2048];
									while ((bytesRead = isMessageData.read( buf )) != -1) {
										osMessageData.write( buf, 0, bytesRead );
									}
									isMessageData.close();
								}
							}

							if (status == 3) {
								isMessageData = message.getInputStream();
								if (isMessageData != null) {
									buf = new byte[2048];
									while ((bytesRead = isMessageData.read( buf )) != -1) {
										osMessageData.write( buf, 0, bytesRead );
									}
									isMessageData.close();
								}

								byte[] barrMessageData = osMessageData.toByteArray();
								ByteArrayOutputStream barros = new ByteArrayOutputStream();
								isMessageData = new ByteArrayInputStream( barrMessageData );
								ICSLogger
									.debug( session.getSessionID(),
											session.getUserNumber(),
											"ICSServiceEJB.getMailBoxList: TIP LISTM Data received is ["
												+ new String( barrMessageData ) + "]." );
								// The reply is parsed as an EDI interchange and its body copied
								// into barros; only when processAll succeeds are its separators
								// used to split the body into segments.
								EdiInterchange interchange = EdiInterchange
									.whichInList(
												  isMessageData,
												  barros,
												  InterchangeSplitter.C_SUPPORTED_ENVELOPES,
												  true );

								if ((interchange != null) && (interchange.processAll())) {
									byte[] barrMBList = barros.toByteArray();
									int buffOffset = 0;
									byte segmentSeparator = interchange.getSegmentSeparator();
									byte elementSeparator = interchange.getElementSeparator();
									byte subElementSeparator = interchange.getSubElementSeparator();
									byte releaseCharacter = 0;
									if (interchange.hasReleaseCharacterDefined()) {
										releaseCharacter = interchange.getReleaseCharacter();
									}

									// A segment separator ends a segment only if it is not
									// released and is followed by "LST=" or "MTR=", or by fewer
									// than four more bytes. Other separators stay inside the
									// current segment. Example with separator ': in LST=a'x'LST=b'
									// the first ' is followed by x'LS and does not split, so the
									// segments are LST=a'x and LST=b.
									for (int buffIndex = 0; buffIndex < barrMBList.length; buffIndex++) {
										if (barrMBList[buffIndex] == segmentSeparator) {

											// check to make sure the segment
											// separator value was not escaped
											if ((releaseCharacter == 0)
												|| !isReleased( barrMBList, buffIndex, releaseCharacter )) {

												// check to see if the character
												// following the segment
												// separator is new segment
												// value. If so, then the
												// segment separator is not being
												// used in a numeric value
												String nextSegment = null;
												// buffIndex + 5 <= length means at least four bytes
												// follow the separator; nearer the end there is no
												// lookahead and the separator always ends a segment.
												if (buffIndex + 5 <= barrMBList.length) {
													nextSegment = new String( barrMBList,
																			  buffIndex + 1, 4 );
												}
												if ((nextSegment == null)
													|| (nextSegment.equals( "LST=" )) || // Transaction
																							// level
													(nextSegment.equals( "MTR=" ))) { // Document
																						// level
													// get the segment data and
													// extract the LST fields
													// for testing and building
													// the return list
													String segmentData = new String( barrMBList,
																					 buffOffset,
																					 buffIndex
																						 - buffOffset );
													// Only LST= segments become items; MTR= segments
													// only mark boundaries.
													if (segmentData.startsWith( "LST=" )) {
														boolean rejectMBItem = false;
														MBListItem item = new MBListItem(
																						  segmentData,
																						  2,
																						  elementSeparator,
																						  subElementSeparator,
																						  releaseCharacter );

														try {
															// The host's service reference, both addresses, APRF
															// and SNRF are combined into the internal service
															// reference used to find the IC table row.
															String intServiceRef = EntFileHelper
																.getIntServiceRef(
																				   item
																					   .getServiceRef(),
																				   new ECAddress(
																								  item
																									  .getSenderAddress() ),
																				   new ECAddress(
																								  item
																									  .getReceiverAddress() ),
																				   item
																					   .getSenderAPRF(),
																				   item
																					   .getSenderSNRF(),
																				   null );

															// When the row is found with location 'E', the item
															// is enriched from the IC table and XLOG. A row with
															// any other location rejects the item. With no row,
															// the item is kept with only the data from its LST
															// segment.
															if (dsICTable
																.selectByInternalServiceRef( intServiceRef )) {
																if (dsICTable.cServiceLocation == 'E') {
																	item
																		.setEnvelopeType( dsICTable.sEnvelopeType );
																	item
																		.setMessageClass( dsICTable.sMsgClass );
																	item
																		.setMailboxErrorCode( dsICTable.nErrorCode );
																	item
																		.setMailboxStatusCode( dsICTable.cStatus );
																	item
																		.setSenderICPosition( dsICTable.nSenderICPosition );
																	item
																		.setActualFileSize( dsICTable.lCharCount );
																	// Data types map B to 'B', E to 'C' and X to 'X';
																	// any other type leaves the file type as MBListItem
																	// had it.
																	switch (dsICTable.cDataType) {
																		case 'B':
																			item
																				.setFileType( 'B' );
																			break;
																		case 'E':
																			item
																				.setFileType( 'C' );
																			break;
																		case 'X':
																			item
																				.setFileType( 'X' );
																			break;

																	}

																	// XLOG supplies the pending flag (status 'P') and
																	// the sender file name for the sending log; a failed
																	// lookup only drops those two details.
																	if (xlogTable != null) {
																		try {
																			if (xlogTable
																				.select( dsICTable.lSenderUserNo,
																					 dsICTable.lSenderLogNo )) {
																				item
																					.setPending((xlogTable.cStatus == 'P'));
																				item
																					.setSenderFileName( xlogTable.sSenderFileName );
																			}
																		}
																		catch (Exception ex) {
																			ICSLogger
																				.warn( session
																					.getSessionID(),
																					   session
																						   .getUserNumber(),
																					   "ICSServiceEJB.getMailBoxList: XLOG table query failed for sender ilog ["
																						   + dsICTable.lSenderLogNo
																						   + "] and sender user number ["
																						   + dsICTable.lSenderUserNo
																						   + "]. Xlog details will not be available in list. Error: "
																						   + ex,
																					   ex );
																		}
																	}
																}
																else {
																	// ignore since file is being
																	// processed by TGMS
																	rejectMBItem = true;
																	ICSLogger
																		.info( session
																			.getSessionID(),
																			   session
																				   .getUserNumber(),
																			   "ICSServiceEJB.getMailBoxList: Rejecting item from E/S LIST request because "
																				   + "it is was in TGMS IC table with service location of TGMS." );
																}
															}
														}
														catch (Exception ex) {
															// A lookup failure keeps the item with its LST data
															// and still lets the filter decide.
															ICSLogger
																.error( session.getSessionID(),
																		session.getUserNumber(),
																		"ICSServiceEJB.getMailBoxList - Attempts to obtain additional information from IC table for E/S service ref ["
																			+ item.getServiceRef()
																			+ "] failed. Minimal information will be returned for this interchange.",
																		ex );
														}

														// test the item against
														// the filter
														if (!rejectMBItem
															&& acceptMBListItem( filter, item,
																					 session,
																					 mailslotDetails )) {
															lstMBItems.add( item );
														}
													}
													// The next segment starts only after an accepted
													// separator; separators that did not split never
													// move buffOffset.
													buffOffset = buffIndex + 1;
												}
											}
										}
									}
								}
								// reset the outputstream for future buffer
								// reads and interchange evaluation.
								osMessageData = new ByteArrayOutputStream();
							}
						}

						// Messaging exceptions reported to the listener are ignored; failures
						// surface only as exceptions from the list call itself.
						public void onMessageException( MessagingException msgException ) {
						}
					};

					dsTIP = new TIPDataSource();
					// The same listener is registered on every host data source, so items from all
					// nodes land in one list.
					dsTIP.addMessageListener( listmblistener );

					timeStart = System.currentTimeMillis();
					// ListMailBox drives the listener callbacks. A NoMoreFileException from the
					// primary node means an empty mailbox and is ignored, but because it leaves
					// this try, the secondary nodes are then not queried.
					dsTIP.ListMailBox( session, (filter != null) ? filter.getDirectiveVersion()
						: null );
					timeStop = System.currentTimeMillis();
					lstDiags.add( new String( "TIP on host [" + dsTIP.getHost() + "] and port ["
						+ dsTIP.getPort() + "] Receive Dir Query took [" + (timeStop - timeStart)
						+ "] ms, " ) );

					// Query additional E/S nodes configured for the user
					List listESNodeConfig = TIPDataSource.getAdditionalESNodeConfigsForUser( session );
					// Secondary nodes are queried one by one; a failure on one is logged and the
					// rest still run, each source being closed in its own finally.
					Iterator iterESNodeConfig = listESNodeConfig.iterator();
					while (iterESNodeConfig.hasNext()) {
						ESNodeInstance esNodeConfig = (ESNodeInstance) iterESNodeConfig.next();

						TIPDataSource dsTIP2 = new TIPDataSource();
						dsTIP2.addMessageListener( listmblistener );

						try {
							timeStart = System.currentTimeMillis();
							dsTIP2.ListMailBox( session,
												(filter != null) ? filter.getDirectiveVersion()
													: null, esNodeConfig );
							timeStop = System.currentTimeMillis();
							lstDiags.add( new String( "TIP on host [" + dsTIP2.getHost()
								+ "] and port [" + dsTIP2.getPort() + "] Receive Dir Query took ["
								+ (timeStop - timeStart) + "] ms, " ) );
						}
						catch (NoMoreFileException nmfex2) {
							// ignore - no entries on this node
						}
						catch (Exception ex2) {
							ICSLogger
								.error( session.getSessionID(),
									session.getUserNumber(),
									"ICSServiceEJB.getMailBoxList - Error occurred trying to obtain mailbox list from users secondary E/S host ["
										+ dsTIP2.getHost()
										+ "]. Data from this node is not in the returned mailbox list. Error was: "
										+ ex2, ex2 );
						}
						finally{
							if (dsTIP2 != null) {
								dsTIP2.close();
								dsTIP2 = null;
							}
						}
					}

				}
				catch (NoMoreFileException ex) {
					// ignore - no entries available
				}
				catch (Exception ex) {
					// Any other receive-side failure aborts the whole list call with
					// ReceiveException.
					String msg = "Mail box list could not be obtained due to the following reason: "
						+ ex;
					throw new com.selravia.ics.exceptions.ReceiveException( msg );
				}
				finally{
					if (dsTIP != null) {
						dsTIP.close();
						dsTIP = null;
					}
				}
			}

			// Send side: receiver status queries go to the host's post box; otherwise XLOG and the
			// IC table describe the sent items.
			if ((filter == null) || ((filter.getDirectories() & 1) == 1)) {
				if ((filter != null) && filter.isReceiverStatusOnly()) {
					if ((filter != null) && filter.isReceiverStatusOnly()) {
						// begin - Receiver Status operations
						/*
						 * Listener for PostBox queries. For mail slot users,
						 * items are looked up in the IC table and rejected
						 * unless they belong to the authenticated mail slot.
						 */
						MessageListener listplistener = new MessageListener() {
							// Post box listener with the same buffering as the LISTM listener,
							// with three differences: every unreleased separator ends a segment, a
							// segment need only start with "LST", and items get location 1.
							ByteArrayOutputStream osMessageData = new ByteArrayOutputStream();

							public void onMessage( Message message, int status ) throws Exception {
								InputStream isMessageData;
								byte[] buf;
								int bytesRead;

								if (status == 4) {

									isMessageData = message.getInputStream();
									if (isMessageData != null) {
										buf = new byte[2048];
										while ((bytesRead = isMessageData.read( buf )) != -1) {
											osMessageData.write( buf, 0, bytesRead );
										}
										isMessageData.close();
									}
								}

								// Process fetched item
								if (status == 3) {
									isMessageData = message.getInputStream();
									if (isMessageData != null) {
										buf = new byte[2048];
										while ((bytesRead = isMessageData.read( buf )) != -1) {
											osMessageData.write( buf, 0, bytesRead );
										}
										isMessageData.close();
									}

									ByteArrayOutputStream barros = new ByteArrayOutputStream();
									isMessageData = new ByteArrayInputStream(
																			  osMessageData
																				  .toByteArray() );
									EdiInterchange interchange = EdiInterchange
										.whichInList(
													  isMessageData,
													  barros,
													  InterchangeSplitter.C_SUPPORTED_ENVELOPES,
													  true );

									if ((interchange != null) && (interchange.processAll())) {
										byte[] barrMBList = barros.toByteArray();
										int buffOffset = 0;
										byte segmentSeparator = interchange
											.getSegmentSeparator();
										byte elementSeparator = interchange
											.getElementSeparator();
										byte subElementSeparator = interchange
											.getSubElementSeparator();
										byte releaseCharacter = 0;
										if (interchange.hasReleaseCharacterDefined()) {
											releaseCharacter = interchange.getReleaseCharacter();
										}

										for (int buffIndex = 0; buffIndex < barrMBList.length; buffIndex++) {
											if (barrMBList[buffIndex] == segmentSeparator) {

												// check to make sure the
												// segment separator value was
												// not escaped
												if ((releaseCharacter == 0)
													|| !isReleased( barrMBList, buffIndex, releaseCharacter )) {
													// get the segment data and
													// extract the LST fields
													// for testing and building
													// the return list
													String segmentData = new String( barrMBList,
																					 buffOffset,
																					 buffIndex
																						 - buffOffset );
													if (segmentData.startsWith( "LST" )) {
														boolean rejectMBItem = false;
														MBListItem item = new MBListItem(
																						  segmentData,
																						  1,
																						  elementSeparator,
																						  subElementSeparator,
																						  releaseCharacter );

														// If the user is a
														// mailslot user the
														// items can only be
														// returned for the
														// authenticated mail
														// slot user.
														UserProfile profile = session
															.getUserProfile();
														// For mail slot users, an item must match an IC
														// table row whose send mail slot number equals the
														// profile's. A missing row rejects the item, while a
														// lookup error keeps it.
														if ((profile != null)
															&& profile.isMailslotUser()) {
															try {
																String intServiceRef = EntFileHelper
																	.getIntServiceRef(
																					   item
																						   .getServiceRef(),
																					   new ECAddress(
																									  item
																										  .getSenderAddress() ),
																					   new ECAddress(
																									  item
																										  .getReceiverAddress() ),
																					   item
																						   .getSenderAPRF(),
																					   item
																						   .getSenderSNRF(),
																					   null );

																// search for the
																// mail slot user
																// number
																ICTable dsICTable = new ICTable();
																if (dsICTable
																	.selectByInternalServiceRef( intServiceRef )) {
																	if (dsICTable.lSendMailSlotNo != profile
																		.getMailslotNumber()) {
																		rejectMBItem = true;
																		ICSLogger
																			.debug( session
																				.getSessionID(),
																					session
																						.getUserNumber(),
																					"ICSServiceEJB.getMailBoxList: Rejecting item from E/S Receiver Status LIST request because "
																						+ "the item was for mail slot user number: "
																						+ dsICTable.lSendMailSlotNo
																						+ " and the authenticated user mail slot number is: "
																						+ profile
																							.getMailslotNumber()
																						+ ". Item service ref is: "
																						+ item
																							.getServiceRef() );
																	}

																}
																else {
																	rejectMBItem = true;
																	ICSLogger
																		.debug( session
																			.getSessionID(),
																				session
																					.getUserNumber(),
																				"ICSServiceEJB.getMailBoxList: Rejecting item from E/S Receiver Status LIST request because "
																					+ "the item was not found using E/S service ref of: "
																					+ item
																						.getServiceRef() );
																}
															}
															catch (Exception ex) {
																ICSLogger
																	.error( session.getSessionID(),
																			session.getUserNumber(),
																			"ICSServiceEJB.getMailBoxList - Attempts to obtain additional information from IC table for E/S service ref ["
																				+ item
																					.getServiceRef()
																				+ "] failed. Minimal information will be returned for this interchange.",
																			ex );
															}

														}

														// test the item against
														// the filter
														if (!rejectMBItem
															&& acceptMBListItem( filter, item,
																					 session, null )) {
															// Null mail slot details are passed because
															// acceptMBListItem applies them only to location 2
															// items.
															lstMBItems.add( item );
														}
													}
													buffOffset = buffIndex + 1;
												}
											}
										}
									}
									// reset the outputstream for future buffer
									// reads and interchange evaluation.
									osMessageData = new ByteArrayOutputStream();
								}
							}

							public void onMessageException( MessagingException msgException ) {
							}
						};

						// Unlike the receive side, the primary post box query and the
						// secondary-node loop are in separate blocks, so a NoMoreFileException on
						// the primary node still lets the secondary nodes be queried.
						TIPDataSource dsTIP = new TIPDataSource();
						dsTIP.addMessageListener( listplistener );
						try {
							timeStart = System.currentTimeMillis();
							dsTIP
								.ListPostBox( session,
											  (filter != null) ? filter.getDirectiveVersion()
												  : null );
							timeStop = System.currentTimeMillis();
							lstDiags
								.add( new String( "TIP on host [" + dsTIP.getHost() + "] and port ["
									+ dsTIP.getPort() + "] Receiver Status Query took ["
									+ (timeStop - timeStart) + "] ms, " ) );

						}
						catch (NoMoreFileException ex) {
							// ignore - no entries available
						}
						catch (Exception ex) {
							String msg = "Mail box list could not be obtained due to the following reason: "
								+ ex;
							throw new com.selravia.ics.exceptions.ReceiveException( msg );
						}
						finally{
							if (dsTIP != null) {
								dsTIP.close();
								dsTIP = null;
							}
						}

						// Query additional E/S nodes configured for the user
						List listESNodeConfig = TIPDataSource
							.getAdditionalESNodeConfigsForUser( session );
						Iterator iterESNodeConfig = listESNodeConfig.iterator();
						while (iterESNodeConfig.hasNext()) {
							ESNodeInstance esNodeConfig = (ESNodeInstance) iterESNodeConfig.next();

							TIPDataSource dsTIP2 = new TIPDataSource();
							dsTIP2.addMessageListener( listplistener );

							try {
								timeStart = System.currentTimeMillis();
								dsTIP2
									.ListPostBox( session,
												  (filter != null) ? filter.getDirectiveVersion()
													  : null, esNodeConfig );
								timeStop = System.currentTimeMillis();
								lstDiags.add( new String( "TIP on host [" + dsTIP2.getHost()
									+ "] and port [" + dsTIP2.getPort()
									+ "] Receiver Status Query took [" + (timeStop - timeStart)
									+ "] ms, " ) );
							}
							catch (NoMoreFileException nmfex2) {
								// ignore - no entries on this node
							}
							catch (Exception ex2) {
								ICSLogger
									.error( session.getSessionID(),
										session.getUserNumber(),
										"ICSServiceEJB.getMailBoxList - Error occurred trying to obtain receiver status query from users secondary E/S host ["
											+ dsTIP2.getHost()
											+ "]. Data from this node is not in the returned mailbox list. Error was: "
											+ ex2, ex2 );
							}
							finally{
								if (dsTIP2 != null) {
									dsTIP2.close();
									dsTIP2 = null;
								}
							}
						}
					}
					// end - Receiver Status Operations
				}
				else {
					// begin - Normal all out query
					try {

						// Without send details, XLOG alone supplies the items; with send details,
						// the IC table listener supplies them. The two conditions exclude each
						// other, so exactly one runs.
						if ((filter == null) || !filter.isShowSendDetails()) {
							timeStart = System.currentTimeMillis();
							// Mail slot users limit the query to their slot; everyone else passes
							// 0.
							long mailSlotNo = 0;
							if ((userProfile != null) && userProfile.isMailslotUser()) {
								mailSlotNo = userProfile.getMailslotNumber();
							}
							XLogTable dsXlog = new XLogTable();
							XLogTable[] results = dsXlog.getSentAndPending( session
								.getInternalUserNumber(), session.getSessionID(), filter,
																				mailSlotNo );
							for (int i = 0; i < results.length; i++) {
								MBListItem item = new MBListItem();
								item.setItemLocation( 1 );
								item.setPending((results[i].cStatus == 'P'));
								item.setSenderFileName( results[i].sSenderFileName );
								item.setSenderILog( "" + results[i].lLogNo );
								item.setDelivered( results[i].dtSessionStart );
								item.setStatusCode( results[i].cStatus + "" );
								item.setSenderAddress( results[i].sSenderEdiAddresses );
								item.setReceiverAddress( results[i].sReceiverEdiAddresses );
								item.setSenderAPRF( results[i].sApplicationReference );
								item.setSenderSNRF( results[i].sControlNumber );
								// File size is in kilobyte units, rounded up: 2,049 characters
								// give 2 with a remainder, hence 3; 2,048 give exactly 2; 0 gives
								// 0.
								int filesizeKc = (int) (results[i].lCharCnt / 1024);
								if ((results[i].lCharCnt % 1024) > 0) filesizeKc += 1;
								item.setFileSize( filesizeKc );
								item.setActualFileSize( results[i].lCharCnt );
								if (acceptMBListItem( filter, item, session, null )) {
									lstMBItems.add( item );
								}
							}
							timeStop = System.currentTimeMillis();
							lstDiags.add( new String( "EEE Send Dir Query took ["
								+ (timeStop - timeStart) + "] ms for XLOG only, " ) );
						}

						// resolve in-progress operations by going to the DB
						if ((filter != null) && filter.isShowSendDetails()) {
							timeStart = System.currentTimeMillis();
							ICTable dsICTable = new ICTable();
							ICTableListener ictblListener = new MBListICTableListener(
																					   session,
																					   lstMBItems,
																					   filter,
																					   1 );
							long mailSlotNo = 0;
							if ((userProfile != null) && userProfile.isMailslotUser()) {
								mailSlotNo = userProfile.getMailslotNumber();
							}
							dsICTable
								.selectSentItemsBySession( session.getInternalUserNumber(),
														   session.getSessionID(), filter,
														   ictblListener, mailSlotNo );
							timeStop = System.currentTimeMillis();
							lstDiags.add( new String( "EEE Send Dir Query took ["
								+ (timeStop - timeStart) + "] ms for IC details, " ) );
						}
					}
					catch (Exception ex) {
						String msg = "Mail box list could not be obtained due to the following reason: "
							+ ex;
						throw new com.selravia.ics.exceptions.ReceiveException( msg );
					}
					// end - Normal all out query operation
				}
			}

			// Reports are listed only when a filter explicitly sets bit 4; a null filter never
			// includes them.
			if ((filter != null) && ((filter.getDirectories() & 4) == 4)) {

				// begin - query user report information if the user report
				// directory is requested
				try {
					timeStart = System.currentTimeMillis();
					ICSDBConnection dbConn = new ICSDBConnection();
					CSRUserReports userReports = new CSRUserReports( dbConn );

					userReports.userNo = session.getInternalUserNumber();

					// Mail slot users need to match report data on the
					// authenticated mail slot user number
					UserProfile prof = session.getUserProfile();
					if ((prof != null) && prof.isMailslotUser()) {
						userReports.mailSlotNo = prof.getMailslotNumber();
					}

					CSRUserReports[] arrUserReports = userReports.selectAvailableByUser();
					for (int i = 0; i < arrUserReports.length; i++) {
						long reportBytesDelivered = 0;
						// Each report becomes an item at location 4, with the report type as APRF,
						// the format as SNRF and the creation time as delivered.
						MBListItem mbItem = new MBListItem();
						mbItem.setItemLocation( 4 );
						mbItem.setSenderAPRF( arrUserReports[i].reportType );
						mbItem.setSenderSNRF( arrUserReports[i].reportFormat );
						mbItem.setDelivered( arrUserReports[i].created );

						// The size comes from reading each report's stored data in full, so
						// listing time grows with report size; an empty report keeps the default
						// file size.
						reportBytesDelivered = getDataLength( session.getUserNumber(),
															  arrUserReports[i].dsmKey );

						if (reportBytesDelivered > 0) {
							int reportLengthKc = (int) (reportBytesDelivered / 1024);
							if ((reportBytesDelivered % 1024) > 0) reportLengthKc += 1;
							mbItem.setFileSize( reportLengthKc );
						}
						lstMBItems.add( mbItem );
					}
					timeStop = System.currentTimeMillis();
					lstDiags.add( new String( "User Reports Dir Query took ["
						+ (timeStop - timeStart) + "] ms, " ) );
				}
				catch (Exception ex) {
					String msg = "Mail box list could not be obtained due to the following reason: "
						+ ex;
					throw new com.selravia.ics.exceptions.ReceiveException( msg );
				}
				// end - query user report information
			}

			MBListItem[] arrMBItems = null;

			// begin - check for sorting
			//
			if ((filter != null) && filter.isSortByControlNum() && !lstMBItems.isEmpty()) {

				// Sorts by SNRF read as a number. Items whose SNRF is not numeric sort before
				// numeric ones and compare equal to each other. Numeric ones sort ascending, for
				// example "ABC", "9", "10". Collections.sort is stable, so equal items keep their
				// collection order.
				Collections.sort( lstMBItems, new Comparator() {
					public int compare( Object arg1, Object arg2 ) {
						MBListItem item1 = null;
						MBListItem item2 = null;

						try {
							item1 = (MBListItem) arg1;
							item2 = (MBListItem) arg2;
						}
						catch (Exception ex) {
							return -1;
						}

						long ctrlNum1;
						try {
							ctrlNum1 = Long.parseLong( item1.getSenderSNRF() );
						}
						catch (Exception ex) {
							try {
								Long.parseLong( item2.getSenderSNRF() );
							}
							catch (Exception ex2) {
								return 0;
							}
							return -1;
						}

						long ctrlNum2;
						try {
							ctrlNum2 = Long.parseLong( item2.getSenderSNRF() );
						}
						catch (Exception ex) {
							return 1;
						}
						return (ctrlNum1 < ctrlNum2) ? -1 : ((ctrlNum1 == ctrlNum2) ? 0 : 1);
					}
				} );
			}

			// Convert to array
			//
			arrMBItems = new MBListItem[lstMBItems.size()];
			// An empty list still returns a zero-length array, never null.
			if (!lstMBItems.isEmpty()) {
				lstMBItems.toArray( arrMBItems );
			}

			StringBuffer sbMsg = new StringBuffer();
			sbMsg.append( "ICSServiceEJB.getMailBoxList: Returned mailbox list in [" );
			sbMsg.append( System.currentTimeMillis() - timeCallStart );
			sbMsg.append( "] ms. " );
			Iterator diags = lstDiags.iterator();
			while (diags.hasNext()) {
				sbMsg.append( (String) diags.next() );
			}
			// One info line reports the total elapsed time, followed by each source's timing in
			// the order the sources ran.
			ICSLogger.info( session.getSessionID(), session.getUserNumber(), sbMsg.toString() );

			return arrMBItems;
		}
		catch (Throwable thrown) {
			// rethrowUnchecked passes the original throwable on unchanged, so declared exceptions
			// such as ReceiveException reach the caller as themselves and unchecked ones are not
			// wrapped.
			throw rethrowUnchecked( thrown );
		}
	}

	/**
	 * Commits the transaction associated with the log number.
	 * 
	 * @exception com.selravia.ics.exceptions.NoTransactionException
	 *                no transaction detail was available for a commit.
	 * @exception com.selravia.ics.exceptions.NotTransactionOwnerException
	 *                the user account does not own the transaction.
	 * @exception com.selravia.ics.exceptions.TransactionException
	 *                a backing store error in accessing and updating
	 *                transaction information.
	 */
	public void commit( ICSUserSessionInterface session, long logNum )
		throws com.selravia.ics.exceptions.NoTransactionException,
		com.selravia.ics.exceptions.NotTransactionOwnerException,
		com.selravia.ics.exceptions.TransactionException {
		ICSUserSession userSession = (ICSUserSession) session;
		// The caller's session is given the log number to commit, so TransactionHelper acts on
		// logNum; the session keeps that value afterwards.
		userSession.setILog( logNum );
		this.threadSessionContext.setThreadSessionContext( userSession );

		ICSLogger.info( userSession.getSessionID(), userSession.getUserNumber(),
						"ICSServiceEJB.commit: Attempting to commit data associated with rlog number ["
							+ userSession.getILog() + "]" );

		TransactionHelper.commit( session );
	}

	/**
	 * Rolls back the transaction associated with the log number.
	 * 
	 * @exception com.selravia.ics.exceptions.NoTransactionException
	 *                no transaction detail was available for a rollback.
	 * @exception com.selravia.ics.exceptions.NotTransactionOwnerException
	 *                the user account does not own the transaction.
	 * @exception com.selravia.ics.exceptions.TransactionException
	 *                a backing store error in accessing and updating
	 *                transaction information.
	 */
	public void rollback( ICSUserSessionInterface session, long logNum )
		throws com.selravia.ics.exceptions.NoTransactionException,
		com.selravia.ics.exceptions.NotTransactionOwnerException,
		com.selravia.ics.exceptions.TransactionException {
		ICSUserSession userSession = (ICSUserSession) session;
		// As in commit, the session carries logNum into TransactionHelper and keeps it afterwards.
		userSession.setILog( logNum );
		this.threadSessionContext.setThreadSessionContext( userSession );

		ICSLogger.warn( userSession.getSessionID(), userSession.getUserNumber(),
						"ICSServiceEJB.rollback: Attempting to rollback data associated with rlog number ["
							+ userSession.getILog() + "]" );

		TransactionHelper.rollback( session );
	}

	/**
	 * Gets a service information object for the current software version.
	 * 
	 * @return an instance of ICSServiceInfo.
	 */
	public ICSServiceInfo getServiceInfo() {
		ICSServiceInfo serviceInfo = new ICSServiceInfo();

		javax.naming.InitialContext ctx = null;
		// Each version field comes from a component environment entry. The first failure stops the
		// rest, so the returned info may be partly filled but is never null.
		try {
			ctx = new javax.naming.InitialContext();
			serviceInfo.setVersionMajor( (String) ctx.lookup( "java:/comp/env/majorVersion" ) );
			serviceInfo.setVersionMinor( (String) ctx.lookup( "java:/comp/env/minorVersion" ) );
			serviceInfo.setBuild( (String) ctx.lookup( "java:/comp/env/build" ) );
			serviceInfo.setRevision( (String) ctx.lookup( "java:/comp/env/revision" ) );
		}
		catch (Throwable t) {
			// No Exception needs to be processed - this is a simple environment
			// lookup
		}
		finally{
			if (ctx != null) {
				try {
					ctx.close();
				}
				catch (javax.naming.NamingException e) {
				}
			}
		}
		return serviceInfo;
	}

	/**
	 * Core logon used by both authenticate methods. Credentials are checked either through JAAS or
	 * by opening and closing a connection to the messaging host. It then checks that the user is
	 * active in the users table and builds the real session, with home directories and a profile
	 * filled from the users and EEE users tables. Success and credential failures each send an
	 * authentication event; database and service failures do not.
	 */
	private ICSUserSessionInterface baseAuthenticateUser( String sUserNumber, String sPassword,
														  char cAccessMethod )
		throws com.selravia.ics.exceptions.UserAuthenticationException,
		com.selravia.ics.exceptions.ServiceNotAvailableException {
		long lSessionID = 0;
		try {
			// Create new session context
			lSessionID = IDGenerator.getSessionID();
			// A provisional session with internal number -1 and no home is bound so that the work
			// before the users-table lookup has a session context; it is replaced once the user is
			// known.
			ICSUserSession userSession = new ICSUserSession( sUserNumber, sPassword, lSessionID,
															 "", "", cAccessMethod, -1 );
			this.threadSessionContext.setThreadSessionContext( userSession  );

			// Replaces the instance's serviceProps with a fresh copy, which later calls on this
			// instance then use.
			this.serviceProps = new ICSServiceProperties();
			boolean bJAASEnabled = this.serviceProps.getBooleanProperty( "JAASAuthentication" );

			// With JAAS enabled, the messaging host is not contacted. Otherwise a successful
			// connect with the password is the credential check, and the connection is closed at
			// once.
			if (bJAASEnabled) {
				ICSAuthenticationHelper.authenticateUser( sUserNumber, sPassword );
			}
			else {
				this.setTipProperties();
				TIPDataSource tipDS = new TIPDataSource();
				tipDS.connect( sUserNumber, sPassword.toCharArray(), -1, lSessionID, 'L' );
				tipDS.close();
				tipDS = null;
			}

			UsersTableHelper userTblHlpr = new UsersTableHelper();
			long lInternalUserNumber = userTblHlpr.getInternalUserNumber( sUserNumber );
			// A user inactive in the database is refused even though the credential check passed.
			if (!userTblHlpr.isUserActive( lInternalUserNumber )) {
				throw new UserAuthenticationException(
													   sUserNumber
														   + " was not an active user in the database. The user may be marked as deleted.");
			}
			String sNFSDir = this.serviceProps.getProperty( "NFSBaseDir" );
			// The final session carries the resolved internal number and home directory, and it
			// replaces the provisional one in the thread binding.
			userSession = new ICSUserSession( sUserNumber, sPassword, lSessionID,
											  getUserHome( sUserNumber ), sNFSDir, cAccessMethod,
											  lInternalUserNumber );
			this.threadSessionContext.setThreadSessionContext( userSession );
			userSession.setFullyQualifiedUserHome( UserDirectories.getFullyQualifiedUserHome(
																							  sUserNumber,
																							  serviceProps ) );

			// Add the user profile information by default to the user session
			// context
			UserProfile profile = new UserProfile();
			profile.setAuthenticatedSignon( sUserNumber );
			// obtain and cache the reporting time zone and daylight savings time
			// attribute
			try {
				// Profile details are best effort: any failure here is logged as a warning, and
				// the session is still returned with whatever the profile already holds.
				if (userTblHlpr.selectUserProfileData( lInternalUserNumber )) {
					profile.setReportTimeZone( userTblHlpr.sReportTimeZone );
					profile.setReportDaySavings( userTblHlpr.bReportDaySavings );
					profile.setM3EdifactEmulation( userTblHlpr.bM3EdifactEmulation );
					profile.setTradanetServiceUser( userTblHlpr.sTradanetService != null );
					profile.setTradanetService( userTblHlpr.sTradanetService );
					profile.setBillApplId( userTblHlpr.sBillApplId );
					profile.setDocumentLevelReporting( userTblHlpr.nDocumentLevelReporting );
				}
				EEEUsersTable eeeUsersTable = new EEEUsersTable();
				if (eeeUsersTable.select( lInternalUserNumber )) {
					if (eeeUsersTable.sDataWrapsW != null) {
						// The two padding flags read their columns differently: a data-wrap value
						// of "N" sets padSegment true, while an interchange-wrap value of "Y" sets
						// padInterchange true. Any other non-null value sets the flag false, and
						// null leaves it unset.
						profile.setPadSegment( new Boolean((eeeUsersTable.sDataWrapsW
							.equals( "N" ) ? true : false)) );
					}
					if (eeeUsersTable.sIcWrapsW != null) {
						profile.setPadInterchange( new Boolean( (eeeUsersTable.sIcWrapsW
							.equals( "Y" ) ? true : false) ) );
					}
					// Record length is set only when positive, and the segment terminator only
					// when the table does not mark it null.
					if (eeeUsersTable.nRecLength > 0) {
						profile.setRecordLength( new Integer( (eeeUsersTable.nRecLength) ) );
					}
					if (eeeUsersTable.bSegTermIsNull != true) {
						profile.setSegmentTerminator( new Byte( eeeUsersTable.byteSegTerm ) );
					}
				}
			}
			catch (Exception ex) {
				ICSLogger.warn( lSessionID, sUserNumber,
								"Error caught trying to retrieve users profile settings.", ex );
			}

			// The profile is attached even when filling it stopped part way.
			userSession.setUserProfile( profile );

			// Send the authentication event to the queue
			sendAuthenticationEvent( lSessionID, sUserNumber, cAccessMethod, true );

			// The success event is sent before returning; sendAuthenticationEvent decides whether
			// it goes out at all.
			return userSession;
		}
		catch (javax.security.auth.login.LoginException le) {
			// A JAAS login failure, an explicit authentication failure and a host connection
			// failure all count as bad credentials and send a failure event. Database and other
			// errors become ServiceNotAvailableException without an event.
			ICSLogger.error( 0, sUserNumber, "Failed to authenticate the user: " + sUserNumber, le );
			// Send the authentication event to the queue
			sendAuthenticationEvent( lSessionID, sUserNumber, cAccessMethod, false );
			throw new UserAuthenticationException( "Failed to authenticate the user: " + sUserNumber );
		}
		catch (com.selravia.ics.exceptions.UserAuthenticationException uae) {
			ICSLogger.error( 0, sUserNumber, uae.getMessage() );
			// Send the authentication event to the queue
			sendAuthenticationEvent( lSessionID, sUserNumber, cAccessMethod, false );
			throw uae;
		}
		catch (com.selravia.ics.exceptions.ServiceNotAvailableException ce) {
			ICSLogger.fatal( 0, sUserNumber, "User "
				+ sUserNumber
				+ " could not be authenticated in ICSServiceEJB.baseAuthenticateUser. "
				+ ce.getMessage(), ce );
			throw ce;
		}
		catch (com.selravia.ics.tip.ConnectionException me) {
			ICSLogger.info( 0, sUserNumber, "User " + sUserNumber
				+ " could not be authenticated in ICSServiceEJB.baseAuthenticateUser.", me );
			// Send the authentication event to the queue
			sendAuthenticationEvent( lSessionID, sUserNumber, cAccessMethod, false );
			throw new com.selravia.ics.exceptions.UserAuthenticationException( me.getMessage() );
		}
		catch (java.sql.SQLException sqle) {
			// SQL errors are reported as the service being unavailable rather than as a missing
			// user.
			ICSLogger
				.fatal( 0, sUserNumber,
					"User "
						+ sUserNumber
						+ " could not be authenticated in ICSServiceEJB.baseAuthenticateUser due to no matching record in the USERS table. " );
			throw new ServiceNotAvailableException( "Oracle appears to be down." );
		}
		catch (Exception e) {
			ICSLogger.fatal( 0, sUserNumber,
							 "Exception was encountered in ICSServiceEJB.baseAuthenticateUser", e );
			throw new com.selravia.ics.exceptions.ServiceNotAvailableException( e.getMessage() );
		}
		catch (java.lang.Throwable t) {
			ICSLogger
				.fatal( 0, sUserNumber,
						"Throwable Exception was encountered in ICSServiceEJB.baseAuthenticateUser",
						t );
			throw new com.selravia.ics.exceptions.ServiceNotAvailableException( t.getMessage() );
		}
	}

	private String getUserHome( String userID ) throws Exception {
		try {
			// Also replaces serviceProps with a fresh instance, so later reads of the field on
			// this bean see the new one.
			this.serviceProps = new ICSServiceProperties();
			return UserDirectories.getUserHome( userID, this.serviceProps );
		}
		catch (Exception e) {
			ICSLogger.warn( 0, userID, "Exception was encountered in ICSServiceEJB.getUserHome", e );
			throw e;
		}
		catch (java.lang.Throwable t) {
			ICSLogger.warn( 0, userID,
							"Throwable Exception was encountered in ICSServiceEJB.getUserHome", t );
			throw new Exception( t.getMessage() );
		}
	}

	private String lockUserFile( String sUserNumber, String sFileName, long lSessionID, long lILog,
								 boolean bCanRenameFile )
		throws com.selravia.ics.exceptions.SendFileNotPresentException {
		// Makes sure the send file exists in the home of the session bound through
		// SessionContextFactory, waiting for it if needed. It returns the path to send from: a
		// temporary copy when the file may not be consumed, otherwise the file itself. Only the
		// name part of sFileName is used, so a path into another directory is redirected to the
		// bound user's home.
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
		try {
			File tFile = new File( sFileName );
			String userHome = userSession.getFullyQualifiedUserHome();
			File sendFile = new File( userHome + File.separator + tFile.getName() );

			// wait up to 100 x 100 ms for the send file to appear
			if (!sendFile.exists()) {
				// Waits for a late-arriving file for at most 100 polls of 100 ms, about 10
				// seconds, before giving up.
				for (int nIteration = 0; (nIteration < 100) && !sendFile.exists(); nIteration++) {
					Thread.sleep( 100 );
				}
				if (!sendFile.exists()) {
					throw new com.selravia.ics.exceptions.SendFileNotPresentException( "Send file: "
						+ sendFile + " for user: " + sUserNumber + " does not exist." );
				}
			}

			// copyFile returns null when copying failed, which is reported as the file not being
			// present.
			String sOurCopy = copyFile( sendFile, userHome, lSessionID, lILog, bCanRenameFile );
			if (sOurCopy == null) {
				throw new com.selravia.ics.exceptions.SendFileNotPresentException( "Send file: "
					+ sendFile + " for user: " + sUserNumber + " could not be copied." );
			}
			return sOurCopy;
		}
		catch (com.selravia.ics.exceptions.SendFileNotPresentException sfnpe) {
			throw sfnpe;
		}
		catch (Exception e) {
			// Any other exception is only logged, and null is returned to the caller.
			ICSLogger
				.warn( 0, sUserNumber, "Exception was encountered in ICSServiceEJB.lockUserFile", e );
		}
		catch (java.lang.Throwable t) {
			ICSLogger.warn( 0, sUserNumber,
							"Throwable Exception was encountered in ICSServiceEJB.lockUserFile", t );
		}

		return null;
	}

	private void setTipProperties() throws Exception {
		try {
			// serviceProps is created on first use only; later calls reuse whatever instance the
			// field holds at that time.
			if (this.serviceProps == null) {
				this.serviceProps = new ICSServiceProperties();
			}
			String sTipHost = this.serviceProps.getProperty( "tip.host" );
			String sTipPort = this.serviceProps.getProperty( "tip.port" );

			// Writes into the JVM-wide system properties, so every thread and bean in the process
			// sees the same host and port. Properties rejects null values, so a missing tip.host
			// or tip.port makes put throw NullPointerException, which is logged and rethrown
			// below.
			Properties props = System.getProperties();
			props.put( "tip.host", sTipHost );
			props.put( "tip.port", sTipPort );
			System.setProperties( props );
		}
		catch (Exception e) {
			ICSLogger
				.fatal( 0, "",
					"TIP properties could not be set. Exception was encountered in ICSServiceEJB.setTipProperties",
					e );
			throw e;
		}
		catch (java.lang.Throwable t) {
			ICSLogger
				.fatal( 0, "",
					"TIP properties could not be set. Throwable Exception was encountered in ICSServiceEJB.setTipProperties",
					t );
			throw new Exception( t.getMessage() );
		}
	}

	private String copyFile( File source, String userHome, long lSessionID, long lILog,
							 boolean bCanRenameFile ) {
		File fileOurCopy = null;
		// Returns the source path unchanged when renaming is allowed, the temporary copy's path
		// after a successful copy, or null after a failure.
		String sOurCopy = source.getPath();
		int nBytesRead = 0;
		byte[] barrData = new byte[100000];

		java.io.BufferedInputStream fis = null;
		java.io.BufferedOutputStream fos = null;
		long lExecuteTimeMillis = System.currentTimeMillis();

		try {
			if (!bCanRenameFile) {
				// The copy is created in the user's home. Its prefix is SND followed by the
				// session id and the log number: session 55 and log 7 give SND557, then generated
				// characters and the default .tmp suffix, since the suffix is null. SND also keeps
				// the prefix at the three characters createTempFile needs.
				fileOurCopy = File.createTempFile( ("SND" + lSessionID + lILog), null, new File(
																									userHome ) );
				sOurCopy = fileOurCopy.getPath();
				fis = new BufferedInputStream( new FileInputStream( source ) );
				fos = new BufferedOutputStream( new FileOutputStream( sOurCopy ) );

				while ((nBytesRead = fis.read( barrData )) != -1) {
					fos.write( barrData, 0, nBytesRead );
				}
				fos.flush();
				fos.close();
				fis.close();
			}
		}
		catch (Exception e) {
			ICSLogger.fatal( "Failed to copy user send file for processing.", e );
			// A partly written copy is deleted before null is returned.
			if (fileOurCopy != null) {
				fileOurCopy.delete();
			}
			sOurCopy = null;
		}
		finally{
			// The elapsed-time log runs on every path, including when no copy was needed.
			ICSLogger.info( "ICSServiceEJB.copyFile() elapsed time: "
				+ (System.currentTimeMillis() - lExecuteTimeMillis) );
		}
		return sOurCopy;
	}

	// A byte is released only by an odd run of release characters before it; "??" releases itself.
	private static boolean isReleased( byte[] barr, int nIdx, byte releaseCharacter ) {
		int nRun = 0;
		// Counts release characters directly before nIdx, stopping at the start of the array. With
		// '?' as the release character, in A??' the run before the quote is 2, so the quote is not
		// released; in A?' the run is 1, so it is.
		while (nIdx - nRun > 0 && barr[nIdx - nRun - 1] == releaseCharacter) {
			nRun++;
		}
		return nRun % 2 == 1;
	}

	/**
	 * Returns whether one item passes the filter and the mail slot rules. The order is: the
	 * special-address screen, then the primary criterion (sender ILOG list, else M file names,
	 * else address filters refined by APRF and message class), then pending-only, then mail slot
	 * coverage of receive-directory items. A null filter accepts everything the address screen and
	 * mail slot check allow.
	 */
	private boolean acceptMBListItem( MailBoxFilter filter, MBListItem item,
									  ICSUserSession session, List<MailSlotList.MailSlotDetail> msDetails ) {

		// screen for filtered tradanet files
		if (((item.getSenderAddress() != null) && item.getSenderAddress().equals( "TRADANET" ))
			|| ((item.getReceiverAddress() != null) && item.getReceiverAddress().equals( "TRADANET" ))) {
			// Items whose sender or receiver equals that literal address are dropped unless the
			// filter asks for them, which also holds when there is no filter at all.
			if ((filter != null) && filter.isShowTradanetFiles()) {
				// tradanet files requested - any item will work
			}
			else {
				// tradanet files not requested, reject file
				return false;
			}
		}

		// Test if the user has a MailSlot associated with them
		boolean mailSlotUser = false;
		UserProfile userProfile = null;
		if (session != null) {
			userProfile = session.getUserProfile();
			if ((userProfile != null) && userProfile.isMailslotUser()) {
				mailSlotUser = true;
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append( "ICSServiceEJB.acceptMBListItem: Checking if the following MBListItem should be returned to caller. " );
		sb.append( "MailBoxFilter=" );
		sb.append( (filter != null) ? filter.toString() : "null" );
		sb.append( ", MBListItem=" );
		sb.append( (item != null) ? item.toString() : "null" );
		sb.append( ", UserProfile=" );
		sb.append( (userProfile != null) ? userProfile.toString() : "null" );
		sb.append( ", MailSlotDetail=" );
		sb.append( (msDetails != null) ? msDetails.toString() : "null" );

		ICSLogger.debug( session.getSessionID(), session.getUserNumber(), sb.toString() );

		boolean acceptItem = false;

		// begin - evaluate item if filter supplied, otherwise just accept
		if (filter != null) {

			boolean filterCriteriaPresent = false;

			// the primary search field if present is the ILOG of inbound
			// interchanges
			if (filter.getSenderILog() != null) {

				filterCriteriaPresent = true;

				// Sender ILOG entries have the form ilog or ilog;icposition: "1234;2" matches only
				// item log 1234 at IC position 2, while "1234" matches any position. The first
				// match accepts the item and ends the scan.
				if (item.getSenderILog() != null) {
					try {
						long itemILog = Long.parseLong( item.getSenderILog() );
						String[] filterILogs = filter.getSenderILog();

						for (int i = 0; i < filterILogs.length; i++) {

							// format of ilog and ic position
							// is {ilog};{icposition}
							int sepIdx = filterILogs[i].lastIndexOf( ";" );
							if (sepIdx != -1) {
								long filterILog = Long
									.parseLong( filterILogs[i].substring( 0, sepIdx ) );
								int filterICPos = Integer
									.parseInt( filterILogs[i].substring( sepIdx + 1 ) );

								// check both inbound ilog and ic position
								if ((itemILog == filterILog)
									&& (item.getSenderICPosition() == filterICPos)) {
									acceptItem = true;
									break;
								}
							}
							else {
								// format of just ilog
								long filterILog = Long.parseLong( filterILogs[i] );
								if (itemILog == filterILog) {
									acceptItem = true;
									break;
								}
							}
						}
					}
					catch (NumberFormatException exNumFormat) {
						// An unparsable item log or filter entry stops the scan, and the item is
						// not accepted by this criterion.
						ICSLogger.warn( "ICServiceEJB.acceptMBListItem - "
							+ "Invalid ILOG format for the ILOG filter.", exNumFormat );
					}
				}
			}
			else if (filter.getMFiles() != null) {

				filterCriteriaPresent = true;

				// the fallback search field is the M file name filter
				if (item.getMFileName() != null) {

					// M file names must match exactly as strings; an item without one is not
					// accepted.
					List mfiles = java.util.Arrays.asList( filter.getMFiles() );

					if (mfiles.contains( item.getMFileName() )) {
						acceptItem = true;
					}
				}
			}
			else {

				// Several address filters may apply together. Each sets acceptItem true on a
				// match, but none sets it false, so the item is accepted if any applicable address
				// filter matches.
				if ((filter.getSenderAddress() != null) || (filter.getReceiverAddress() != null)
					|| (filter.getSenderOrReceiverAddress() != null)) {

					// sender / receiver address filters
					if ((filter.getSenderAddress() != null) && (filter.getReceiverAddress() != null)
						&& !filter.isOrSenderReceiverAddresses()) {

						// both sender and receiver affects the list results and
						// are ANDed together, filter on pairs of SNDR and RCVR
						// addresses.

						filterCriteriaPresent = true;

						if ((item.getSenderAddress() != null) && (item.getReceiverAddress() != null)) {
							ECAddress itemSenderAddr = new ECAddress( item.getSenderAddress() );
							ECAddress itemReceiverAddr = new ECAddress( item.getReceiverAddress() );

							String[] sarrSender = filter.getSenderAddress();
							String[] sarrReceiver = filter.getReceiverAddress();

							// Pairs are positional: sender[i] goes with receiver[i], and sender
							// entries beyond the receiver array's length are ignored. With senders
							// A and B and receiver X, only A with X is tried.
							for (int i = 0; i < sarrSender.length; i++) {
								if (i < sarrReceiver.length) {

									ECAddress filterSenderAddr = new ECAddress( sarrSender[i] );
									ECAddress filterReceiverAddr = new ECAddress( sarrReceiver[i] );

									// Simple compare for equality
									if (filterSenderAddr.equals( itemSenderAddr )
										&& filterReceiverAddr.equals( itemReceiverAddr )) {
										// Under the profile's emulation flag, a pair match counts
										// only when the format agrees with the envelope. A
										// qualifier-format address on either side needs a UNA
										// envelope, a plain one on either side needs a non-UNA
										// envelope, and a null envelope type never matches.
										if ((userProfile != null)
											&& userProfile.isM3EdifactEmulation()) {
											if ((filterSenderAddr.isAddressQualifierFormat() || filterReceiverAddr
												.isAddressQualifierFormat())
												&& ((item.getEnvelopeType() != null) && item
													.getEnvelopeType().equals( "UNA" ))) {
												acceptItem = true;
												break;
											}
											else if ((!filterSenderAddr.isAddressQualifierFormat() || !filterReceiverAddr
												.isAddressQualifierFormat())
												&& ((item.getEnvelopeType() != null) && !item
													.getEnvelopeType().equals( "UNA" ))) {
												acceptItem = true;
												break;
											}
										}
										else {
											acceptItem = true;
											break;
										}
									}
								}
							}
						}
					}

					// the sender address affects the list results
					if ((filter.getSenderAddress() != null)
						&& ((filter.getReceiverAddress() == null) || filter.isOrSenderReceiverAddresses())) {

						// Sender addresses alone apply when no receiver list is given or when the
						// filter ORs the two lists. The same envelope rule applies under
						// emulation, using the single filter address.
						filterCriteriaPresent = true;

						if (item.getSenderAddress() != null) {

							List addresses = java.util.Arrays.asList( filter.getSenderAddress() );

							ECAddress itemAddr = new ECAddress( item.getSenderAddress() );
							Iterator iterFilterAddresses = addresses.iterator();
							while (iterFilterAddresses.hasNext()) {

								ECAddress filterAddr = new ECAddress( (String) iterFilterAddresses
									.next() );

								if (filterAddr.equals( itemAddr )) {
									if ((userProfile != null) && userProfile.isM3EdifactEmulation()) {
										if (filterAddr.isAddressQualifierFormat()
											&& ((item.getEnvelopeType() != null) && item
												.getEnvelopeType().equals( "UNA" ))) {
											acceptItem = true;
											break;
										}
										else if (!filterAddr.isAddressQualifierFormat()
											&& ((item.getEnvelopeType() != null) && !item
												.getEnvelopeType().equals( "UNA" ))) {
											acceptItem = true;
											break;
										}
									}
									else {
										acceptItem = true;
										break;
									}
								}
							}
						}
					}

					// the receiver address affects the list results
					if ((filter.getReceiverAddress() != null)
						&& ((filter.getSenderAddress() == null) || filter.isOrSenderReceiverAddresses())) {

						// Receiver addresses alone apply in the mirrored case: no sender list, or
						// the lists are ORed.
						filterCriteriaPresent = true;

						if (item.getReceiverAddress() != null) {

							List addresses = java.util.Arrays.asList( filter.getReceiverAddress() );

							ECAddress itemAddr = new ECAddress( item.getReceiverAddress() );
							Iterator iterFilterAddresses = addresses.iterator();
							while (iterFilterAddresses.hasNext()) {

								ECAddress filterAddr = new ECAddress( (String) iterFilterAddresses
									.next() );

								if (filterAddr.equals( itemAddr )) {
									if ((userProfile != null) && userProfile.isM3EdifactEmulation()) {
										if (filterAddr.isAddressQualifierFormat()
											&& ((item.getEnvelopeType() != null) && item
												.getEnvelopeType().equals( "UNA" ))) {
											acceptItem = true;
											break;
										}
										else if (!filterAddr.isAddressQualifierFormat()
											&& ((item.getEnvelopeType() != null) && !item
												.getEnvelopeType().equals( "UNA" ))) {
											acceptItem = true;
											break;
										}
									}
									else {
										acceptItem = true;
										break;
									}
								}
							}
						}
					}

					// the sender or receiver address affects the list results
					if (filter.getSenderOrReceiverAddress() != null) {

						// Each filter address is tried against the item's sender and then its
						// receiver; a match on either side accepts, under the same envelope rule
						// when emulation is on.
						filterCriteriaPresent = true;

						if ((item.getSenderAddress() != null) || (item.getReceiverAddress() != null)) {

							ECAddress itemSenderAddr = null;
							ECAddress itemReceiverAddr = null;
							if (item.getSenderAddress() != null) {
								itemSenderAddr = new ECAddress( item.getSenderAddress() );
							}
							if (item.getReceiverAddress() != null) {
								itemReceiverAddr = new ECAddress( item.getReceiverAddress() );
							}

							// match each filter address against the item sender
							// and receiver addresses
							List addresses = java.util.Arrays.asList( filter.getSenderOrReceiverAddress() );
							Iterator iterFilterAddresses = addresses.iterator();
							while (iterFilterAddresses.hasNext()) {
								ECAddress filterAddr = new ECAddress( (String) iterFilterAddresses
									.next() );

								if (itemSenderAddr != null) {
									if (filterAddr.equals( itemSenderAddr )) {
										if ((userProfile != null)
											&& userProfile.isM3EdifactEmulation()) {
											if (filterAddr.isAddressQualifierFormat()
												&& ((item.getEnvelopeType() != null) && item
													.getEnvelopeType().equals( "UNA" ))) {
												acceptItem = true;
												break;
											}
											else if (!filterAddr.isAddressQualifierFormat()
												&& ((item.getEnvelopeType() != null) && !item
													.getEnvelopeType().equals( "UNA" ))) {
												acceptItem = true;
												break;
											}
										}
										else {
											acceptItem = true;
											break;
										}
									}
								}

								if (itemReceiverAddr != null) {
									if (filterAddr.equals( itemReceiverAddr )) {
										if ((userProfile != null)
											&& userProfile.isM3EdifactEmulation()) {
											if (filterAddr.isAddressQualifierFormat()
												&& ((item.getEnvelopeType() != null) && item
													.getEnvelopeType().equals( "UNA" ))) {
												acceptItem = true;
												break;
											}
											else if (!filterAddr.isAddressQualifierFormat()
												&& ((item.getEnvelopeType() != null) && !item
													.getEnvelopeType().equals( "UNA" ))) {
												acceptItem = true;
												break;
											}
										}
										else {
											acceptItem = true;
											break;
										}
									}
								}
							}
						}
					}
				}

				// refine search by APRF if criteria passes from above
				if (!filterCriteriaPresent || (filterCriteriaPresent && acceptItem)) {

					// the APRF field refines the search
					if (filter.getAPRF() != null) {

						// This refinement runs when no earlier criterion applied or one accepted.
						// APRF must equal the item's exactly, and a mismatch rejects an item the
						// addresses had accepted.
						filterCriteriaPresent = true;

						if ((item.getSenderAPRF() != null)
							&& item.getSenderAPRF().equals( filter.getAPRF() )) {

							acceptItem = true;
						}
						else {
							// APRF does not match
							acceptItem = false;
						}
					}

					if (filter.getMessageClass() != null) {

						// Message classes include or exclude by exact match. An item with no
						// message class leaves acceptItem as it was, so it passes only if an
						// earlier criterion accepted it.
						filterCriteriaPresent = true;

						if (item.getMessageClass() != null) {
							List mcs = java.util.Arrays.asList( filter.getMessageClass() );
							if (!filter.isExcludeMessageClass()) {
								// include ONLY these message classes
								if (mcs.contains( item.getMessageClass() )) {
									acceptItem = true;
								}
								else {
									acceptItem = false;
								}
							}
							else if (!mcs.contains( item.getMessageClass() )) {
								// exclude these message classes from the
								// list.
								acceptItem = true;
							}
							else {
								acceptItem = false;
							}

						}
					}
				}
			}

			// Check if the item is the pending status
			//
			if ((!filterCriteriaPresent || (filterCriteriaPresent && acceptItem))
				&& filter.isPendingOnly()) {

				// Pending-only applies after every other criterion, including the ILOG and M file
				// ones, and rejects items that are not pending.
				filterCriteriaPresent = true;

				if (item.isPending()) {
					acceptItem = true;
				}
				else {
					acceptItem = false;
				}
			}

			// accept the item when no filter criteria was specified
			if (!filterCriteriaPresent) {
				// A filter with all of its fields unset accepts the item.
				acceptItem = true;
			}
		}
		else {
			// accept the item when no filter was specified
			acceptItem = true;
		}
		// end - evaluate item if filter supplied, otherwise just accept


		// If the user has a mailslot associated, compare the items receiver, sender and sender doc type
		// on the EEE receive directory only, to make sure that this item can be returned.
		// If the item cannot be matched to any mail slot detail, it is rejected.
		if (acceptItem && mailSlotUser && (item.getItemLocation() == 2)) {
			// Only receive-directory items (location 2) of mail slot users are checked. A detail
			// covers an item when the receiver addresses are equal, the detail sender is *ANYBODY
			// or equal, and the detail doc type is *ANY or equal to the trimmed APRF. A null value
			// on either side never covers, and an item no detail covers is rejected.
			boolean mbItemCoveredByMailslotDetail = false;

			if (msDetails != null) {
				ECAddress mbReceiverAddress = null;
				ECAddress mbSenderAddress = null;
				String mbDocType = null;
				if (item.getReceiverAddress() != null) {
					mbReceiverAddress = new ECAddress(item.getReceiverAddress());
				}
				if (item.getSenderAddress() != null) {
					mbSenderAddress = new ECAddress(item.getSenderAddress());
				}
				if (item.getSenderAPRF() != null) {
					mbDocType = item.getSenderAPRF().trim();
				}

				Iterator it = msDetails.iterator();
				while (it.hasNext()) {
					MailSlotList.MailSlotDetail msItem = (MailSlotList.MailSlotDetail) it.next();
					ECAddress msReceiverAddress = null;
					ECAddress msSenderAddress = null;
					String msDocType = null;
					if (msItem.receiverAddress != null) {
						msReceiverAddress = new ECAddress(msItem.receiverAddress);
					}
					if (msItem.senderAddress != null) {
						msSenderAddress = new ECAddress(msItem.senderAddress);
					}
					if (msItem.docType != null) {
						msDocType = msItem.docType.trim();
					}

					if ((msReceiverAddress != null) && (mbReceiverAddress != null)) {
						if (msReceiverAddress.equals(mbReceiverAddress)) {
							if ((msSenderAddress != null) && (mbSenderAddress != null)) {
								if ((msSenderAddress.toString().equals("*ANYBODY")) || msSenderAddress.equals(mbSenderAddress)) {
									if ((msDocType != null) && (msDocType.equals("*ANY") || ((mbDocType != null) &&  msDocType.equals(mbDocType)))) {
										mbItemCoveredByMailslotDetail = true;
										break;
									}
								}
							}
						}
					}
				}
			}

			if (!mbItemCoveredByMailslotDetail) {
				acceptItem = false;
			}
		}

		sb = new StringBuffer();
		sb.append( "ICSServiceEJB.acceptMBListItem: The following item is being " );
		sb.append( (acceptItem ? " accepted. " : " rejected. ") );
		sb.append( "MBListItem=" );
		sb.append( (item != null) ? item.toString() : "null" );
		ICSLogger.debug( session.getSessionID(), session.getUserNumber(), sb.toString() );

		return acceptItem;
	}

	/**
	 * Sends an authentication event to the TG feed queue when the user is a
	 * TG sender or receiver.
	 */
	private void sendAuthenticationEvent( long lSessionID, String sUserNumber, char cAccessMethod,
										  boolean bSuccessful ) {
		try {
			// Events go only to users the TG users table lists as sender or receiver. Any failure,
			// including in the catalog lookup, is printed and ignored, so authentication results
			// are never affected.
			long lInternalSenderUserNumber = CatalogTableHelper.getInternalUserNumber( sUserNumber );
			if (TGUsersTableHelper.isTGSenderOrReceiver( lInternalSenderUserNumber, -1L )) {
				AuthenticationEventValueObject aevo = new AuthenticationEventValueObject();
				aevo.sAccessMethod = "" + cAccessMethod;
				aevo.sSenderID = sUserNumber;
				// Status text is "0" for success and "-1" for failure, and the timestamp is taken
				// in GMT.
				aevo.sStatus = bSuccessful ? "0" : "-1";
				aevo.sInternalSenderUserNumber = "" + lInternalSenderUserNumber;
				aevo.sSessionID = "" + lSessionID;
				aevo.setTimestamp( Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) ) );
				CSRVersionIdentificationService.addIdenticationValues( aevo, "CSRSend",
																	   new ICSUserSession( sUserNumber, "",
																						   lSessionID, "", "", ' ',
																						   lInternalSenderUserNumber ) );
				TGFeedQueueEvent event = new TGFeedQueueEvent( aevo );
				// The event is handed to QueueManager under the TG feed queue name; this method
				// does not wait on it.
				QueueManager.startEvent( "com.selravia.ics.j2ee.queues.TGFeedQueue", event );
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the length of the data stored under the DSM key by reading it.
	 */
	private long getDataLength( String userNumber, String dsmKey ) throws Exception {
		// The length is the sum of whatever counts read returns, in reads of up to 2,048 bytes, so
		// 5,000 stored bytes give 5,000 however the reads split them.
		long dataLength = 0;
		ICSDataStore ids = new ICSDataStore( userNumber );
		DataStorageResult dsr = ids.select( dsmKey );
		InputStream is = dsr.getInputStream();
		// The storage result is closed before reading, and the data is then read through the
		// stream already obtained from it.
		dsr.close();
		byte[] buff = new byte[2048];
		int bytesRead = -1;
		while ((bytesRead = is.read( buff )) != -1) {
			dataLength += bytesRead;
		}
		return dataLength;
	}

	/**
	 * A private class that is used as a listener for local ICTable queries.
	 */
	private class MBListICTableListener implements com.selravia.ics.j2ee.db.ICTableListener {
		/**
		 * Turns each IC table row delivered by an ICTable query into an MBListItem, enriches it
		 * from XLOG and adds it to the shared list when acceptMBListItem agrees. Each listener
		 * loads its own mail slot details and XLOG handle when it is constructed.
		 */
		private ICSUserSession session;
		private java.util.ArrayList lstMBItems;
		private com.selravia.ics.valueobjects.MailBoxFilter filter;
		/**
		 * Location code given to every item: getMailBoxList passes 2 for receive-directory queries
		 * and 1 for send-side queries.
		 */
		private int itemLocation;
		private XLogTable xlog;
		private List<MailSlotList.MailSlotDetail> mailSlotDetail = null;

		public MBListICTableListener( ICSUserSession session,
									  java.util.ArrayList lstMBItems,
									  com.selravia.ics.valueobjects.MailBoxFilter filter, int itemLocation ) {
			this.session = session;
			this.lstMBItems = lstMBItems;
			this.filter = filter;
			this.itemLocation = itemLocation;

			try {
				// A failed XLOG setup leaves xlog null, and items are then listed without pending
				// status or sender file name.
				this.xlog = new XLogTable();
			}
			catch (Exception ex) {
				ICSLogger.error( session.getSessionID(), session.getUserNumber(),
								 "ICSServiceEJB.getMailBoxList: Encountered Error trying to obtain XLOG connection for IC details. Error: "
									 + ex, ex );
			}

			// A failure loading the details leaves them null, which rejects every location 2 item
			// for a mail slot user.
			if (session != null) {
				UserProfile userProfile = session.getUserProfile();
				if ((userProfile != null) && userProfile.isMailslotUser()) {
					try {

						// get the mail slot detail rows for this user.
						MailSlotList mailSlotList = new MailSlotList();
						this.mailSlotDetail = mailSlotList
							.getMailSlotDetails( userProfile.getMailslotNumber() );
					}
					catch (Exception e) {
						ICSLogger
							.error( session.getSessionID(),
								session.getUserNumber(),
								"ICSServiceEJB.getMailBoxList: Error occurred attempting to get mail slot details for user number: "
									+ userProfile.getMailslotNumber() + ". Error: " + e, e );
						this.mailSlotDetail = null;
					}
				}
			}
		}

		public boolean onFetched( ICTable ic ) {
			MBListItem item = new MBListItem();

			// Addresses are trimmed and, when a qualifier is present, joined to it with a colon:
			// "ABC " with qualifier "ZZ" becomes "ABC:ZZ".
			String senderAddress = (ic.sSenderEDIAddress != null) ? ic.sSenderEDIAddress.trim() : null;
			if ((senderAddress != null) && (ic.sSenderEDIAddressQual != null)
				&& (ic.sSenderEDIAddressQual.trim().length() > 0)) {
				senderAddress += ":" + ic.sSenderEDIAddressQual.trim();
			}
			String receiverAddress = (ic.sReceiverEDIAddress != null) ? ic.sReceiverEDIAddress
				.trim() : null;
			if ((receiverAddress != null) && (ic.sReceiverEDIAddressQual != null)
				&& (ic.sReceiverEDIAddressQual.trim().length() > 0)) {
				receiverAddress += ":" + ic.sReceiverEDIAddressQual.trim();
			}

			// check if the sender ILOG is 0 - if so, then query
			// the service reference mapping
			// to get the corresponding ilog. Do not let errors
			// that occur during this lookup prevent the
			// interchange from being returned to the caller.
			// However log results (including nil result) so
			// that an investigation may be made.
			if (ic.lSenderLogNo == 0) {
				// A zero sender log number is looked up by service reference and, when found,
				// written back to the IC table row, so listing can update the database. Failures
				// are only logged and leave 0.
				try {
					long senderILog = MapServiceReferenceHelper.querySenderILog( ic.sServiceRef );

					if (senderILog != 0) {
						ic.lSenderLogNo = senderILog;
						ic.update();
					}
					else {
						ICSLogger
							.warn( session.getSessionID(),
								session.getUserNumber(),
								"ICSServiceEJB.getMailBoxList: Encountered sender ILOG = 0 from IC table. "
									+ "DCTS query for sender ILOG failed for service ref ["
									+ ic.sServiceRef + "]" );
					}
				}
				catch (Exception exSenderILog) {
					ICSLogger
						.warn( session.getSessionID(),
							session.getUserNumber(),
							"ICSServiceEJB.getMailBoxList: Encountered sender ILOG = 0 from IC table. "
								+ "DCTS lookup / IC table update failed.", exSenderILog );
				}
			}

			item.setItemLocation( this.itemLocation );
			item.setServiceRef( ic.sServiceRef );
			item.setSenderAddress( senderAddress );
			item.setReceiverAddress( receiverAddress );
			item.setSenderSNRF( ic.sControlNumber );
			item.setSenderAPRF( ic.sDocType );
			item.setMailBoxed( ic.dtSent );
			item.setMFileName( ic.sMFile );
			item.setFirstExtraction( ic.dtFirstReceived );
			item.setLastExtraction( ic.dtReceived );
			item.setSenderILog( ic.lSenderLogNo + "" );
			item.setExtractCount( (int) ic.lExtractCount );
			// Counts as extracted when the row's status is 'P' or it has been extracted at least
			// once.
			item.setExtracted((ic.cStatus == 'P') || (ic.lExtractCount > 0));

			switch (ic.cDataType) {
				case 'B':
					item.setFileType( 'B' );
					break;
				case 'E':
					item.setFileType( 'C' );
					break;
				case 'X':
					item.setFileType( 'X' );
					break;

			}

			// Provide additional details about the interchange
			//
			item.setEnvelopeType( ic.sEnvelopeType );
			item.setMessageClass( ic.sMsgClass );
			item.setMailboxErrorCode( ic.nErrorCode );
			item.setMailboxStatusCode( ic.cStatus );
			item.setSenderICPosition( ic.nSenderICPosition );
			item.setActualFileSize( ic.lCharCount );
			// Kilobyte size rounds up on any remainder: 1,025 characters give 1 plus 1, so 2.
			int kcCount = (int) ic.lCharCount / 1024;
			if ((ic.lCharCount % 1024) > 0) kcCount += 1;
			item.setFileSize( kcCount );

			if (this.xlog != null) {
				try {
					if (this.xlog.select( ic.lSenderUserNo, ic.lSenderLogNo )) {
						item.setPending((this.xlog.cStatus == 'P'));
						item.setSenderFileName( this.xlog.sSenderFileName );
					}
				}
				catch (Exception ex) {
					ICSLogger.warn( session.getSessionID(), session.getUserNumber(),
									"ICSServiceEJB.getMailBoxList: XLOG table query failed for sender ilog ["
										+ ic.lSenderLogNo + "] and sender user number ["
										+ ic.lSenderUserNo
										+ "]. Xlog details will not be available in list. Error: "
										+ ex, ex );
				}
			}

			if (acceptMBListItem( this.filter, item, session, this.mailSlotDetail )) {
				this.lstMBItems.add( item );
			}
			return true;
		}
	}

	/**
	 * Shared by most methods through setTipProperties: it is created lazily there and replaced by
	 * getUserHome and baseAuthenticateUser.
	 */
	private ICSServiceProperties serviceProps = null;

	/**
	 * Generate a given report for a user. This API works asynchronously
	 * allowing for external callers to simply request that a given report be
	 * generated at some time in the near future.
	 */
	public void generateReport( final ICSUserSessionInterface session, final ReportOptionData reportOpts ) {
		// Fire and forget: the report is produced on a new thread by retrieveReportAsInputStream,
		// and the returned stream is discarded. This method returns as soon as the thread starts,
		// and errors are only logged.
		ICSLogger.debug( session.getSessionID(), session.getUserNumber(),
						 "ICSServiceEJB.generateReport() - ReportOptionData = " + reportOpts );
		Thread t = new Thread() {
			// The worker uses its own directly constructed ICSServiceEJB, so ejbCreate never runs
			// on it; retrieveReportAsInputStream reads neither threadSessionContext nor
			// serviceProps, so it works on such an instance.
			private ICSServiceEJB ejb = new ICSServiceEJB();
			private ICSUserSessionInterface userSession = session;
			private ReportOptionData rod = reportOpts;

			public void run() {
				ICSLogger
					.info( this.userSession.getSessionID(),
							this.userSession.getUserNumber(),
							"ICSServiceEJB.generateReport: Requesting report generation via retrieveReportAsInputStream()" );

				// Satisfy the general retrieveReport request that will result
				// in the generation of the report.
				try {
					this.ejb.retrieveReportAsInputStream( this.userSession, this.rod );
				}
				catch (Exception e) {
					ICSLogger
						.info( this.userSession.getSessionID(),
								this.userSession.getUserNumber(),
								"ICSServiceEJB.generateReport: Error encountered during retrieveReportAsInputStream() call. Error: "
									+ e, e );
				}
			}
		};
		t.start();
		ICSLogger.debug( session.getSessionID(), session.getUserNumber(),
						 "ICSServiceEJB.generateReport() -Thread started to generate report." );
	}

	/**
	 * Validates the delete options and deletes the extracted data they
	 * describe.
	 * 
	 * @return the result of the delete operation
	 */
	public boolean deleteExtractedData( ICSUserSessionInterface session, DeleteOptionData optionData )
		throws DeleteException, InvalidDeleteOptionDataException, java.rmi.RemoteException {

		this.threadSessionContext.setThreadSessionContext( (ICSUserSession) session );

		// validate runs before delete, so a validation failure stops the call before anything is
		// removed; the boolean comes straight from DeleteHelper.
		DeleteHelper deleteHelper = new DeleteHelper( (ICSUserSession) session, optionData );
		deleteHelper.validate();
		return deleteHelper.delete();
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T {
		// Type erasure makes the cast to T unchecked and a no-op at run time, so the original
		// throwable is thrown as is. At the call site T is inferred as RuntimeException, which
		// lets checked exceptions pass without a throws clause. The RuntimeException return type
		// only lets callers write throw rethrowUnchecked(...).
		throw (T) thrown;
	}
}
