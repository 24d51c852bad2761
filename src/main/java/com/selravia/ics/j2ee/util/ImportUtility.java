/*
 * Checks that a user may receive data into a local mailbox. It then either records one imported
 * document for that user, or logically clears that user's mailbox and postbox. Both public entry
 * points run validateUser first, which fills the shared fields: the internal user number, the
 * users helper, and a new session with its session data bound through SessionContextFactory. An
 * import then writes an XLOG row, builds and inserts an IC row (parsing the interchange first for
 * EDI data), and queues a DCTS event read from that IC row, so these steps must run in that order.
 * Cleanup instead hands the user's IC rows to a retention consumer and then lists the postbox.
 */
package com.selravia.ics.j2ee.util;

import com.selravia.ics.dctsp.DCTSTransactionHelper;
import com.selravia.ics.exceptions.InvalidInternalUserNumberException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.MFileHelper;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.ParametersTableHelper;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.UserCredTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.retention.DeleteDataRetentionConsumer;
import com.selravia.ics.retention.RetentionPolicyHelper;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitter;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.tip.Message;
import com.selravia.ics.tip.MessageListener;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPDataSource;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.IDGenerator;
import com.selravia.ics.util.ILogHelper;
import com.selravia.ics.util.StringEncrypter;
import com.selravia.ics.valueobjects.ImportDataResult;
import com.selravia.ics.valueobjects.ImportMetaData;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Description: This class is a utility class which is used by ICS data import
 * process to validate user details and import one document at a time
 * This class is also used by user cleanup activity
 * 
 */
public class ImportUtility
{
	/**
	 * Caller's user id, fixed at construction; every lookup in validateUser starts from it.
	 */
	private String userId = null;
	/**
	 * Document details for the current import; set at the start of importMetaData and read by the
	 * XLOG, IC and retention steps.
	 */
	private ImportMetaData importMetaData = null;

	/**
	 * Internal number of the mailbox owner, resolved in validateUser; it stays -1 until then and
	 * becomes the receiver on the IC row.
	 */
	private long lMailboxUserNo = -1;
	/**
	 * Session created anew by each validateUser call; it supplies the log number and session id
	 * written to XLOG, IC and the result. These fields are overwritten by every call, so
	 * interleaved calls on one instance would mix their state.
	 */
	private ICSUserSession userSession = null;
	private ICSUserSessionData userSessionData = null;

	/**
	 * Kept from validateUser so insertICEntry can reuse it for the sender checks and node ids.
	 */
	private UsersTableHelper usersTableHelper = null;
	/**
	 * Row built by insertICEntry; postDCTSEvent and the returned result read its values
	 * afterwards.
	 */
	private ICTable icTable = null;

	/**
	 * Construct this class object with default user token details.
	 * 
	 * @param userId
	 */
	public ImportUtility(String userId)
	{
		this.userId = userId;
	}

	/**
	 * Validates user and imports the document into ICS user mailbox
	 * 
	 * @param importMetaData
	 * @return
	 * @throws UserAuthenticationException
	 * @throws Throwable
	 */
	public ImportDataResult importMetaData(ImportMetaData importMetaData) throws UserAuthenticationException,
			Throwable
	{
		// Stored before validation because the later private steps read the document only through
		// this field.
		this.importMetaData = importMetaData;

		// Must come first: it creates userSession and userSessionData, which every later step
		// dereferences. A failed check throws before any row is written.
		validateUser();

		ICSLogger.debug("ImportUtility.importMetaData: Input " + importMetaData.toString());

		// Create XLOG table entry
		insertXLogEntry();

		// Create IC table entry
		insertICEntry();

		// Ping DCTS event
		postDCTSEvent();

		// The log number and session id come from the session made in validateUser, and the
		// service reference is the padded one written into the IC row.
		ImportDataResult result = new ImportDataResult();
		result.setLogNumber(userSession.getILog());
		result.setServiceReference(icTable.sServiceRef);
		result.setSessionId("" + userSession.getSessionID());

		ICSLogger.info("ImportUtility.importMetaData: Output " + result.toString());
		return result;
	}

	/**
	 * This is used for internal user activity such as user cleanup / deletion
	 * 
	 * @return
	 * @throws UserAuthenticationException
	 * @throws Exception
	 */
	public Date cleanupMailbox() throws UserAuthenticationException, Exception
	{
		// Runs the same checks as an import, so a user who is inactive, remote or has no usable
		// credentials cannot be cleaned up either.
		validateUser();

		// The returned date is taken before the IC rows are processed, so it marks when the
		// cleanup started.
		Date cleanupDate = updateICDeleted();

		ICSLogger.info("ImportUtility.cleanupMailbox: Mailbox: User Id [" + userId + "] cleanedup at [" + cleanupDate
				+ "] successfully.");

		// Both callbacks are empty, so any messages or messaging errors reported while listing the
		// postbox are ignored.
		MessageListener listplistener = new MessageListener()
		{
			@Override
			public void onMessage(Message msg, int Data) throws Exception
			{
				// Nothing to do
			}

			@Override
			public void onMessageException(MessagingException msge)
			{
				// Nothing to do
			}
		};

		// The postbox is listed with the validated session only after the mailbox rows have been
		// handled.
		TIPDataSource tip = new TIPDataSource();
		tip.addMessageListener(listplistener);

		// Cleanup Postbox for this EDI service account
		tip.ListPostBox(userSession, null);

		ICSLogger.info("ImportUtility.cleanupMailbox: Postbox: User Id [" + userId + "] cleanedup at [" + cleanupDate
				+ "] successfully.");

		return cleanupDate;
	}

	/**
	 * Authenticate this user as an active local (with local mailbox) TRADANET member
	 * 
	 * @throws UserAuthenticationException
	 * @throws Exception
	 */
	private void validateUser() throws UserAuthenticationException, Exception
	{
		// A fresh helper is made on each call and kept in the field for reuse by insertICEntry.
		usersTableHelper = new UsersTableHelper();
		lMailboxUserNo = usersTableHelper.getInternalUserNumber(userId);

		// Check if user is active TRADANET user

		boolean bActive = usersTableHelper.isUserActive(lMailboxUserNo);

		// The checks run in a fixed order: active, service user, local node, not a remote-service
		// user, then credentials. The first failing check logs the reason and throws
		// UserAuthenticationException, so no session is created.
		if (bActive == false)
		{
			ICSLogger.info(0,
					userId,
					"ImportUtility.validate: Passed user id [" + userId
							+ "] is not active user, Data import / clean up not allowed");
			throw new UserAuthenticationException("Passed user id [" + userId
					+ "] is not active user, Data import / clean up not allowed");
		}

		boolean bTradanetUser = usersTableHelper.isTradanetServiceUser(lMailboxUserNo);

		if (bTradanetUser == false)
		{
			ICSLogger.info(0,
					userId,
					"ImportUtility.validate: Passed user id [" + userId
							+ "] is not TRADANET user, Data import / clean up not allowed");
			throw new UserAuthenticationException("Passed user id [" + userId
					+ "] is not TRADANET user, Data import / clean up not allowed");
		}

		// Check if local user for this node

		int rNode = usersTableHelper.getUserNode(lMailboxUserNo);

		NodeTableHelper nodeTbl = new NodeTableHelper();

		boolean bIsLocalNode = nodeTbl.isLocalNode(rNode);

		if (bIsLocalNode == false)
		{
			ICSLogger.info(0,
					userId,
					"ImportUtility.validate: Passed user id [" + userId
							+ "] is not local user, Data import / clean up not allowed");
			throw new UserAuthenticationException("Passed user id [" + userId
					+ "] is not local user, Data import / clean up not allowed");
		}

		// A user on this node whose service is handled remotely is refused here, even though the
		// node check above passed.
		boolean bLocalRemote = usersTableHelper.isLocalUserWithRemoteService(lMailboxUserNo);

		if (bLocalRemote == true)
		{
			ICSLogger.info(0, userId, "ImportUtility.validate: Passed user id [" + userId
					+ "] is remote service user, Data cannot be imported");
			throw new UserAuthenticationException("Passed user id [" + userId
					+ "] is remote service user, Data cannot be imported");
		}

		ICSServiceProperties serviceProps = new ICSServiceProperties();

		// The home directory is resolved before credentials are read, so a failure here also stops
		// validation.
		String sUserHome = UserDirectories.getUserHome(userId, serviceProps);

		String encryptionKey = "";

		ParametersTableHelper params = new ParametersTableHelper();

		// The property value only names the parameters row that holds the decryption key; if that
		// row is missing, the else branch throws.
		String kname = serviceProps.getProperty("TGMSSYSPWK");

		if (params.select(kname))
		{
			encryptionKey = params.paramtext;

			// The stored password is decrypted with a DES encrypter keyed by the parameter text.
			String encryptionScheme = "DES";
			StringEncrypter encrypter = new StringEncrypter(encryptionScheme, encryptionKey);

			String userPassword = "";

			UserCredTableHelper userCred = new UserCredTableHelper();
			if (userCred.select(userId))
			{
				// A credentials row with a deleted date counts as an authentication failure, just
				// like a missing row.
				if (userCred.deleted != null)
				{
					String sMsg = "ImportUtility.validateUser: User number: [" + userId
							+ "] was found but was marked as deleted on: [" + userCred.deleted + "]";
					ICSLogger.warn(0, userId, sMsg);

					throw new UserAuthenticationException(sMsg);
				}

				userPassword = encrypter.decrypt(userCred.pswd);
			}
			else
			{
				String sMsg = "ImportUtility.validateUser: User number: [" + userId
						+ "] was not found in authentication table USERCRED";
				ICSLogger.warn(0, userId, sMsg);

				throw new UserAuthenticationException(sMsg);
			}

			// Each validation asks for a new session id rather than reusing an earlier one.
			long lSessionID = IDGenerator.getSessionID();

			// Create ICS user session object
			this.userSession = new ICSUserSession(userId, userPassword, lSessionID, sUserHome,
					serviceProps.getProperty("NFSBaseDir"), 'U', lMailboxUserNo);

			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();

			// The session is bound first and then its data. parseEdiInterchange relies on this
			// link: it passes only the session to the splitter and then reads the results from
			// userSessionData.
			sessionCtxFact.bindUserSession(userSession);

			userSessionData = new ICSUserSessionData();

			sessionCtxFact.bindUserSessionData(userSession, userSessionData);

			// This log number is reused as the XLOG log number and as both the sender and receiver
			// log numbers on the IC row.
			userSession.setILog(ILogHelper.getILog());

			ICSLogger.debug("Validation completed for user id [" + userId + "] / user number [" + lMailboxUserNo + "]");
		}
		else
		{
			ICSLogger.error(0, userId,
					"ImportUtility.validateUser: Select from parameters table failed trying to obtain key: " + kname);
			throw new UserAuthenticationException("Unable to find key to authenticate user");
		}

	}

	/**
	 * Inserts XLOG table entry.
	 * 
	 * @throws SQLException
	 */
	private void insertXLogEntry() throws SQLException
	{
		try
		{
			XLogTable xLogTbl = new XLogTable();

			// All keys tie the XLOG row to the session built in validateUser.
			xLogTbl.lUserNo = userSession.getInternalUserNumber();
			xLogTbl.lLogNo = userSession.getILog();
			xLogTbl.lSessionID = userSession.getSessionID();

			xLogTbl.lLogNo = userSession.getILog();
			xLogTbl.dtSessionStart = new Date();
			xLogTbl.dtSessionEnd = new Date();
			// Counts one interchange per import, with the character count taken from the document
			// size.
			xLogTbl.nNumIcs = 1;
			xLogTbl.lCharCnt = importMetaData.getSize();
			xLogTbl.cSessionType = 'R';
			xLogTbl.cAccessMethod = userSession.getAccessMethod();
			xLogTbl.cStatus = 'C';
			xLogTbl.sClientFileName = importMetaData.getDsmKey();
			xLogTbl.cSendDataType = importMetaData.getDataType();
			xLogTbl.sSendServiceReference = "" + importMetaData.getServiceReference();
			xLogTbl.sSendSenderEDIAddress = importMetaData.getSender();
			xLogTbl.sSendReceiverEDIAddress = importMetaData.getReceiver();
			xLogTbl.sControlNumber = importMetaData.getControlNumber();
			xLogTbl.sApplicationReference = importMetaData.getApplicationReference();
			xLogTbl.sSenderFileName = importMetaData.getDsmKey();
			xLogTbl.cSendSessionType = 'S';

			xLogTbl.insert();
		}
		catch (SQLException sqle)
		{
			ICSLogger.warn(
					userSession.getSessionID(),
					userSession.getUserNumber(),
					"ImportUtility.insertXLogEntry: There was an attempt to create an XLOG entry with ILOG of "
							+ userSession.getILog() + " which resulted in a SQL exception during insert.", sqle);

			// Rethrown after logging, so importMetaData stops before any IC row is created.
			throw sqle;
		}
	}

	/**
	 * Inserts IC table entry.
	 * 
	 * @throws Throwable
	 */
	private void insertICEntry() throws Throwable
	{
		try
		{

			icTable = new ICTable();
			// Get new service reference for this entry
			String sOurServiceReference = "000000000000000000" + ServiceReferenceHelper.getNextServiceReference();
			// Left-pads the next reference to exactly 18 characters: a next reference of 12345
			// gives "000000000000012345", and a longer value keeps only its last 18 characters.
			// postDCTSEvent later parses this string as a long, which any 18-digit number fits.
			String serviceRef = sOurServiceReference.substring(sOurServiceReference.length() - 18, sOurServiceReference
					.length());

			// 'E' means EDI and is the only type that gets parsed. 'B' becomes envelope type BIN
			// and every other type becomes XML, with no format, control date or terminator set.
			if (importMetaData.getDataType() == 'E')
			{
				// If data type is EDI data type - parse Edi interchange
				parseEdiInterchange();

				icTable.sEnvelopeType = userSessionData.getEnvelopeType();
				icTable.sControlDate = userSessionData.getInterchangeDate();
				icTable.sControlTime = userSessionData.getInterchangeTime();

				// The terminator may be absent; when present, its bytes are turned into text with
				// the platform default charset.
				byte[] bytearr = userSessionData.getSegmentTerminator();

				if (bytearr != null)
				{
					icTable.sSegTerm = new String(bytearr);
				}

				icTable.sFormatName = userSessionData.getStandardName();
				icTable.sFormatVersion = userSessionData.getStandardVersion();

			}
			// Binary data, otherwise set type to "XML"
			else if (importMetaData.getDataType() == 'B')
			{
				icTable.sEnvelopeType = "BIN";
			}
			else
			{
				icTable.sEnvelopeType = "XML";
			}

			icTable.sServiceRef = serviceRef;
			icTable.sIntServiceRef = serviceRef;

			StringBuffer strbufSenderAddr = new StringBuffer();
			StringBuffer strbufSenderQual = new StringBuffer();

			AddressUtilities.splitAddress(importMetaData.getSender(), strbufSenderAddr, strbufSenderQual);

			StringBuffer strbufReceiverAddr = new StringBuffer();
			StringBuffer strbufReceiverQual = new StringBuffer();

			AddressUtilities.splitAddress(importMetaData.getReceiver(), strbufReceiverAddr, strbufReceiverQual);

			AddressReferenceTableHelper addrTable = new AddressReferenceTableHelper();

			// The sender lookup first uses the address with its qualifier split off. If that query
			// throws SQLException, it retries with the full sender string, and a second failure
			// propagates.
			long lSenderUserNo = -1;
			try
			{
				lSenderUserNo = addrTable.getUserNoByAddressQualifierAddrStru(strbufSenderAddr.toString());
			}
			catch (SQLException exp)
			{
				lSenderUserNo = addrTable.getUserNoByAddressQualifierAddrStru(importMetaData.getSender());
			}

			// Default sender and receiver types; the sender type changes for a TRADANET sender
			char chSenderType = '5';
			// The receiver type stays '1'. The sender type moves from '5' to '1' only when the
			// sender number also belongs to a service user.
			char chReceiverType = '1';

			boolean bSenderTradanet = usersTableHelper.isTradanetServiceUser(lSenderUserNo);
			boolean bTradanetToTradanet = false;

			if (bSenderTradanet == true)
			{
				bTradanetToTradanet = true;
				chSenderType = '1';

				// For a sender that is also a service user, the session data gets the bare sender
				// and receiver addresses.
				userSessionData.setSender(strbufSenderAddr.toString());
				userSessionData.setReceiver(strbufReceiverAddr.toString());

			}

			icTable.chSenderType = chSenderType;
			icTable.chReceiverType = chReceiverType;

			// Set incoming and outgoing address TR types
			icTable.chSendTRType = 'X';
			icTable.chReceiveTRType = 'X';

			icTable.lSenderUserNo = lSenderUserNo;
			icTable.lSenderLogNo = userSession.getILog();
			icTable.nSenderICPosition = 1;
			icTable.lSenderSessionID = userSession.getSessionID();
			icTable.lReceiverSessionID = userSession.getSessionID();
			icTable.lReceiverLogNo = userSession.getILog();

			icTable.sSenderEDIAddress = strbufSenderAddr.toString();

			// If tradanet <-> tradanet, then we must omit the sender
			// qualifier
			if (bTradanetToTradanet == false)
			{
				icTable.sSenderEDIAddressQual = strbufSenderQual.toString();
			}
			else
			{
				// Four spaces replace the qualifier when both ends are service users; the receiver
				// qualifier below follows the same rule.
				icTable.sSenderEDIAddressQual = "    ";
			}

			icTable.lReceiverUserNo = lMailboxUserNo;
			icTable.nReceiverICPosition = 1;
			icTable.sReceiverEDIAddress = strbufReceiverAddr.toString();
			// If tradanet <-> tradanet, then we must omit the receiver
			// qualifier
			if (bTradanetToTradanet == false)
			{
				icTable.sReceiverEDIAddressQual = strbufReceiverQual.toString();
			}
			else
			{
				icTable.sReceiverEDIAddressQual = "    ";
			}

			// No extracted date gives status 'C'; an extracted date gives 'P'. The same test later
			// picks the retention rule.
			if (importMetaData.getExtractedDate() == null)
			{
				// This mail was NOT extracted from mailbox - this is not cleanup entry creation
				// scenario
				icTable.cStatus = 'C';
			}
			else
			{
				// This mail was extracted from mailbox - this is cleanup entry creation
				// scenario
				icTable.cStatus = 'P';
			}

			icTable.dtSent = importMetaData.getMailboxedDate();
			icTable.dtReceived = importMetaData.getExtractedDate();
			// First-received falls back to the extracted date, which may itself be null for a
			// document that was never extracted.
			icTable.dtFirstReceived = (importMetaData.getFirstExtractedDate() != null ? importMetaData
					.getFirstExtractedDate() : importMetaData.getExtractedDate());

			icTable.lCharCount = importMetaData.getSize();
			icTable.sControlNumber = importMetaData.getControlNumber();
			icTable.sDocType = importMetaData.getApplicationReference();

			icTable.nErrorCode = 0;
			icTable.lCopyNo = 0;

			icTable.sSendDataFileName = importMetaData.getDsmKey();

			icTable.cServiceLocation = 'I';

			// The M file name is drawn for the mailbox owner, not for the sender.
			icTable.sMFile = MFileHelper.getNextMFile(lMailboxUserNo);

			icTable.lExtractCount = importMetaData.getNumberOfExtraction();

			icTable.cDataType = importMetaData.getDataType();

			icTable.cBillSwitch = 'N';
			icTable.cTPVerifType = 'E';

			icTable.nSenderNodeID = usersTableHelper.getRedirectNodeID(lSenderUserNo);
			icTable.nReceiverNodeID = usersTableHelper.getRedirectNodeID(lMailboxUserNo);

			icTable.sReceiveDataFileName = importMetaData.getDsmKey();
			icTable.cReceiveBillSwitch = 'Y';
			// Get the ES Node id corresponding to the sender and assign to IC table
			ESServiceLocator essvcloc = ESServiceLocator.getESServiceLocator();
			ESNodeInstance instance = essvcloc.getESNodeInstance(lSenderUserNo);

			// An ES node id is set only when the locator returns an instance for that user;
			// otherwise the field keeps its previous value.
			if (instance != null) icTable.sSendESNodeID = instance.getESNodeId();

			instance = essvcloc.getESNodeInstance(lMailboxUserNo);

			if (instance != null) icTable.sReceiveESNodeID = instance.getESNodeId();

			// Get retention for document and add this expiration date to IC
			// entity
			RetentionPolicyHelper retHelper = new RetentionPolicyHelper();

			// The minimum retention only affects extracted documents; unextracted ones use
			// getUnextractedRetention alone.
			int minRetention = retHelper.getDefaultMinimumRetention();

			if (importMetaData.getExtractedDate() == null)
			{
				// This mail was NOT extracted from mailbox - this is not cleanup entry creation
				// scenario

				// This mail has never been extracted so set date to be unextracted policy
				icTable.dtExpirationDate = getUnextractedRetention(retHelper);
			}
			else
			{
				// This mail was extracted from mailbox - this is cleanup entry creation
				// scenario

				// Take the max possible date from sentdate + minretention and
				// extract date + extract_retention

				Calendar defaultMinDate = new GregorianCalendar();
				defaultMinDate.setTime(importMetaData.getMailboxedDate());

				defaultMinDate.add(Calendar.DATE, minRetention);

				// For an extracted document, the expiry is the later of two dates: mailboxed date
				// plus minimum retention, and extracted date plus the owner's extract retention.
				// Example: mailboxed on day 0 with a minimum of 30 gives day 30; extracted on day
				// 10 with 14 days gives day 24, so day 30 wins. An extract retention of 0 switches
				// to the unextracted policy instead.
				int mailboxRetention = retHelper.getExtractRetentionDays(lMailboxUserNo);

				if (mailboxRetention != 0)
				{
					Calendar extractRet = new GregorianCalendar();
					extractRet.setTime(importMetaData.getExtractedDate());
					extractRet.add(Calendar.DATE, mailboxRetention);

					if (extractRet.getTime().after(defaultMinDate.getTime()))
					{
						icTable.dtExpirationDate = extractRet.getTime();
					}
					else
					{
						icTable.dtExpirationDate = defaultMinDate.getTime();
					}

				}
				else
				{
					icTable.dtExpirationDate = getUnextractedRetention(retHelper);
				}
			}

			// The DSM retention for the document key is set before the IC insert, so it already
			// applies if the insert then fails.
			retHelper.setDSMRetention(icTable.sSendDataFileName, icTable.dtExpirationDate);
			icTable.insert();

		}
		catch (SQLException sqle)
		{
			// Rethrown after logging, so postDCTSEvent is not reached and no result is returned.
			ICSLogger.warn(			userSession.getSessionID(),			userSession.getUserNumber(),
					"ImportUtility.insertIC: There was an attempt to create an IC entry with ILOG of "
							+ userSession.getILog() + " which resulted in a SQL exception during insert.", sqle);

			throw sqle;
		}
	}

	/**
	 * Parses EDI interchange and store interchange details into ICS session data object.
	 * 
	 * @throws Throwable
	 */
	private void parseEdiInterchange() throws Throwable
	{
		// Parse the Interchange to get necessary values
		userSessionData.setDataType(ICSUserSessionData.C_DATATYPE_EDI);
		// The data type is set to EDI first; the interchange is then read through its DSM key and
		// split with the validated session.
		InterchangeSplitterResult isr = new InterchangeSplitterResult(importMetaData.getDsmKey());

		InterchangeSplitter splitter = new InterchangeSplitter(userSession);

		splitter.split(isr.createInputStream());
	}

	/**
	 * Construct and queue a DCTS event with basic interchange details.
	 */
	private void postDCTSEvent()
	{
		// Stays empty when the sender number cannot be turned into a user number; the event is
		// still queued.
		String senderUserId = "";

		try
		{
			senderUserId = CatalogTableHelper.buildUserNumber(icTable.lSenderUserNo);
		}
		catch (InvalidInternalUserNumberException invalidNumExp)
		{
			// Do nothing
		}

		String senderQualifiedAddress = AddressUtilities.combineAddress(icTable.sSenderEDIAddress,
				icTable.sSenderEDIAddressQual);
		String receiverQualifiedAddress = AddressUtilities.combineAddress(icTable.sReceiverEDIAddress,
				icTable.sReceiverEDIAddressQual);

		try
		{
			// Any failure while building or queueing the event is only logged, so the import still
			// returns its result and the rows already inserted stay. The sent date fills two
			// consecutive parameters.
			DCTSTransactionHelper.queueDCTSTransaction(senderUserId, "", senderQualifiedAddress,
					receiverQualifiedAddress, icTable.lSenderSessionID, icTable.lSenderLogNo, icTable.sDocType,
					icTable.sControlNumber, icTable.nSenderICPosition, icTable.sControlDate, icTable.sControlTime,
					icTable.sFormatName, icTable.sFormatVersion, MetaData
							.getDataStandardFromEnvelope(icTable.sEnvelopeType), icTable.nErrorCode, icTable.lCharCount,
					Long.parseLong(icTable.sServiceRef), Long.parseLong(icTable.sIntServiceRef), icTable.dtReceived,
					icTable.dtSent, icTable.dtSent,
					icTable.sMFile, icTable.lExtractCount);
		}
		catch (Exception ex)
		{
			ICSLogger
					.error(
							userSession.getSessionID(),
							userSession.getUserNumber(),
							"ImportUtility.postDCTSEvent - Error occurred during DCTS event ping. This may affect reporting for this interchange being processes. Error: "
									+ ex, ex);
		}
	}

	// This method will only be called from cleanupMailbox() method and hence
	// there is no checking done to determine if the usertoclean for this
	// journal is same as the user who requested to clean journal tables.
	private Date updateICDeleted() throws SQLException
	{
		// Captured before the rows are processed and returned as the cleanup time.
		Date cleanupDate = new Date();

		// Mark all required Entity to logically deleted in IC table
		ICTable icTbl = new ICTable();

		DeleteDataRetentionConsumer retentionConsumer = new DeleteDataRetentionConsumer();
		// The consumer is set not to update status and to clean up ES items, and it gets the
		// session from validateUser. selectForLogicalCleanup feeds it the owner's rows, and the
		// consumer counts how many it processed.
		retentionConsumer.setUpdateStatus(false);
		retentionConsumer.setUserSession(userSession);
		retentionConsumer.setCleanUpESItem(true);

		icTbl.selectForLogicalCleanup(lMailboxUserNo, retentionConsumer);

		ICSLogger.info("Cleanup functionality has updated [" + retentionConsumer.getNoOfRowsProcessed()
				+ "] mailbox items for user id [" + userId + "] user number [" + lMailboxUserNo + "]");

		return cleanupDate;
	}

	/**
	 * Return expire date as per default unextracted retention policy.
	 * 
	 * @param retHelper
	 * @return
	 * @throws Exception
	 */
	private Date getUnextractedRetention(RetentionPolicyHelper retHelper) throws Exception
	{
		// Expiry is the mailboxed date plus the owner's unextracted retention days: mailboxed on
		// day 0 with 60 days gives day 60.
		int retention = retHelper.getUnextractRetentionDays(lMailboxUserNo);

		Calendar calExpireDate = new GregorianCalendar();
		calExpireDate.setTime(importMetaData.getMailboxedDate());

		calExpireDate.add(Calendar.DATE, retention);

		return calExpireDate.getTime();
	}
}
