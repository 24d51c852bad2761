package com.selravia.ics.tp;

import com.selravia.ics.exceptions.TradingAuthorityException;

/**
 * public interface TradingAuthorityInterface knows who is allowed to trade
 * with whom.
 */

public interface TradingAuthorityInterface {

    /**
    *  @param senderId   Address of sender.
    *  @param senderQualifier   Qualifier for sender address.
    *  @param receiverId   Address of receiver.
    *  @param receiverQualifier   Qualifier for receiver address.
    *
    *  @return TradeAuthorization holding the result of the authorization.
    *
    *  @exception TradingAuthorityException
    */
  TradeAuthorization authorize(String senderId,
                               String senderQualifier,
                               String receiverId,
                               String receiverQualifier)
                                  throws TradingAuthorityException;
    /**
    *  @param senderId   Address of sender.
    *  @param senderQualifier   Qualifier for sender address.
    *  @param receiverId   Address of receiver.
    *  @param receiverQualifier   Qualifier for receiver address.
    *  @param envelopeType String indicating the type of envelope
    *  @param documentType String indicating type of document within envelope.
    *
    *  @return TradeAuthorization holding the result of the authorization.
    *
    *  @exception TradingAuthorityException
    */
    TradeAuthorization authorize(String senderId,
                               String senderQualifier,
                               String receiverId,
                               String receiverQualifier,
                                                               String envelopeType,
                               String documentType)
                                  throws TradingAuthorityException;
}
