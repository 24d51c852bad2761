/*
 * Holds one mailbox list entry and can build itself from a raw list segment. The five-argument
 * constructor walks the string once, cutting it at each unescaped element separator and passing
 * every non-empty piece with its zero-based position to populate. populate uses one
 * position-to-field map when the item location equals C_RECEIVE_DIR and another for any other
 * location, so itemLocation must be set before parsing starts. Date fields in both maps go through
 * one GMT formatter that the constructor creates. The fields populate never touches are filled
 * only through setters, and toString prints every field.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * This class is a data structure for List Mailbox output. Each item is
 * parsed from one segment of the list result string.
 */
public class MBListItem implements Serializable {
	
	/**
	 * Fixed stream version; if it changes, instances serialized under the old value can no longer
	 * be deserialized.
	 */
	static final long serialVersionUID = 2003070200000000000L;
	
    /**
     * The directory codes are distinct powers of two, but populate only tests the location for
     * equality with C_RECEIVE_DIR, so a combined value such as 3 is parsed with the non-receive
     * map.
     */
    public static final int C_SEND_DIR = 1;
    public static final int C_RECEIVE_DIR = 2;
    public static final int C_PULLED_REPORTS_DIR = 4;
    
    /**
     * Created only by the parsing constructor and left null by the no-argument one; populate,
     * which is called only from that constructor, uses it for every date field.
     */
    private SimpleDateFormat sdf = null;
    private String senderAddress;
    private String senderAPRF; 
    private String senderSNRF; 
    private String serviceRef;
    /**
     * Receive items take this from a Y flag at position 6; other items set it true only when
     * position 8 parses as a date, otherwise it stays false.
     */
    private boolean extracted;
    private Date mailBoxed;
    private Date delivered;
    private int extractCount;
    private String mFileName;
    private boolean pending;
    private String senderFileName;
    /**
     * Position 5 in both maps; it becomes 0 when the text is not a valid int, so 0 can mean either
     * an empty file or unreadable input.
     */
    private int fileSize;
    private long actualFileSize;
    private Date firstExtraction;
    private Date lastExtraction;
    /**
     * Filled only from position 11 of a receive item; no setter writes it.
     */
    private boolean excessMailboxCharges; // true = Yes, false = No
    private String receiverAddress;
    private String senderILog;
    /**
     * One of the C_ directory codes; it decides which position map populate applies.
     */
    private int itemLocation;
    private String statusCode;
    private String statusText;
    private char fileType;
    private String envelopeType;
    private String messageClass;
    private int mailboxErrorCode;
    private char mailboxStatusCode;
    private int senderICPosition;

    /**
     * Constructor for MailBoxListItem
     */
    public MBListItem() {
    }
    
    /**
     * Constructor for MailBoxListItem
     * @param data  Segment data of one list mailbox item
     */
    public MBListItem(String data, int listItemLocation, 
                        byte elementSeparator, byte subelementSeparator, 
                        byte releaseCharacter) {

        // Assigned before the loop because populate reads it to choose the field map.
        this.itemLocation = listItemLocation;
        // Advances on every unescaped separator even when the field between is empty, so with
        // separator ':' the text ":X::Y" puts X at position 1 and Y at position 3.
        int segment = 0;
      
        // Eight date digits, a colon, then six time digits; the GMT zone makes the text read at
        // zero offset instead of the JVM default zone.
        sdf = new SimpleDateFormat ( "yyyyMMdd:HHmmss" );
        sdf.setTimeZone(new SimpleTimeZone(0,"GMT"));        
        
        // Collects the characters of the current field until the next unescaped separator.
        StringBuilder t = new StringBuilder( );
        // True only for the single character that directly follows an unescaped release character.
        boolean released = false;
        if ( data != null ) {
            for ( int i = 0; i < data.length(); i++ ) {
                if ( data.charAt(i) == (char)elementSeparator ) {
                    // A release character of 0 turns escaping off, so every separator ends a
                    // field.
                    if (releaseCharacter != 0) {
                        // A separator is escaped only when an unescaped release character comes
                        // right before it. A separator at index 0 can never be escaped.
                        if (!released) {
                            if ( t.length() > 0 ) {
                                // populate is only ever given non-empty text, so the charAt(0)
                                // calls there always find a character.
                                populate( t.toString(), segment );
                                t =  new StringBuilder( );
                            }
                            segment++;
                        } else {
                            // An escaped separator becomes part of the field text instead of
                            // ending it.
                            t.append(data.charAt(i));    
                        }
                    } else {
                        if ( t.length() > 0 ) {
                            populate( t.toString(), segment );
                            t = new StringBuilder( );
                        }
                        segment++;
                    }
                } else if (releaseCharacter != 0 && !released
                        && data.charAt(i) == (char)releaseCharacter) {
                    // A release character is not stored; it makes the next character literal.
                    released = true;
                    // Skipping to the next iteration bypasses the reset below, which keeps the
                    // flag set for exactly one more character.
                    continue;
                } else {
                    // Also reached by a release character that is itself escaped, so "??" stores a
                    // single "?"; a release before an ordinary character is dropped and the
                    // character is kept.
                    t.append(data.charAt(i));    
                }
                // Clears the escape after each consumed character so it never reaches past one
                // position.
                released = false;
            }
            // Flushes the last field, which has no trailing separator; with separator ':' and
            // release '?', the text "H:A?:B:C" yields "A:B" at position 1 and "C" at position 2,
            // while "H" at position 0 has no case in populate and is dropped.
            if (t.length() > 0) {
                populate( t.toString(), segment );
                t =  new StringBuilder( );
            }
            segment++;
        }
        
    }
    
    /**
     * Maps list results to class attributes
     * @param element
     * @param position
     */
    private void populate( String element, int position ) {
        // Only location 2 takes this map; send, pulled-reports and any other value fall to the
        // else branch. Positions without a case in either map, including 0, are ignored.
        if (itemLocation == MBListItem.C_RECEIVE_DIR) {
            switch ( position ) {
                case 1:
                    // Position 1 is the sender address here but the receiver address in the
                    // non-receive map.
                    senderAddress =  element;
                    break;
                case 2:
                    senderSNRF = element;
                    break;
                case 3:
                    senderAPRF = element;
                    break;
                case 4:
                    serviceRef = element;
                    break;
                case 5:
                    try {
                        fileSize = Integer.parseInt(element);
                    } catch (Exception e) {
                        fileSize = 0;
                    }
                    break;
                case 6:
                    // Only "Y" in either case gives true; "N" or any other text gives false.
                    extracted = element.equalsIgnoreCase("Y");
                    break;
                case 7:
                    try {
                        // A parse failure leaves null. SimpleDateFormat is lenient by default, so
                        // an out-of-range part such as month 13 rolls over instead of failing.
                        mailBoxed = sdf.parse( element );
                    } catch ( Exception e ) {
                        mailBoxed = null;
                    }
                    break;
                case 8:
                    try {
                        firstExtraction = sdf.parse( element );
                    } catch ( Exception e ) {
                        firstExtraction = null;
                    }
                    break;
                case 9:
                    try {                
                        lastExtraction = sdf.parse ( element );                    
                    } catch ( Exception e ) {
                        lastExtraction = null;
                    }
                    break;
                case 10:
                    try {
                        extractCount = Integer.parseInt(element);
                    } catch (Exception e) {
                        extractCount = 0;
                    }
                    break;
                case 11:
                    excessMailboxCharges = element.equalsIgnoreCase("Y");
                    break;
                case 12:
                    // Receive items carry the receiver address at position 12 in addition to the
                    // sender at position 1.
                    receiverAddress = element;
                    break;
                case 14:
                    // Keeps only the first character of the field; this is position 14 here and
                    // position 16 in the other map.
                    fileType = element.charAt(0);
                    break;
                case 15:
                    try {
                        // Passing through Long normalises the number, so "000123" is stored as
                        // "123"; text that is not a valid long gives null.
                        senderILog = "" + Long.parseLong(element);
                    } catch (Exception e) {
                        senderILog = null;
                    }
                    break;
                case 17:
                    // The mailbox file name is filled only for receive items.
                    mFileName = element;
                    break;
            }
        } else {
            // Map for every location other than C_RECEIVE_DIR; it fills delivered, statusCode and
            // statusText, which the receive map never sets.
            switch ( position ) {
                case 1:
                    receiverAddress =  element;
                    break;
                case 2:
                    senderSNRF = element;
                    break;
                case 3:
                    senderAPRF = element;
                    break;
                case 4:
                    serviceRef = element;
                    break;
                case 5:
                    try {
                        fileSize = Integer.parseInt(element);
                    } catch (Exception e) {
                        fileSize = 0;
                    }
                    break;
                case 6:
                    try {
                        mailBoxed = sdf.parse( element );
                    } catch ( Exception e ) {
                        mailBoxed = null;
                    }
                    break;
                case 7:
                    try {                
                        delivered = sdf.parse( element );
                    } catch ( Exception e ) {
                        delivered = null;
                    }
                    break;
                case 8:
                    try {                
                        firstExtraction = sdf.parse( element );
                        // Runs only after a successful parse, so a date that cannot be read leaves
                        // extracted unchanged.
                        extracted = true;
                    } catch ( Exception e ) {
                        firstExtraction = null;
                    }
                    break;
                case 9:
                    try {
                        lastExtraction = sdf.parse ( element );
                    } catch ( Exception e ) {
                        lastExtraction = null;
                    }
                    break;
                case 10:
                    try {
                        extractCount = Integer.parseInt(element);
                    } catch (Exception e) {
                        extractCount = 0;
                    }
                    break;
                case 11:
                    // Status code and text come only from non-receive items, at positions 11 and
                    // 12.
                    statusCode = element;
                    break;
                case 12:
                    statusText = element;
                    break;
                case 16:
                    fileType = element.charAt(0);
                    break;
            }
        }
    }
    

    /*****************
     * Get/Set Methods
     *****************/
    /**
     * Sets sender address.
     * @param address
     */
    public void setSenderAddress( String address ) {
        senderAddress = address;
    }
    
    /**
     * Returns sender address.
     * @return senderAddress
     */
    public String getSenderAddress() {
        return senderAddress;
    }
    
    /**
     * Sets sender file reference.
     * @param snrf
     */
    public void setSenderFileRef( String snrf ) {
        // Writes the same field as setSenderSNRF; both setter pairs read and write senderSNRF.
        senderSNRF = snrf;
    }
    
    /**
     * Returns sender file reference.
     * @return senderSNRF 
     */
    public String getSenderFileRef() {
        return senderSNRF;
    }
    
    /**
     * Sets sender application reference.
     * @param aprf
     */
    public void setSenderAPRF( String aprf ) {
        senderAPRF = aprf;
    }
    
    /**
     * Returns sender application reference.
     * @return senderAPRF 
     */
    public String getSenderAPRF() {
        return senderAPRF;
    }
    
    /**
     * Sets service reference.
     * @param serviceRef
     */
    public void setServiceRef( String serviceRef ) {
        this.serviceRef = serviceRef;
    }
    
    /**
     * Returns service reference.
     * @return serviceRef 
     */
    public String getServiceRef() {
        return serviceRef;
    }
    
    /**
     * Returns true of false if the field was extracted
     * @return extracted
     */
    public boolean isExtracted() {
        // Its meaning depends on the location: a Y flag for receive items, a readable
        // first-extraction date for the others.
        return extracted;
    }
    
    /**
     * Sets the extracted value.
     * @param extracted
     */
    public void setExtracted(boolean extracted) {
        this.extracted = extracted; 
    }
    
    /**
     * Sets mailbox date.
     * @param mbdate
     */
    public void setMailBoxed(Date mbdate) {
        mailBoxed = mbdate;
    }
    
    /**
     * Returns mailboxed date.
     * @return mailBoxed
     */
    public Date getMailBoxed() {
        return mailBoxed;
    }
    
    /**
     * Returns the extract count.
     * @return extractCount
     */
    public int getExtractCount() {
        return extractCount;
    }
    
    /**
     * Sets the extract count.
     * @param c
     */
    public void setExtractCount(int c) {
        extractCount = c;
    }
    
    /**
     * Sets MFileName.
     * @param mfname MFileName
     */
    public void setMFileName( String mfname ) {
        mFileName = mfname;
    }
    /**
     * @return mFileName
     */
    public String getMFileName() {
        return mFileName;
    }
    
    /**
     * @param pending
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }
    
    /**
     * @return pending
     */
    public boolean isPending() {
        return pending;
    }
    
    /**
     * @param fname
     */
    public void setSenderFileName( String fname ) {
        senderFileName = fname;
    }
    
    /**
     * @return senderFileName
     */
    public String getSenderFileName( ) {
        return senderFileName;
    }
    
    /**
     * @return fileSize
     */
    public int getFileSize() {
        return fileSize;
    }
    
    /**
     * @param i
     */
    public void setFileSize( int i ) {
        fileSize = i;
    }
    
    /**
     * @param d
     */
    public void setFirstExtraction( Date d ) {
        firstExtraction = d;
    }
    
    /**
     * @return firstExtraction
     */
    public Date getFirstExtraction() {
        return firstExtraction;
    }
    
    /**
     * @param d
     */
    public void setLastExtraction( Date d ) {
        lastExtraction = d;
    }
    
    /**
     * @return lastExtraction
     */
    public Date getLastExtraction() {
        return lastExtraction;
    }
    
    /**
     * @return excessMailboxCharges
     */
    public boolean excessMailboxChargesApply() {
        // Only the parsing constructor can make this true.
        return excessMailboxCharges;
    }
    
    /**
     * @param recv
     */
    public void setReceiverAddress( String recv ) {
        receiverAddress = recv;
    }
    
    /**
     * @return receiverAddress
     */
    public String getReceiverAddress() {
        return receiverAddress;
    }
    
    /** 
     * @param log
     */
    public void setSenderILog( String log ) {
        senderILog = log;
    }
    
    /**
     * @return senderILog
     */
    public String getSenderILog() {
        return senderILog;
    }

    /**
     * Used to indicate if list item corresponds to sender/receiver
     * reports directory 
     * Set to C_SEND_DIR if from sender directory
     * Set to C_RECEIVE_DIR if from receiver report directory
     * Set to C_PULLED_REPORTS_DIR if from pulled reports directory
     *
     * @param location  Integer indicateing the mailbox directory
     */
    public void setItemLocation ( int location ) {
        // Changing the location afterwards does not re-map fields the constructor already filled.
        itemLocation = location;
    }

    /**
     * Returns the mailbox directory this item resides in
     * @return int
     */
    public int getItemLocation() {
        return itemLocation;
    }

    /**
     * @param senderFileRef
     */
    public void setSenderSNRF( String senderFileRef ) {
        senderSNRF = senderFileRef;
    }
    
    /**
     * @return senderSNRF
     */
    public String getSenderSNRF() {
        return senderSNRF;
    }

    /**
     * @param delivered
     */
    public void setDelivered( Date delivered) {
        this.delivered = delivered;
    }
    
    /**
     * @return delivered
     */
    public Date getDelivered() {        
        return delivered;
    }

    /**
     * @param statusCode
     */
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
    
    /**
     * @return statusCode 
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusText
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    
    /**
     * @return statusText
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * @param validation
     */
    public void setFileType(char validation) {
        // Stores the character as given; an item never set or parsed keeps the NUL default.
        this.fileType = validation;
    }

    /**
     * @return fileType
     */
    public char getFileType() {
        return this.fileType;
    }
    
    /**
     * @return envelopeType
     */
    public String getEnvelopeType() {
        return envelopeType;
    }
    
    /**
     * @param t
     */ 
    public void setEnvelopeType( String t ) {
        envelopeType = t;
    }
    
    /**
     * @return mailboxErrorCode
     */
    public int getMailboxErrorCode() {
        return mailboxErrorCode;
    }
    
    /**
     * @param s
     */
    public void setMailboxErrorCode ( int s ) {
        mailboxErrorCode = s;
    }
    
    /**
     * @return mailboxStatusCode
     */
    public char getMailboxStatusCode() {
        return mailboxStatusCode;
    }
    
    /**
     * 
     * @param mailboxStatusCode
     */
    public void setMailboxStatusCode( char mailboxStatusCode ) {
        this.mailboxStatusCode = mailboxStatusCode;
    }
    
    /**
     * @return messageClass
     */
    public String getMessageClass() {
        return messageClass;
    }
    
    /**
     * 
     * @param messageClass
     */    
    public void setMessageClass( String messageClass ) {
        this.messageClass = messageClass;
    }

    /**
     * @return senderICPosition
     */
    public int getSenderICPosition() {
        return senderICPosition;
    }
    
    /**
     * @param senderICPosition
     */
    public void setSenderICPosition(int senderICPosition) {
        this.senderICPosition = senderICPosition;
    }

    /**
     * @return actualFileSize
     */
    public long getActualFileSize() {
        return actualFileSize;
    }
    
    /**
     * @param actualFileSize
     */
    public void setActualFileSize(long actualFileSize) {
        this.actualFileSize = actualFileSize;
    }
    
    @Override
    public String toString() {
        // Dates print through Date.toString in the JVM default zone, not the GMT zone used to
        // parse them, and an unset fileType prints as the NUL character.
        StringBuffer buff = new StringBuffer();
        buff.append("[SenderAddress=" + senderAddress);
        buff.append(", SenderAPRF=" + senderAPRF); 
        buff.append(", SenderSNRF=" + senderSNRF);
        buff.append(", ServiceRef=" + serviceRef);
        buff.append(", Extracted=" + extracted);
        buff.append(", Mailboxed=" + mailBoxed);
        buff.append(", Delivered=" + delivered);
        buff.append(", ExtractCount=" + extractCount);
        buff.append(", MFileName=" + mFileName);
        buff.append(", Pending=" + pending);
        buff.append(", SenderFileName=" + senderFileName);
        buff.append(", FileSize=" + fileSize);
        buff.append(", ActualFileSize=" + actualFileSize);
        buff.append(", FirstExtraction=" + firstExtraction);
        buff.append(", LastExtraction=" + lastExtraction);
        buff.append(", ExcessMailboxCharges=" + excessMailboxCharges);
        buff.append(", ReceiverAddress=" + receiverAddress);
        buff.append(", SenderILog=" + senderILog);
        buff.append(", ItemLocation=" + itemLocation);
        buff.append(", StatusCode=" + statusCode);
        buff.append(", StatusText=" + statusText);
        buff.append(", FileType=" + fileType);
        buff.append(", EnvelopeType=" + envelopeType);
        buff.append(", MessageClass=" + messageClass);
        buff.append(", MailboxErrorCode=" + mailboxErrorCode);
        buff.append(", MailboxStatusCode=" + mailboxStatusCode);
        buff.append(", SenderICPosition=" + senderICPosition);
        buff.append("]");
        return buff.toString();
    }
}
