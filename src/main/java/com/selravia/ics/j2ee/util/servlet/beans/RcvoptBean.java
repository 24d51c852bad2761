/*
 * Holds the receive options sent with a message box receive, as plain get/set pairs with no
 * validation. Numeric-looking settings such as maxRecLength and maxInterchanges are kept as
 * strings that start empty, so any parsing and range checks are left to whatever reads the bean.
 * List-style options are String arrays that start null and are stored and returned by reference.
 * Boolean properties use is-prefixed getters and all others get-prefixed ones, matching the names
 * RcvBeanUtil builds from a property name for JSP checkbox, radio and array lookups.
 */
package com.selravia.ics.j2ee.util.servlet.beans;

/**
 * Bean to hold receive options used to receive from the message box.
 */
public class RcvoptBean 
{
   /**
    * Null until set; RcvBeanUtil.getArrayValue(bean, "senderAddress", 0) calls getSenderAddress
    * and returns an empty string while the array is null.
    */
   private String [] senderAddress;
   private String [] receiverAddress;
   private String [] sendrecvAddress;
   private String [] ilogs;
   private String [] rlogs;
   private String [] mfile;
   private String [] serviceRef;
   private String [] interchangeSeperator;
   private String [] segmentTerminator;
   /**
    * Empty by default and never parsed here, so a non-numeric value is passed through unchanged to
    * the caller.
    */
   private String maxRecLength = "";
   private String maxInterchanges = "";
   private String padBlock = "";
   private String padInterchange = "";
   private String appendSegTerm = "";
   private String appendSegTermAll  = "";
   /**
    * All three translation flags start true, so a fresh bean allows translation of the segment
    * terminator, element separator and sub-element separator until a setter turns one off.
    */
   private boolean allowSegTermTranslation = true;
   private boolean allowElementSeparatorTranslation = true;
   private boolean allowSubElementSeparatorTranslation = true;
   private String aprf = "";
   /**
    * Both pad rule values start as "1" rather than empty, unlike the other string settings, so
    * getRadioCheckedAttr(bean, "padBlockRule", "1") returns "checked" on a fresh bean.
    */
   private String padBlockRule = "1";
   private String padInterchangeRule = "1";
   private String fixedLengthRecords = "";
   /**
    * Upper-case field name with accessors getEOLTerminator and setEOLTerminator; a reflective
    * lookup with the name "EOLTerminator" or "eOLTerminator" builds getEOLTerminator in both
    * cases, because only the first letter is upper-cased.
    */
   private String [] EOLTerminator;
   private String [] elementSeparator;
   private String [] subElementSeparator;
   /**
    * Both b-prefixed flags start true; their accessors keep the prefix, so for reflection the
    * property name "bIsBillable" gives isBIsBillable and "bAsciiCharSet" gives isBAsciiCharSet.
    */
   private boolean bIsBillable = true;
   private boolean bAsciiCharSet = true;
   private String [] messageClass;
   /**
    * A String here, unlike the boolean of the same name in MBListFilterBean, so it works with
    * getRadioCheckedAttr rather than getCheckboxCheckedAttr; getCheckboxCheckedAttr finds no
    * isExcludeMessageClass method and returns an empty string.
    */
   private String excludeMessageClass = "";
   /**
    * Both start false and are read through isSortByControlNum and isOrSenderReceiverAddresses, not
    * through get-prefixed methods like the string options.
    */
   private boolean sortByControlNum;
   private boolean orSenderReceiverAddresses;
   
   
   public boolean isAllowElementSeparatorTranslation() { return allowElementSeparatorTranslation; }
   public void setAllowElementSeparatorTranslation(boolean allowElementSeparatorTranslation) { this.allowElementSeparatorTranslation = allowElementSeparatorTranslation; }
   public boolean isAllowSegTermTranslation() { return allowSegTermTranslation; }
   public void setAllowSegTermTranslation(boolean allowSegTermTranslation) { this.allowSegTermTranslation = allowSegTermTranslation; }
   public boolean isAllowSubElementSeparatorTranslation() { return allowSubElementSeparatorTranslation; }
   public void setAllowSubElementSeparatorTranslation(boolean allowSubElementSeparatorTranslation) { this.allowSubElementSeparatorTranslation = allowSubElementSeparatorTranslation; }
   public String getAppendSegTerm() { return appendSegTerm; }
   public void setAppendSegTerm(String appendSegTerm) { this.appendSegTerm = appendSegTerm; }
   public String getAprf() { return aprf; }
   public void setAprf(String aprf) { this.aprf = aprf; }
   public boolean isBAsciiCharSet() { return bAsciiCharSet; }
   public void setBAsciiCharSet(boolean basciicharset) { bAsciiCharSet = basciicharset; }
   public boolean isBIsBillable() { return bIsBillable; }
   public void setBIsBillable(boolean bisbillable) { bIsBillable = bisbillable; }
   public String [] getElementSeparator() { return elementSeparator; }
   public void setElementSeparator(String [] elementSeparator) { this.elementSeparator = elementSeparator; }
   public String [] getEOLTerminator() { return EOLTerminator; }
   public void setEOLTerminator(String [] terminator) { EOLTerminator = terminator; }
   public String getFixedLengthRecords() { return fixedLengthRecords; }
   public void setFixedLengthRecords(String fixedLengthRecords) { this.fixedLengthRecords = fixedLengthRecords; }
   public String [] getIlogs() { return ilogs; }
   public void setIlogs(String [] ilogs) { this.ilogs = ilogs; }
   public String [] getInterchangeSeperator() { return interchangeSeperator; }
   public void setInterchangeSeperator(String [] interchangeSeperator) { this.interchangeSeperator = interchangeSeperator; }
   public String getMaxInterchanges() { return maxInterchanges; }
   public void setMaxInterchanges(String maxInterchanges) { this.maxInterchanges = maxInterchanges; }
   public String getMaxRecLength() { return maxRecLength; }
   public void setMaxRecLength(String maxRecLength) { this.maxRecLength = maxRecLength; }
   public String getPadBlock() { return padBlock; }
   public void setPadBlock(String padBlock) { this.padBlock = padBlock; }
   public String getPadBlockRule() { return padBlockRule; }
   public void setPadBlockRule(String padBlockRule) { this.padBlockRule = padBlockRule; }
   public String getPadInterchange() { return padInterchange; }
   public void setPadInterchange(String padInterchange) { this.padInterchange = padInterchange; }
   public String getPadInterchangeRule() { return padInterchangeRule; }
   public void setPadInterchangeRule(String padInterchangeRule) { this.padInterchangeRule = padInterchangeRule; }
   public String [] getReceiverAddress() { return receiverAddress; }
   public void setReceiverAddress(String [] receiverAddress) { this.receiverAddress = receiverAddress; }
   public String [] getSegmentTerminator() { return segmentTerminator; }
   public void setSegmentTerminator(String [] segmentTerminator) { this.segmentTerminator = segmentTerminator; }
   public String [] getSenderAddress() { return senderAddress; }
   public void setSenderAddress(String [] senderAddress) { this.senderAddress = senderAddress; }
   public String [] getSendrecvAddress() { return sendrecvAddress; }
   public void setSendrecvAddress(String [] sendrecvAddress) { this.sendrecvAddress = sendrecvAddress; }
   public String [] getServiceRef() { return serviceRef; }
   public void setServiceRef(String [] serviceRef) { this.serviceRef = serviceRef; }
   public String [] getSubElementSeparator() { return subElementSeparator; }
   public void setSubElementSeparator(String [] subElementSeparator) { this.subElementSeparator = subElementSeparator; }
   public String [] getMfile() { return mfile; }
   public void setMfile(String [] mfile) { this.mfile = mfile; }
   public String getExcludeMessageClass() { return excludeMessageClass; }
   public void setExcludeMessageClass(String excludeMessageClass) { this.excludeMessageClass = excludeMessageClass; }
   public String [] getMessageClass() { return messageClass; }
   public void setMessageClass(String [] messageClass) { this.messageClass = messageClass; }
   public String [] getRlogs() { return rlogs; }
   public void setRlogs(String [] rlogs) { this.rlogs = rlogs; }
   public boolean isSortByControlNum() { return sortByControlNum; }
   public void setSortByControlNum(boolean sortByControlNum) { this.sortByControlNum = sortByControlNum; }
   /**
    * A separate string from appendSegTerm; both start empty and the bean does not link them.
    */
   public String getAppendSegTermAll() { return appendSegTermAll; }
   public void setAppendSegTermAll(String appendSegTermAll) { this.appendSegTermAll = appendSegTermAll; }
   public boolean isOrSenderReceiverAddresses() { return orSenderReceiverAddresses; }
   public void setOrSenderReceiverAddresses(boolean orSenderReceiverAddresses) { this.orSenderReceiverAddresses = orSenderReceiverAddresses; }
   
   
}
