/*
 * Stores each value exactly as passed and returns it unchanged, with no validation, no copying and
 * no defaults beyond Java's zero values. Dates, the Properties object and the segment terminator
 * array are held by reference, so later changes by whoever passed them show through here. Several
 * accessors use names that differ from their fields, which matters for bean-style tools.
 * setProperties and getProperties serve propsAdditionalInfo, setILog and getILog serve lILog, and
 * setICPosition and getICPosition serve icpos.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 *	<p>VO to store Interchange Meta data </p>
 */


public class ICMetaData implements Serializable {

	/**
	 * Explicit, so adding fields does not change serialization compatibility; renaming or retyping
	 * a field still affects older serialized data.
	 */
	static final long serialVersionUID = 2003070200000000000L;
	
	/**
	 * A char field, so an unset value is the zero character, not a blank.
	 */
	private char fileType; 						// indicator for file type
	private String senderAddress;       			// SenderAddress
	private String receiverAddress;  			// Receiver Address
	private String aprf; 						// APRF
	private String snrf; 						// snrf
	private String serviceRef;
	private java.util.Date mailboxed;
	private java.util.Date extracted;
	private long mailBoxSize;
	/**
	 * offset and size are longs, so positions and lengths beyond the int range fit.
	 */
	private long offset; 						// location of IC
	private long size; 							// size of IC bytes
	private String senderTUN; 					// Trading Unit Number - Sender Level
	private String receiverTUN; 					// Trading Unit Number - Receiver Level
	private String senderLoc; 					// Trading Unit Location - Sender Level
	private String receiverLoc; 					// Trading Unit Location - Receiver Level
	private java.util.Properties propsAdditionalInfo; // additionalInfo
	/**
	 * Returned as the same array that was set; a caller writing into it changes the terminator
	 * stored here.
	 */
	private byte[] segmentTerminator;
	/**
	 * Held in the field lILog but read and written through the accessors named ILog.
	 */
	private long lILog;
	/**
	 * Starts at 0 when never set, as copyno and status do.
	 */
	private int icpos;
	private int copyno; 					//CopyNo
	private int status; //Status
	
	public void setFileType ( char fileType ) {
		this.fileType = fileType;
	}
	public char getFileType() {
		return fileType;
	}	
	
	
	public void setSenderAddress ( String senderAddress) {
		this.senderAddress = senderAddress;
	}	
	public String getSenderAddress () {
		return senderAddress;
	}
	
	public void setReceiverAddress ( String receiverAddress ) {
		this.receiverAddress = receiverAddress;
	}	
	public String getReceiverAddress () {
		return receiverAddress;
	}
	
	public void setAPRF ( String aprf ) {
		this.aprf = aprf;
	}	
	public String getAPRF () {
		return aprf;
	}	
	
	public void setSNRF(String snrf) {
		this.snrf = snrf;
	}
	public String getSNRF() {
		return snrf;
	}	
	
	
	public void setServiceRef ( String serviceRef ) {
		this.serviceRef = serviceRef;
	}	
	public String getServiceRef () {
		return serviceRef;
	}	
	
	public void setMailboxed ( java.util.Date mailboxed ) {
		this.mailboxed = mailboxed;
	}	
	public java.util.Date getMailboxed () {
		return mailboxed;
	}	
	
	public void setExtracted( java.util.Date extracted ) {
		this.extracted = extracted;
	}	
	public java.util.Date getExtracted() {
		return extracted;
	}	
	
	public void setMailBoxSize ( long mailBoxSize ) {
		this.mailBoxSize = mailBoxSize;
	}	
	public long getMailBoxSize () {
		return mailBoxSize;
	}	
	
	public void setOffset ( long offset ) {
		this.offset = offset;
	}	
	public long getOffset () {
		return offset;
	}	
		
	public void setSize ( long size ) {
		this.size = size;
	}	
	public long getSize() {
		return size;
	}	
	
	public void setSenderTUN ( String senderTUN ) {
		this.senderTUN = senderTUN;
	}	
	public String getSenderTUN () {
		return senderTUN;
	}
	
	public void setReceiverTUN ( String receiverTUN ) {
		this.receiverTUN = receiverTUN;
	}
	public String getReceiverTUN() {
		return receiverTUN;
	}	
	
	public void setSenderLoc ( String senderLoc ) {
		this.senderLoc = senderLoc;
	}
	public String getSenderLoc () {
		return senderLoc;
	}	
	
	public void setReceiverLoc ( String receiverLoc ) {
		this.receiverLoc = receiverLoc;
	}
	public String getReceiverLoc() {
		return receiverLoc;
	}	
	
	
	/**
	 * Null is accepted and returned as is.
	 */
	public void setProperties ( java.util.Properties props ) {
		this.propsAdditionalInfo = props;
	}	
	public java.util.Properties getProperties() {
		return propsAdditionalInfo;
	}	
	
	
	public void setSegmentTerminator ( byte [] val ) {
		this.segmentTerminator = val;
	}	
	public byte[] getSegmentTerminator () {
		return segmentTerminator;
	}	
	
	
	public void setILog(long ilog) {
		
		lILog = ilog;
	}
	public long getILog() {
		return lILog;
		
	}	
	
	public void setICPosition ( int npos ) {
		icpos = npos;
	}
	
	public int getICPosition () {
		return icpos;
	}	
	
	public void setCopyNo( int copyno ) {		
		this.copyno = copyno;
	}	
	public int getCopyNo() {
		return copyno;
	}	
	
	public void setStatus( int status ) {		
		this.status = status;
	}	
	public int getStatus() {
		return status;
	}	
	
	
}
