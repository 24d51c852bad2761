package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

/**
 * Class to store TRList item info.
 * @see com.selravia.ics.api.ListingService
 */
public class TRListItem implements Serializable {
	
  static final long serialVersionUID = 2003070200000000000l;

  private String ownedAddress;
  private String partnerAddress;
  private String aprf;
  private int    direction;
  private int    sendCharges;
  private int    receiveCharges;
  private int    storageCharges;
  private int    connectCharges;
  private int    validityCode;

  /**
   * Undefined direction or billing party
   */
  public static final int C_UNDEFINED  = 0;
  
  /**
   * This mailbox will be used to send (and receive ) data though Connect network
   * @see #getDirection()
   */
  public static final int C_SENDER     = 1;
  
  /**
   * This mailbox will be used to receive (and send ) data though Connect network
   * @see #getDirection()
   */
  public static final int C_RECEIVER   = 2;
  
  /**
   * Default constructor.
   */
  public TRListItem() {
  }

  /**
   * Creates a TRListItem from an individual Trading Relationship.
   * 
   * @param segmentData data received from the message listing
   * @param elementSeparator byte element separator value
   * @param subElementSeparator byte sub-element separator value
   */
  public TRListItem(String segmentData, byte elementSeparator, byte subElementSeparator) {
    // elementNumber counts separators seen so far. Text before the first separator is element 0
    // and is skipped.
    int elementNumber = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd:HHmmss");
    sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));

    String elemSep = "" + (char) elementSeparator;
    // Returning separators as tokens is what lets the loop count elements. Consecutive separators
    // yield no token, so an empty element leaves its field at null or 0. For example, with '*' as
    // separator, "X*S*PARTNER*APP*1*OWNED*SRSR" gives direction C_SENDER, partner "PARTNER", aprf
    // "APP", validity 1, owned "OWNED", and charges C_SENDER, C_RECEIVER, C_SENDER, C_RECEIVER.
    StringTokenizer tokenizer = new StringTokenizer(segmentData, elemSep, 
                                                    true);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (token.equals(elemSep))
        elementNumber++;
      else {
        // Elements after the sixth are ignored.
        switch (elementNumber) {
          case 1: // direction
            this.direction = getDirectionCode(token);
            break;
          case 2: // partnerAddress
            this.partnerAddress = token;
            break;
          case 3: // application reference
            this.aprf = token;
            break;
          case 4: // validity code
            try { 
              // A non-numeric value becomes 4. A missing element leaves 0.
              this.validityCode = Integer.parseInt(token); 
            }
            catch (Exception e) { this.validityCode = 4; }
            break;
          case 5: // ownedAddress
            this.ownedAddress = token;
            break;
          case 6: // billing options
            // One character per billing field, in send, receive, storage, connect order. A shorter
            // token leaves the remaining charges at 0, which is C_UNDEFINED.
            int tokLength = token.length();
            if (tokLength >= 1) 
              this.sendCharges = getDirectionCode(token.charAt(0));
            if (tokLength >= 2) 
              this.receiveCharges = getDirectionCode(token.charAt(1));
            if (tokLength >= 3) 
              this.storageCharges = getDirectionCode(token.charAt(2));
            if (tokLength >= 4) 
              this.connectCharges = getDirectionCode(token.charAt(3));
            break;
        } // end -- switch
      } // end -- else
    }   // end -- while loop for data tokens
  }     // end -- constructor 

  /**
   * Converts a trading relationship item to a String format
   * @return the String representation of the trading relationship item
   */
  public String toString() {
    StringBuffer sbTmp = new StringBuffer();

    sbTmp.append("direction="); sbTmp.append(direction);
    sbTmp.append(", partnerAddress="); sbTmp.append(partnerAddress);
    sbTmp.append(", ownedAddress="); sbTmp.append(ownedAddress);
    sbTmp.append(", aprf="); sbTmp.append(aprf);
    sbTmp.append(", sendCharges="); sbTmp.append(sendCharges);
    sbTmp.append(", receiveCharges="); sbTmp.append(receiveCharges);
    sbTmp.append(", storageCharges="); sbTmp.append(storageCharges);
    sbTmp.append(", connectCharges="); sbTmp.append(connectCharges);

    return sbTmp.toString();
  }

  /**
   * Returns the message direction of the trading relationship
   * @see #C_SENDER
   * @see #C_RECEIVER
   */
  public int getDirection()  { return this.direction; }
  /**
   * Returns the owned address of the trading relationship
   * @return String containing the owned address 
   */
  public String getOwnedAddress()   { return this.ownedAddress; }
  /**
   * Returns the partner address of the trading relationship
   * @return String containing the partner address 
   */
  public String getPartnerAddress() { return this.partnerAddress; }

  /**
   * Returns the application reference field value. This is reserved
   * for use by the Data Exchange Network when a file is sent
   * through this trading relationship. For a wildcard trading relationship
   * this field will be blank. This field can be used while listening 
   * for data from the Data Exchange Network.
   * @return String containing the APRF field value
   * @see ReceiveService
   * @see ListenService
   */
  public String getAPRF()           { return this.aprf; }

  /**
   * Returns the Send Charges billing option.  This value indicates
   * who pays for file sends (C_SENDER / C_RECEIVER / C_UNDEFINED).
   * @return int indicating the Send Charges billing option for the
   * trading relationship.
   * @see SendOptionData
   * @see SendService
   */
  public int sendChanges()          { return this.sendCharges; }

  /**
   * Returns the Receive Charges billing option.  This value indicates
   * who pays for receiving data (C_SENDER / C_RECEIVER / C_UNDEFINED).
   * @return int indicating the Receive Charges billing option for the
   * trading relationship
   * @see SendOptionData
   * @see ReceiveService 
   */
  public int receiveCharges()       { return this.receiveCharges; }

  /**
   * Returns the Storage Charges billing option.  This value indicates
   * who pays for storing data (C_SENDER / C_RECEIVER / C_UNDEFINED).
   * @return int indicating the Storage Charges billing option for the 
   * trading relationship
   * @see SendOptionData
   */
  public int storageCharges()       { return this.storageCharges; }

  /**
   * Returns the Connect Charges billing option.  This value indicates
   * who pays for Connect network charges (C_SENDER / C_RECEIVER /
   * C_UNDEFINED).
   * @return int indicating the Connect Charges billing option for 
   * the trading relationship.
   * @see SendOptionData
   */
  public int connectCharges()       { return this.connectCharges; }

  /**
   * Returns the validity code value.
   * @return the validity code, or 4 if it could not be parsed
   */
  public int getValidityCode() { return this.validityCode; }

  /**
   * Only the first character counts, so "SX" gives C_SENDER. Null or empty gives 0.
   */
  private int getDirectionCode(String s) {
    if (s != null && s.length() >= 1)
      return getDirectionCode(s.charAt(0));
    return 0;
  }  // end -- getDirectionCode()

  private int getDirectionCode(char c) {
    // Every character other than 'S' or 'R', blank included, gives C_UNDEFINED.
    if  (c == 'S') return C_SENDER;
    else if (c == 'R') return C_RECEIVER;
    else return 0;
  }  // end -- getDirectionCode()
  
}   // end -- class TRListItem
