package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class contains all mailbox filter definitions. List Mailbox input.
 */
public class MailBoxFilter implements Serializable {
	
	/**
	 * Serialized filters depend on this value; changing it makes filters serialized earlier
	 * unreadable.
	 */
	static final long serialVersionUID = 2003070200000000000L;
	
    /**
     * Bit-flag directory codes with the same values as MBListItem's. Add them to select several
     * directories, e.g. C_SEND_DIR + C_PULLED_REPORTS_DIR = 5, and all three together = 7.
     */
    public static final int C_SEND_DIR = 1;
    public static final int C_RECEIVE_DIR = 2;
    public static final int C_PULLED_REPORTS_DIR = 4;
    
    private String[] senderAddress; // address or partial address
    private String[] receiverAddress; // address or partial address
    private String[] sendrecvAddress; // address or partial address
    private String[] mfiles; // MFileName
    private String[] senderILog; // Log listed on Receipt SRA
    /**
     * The default, 1 + 2 = 3, covers the send and receive directories but not pulled reports.
     */
    private int directories = C_SEND_DIR + C_RECEIVE_DIR;
    private boolean pendingOnly; // Indicates if only pending interchanges
    private boolean receiverStatusOnly; // Indicates if only report interchanges
    private String aprf; // Sender APRF
    private String[] messageClass; // Userdefined MessageClass
    private boolean excludeMessageClass; // Indicates if exclude MessageClass
    private boolean showSendDetails; // Indicates if sends details
    private boolean sortByControlNum; // Indicates if sort by control number
    private boolean orSenderReceiverAddresses; // Indicates if 'or' sender/receiver addresses
    private boolean showExtractedFiles; // Indicates if shows extracted files
    private boolean showTradanetFiles; // Indicates if shows tradanet files
    /**
     * Left null unless set, which keeps "not set" distinct from any number.
     */
    private Integer directiveVersion; // Indicates directive version
    
    /**
     * Sets sender addresses to search.
     * @param address
     */
    public void setSenderAddress ( String[] address ) {
        // The caller's array is stored itself, not copied, so later changes to its elements show
        // through. A null array stays null. The other array setters behave the same way.
        this.senderAddress = address;
    }
    
    /**
     * Returns the list of sender addresses to search.
     * @return senderAddress - An array of string senders addresses to serach.
     */
    public String[] getSenderAddress( ) {
        return senderAddress;
    }
    
        
    /**
     * Sets receiver addresses to search.
     * @param address
     */
    public void setReceiverAddress ( String[] address ) {
        this.receiverAddress = address;
    }
    
    /**
     * Returns the list of receiver addresses to search.
     * @return receiverAddress - An array of string receiver address to serach.
     */
    public String[] getReceiverAddress( ) {
        return receiverAddress;
    }
    
    /**
     * Sets the list of addresses to search for.
     * @param address
     */
    public void setSenderOrReceiverAddress ( String[] address ) {
        // This list is separate from the sender and receiver lists; setting it leaves them
        // unchanged.
        this.sendrecvAddress = address;
    }
    
    /**
     * Returns the list of addresses that will be searched. The search
     * parameter is either a match to sender or receiver address.
     * @return sendrecvAddress - An array of string addresses to serach for.
     */
    public String[] getSenderOrReceiverAddress( ) {
        return sendrecvAddress;
    }
    
    /**
     * Sets all mailbox filenames to search.
     * @param mfiles
     */
    public void setMFiles( String[] mfiles ) {
        this.mfiles = mfiles;
    }
    
    /**
     * Returns the list of mailbox filenames to search.
     * @return mfiles
     */
    public String[] getMFiles() {
        return mfiles;
    }
    
    /**
     * Sets all the senderILogs to look for.
     * @param senderILog
     */
    public void setSenderILog( String[] senderILog ) {
        this.senderILog = senderILog;
    }
    
    /**
     * Returns a list of senderILogs to search.
     * @return senderILog
     */
    public String[] getSenderILog() {
        return senderILog;
    }
    
    /**
     * Sets directories to search.
     * @param directories
     */
    public void setDirectories( int directories ) {
        // This replaces the whole mask rather than adding to the default. Pass the sum of every
        // wanted code, e.g. 7 for all three directories.
        this.directories = directories;
    }
    
    /**
     * Returns the list of directories to search for.
     * @return directories
     */
    public int getDirectories() {
        return directories;
    }
    
    /**
     * Sets if to search pending only.
     * @param pendingonly
     */
    public void setPendingOnly( boolean pendingonly ) {
        this.pendingOnly = pendingonly;
    }
    
    /**
     * Returns if to search only pending interchanges.
     * @return pendingOnly
     */
    public boolean isPendingOnly() {
        return pendingOnly;
    }
    
    /**
     * Sets if search should only be performed on receiver status interchanges.
     * @param reportonly
     */
    public void setReceiverStatusOnly(boolean reportonly) {
        this.receiverStatusOnly = reportonly;
    }
    
    /**
     * Returns if search should only be performed on receiver status interchanges.
     * @return receiverStatusOnly
     */
    public boolean isReceiverStatusOnly() {
        return receiverStatusOnly;
    }
    
    /**
     * Sets the sender application reference.
     * @param aprf
     */
    public void setAPRF( String aprf ) {
        // Unlike the address filters, this takes a single value rather than a list.
        this.aprf = aprf;
    }
    
    /**
     * Returns the aprf.
     * @return aprf
     */
    public String getAPRF( ) {
        return aprf;
    }
    
    /**
     * Returns field that indicates if search should 'exclude' message class.
     * @return excludeMessageClass
     */
    public boolean isExcludeMessageClass() {
        return excludeMessageClass;
    }
    
    /**
     * Sets field that indicates if search should 'exclude' message class.
     * @param excludeMessageClass
     */
    public void setExcludeMessageClass(boolean excludeMessageClass) {
        // This flag changes how the messageClass list is read; it has no effect of its own on a
        // null list here.
        this.excludeMessageClass = excludeMessageClass;
    }
    
    /**
     * Returns list of message classes to search for.
     * @return String[]
     */
    public String[] getMessageClass() {
        return messageClass;
    }
    
    /**
     * Sets the list of messages classes to search for.
     * @param messageClass
     */
    public void setMessageClass(String[] messageClass) {
        this.messageClass = messageClass;
    }
    
    /**
     * Returns the flags that indicates if search should show send details.
     * @return showSendDetails
     */
    public boolean isShowSendDetails() {
        return showSendDetails;
    }
    
    /**
     * Sets the flag that indicates if search should show send details.
     * @param showSendDetails
     */
    public void setShowSendDetails(boolean showSendDetails) {
        this.showSendDetails = showSendDetails;
    }
    
    /**
     * Returns the flag that indicates if the search should be sorted 
     * by control number.
     * @return sortByControlNum
     */
    public boolean isSortByControlNum() {
        return sortByControlNum;
    }
    
    /**
     * Sets the flag that indicates if the search should be sorted 
     * by control number.
     * @param sortByControlNum
     */
    public void setSortByControlNum(boolean sortByControlNum) {
        this.sortByControlNum = sortByControlNum;
    }

    /**
     * Returns the flag that indicates if 'OR' the sender/receiver address parameters.
     * @return the orSenderReceiverAddresses
     */
    public boolean isOrSenderReceiverAddresses() {
        return orSenderReceiverAddresses;
    }

    /**
     * Set the flag that indicate if 'OR' the sender/receiver address parameters.
     * @param orSenderReceiverAddresses the orSenderReceiverAddresses to set
     */
    public void setOrSenderReceiverAddresses(boolean orSenderReceiverAddresses) {
        this.orSenderReceiverAddresses = orSenderReceiverAddresses;
    }

    /**
     * Returns the flag that indicates if show extracted files.
     * @return the showExtractedFiles
     */
    public boolean isShowExtractedFiles() {
        return showExtractedFiles;
    }

    /**
     * Sets the flag that indicates if shows extracted files.
     * @param showExtractedFiles the showExtractedFiles to set
     */
    public void setShowExtractedFiles(boolean showExtractedFiles) {
        this.showExtractedFiles = showExtractedFiles;
    }

    /**
     * @return the showTradanetFiles
     */
    public boolean isShowTradanetFiles() {
        return showTradanetFiles;
    }

    /**
     * @param showTradanetFiles the showTradanetFiles to set
     */
    public void setShowTradanetFiles(boolean showTradanetFiles) {
        this.showTradanetFiles = showTradanetFiles;
    }

    /**
     * @return the directiveVersion
     */
    public Integer getDirectiveVersion() {
        return directiveVersion;
    }

    /**
     * @param directionVersion the directiveVersion to set
     */
    public void setDirectiveVersion(Integer directionVersion) {
        this.directiveVersion = directionVersion;
    }
    
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Null arrays print as "null"; others list their elements in brackets through
        // Arrays.asList.
        buff.append("[SenderAddresses=" + (senderAddress != null ? Arrays.asList(senderAddress).toString() : "null"));
        buff.append(", ReceiverAddresses=" + (receiverAddress != null ? Arrays.asList(receiverAddress).toString() : "null")); 
        buff.append(", SenderOrReceiverAddresses=" + (sendrecvAddress != null ? Arrays.asList(sendrecvAddress).toString() : "null"));
        buff.append(", MFiles=" + (mfiles != null ? Arrays.asList(mfiles).toString() : "null"));
        buff.append(", SenderILogs=" + (senderILog != null ? Arrays.asList(senderILog).toString() : "null"));
        buff.append(", Directories=" + directories);
        buff.append(", PendingOnly=" + pendingOnly);
        buff.append(", ReceiverStatusOnly=" + receiverStatusOnly);
        buff.append(", APRF=" + aprf);
        buff.append(", MessageClass=" + (messageClass != null ? Arrays.asList(messageClass).toString() : "null"));
        buff.append(", ExcludeMessageClass=" + excludeMessageClass);
        buff.append(", ShowSendDetails=" + showSendDetails);
        buff.append(", SortByControlNumber=" + sortByControlNum); 
        buff.append(", OrSenderReceiverAddresses=" + orSenderReceiverAddresses); 
        buff.append(", ShowExtractedFiles=" + showExtractedFiles); 
        buff.append(", ShowTradanetFiles=" + showTradanetFiles); 
        buff.append(", DirectiveVersion=" + directiveVersion);
        buff.append("]");
        return buff.toString();
    }
}
