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
 * Class to handle the TGMS to Tradanet routing rule
 ***********************************************************************************************/
public class TGMSToTradanetRule implements RuleInterface
{	
	// Sender and receiver address. Both the senders and receivers address can be qualified with this 
	// protocol specific.
	private String senderQualifiedAddress = null;
	private String receiverQualifiedAddress = null;
	
	public TGMSToTradanetRule (String senderQualifiedAddress, String receiverQualifiedAddress) {
		this.senderQualifiedAddress = senderQualifiedAddress;
		this.receiverQualifiedAddress = receiverQualifiedAddress;
	}
	
	// Checks if sender address and receiver address are exist in system 
	public int performAddressRule() throws Exception {
		// Split the address. Separate the _qualifier address from sender and receiver
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		AddressUtilities.splitAddress (senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);

		// -1 marks "not found". The bare sender lookup swallows its SQLException, so a missing
		// bare address alone does not reject. It rejects only if the qualified address is not
		// found either.
		long lSenderUserNo = -1L;
		long lQaulifiedSenderUserNo = -1L;
		
		// Verify the sender address exist in system
		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
		try {
			lSenderUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (strbufSenderAddr.toString ());
		} catch (SQLException sql) {}	

		// If qualified sender address is exist then verify the qualified sender address exist in system
		if (!strbufSenderQual.toString ().trim ().equals ("")) {
			try {
				// When a qualifier is present, the qualified address must exist, whatever the bare
				// lookup found.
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
		   
	    // Neither the non-qualified nor the qualified sender address was found in the system
	    if ((lSenderUserNo < 0) && (lQaulifiedSenderUserNo < 0)) {
			ICSLogger.info ("Sender address [" + senderQualifiedAddress + "] not found in the system, so rejecting " +
							 "document with status [" + 14 + "]");				   			
			return 14;
	    }
		
		// Split the receiver address
		StringBuffer strbufReceiverAddr = new StringBuffer ();
		StringBuffer strbufReceiverQual = new StringBuffer ();
		AddressUtilities.splitAddress (receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
				
		long lReceiverUserNo = -1L;
		
		// Each time the Receiver Address Qualifier will be unique. Check the presence of non-qualified address first 
		// and then the qualified address. If qualified address is present and its owner doesn't match with non-qualified 
		// address owner then reject the document.
		try {
			// Unlike the sender, the bare receiver address is mandatory. A failed lookup rejects
			// at once with 4.
			lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (strbufReceiverAddr.toString ());
		} catch (SQLException sql) {
			// If receiver address is not found in the system then reject the document
			ICSLogger.info ("Non qualified Receiver address [" + strbufReceiverAddr.toString () + "] does not exist in system, so rejecting " +
					"document with status [" + 4 + "]");
			return 4;
		}
		
		long lQaulifiedReceiverUserNo = -1L;
		if (!strbufReceiverQual.toString ().trim ().equals ("")) {
		   // If the qualified non-owner address is not found in the system then reject the document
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
		
		// This rule returns 14 for any sender failure, 4 for any receiver failure and 0 only when
		// both pass.
		return 0;
	}
	
	// Validate trading rule for sender and receiver address
	public int performTradingRule() throws TradingAuthorityException, TradanetTRAuthorityException {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		
		// Split the address. Separate the _qualifier address from sender and receiver
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		AddressUtilities.splitAddress (senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);

		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();
		AddressUtilities.splitAddress (receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
		
		String APRF = userSessionData.getApplicationReference ();
	   	// When set, the Tradanet application reference replaces the general one, but only for the
	   	// Tradanet TR check. authorizeTrade below still gets the general reference.
	   	if(userSessionData.getTradanetApplicationReference() != null)	
	     APRF = userSessionData.getTradanetApplicationReference();
		// The receiver is passed to the TR authority as owner and the sender as partner, with
		// direction 'R'.
		char direction = 'R';
		char dataType = userSessionData.getDataType ();
		long lReceiverUserNo = 0L;
		
		try {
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
				// A trade rejection returns before any Tradanet lookup, so the receive TR type is
				// then never set.
				return 2;
			} else {
				AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper ();
				// This lookup has no catch of its own. A SQLException here falls through to the
				// Throwable handler and surfaces as TradanetTRAuthorityException.
				lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru (strbufReceiverAddr.toString ());
				UsersTableHelper usersTableHelper = new UsersTableHelper ();
				boolean bReceiverLocal = AddressUtilities.isLocalAddress (strbufReceiverAddr.toString ());
				boolean bReceiverLocalRemote = usersTableHelper.isLocalUserWithRemoteService (lReceiverUserNo);
				ICSLogger.debug ("Receiver Address [" + strbufReceiverAddr + "] is Local [" + bReceiverLocal + "] and Local remote [" + bReceiverLocalRemote + "]");
				
				// The TR check applies only to a local receiver without remote service. Any other
				// receiver passes on the trade authorization alone, and its receive TR type is
				// left unset.
				if (!bReceiverLocal || bReceiverLocalRemote) {
					return 0;
				}
				
				TradanetTRAuthority tradanetAuthority = new TradanetTRAuthority ();
				char authType = tradanetAuthority.authorize (strbufReceiverAddr.toString (), strbufSenderAddr.toString (), APRF, direction, dataType);

				ICSLogger.debug("Owner Address [" +strbufReceiverAddr+"] Partner Address [" +strbufSenderAddr+"] APRF ["+APRF+"] Direction ["
								+direction+"] Data type ["+dataType+"] TR Authorized as [" + authType + "]");
				// Stored before the decision, so the session also records a refusing 'N'.
				userSessionData.setReceiveTRType (authType);
				// Only 'N' rejects. Every other authorization character passes.
				return ((authType != 'N') ? 0  : 2 );
			}
		} catch (TradingAuthorityException taex) {
			ICSLogger.error ("Unable to perform TGMS to Tradanet TP rule for sender Address [" + strbufSenderAddr + "] " +
						     "Receiver address [" + strbufReceiverAddr + "] APRF [" + APRF + "] Direction [" + direction + "]" +
							 ", failed with SQLException.", taex);
			throw new TradingAuthorityException ("Unable to perform TRADANET to TRADANET TR rule");
		} catch (Throwable ex) {
			ICSLogger.error ("Unable to perform TGMS to Tradanet rule for sender Address [" + strbufSenderAddr + "] " +
						     "Receiver address [" + strbufReceiverAddr + "] APRF [" + APRF + "] Direction [" + direction + "]" +
							 ", failed with SQLException.", ex);
			throw new TradanetTRAuthorityException ("Unable to perform TRADANET to TRADANET TR rule");					
		}	
	}	
}
