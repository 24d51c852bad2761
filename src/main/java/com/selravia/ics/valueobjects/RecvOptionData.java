package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The Options Data
 */
public class RecvOptionData implements Serializable {
  /**
   * Fixed serialVersionUID, so instances serialized earlier still deserialize after compatible
   * field changes. Changing this value makes those earlier streams fail to deserialize.
   */
  static final long serialVersionUID = 2003070200000000000L;

  private String[] senderAddress;            // Sender Addresses, default edi ID translation
  private String[] receiverAddress;          // Receiver Addresses, default edi ID translation
  private String[] sendrecvAddress;          // Sender or Receiver, default edi ID translation

  private String[] mfiles;                   // Mfiles for ICS default media translation

  private String[] ilogs;                    // Ilogs to be evaluated

  private String[] serviceRef;               // For Internal Use Only


  private byte[] interchangeSeperator;      // If there are multiple interchanges in file,
                                                // delimiting text in between them ; should not contain the
                                                // segment terminator

  private byte[] segmentTerminator;           // Override default segment terminator, optional, if not entered,
                                                // use the format specification as installed in profile
  private int maxRecLength;                  // maxRecLength ( 0 ) accept record of any length ( default )
                                                // maxRecLength ( > 0 ) accept record with specified length
  private int maxInterchanges;               // max Interchanges per file

  /**
   * The pad and append flags are Boolean objects rather than primitives, so null can record "not
   * set". Each has a boolean accessor that treats null as false.
   */
  private Boolean padBlock;
  private Boolean padInterchange;
  private Boolean appendSegTerm;               // append segterm to lines if missing for Segmented Files
                                                  // This is always applicable

  private Boolean appendSegTermAll;            // append segterm to all lines if missing
                                                  // for Segmented Files
                                                  // Used when custom records are extracted from
                                                  // source ( usually in flat file format )
  
  private boolean  allowSegTermTranslation       = true;   // For extracting segments from source


  private boolean  allowElementSeparatorTranslation = true;

  //By default, sub-element separator translation always allowed.
  private boolean  allowSubElementSeparatorTranslation = true;

  private String aprf;                     // APRF Name, optional, if not entered, use profile
                                                // definition

  public final static int C_PADBLOCKRULE_NORMAL = 1;
  public final static int C_PADBLOCKRULE_TRUNCATE = 2;
  /**
   * Stays at C_PADBLOCKRULE_NORMAL unless setPadBlockRule receives one of the two defined rule
   * values.
   */
  private int padBlockRule = C_PADBLOCKRULE_NORMAL;

  public final static int C_PADICRULE_INDIVIDUAL = 1;
  public final static int C_PADICRULE_MULTIPLE = 2;
  /**
   * Stays at C_PADICRULE_INDIVIDUAL unless setPadInterchangeRule receives one of the two defined
   * rule values.
   */
  private int padInterchangeRule = C_PADICRULE_INDIVIDUAL;

  /**
   * Null means unset. useFixedLengthRecords() then returns false.
   */
  private Boolean fixedLengthRecords;      // Process the source as fixed Length Records;
                                                // this value overrides everything else

  private byte[] EOLTerminator;

  //the following elements separators will be applied only to xml 
  private byte[] elementSeparator;       // separator between elements within a segment 
  private byte[] subElementSeparator;    // separator between elements within an element 

  /**
   * Both flags default to true, so a new object is billable and uses ASCII unless the setters
   * change that.
   */
  private boolean  bIsBillable   = true; // Default is true, billable
  private boolean bAsciiCharSet   = true; // Default is true, ASCII charset

  private String[] rlog;                   // For Receiver Logon
  private String[] messageClass;    // For Subscribers

  /**
   * Null means unset. isExcludeMessageClass() treats that as false.
   */
  private Boolean excludeMessageClass;

  private boolean sortByControlNum;

  //If preReceive profile option for "Queue received message by Sender or Receiver" is selected, then
  //this would be true, otherwise false.
  private boolean orSenderReceiverAddresses;
  
  //Email for TDS: correlationID will be set if the correlationID header is present in incoming email
  //This ID is used in the notification for receivers
  private String correlationID = null;

  //Email for TDS: parentEventID will be set if the parentEventID header is present in incoming email
  //This ID is used in the notification for receivers
  private String parentEventID = null;


  /**
   * Constructs a RecvOptionData object.
   */
  public RecvOptionData() { }

  // Begin accessors
  /**
   * Sets the set of sender addresses.  Defaults to using EDI identifiers
   * Note default translation can be overridden by prepending the name
   * of the address translation method to address.
   * <BR>
   * For example
   * <UL>
   * <LI>G00011001<LI>
   * <LI>D96A:USQQ01<LI>
   * <LI>2.5.00000000_UREC:9100<LI>
   * <LI>FOO:CAOLV22J1001<LI>
   * </UL>
   * The G00011001 is treated as a EDI qualified Id by default.
   * The D96A:USQQ01 is treated as a Ddate:VERS123 string
   * The 2.4... is treated as a <Release>_<Id Qualifier>:<Id number>
   * FOO refers to a user created translation class where FOO=fully qualified
   * class name to use
   * @param address Set of sender identifiers
   */
  public void setSenderAddress(String[] address) {
    // The array is stored by reference, not copied, so later changes to the caller's array show up
    // here. The same holds for every array setter in this class.
    this.senderAddress = address;
  }

  /**
   * Gets the sender addresses
   * @return Set of sender identifiers
   */
  public String[] getSenderAddress() {
    // Returns the stored array itself, so changes made through it alter this object. Returns null
    // if never set.
    return this.senderAddress;
  }


  /**
   * Sets the receiver addresses
   * @param address Set of receiver identifiers
   */
  public void setReceiverAddress(String[] address) {
    this.receiverAddress = address;
  }

  /**
   * Gets the receiver addresses
   * @return Set of receiver identifiers
   */
  public String[] getReceiverAddress() {
    return this.receiverAddress;
  }


  public void setSenderOrReceiverAddress(String[] address) {
    this.sendrecvAddress = address;
  }

   public  String[] getSenderOrReceiverAddress() {
     return this.sendrecvAddress;
   }

  /**
   * Sets the interchange seperator text. This is optional. Should not contain the
   * segment terminator
   * @param interchangeSeperator Interchange seperator text
   */
  public void setInterchangeSeperator(byte[] interchangeSeperator) {
    this.interchangeSeperator = interchangeSeperator;
  }

  /**
   * Gets the interchange seperator text
   * @return Interchange Seperator text
   */
  public byte[] getInterchangeSeperator() {
    return this.interchangeSeperator;
  }

  /**
   * Sets the segment terminator.
   * @param segmentTerminator Segment Terminator
   */
  public void setSegmentTerminator(byte[] segmentTerminator) {
    this.segmentTerminator = segmentTerminator;
  }

  /**
   * Gets the segment terminator
   * @return Segment terminator
   */
  public byte[] getSegmentTerminator() {
    return this.segmentTerminator;
  }

  /**
   * Sets the expected maximum record length of an X12 record in a flat file.
   * A value of 0 defaults to reading data from the file until the segment terminator
   * is met.  A value of > 0 indicates the length of the data ( excluding segment terminator )
   * to read before looking for the segment terminator.
   * Negative values are treated as 0.
   * @param len
   */
  public void setMaxRecLength(int len) {
    // Negative lengths are clamped, so setMaxRecLength(-5) stores 0, which means records of any
    // length are accepted.
    if(len < 0 ) {
      len = 0;
    }
    this.maxRecLength = len;
  }

  public int getMaxRecLength() {
    return this.maxRecLength;
  }

  /**
  * Sets whether to pad a block
  * @param padBlock True= pad to block size, False = do not pad.
  */
  public void setPadBlock(boolean padBlock) {
    this.padBlock = new Boolean(padBlock);
  }

  /**
  *  Returns the value for whether to pad to blocks
  * @return True=padding to block size is required, false=do not pad.
  */
  public boolean padBlock() {
    // A null Boolean means the option was never set. This accessor folds "unset" into false, while
    // isPadBlock() returns the raw value so callers can tell the two apart.
    boolean bretVal = false;
    if(this.padBlock != null) {
      bretVal = this.padBlock.booleanValue();
    }
    return bretVal;
  }

  /**
   * Returns null until setPadBlock has been called. Use padBlock() when a plain boolean is wanted.
   */
  public Boolean isPadBlock() {
    return this.padBlock;
  }

  /**
   * Sets whether to pad an interchange
   * @param padInterchange True = pad interchange; false = do not pad
   */
  public void setPadInterchange(boolean padInterchange) {
    this.padInterchange = new Boolean(padInterchange);
  }

  /**
   * Get whether to pad an interchange or not.
   * @return True=pad interchange is required, False=do not pad.
   */
  public boolean padInterchange() {
    boolean bretVal = false;
    if(this.padInterchange != null) {
      bretVal = this.padInterchange.booleanValue();
    }
    return bretVal;
  }

  /**
   * Returns null until setPadInterchange has been called. padInterchange() maps that to false.
   */
  public Boolean isPadInterchange() {
    return this.padInterchange;
  }

  /**
   * Sets the set of mfiles to receive.
   * @param mfiles Media File Id
   */
  public void setMFiles(String[] mfiles) {
    this.mfiles = mfiles;
  }

  /**
   * Gets the mfiles to receive.
   * @return Media Files
   */
  public String[] getMFiles() {
    return this.mfiles;
  }

  /**
   * Set ilogs in profile.ilog
   * @param ilogs ILOGs to be processed.
   */
  public void setILogs(String[] ilogs) {
    this.ilogs = ilogs;
  }

  /**
   * Gets the ilogs in profile.ilog
   * @return ILOG numbers ( in text )
   */
  public String[] getILogs() {
    return this.ilogs;
  }

  /**
   * Sets the number of interchanges. Negative values are treated as 0.
   * @param max Maximum interchanges in a file
   */
  public void setMaxInterchanges(int max) {
    // Negative counts are clamped, so setMaxInterchanges(-1) stores 0.
    if(max < 0) {
      max = 0;
    }
    this.maxInterchanges = max;
  }

  public int getMaxInterchanges() {
    return this.maxInterchanges;
  }

  /**
   * Sets the attribute to control whether segment terminators need to
   * be inserted
   * @param propVal Flag indicating whether to insert segment terminators is allowed
   */
  public void setAppendSegTerm(boolean propVal) {
    this.appendSegTerm = new Boolean(propVal);
  }

  /**
  * gets the segment termination; the append-to-all setting takes precedence when set
  * @return Whether segment termination is required or not (in cases where it's missing).
  */
  public boolean appendSegTerm() {
    boolean bretVal = false;
    // appendSegTermAll wins whenever it has been set, even to false. After setAppendSegTerm(true)
    // and setAppendSegTermAll(false), this method returns false. appendSegTerm is consulted only
    // while appendSegTermAll is still null.
    if(this.appendSegTermAll != null) {
      bretVal = this.appendSegTermAll.booleanValue();
    } else if(this.appendSegTerm != null) {
      bretVal = this.appendSegTerm.booleanValue();
    }
    return bretVal;
  }


  /**
   * Returns only the raw appendSegTerm value, null if never set. It ignores appendSegTermAll,
   * unlike appendSegTerm().
   */
  public Boolean isAppendSegTerm() {
    return this.appendSegTerm;
  }

  /**
   * Sets the attribute to control whether segment terminator translation
   * is allowed during read.
   * @param propVal Flag indicating whether segment terminator translation is allowed
   */
  public void setAllowSegTermTranslation(boolean propVal) {
    this.allowSegTermTranslation  = propVal;
  }

  public boolean allowSegTermTranslation() {
    return this.allowSegTermTranslation;
  }

  /**
   * Sets the attribute to control whether element separator translation is
   * allowed
   * @param propVal Flag indicating whether element separator translation is allowed
   */
  public void setAllowElementSeparatorTranslation(boolean propVal) {
    this.allowElementSeparatorTranslation  = propVal;
  }

  public boolean allowElementSeparatorTranslation() {
    return this.allowElementSeparatorTranslation;
  }


  /**
   * Sets the attribute to control whether sub element separator translation is
   * allowed
   * @param propVal Flag indicating whether sub element separator translation is allowed
   */
  public void setAllowSubElementSeparatorTranslation(boolean propVal) {
    this.allowSubElementSeparatorTranslation  = propVal;
  }

  public boolean allowSubElementSeparatorTranslation() {
    return this.allowSubElementSeparatorTranslation;
  }

  /**
   * Sets the APRF file to use to configure options
   * @param aprf APRF Name
   */
  public void setAPRF(String aprf) {
    this.aprf = aprf;
  }

  public String getAPRF() {
    return this.aprf;
  }

  /**
   *Sets the servicereference.  Only to be used internally
   * @param serviceRef Mailbox Reference ( service object reference )
   */
  public void setServiceRef(String[] serviceRef) {
    this.serviceRef = serviceRef;
  }

  public String[] getServiceRef() {
    return this.serviceRef;
  }


  /**
   * Sets the pad block rule for the padding of X12 interchanges with block for
   * X12 files. Other values are ignored.
   * @param rule Pad block rule, 1: C_PADBLOCKRULE_NORMAL (default) 2: C_PADBLOCKRULE_TRUNCATE
   */
  public void setPadBlockRule(int rule) {
    // Values other than 1 and 2 are dropped silently and the previous rule stays.
    // setPadBlockRule(3) on a new object leaves C_PADBLOCKRULE_NORMAL.
    if(rule == C_PADBLOCKRULE_NORMAL || rule == C_PADBLOCKRULE_TRUNCATE) {
        this.padBlockRule = rule;
    }
    return;
  }

  public int getPadBlockRule() {
    return this.padBlockRule;
  }

  /**
   * Sets the pad interchage rule for the padding of X12 interchanges for
   * X12 files. Other values are ignored.
   * @param rule Pad block rule, 1: C_PADICRULE_INDIVIDUAL (default) , 2: C_PADICRULE_MULTIPLE
   */
  public void setPadInterchangeRule(int rule) {
    // Values other than 1 and 2 are dropped silently and the previous rule stays.
    // setPadInterchangeRule(0) on a new object leaves C_PADICRULE_INDIVIDUAL.
    if(rule == C_PADICRULE_INDIVIDUAL || rule == C_PADICRULE_MULTIPLE) {
      this.padInterchangeRule = rule;
    }
    return;
  }

  public int getPadInterchangeRule() {
    return this.padInterchangeRule;
  }



  /**
   * Sets option to use fixed length records for record extraction
   * @param val Whether to use fixed length records. Overrides all other flags
   */

  public void setUseFixedLengthRecords(boolean val) {
    this.fixedLengthRecords = new Boolean(val);
  }


  /**
   * Gets the option to use fixed length records
   * @return Whether to use fixed length records, or null if not set
   */
  public Boolean isUseFixedLengthRecords() {
    // Returns null until setUseFixedLengthRecords has been called.
    return this.fixedLengthRecords;
  }


  /**
   * Gets the option to use fixed length records
   * @return Whether to use fixed length records
   */
  public boolean useFixedLengthRecords() {
    // Unset (null) is treated as false, so fixed-length processing applies only after an explicit
    // setUseFixedLengthRecords(true).
    boolean bretVal = false;
    if(this.fixedLengthRecords != null) {
      bretVal = this.fixedLengthRecords.booleanValue();
    }
    return bretVal;
  }


  /**
   * Sets the EOL Terminator to use in stream delimited processing
   * @param val Byte terminator to use ( can be multibyte )
   */

  public void setEOLTerminator(byte[] val) {
    this.EOLTerminator = val;
  }

  /**
   * Gets  EOL Terminator being used in stream delimited processing
   * @return Byte terminator in use ( can be multibyte )
   */
  public byte[] getEOLTerminator() {
    return this.EOLTerminator;
  }

    /**
     * Set element seperator for xml
     */
  public void setElementSeparator(byte[] value) {
        this.elementSeparator = value;
  }

    /**
     * Get element seperator for xml
     */
  public byte[] getElementSeparator() {
        return this.elementSeparator;
  }

    /**
     * Set sub-element seperator for xml
     */
  public void setSubElementSeparator(byte[] value) {
        this.subElementSeparator = value;
  }

    /**
     * Get sub-element seperator for xml
     */
  public byte[] getSubElementSeparator() {
        return this.subElementSeparator;
  }

  /**
   * Sets whether the document is billable
   * @param bIsBillable
   */
  public void setIsBillable(boolean bIsBillable) {
    this.bIsBillable = bIsBillable;
  }


  /**
   * Get whether the document is billable.
   */
  public boolean isBillable() {
    return this.bIsBillable;
  }

  /**
   * Get the option for charset to use
   * @return boolean ASCII (true) or EBCDIC (false)
   */
  public boolean isAsciiCharSet() {
    return bAsciiCharSet;
  }


  /**
   * Sets the option for charset to use
   * @param asciiCharSet True = ASCII charset to use, false= EBCDIC charset to use
   */
  public void setAsciiCharSet(boolean asciiCharSet) {
    bAsciiCharSet = asciiCharSet;
  }
  /**
   * Return whether the subscriber subscribes or excludes the messageClass
   */
  public boolean isExcludeMessageClass() {
    // A never-set exclude flag means include, so isExcludeMessageClass() returns false.
    // getExcludeMessageClass() still returns null in that case.
    if(this.excludeMessageClass != null) {
      return this.excludeMessageClass.booleanValue();
    }
    return false;
  }

  /**
   * Returns whether the subscriber subscribes or excludes the messageClass
   */
  public Boolean getExcludeMessageClass() {
    return this.excludeMessageClass;
  }


  /**
   * Set whether the subscriber subscribes or excludes the messageClass
   * @param exclude True = exclude the message class, false = just include the message class
   */
  public void setExcludeMessageClass(boolean exclude) {
    this.excludeMessageClass = new Boolean(exclude);
  }


  /**
   * Returns the Message Classes of the Subscribers
   */
  public String[] getMessageClass() {
    return this.messageClass;
  }

  /**
   * Set the Message Classes of the Subscribers
   * @param messageClass Message classifications to receive
   */
  public void setMessageClass(String[] messageClass) {
    this.messageClass = messageClass;
  }

  /**
   * Returns the Rlogons
   */
  public String[] getRlog() {
    return this.rlog;
  }

  /**
   * Set the Rlogons of the Subscribers
   * @param rlog
   */
  public void setRlog(String[] rlog) {
    this.rlog = rlog;
  }

  /**
   * Gets the flag to dictate the receiver of the messages setup with multiple initiation addresses
   * by the control number sequence
   * @return  Whether to receive in order by control number sequence
   */
  public boolean isSortByControlNum() {
    return sortByControlNum;
  }

  /**
   * Sets the flag to dictate the receiver of the messages setup with multiple initiation by the control
   * number sequence.
   * @param sortByControlNum Whether to receive in order by control number sequence
   */
  public void setSortByControlNum(boolean sortByControlNum) {
    this.sortByControlNum = sortByControlNum;
  }

  /**
   * Gets the option to append segment terminator to all segments when writing
   * extracted files.
   * @return Flag indicating whether to apply segment terminator to all segments in file.
   */
  public Boolean getAppendSegTermAll() {
    return appendSegTermAll;
  }


  /**
   * Gets the Option to append segment terminator to all segments when writing
   * extracted files.
   * @return Flag indicating whether to apply segment terminator to all segments in file.
   */
  public boolean appendSegTermAll() {
    // Unlike appendSegTerm(), this reads only appendSegTermAll, with no fallback. It gives false
    // when that option is unset.
    boolean bretVal = false;
    if(this.appendSegTermAll != null) {
      bretVal = this.appendSegTermAll.booleanValue();
    }
    return bretVal;
  }

  /**
   * Sets the flag to dictate the segment terminator should be appended to the end of all
   * segments when writing out the records/segments to file.
   * @param propVal Flag indicating whether to apply segment terminator to all segments in file.
   */
  public void setAppendSegTermAll(boolean propVal) {
    this.appendSegTermAll = new Boolean(propVal);
  }

  /**
   * Gets the option for querying the receive records for messages where sender
   * or receiver address matches the criteria
   *
   * @return Flag to search for messages with sender or receiver in query
   */
  public boolean isOrSenderReceiverAddresses() {
    return orSenderReceiverAddresses;
  }


  /**
   * Sets the option for querying the receive records for messages where sender
   * or receiver address matches the criteria
   *
   * @param orSenderReceiverAddresses Flag to search for messages with sender or
   * receiver in query
   */
  public void setOrSenderReceiverAddresses(
      boolean orSenderReceiverAddresses) {
    this.orSenderReceiverAddresses = orSenderReceiverAddresses;
  }

  /**
   * Get the correlationID for recv operation
   *
   * @return correlationID
   */
  public String getCorrelationID() {
    return correlationID;
  }


  /**
   * Set the correlationID for recv operation
   *
   * @param correlationID
   */
  public void setCorrelationID(String correlationID) {
    this.correlationID = correlationID;
  }


  /**
   * Get the parentEventID for recv operation
   *
   * @return parentEventID
   */
  public String getParentEventID() {
    return parentEventID;
  }

    
  /**
   * Set the parentEventID for recv operation
   *
   * @param parentEventID
   */
  public void setParentEventID(String parentEventID) {
    this.parentEventID = parentEventID;
  }    

  // End accessors

  public String toString() {
    // One field per line, each line starting with a newline. Null arrays and unset Booleans print
    // as the word null.
    StringBuffer sb = new StringBuffer();
    sb.append("\nRecvOptionData");
    // Arrays.asList gives the element values in brackets instead of the array identity. The null
    // check is needed because Arrays.asList rejects a null array.
    sb.append("\nSenderAddresses=" + (senderAddress == null ? "null" : Arrays.asList(senderAddress).toString()));
    sb.append("\nReceiverAddresses=" + (receiverAddress == null ? "null" : Arrays.asList(receiverAddress).toString()));
    sb.append("\nSenderOrReceoverAddresses=" + (sendrecvAddress == null ? "null" : Arrays.asList(sendrecvAddress).toString()));

    sb.append("\nMFiles=" + (mfiles == null ? "null" : Arrays.asList(mfiles).toString()));
    sb.append("\nILogs=" + (ilogs == null ? "null" : Arrays.asList(ilogs).toString()));

    sb.append("\nServiceRefs=" + (serviceRef == null ? "null" : Arrays.asList(serviceRef).toString()));

    if(interchangeSeperator != null) {
      sb.append("\nInterchangeSeperator=[");
      for(int i=0; i < interchangeSeperator.length; i++) {
        if(i > 0) {
          sb.append(", ");
        }
        // Integer.toHexString sign-extends the byte and prints no leading zero. A byte of 0x0A
        // shows as 0xa, and a byte with the high bit set, such as 0x85, shows as 0xffffff85.
        sb.append("0x" + Integer.toHexString(interchangeSeperator[i]));
      }
      sb.append("]");
    } else {
      sb.append("\nInterchangeSeperator=null");
    }

    if(segmentTerminator != null) {
      sb.append("\nSegmentterminator=[");
      for(int i=0; i < segmentTerminator.length; i++) {
        if(i > 0) {
          sb.append(", ");
        }
        sb.append("0x" + Integer.toHexString(segmentTerminator[i]));
      }
      sb.append("]");
    } else {
      sb.append("\nSegmentterminator=null");
    }

    sb.append("\nMaxRecLen=" + maxRecLength);
    sb.append("\nPadBlock=" + (padBlock == null ? "null" : padBlock.toString()));
    sb.append("\nPadInterchange=" + (padInterchange == null ? "null" : padInterchange.toString()));
    sb.append("\nAppendSegTerm=" + (appendSegTerm == null ? "null" : appendSegTerm.toString()));
    sb.append("\nAppendSegTermAll=" + (appendSegTermAll == null ? "null" : appendSegTermAll.toString()));
    sb.append("\nMaxInterchanges=" + maxInterchanges);
    sb.append("\nAllowSegTermTranslation=" + allowSegTermTranslation);
    sb.append("\nAPRF=" + aprf);
    sb.append("\nServiceRef=" + (serviceRef == null ? "null" : Arrays.asList(serviceRef).toString()));
    sb.append("\nPadBlockRule=" + padBlockRule);
    sb.append("\nPadInterchangeRule=" + padInterchangeRule);
    sb.append("\nUseFixedLengthRecords=" + (fixedLengthRecords == null ? "null" : fixedLengthRecords.toString()));


    // Same byte-by-byte hex listing as the separators above, with the same sign-extension on high
    // bytes.
    if(EOLTerminator != null) {
      sb.append("\nEOLTerminator=[");
      for(int i=0; i < EOLTerminator.length; i++) {
        if(i > 0) {
          sb.append(", ");
        }
        sb.append("0x" + Integer.toHexString(EOLTerminator[i]));
      }
      sb.append("]");
    } else {
      sb.append("\nEOLTerminator=null");
    }


    //only for xml  
 if(elementSeparator != null) {
      sb.append("\nElementSeparator=[");
      for(int i=0; i < elementSeparator.length; i++) {
        if(i > 0) {
          sb.append(", ");
        }
        sb.append("0x" + Integer.toHexString(elementSeparator[i]));
      }
      sb.append("]");
    } else {
      sb.append("\nElementSeparator=null");
    }


 if(subElementSeparator != null) {
      sb.append("\nSubElementSeparator=[");
      for(int i=0; i < subElementSeparator.length; i++) {
        if(i > 0) {
          sb.append(", ");
        }
        sb.append("0x" + Integer.toHexString(subElementSeparator[i]));
      }
      sb.append("]");
    } else {
      sb.append("\nSubElementSeparator=null");
    }
 




    sb.append("\nBillable=[" + bIsBillable + "]");
    sb.append("\nAsciiCharSet=[" + bAsciiCharSet + "]");

    sb.append("\nRlogs=" + (rlog == null ? "null" : Arrays.asList(rlog).toString()));
    sb.append("\nMessageClass=" + (messageClass == null ? "null" : Arrays.asList(messageClass).toString()));
    sb.append("\nExcludeMessageClass=" + (excludeMessageClass == null ? "null" : excludeMessageClass.toString()));

    sb.append("\nSortByControlNum=" + sortByControlNum);
    sb.append("\nOrSenderReceiverAddresses=" + orSenderReceiverAddresses);
    sb.append("\nCorrelationID=" + correlationID);
    sb.append("\nParentEventID=" + parentEventID);

    return sb.toString();
  }

}
