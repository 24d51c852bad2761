/*
 * Holds the filter choices for an MBList listing as plain get/set pairs, with no validation or
 * logic linking one field to another. Array fields start null and string fields start empty, so
 * code reading a fresh bean must allow for null arrays but not null strings. Setters store the
 * caller's array reference and getters return that same reference, so changing an element after a
 * set also changes the bean. Boolean properties use is-prefixed getters and array properties
 * get-prefixed ones, which matches the method names RcvBeanUtil builds by reflection; for example,
 * the name "pendingOnly" looks up isPendingOnly.
 */
package com.selravia.ics.j2ee.util.servlet.beans;

/**
 * Bean to hold MBList filter fields.
 */
public class MBListFilterBean 
{
   /**
    * Null until set; while an array property is null, RcvBeanUtil.getArrayValue returns an empty
    * string for every index.
    */
   private String [] senderAddress;
   private String [] receiverAddress;
   private String [] sendrecvAddress;
   private String [] mfile;
   private String [] ilog;
   /**
    * Both directory flags start true and listPulledReports starts false, so a bean that is never
    * filled in selects both directories and leaves pulled reports out.
    */
   private boolean listSendDir = true;
   private boolean listRecvDir = true;
   private boolean listPulledReports = false;
   private boolean pendingOnly;
   private boolean receiverStatusOnly;
   /**
    * Starts as an empty string rather than null, so equals-based checks such as
    * RcvBeanUtil.getRadioCheckedAttr work on a fresh bean; if the setter is given null, that
    * method returns an empty string.
    */
   private String aprf = "";
   /**
    * Stored separately from the excludeMessageClass flag; the bean does not check that this array
    * is set when the flag is true.
    */
   private String [] messageClass;
   private boolean excludeMessageClass;
   private boolean showSendDetails; // send details not shown by default
   /**
    * Defaults to an empty string and is null only if the setter is given null.
    */
   private String priorSessionID = "";
   private boolean sortByControlNum;
   private boolean orSenderReceiverAddresses;
   private boolean showExtractedFiles;
   private boolean showTradanetFiles;
   

   public String getAprf() { return aprf; }
   public void setAprf(String aprf) { this.aprf = aprf; }
   public String [] getIlog() { return ilog; }
   public void setIlog(String [] ilog) { this.ilog = ilog; }
   public boolean isListRecvDir() { return listRecvDir; }
   public void setListRecvDir(boolean listRecvDir) { this.listRecvDir = listRecvDir; }
   public boolean isListSendDir() { return listSendDir; }
   public void setListSendDir(boolean listSendDir) { this.listSendDir = listSendDir; }
   public String [] getMfile() { return mfile; }
   public void setMfile(String [] mfile) { this.mfile = mfile; }
   public boolean isPendingOnly() { return pendingOnly; }
   public void setPendingOnly(boolean pendingOnly) { this.pendingOnly = pendingOnly; }
   public String [] getReceiverAddress() { return receiverAddress; }
   public void setReceiverAddress(String [] receiverAddress) { this.receiverAddress = receiverAddress; }
   public boolean isReceiverStatusOnly() { return receiverStatusOnly; }
   public void setReceiverStatusOnly(boolean receiverStatusOnly) { this.receiverStatusOnly = receiverStatusOnly; }
   public String [] getSenderAddress() { return senderAddress; }
   public void setSenderAddress(String [] senderAddress) { this.senderAddress = senderAddress; }
   public String [] getSendrecvAddress() { return sendrecvAddress; }
   public void setSendrecvAddress(String [] sendrecvAddress) { this.sendrecvAddress = sendrecvAddress; }
   public boolean isExcludeMessageClass() { return excludeMessageClass; }
   public void setExcludeMessageClass(boolean excludeMessageClass) { this.excludeMessageClass = excludeMessageClass; }
   public String [] getMessageClass() { return messageClass; }
   public void setMessageClass(String [] messageClass) { this.messageClass = messageClass; }
   public boolean isShowSendDetails() { return showSendDetails; }
   public void setShowSendDetails(boolean showSendDetails) { this.showSendDetails = showSendDetails; }
   public String getPriorSessionID() { return priorSessionID; }
   public void setPriorSessionID(String priorSessionID) { this.priorSessionID = priorSessionID; }
   public boolean isSortByControlNum() { return sortByControlNum; }
   public void setSortByControlNum(boolean sortByControlNum) { this.sortByControlNum = sortByControlNum; }
   public boolean isOrSenderReceiverAddresses() { return orSenderReceiverAddresses; }
   public void setOrSenderReceiverAddresses(boolean orSenderReceiverAddresses) { this.orSenderReceiverAddresses = orSenderReceiverAddresses; }
   public boolean isListPulledReports() { return listPulledReports; }
   public void setListPulledReports(boolean listPulledReports) { this.listPulledReports = listPulledReports; }
   public boolean isShowExtractedFiles() { return showExtractedFiles; }
   public void setShowExtractedFiles(boolean showExtractedFiles) { this.showExtractedFiles = showExtractedFiles;  }
   public boolean isShowTradanetFiles() { return showTradanetFiles; }
   public void setShowTradanetFiles(boolean showTradanetFiles) { this.showTradanetFiles = showTradanetFiles; }
   
   
}
