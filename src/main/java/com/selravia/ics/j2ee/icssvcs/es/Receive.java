/*
 * Receives interchanges for a logged-in user from an ICS data source, a TIP data source and any
 * extra TIP data sources, and writes each one to the client stream, a callback delivery queue or
 * both. receive connects the sources, registers this object as their message listener, and then
 * calls the receiveAll, receiveByAddress, receiveByMFileRef and receiveByServiceRef helpers chosen
 * by the option bits. Each data source query results in onMessage calls: status 2 prepares the IC
 * row and a translator thread, status 4 feeds it data, and status 3 feeds the rest, waits for
 * translation and records the result. The helpers and onMessage share per-call state in instance
 * fields, above all receivedServiceRefs, whose size is checked against icMax to stop early. When
 * the options allow it, every interchange is finished with a status-'B' IC row, an ICRLogHist row
 * and an ICMetaData entry handed back through ReceiveInfo.
 */
package com.selravia.ics.j2ee.icssvcs.es;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.dsm.DSMInputStream;
import com.selravia.dsm.DSMKey;
import com.selravia.ejb3.remote.DSMData;
import com.selravia.ejb3.remote.DSMService;
import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.exceptions.InvalidReceiveOptionDataException;
import com.selravia.ics.exceptions.PartialReceiveException;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.DCTSDBConnection;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.EntFileHelper;
import com.selravia.ics.j2ee.db.ICMetaDataTable;
import com.selravia.ics.j2ee.db.ICRLogHist;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceEJB;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSTradingPartnership;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSTradingPartnershipHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.icssvcs.ICDeliveryQueue;
import com.selravia.ics.j2ee.icssvcs.IReceive;
import com.selravia.ics.j2ee.icssvcs.MultiOutputStream;
import com.selravia.ics.j2ee.icssvcs.OutputStreamContext;
import com.selravia.ics.j2ee.icssvcs.ReceiveInfo;
import com.selravia.ics.j2ee.icssvcs.TranslatorThread;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.tip.Address;
import com.selravia.ics.tip.ConnectionException;
import com.selravia.ics.tip.DataSource;
import com.selravia.ics.tip.ECAddress;
import com.selravia.ics.tip.ICSDataSource;
import com.selravia.ics.tip.Message;
import com.selravia.ics.tip.MessageListener;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.RejectICException;
import com.selravia.ics.tip.SendInProgressException;
import com.selravia.ics.tip.TIPDataSource;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.DocTranslation;
import com.selravia.ics.util.xml.Interchange;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.MBListItem;
import com.selravia.ics.valueobjects.MailBoxFilter;
import com.selravia.ics.valueobjects.RecvOptionData;
import com.selravia.ics.valueobjects.UserProfile;

import edi2k.admin.eTradingRel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

/**
 * Holds all per-receive state in instance fields that init resets, so one instance can serve only
 * one receive call at a time, though it can be reused for later calls.
 */
public class Receive implements IReceive, MessageListener {
	/**
	 * Caps how many leading bytes of each interchange go into barrosAuditBytes; these become the
	 * audit bytes of the ICRLogHist row written when the interchange completes.
	 */
	private static final int C_AUDIT_BYTES = 105;
	
	/**
	 * Starts false in each receive call and becomes true once the first interchange completes in
	 * status 3; each new TranslatorThread gets the value current at its start.
	 */
	private boolean interchangeWritten;
	/**
	 * Running total of bytes written in this call by the translator threads plus any trailing
	 * padding; each interchange's ICMetaData offset is the value before that interchange.
	 */
	private long bytesWritten;
	private OutputStream os = null;
	
	/**
	 * Service refs of interchanges fully processed in status 3; its size is compared with icMax,
	 * and it is used to drop refs already received before the next data source is tried.
	 */
	private List receivedServiceRefs = null;
	/**
	 * Service refs that onMessage refused because their IC row had status 'I' or 'B';
	 * receiveByServiceRef does not log these as not found.
	 */
	private List rejectedServiceRefs = null;
	/**
	 * One ICMetaData per completed interchange, plus one for trailing padding if any is written;
	 * copied into ReceiveInfo at the end of receive.
	 */
	private List lstICMetaData = null;
	/**
	 * Next receiver IC position; init sets it to 1 and status 2 takes and increments it, so in
	 * status 3 the current interchange's position is recvSeq - 1.
	 */
	private int recvSeq;
	/**
	 * IC row of the interchange in progress; set in status 2 and cleared after its final update in
	 * status 3, so a non-null value during failure handling means an unfinished interchange.
	 */
	private ICTable dsICTable = null;
	/**
	 * True when status 2 inserted a new IC row rather than updating an existing one; status 3 then
	 * fills in char count, envelope type and placeholder values.
	 */
	private boolean newICCreated;
	private XLogTable xlog = null;
	private String intServiceRef = null;
	private ICSServiceProperties serviceProps = null;
	private ICSDBConnection ICSDBCon = null;
	private DCTSDBConnection DCTSDBCon = null;
	/**
	 * Maximum interchanges for this call taken from the option data; 0 means no limit.
	 */
	private int icMax = 0;
	/**
	 * Created only when receive is given a callback handler; it receives a piped copy of every
	 * interchange and any padding that is not sent to os.
	 */
	private ICDeliveryQueue icDeliveryQueue = null;
	private int maxDeliveryQueueItems = 0;
	private int maxDeliveryQueueSecs = 0;
	private ICMetaData icMetaData = null;
	/**
	 * Write end of the pipe the current TranslatorThread reads from; created in status 2, closed
	 * in status 3 or, if an interchange is left unfinished, in receive's inner finally.
	 */
	private PipedOutputStream translatorPipeos = null;
	private TranslatorThread translatorThread = null;
	/**
	 * Latest error reported by a translator thread; status 3 stores it instead of throwing so
	 * later interchanges still run, and receive throws it once everything has been received.
	 */
	private Exception deliveryError = null;
	private RecvOptionData recvOptionData;
	private ICSUserSession userSession;
	/**
	 * Storage key of the translated copy of 'E' type data; written to the IC row's receive data
	 * file name in status 3.
	 */
	private String sDSMKey = null;
	/**
	 * Stream and key for storing the original, untranslated bytes; set only when status 2 inserts
	 * a new IC row, and the key becomes the row's send data file name.
	 */
	private OutputStream osOrigIC = null;
	private String sDSMKeyOrigIC = null;
	/**
	 * First C_AUDIT_BYTES bytes of the current interchange, recreated in each status 2.
	 */
	private ByteArrayOutputStream barrosAuditBytes = null;
	/**
	 * JNDI settings for the remote DSMService; null when DSMServiceURL is not configured or its
	 * settings fail to load, in which case data goes to ICSDataStore.
	 */
	Properties envDSMService = null;
	/**
	 * Collects binary data once an embedded XML document with a DSMKey is detected, instead of
	 * passing it to the translator.
	 */
	private ByteArrayOutputStream barrosICMetaData = null;
	/**
	 * Status the existing IC row had before status 2 set it to 'L'; '\0' for a newly inserted row.
	 * The failure handler in receive restores it, or sets 'E' when it is '\0'.
	 */
	private char origICStatus = '\0';
	/**
	 * "I" selects ICSDataStore for stored data; any other value uses the remote DSMService,
	 * provided envDSMService is set.
	 */
	private String usersPreferedStorageLocation = "I";

	/**
	 * Creates the lists once and reads configuration; any property failure is logged or defaulted
	 * so construction itself never fails.
	 */
	public Receive() {
		receivedServiceRefs = new ArrayList();
		lstICMetaData = new ArrayList(); 
		rejectedServiceRefs = new ArrayList();
		
		try {
			this.serviceProps = new ICSServiceProperties();
		} catch (Exception ex) {
			String msg = "Receive() - Error caught trying to load ICSService properties. Error: " + ex;			
			ICSLogger.warn(0L, "SYSTEM", msg, ex);
		}
		
		if(this.serviceProps != null) {
			try {
				// A missing or non-integer property leaves the queue limit at 0.
				this.maxDeliveryQueueItems = this.serviceProps.getIntegerProperty("MaxICDeliveryQueueItems");
			} catch (Exception ex) {
				this.maxDeliveryQueueItems = 0;
			}
			
			try {
				this.maxDeliveryQueueSecs = this.serviceProps.getIntegerProperty("MaxICDeliveryCallSecs");
			} catch (Exception ex) {
				this.maxDeliveryQueueSecs = 0;
			}
			
			String dsmURL = null;
			try {
				dsmURL = this.serviceProps.getPropertyNoWarn("DSMServiceURL");
			} catch (Exception ex) {
				dsmURL = null;
			}
			
			// The remote DSM context uses the WebLogic JNDI factory with the configured URL,
			// principal and credentials; a failure on any of these leaves envDSMService null.
			if(dsmURL != null) {
				try {
					this.envDSMService = new Properties();					
					this.envDSMService.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,"weblogic.jndi.WLInitialContextFactory");
					this.envDSMService.put(javax.naming.Context.PROVIDER_URL, dsmURL);
					this.envDSMService.put(javax.naming.Context.SECURITY_PRINCIPAL, this.serviceProps.getProperty("DSMServicePrincipal"));
					this.envDSMService.put(javax.naming.Context.SECURITY_CREDENTIALS, this.serviceProps.getProperty("DSMServiceCredentials"));
				} catch (Exception ex) {
					String msg = "Receive() - Error caught trying to load remote DSMService context properties, no receive bundle will be stored. Error: " + ex;
					ICSLogger.warn(0L, "SYSTEM", msg, ex);
					this.envDSMService = null;
				}
			}
		}
	}

	/**
	 * Resets the per-call fields so nothing from a previous receive call leaks into the next; os,
	 * xlog and the database connections are reassigned by receive itself.
	 */
	private void init() {
		//   receivedServiceRefs is initialized in the constructor.
		receivedServiceRefs.clear();
		lstICMetaData.clear();

		rejectedServiceRefs.clear();

		interchangeWritten = false;
		recvOptionData = null;
		userSession = null;
		
		dsICTable = null;
		icDeliveryQueue = null;
		bytesWritten = 0;
		recvSeq = 1;
		icMax = 0;
		icMetaData = null;
		translatorPipeos = null;
		translatorThread = null;
		osOrigIC = null;
		sDSMKeyOrigIC = null;
		deliveryError = null;
		barrosAuditBytes = null;
		barrosICMetaData = null;
		origICStatus = '\0';
		usersPreferedStorageLocation = "I";
	}

	/**
	 * Runs one receive for the session and returns only when every chosen source has been queried
	 * and all delivery has finished. Option bits 1 and 4 take precedence: if either is set only
	 * those two branches run, otherwise bits 2, 8, 16 and 32 are checked and each one set runs.
	 * For example option 6 (4|2) runs only the bit-4 branch. If no branch matches, the resulting
	 * InvalidReceiveOptionDataException is wrapped as a ReceiveException. Failures become
	 * PartialReceiveException when at least one interchange was received, ReceiveException
	 * otherwise.
	 */
	public void receive(java.io.OutputStream os, com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession userSession,
							int option, RecvOptionData optionData, String[] serviceRefsToRecover, XLogTable xlog,
							ReceiveInfo recvInfo, ICHandler ichandler, int ichandlerMaxBufSize, long callbackData)
							throws UserAuthenticationException, com.selravia.ics.exceptions.ReceiveException {

		TIPDataSource dsTIP = null;
		ICSDataSource dsICS = null;
		List listTIPDS = null;

		try {
			dsTIP = new TIPDataSource();
			dsICS = new ICSDataSource();
			// Must run before anything uses the lists or counters, and before the listener is
			// registered, so onMessage never sees stale state.
			init();

			DCTSDBCon = new DCTSDBConnection();
			ICSDBCon = new ICSDBConnection();

			EEEUsersTable usersTableHelper = new EEEUsersTable(ICSDBCon);

			this.userSession = userSession;
			// From here on the user-preference-adjusted recvOptionData is used, not the optionData
			// argument; it may be null, which the code checks before each use.
			recvOptionData = usersTableHelper.getUserPrefs(optionData, userSession);
			this.xlog = xlog;
			this.os = os;
			
			// The preferred storage location changes only when the user row is found; otherwise it
			// stays "I".
			if(usersTableHelper.select(userSession.getInternalUserNumber())) {
				this.usersPreferedStorageLocation = usersTableHelper.sStorageLocation; 
			}

			UserProfile userProfile = userSession.getUserProfile();
			// The assert is checked only when assertions are enabled; later branches call
			// userProfile.isMailslotUser() directly.
			assert userProfile != null;
		 
			// The queue gets up to three checks 500 ms apart, roughly 1.5 seconds, to become ready
			// before the receive is abandoned.
			if (ichandler != null) {
				icDeliveryQueue = new ICDeliveryQueue(ichandler, ichandlerMaxBufSize, userSession, maxDeliveryQueueItems, callbackData, maxDeliveryQueueSecs);
				icDeliveryQueue.start();

				for (int i = 0; i < 3; i++) {
					if (icDeliveryQueue.isQueueReady())
						break;

					Thread.sleep(500);
				}

				if (!icDeliveryQueue.isQueueReady()) {
					String msg = "Receive.receive - ICDeliveryQueue did not go into a ready state after 3 attempts. IC data can not be delivered";
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);
					throw new ReceiveException(msg);
				}
			}

			if (recvOptionData != null)
				icMax = recvOptionData.getMaxInterchanges();
			
			// Both primary sources connect with mode 'R'; a ConnectionException here is turned
			// into UserAuthenticationException by the outer catch.
			dsTIP.connect(userSession.getUserNumber(), userSession.getPassword().toCharArray(), userSession.getILog(), userSession.getSessionID(), 'R');
			dsTIP.addMessageListener(this);
			dsICS.connect(userSession.getUserNumber(), userSession.getPassword().toCharArray(), userSession.getILog(), userSession.getSessionID(), 'R');
			dsICS.addMessageListener(this);
			
			// Extra TIP sources for the user only get this listener added here; they are queried
			// after the two primary sources in every branch.
			listTIPDS = TIPDataSource.getAdditionalTIPDSForUser(userSession);
			Iterator iterTIPDS = listTIPDS.iterator();
			while(iterTIPDS.hasNext()) {
				((TIPDataSource)iterTIPDS.next()).addMessageListener(this);
			}

			// The inner try exists so its finally can close the translator pipe when an
			// interchange was started but not finished, letting its reading thread see end of
			// stream.
			try {
				// Recovery refs are tried on TIP only, before any option processing, with
				// not-found cases logged as fatal.
				if (serviceRefsToRecover != null && serviceRefsToRecover.length > 0) {
					receiveByServiceRef(dsTIP, recvOptionData, serviceRefsToRecover, true);
				}

				boolean foundValidOption = false;
				// Bits 1 and 4 suppress bits 2, 8, 16 and 32 entirely.
				if (((option & 1) != 1) && ((option & 4) != 4)) {
					if ((option & 2) == 2) {
						foundValidOption = true;
						// The mailbox-list path is chosen for a message class filter,
						// control-number sorting, EDIFACT emulation or a mailslot user; the
						// mailslot check sits outside the null test on recvOptionData.
						if ((recvOptionData != null && 
								(recvOptionData.getMessageClass() != null || 
								 recvOptionData.isSortByControlNum() || 
								 (userProfile != null && userProfile.isM3EdifactEmulation()))) ||
								 userProfile.isMailslotUser()) {

							// Sources are tried in a fixed order: ICS first with plain not-found
							// logging, then TIP and each extra TIP source with fatal logging. With
							// two extra TIP sources both arrays have length 4.
							DataSource[] ds = new DataSource[2 + listTIPDS.size()];
							boolean[] alertcrit = new boolean[2 + listTIPDS.size()];
							alertcrit[0] = false;
							ds[0] = dsICS;
							alertcrit[1] = true;
							ds[1] = dsTIP;
							int dsidx = 2;							
							iterTIPDS = listTIPDS.iterator();
							while(iterTIPDS.hasNext()) {
								alertcrit[dsidx] = true;
								ds[dsidx++] = (TIPDataSource)iterTIPDS.next();
							}

							// Mode 2 passes the sender, receiver and sender-or-receiver addresses
							// to the mailbox filter.
							List lstServiceRefs = getServiceRefsForReceive(recvOptionData, 2);

							receiveServiceRefs(ds, alertcrit, lstServiceRefs);
						} else {
							// icMax 0 means no limit; otherwise, with icMax 5 and five refs
							// already received, the source is skipped.
							if (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax)) {
								receiveByAddress(dsICS, recvOptionData);
							}
							if (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax)) {
								receiveByAddress(dsTIP, recvOptionData);
							}
							
							iterTIPDS = listTIPDS.iterator();
							while(iterTIPDS.hasNext() && (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
								receiveByAddress((TIPDataSource)iterTIPDS.next(), recvOptionData);
							}
						}
					}

					// Bit 8 receives by MFile reference; receiveByMFileRef removes found MFiles
					// from the option data, so each later source is asked only for the ones still
					// missing.
					if ((option & 8) == 8) {
						foundValidOption = true;
						if (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax)) {
							receiveByMFileRef(dsICS, recvOptionData);
						}
						if (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax)) {
							receiveByMFileRef(dsTIP, recvOptionData);
						}
						
						iterTIPDS = listTIPDS.iterator();
						while(iterTIPDS.hasNext() && (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
							receiveByMFileRef((TIPDataSource)iterTIPDS.next(), recvOptionData);
						}
					}
				
					// Bit 16 builds the same source order but lists refs with the sender ILOG
					// filter from the option data.
					if ((option & 16) == 16) {
						foundValidOption = true;
						if (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax)) {
							DataSource[] ds = new DataSource[2 + listTIPDS.size()];
							boolean[] alertcrit = new boolean[2 + listTIPDS.size()];
							alertcrit[0] = false;
							ds[0] = dsICS;
							alertcrit[1] = true;
							ds[1] = dsTIP;
							int dsidx = 2; 
							iterTIPDS = listTIPDS.iterator();
							while(iterTIPDS.hasNext()) {
								alertcrit[dsidx] = true;
								ds[dsidx++] = (TIPDataSource)iterTIPDS.next();
							}

							List lstServiceRefs = getServiceRefsForReceive(recvOptionData, 16);
							receiveServiceRefs(ds, alertcrit, lstServiceRefs);
						}
					}
				
					// Bit 32 receives the refs supplied in the option data after mapping them
					// through lookupESServiceRef; a null list gives an empty array, so nothing is
					// requested.
					if ((option & 32) == 32) {
						foundValidOption = true;
						String[] serviceRefs = null;

						if (recvOptionData != null)
							serviceRefs = recvOptionData.getServiceRef();

						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), "Receive.receive - Looking up ES service refs for supplied RecvOption.SVCREF service refs");
						serviceRefs = lookupESServiceRef(serviceRefs, userSession.getInternalUserNumber());

						if ((icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
							receiveByServiceRef(dsICS, recvOptionData, serviceRefs, false);
						}

						if ((icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
							// Refs already received from ICS are dropped before TIP is asked, so
							// the same interchange is not requested twice.
							List lstServiceRefs = Arrays.asList(serviceRefs);
							List lstTmp = new ArrayList();
							Iterator iterServiceRefs = lstServiceRefs.iterator();
							while (iterServiceRefs.hasNext()) {
								String sServiceRef = (String)iterServiceRefs.next();
								if (!receivedServiceRefs.contains(sServiceRef))
									lstTmp.add(sServiceRef);
							}

							lstServiceRefs = lstTmp;
							serviceRefs = new String[lstServiceRefs.size()];
							lstServiceRefs.toArray(serviceRefs);

							receiveByServiceRef(dsTIP, recvOptionData, serviceRefs, false);
						}

						iterTIPDS = listTIPDS.iterator();
						while(iterTIPDS.hasNext() && (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
						
							// The remaining refs are filtered again before each extra TIP source,
							// since the previous source may have delivered some of them.
							List lstServiceRefs = Arrays.asList(serviceRefs);
							List lstTmp = new ArrayList();
							Iterator iterServiceRefs = lstServiceRefs.iterator();
							while (iterServiceRefs.hasNext()) {
								String sServiceRef = (String)iterServiceRefs.next();
								if (!receivedServiceRefs.contains(sServiceRef))
									lstTmp.add(sServiceRef);
							}

							lstServiceRefs = lstTmp;
							serviceRefs = new String[lstServiceRefs.size()];
							lstServiceRefs.toArray(serviceRefs);

							receiveByServiceRef((TIPDataSource)iterTIPDS.next(), recvOptionData, serviceRefs, false);
							
						}
					}
				} else {
					// Bit 4 receives prior interchanges again, either for explicitly supplied
					// RLOGs or, without any, for all prior refs the history returns; mailslot
					// users are limited to their mailslot number.
					if ((option & 4) == 4) {
						foundValidOption = true;
						ICRLogHist icrlogHist = new ICRLogHist(ICSDBCon);
						List lstPriorServiceRefs = null;
						long mailSlotNo = 0;
						if(userProfile.isMailslotUser())
							mailSlotNo = userProfile.getMailslotNumber();

						if (recvOptionData != null && recvOptionData.getRlog() != null) {
							String[] rlogs = recvOptionData.getRlog();

							for (int rlogIdx = 0; rlogIdx < rlogs.length; rlogIdx++) {
								long rlog = 0;
		
								try {
									// A non-numeric RLOG is logged and skipped because rlog stays
									// 0; an RLOG of "0" is skipped the same way.
									rlog = Long.parseLong(rlogs[rlogIdx]);
								} catch (Exception exFormat) {
									ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(),
									"Receive.receive: Invalid RLOG value of [" + rlogs[rlogIdx] + "] supplied for receive prior. Value is being ignored.", exFormat);
								}
		
								if (rlog != 0) {
									List lstRLogServiceRefs = icrlogHist.getPriorServiceRefsByRLog(userSession.getInternalUserNumber(), rlog, mailSlotNo);
									if (lstRLogServiceRefs != null) {
										if (lstPriorServiceRefs == null)
											lstPriorServiceRefs = new ArrayList();
										lstPriorServiceRefs.addAll(lstRLogServiceRefs);
									}
								}
							}
						} else {
							lstPriorServiceRefs = new ArrayList();
							// Without explicit RLOGs the history fills the list and its return
							// value is stored in the transfer log's lPrior field.
							xlog.lPrior = icrlogHist.getPriorServiceRefs(lstPriorServiceRefs, userSession.getInternalUserNumber(), mailSlotNo);
						}

						if (lstPriorServiceRefs != null && !lstPriorServiceRefs.isEmpty()) {
							String[] serviceRefs = new String[lstPriorServiceRefs.size()];
							lstPriorServiceRefs.toArray(serviceRefs);
							// ICS is asked first without fatal logging; only the refs it did not
							// deliver go to TIP, where a miss is logged as fatal.
							receiveByServiceRef(dsICS, recvOptionData, serviceRefs, false);

							List lstTmp = new ArrayList();
							Iterator iterServiceRefs = lstPriorServiceRefs.iterator();
							while (iterServiceRefs.hasNext()) {
								String sServiceRef = (String)iterServiceRefs.next();
								if (!receivedServiceRefs.contains(sServiceRef))
									lstTmp.add(sServiceRef);
							}

							lstPriorServiceRefs = lstTmp;
							serviceRefs = new String[lstPriorServiceRefs.size()];
							lstPriorServiceRefs.toArray(serviceRefs);

							if ((icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
								receiveByServiceRef(dsTIP, recvOptionData, serviceRefs, true);
							}
						}
					} 
				
					if ((option & 1) == 1) {
						foundValidOption = true;

						// Unlike the bit-2 test, EDIFACT emulation alone does not select the
						// mailbox-list path here.
						if ((recvOptionData != null && (recvOptionData.getMessageClass() != null || recvOptionData.isSortByControlNum())) || userProfile.isMailslotUser()) {
							DataSource[] ds = new DataSource[2 + listTIPDS.size()];
							boolean[] alertcrit = new boolean[2 + listTIPDS.size()];
							alertcrit[0] = false;
							ds[0] = dsICS;
							alertcrit[1] = true;
							ds[1] = dsTIP; 
							int dsidx = 2;
							iterTIPDS = listTIPDS.iterator();
							while(iterTIPDS.hasNext()) {
								alertcrit[dsidx] = true;
								ds[dsidx++] = (TIPDataSource)iterTIPDS.next();							
							}

							List lstServiceRefs = getServiceRefsForReceive(recvOptionData, 1);
							receiveServiceRefs(ds, alertcrit, lstServiceRefs);

						} else {					
							// ICS is queried even when icMax is set, since no interchange can have
							// been received yet in this branch; receiveAll itself passes the
							// remaining allowance.
							receiveAll(dsICS, recvOptionData);

							if (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax)) {
								receiveAll(dsTIP, recvOptionData);
							}
							
							iterTIPDS = listTIPDS.iterator();
							while(iterTIPDS.hasNext() && (icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
								receiveAll((TIPDataSource)iterTIPDS.next(), recvOptionData);
							}
						}
					}
				}

				// Reached only when no branch claimed the option; the exception is caught below
				// and reported as a receive failure.
				if (!foundValidOption)
					throw new InvalidReceiveOptionDataException("Unknown option supplied");
			} finally {
				// Runs on success and failure alike; translatorPipeos is non-null only when a
				// status 2 was not followed by its status 3.
				if (translatorPipeos != null) {
					try {
						translatorPipeos.close();
						translatorPipeos = null;
					} catch (Exception exTranslatorPipeos) {
						ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "Error occurred closing translator pipe output stream.  Error: " + exTranslatorPipeos, exTranslatorPipeos);
					}
				}
		    }
		
			
			// Pad rule 2 pads the whole output with spaces to a multiple of the maximum record
			// length. Example: 250 bytes written with length 80 gives 250 / 80 = 3 blocks with
			// remainder 10, so 4 blocks and 4 * 80 - 250 = 70 spaces.
			if (recvOptionData != null && recvOptionData.padInterchange() &&
				recvOptionData.getPadInterchangeRule() == 2 &&
				receivedServiceRefs.size() > 0) {
				
				int blockLength = recvOptionData.getMaxRecLength();
				long blocks = bytesWritten / blockLength;
				
				if ((bytesWritten % blockLength) > 0) {
					blocks += 1;
				}
				
				int bytesToPad = (int)((blocks * blockLength) - bytesWritten);
				
				if (bytesToPad  > 0) {
					ICMetaData icMetaData = new ICMetaData();
					
					// The padding gets its own ICMetaData entry at the end of the written data so
					// offsets stay continuous.
					icMetaData.setOffset(bytesWritten);
					icMetaData.setSize(bytesToPad);

					byte[] buf = new byte[bytesToPad];
					for (int bufIdx = 0 ; bufIdx < bytesToPad ; bufIdx++) {
						buf[bufIdx] = ' ';
					}

					//   Write it to the client.
					if (this.os != null) {
						try {
							this.os.write(buf);
						} catch(IOException ex) {
							ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
											"Error occurred writting interchange data to temporary receive bundle file.", ex);
							throw ex;
						}
					} else if (icDeliveryQueue != null) {
						try {
							icDeliveryQueue.deliver(new ByteArrayInputStream(buf), icMetaData, userSession.getILog());
						} catch (Exception ex) {
							String msg = "Error occurred attempting to deliver interchange data to callback handler.";
							ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
							throw new Exception(msg + " Cause: " + ex);
						}
					}

					lstICMetaData.add(icMetaData);
					bytesWritten += bytesToPad;
				}
			}

			// With received interchanges the queue is terminated with false and then awaited; with
			// none it is terminated with true straight away.
			if (icDeliveryQueue != null) {
				if (!receivedServiceRefs.isEmpty()) {
					icDeliveryQueue.terminate(false);

					ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
									"Receive.receive - Waiting for delivery queue to deliver remaining interchange data for RLOG ["
									+ userSession.getILog() + "]");
					try {
						// Errors from waiting are ignored here; delivery failures are picked up
						// through getLastException just below.
						icDeliveryQueue.waitForDeliveryCompletion();
					} catch(Exception exDeliveryQueue) {

					}

					ICSLogger.info(userSession.getSessionID(),
							userSession.getUserNumber(),
							"Receive.receive - Delivery queue finished delivering remaining interchanges for RLOG ["
							+ userSession.getILog() + "]");
				
					Exception exceptionDeliveryQueue = icDeliveryQueue.getLastException();
					if (exceptionDeliveryQueue != null) {
						String msg = "Receive.receive - DeliveryQueue encountered an error on delivery of interchange data for RLOG ["
									 + userSession.getILog() + "]. Cause: " + exceptionDeliveryQueue;
						ICSLogger.error(userSession.getSessionID(),
										userSession.getUserNumber(),
										msg,
										exceptionDeliveryQueue);
						throw new ReceiveException(msg);
					}
				} else {
					icDeliveryQueue.terminate(true);
				}
			}

			// Thrown inside the try so the catch below turns a translator error into a
			// PartialReceiveException when interchanges were received.
			if (deliveryError != null)
				throw deliveryError;
		} catch (ConnectionException exConnection) {
			if (icDeliveryQueue != null) {
				icDeliveryQueue.terminate(true);
			}
			
			throw new UserAuthenticationException(exConnection.getMessage());
		} catch (Exception ex) {
			String errMsg = "Error occured during receive process for RLOG [" + userSession.getILog() + "]. Underlying cause was: " + ex;

			if (icDeliveryQueue != null) {
				icDeliveryQueue.terminate(true);

				if (icDeliveryQueue.getLastException() != null) {
					Exception lastDeliveryQueueException = icDeliveryQueue.getLastException();
					errMsg += ". Underlying cause was ICDeliveryQueue exception caught. Error: " + lastDeliveryQueueException;
				}
			}

			// Only an interchange left unfinished still has dsICTable set; its row goes back to
			// its earlier status, or to 'E' when this call had inserted it.
			if (this.dsICTable != null) {
				try {
					if (this.origICStatus == '\0')
						this.dsICTable.cStatus = 'E';
					else
						this.dsICTable.cStatus = this.origICStatus;
					this.dsICTable.update();
				} catch (SQLException exSQL) {
					String msg = "Failed to update ICTable row with service ref num: " + this.dsICTable.sServiceRef;
					ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(), msg, exSQL);
				}
			}

			// Which exception is thrown depends only on whether any interchange completed before
			// the failure.
			if (!receivedServiceRefs.isEmpty()) {
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg + " RLOGID = " + userSession.getILog(), ex);
				throw new PartialReceiveException(errMsg, userSession.getILog());
			} else {
				ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), errMsg + " RLOGID = " + userSession.getILog(), ex);
				throw new ReceiveException(errMsg);
			}
		} finally {
			// ReceiveInfo is filled even when the receive fails, so callers see how many
			// interchanges completed and their metadata.
			if (recvInfo != null) {
				recvInfo.setNumInterchanges(receivedServiceRefs.size());
				ICMetaData[] icMetaData = new ICMetaData[lstICMetaData.size()];
				lstICMetaData.toArray(icMetaData);
				recvInfo.setICMetaData(icMetaData);
			}

			// The TIP sources are closed here whatever the outcome.
			if (dsTIP != null) {
				dsTIP.close();
			}
			
			if (listTIPDS != null) {
				Iterator iterTIPDS = listTIPDS.iterator();
				while(iterTIPDS.hasNext()) { 
					((TIPDataSource)iterTIPDS.next()).close();
				}
			}
		}
	}

	/**
	 * Receives everything a source offers. MetaData stays null when there is neither a limit nor
	 * an APRF; with icMax 10 and 3 received, the source is told to send at most 7.
	 */
	protected void receiveAll(DataSource ds, RecvOptionData optionData) throws Exception {
		MetaData metaData = null;

		if (icMax != 0) {
			metaData = new MetaData();
			metaData.setMaxInterchangesToReceive(icMax - receivedServiceRefs.size());
		}

		if (optionData != null && optionData.getAPRF() != null) {
			if (metaData == null)
				metaData = new MetaData();
			metaData.setApplicationReference(optionData.getAPRF());
		}

		ds.receive(metaData, userSession);
	}

	/**
	 * Requests each ref separately in the given order. A result other than 1 is logged as not
	 * found, unless onMessage rejected that ref, with fatal or info level chosen by
	 * issueCriticalIfNotFound. The loop stops as soon as the icMax limit is reached.
	 */
	protected void receiveByServiceRef(DataSource ds, RecvOptionData optionData, String[] serviceRef, boolean issueCriticalIfNotFound) throws Exception {

		if (serviceRef != null) {
			for (int i = 0; i < serviceRef.length; i++) {
				MetaData metaData = new MetaData();
				metaData.setServiceReference(serviceRef[i]);

				if (ds.receive(metaData, userSession) != 1) {
					if (!rejectedServiceRefs.contains(serviceRef[i])) {
						String msg = "ServiceRef: " + serviceRef[i] + " could not be found on service " + ds;

						if (issueCriticalIfNotFound) {
							ICSLogger.fatal(userSession.getSessionID(),
											userSession.getUserNumber(),
											msg);
						} else {
							ICSLogger.info(userSession.getSessionID(),
										   userSession.getUserNumber(),
										   msg);
						}
					}
				}

				if (icMax != 0 && receivedServiceRefs.size() >= icMax)
					break;
			}
		}
	}

	/**
	 * Tries the whole ref list on each source in array order, removing after each source every ref
	 * now in receivedServiceRefs. For refs A, B, C where ICS delivers A, TIP is asked for B and C
	 * only. Refs received earlier in the same call are dropped as well.
	 */
	protected void receiveServiceRefs(DataSource[] ds, boolean[] dsCritical, List svcRefs) throws Exception {
		List lstServiceRefs = svcRefs;
		
		if (lstServiceRefs != null && ds != null) {
			for (int dsidx = 0; dsidx < ds.length; dsidx++) {
				String[] serviceRefs = new String[lstServiceRefs.size()];
				lstServiceRefs.toArray(serviceRefs);
				if ((icMax == 0 || (icMax != 0 && receivedServiceRefs.size() < icMax))) {
					receiveByServiceRef(ds[dsidx], recvOptionData, serviceRefs, dsCritical[dsidx]);
				}
	            
				List lstTmp = new ArrayList();
				Iterator iterServiceRefs = lstServiceRefs.iterator();
				while (iterServiceRefs.hasNext()) {
					String sServiceRef = (String)iterServiceRefs.next();
					if (!receivedServiceRefs.contains(sServiceRef))
						lstTmp.add(sServiceRef);
				}

				lstServiceRefs = lstTmp;
			}
		}
	}

	/**
	 * Turns the address options into separate MetaData queries and runs each against the source.
	 * Receiver addresses not owned by the session's user are skipped with a log entry, leaving
	 * null slots that the final loop passes over.
	 */
	protected void receiveByAddress(DataSource ds, RecvOptionData optionData) throws Exception {
		String[] senderAddress = null;
		String[] receiverAddress = null;
		String[] senderReceiverAddresses = null;
		String aprf = null;
		boolean orSenderReceiverAddresses = false;

		if (optionData != null) {
			senderAddress = optionData.getSenderAddress();
			receiverAddress = optionData.getReceiverAddress();
			senderReceiverAddresses = optionData.getSenderOrReceiverAddress();
			aprf = optionData.getAPRF();
			orSenderReceiverAddresses = optionData.isOrSenderReceiverAddresses();
		}

		int addresses = 0;

		// Array sizing: sender and receiver lists without OR are paired by index, so their size is
		// the sender count; with OR each address gets a query; every sender-or-receiver address
		// reserves two slots.
		if (senderAddress != null && receiverAddress != null) {
			if (optionData.isOrSenderReceiverAddresses())
				addresses += senderAddress.length + receiverAddress.length;
			else
				addresses += senderAddress.length;
		} else {
			addresses += (senderAddress != null ? senderAddress.length : 0);
			addresses += (receiverAddress != null ? receiverAddress.length : 0);
		}

		addresses += (senderReceiverAddresses != null ? senderReceiverAddresses.length * 2 : 0);
		MetaData[] arrMetaData = new MetaData[addresses];
		int arrPos = 0;

		// Pairing example: senders S1, S2 with receiver R1 builds only S1/R1, since index 1 has no
		// receiver; R1 must also be owned by the user.
		if (senderAddress != null && receiverAddress != null &&
			orSenderReceiverAddresses == false) {
			for (int i = 0; i < senderAddress.length; i++) {
				if (i < receiverAddress.length) {

					boolean bIsOwnedReceiverAddress = false;
					try {
						ECAddress recvAddr = new ECAddress(receiverAddress[i]);

						if (AddressUtilities.isOwnedAddress(recvAddr.toString(), userSession.getUserNumber())) {
							bIsOwnedReceiverAddress = true;

							arrMetaData[arrPos] = new MetaData();
							arrMetaData[arrPos].setSenderAddress(new ECAddress(senderAddress[i]));
							arrMetaData[arrPos++].setReceiverAddress(recvAddr);
						}
					} catch(Throwable t) {

					}

					if (!bIsOwnedReceiverAddress) {
						String msg = "Receive.receiveByAddress: Receiver address: " + receiverAddress[i]
									 + " is not owned by this users session, address is being ignored for query of data source: "
									 + ds; 
						ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), msg);
					}
				}
			}
		}

		// Sender-only queries are built when there are no receiver addresses or when OR was
		// requested; sender addresses are not checked for ownership.
		if (senderAddress != null && (receiverAddress == null || orSenderReceiverAddresses)) {
			for (int i = 0; i < senderAddress.length; i++) {
				arrMetaData[arrPos] = new MetaData();
				arrMetaData[arrPos++].setSenderAddress(new ECAddress(senderAddress[i]));
			}
		}

		if (receiverAddress != null && (senderAddress == null || orSenderReceiverAddresses)) {
			for (int i = 0; i < receiverAddress.length; i++) {

				boolean bIsOwnedReceiverAddress = false;
				try {
					ECAddress recvAddr = new ECAddress(receiverAddress[i]);

					if (AddressUtilities.isOwnedAddress(recvAddr.toString(), userSession.getUserNumber())) {
						bIsOwnedReceiverAddress = true;

						arrMetaData[arrPos] = new MetaData();
						arrMetaData[arrPos++].setReceiverAddress(recvAddr);
					}
				} catch(Throwable t) {

				}

 				if (!bIsOwnedReceiverAddress) {
					String msg = "Receive.receiveByAddress: Receiver address: " + receiverAddress[i]
								 + " is not owned by this users session, address is being ignored for query of data source: "
								 + ds; 
					ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), msg);
				}
			}
		}

		if (senderReceiverAddresses != null) {
			// Each sender-or-receiver address always gets a sender query, and a receiver query
			// only when the user owns it.
			for (int i = 0; i < senderReceiverAddresses.length; i++) {
				arrMetaData[arrPos] = new MetaData();
				arrMetaData[arrPos++].setSenderAddress(new ECAddress(senderReceiverAddresses[i]));

				boolean bIsOwnedReceiverAddress = false;
				try {
					ECAddress addr = new ECAddress(senderReceiverAddresses[i]);

					if (AddressUtilities.isOwnedAddress(addr.toString(), userSession.getUserNumber())) {
						bIsOwnedReceiverAddress = true;
					
						arrMetaData[arrPos] = new MetaData();
						arrMetaData[arrPos++].setReceiverAddress(addr);
					}
				} catch(Throwable t) {

				}

 				if (!bIsOwnedReceiverAddress) {
					String msg = "Receive.receiveByAddress: Receiver address: " + senderReceiverAddresses[i]
								 + " is not owned by this users session, address is being ignored for query of data source: "
								 + ds; 
					ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), msg);
				}
			}
		}

		// The remaining allowance is recomputed before each query, since earlier queries may
		// already have received interchanges.
		for (int i = 0; i < arrMetaData.length; i++) {
			if (arrMetaData[i] != null) {
				if (icMax != 0)
					arrMetaData[i].setMaxInterchangesToReceive(icMax - receivedServiceRefs.size());

				if (aprf != null)
					arrMetaData[i].setApplicationReference(aprf);
				ds.receive(arrMetaData[i], userSession);

				if (icMax != 0 && receivedServiceRefs.size() >= icMax)
					break;
			}
		}
	}

	/**
	 * Requests each MFile reference from the source, stopping at the icMax limit. Afterwards it
	 * writes back into optionData only the MFiles this source did not deliver. For M1, M2, M3
	 * where ICS finds M2, TIP is then asked for M1 and M3; MFiles left untried by the break also
	 * stay in the list.
	 */
	protected void receiveByMFileRef(DataSource ds, RecvOptionData optionData) throws Exception {
		List lstMFilesReceived = null;
		String[] mfiles = null;

		if (optionData != null) {
			mfiles = optionData.getMFiles();
		}

		if (mfiles != null) {
			lstMFilesReceived = new ArrayList();

			for (int i = 0; i < mfiles.length; i++) {
				MetaData metaData = new MetaData();
				metaData.setMFileReference(mfiles[i]);

				if (ds.receive(metaData, userSession) != 1) {
					String msg = "MFileRef: " + mfiles[i] + " was not found on service " + ds;
					ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), msg);
				} else {
					lstMFilesReceived.add(mfiles[i]);
				}

				if (icMax != 0 && receivedServiceRefs.size() >= icMax)
					break;
			}

			List lstTmp = new ArrayList();
			for (int i = 0; i < mfiles.length; i++) {
				if (!lstMFilesReceived.contains(mfiles[i]))
					lstTmp.add(mfiles[i]);
			}

			mfiles = new String[lstTmp.size()];
			lstTmp.toArray(mfiles);
			optionData.setMFiles(mfiles);
		}
	}

	/**
	 * Lists the user's mailbox through a locally created ICSServiceEJB and returns the service
	 * refs in list order. The filter always uses directories 2; addresses are applied only for
	 * option 2, sender ILOGs only for option 16, while message class and control-number sorting
	 * apply to every option.
	 */
	protected List getServiceRefsForReceive(RecvOptionData optionData, int rcvOption) throws Exception {
		List lstServiceRefs = null;

		lstServiceRefs = new ArrayList();
		ICSServiceEJB locEJB = new ICSServiceEJB();
		locEJB.ejbCreate();
		MailBoxFilter filter = new MailBoxFilter();
		filter.setDirectories(2);

		if (optionData != null) {
			if (optionData.getMessageClass() != null) {
				filter.setMessageClass(optionData.getMessageClass());
				filter.setExcludeMessageClass(optionData.isExcludeMessageClass());
			}

			if (rcvOption == 2) {
				filter.setSenderAddress(optionData.getSenderAddress());
				filter.setReceiverAddress(optionData.getReceiverAddress());
				filter.setSenderOrReceiverAddress(optionData.getSenderOrReceiverAddress());
			}

			if (rcvOption == 16)
				filter.setSenderILog(optionData.getILogs());

			if (optionData.isSortByControlNum())
				filter.setSortByControlNum(optionData.isSortByControlNum());
		}

		MBListItem[] mailBoxItems = locEJB.getMailBoxList(userSession, filter);
		for (int i = 0; i < mailBoxItems.length; i++) {
			MBListItem item = mailBoxItems[i];
			lstServiceRefs.add(item.getServiceRef());
		}

		return lstServiceRefs;
	}

	/**
	 * Messaging exceptions reported by the data sources are ignored.
	 */
	public void onMessageException(MessagingException msgException) { }

	/**
	 * The arguments do not take part in the result; the ID is simply the next service reference.
	 */
	public static String getDataStorageUniqueID(long userNum, long logNum, int icPos) throws Exception {
		return ServiceReferenceHelper.getNextServiceReferenceAsString();
	}

	/**
	 * Handles one data source callback. Status 2 starts an interchange, 4 delivers more of its
	 * data and 3 delivers the rest and completes it; other values are ignored. Statuses 3 and 4
	 * rely on a prior status 2, because only it creates translatorPipeos, translatorThread and
	 * dsICTable.
	 */
	public void onMessage(Message message, int status) throws Exception {
		MetaData metaData = message.getMetaData();

		switch(status) {
			case 2:
				// Start of an interchange: prepare the IC row and the output streams.
				boolean update = true;

				// For service location 1 a fresh IC row is looked up by both the external ref and
				// the internal ref from ENT_FILE; if that lookup fails, the external ref is used
				// for both.
				if (metaData.getServiceLocation() == 1) {
					this.dsICTable = new ICTable(ICSDBCon);
					try {
						intServiceRef = EntFileHelper.getIntServiceRef(metaData.getServiceReference(), metaData.getSenderAddress(),
														  metaData.getReceiverAddress(),
														  metaData.getApplicationReference(), metaData.getSNRF(), DCTSDBCon);
					} catch (Exception ex) {
						intServiceRef = metaData.getServiceReference();

						String msg = "Could not get REMOTE_SERVICE_REF for Enterprise service ref: "
									  + metaData.getServiceReference();
						ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
					}
				} else {
					intServiceRef = metaData.getServiceReference();
					dsICTable = metaData.getIC();
				}

				try {
					// When no matching row exists, update turns false and the code below inserts a
					// new row under the received service ref.
					if (this.dsICTable.sServiceRef == null) {
						this.dsICTable.selectByServiceRefOrIntServiceRef(metaData.getServiceReference(), intServiceRef);

						if (this.dsICTable.sServiceRef == null) {
							update = false;
							ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "Could not find IC row with INTSERVICEREF = " + intServiceRef + " returned from DCTS, will attempt to insert IC row with SERVICEREF = " + metaData.getServiceReference());
						}
					}

					// A row with status 'I' or 'B' is refused with an exception the source
					// receives, and the ref is recorded as rejected. Because status 3 sets 'B', an
					// interchange already completed by an earlier receive is refused here.
					if (this.dsICTable.cStatus == 'I') {
						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(),
										"Send in progress detected for IC with serviceref [" + metaData.getServiceReference() +
										"] due to current IC row status of [" + this.dsICTable.cStatus + "]");
						rejectedServiceRefs.add(metaData.getServiceReference());
						throw new SendInProgressException();
					} else if (this.dsICTable.cStatus == 'B') {
						ICSLogger.debug(userSession.getSessionID(),
										userSession.getUserNumber(),
										"Rejecting received IC with serviceref [" + metaData.getServiceReference() +
										"] due to current IC row status of [" + this.dsICTable.cStatus + "]");
						rejectedServiceRefs.add(metaData.getServiceReference());
						throw new RejectICException();
					}

					this.dsICTable.sServiceRef = metaData.getServiceReference();
					this.dsICTable.lReceiverUserNo = userSession.getInternalUserNumber();
					this.dsICTable.lReceiverLogNo = userSession.getILog();
					// Positions are handed out in arrival order, starting at 1 for each receive
					// call.
					this.dsICTable.nReceiverICPosition = recvSeq++;
					this.dsICTable.lReceiverSessionID = userSession.getSessionID();
					this.dsICTable.sMFile = metaData.getReceiverLoc();
					this.dsICTable.sReceiveCorrelationID = recvOptionData != null ? recvOptionData.getCorrelationID() : null;
					this.dsICTable.sReceiveParentEventID = recvOptionData != null ? recvOptionData.getParentEventID() : null;

					UserProfile profile = userSession.getUserProfile();
					if (profile != null && profile.isMailslotUser())
						this.dsICTable.lReceiveMailSlotNo = profile.getMailslotNumber();

					if (metaData.getEsNodeInstance() != null)
					    this.dsICTable.sReceiveESNodeID = metaData.getEsNodeInstance().getESNodeId();

					// Billing is 'Y' unless option data exists and marks the receive as not
					// billable.
					if (recvOptionData != null && !recvOptionData.isBillable()) {
						this.dsICTable.cReceiveBillSwitch = 'N';
					} else {
						this.dsICTable.cReceiveBillSwitch = 'Y';
					}

					// A row without a sender ILOG takes the sender ILOG and position from the row
					// found by the internal ref, if that row has one.
					if(this.dsICTable.lSenderLogNo == 0) {
						ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
										"IC row with serviceref: " + this.dsICTable.sServiceRef + " does not have a valid senders ILOG.");
						/*
						*   Try to obtain the intserviceref and using it see if we can get an IC row that contains
						*   the senders ILOG and position.
						*/
						String intServiceRef2 = null;

						try {
							intServiceRef2 = EntFileHelper.getIntServiceRef(metaData.getServiceReference(), metaData.getSenderAddress(),
							  metaData.getReceiverAddress(),
							  metaData.getApplicationReference(), metaData.getSNRF(), DCTSDBCon);
						} catch (Exception ex) {
							intServiceRef2 = null;
						}

						if(intServiceRef2 != null) {							
							ICTable ic2 = new ICTable(ICSDBCon);
							if(ic2.select(intServiceRef2) && ic2.lSenderLogNo != 0)  {
								ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
												"Updating sender ILOG for IC row with serviceref: " + this.dsICTable.sServiceRef +
												" to values from IC row with intserviceref: " + intServiceRef2);
								this.dsICTable.lSenderLogNo = ic2.lSenderLogNo;
								this.dsICTable.nSenderICPosition = ic2.nSenderICPosition;
							}							
						}
					}

					// A new row takes its internal ref, EDI addresses, document type, control
					// number and sent time from the message; missing APRF or SNRF become a single
					// space, replaced in status 3.
					if (!update) {
						this.dsICTable.sIntServiceRef = this.dsICTable.sServiceRef;
						Address sender = metaData.getSenderAddress();
						Address receiver = metaData.getReceiverAddress();
						this.dsICTable.sReceiverEDIAddress = receiver.getEdiID();
						this.dsICTable.sReceiverEDIAddressQual = receiver.getEdiQualifier().trim();
						this.dsICTable.sSenderEDIAddress = sender.getEdiID();
						this.dsICTable.sSenderEDIAddressQual = sender.getEdiQualifier().trim();
						this.dsICTable.sEnvelopeType = " ";
						this.dsICTable.sDocType = metaData.getApplicationReference() != null ? metaData.getApplicationReference() : " ";
						this.dsICTable.sControlNumber = metaData.getSNRF() != null ? metaData.getSNRF() : " ";
						this.dsICTable.dtSent = metaData.getMailboxDateTime();

						// Data types 1 and 2 are both stored as 'E' and 3 as 'X'; any other value
						// leaves cDataType as the row had it.
						switch (metaData.getDataType()) {
							case 1:
								this.dsICTable.cDataType = 'E';
								break;

							case 2:
								this.dsICTable.cDataType = 'E';
								break;

							case 3:
								this.dsICTable.cDataType = 'X';
								break;
						}

						// Billing splits come from the trading partnership between the two
						// addresses; a split stays unchanged when neither party is named, and
						// lookup errors are only logged.
						InitialContext ctx = null;
						try {
							ctx = new InitialContext();
							ICSTradingPartnershipHome tphome = (ICSTradingPartnershipHome)ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSTradingPartnership");
							
							if(tphome != null) {
								ICSTradingPartnership tp = tphome.create();
								TradeAuthorization ta = tp.checkPartnership(metaData.getSenderAddress().toString(), metaData.getReceiverAddress().toString());						
								if(ta != null) {
									eTradingRel tprel = ta.getPartnership();
									if(tprel != null) {										
										if (tprel.whoPaysSend() == eTradingRel.SENDER)
											this.dsICTable.cSendBillingSplit = 'S';
										else if(tprel.whoPaysSend() == eTradingRel.RECEIVER)
											this.dsICTable.cSendBillingSplit = 'R';
										
										if (tprel.whoPaysReceive() == eTradingRel.SENDER)
											this.dsICTable.cReceiveBillingSplit = 'S';
										else if(tprel.whoPaysReceive() == eTradingRel.RECEIVER)
											this.dsICTable.cReceiveBillingSplit = 'R';
										
										if (tprel.whoPaysMStore() == eTradingRel.SENDER)
											this.dsICTable.cStorageBillingSplit = 'S';
										else if(tprel.whoPaysMStore()== eTradingRel.RECEIVER)
											this.dsICTable.cStorageBillingSplit = 'R';
										
										if (tprel.whoPaysDialout() == eTradingRel.SENDER)
											this.dsICTable.cConnectBillingSplit = 'S';
										else if(tprel.whoPaysDialout() == eTradingRel.RECEIVER)
											this.dsICTable.cConnectBillingSplit = 'R';
									}
								}

								tp.remove();
							}
						} catch (Exception ex) {
							String msg = "Error occured attempting to lookup partnership between sender address: " + metaData.getSenderAddress() + " and receiver address: " + metaData.getReceiverAddress();
							ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
						} finally {
							if (ctx != null)
								try {
									ctx.close();
								} catch (Exception ex) {
								}
						}
					}

					// Recorded before the row is marked 'L', so the failure handler in receive can
					// restore it.
					this.origICStatus = update ? this.dsICTable.cStatus : '\0';
					this.dsICTable.cStatus = 'L';

					if (update) {
						this.dsICTable.update();
						this.newICCreated = false;
					} else {
						// New rows also get a store for the original bytes, remote DSM or
						// ICSDataStore by preference. If the DSM call fails, osOrigIC stays null
						// and the original data is not kept.
						if(this.envDSMService != null && !this.usersPreferedStorageLocation.equals("I")) {
							try {
								InitialContext ctx = new InitialContext(this.envDSMService);
								DSMService dsmService = (DSMService)ctx.lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
								ctx.close();

								DSMData dsmData = dsmService.create();
								DSMKey dsmKey = dsmData.getDSMKey();
								osOrigIC = dsmData.getOutputStream(false, true);
								sDSMKeyOrigIC = dsmKey.toString();
								dsmData.close();

								int defaultRetentionDays = dsmService.getDefaultRetentionInDays();
								Calendar calExpireDate = new GregorianCalendar();
								// The expiry date is today plus the DSM default retention; for
								// example, 30 days of retention gives an expiry 30 days ahead.
								calExpireDate.add(Calendar.DATE, defaultRetentionDays);
								dsICTable.dtExpirationDate = calExpireDate.getTime();
							} catch(Exception eDSM) {
								String msg = "Error occurred attempting to locate DSMService and create DSM item for original IC data. Error: " + eDSM;
								ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, eDSM);
							}
						} else {							
							ICSDataStore ids = new ICSDataStore(userSession.getUserNumber());			
							String dataStorageID = ServiceReferenceHelper.getNextServiceReferenceAsString();
							DataStorageResult dsr = ids.insert(dataStorageID);
							this.osOrigIC = dsr.getOutputStream();
							dsr.close();
							this.sDSMKeyOrigIC = dataStorageID;
						}
						
						this.dsICTable.insert();
						this.newICCreated = true;
						// Reselects the inserted row so the object holds the stored column values.
						this.dsICTable.select(this.dsICTable.sServiceRef);
					}
				} catch (SQLException ex) {
					String msg = "Failed to " + (update?"update":"create") + " ICTable row with service ref num: " + metaData.getServiceReference();
					ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
					// A database failure is rethrown to the data source after a fatal log entry.
					throw ex;
				}

				icMetaData = new ICMetaData();
				// The offset is the total written before this interchange; if the first
				// interchange produced 500 bytes, the second starts at 500.
				icMetaData.setOffset(bytesWritten);
				icMetaData.setAPRF(metaData.getApplicationReference());
				icMetaData.setExtracted(metaData.getExtractedDateTime());

				// Row data type 'B' maps to file type 'B', 'E' to 'C' and 'X' to 'X'; any other
				// value leaves the file type unset.
				switch (this.dsICTable.cDataType) {
					case 'B':
						icMetaData.setFileType('B');
						break;
					case 'E':
						icMetaData.setFileType('C');
						break;
					case 'X':
						icMetaData.setFileType('X');
						break;
				}
				
				icMetaData.setMailboxed(metaData.getMailboxDateTime());
				icMetaData.setReceiverLoc(metaData.getReceiverLoc());
				icMetaData.setReceiverTUN(metaData.getReceiverTUN());
				icMetaData.setSenderLoc(metaData.getSenderLoc());
				icMetaData.setSenderTUN(metaData.getSenderTUN());
				
				icMetaData.setServiceRef(metaData.getServiceReference());
				icMetaData.setSNRF(metaData.getSNRF());
				Address sender = metaData.getSenderAddress();
				Address receiver = metaData.getReceiverAddress();
				String senderAddress = sender.getEdiID();
				String senderQualifier = sender.getEdiQualifier().trim();
				
				// A non-empty qualifier is appended after a colon; ID "ABC" with qualifier "01"
				// becomes "ABC:01".
				if (senderQualifier != null && senderQualifier.length() > 0)
					senderAddress = senderAddress + ":" + senderQualifier;
				
				String receiverAddress = receiver.getEdiID();
				String receiverQualifier = receiver.getEdiQualifier().trim();
				
				if (receiverQualifier != null && receiverQualifier.length() > 0)
					receiverAddress = receiverAddress + ":" + receiverQualifier;
			
				icMetaData.setReceiverAddress(receiverAddress);
				icMetaData.setSenderAddress(senderAddress);
				icMetaData.setILog(this.dsICTable.lSenderLogNo); 
				icMetaData.setICPosition(this.dsICTable.nSenderICPosition);
				icMetaData.setCopyNo((int)this.dsICTable.lCopyNo);
				icMetaData.setStatus(this.dsICTable.nErrorCode);

				// Extra metadata properties are loaded only when the row names a sender user.
				if(this.dsICTable.lSenderUserNo != 0) {
					ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
					Properties icMetaDataProps = icMetaDataTbl.select(this.dsICTable.lSenderUserNo, this.dsICTable.lSenderLogNo);
					icMetaData.setProperties(icMetaDataProps);
				}
				
				this.barrosAuditBytes = new ByteArrayOutputStream();
				this.barrosICMetaData = new ByteArrayOutputStream();
				ArrayList listStreamContext = new ArrayList();

				// Only 'E' type data gets a stored translated copy; it may close with the stream,
				// unlike the client stream, which stays open across interchanges.
				if(dsICTable.cDataType == 'E') {
					OutputStream fosICData = null;
					if(this.envDSMService != null && !this.usersPreferedStorageLocation.equals("I")) {
						try {
							InitialContext ctx = new InitialContext(this.envDSMService);
							DSMService dsmService = (DSMService)ctx.lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
							ctx.close();
	
							DSMData dsmData = dsmService.create();
							DSMKey dsmKey = dsmData.getDSMKey();
							fosICData = dsmData.getOutputStream(false, true);
							this.sDSMKey = dsmKey.toString();
							dsmData.close();
						} catch(Exception eDSM) {
							String msg = "Error occurred attempting to locate DSMService and create DSM item for receive bundle. Error: " + eDSM;
							ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, eDSM);
						}
					} else {						
						ICSDataStore ids = new ICSDataStore(userSession.getUserNumber());			
						String dataStorageID = getDataStorageUniqueID(dsICTable.lReceiverUserNo, dsICTable.lReceiverLogNo, dsICTable.nReceiverICPosition);
						DataStorageResult dsr = ids.insert(dataStorageID);						
						fosICData = dsr.getOutputStream();						
						dsr.close();
						this.sDSMKey = dataStorageID;
					}
						
					if(fosICData != null) {
						OutputStreamContext fosICContext = new OutputStreamContext();
						fosICContext.setAllowClose(true);
						fosICContext.setStream(new BufferedOutputStream(fosICData, 1024 * 8));
						listStreamContext.add(fosICContext);
					}
				}

				if (this.os != null) {
					OutputStreamContext osContext = new OutputStreamContext();
					osContext.setAllowClose(false);
					osContext.setStream(this.os);
					listStreamContext.add(osContext);
				}

				// The delivery queue reads its copy through a pipe; it is handed the read end
				// before the translator starts writing.
				if (this.icDeliveryQueue != null) {
					PipedOutputStream dqpipeos = new PipedOutputStream();
					PipedInputStream dqpipeis = new PipedInputStream(dqpipeos);
					
					OutputStreamContext osContext = new OutputStreamContext();
					osContext.setAllowClose(true);
					osContext.setStream(dqpipeos);
					listStreamContext.add(osContext);

					try {
						icDeliveryQueue.deliver(dqpipeis, icMetaData, userSession.getILog());
					} catch (Exception ex) {
						String msg = "Error occurred attempting to deliver interchange data to callback handler.";
						ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
						throw new Exception(msg + " Cause: " + ex);
					}
				}

				//   Create the multi output stream for the translator to write to.
				OutputStreamContext[] streamContext = new OutputStreamContext[listStreamContext.size()];
				listStreamContext.toArray(streamContext);

				// Every stream context receives the same translated bytes; the translator thread
				// reads the raw data from the new pipe that statuses 4 and 3 fill.
				MultiOutputStream multios = new MultiOutputStream(streamContext);
				translatorPipeos = new PipedOutputStream();
				PipedInputStream transPipeis = new PipedInputStream(translatorPipeos);
				translatorThread = new TranslatorThread(multios, transPipeis, recvOptionData, userSession, interchangeWritten, icMetaData);
				translatorThread.start();

				Thread.yield();
				break;
			// Completes the interchange: forwards its last data, waits for the translator, then
			// records the result in metadata, history and the IC row.
			case 3:
				// Remaining data of the interchange; afterwards the interchange is finished.
				InputStream is = message.getInputStream();
				if (is != null) {
					byte[] buf = new byte[1024 * 8];
					int bytesRead = 0;
					
					boolean bPossibleICMetaData = false;

					while ((bytesRead = is.read(buf)) != -1) {
						// Copies only what is still missing to reach C_AUDIT_BYTES; an 8192-byte
						// first read contributes 105 bytes and later reads nothing.
						if(barrosAuditBytes != null && barrosAuditBytes.size() < C_AUDIT_BYTES) {
							int auditBytes = (bytesRead > (C_AUDIT_BYTES - barrosAuditBytes.size())) ? (C_AUDIT_BYTES - barrosAuditBytes.size()) : bytesRead;
							barrosAuditBytes.write(buf, 0, auditBytes);
						}

						// For data type 2 each buffer is searched as text for both tags after
						// position 0. From the first match on, that buffer and the rest of this
						// message go to barrosICMetaData rather than the translator.
						if(metaData.getDataType() == 2 && !bPossibleICMetaData) {
							String stmpBuf = new String(buf);
							if (stmpBuf.indexOf("<Interchange>") > 0 && stmpBuf.indexOf("<DSMKey>") > 0) {
								bPossibleICMetaData = true;
							}
						}

						if(!bPossibleICMetaData) {
							if(osOrigIC != null) osOrigIC.write(buf, 0, bytesRead);
							translatorPipeos.write(buf, 0, bytesRead);
						} else {
							barrosICMetaData.write(buf, 0, bytesRead);
						}
					}

					is.close();
				}

				// Collected metadata is unmarshalled, and the first DSMKey element in the
				// Interchange content names the real data in DSM, which is streamed to the
				// translator and the original copy.
				if (metaData.getDataType() == 2 &&
					barrosICMetaData.size() > 0) {
					String msg = null;
					Interchange interchange = null;
					String sDSMKey = null;

					JAXBContext jc = JAXBContext.newInstance( "com.selravia.ics.util.xml" );
					Unmarshaller unmarshaller = jc.createUnmarshaller();
				
					Object oICMetaDataStream = unmarshaller.unmarshal(new ByteArrayInputStream(barrosICMetaData.toByteArray()));
					if(oICMetaDataStream instanceof Interchange) {
						interchange = (Interchange)oICMetaDataStream;
					}

					if (interchange != null) {
						List<Serializable> content = interchange.getContent();
						Iterator iterContent = content.iterator();
						Serializable element = null; 
						find_DSMKey: while(iterContent.hasNext()) {
							element = (Serializable)iterContent.next();
							if((element instanceof JAXBElement) &&
							   (((JAXBElement)element).getName().equals(new QName("", "DSMKey")))) {
								sDSMKey = ((JAXBElement)element).getValue().toString();
								break find_DSMKey;
							}
						}
					}

					if (sDSMKey != null && sDSMKey.length() > 0) {
						msg = "Obtained IC meta data document with DSMKey: " + sDSMKey;
						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), msg);

						// Without a DSM environment the referenced data cannot be fetched, so the
						// interchange fails.
						if (this.envDSMService == null) {
							msg = "There is no DSM environment configured to retrieve DSMKey: " + sDSMKey;
							ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);
							throw new ReceiveException(msg);
						} else {
							InitialContext ctx = new InitialContext(this.envDSMService);
							DSMService dsmService = (DSMService)ctx.lookup("ejb/DSMServiceRemote#com.selravia.ejb3.remote.DSMService");
							ctx.close();

							DSMData dsmData = dsmService.findByKey(new DSMKey(sDSMKey));
							if (dsmData == null) {
								msg = "The DSM key obtained from E/S: " + sDSMKey + " could not be found.";
								ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);
								throw new ReceiveException(msg);
							}

							DSMInputStream dsmis = dsmData.getInputStream();
							if (dsmis == null) {
								msg = "The input stream for the DSM key obtained from E/S: " + sDSMKey
									  + " could not be obtained.";
								ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);
								throw new ReceiveException(msg);
							}

							try {
								byte[] buf = new byte[1024 * 8];
								int bytesRead = 0;
					
								while ((bytesRead = dsmis.read(buf)) != -1) {
									if(osOrigIC != null) osOrigIC.write(buf, 0, bytesRead);
									translatorPipeos.write(buf, 0, bytesRead);
								}
							} catch (Exception e) {
								msg = "Error occurred reading data from DSM for key: " + sDSMKey + " or writting to client.";
								ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, e);
								throw e;
							} finally {
								if (dsmis != null)
									dsmis.close();
							}

							dsmData.close();
							dsmService = null;
						}
					} else {
						// Without a DSMKey the collected bytes are forwarded unchanged, as if they
						// had never been held back.
						msg = "Suspected binary document obtained was not an IC meta data document.";
						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(), msg);
						byte[] buf = new byte[1024 * 8];
						int bytesRead = 0;
						ByteArrayInputStream barris = new ByteArrayInputStream(barrosICMetaData.toByteArray());

						while ((bytesRead = barris.read(buf)) != -1) {
							if(osOrigIC != null) osOrigIC.write(buf, 0, bytesRead);
							translatorPipeos.write(buf, 0, bytesRead);
						}
					}
				}

				// Closing the pipe ends the translator's input; join then waits until all output
				// is written, so its byte count is final.
				if(osOrigIC != null) {osOrigIC.close();osOrigIC = null;}
				translatorPipeos.close();
				translatorPipeos = null;

				Thread.yield();
				translatorThread.join();
				bytesWritten += translatorThread.getBytesWritten();

				DocTranslation translate = translatorThread.getTranslator();
				dsICTable.sReceiveXLITKey = translatorThread.getTranslitDataKey();

				// The interchange counts as received from here, so failures in the history or row
				// updates below still leave it counted.
				receivedServiceRefs.add(metaData.getServiceReference());
				interchangeWritten = true;

				icMetaData.setMailBoxSize(translate.getTranslatedInBytes());
				icMetaData.setSize(translatorThread.getBytesWritten());
				byte[] translatedSegTerm = translate.getTranslatedSegmentTerminator();
				// A translated segment terminator is kept only when present and its first byte is
				// not zero.
				if (translatedSegTerm != null && translatedSegTerm.length > 0 && translatedSegTerm[0] != 0)
					icMetaData.setSegmentTerminator(translatedSegTerm);
				lstICMetaData.add(icMetaData);

				if (xlog != null)
					xlog.lCharCnt += translate.getTranslatedInBytes();
				// A failed history insert is logged but does not stop the receive.
				try {
					ICRLogHist icrlogHist = new ICRLogHist(ICSDBCon);
					icrlogHist.sIntServiceRef = this.dsICTable.sIntServiceRef;
					icrlogHist.lReceiverLogNo = this.dsICTable.lReceiverLogNo;
					icrlogHist.lUserNo = this.dsICTable.lReceiverUserNo;
					icrlogHist.sAuditBytes = new String(barrosAuditBytes.toByteArray());
					icrlogHist.insert();
				} catch (Exception exICRlogHist) {
					String msg = "Failed to create an ICRLogHist row for IC with internal service ref: " + this.dsICTable.sIntServiceRef;
					ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg, exICRlogHist);
				}
				
				try {
					try {
						// Only newly inserted rows get the size, original data key, envelope
						// details and defaults; updated rows keep their stored values.
						if (newICCreated) {
							this.dsICTable.lCharCount = translate.getTranslatedInBytes();
							this.dsICTable.sSendDataFileName = this.sDSMKeyOrigIC;
							if(metaData.getDataType() == 2)
								this.dsICTable.sEnvelopeType = "BIN";
							else if(metaData.getDataType() == 3)
								this.dsICTable.sEnvelopeType = "XML";

							if (metaData.getDataType() == 1) {
								EdiInterchange interchange = translate.getTranslatedInterchange();
								if (interchange != null) {
									// The envelope type, control date and time come from the
									// translated EDI interchange, whose position is recvSeq - 1.
									MetaData meta = new MetaData(interchange, recvSeq - 1);
									this.dsICTable.sEnvelopeType = meta.getEnvelopeType();
									this.dsICTable.sControlDate = meta.getInterchangeControlDateString();
									this.dsICTable.sControlTime = meta.getInterchangeControlTimeString();
									if (interchange.getSegmentSeparator() != 0) {
										byte[] b = new byte[1];
										b[0] = interchange.getSegmentSeparator();
										this.dsICTable.sSegTerm = new String(b);
									}
								}
							}

							// Placeholders left by status 2 are replaced: control number " "
							// becomes "0", document and envelope type " " become "UNK".
							if (this.dsICTable.sControlNumber == null || this.dsICTable.sControlNumber.equals(" ")) {
								this.dsICTable.sControlNumber = "0";
							}

							if (this.dsICTable.sDocType == null || this.dsICTable.sDocType.equals(" ")) {
								this.dsICTable.sDocType = "UNK";
							}

							if (this.dsICTable.sEnvelopeType == null || this.dsICTable.sEnvelopeType.equals(" ")) {
								this.dsICTable.sEnvelopeType = "UNK";
							}
						}
					} catch (Exception ex) {
						String msg = "Failed to obtain interchange meta data for Interchange # ["
									 + (recvSeq - 1) + "]";
						ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
					}

					// 'B' marks the interchange as received, which makes status 2 refuse it in
					// later receives; the receive file is the translated copy for 'E' data,
					// otherwise the send data file.
					this.dsICTable.cStatus = 'B';
						if(this.dsICTable.cDataType == 'E') {
							this.dsICTable.sReceiveDataFileName = this.sDSMKey;
						} else {
							this.dsICTable.sReceiveDataFileName = this.dsICTable.sSendDataFileName;
						}
					
					this.dsICTable.update();
					// Clearing the row keeps the failure handler in receive from touching an
					// interchange that completed.
					this.dsICTable = null;
				} catch (SQLException ex) {
					String msg = "Failed to update ICTable row with service ref num: "
								  + metaData.getServiceReference();
					ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(), msg, ex);
					throw ex;
				}

				StringBuffer sbMsg = new StringBuffer();
				sbMsg.append("Interchange #");
				sbMsg.append(recvSeq-1);
				sbMsg.append(" for sender [");
				sbMsg.append(icMetaData.getSenderAddress());
				sbMsg.append("] and receiver [");
				sbMsg.append(icMetaData.getReceiverAddress());
				sbMsg.append("] for RLOG [");
				sbMsg.append(userSession.getILog());
				sbMsg.append("] with serviceref [");
				sbMsg.append(metaData.getServiceReference());
				sbMsg.append("] was successfully received via the data source [");
				sbMsg.append(metaData.getDataSourceName());
				sbMsg.append("].");

				ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), sbMsg.toString());

				// A translator error is kept for receive to throw at the end rather than failing
				// this callback.
				if (translatorThread.hasError()) {
					deliveryError = translatorThread.getError();
				}

				break;
			// Like status 3's reading loop, but the interchange stays open for more data.
			case 4:
				// Further data of the current interchange.
				is = message.getInputStream();
				if (is != null) {
					byte[] buf = new byte[1024 * 8];
					int bytesRead = 0;

					boolean bPossibleICMetaData = false;

					while ((bytesRead = is.read(buf)) != -1) {
						if(barrosAuditBytes != null && barrosAuditBytes.size() < C_AUDIT_BYTES) {
							int auditBytes = (bytesRead > (C_AUDIT_BYTES - barrosAuditBytes.size())) ? (C_AUDIT_BYTES - barrosAuditBytes.size()) : bytesRead;
							barrosAuditBytes.write(buf, 0, auditBytes);
						}

						if(metaData.getDataType() == 2 && !bPossibleICMetaData) {
							String stmpBuf = new String(buf);
							if (stmpBuf.indexOf("<Interchange>") > 0 && stmpBuf.indexOf("<DSMKey>") > 0) {
								bPossibleICMetaData = true;
							}
						}

						if(!bPossibleICMetaData) {
							if(osOrigIC != null) osOrigIC.write(buf, 0, bytesRead);
							translatorPipeos.write(buf, 0, bytesRead);
						} else {
							barrosICMetaData.write(buf, 0, bytesRead);
						}
					}

					is.close();
				}

				break;
			default:
				break;
    	}
	}
	
    /**
     * Maps each supplied ref to the ENT_FILE SERVICE_REF whose REMOTE_SERVICE_REF matches it for
     * this receiver, keeping the supplied ref when none is found. Leading zeros are stripped
     * before the query and the result is zero-padded to 18 characters; "12345" becomes
     * "000000000000012345". Only the first matching row counts, and a null input gives an empty
     * array.
     */
    private String[] lookupESServiceRef(String[] serviceRefs, long receiverNo) throws Exception {
		List lstESServiceRefs = new ArrayList();
		Connection connection = null;
		PreparedStatement ps = null;
		
		if (serviceRefs != null) {    	
			try {			
				connection = DCTSDBCon.getConnection();
				ps = connection.prepareStatement("select SERVICE_REF from ENT_FILE where REMOTE_SERVICE_REF = ? AND RECIP_USER_NO = ? AND SERVICE_REF <> REMOTE_SERVICE_REF");
				ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, "select SERVICE_REF from ENT_FILE where REMOTE_SERVICE_REF = ? AND RECIP_USER_NO = ? AND SERVICE_REF <> REMOTE_SERVICE_REF");
		    
				for (int i = 0 ; i < serviceRefs.length ; i++) {
					ps.setString(1, EntFileHelper.stipLeadingZeroes(serviceRefs[i]));
					ps.setLong(2, receiverNo);
					            
					ResultSet rs = ps.executeQuery();
					String serviceRef = null;
					
					if (rs.next()) {
						serviceRef = rs.getString(1); 
						if (serviceRef != null) {
							String tmp = "000000000000000000" + serviceRef;
							serviceRef = tmp.substring(tmp.length() - 18);
						}
					}
					
					rs.close();

					if (serviceRef != null) {
						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(),
								"Receive.lookupESServiceRef - Found serviceRef [" + serviceRef +
								"] for supplied serviceRef [" + serviceRefs[i] + "] from DCTS. Using DCTS serviceRef for receive operation.");
						lstESServiceRefs.add(serviceRef);
					} else {
						ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(),
								"Receive.lookupESServiceRef - Could not find DCTS serviceRef for supplied serviceRef [" + serviceRefs[i] + "]. Using supplied serviceRef for receive operation.");
						lstESServiceRefs.add(serviceRefs[i]);
					}
				}
			} finally {
				// The statement is closed and the connection returned to its pool even when a
				// query fails.
				if(ps != null) ps.close();
				if(connection != null) DCTSDBCon.freeConnection(connection);
			}
		}
		
		String[] sESServiceRefs = new String[lstESServiceRefs.size()];
		lstESServiceRefs.toArray(sESServiceRefs);
		return sESServiceRefs;
    }
}
