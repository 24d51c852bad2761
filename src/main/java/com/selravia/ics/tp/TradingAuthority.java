/*
 * Decides whether one sender address may trade with one receiver address, and returns a
 * TradeAuthorization holding the outcome type and who pays for send, receive, storage and dialout.
 * The authorize overloads try, in order, batch admin, explicit, group, open and same-address
 * checks, stopping at the first match. Nulls become empty strings, and failures from the database
 * helpers are rethrown as TradingAuthorityException. A static test result, once installed through
 * testUsing, is shared by every instance and makes authorize skip every lookup.
 */
package com.selravia.ics.tp;

import com.selravia.ics.exceptions.TradingAuthorityException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.BatchAdminTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.AddressUtilities;

import edi2k.admin.eTradingRel;

import java.sql.SQLException;

/**
 * Class TradingAuthority knows who is allowed to transact with whom.  It
 * checks for batch admin, explicit, group, open and loopback trades in
 * that order.
 */

public class TradingAuthority
implements TradingAuthorityInterface {

  // When set through testUsing, authorize returns this result instead of
  // looking anything up.
  private static TradeAuthorization testResult = null;

  /**
   * Lookup helper for the explicit, group and partnership checks; authorize calls setUp before the
   * explicit lookup, and its finally block calls tearDown.
   */
  private PartnershipQuery query;

  /**
   * Private, so instances come only from getInstance.
   */
  private TradingAuthority() {
    query = PartnershipQuery.getInstance();
  }

  /**
   * Delegates unchanged to the four-argument authorize.
   */
  public TradeAuthorization authorizeTrade(String senderId,
                                           String senderQualifier, 
                                           String receiverId,
                                           String receiverQualifier)
     throws TradingAuthorityException {
     
     return authorize(senderId, senderQualifier, receiverId, receiverQualifier);
  }

  /**
   * Delegates unchanged to the six-argument authorize.
   */
  public TradeAuthorization authorizeTrade(String senderId,
                                           String senderQualifier,
                                           String receiverId,
                                           String receiverQualifier,
                                                         String envelopeType,
                                           String documentType)
     throws TradingAuthorityException {
     
     return authorize(senderId, senderQualifier, receiverId, receiverQualifier, envelopeType, documentType);
  }

  /**
   * Each call builds a new TradingAuthority, though all of them see the same static testResult.
   */
  public static TradingAuthority getInstance() {
    return new TradingAuthority();
  }


  /**
   * Decide whether the sender may trade with the receiver.
   *
   * @exception TradingAuthorityException default exception thrown.
   */
  public TradeAuthorization authorize(String senderId,
                                      String senderQualifier,
                                      String receiverId,
                                      String receiverQualifier,
                                      String envelopeType,
                                      String documentType)
             throws TradingAuthorityException {

    // The installed test object itself is updated with these ids and returned, so every caller
    // gets the same object, each call overwriting the ids from the previous one.
    if (testResult != null) {
      // See comment at testResult declaration
      testResult.setSenderId(senderId);
      testResult.setSenderQualifier(senderQualifier);
      testResult.setReceiverId(receiverId);
      testResult.setReceiverQualifier(receiverQualifier);
      return testResult;
    }

    // Treat null values as empty strings.
    if (senderId == null) {
       senderId = ""; 
    }
    if (senderQualifier == null) {
       senderQualifier = ""; 
    }
    if (receiverId == null) {
       receiverId = ""; 
    }
    if (receiverQualifier == null) {
       receiverQualifier = ""; 
    }


    // The new authorization starts as NO_AUTHORIZATION with empty payer settings; the empty-string
    // replacements above let the equals checks further down run without a null check.
    TradeAuthorization tradeAuthorization = new TradeAuthorization(senderId,
                                                              senderQualifier,
                                                              receiverId,
                                                              receiverQualifier);

    try {
      boolean authorized = false;

      //  See if it is a BatchAdmin trade.
      try {

         // A batch admin address on either side is enough; each side is checked as its id combined
         // with its qualifier.
         if(BatchAdminTableHelper.isBatchAdminAddress(AddressUtilities.combineAddress(senderId, senderQualifier)) ||
            BatchAdminTableHelper.isBatchAdminAddress(AddressUtilities.combineAddress(receiverId, receiverQualifier))) {
          authorized = true;
          tradeAuthorization.setAuthorizationType(TradeAuthorization.BATCHADMIN_AUTHORIZATION);
          ICSLogger.debug("TradingAuthority authorized a batchadmin partnership trade");
        }
      } catch (Exception ex) {
        // Any exception from the batch admin check is wrapped, with its text appended to the
        // message.
        throw new TradingAuthorityException("TradingAuthority encountered an error trying to authorize batchadmin trade.  Error: " + ex);
      }

      // look for an EXPLICIT trade authorization.
      if (!authorized) {
        try {
           // Reached only when the batch admin check failed, so a batch admin trade never calls
           // setUp, although the finally block still calls tearDown.
           query.setUp();
        } catch (Exception e) {
           throw new TradingAuthorityException("failure in ParntershipQuery.setUp(): " + e);
        }

          try {
            // When this returns true, the type and payers on tradeAuthorization are left as the
            // lookup set them; this method changes none of them on that path.
            authorized = query.explicitLookup(tradeAuthorization, envelopeType, documentType);
          } catch (SQLException e) {
             throw new TradingAuthorityException("failure in PartnershipQuery.explicitLookup(): " + e);
          }

        if (authorized) {
          ICSLogger.debug("TradingAuthority authorized an explicit partnership trade");
        } else {

          // look for a GROUP trade authorization.
          try {
            // Tried only after the explicit lookup returns false.
            authorized = query.groupLookup(tradeAuthorization, envelopeType, documentType);
          } catch (SQLException e) {
             throw new TradingAuthorityException("failure in PartnershipQuery.groupLookup(): " + e);
          }

          if (authorized) {
            ICSLogger.debug("TradingAuthority authorized a group partnership trade");
          } else {

              //  OPEN_AUTHORIZATION
            //  allowed when the sender address type is 'S' or 'B'
            //  and the receiver address type is 'B'

            try {
              // Open trade needs sender address type 'S' or 'B' and receiver address type 'B'; for
              // example, sender 'S' with receiver 'S' falls through to the same-address check.
              AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
               char chAddressType = addrRefTblHlpr.getAddressType(senderId, senderQualifier);
               // check the address type of the sender address
               if(chAddressType == 'S' || chAddressType == 'B')
               {  // check the address type of the receiver address
                  chAddressType = addrRefTblHlpr.getAddressType(receiverId, receiverQualifier);
                  if(chAddressType == 'B')
                  {
                     // Open trade fixes payers: the sender pays for send, the receiver for
                     // receive, storage and dialout.
                     tradeAuthorization.setAuthorizationType(TradeAuthorization.OPEN_AUTHORIZATION);

                     // SENDER pays for send
                     tradeAuthorization.getPartnership().setWhoPaysSend(eTradingRel.SENDER);

                     // the receiver pays the other costs
                     tradeAuthorization.getPartnership().setWhoPaysReceive(eTradingRel.RECEIVER);
                     tradeAuthorization.getPartnership().setWhoPaysMStore(eTradingRel.RECEIVER);
                     tradeAuthorization.getPartnership().setWhoPaysDialout(eTradingRel.RECEIVER);

                     ICSLogger.debug("TradingAuthority authorized an open partnership trade");
                    authorized = true;

                  }
              }
            } // end try
            catch(SQLException sqle) {
               // Only the message of the SQL error is kept, unlike the other wrapped failures.
               throw new TradingAuthorityException(sqle.getMessage());
            }

            if (!authorized) {
              // see if they are  the same ID
              if (senderId.equals(receiverId)
                  && (senderQualifier.equals(receiverQualifier))) {
                // Id and qualifier must both match, for example "ABC"/"ZZ" to "ABC"/"ZZ"; the
                // sender then pays all four costs, and because INTERCONNECT shares its value with
                // LOOPBACK, the type string reads LOOPBACK_AUTHORIZATION.
                tradeAuthorization.setAuthorizationType(TradeAuthorization
                    .INTERCONNECT_AUTHORIZATION);
                tradeAuthorization.getPartnership().setWhoPaysSend(eTradingRel.SENDER);
                tradeAuthorization.getPartnership().setWhoPaysReceive(eTradingRel.SENDER);
                tradeAuthorization.getPartnership().setWhoPaysMStore(eTradingRel.SENDER);
                tradeAuthorization.getPartnership().setWhoPaysDialout(eTradingRel.SENDER);

              } else {
                ICSLogger.debug("TradingAuthority declined to authorize trade");
                // Restates the default type so the result is NO_AUTHORIZATION however the earlier
                // steps left it.
                tradeAuthorization.setAuthorizationType(TradeAuthorization.NO_AUTHORIZATION);
              }
            }
          }
        }
      }
    }  finally {
         // Runs on success and on every thrown exception after the authorization object is built.
         if (query != null) {
            query.tearDown();
         }
   } // end finally

    return tradeAuthorization;
  }

  public TradeAuthorization authorize(String senderId, String senderQualifier,
                                      String receiverId, String receiverQualifier)
             throws TradingAuthorityException {

    // Empty envelope and document types are passed to the lookups.
    return authorize(senderId, senderQualifier, receiverId, receiverQualifier, "",
                     "");
  }

  public void testUsing(TradeAuthorization testResult) {
    // Stores a copy, so later changes to the caller's object do not reach authorize; the copy
    // stays installed for all instances until replaced.
    TradingAuthority.testResult = new TradeAuthorization(testResult);
  }

  public boolean explorePartnership(TradeAuthorization ta) throws TradingAuthorityException {
     boolean result=false;
     try {
      // Calls neither setUp nor tearDown on the query, unlike authorize.
      result = query.explorePartnership(ta);
     } catch (SQLException e) {
       throw new TradingAuthorityException("failure to explore partnership: " + e);
     }
     return result;
  }


}
