/*
 * Holds the values for one receive from the message box: user credentials, an error message for
 * display, option flags and an optional array of MBListItem entries. Each field is stored and
 * returned as given, with no checks between fields. String fields start empty; rcvoptAll,
 * useReceiveOptions and autoCommit start true and the other flags start false, so a fresh bean
 * receives with all options and auto-commit on.
 */
package com.selravia.ics.j2ee.util.servlet.beans;

import com.selravia.ics.valueobjects.MBListItem;

/**
  * Bean to hold values used to receive from the message box.
  */
public class RcvBean 
{
   private String userID = "";
   private String userPassword = "";
   private String errorMessage = "";
   /**
    * Of the rcvopt flags, only rcvoptAll starts true; the bean does not keep the flags mutually
    * exclusive, so setting another flag leaves rcvoptAll unchanged.
    */
   private boolean rcvoptAll = true;
   private boolean rcvoptPrior;
   private boolean rcvoptAddress;
   private boolean rcvoptMFile;
   private boolean rcvoptILog;
   private boolean rcvoptSvcref;
   private boolean useReceiveOptions = true;
   private boolean autoCommit = true;
   private boolean download;
   private boolean useMBListFilter;
   /**
    * Null until set; the setter keeps the caller's array reference, so getMblistItems returns that
    * same array.
    */
   private MBListItem [] mblistItems;
   private boolean displayMetaData;
   
   public boolean isUseReceiveOptions() { return useReceiveOptions; }
   public void setUseReceiveOptions(boolean useReceiveOptions) { this.useReceiveOptions = useReceiveOptions; }
   public String getUserID() { return userID; }
   public void setUserID(String userID) { this.userID = userID; }
   public String getUserPassword() { return userPassword; }
   public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
   public boolean isRcvoptAddress() { return rcvoptAddress; }
   public void setRcvoptAddress(boolean rcvoptAddress) { this.rcvoptAddress = rcvoptAddress; }
   public boolean isRcvoptAll() { return rcvoptAll; }
   public void setRcvoptAll(boolean rcvoptAll) { this.rcvoptAll = rcvoptAll; }
   public boolean isRcvoptILog() { return rcvoptILog; }
   public void setRcvoptILog(boolean rcvoptILog) { this.rcvoptILog = rcvoptILog; }
   public boolean isRcvoptMFile() { return rcvoptMFile; }
   public void setRcvoptMFile(boolean rcvoptMFile) { this.rcvoptMFile = rcvoptMFile; }
   public boolean isRcvoptPrior() { return rcvoptPrior; }
   public void setRcvoptPrior(boolean rcvoptPrior) { this.rcvoptPrior = rcvoptPrior; }
   public boolean isRcvoptSvcref() { return rcvoptSvcref; }
   public void setRcvoptSvcref(boolean rcvoptSvcref) { this.rcvoptSvcref = rcvoptSvcref; }
   public boolean isAutoCommit() { return autoCommit; }
   public void setAutoCommit(boolean autoCommit) { this.autoCommit = autoCommit; }
   public String getErrorMessage() { return errorMessage; }
   public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
   public boolean isDownload() { return download; }
   public void setDownload(boolean download) { this.download = download; }
   public boolean isUseMBListFilter() { return useMBListFilter;  }
   public void setUseMBListFilter(boolean useMBListFilter) { this.useMBListFilter = useMBListFilter; }
   public MBListItem [] getMblistItems() { return mblistItems; }
   public void setMblistItems(MBListItem [] mblistItems) { this.mblistItems = mblistItems;  }
   /**
    * Reflection boxes primitive booleans, so RcvBeanUtil.getCheckboxCheckedAttr with the name
    * "displayMetaData" calls isDisplayMetaData and returns "checked" only when the flag is true.
    */
   public boolean isDisplayMetaData() { return displayMetaData; }
   public void setDisplayMetaData(boolean displayMetaData) { this.displayMetaData = displayMetaData; }
} // end class
