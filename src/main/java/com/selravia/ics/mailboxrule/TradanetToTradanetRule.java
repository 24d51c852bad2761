package com.selravia.ics.mailboxrule;

import com.selravia.ics.exceptions.TradanetTRAuthorityException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.tradanettr.TradanetTRAuthority;
import com.selravia.ics.util.AddressUtilities;

import edi2k.admin.eTradingRel;

import java.sql.SQLException;

/**
 * Title: TradanetToTradanetRule
 * Description: Implementation class in the implementation package, refer the patern for more details.
 */

public class TradanetToTradanetRule implements RuleInterface
{
    /**
     * Kept as passed in; performAddressRule looks these up in full, while performTradingRule
     * splits each into address and qualifier first.
     */
    private String senderQualifiedAddress = null;
    private String receiverQualifiedAddress = null;

    /**
     * Constructor for TradanetToTradanet rule
     *
     * @param senderQualifiedAddress String.
     * @param receiverQualifiedAddress String.
     */
    public TradanetToTradanetRule( String senderQualifiedAddress, String receiverQualifiedAddress )
    {
       this.senderQualifiedAddress = senderQualifiedAddress ;
       this.receiverQualifiedAddress = receiverQualifiedAddress ;
    }

    /**
     * This operation verifies that the sender and receiver addresses
     * exist in the system.
     *
     * @return  applicationResponse Status code specified in the interface
     * @exception  Exception.
     */
    public int performAddressRule() throws Exception
    {
       AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
       try {
           // The returned user number is discarded: this is only an existence check, and any
           // SQLException counts as the address not existing.
           addrRefTbl.getUserNoByAddressQualifierAddrStru(senderQualifiedAddress);
       } catch (SQLException sql)
       {
           // The sender is checked first, so when both addresses are missing the status is 14,
           // never 4.
           ICSLogger.info("Qualified sender address ["+ senderQualifiedAddress+"] does not exist in system, so rejecting document with status ["+14+"]");         
           return 14;
       }

       try {
       addrRefTbl.getUserNoByAddressQualifierAddrStru(receiverQualifiedAddress);
       } catch ( SQLException sql )
       {
        ICSLogger.info("Qualified Receiver address [" + receiverQualifiedAddress +"] not found in the system, so rejecting document with status [" + 4 +"]");
        return 4;
       }
       // 0 means both qualified addresses were found.
       return 0;
    }

    /**
     * Method to check if the user is allowed to send or not  
     * This method will do the following checks -
     * 1) Check if sender has an TR entry (for sending and receiving)
     * 2) In case there is no TR for a particular user,  
     *    - it will be rejected with status 2
     * 3) TA record is cretaed.
     *
     * @return  int Status code specified in the interface.
     * @exception  TradanetTRAuthorityException.
     */
    public int performTradingRule() throws TradanetTRAuthorityException
    {
       // Returns 2 when either local side's TR check gives 'N', 0 otherwise; any failure is
       // rethrown as TradanetTRAuthorityException.
       SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
       ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
       //Split address and qualifier 

       StringBuffer strbufSenderAddr = new StringBuffer() ;
       StringBuffer strbufSenderQual = new StringBuffer();
       
       // The split address part is what gets looked up and authorized below; the sender part is
       // the owner for the send-direction check.
       AddressUtilities.splitAddress( senderQualifiedAddress, strbufSenderAddr, strbufSenderQual) ;
       //senderQualifiedAddress is owner address

       StringBuffer strbufReceiverAddr = new StringBuffer();
       StringBuffer strbufReceiverQual = new StringBuffer();
       
       AddressUtilities.splitAddress( receiverQualifiedAddress, strbufReceiverAddr, strbufReceiverQual);
       //qualifiedReceiverAddress is partner address.

       String APRF = userSessionData.getApplicationReference();  
       //if any APRF is set for TRADANET document overwrie it.
       if (userSessionData.getTradanetApplicationReference() != null) {
           // A Tradanet application reference, when present, replaces the general one for both TR
           // checks.
           APRF = userSessionData.getTradanetApplicationReference();
       }
       char direction  = 'S';
       char dataType   = userSessionData.getDataType();
       long lReceiverUserNo = 0;
       long lSenderUserNo = 0;
       try
       {
           AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
           // These lookups use the unqualified address part, unlike performAddressRule, which
           // passes the full qualified string.
           lSenderUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(strbufSenderAddr.toString());
           lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(strbufReceiverAddr.toString());
           boolean bSenderLocal = AddressUtilities.isLocalAddress(strbufSenderAddr.toString());
           //Sender address shouldn't be a COntrol Flow service user.
           UsersTableHelper usersTableHelper = new UsersTableHelper();
           boolean bSenderLocalRemote = usersTableHelper.isLocalUserWithRemoteService(lSenderUserNo);
           ICSLogger.debug("Sender user number [" + lSenderUserNo + "] is Local [" + bSenderLocal + "] and Local remote ["+bSenderLocalRemote+"]");                      
           // Only a local sender without a remote Control Flow service gets a send-direction TR
           // check; any other sender skips it.
           if (bSenderLocal && !bSenderLocalRemote)
           {           
               TradanetTRAuthority tradanetAuthority = new TradanetTRAuthority();
               char authType = tradanetAuthority.authorize(strbufSenderAddr.toString(),strbufReceiverAddr.toString(),APRF,direction,dataType);
               ICSLogger.debug("Owner Address [" + strbufSenderAddr +"] Partner Address ["+strbufReceiverAddr+"] APRF ["+APRF+"] Direction ["+direction+"] Data type ["+dataType+"] TR Authorized as ["+authType+"]"); 
               userSessionData.setSendTRType(authType);
               // 'N' rejects with status 2 before the receiver is checked and before any trade
               // authorization is stored.
               if ( authType  == 'N') {
                   return 2;
               }
           }
           
           boolean bReceiverLocal = AddressUtilities.isLocalAddress(strbufReceiverAddr.toString());
           //Receiver address shouldn't be a COntrol Flow service user.
           boolean bReceiverLocalRemote = usersTableHelper.isLocalUserWithRemoteService(lReceiverUserNo);
           // For the receive check the roles swap: the receiver is the owner and the sender the
           // partner.
           direction  = 'R';
           ICSLogger.debug("Receiver Address [" + strbufReceiverAddr +"] is Local [" + bReceiverLocal + "] and Local remote ["+bReceiverLocalRemote+"]");              
           if (bReceiverLocal && !bReceiverLocalRemote)
           {
               TradanetTRAuthority tradanetAuthority = new TradanetTRAuthority();
               char authType = tradanetAuthority.authorize(strbufReceiverAddr.toString(), strbufSenderAddr.toString(),APRF,direction,dataType);
               ICSLogger.debug("Owner Address [" + strbufReceiverAddr +"] Partner Address ["+strbufSenderAddr+"] APRF ["+APRF+"] Direction ["+direction+"] Data type ["+dataType+"] TR Authorized as ["+authType+"]");
               userSessionData.setReceiveTRType(authType);
               if ( authType  == 'N') {
                   return 2;
               }
           }
           // Reached only when both TR checks passed or were skipped, so a rejected document never
           // gets a trade authorization.
           TradeAuthorization tradeAuthorization = new TradeAuthorization(strbufSenderAddr.toString(),strbufSenderAddr.toString(),strbufReceiverAddr.toString(),strbufReceiverQual.toString());
           //Tradanet to Tradanet authorization
           tradeAuthorization.setAuthorizationType(7);
           // The sender pays for send; the receiver pays for receive, MStore and dialout.
           tradeAuthorization.getPartnership().setWhoPaysSend(eTradingRel.SENDER);
           tradeAuthorization.getPartnership().setWhoPaysReceive(eTradingRel.RECEIVER);
           tradeAuthorization.getPartnership().setWhoPaysMStore(eTradingRel.RECEIVER);
           tradeAuthorization.getPartnership().setWhoPaysDialout(eTradingRel.RECEIVER);
           userSessionData.setTradeAuthorization( tradeAuthorization );
           
       }
       catch (Throwable ex )
       {
           // Every failure, including runtime errors, ends here; the cause is only logged and is
           // not chained to the thrown exception.
           ICSLogger.error("Unable to perform Tradanet to Tradnet rule for sender Address [" + strbufSenderAddr+"] Receiver address ["+strbufReceiverAddr+"] APRF ["+APRF+"] Direction ["+direction+"], failed with SQLException.",ex);
           throw new TradanetTRAuthorityException( "Unable to perform TRADANET to TRADANET TR rule" );
       }
       
       return 0;
    }
}
