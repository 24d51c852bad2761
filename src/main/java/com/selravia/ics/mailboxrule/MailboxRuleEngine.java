package com.selravia.ics.mailboxrule;

import com.selravia.ics.cbr.ContentBasedRoute;
import com.selravia.ics.cbr.ContentBasedRoutingData;
import com.selravia.ics.exceptions.TradanetTRAuthorityException;
import com.selravia.ics.exceptions.TradingAuthorityException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.GrandParentTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tip.TIPErrorConstants;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.util.ICSPasswordHelper;

import java.sql.SQLException;

/**
 * This class is responsible for finding validity of sender and receiver address 
 * combinations and taking appropiate actions.
 * 
 */
public class MailboxRuleEngine
{
	/**
	 * Current session data
	 */
	private ICSUserSessionData userSessionData = null;
	
	/**
	 * Current user session
	 */
	private ICSUserSession userSession = null;
	
	/**
	 * Sender and receiver specific rule
	 */
	private RuleInterface rule = null;
	
	/**
	 * Status code for the document
	 */
	private int statusCode = 0;
	
	/**
	 * Receiver qualified address
	 */
	private String receiverQualifiedAddress = null;
	
	/**
	 * Sender qualified address
	 */
	private String senderQualifiedAddress = null;
	
	/**
	 * Constructor
	 * 
	 * @param senderQualifiedAddress This is the sender qualified or unqualified address.
	 * @param receiverQualifiedAddress This is the receiver fully qualified address.
	 */
	public MailboxRuleEngine(String senderQualifiedAddress, String receiverQualifiedAddress) 
	{
		// The engine keeps the session contexts from the factory. The sender type, receiver type,
		// child owner and status code it sets are written into this shared session data.
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		userSession = sessionCtxFact.createICSUserSessionContext();
		
		this.receiverQualifiedAddress = receiverQualifiedAddress;
		this.senderQualifiedAddress = senderQualifiedAddress;
		
		// Reset CVRFNumber in user session data object.
		userSessionData.resetSessionInterchangeStatus();		
	}
	
	/**
	 * This method finds appropriate rule for sender and receiver combination.
	 * 
	 * @throws Exception If there is a internal error
	 */
	public void findRule() throws Exception
	{ 
		// determine whether the sender is a Tradanet user
		long lSenderUserNo = getEffectiveInternalUserNumber(userSessionData , userSession);
		UsersTableHelper usersTableHelper = new UsersTableHelper();
		boolean bSenderTradanetUser = usersTableHelper.isTradanetServiceUser(lSenderUserNo);
		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();
		// The Tradanet branch looks up the receiver by its unqualified address, and the TGMS
		// branch looks it up by the full qualified address.
		AddressUtilities.splitAddress(receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
		
		if (bSenderTradanetUser)
		{
			// Sender and receiver types are stored as '1' for Tradanet and '5' for TGMS. The
			// header and password checks later test for '1'.
			userSessionData.setSenderType('1');
			
			long lReceiverUserNo = -1;
			
			AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
			try
			{
			    lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(strbufReceiverAddr.toString());
			}
			catch(SQLException sql)
			{
				// fall through...
			}

			// A Tradanet sender whose receiver cannot be found still gets a rule, Tradanet to
			// TGMS, rather than a rejection. A lookup that throws SQLException leaves -1 and lands
			// here too.
			if (lReceiverUserNo < 0)
			{
				ICSLogger.debug("Sender user number [" + lSenderUserNo + "] is Tradanet and "
					                + "Non qualified receiver address [" + strbufReceiverAddr + "] does not exist in system, "
					                + "so considering Tradanet to TGMS rule");
				userSessionData.setReceiverType('5');
				rule = new TradanetToTGMSRule(senderQualifiedAddress, receiverQualifiedAddress);
			}
			else
			{
				boolean bReceiverTradanetUser = usersTableHelper.isTradanetServiceUser(lReceiverUserNo);
				if (bReceiverTradanetUser)
				{
					ICSLogger.debug("Sender user number [" + lSenderUserNo + "] is Tradanet and "
						                + "Non qualified receiver address [" + strbufReceiverAddr + "] exists and belongs "
						                + "to Tradanet user number [" + lReceiverUserNo + "] , so considering Tradanet to Tradanet rule");
					userSessionData.setReceiverType('1');
					// strip of the address qualifier part
					StringBuffer strbufSenderAddr = new StringBuffer();
					StringBuffer strbufSenderQual = new StringBuffer();
					AddressUtilities.splitAddress(senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);
					// For Tradanet to Tradanet, both stored addresses are replaced by their
					// unqualified parts. From here on, the header rule, the duplicate check, the
					// receiver validation and the getters all see the stripped forms.
					senderQualifiedAddress = strbufSenderAddr.toString();
					receiverQualifiedAddress =  strbufReceiverAddr.toString();
					rule = new TradanetToTradanetRule(senderQualifiedAddress, receiverQualifiedAddress);
				}
				else
				{
					ICSLogger.debug("Sender user number [" + lSenderUserNo + "] is Tradanet and "
							                + "Non qualified receiver address [" + strbufReceiverAddr + "] exists and belongs "
							                + "to TGMS user number [" + lReceiverUserNo + "] , so considering Tradanet to TGMS rule");
					userSessionData.setReceiverType('5');
					rule = new TradanetToTGMSRule(senderQualifiedAddress, receiverQualifiedAddress);
				}
			}	
		}
		else
		{			
			userSessionData.setSenderType('5');
			
			long lReceiverUserNo = -1;
			
			AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
			try
			{
			    lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(receiverQualifiedAddress);
			}
			catch(SQLException sql)
			{
				// fall through...
			}

			// Unlike the Tradanet branch, an unknown receiver here is rejected with status 4 and
			// rule stays null. All later steps then return early on statusCode.
			if (lReceiverUserNo < 0)
			{
				// Status 4 is the same code the receiver validation and the receiver lookup set
				// for an unknown receiver.
				statusCode = 4;
				ICSLogger.info("Sender user number [" + lSenderUserNo + "] is TGMS and "
						+ "qualified receiver address [" + receiverQualifiedAddress + "] does not exist in system, "
						+ "so rejecting document with status [" + statusCode +"]");
			}
			else
			{
				boolean bReceiverTradanetUser = usersTableHelper.isTradanetServiceUser(lReceiverUserNo);
				if (bReceiverTradanetUser)
				{
					ICSLogger.debug("Sender user number [" + lSenderUserNo + "] is TGMS and "
						                + "qualified receiver address [" + receiverQualifiedAddress + "] exists and "
						                + "belongs to Tradanet user number [" + lReceiverUserNo + "] , so considering TGMS to Tradanet rule");
					userSessionData.setReceiverType('1');
					rule = new TGMSToTradanetRule(senderQualifiedAddress, receiverQualifiedAddress);
				}
				else
				{
					ICSLogger.debug("Sender user number [" + lSenderUserNo + "] is TGMS and "
						                + "qualified receiver address [" + receiverQualifiedAddress + "] exists and "
						                + "belongs to TGMS user number [" + lReceiverUserNo + "] , so considering TGMS to TGMS rule");
					userSessionData.setReceiverType('5');
					rule = new TGMSToTGMSRule(senderQualifiedAddress, receiverQualifiedAddress);
				}
			}	
		}
	}

	/**
	 * This method performs the Header Rule checks.
	 * 
	 */
	public void performHeaderRule()
	{
		// if status code is not 0 then just return...
		if (statusCode != 0)
		{
			return;
		}
		
		// if it is a auto forward copy then just return...
		if (userSessionData.isAutoForwardCopy())
		{
			return;
		}
				
		
		ICSLogger.debug("Header Rule: User Type [" + userSessionData.getSenderType() + "] " +
					"Data Type [" + userSessionData.getDataType() + "] " +
					"Data Standard Type [" + userSessionData.getDataStandard() + "] " +
					"Data Standard Name [" + userSessionData.getStandardName() + "] " +
					"Orginal Sender [" + userSessionData.getOriginalSender() + "] " +
					"Sender [" + senderQualifiedAddress + "] " +
					"Original Receiver [" + userSessionData.getOriginalReceiver() + "] " +
					"Receiver [" + receiverQualifiedAddress + "] " +
					"Orginal APRF [" + userSessionData.getClientApplicationReference() + "] " +
					"APRF [" + userSessionData.getDocumentApplicationReference() + "] " +
					"Original Control Number [" + userSessionData.getClientControlNumber() + "] " +
					"Control Number [" + userSessionData.getDocumentControlNumber() + "]");
		
		// if it is a tradanet document and edi then...
		if (userSessionData.getSenderType() == '1' &&
			    userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI &&
			 	(userSessionData.getDataStandard() == 3 ||
			 	 userSessionData.getDataStandard() == 0 ||
			 	 userSessionData.getDataStandard() == 1 ||
			 	 userSessionData.getDataStandard() == 5 ||
			 	 userSessionData.getDataStandard() == 4 ))
		{
			// does sender matches with header sender - If not incorrect sender...
			if (userSessionData.getOriginalSender() != null)
			{
				StringBuffer strbufSenderAddr = new StringBuffer();
				StringBuffer strbufSenderQual = new StringBuffer();
				// Only the address parts are compared, so the qualifiers are ignored. Both sides
				// are trimmed, so a header sender with trailing spaces still matches.
				AddressUtilities.splitAddress(userSessionData.getOriginalSender(), strbufSenderAddr, strbufSenderQual);
				String originalSender = strbufSenderAddr.toString();
				
				strbufSenderAddr = new StringBuffer();
				strbufSenderQual = new StringBuffer();
				AddressUtilities.splitAddress(senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);
				
				String docSender = strbufSenderAddr.toString();
				
				if (docSender == null || !(docSender.trim().equals(originalSender.trim())))
				{
					statusCode = 14;
					ICSLogger.info("Header sender address [" + originalSender + "]"
							+ " and Document sender address [" + docSender + "]"
							+ " are not same, so rejeceting with [" 
							+ TIPErrorConstants.getErrorMessage(statusCode)+ "]");
					return;
				}
			}
			
			// does receiver matches with header receiver - If not incorrect receiver...
			if (userSessionData.getOriginalReceiver() != null)
			{
				StringBuffer strbufReceiverAddr = new StringBuffer();
				StringBuffer strbufReceiverQual = new StringBuffer();
				AddressUtilities.splitAddress(userSessionData.getOriginalReceiver(), strbufReceiverAddr, strbufReceiverQual);
				String originalReceiver = strbufReceiverAddr.toString();
				
				strbufReceiverAddr = new StringBuffer();
				strbufReceiverQual = new StringBuffer();
				AddressUtilities.splitAddress(receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
				
				String docReceiver = strbufReceiverAddr.toString();
				
				if (docReceiver == null || !(docReceiver.trim().equals(originalReceiver.trim())))
				{
					statusCode = 23;
					ICSLogger.info("Header receiver address [" + originalReceiver + "]"
							+ " and Document receiver address [" + docReceiver + "]"
							+ " are not same, so rejeceting with ["
							+ TIPErrorConstants.getErrorMessage(statusCode)+ "]");
					return;
				}
			}
			
			// The control number is checked only when the header supplies one. If the document
			// then has none, that counts as a mismatch and gives status 24.
			if (userSessionData.getClientControlNumber() != null && 
				    (userSessionData.getDocumentControlNumber() == null || 
				    	 !(userSessionData.getDocumentControlNumber().trim().equals(userSessionData.getClientControlNumber().trim()))))
			{
				statusCode = 24; 
				ICSLogger.info("Header control number/SNRF [" + userSessionData.getClientControlNumber() + "]"
						+ " and Document control number/SNRF [" + userSessionData.getDocumentControlNumber() + "]" 			
						+ " are not same, so rejeceting with [" 
						+ TIPErrorConstants.getErrorMessage(statusCode)+ "]");
				return;
			}			
		}
	}

	/**
	 * This method validates the password specified in the document for the sender address.
	 * 
	 */
	public void validateDocumentPassword() throws Exception
	{
		// If status code is not 0 then return
		if (statusCode != 0)
		{
			return;
		}
		
		// if it is a auto forward copy or a resubmission then just return...
		if (userSessionData.isAutoForwardCopy() || userSession.isResubmitOperation())
		{
			return;
		}		
		
		// The password is checked for fewer data standards than the header rule uses: 5 and 4 are
		// not included here.
		if (userSessionData.getSenderType() == '1' && userSessionData.getDataType() == ICSUserSessionData.C_DATATYPE_EDI &&
			 	(userSessionData.getDataStandard() == 3 ||
			 	     userSessionData.getDataStandard() == 0 ||
			 	     userSessionData.getDataStandard() == 1 ))
		{
			StringBuffer strbufSenderAddr = new StringBuffer();
			StringBuffer strbufSenderQual = new StringBuffer();
			AddressUtilities.splitAddress(senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);
			
			// Only local senders without remote service are checked
			try
			{
				AddressReferenceTableHelper addrRef = new AddressReferenceTableHelper();
				long lSenderUserNo = addrRef.getUserNoByAddressQualifierAddrStru(strbufSenderAddr.toString());
				UsersTableHelper usersTbl = new UsersTableHelper();
				int nNode = usersTbl.getUserNode(lSenderUserNo);
				NodeTableHelper nodeTbl = new NodeTableHelper();
				// Senders on a non-local node, and local users with remote service, skip the
				// password check.
				if(!nodeTbl.isLocalNode(nNode) || usersTbl.isLocalUserWithRemoteService(lSenderUserNo))
					return;
			}
			catch(SQLException sqle)
			{
				// sender could not be resolved to a user, so the password is still checked
				ICSLogger.debug("Sender address [" + strbufSenderAddr + "] could not be resolved, checking document password");
			}
			
			// Check password
			String password = userSessionData.getDocumentPassword() == null ? "" : userSessionData.getDocumentPassword().trim();
			try
			{
				ICSLogger.debug("Password specified in EDI document " + "for the address [" + strbufSenderAddr.toString() +"]");			
				ICSPasswordHelper passwordHelper = new ICSPasswordHelper();
				passwordHelper.authenticateAddress(strbufSenderAddr.toString().trim(), password);
			}
			catch (UserAuthenticationException ex)
			{
				statusCode = 3;
				ICSLogger.info("Password specified in EDI document for the address ["+strbufSenderAddr + "] is not valid : "+TIPErrorConstants.getErrorMessage(statusCode));
				return;
			}
		}			
	}
	
	/**
	 * This method performs the Address Rule checks.
	 * 
	 */
	public void performAddressRule() throws Exception
	{
		// If status code is not 0 then return
		if (statusCode != 0)
		{
			return;
		}
		
		// If findRule was not called, or left no rule, the address check is skipped and statusCode
		// stays as it was.
		if (rule != null)
		{
			// The rule's result replaces statusCode; 0 means the check passed.
			statusCode = rule.performAddressRule();
		}		
	}
	
	/**
	 * This method performs the Trading Rule checks.
	 * 
	 */
	public void performTradingRule() throws TradanetTRAuthorityException, TradingAuthorityException
	{
		// If status code is not 0 then return
		if (statusCode != 0)
		{
			return;
		}
		
		if (rule != null)
		{
			statusCode = rule.performTradingRule();
		}	
	}
	
	/**
	 * This method performs the duplicate check.
	 * 
	 * @throws Exception
	 */	
	public void performDuplicateCheck() throws Exception
	{
		// If status code is not 0 then return
		if (statusCode != 0)
		{
			return;
		}
		
		boolean bPerformDuplicateCheck = false;
		long lReceiverUserNo = -1;
		// On SQLException this lookup sets status 4 and returns -1, so the duplicate check stops
		// here.
		lReceiverUserNo = getEffectiveReceiverUserNumber();
		if(lReceiverUserNo < 0)
			return;
		
		// A blank setting defers to the receiver's stored duplicate-check flag, and 'Y' forces the
		// check. Any other value turns it off. If reading the stored flag fails, no check is done.
		if (userSessionData.getDuplicateCheck() == ' ')
		{
			try
			{
				EEEUsersTable eeeUsersHelper = new EEEUsersTable();
				eeeUsersHelper.select(lReceiverUserNo);
				bPerformDuplicateCheck = eeeUsersHelper.bDuplicateCheck;
			}
			catch (SQLException sql)
			{
				
			}
		}
		else if (userSessionData.getDuplicateCheck() == 'Y')
		{
			bPerformDuplicateCheck = true;
		}
		else
		{
			bPerformDuplicateCheck = false;
		}
		
		ICSLogger.debug("Duplicate check : Sender address [" + senderQualifiedAddress + "] Receiver address [" + receiverQualifiedAddress + "] Control number [" + userSessionData.getControlNumber() + "] bPerformDuplicateCheck ["+bPerformDuplicateCheck+"]");
		if(bPerformDuplicateCheck)
		{
			UsersTableHelper usersTable = new UsersTableHelper();
			int rNode = usersTable.getUserNode(lReceiverUserNo);
			NodeTableHelper nodeTbl = new NodeTableHelper();
			boolean rIsLocalNode = nodeTbl.isLocalNode(rNode);
			boolean bReceiverLocalRemote = usersTable.isLocalUserWithRemoteService(lReceiverUserNo);
			// Only receivers on the local node without remote service are checked for duplicates.
			if(rIsLocalNode && !bReceiverLocalRemote)
			{
				int receiverMailboxRetention = usersTable.getMailboxRetention(lReceiverUserNo);
				boolean bTradanetUser = usersTable.isTradanetServiceUser(lReceiverUserNo);
				ICTable icTableHelper = new ICTable();
				// The count is limited by the receiver's mailbox retention and depends on whether
				// the receiver is a Tradanet user.
				long dupCount = icTableHelper.getCountForDuplicateCheck(lReceiverUserNo, senderQualifiedAddress, 
						receiverQualifiedAddress, userSessionData.getControlNumber(), receiverMailboxRetention, bTradanetUser);
				
				ICSLogger.debug("Duplicate check enabled: Sender address [" + senderQualifiedAddress + 
						"] Receiver address [" + receiverQualifiedAddress + "] Control number [" + userSessionData.getControlNumber() +
						"] Receiver mailbox retention [" + receiverMailboxRetention + "] ");
				if (dupCount > 0)
				{
					// The status is recorded both in the engine and in the session data.
					statusCode = 1;
					userSessionData.setStatusCode(1);
					ICSLogger.info("Duplicate data: Sender address [" + senderQualifiedAddress + 
							"] Receiver address [" + receiverQualifiedAddress + "] Control number [" + userSessionData.getControlNumber() +
							"] Receiver mailbox retention [" + receiverMailboxRetention + "] Error Message ["+ TIPErrorConstants.getErrorMessage(1)+"]");
					return;
				}
			}
		}
	}
	
	/**
	 * This method will check if sender address is valid for the user that is logged on.
	 * 
	 * @throws Throwable
	 */
	public String performSenderAddressOwnership() throws Throwable
	{
		// On an earlier failure the sender address is returned unchanged.
		if (statusCode != 0)
		{
			return senderQualifiedAddress;
		}
		
		// Ownership is tested against the effective user, which is the auto forward user for an
		// auto forward copy.
		boolean isOwnedAddress = AddressUtilities.isOwnedAddress(senderQualifiedAddress, getEffectiveUserNumber(userSessionData , userSession));
		boolean foundChildOwner = false;

		if (isOwnedAddress == false)
		{
			// This call also stores the child owner's numbers in the session data, or clears them
			// when there is no child owner.
			foundChildOwner = checkChildOwner(userSessionData , userSession, senderQualifiedAddress);
		}

		if (isOwnedAddress == false && foundChildOwner == false)
		{
			// For batch admin data the document is not rejected. Instead, the sender address
			// becomes the effective external user number, and the return value carries that
			// replacement.
			if (userSessionData.isBatchAdminData())
			{
				ICSLogger.info("A batch admin submission check determined the sending address ["
					                   + senderQualifiedAddress + "] was not owned by the user number ["
					                   + getEffectiveUserNumber(userSessionData , userSession) + "]. The sending address of ["
					                   + getEffectiveUserNumber(userSessionData , userSession) + "] will be used instead.");
				
				senderQualifiedAddress = getEffectiveUserNumber(userSessionData , userSession);
			}
			else
			{
				// Status 14 is the same code the header rule uses for a sender mismatch.
				statusCode = 14;
				userSessionData.setStatusCode(14);
				ICSLogger.info("The sending address ["
					                   + senderQualifiedAddress + "] was not owned by the user number ["
					                   + getEffectiveUserNumber(userSessionData , userSession) + "]. "
					                   + TIPErrorConstants.getErrorMessage(14));
			}
		}
		return senderQualifiedAddress;
	}
	
	/**
	 * This method will check whether the receiver of document is both valid and active.
	 * 
	 * @throws Exception
	 */
	public long performReceiverIsActiveValidation() throws Exception
	{
		long lReceiverUserNo = -1;
		
		if (statusCode != 0)
		{
			return lReceiverUserNo;
		}
		
		boolean bReceiverIsValid = false;
		try
		{
			AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
			lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(receiverQualifiedAddress);
			UsersTableHelper usersTblHlpr = new UsersTableHelper();
			bReceiverIsValid = usersTblHlpr.isUserActive(lReceiverUserNo);
		}
		catch (SQLException sqle)
		{
			return lReceiverUserNo;
		}
		finally
		{
    		// This block runs even when the catch above returns, so a receiver address that cannot
    		// be resolved gets status 4, just like an inactive user. The method then returns -1,
    		// or the user number resolved before a later lookup failed.
    		if (!bReceiverIsValid)
    		{
    			statusCode = 4;
    			userSessionData.setStatusCode(4);
    			ICSLogger.info("No user record found for receiving address [" + receiverQualifiedAddress + "]. "
    				                   + TIPErrorConstants.getErrorMessage(4));
    		}
		}
		
		return lReceiverUserNo;
	}
	
	/**
	 * @return Status code for the document.
	 */
	public int getStatusCode()
	{
		return statusCode;
	}
	
	/**
	 * This method returns the internal user number of the receiver.
	 * 
	 * @return internal user number of the receiver.
	 */
	private long getEffectiveReceiverUserNumber() throws Exception
	{
		long lReceiverUserNo = -1;
		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
		try
		{
		    lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(receiverQualifiedAddress);
		}
		catch(SQLException sql)
		{
			ICSLogger.info("Receiver address [" + receiverQualifiedAddress + "] does not exist in system, "
					+ "so rejecting document with status [" + 4 +"]");
			statusCode = 4;
		}

		return lReceiverUserNo;
	}

	/**
	 * This method determines whether a child owner is involved in this dynamic owner check.
	 * @param userSessionData 
	 * 
	 * @param userSession 
	 * 
	 * @param sSenderQualifiedAddress This is the address string in question.
	 * @return boolean Whether a child has been determined as the owner of the address or not.  If a child is the determined owner, that child's internal user number is stored in the user session data.
	 * @throws Exception
	 */
	private boolean checkChildOwner(ICSUserSessionData userSessionData, ICSUserSession userSession, String sSenderQualifiedAddress) throws Exception
	{
		// A negative result means the address has no child owner under the effective sender.
		long lChildOwner = GrandParentTableHelper.getChildUserNoFromAddress(getEffectiveInternalUserNumber(userSessionData, userSession), sSenderQualifiedAddress);
		boolean foundChildOwner = false;

		if (lChildOwner >= 0)
		{
			foundChildOwner = true;

			userSessionData.setChildInternalUserNumber(lChildOwner);
			userSessionData.setChildUserNumber(CatalogTableHelper.buildUserNumber(lChildOwner));

			ICSLogger.debug("Determined parent->child relationship between " + getEffectiveInternalUserNumber(userSessionData, userSession) + " and " + lChildOwner);
		}
		else
		{
			// Clear any previously stored child owner values.
			userSessionData.setChildInternalUserNumber(0);
			userSessionData.setChildUserNumber(null);
		}

		return foundChildOwner;
	}

	/**
	 * This method returns the internal user number of the sender.
	 * 
	 * @param userSessionData 
	 * 
	 * @param userSession 
	 * 
	 * @return internal user number of the sender.
	 */
	private static long getEffectiveInternalUserNumber(ICSUserSessionData userSessionData, ICSUserSession userSession)
	{
		// For an auto forward copy the sender identity comes from the auto forward data, not from
		// the logged-on session user.
		return userSessionData.isAutoForwardCopy()
			       ? userSessionData.getAutoForwardInternalUserNumber()
			       : userSession.getInternalUserNumber();
	}

	/**
	 * This method returns the external user number of the sender.
	 * 
	 * @param userSessionData 
	 * 
	 * @param userSession 
	 * 
	 * @return external user number of the sender.
	 */
	public static String getEffectiveUserNumber(ICSUserSessionData userSessionData, ICSUserSession userSession)
	{
		return userSessionData.isAutoForwardCopy()
			       ? userSessionData.getAutoForwardUserNumber()
			       : userSession.getUserNumber();
	}
	
	/**
	 * @return Receiver fully qualified address
	 */
	public String getReceiverAddress()
	{
		return receiverQualifiedAddress;
	}
	
	/**
	 * @return Sender address
	 */
	public String getSenderAddress()
	{
		return senderQualifiedAddress;
	}
	
	/**
	 * Determine if this docType requires CBR
	 */
	public ContentBasedRoutingData performContentBasedRoutingRule() throws Exception
	{
		// If status code is not 0 then return
		if (statusCode != 0)
		{
			// Callers get null both after an earlier failure and for non-CBR documents.
			return null;
		}
				
		// Not a CBR document
		if (!userSessionData.isContentBasedRouting())
		{
			return null;
		}	
		
		ICSLogger.debug("performContentBasedRoutingRule : Sender address [" + senderQualifiedAddress + "] Receiver address [" + receiverQualifiedAddress  + "] DOCTYPE ["+userSessionData.getApplicationReference()+"] isContentBasedRouting ["+userSessionData.isContentBasedRouting()+"]");
		
		ContentBasedRoute cbrCheck = new ContentBasedRoute(senderQualifiedAddress, receiverQualifiedAddress);
		return cbrCheck.getRouteDetail();	
	}	
	
	/**
	 * This method rejects the document if the routing parent reported an error code or a 'W' status.
	 */
	public void performRoutingParentStatusCheck()
	{
		// This check ignores statusCode and overwrites any earlier status. For example, error code
		// 0 with status 'W' gives 200, and error code 7 gives 7 whatever the status is.
		if (userSessionData.getRoutingParentErrorCode() != 0 || userSessionData.getRoutingParentStatus() == 'W')
		{
			statusCode = userSessionData.getRoutingParentErrorCode() != 0 ? userSessionData.getRoutingParentErrorCode() : 200;
			ICSLogger.info("Document rejecetd because of Routing Parent status: Sender address [" + senderQualifiedAddress
				                   + "] Receiver address [" + receiverQualifiedAddress + "] Control number ["
				                   + userSessionData.getControlNumber() + "] Error Code [" + statusCode + "]");
		}
	}
}
