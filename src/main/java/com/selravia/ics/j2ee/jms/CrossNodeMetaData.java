package com.selravia.ics.j2ee.jms;

import java.io.Serializable;

/**
 * Transfer class to hold the data passed from one node to another along with
 *   a specific event. This data is used to address and handle the processing
 *   at the remote node.
 */
public class CrossNodeMetaData implements Serializable 
{
    /**
     * A fixed ID keeps serialized instances readable by another node only while both sides have
     * the same set of fields.
     */
    private static final long serialVersionUID = 1L;
	
	/**
	 * All fields are public and mutable and are filled directly by producers, with no constructor
	 * or validation in between.
	 */
	public long lSenderUserNo = 0L;                // Sender ICS user no.
	public long lSenderLogNo  = 0L;                // Sender ICS log no.
	public int  nSenderICPosition = 0;             // Sender ICS IPosition
	public long lSenderSessionID = 0L;			   // Sender ICS session ID
	
	/**
	 * String fields start as null, so consumers must handle values that were never set.
	 */
	public String sSenderEDIAddress = null;        // Sending EDI Address
	public String sSenderEDIAddressQual = null;    // Sending EDI Address Qualifier
	public long lReceiverUserNo = 0L;              // Receiver ICS user no.
	public String sReceiverEDIAddress = null;      // Receiving EDI Address
	public String sReceiverEDIAddressQual = null;  // Receiving EDI Address Qualifier
	
	public long lCharCount = 0L;                   // Character Count
	public String sEnvelopeType = null;            // Envelope Type
	public String sDocType = null;                 // Document Type
	public String sControlNumber = null;           // Control Number 
	public String sControlDate = null;             // Control Date 
	public String sControlTime = null;             // Control Time
	public int nErrorCode = 0;                     // Error Code
	public String sSegTerm = null;                 // Segment Terminator
	public long lCopyNo = 0L;                      // Copy Number to send
	
	public String sSendDataFileName = null;        // Name of datafile
	
	/**
	 * Char fields default to a blank, except where a 'Y', 'N' or NUL default is given below.
	 */
	public char cDataType = ' ';  	               // Data Type
	public char cBillSwitch = 'Y';                 // Billing Switch
	public char cSendBillingSplit = ' ';           // Send Billing Split code
	public char cReceiveBillingSplit = ' ';        // Receive Billing Split code
	public char cStorageBillingSplit = ' ';        // Storage Billing Split code
	public char cConnectBillingSplit = ' ';        // Connect Billing Split code
	public char cTPVerifType = '\0';               // TPVerifType
	public int nSenderNodeID = 0;                  // Sending NodeID
	public int nReceiverNodeID = 0;                // Receiving NodeID
	public char cTestIndicator = ' ';              // Test Indicator
	public char cRqfr = 'N';                       // RQFR
	public char cDisablePostMailboxProcessing = 'N'; // DisablePMP

    /**
     * The separator is stored as a raw byte, so zero cannot be told apart from a separator that
     * was never set.
     */
    public byte byteElementSeparator = 0;          // Element Separator: default to zero
    public byte byteSubelementSeparator = 0;       // Subelement Separator: default to zero
	
	public String sFormatName = null;              // Format Name
	public String sFormatVersion = null;           // Format Version 
	
	public String sSendXLITKey = null;             // Send XLIT key

	/**
	 * Sender and receiver billing switches are independent; both start as 'Y'.
	 */
	public char cReceiveBillSwitch = 'Y';          // Set receiver billed status to Default of Yes 
	
	public String sMsgClass = null;                // Set message type
	
	public String sSendCorrelationID = null;       // Correlation ID of send event	
	public String sSendParentEventID = null;       // Parent correlationID of send event, used
												   //   to identify created receive event to send event. 
												   //   Used only when received event matches to depend on
												   //   send event

	public String sReceiveCorrelationID = null;    // Remote Node's correlationIDs of send event	
	public String sReceiveParentEventID = null;    // Parent eventId of Receive event. Used to identify
	                                               //   to depenedent event
	
	public Serializable additionalData = null;     // Data of any type provided by the source host.
	
	/**
	 * Everything referenced here is written out along with the object when it is serialized.
	 */
	public String sInterchangeDSMKey = null;       // DSMKey of original interchange
}
