package com.selravia.ics.mailboxrule;

import com.selravia.ics.exceptions.TradingAuthorityException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.tp.TradingAuthority;
import com.selravia.ics.util.AddressUtilities;

import java.sql.SQLException;

/***********************************************************************************************
 * Class to handle the TGMS originated document to be sent to TGMS recepients. It verifies if the
 * senders account and recepients account is exist.  
 ***********************************************************************************************/
public class TGMSToTGMSRule implements RuleInterface
{
	// Sender and receiver address. Both the senders and receivers address can be qualified with this 
	// protocol specific.
	private String senderQualifiedAddress = null;
	private String receiverQualifiedAddress = null;
	
	/**
	 * Addresses are kept unsplit. Each rule method looks them up or splits them itself, so both
	 * methods work from the same pair.
	 */
	public TGMSToTGMSRule (String senderQualifiedAddress, String receiverQualifiedAddress) {
		this.senderQualifiedAddress = senderQualifiedAddress;
		this.receiverQualifiedAddress = receiverQualifiedAddress;
	}
	
	// Checks if sender address and receiver address are exist in system 
	public int performAddressRule() throws Exception {
				
		// Verify the sender address exist in system
		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
		// Only the full qualified address is looked up, and only the exception matters because the
		// returned user number is discarded. A SQLException is read as "address not found".
		try {
			addrRefTbl.getUserNoByAddressQualifierAddrStru (senderQualifiedAddress);
		} catch (SQLException sql) {
			ICSLogger.info ("Qualified sender address [" + senderQualifiedAddress + "] does not exist in system, so rejecting " +
					"document with status [" + 14 + "]");
			// The sender is checked first, so when both addresses are missing the result is 14,
			// never 4.
			return 14;
		}
		
		// Verify the receiver address exist in system
		try {
			addrRefTbl.getUserNoByAddressQualifierAddrStru (receiverQualifiedAddress);
		} catch (SQLException sql) {
			ICSLogger.info ("Qualified Receiver address [" + receiverQualifiedAddress + "] not found in the system, so rejecting " +
					"document with status [" + 4 + "]");
			return 4;
		}
		
		return 0;
	}
	
	// Validate trading rule for sender and receiver address
	public int performTradingRule() throws TradingAuthorityException {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		
		// Split the address. Separate the _qualifier address from sender and receiver
		StringBuffer strbufSenderAddr = new StringBuffer();
		StringBuffer strbufSenderQual = new StringBuffer();
		// splitAddress fills the two buffers, separating the bare address from its qualifier. The
		// trade check takes them as separate arguments.
		AddressUtilities.splitAddress (senderQualifiedAddress, strbufSenderAddr, strbufSenderQual);
		
		StringBuffer strbufReceiverAddr = new StringBuffer();
		StringBuffer strbufReceiverQual = new StringBuffer();
		AddressUtilities.splitAddress (receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);		
		
		// Read up front so the error log below can show it when the trade check fails.
		String APRF = userSessionData.getApplicationReference ();
		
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
			// Stored before the result is decided, so the session also holds the authorization for
			// rejected documents.
			userSessionData.setTradeAuthorization (tradeAuthorization);
			
			// Trade authorization type 1 rejects the document
			if (tradeAuthorization.getAuthorizationType () == 1 ) {
				return 2;
			} else {
			   // Every authorization type other than 1 lets the document through.
			   return 0;
			}
		} catch (TradingAuthorityException taex) {
			ICSLogger.error ("Unable to perform TGMS to TGMS TP rule for sender Address [" + strbufSenderAddr + "] " +
						     "Receiver address [" + strbufReceiverAddr + "] APRF [" + APRF + "] " +
							 ", failed with SQLException.", taex);
			// The new exception carries only a message. The cause can be seen only in the error
			// logged just above.
			throw new TradingAuthorityException ("Unable to perform TRADANET to TRADANET TR rule");
		}
	}		
}
