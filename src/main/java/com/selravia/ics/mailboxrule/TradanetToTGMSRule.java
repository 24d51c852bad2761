/*
 * Checks a document going from Tradanet to TGMS in two stages, address existence and trading
 * authorization, each reporting an int status. performAddressRule looks up the sender and receiver
 * in the address reference table and returns 0, 14 to reject on the sender or 4 to reject on the
 * receiver. performTradingRule may check a local sender against TradanetTRAuthority and then
 * always asks TradingAuthority, saving both outcomes on the session data and returning 0 or 2. The
 * only shared state is the two unsplit addresses from the constructor. Each method splits them
 * with AddressUtilities.splitAddress, and neither method uses results from the other.
 */
package com.selravia.ics.mailboxrule;

import com.selravia.ics.exceptions.TradanetTRAuthorityException;
import com.selravia.ics.exceptions.TradingAuthorityException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.tp.TradingAuthority;
import com.selravia.ics.tradanettr.TradanetTRAuthority;
import com.selravia.ics.util.AddressUtilities;

import java.sql.SQLException;

/***********************************************************************************************
 * Class to handle the Tradanet to TGMS routing rule
 ***********************************************************************************************/
public class TradanetToTGMSRule implements RuleInterface
{	
	// Sender and receiver address. Both the senders and receivers address can be qualified with this 
	// protocol specific.
	private String senderQualifiedAddress = null;
	private String receiverQualifiedAddress = null;
	
	public TradanetToTGMSRule (String senderQualifiedAddress, String receiverQualifiedAddress) {
		this.senderQualifiedAddress = senderQualifiedAddress;
		this.receiverQualifiedAddress = receiverQualifiedAddress;
	}
	
	/**
	 * The sender's bare address must resolve, but the receiver passes if either its bare or its
	 * qualified form resolves. A SQLException from a lookup is taken to mean the address is
	 * absent.
	 */
	public int performAddressRule() throws Exception {
		// Split the sender address
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		AddressUtilities.splitAddress (senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);

		long lSenderUserNo = -1;
		
		// Verify tht Sender address exist in system
		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
		// A failed lookup of the bare sender address rejects at once, unlike the receiver check
		// below. Every later sender comparison therefore uses a number that came back from the
		// lookup.
		try {
		  lSenderUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (strbufSenderAddr.toString ());
		} catch (SQLException sql) {
			ICSLogger.info ("Non qualified sender address [" + strbufSenderAddr + "] does not exist in system, so rejecting " +
					   "document with status [" + 14 + "]");
			return 14;	   
		}
		
		// Runs only when splitting produced a non-blank qualifier. The full qualified string must
		// then resolve and belong to the same user number as the bare address. For example, bare
		// owner 17 and qualified owner 23 give status 14.
		if (!strbufSenderQual.toString ().trim ().equals ("")) {
			// Verify qualifier sender address exist in system		
			long lQaulifiedSenderUserNo = -1;
			try {
				lQaulifiedSenderUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (senderQualifiedAddress);
			} catch (SQLException sql) {
				ICSLogger.info ("Qualified sender address [" + senderQualifiedAddress + "] does not exist in system, so rejecting " +
					"document with status [" + 14 + "]");
				return 14;
			}

		   // If Owner IDs of the qualified sender address and non-qualified sender address does not match the reject the document				   
		   if ((lSenderUserNo > 0) && (lQaulifiedSenderUserNo > 0)) {
			   if (lSenderUserNo != lQaulifiedSenderUserNo) {
					ICSLogger.info ("Qualified sender address [" + senderQualifiedAddress + "] owner [" + lQaulifiedSenderUserNo + "] and " +
									 "non-qualified address [" + strbufSenderAddr.toString () + "] owner [" + lSenderUserNo + "] are not same, so rejecting " +
									 "document with status [" + 14 + "]");				   			   			   
					return 14;
			   }									
		   }
	    }
		   	 		
	    // Split the receiver address
		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();
		AddressUtilities.splitAddress (receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);

		// Each time the Receiver Address Qualifier will be unique. Check the presence of non-qualified address first 
		// and then the qualified address. If qualified address is present and its owner doesn't match with non-qualified 
		// address owner then reject the document.
		long lReceiverUserNo = -1L;
		// A failed lookup is swallowed here and leaves -1, so a receiver known only by its
		// qualified form can still pass.
		try {
			lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (strbufReceiverAddr.toString ());
		} catch (SQLException sql) {}
		
		// If the qualified non-owner address is not found in the system then reject the document		
		long lQaulifiedReceiverUserNo = -1L;
		if (!strbufReceiverQual.toString ().trim ().equals ("")) {
			try {
				lQaulifiedReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (receiverQualifiedAddress);
			} catch (SQLException sql) {
				ICSLogger.info ("Qualified Receiver address [" + receiverQualifiedAddress + "] not found in the system, so rejecting " +
						"document with status [" + 4 + "]");
				return 4;
			}
			
		    // If Owner IDs of the qualified receiver address and non-qualified receiver address does not match the reject the document
		    if ((lReceiverUserNo > 0) && (lQaulifiedReceiverUserNo > 0))  {
		    	if (lReceiverUserNo != lQaulifiedReceiverUserNo) {
					ICSLogger.info ("Qualified Receiver address [" + receiverQualifiedAddress + "] owner [" + lQaulifiedReceiverUserNo + "] and " +
							 "non-qualified address [" + strbufReceiverAddr.toString () + "] owner [" + lReceiverUserNo + "] are not same, so rejecting " +
							 "document with status [" + 4 + "]");				   			   			   
		    		return 4;
		    	}							
		    }
		} 	
		
		// Neither the non-qualified nor the qualified receiver address was found in the system
		if ((lReceiverUserNo < 0) && (lQaulifiedReceiverUserNo < 0)) {
			ICSLogger.info ("Receiver address [" + receiverQualifiedAddress + "] not found in the system, so rejecting " +
							"document with status [" + 4 + "]");				   			   			
			return 4;
		}
		
		return 0;
	}
	
	/**
	 * Returns 2 to reject and 0 to accept. For a local sender without remote service, the Tradanet
	 * check runs before the general trade authorization, and an 'N' result returns before
	 * TradingAuthority is consulted.
	 */
	public int performTradingRule() throws TradanetTRAuthorityException, TradingAuthorityException {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		
		// Split the address. Separate the _qualifier address from sender and receiver
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		AddressUtilities.splitAddress (senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);

		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();
		AddressUtilities.splitAddress (receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
		
		// The Tradanet application reference replaces the general one only when it is non-null. It
		// feeds only the TradanetTRAuthority call; authorizeTrade still receives the general
		// reference.
		String APRF = userSessionData.getApplicationReference ();
		if(userSessionData.getTradanetApplicationReference() != null)		 
		  APRF = userSessionData.getTradanetApplicationReference();
		// 'S' marks the sender-side check, whereas TGMSToTradanetRule passes 'R' for its
		// receiver-side check.
		char direction = 'S';
		char dataType = userSessionData.getDataType ();
		long lSenderUserNo = 0L;
		
		try {
			AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper ();
			// If this lookup throws SQLException, the Throwable handler below catches it and
			// rethrows it as TradanetTRAuthorityException, even when the Tradanet check would be
			// skipped.
			lSenderUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (strbufSenderAddr.toString ());
			boolean bSenderLocal = AddressUtilities.isLocalAddress (strbufSenderAddr.toString ());
			UsersTableHelper usersTableHelper = new UsersTableHelper ();
			boolean bSenderLocalRemote = usersTableHelper.isLocalUserWithRemoteService (lSenderUserNo);
			
			ICSLogger.debug ("Sender user number [" + lSenderUserNo + "] is Local [" + bSenderLocal + "] and Local remote [" + bSenderLocalRemote + "]");
			
			// The sender is passed as the owner and the receiver as the partner. The resulting
			// type is stored on the session whatever its value; only 'N' rejects here, and any
			// other type falls through to the trade check.
			if (bSenderLocal && !bSenderLocalRemote) {
				TradanetTRAuthority tradanetAuthority = new TradanetTRAuthority ();
				char authType = tradanetAuthority.authorize (strbufSenderAddr.toString (), strbufReceiverAddr.toString (), APRF, direction, dataType);				
				ICSLogger.debug("Owner Address [" +strbufSenderAddr+"] Partner Address [" +strbufReceiverAddr+"] APRF ["+APRF+"] Direction ["
								+direction+"] Data type ["+dataType+"] TR Authorized as [" + authType + "]");
				userSessionData.setSendTRType (authType);
				if (authType == 'N') {
					return 2;
				}
			}
			
			// The bare addresses and qualifiers are passed separately. The resulting authorization
			// is stored on the session even when its type 1 leads to rejection.
			TradingAuthority tradingAuthority = TradingAuthority.getInstance ();
			TradeAuthorization tradeAuthorization = tradingAuthority.authorizeTrade ( strbufSenderAddr.toString (), 
																					  strbufSenderQual.toString (), 
																					  strbufReceiverAddr.toString (), 
																					  strbufReceiverQual.toString (), 
																					  userSessionData.getEnvelopeType (),
																					  userSessionData.getApplicationReference ());
			
			ICSLogger.debug("Sender Address [" +senderQualifiedAddress+"] Receiver Address [" +receiverQualifiedAddress+"] Envelope type ["
							+userSessionData.getEnvelopeType()+ "] APRF [" +userSessionData.getApplicationReference()+"] TP Authorized as [" 
							+tradeAuthorization.getAuthorizationType()+ "]");
			userSessionData.setTradeAuthorization (tradeAuthorization);
			
			// Trade authorization type 1 rejects the document
			if (tradeAuthorization.getAuthorizationType () == 1 ) {
				return 2;
			} else {
				return 0;
			}
		 } catch (TradingAuthorityException taex) {
			ICSLogger.error ("Unable to perform Tradanet to TGMS TP rule for sender Address [" + strbufSenderAddr + "] " +
						     "Receiver address [" + strbufReceiverAddr + "] APRF [" + APRF + "] Direction [" + direction + "]" +
							 ", failed with SQLException.", taex);
			throw new TradingAuthorityException ("Unable to perform TRADANET to TRADANET TR rule");
		 } catch (Throwable ex) {
			ICSLogger.error ("Unable to perform Tradanet to TGMS rule for sender Address [" + strbufSenderAddr + "] " +
						     "Receiver address [" + strbufReceiverAddr + "] APRF [" + APRF + "] Direction [" + direction + "]" +
							 ", failed with SQLException.", ex);
			throw new TradanetTRAuthorityException ("Unable to perform TRADANET to TRADANET TR rule");					
		 }	
	}	
}
