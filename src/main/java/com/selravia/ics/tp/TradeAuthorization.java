package com.selravia.ics.tp;

import edi2k.admin.ETradingRel;
import edi2k.admin.eAddress;
import edi2k.admin.eTradingRel;
import edi2k.admin.ediexp.EdiExpAddress;

import java.io.Serializable;

/**
*
*  Class TradeAuthorization represents the authorization to do business
*  from a sender to a receiver, together with who pays for what, the
*  auto-forwarding settings and the element and subelement separators.
*
*/
public class TradeAuthorization implements Serializable {

  /**
   * Marked transient, so default serialization skips it and a deserialized instance has no
   * partnership. Only the authorization type, the auto-forward document type and the separators
   * survive a round trip.
   */
  private transient eTradingRel partnership;

  /**
   * Transient like partnership, so a deserialized instance has no auto-forward address.
   */
  private transient eAddress autoForwardAddress;
  private String autoForwardDocumentType;

  private byte byteElementSeparator;
  private byte byteSubelementSeparator;

  /**
   * setAuthorizationType accepts only the values 2 to 7 below. Any other value, including 0, is
   * stored as NO_AUTHORIZATION.
   */
  public static final int NO_AUTHORIZATION             = 1;

  public static final int EXPLICIT_AUTHORIZATION       = 2;

  public static final int GROUP_AUTHORIZATION          = 3;

  public static final int OPEN_AUTHORIZATION           = 4;

  public static final int LOOPBACK_AUTHORIZATION       = 5;

  // Shares its value with LOOPBACK_AUTHORIZATION.
  public static final int INTERCONNECT_AUTHORIZATION   = 5;

  public static final int BATCHADMIN_AUTHORIZATION     = 6;

  public static final int TRADANET_AUTHORIZATION =  7;

  private int authorizationType;

  /**
   * Create a TradeAuthorization with default values: no authorization,
   * empty sender and receiver addresses, no auto-forwarding and zero
   * separators.
   */
  private TradeAuthorization() {
      // Set default values.
      setAuthorizationType(NO_AUTHORIZATION);
      // Both address holders must exist before the four-argument constructor runs its setters,
      // because those setters dereference getAddress() and getPartner().
      partnership = new ETradingRel();
      EdiExpAddress header = new EdiExpAddress();
      header.setAddress(null);
      header.setQualifier(null);
      partnership.setAddress(header);
      // A second object is needed here. Reusing the first would make the receiver setters
      // overwrite the sender's address and qualifier.
      header = new EdiExpAddress();
      header.setAddress(null);
      header.setQualifier(null);
      partnership.setPartner(header);

      setAutoForwardAddress(null);
      setAutoForwardDocumentType(null);

      setElementSeparator((byte)0);
      setSubelementSeparator((byte)0);
  }

  /**
   * Set up a TradeAuthorization for the given sender and receiver
   * addresses and qualifiers.
   */
  public TradeAuthorization(String senderId, String senderQualifier,
                            String receiverId, String receiverQualifier) {
    // Must come first, so the partnership and its two address holders exist before the setters
    // below use them.
    this();
    setSenderId(senderId);
    setSenderQualifier(senderQualifier);
    setReceiverId(receiverId);
    setReceiverQualifier(receiverQualifier);
  }

  /**
   * Set up a TradeAuthorization.  Actually just calls the longer
   * argument list constructor after padding the qualifiers with nulls.
   */
  public TradeAuthorization(String senderId, String receiverId) {
    // Both qualifiers end up null rather than empty.
    this(senderId,null,receiverId,null);
  }


  /**
   * Create a TradeAuthorization by copying fields from toBeCopied.
   */
  public TradeAuthorization(TradeAuthorization toBeCopied) {
      // Builds new address holders instead of calling this(), so the copy shares no sender or
      // receiver address object with the source. toBeCopied and its partnership must be non-null.
      partnership = new ETradingRel();
      partnership.setAddress(new EdiExpAddress());
      partnership.setPartner(new EdiExpAddress());

      setSenderId(toBeCopied.getSenderId());
      setSenderQualifier(toBeCopied.getSenderQualifier());
      setReceiverId(toBeCopied.getReceiverId());
      setReceiverQualifier(toBeCopied.getReceiverQualifier());

      partnership.setWhoPaysSend(toBeCopied.getPartnership().whoPaysSend());
      partnership.setWhoPaysReceive(toBeCopied.getPartnership().whoPaysReceive());
      partnership.setWhoPaysMStore(toBeCopied.getPartnership().whoPaysMStore());
      partnership.setWhoPaysDialout(toBeCopied.getPartnership().whoPaysDialout());
      // Goes through the setter, so an out-of-range type in the source becomes NO_AUTHORIZATION in
      // the copy.
      setAuthorizationType(toBeCopied.getAuthorizationType());

      // Plain reference assignment, so the copy and the source hold the same eAddress object.
      setAutoForwardAddress(toBeCopied.getAutoForwardAddress());
      setAutoForwardDocumentType(toBeCopied.getAutoForwardDocumentType());

      setElementSeparator(toBeCopied.getElementSeparator());
      setSubelementSeparator(toBeCopied.getSubelementSeparator());
  }

  /**
   * Modify the sender address.
   */
  public void setSenderId(String senderId) {
    // The partnership's address is the sender and its partner is the receiver, as the getters and
    // toString show.
    partnership.getAddress().setAddress(senderId);
  }

  /**
   * Get the sender address.
   */
  public String getSenderId() {
    return partnership.getAddress().getAddress();
  }


  /**
   * Modify the sender qualifier.
   */
  public void setSenderQualifier(String senderQualifier) {
    partnership.getAddress().setQualifier(senderQualifier);
  }

  /**
   * Return sender qualifier.
   */
  public String getSenderQualifier() {
    return partnership.getAddress().getQualifier();
  }


  /**
   * Modify the receiver ID.
   */
  public void setReceiverId(String receiverId) {
    partnership.getPartner().setAddress(receiverId);
  }

  /**
   * Return the receiver ID.
   */
  public String getReceiverId() {
    return partnership.getPartner().getAddress();
  }

  /**
   * Modify the receiver qualifier.
   */
  public void setReceiverQualifier(String receiverQualifier) {
     partnership.getPartner().setQualifier(receiverQualifier);
  }

  /**
  * Return the receiver qualifier.
  */
  public String getReceiverQualifier() {
    return partnership.getPartner().getQualifier();
  }




  /**
   * Update the TradeAuthorization type field; unknown values become
   * NO_AUTHORIZATION.
   */
  public void setAuthorizationType(int authorizationType) {
    // INTERCONNECT_AUTHORIZATION has no case of its own. It equals LOOPBACK_AUTHORIZATION, and a
    // second label with the same value would not compile. NO_AUTHORIZATION reaches the default,
    // which stores the same value.
    switch (authorizationType) {
      case EXPLICIT_AUTHORIZATION:
      case GROUP_AUTHORIZATION:
      case OPEN_AUTHORIZATION:
      case LOOPBACK_AUTHORIZATION:
      case BATCHADMIN_AUTHORIZATION:
      case TRADANET_AUTHORIZATION: {
        this.authorizationType = authorizationType;
      } break;

      default: {
        this.authorizationType = NO_AUTHORIZATION;
      }

    }
  }

  /**
   * Return the TradeAuthorization type
   */
  public int getAuthorizationType() {
    return authorizationType;
  }

  /**
   * Retrieve authorizationType (previously updated via setAuthorizationType)
   * as a human-readable String.
   * @return String describing authorizationType field.
   */
  public String getAuthorizationTypeString() {
    String returnValue;

    // Uses literals, so 5 always prints as LOOPBACK_AUTHORIZATION, even when
    // INTERCONNECT_AUTHORIZATION was set. Values stored through setAuthorizationType never reach
    // the default.
    switch(authorizationType) {
      case 1:
        returnValue = "NO_AUTHORIZATION";
        break;
      case 2:
        returnValue = "EXPLICIT_AUTHORIZATION";
        break;
      case 3:
        returnValue = "GROUP_AUTHORIZATION";
        break;
      case 4:
        returnValue = "OPEN_AUTHORIZATION";
        break;
      case 5:
        returnValue = "LOOPBACK_AUTHORIZATION";
        break;
      case 6:
        returnValue = "BATCHADMIN_AUTHORIZATION";
        break;
      case 7:
        returnValue = "TRADANET_AUTHORIZATION";
        break;
      default:
        returnValue = "(invalid value)";
    }

    return returnValue;
  }


  /**
   * Test whether trading is authorized or not.
   */
  public boolean isTradeAuthorized() {

    // Every type except NO_AUTHORIZATION counts as authorized, including loopback/interconnect and
    // batch admin.
    if (authorizationType == NO_AUTHORIZATION)
      return false;

    return true;
  }

  /**
   * Return the partnership.
   */
  public eTradingRel  getPartnership() {        return partnership;  }

  /**
   * Return the auto forward address information, if any.
   */
  public eAddress getAutoForwardAddress() { return autoForwardAddress; }

  /**
   * Set the auto forward address.
   */
  public void setAutoForwardAddress(eAddress updateWith) {
    autoForwardAddress = updateWith;
  }


  /**
   * Return the auto forward document type, if any.
   */
  public String getAutoForwardDocumentType() { return autoForwardDocumentType; }

  /**
   * Set the auto forward document type.
   */
  public void setAutoForwardDocumentType(String updateWith) {
    autoForwardDocumentType = updateWith;
  }


  /**
   * Provide a readable, brief form of the auto-forwarding information.
   *
   * @return String giving autoForwardAddress and autoForwardDocumentType
   *   together with a summary word for the latter (assuming autoForwarding
   *   is set -- otherwise "(not selected)").
   */
  public String getAutoForwardString() {
    String returnValue;

    // A missing address gives "(not selected)" even when a document type is set.
    if (getAutoForwardAddress() == null) {
      returnValue = "(not selected)";
    } else {
      returnValue = getAddressString(getAutoForwardAddress());
      // A null document type means forwarding applies to every document type.
      if(getAutoForwardDocumentType() != null) {
        returnValue +=  " for document type " +
                          getAutoForwardDocumentType();
      } else {
        returnValue += " for all document types";
      }
    }
    return returnValue;
  }



  /**
   * Store the byte separating elements.
   * @param separator Separator byte value.
   */
  public void setElementSeparator(byte separator) {
    // Any byte is stored unchecked. Both separators default to 0.
    byteElementSeparator = separator;
  }

  /**
  * Return the byte separating elements.
  * @return Separator byte value.
  */
  public byte getElementSeparator() {
    return byteElementSeparator;
  }

  /**
   * Store the byte separating subelements.
   * @param separator Separator byte value.
   */
  public void setSubelementSeparator(byte separator) {
    byteSubelementSeparator = separator;
  }

  /**
   * Return the byte separating subelements.
   * @return Separator byte value.
   */
  public byte getSubelementSeparator() {
    return byteSubelementSeparator;
  }


  /**
   * Describe the TradeAuthorization on several lines, for debugging.
   *
   * @return  String whose contents can be displayed to the user directly.
   */
  @Override
  public String toString() {
    String returnValue;

    // Null payers print as "(null)" through getPayerString rather than failing.
    returnValue =
      "TradeAuthorization------\n" +
      "  Sender:             " + getAddressString(getPartnership().getAddress()) + "\n" +
      "  Receiver id:        " + getAddressString(getPartnership().getPartner()) + "\n" +
      "  Authorization type: " + getAuthorizationTypeString() + "\n"    +
      "  Auto-forwarding:    " + getAutoForwardString() + "\n"          +
      "  Pays for send:      " + getPayerString(getPartnership().whoPaysSend()) + "\n" +
      "  Pays for recieve:   " + getPayerString(getPartnership().whoPaysReceive()) + "\n" +
      "  Pays for storage:   " + getPayerString(getPartnership().whoPaysMStore()) + "\n" +
      "  Pays for dialout:   " + getPayerString(getPartnership().whoPaysDialout());

      return returnValue;
  }


  /**
   * Display an eAddress in a simple human-readable form.
   *
   * @param address   eAddress describing the address.
   * @return String with user readable format.
   */
  public static String getAddressString(eAddress address) {
    String returnValue;

    if(address == null) {
      returnValue = "(null)";
    } else {
      // Two spaces separate the parts. For example, address "ABC" with qualifier "01" gives "ABC
      // qualifier: 01". A null address string is concatenated as "null".
      returnValue = address.getAddress();

      if (address.getQualifier() == null) {
        returnValue += "  (qualifier null)";
      } else {
          returnValue += "  qualifier: " + address.getQualifier();
      }
    }

    return returnValue;
  }


  /**
   * Describe whether the sender or receiver pays, or that it doesn't apply.
   *
   * @param payer   eTradingRel.Payer indicating who pays (or that
   *                it doesn't apply).
   * @return String with user readable format.
   */
  public static String getPayerString(eTradingRel.Payer payer) {
    String returnValue;

    // Checked first because calling equals on a null payer would throw.
    if(payer == null) {
      returnValue = "(null)";
    } else if (payer.equals(eTradingRel.SENDER)) {
      returnValue = "Sender";
    } else if (payer.equals(eTradingRel.RECEIVER)) {
      returnValue = "Receiver";
    } else if (payer.equals(eTradingRel.NOTAPPLICABLE)) {
      returnValue  = "Not applicable";
    } else {
      returnValue  = "(invalid value)";
    }

    return returnValue;
  }

}
