package com.selravia.ics.valueobjects;

import com.selravia.ics.exceptions.InvalidBillingOptionException;
import com.selravia.ics.exceptions.InvalidDataTypeException;
import com.selravia.ics.exceptions.InvalidPriorityException;
import com.selravia.ics.exceptions.InvalidReceiverAddressException;
import com.selravia.ics.exceptions.InvalidRoutingParentException;
import com.selravia.ics.exceptions.InvalidSenderAddressException;
import com.selravia.ics.exceptions.SendFileNotPresentException;
import com.selravia.ics.tip.ECAddress;

import java.io.Serializable;
import java.util.Properties;

/**
 * Configurable options for the send method allowing the user to retain the
 * same parameters for multiple sends.
 * @see com.selravia.ics.api.ConnectSendService
 * @see com.selravia.ics.api.MessageNumberInfo
 */
public class SendOptionData implements Serializable {

	/**
	 * Several constants share a character: 'S' is both standard priority and sender pays, 'E' both
	 * express priority and EDI. Each value means something only for the field it is checked
	 * against.
	 */
	public static final char	C_PRIORITY_STANDARD	= 'S';
	public static final char	C_PRIORITY_EXPRESS	= 'E';
	public static final char	C_DATATYPE_EDI			= 'E';
	public static final char	C_DATATYPE_BINARY		= 'B';
	public static final char	C_DATATYPE_XML			= 'X';
	/**
	 * Blank is the default for all four billing fields and is one of the three values validate
	 * accepts.
	 */
	public static final char	C_NOT_ESTABLISHED		= ' ';
	public static final char	C_SENDER_PAYS				= 'S';
	public static final char	C_RECEIVER_PAYS			= 'R';
	
	/**
	 * Only these three values are kept by setDuplicateCheck. Blank is the default.
	 */
	public static final char C_DUPLICATECHECK_DEFAULT = ' ';
	public static final char C_DUPLICATECHECK_ENABLE	= 'Y';
	public static final char C_DUPLICATECHECK_DISABLE = 'N';

	private String						sFileName										= null;
	/**
	 * Zero matches neither priority constant, so validate rejects the object until setPriority or
	 * the four-argument constructor supplies 'S' or 'E'.
	 */
	private char							cPriority										= 0;
	/**
	 * EDI is the default and the only data type that does not require sender and receiver
	 * addresses in validate.
	 */
	private char              chDataType                  = C_DATATYPE_EDI;
	private char							chSendBillingOption					= C_NOT_ESTABLISHED;
	private char							chReceiveBillingOption			= C_NOT_ESTABLISHED;
	private char							chStorageBillingOption			= C_NOT_ESTABLISHED;
	private char							chConnectOutBillingOption		= C_NOT_ESTABLISHED;
	private boolean						bSynchronous								= false;
	/**
	 * The byte arrays are held by reference, so later changes to the caller's array show through
	 * in the getters and in toString.
	 */
	private byte[]						bytearrSegTerm							= null;
	private boolean						bStripWhitespace						= true;
	private long		      		lServRef								    =	0;
	private String						sSenderAddress							= null;
	private String						sReceiverAddress						= null;
	private String						sApplicationReference				= null;
	private String						sSenderReference						= null;
	private String						sLineageServiceReference		= null;
	private boolean						bDeleteOnSend								= false;
	private Properties				propsAdditionalInfo					= null;
	private boolean						bDisablePostMailboxProcessing		= false;
	private boolean						bIsBillable									= true;
 	private byte[]						bytearrElementSeparator			= null;
 	private byte[]						bytearrSubElementSeparator	= null;
 	private boolean						bAsciiCharSet								= true;
 	private String						sMessageClass								= null;
 	private boolean						bBlockSyncSend								= true;
 	private boolean						bLSSWhiteSpace								= false;
 	private String						dSMKey							 				= null; //contains the Doc Mgmt Key for attachments
 	private String						correlationID									= null;
 	private String						parentEventID									= null;
 	private char							cDuplicateCheck								= C_DUPLICATECHECK_DEFAULT;
 	
 	/*Support for Parent Routing support*/
 	private Boolean	contentBasedRoutingEnabled		= null;
 	/**
 	 * A null contentBasedRoutingEnabled means the flag was never set. isRouteByContentEnabled
 	 * reports null as true and validate treats it as enabled, so a routing parent detail also
 	 * needs setRouteByContentEnabled(false).
 	 */
 	private SendOptionRoutingParent	routingParentDetail		= null;
 			
	/**
	 * Creates a new SendOptionData object, and sets the values of the send options.
	 * @param sFileName         The path name to the input data file
	 * @param cPriority         The file priority (C_PRIORITY_STANDARD or C_PRIORITY_EXPRESS) 
	 * @param bSynchronous      true if the send should be delivered synchronously
	 * @param bytearrSegTerm    The segment terminator
	 */
	public SendOptionData(
					String sFileName, 
	        char cPriority,
	        boolean bSynchronous, 
	        byte[] bytearrSegTerm) {
		// Only these four fields are set. The rest keep their field defaults, and no checks run
		// until validate is called.
		this.sFileName = sFileName;
		this.cPriority = cPriority;
		this.bSynchronous = bSynchronous;
		this.bytearrSegTerm = bytearrSegTerm;		
	}
	
	/**
	 * Creates a new SendOptionData object.
	 */
	public SendOptionData() {
	}

	/**
	 * @param sFileName				The path name to the input data file
	 */
	public void setFileName(String sFileName) {
		// Null is accepted as long as a DSM key is set before validate.
		this.sFileName = sFileName;
	}
	
	/**
	 * @return sFileName			The path name to the input data file
	 */
	public String getFileName() {
		return this.sFileName;
	}
	
	/**
	 * @param cPriority				The file priority (C_PRIORITY_STANDARD or C_PRIORITY_EXPRESS)
	 */
	public void setPriority(char cPriority) {
		this.cPriority = cPriority;
	}

	/**
	 * @return cPriority			The file priority (C_PRIORITY_STANDARD or C_PRIORITY_EXPRESS) 
	 */
	public char getPriority() {
		return this.cPriority;
	}

	/**
	 * @param bSynchronous	Set message to be delivered synchronously if true, 
	 * 											otherwise set to be delivered asynchronously
	 */
	public void setSynchronous(boolean bSynchronous) {
		this.bSynchronous = bSynchronous;
	}	
	
	/**
	 * @return bSynchronous	true if the message is to be delivered synchronously, otherwise false.
	 */
	public boolean isSynchronous() {
		return this.bSynchronous;
	}	

	/**
	 * @param bytearrSegTerm	Segment Terminator value.
	 *  											(The segment terminator value in the byte array 
	 *												should be in the local representation.)
	 */
	public void setSegmentTerminator(byte[] bytearrSegTerm) {
		this.bytearrSegTerm = bytearrSegTerm;
	}	

	/**
	 * @return byte[]					The segment terminator value
	 */
	public byte[] getSegmentTerminator() {
		return this.bytearrSegTerm;
	}

	/**
	 * Call this method with true to strip all whitespace characters from the data being sent (TAB, new line etc.). 
	 * This applies to synchronous transactions only.
	 * 
	 * @param bStripWhitespace		Flag to strip out whitespace before sending.
	 */
	public void setStripWhitespace(boolean bStripWhitespace) {
		this.bStripWhitespace = bStripWhitespace;
	}	
	
	/**
	 * Boolean indicating that all whitespace characters will be stripped before sending.
	 * @return Flag to indicate stripping of whitespace.	 
	 */
	public boolean getStripWhitespace() {
		return this.bStripWhitespace;
	}	
	
	/**
	 * Sets the data type of the outbound data. Valid values for this parameter are 
	 * C_DATATYPE_EDI (the default value), C_DATATYPE_BINARY or C_DATATYPE_XML.
	 * @param chType	Data type of the outbound data.
	 */
	public void setDataType(char chType) {
		this.chDataType = chType;
	}	
	
	/**
	 * Gets the data type of the outbound data.	 
	 * @return			The data type of the outbound data
	 */
	public char getDataType() {
		return chDataType;
	}	
	
	/**
	 * Sends could contain a Service Reference for the connect service as defined in the PC Interface Network Data Item Library
	 * @param lServRef		A 64-bit field used by the PC Interface Network connect product. 
	 * 									Refer to the Network Data Item Library for details on this field.	 
	 */
	public void setServiceReference(long lServRef) {
		this.lServRef = lServRef;
	}	
	
	/**
	 * This field [inbound and outbound data can contain a 64-bit field for the Service Reference withim the connect service]
	 * @return 		NDIS Service Reference.
	 */
	public long getServiceReference() {
		return lServRef;
	}	
	
	/**
	 * Sends could contain a 1 character Send Billing Option as defined in the PC Interface Network Data Item Library
	 * @param chOption		A 1 character Send Billing Option field used by the PC Interface Network connect product. 
	 * 									Refer to the Network Data Item Library for details on this field.	 
	 */
	public void setSendBillingOption(char chOption) {
		this.chSendBillingOption = chOption;
	}	
	
	/**
	 * This field [inbound and outbound data can contain a 1 character Send Billing Option  option]
	 * @return 		Send Billing Option .
	 */
	public char getSendBillingOption() {
		return this.chSendBillingOption;
	}

	/**
	 * Sends could contain a 1 character Receive Billing Option as defined in the PC Interface Network Data Item Library
	 * @param chOption		A 1 character Receive Billing Option field used by the PC Interface Network connect product. 
	 * 									Refer to the Network Data Item Library for details on this field.	 
	 */
	public void setReceiveBillingOption(char chOption) {
		this.chReceiveBillingOption = chOption;
	}	
	
	/**
	 * This field [inbound and outbound data can contain a 1 character Receive Billing Option  option]
	 * @return 		Receive Billing Option.
	 */
	public char getReceiveBillingOption() {
		return this.chReceiveBillingOption;
	}

	/**
	 * Sends could contain a 1 character Storage Billing Option as defined in the PC Interface Network Data Item Library
	 * @param chOption		A 1 character Storage Billing Option field used by the PC Interface Network connect product. 
	 * 									Refer to the Network Data Item Library for details on this field.	 
	 */
	public void setStorageBillingOption(char chOption) {
		this.chStorageBillingOption = chOption;
	}	
	
	/**
	 * This field [inbound and outbound data can contain a 1 character Storage Billing Option option]
	 * @return 		Storage Billing Option.
	 */
	public char getStorageBillingOption() {
		return this.chStorageBillingOption;
	}

	/**
	 * Sends could contain a 1 character Connect Out Billing Option as defined in the PC Interface Network Data Item Library
	 * @param chOption		A 1 character Connect Out Billing Option field used by the PC Interface Network connect product. 
	 * 									Refer to the Network Data Item Library for details on this field.	 
	 */
	public void setConnectOutBillingOption(char chOption) {
		this.chConnectOutBillingOption = chOption;
	}	
	
	/**
	 * This field [inbound and outbound data can contain a 1 character Connect Out Billing Option as option]
	 * @return 		Connect Out Billing Option.
	 */
	public char getConnectOutBillingOption() {
		return this.chConnectOutBillingOption;
	}

	/**
	 * Sends could contain a sender address. Outbound data will contain an address each time 
	 * the Data Item Type field indicates that the data item is a trading relationship
	 * @param sSenderAddress	Contains the sender address
	 */
	public void setSenderAddress(String sSenderAddress) {
		// Null clears the address. Any other value is stored as ECAddress.toString() returns it,
		// not as passed, so the getter need not echo the input.
		if(sSenderAddress==null)
			this.sSenderAddress = sSenderAddress;
		else {
			ECAddress ecaddress = new ECAddress(sSenderAddress);
			this.sSenderAddress = ecaddress.toString();
		}
	}	

	/**
	 * This field [inbound and outbound data can contain a sender address]
	 * @return 		The Sender address
	 */
	public String getSenderAddress() {
		return this.sSenderAddress;
	}
	
	/**
	 * Sends could contain a receiver address. Outbound data will contain an address each time 
	 * the Data Item Type field indicates that the data item is a trading relationship
	 * @param sReceiverAddress	Contains the receiver address
	 */
	public void setReceiverAddress(String sReceiverAddress) {
		// Same rule as the sender address: null is stored as is, anything else as
		// ECAddress.toString() renders it.
		if( sReceiverAddress == null )
			this.sReceiverAddress = sReceiverAddress;
		else {
			ECAddress ecaddress = new ECAddress(sReceiverAddress);
			this.sReceiverAddress = ecaddress.toString();
		}
	}	

	/**
	 * This field [inbound and outbound data can contain a receiver address]
	 * @return 		The Receiver address
	 */
	public String getReceiverAddress() {
		return this.sReceiverAddress;
	}

	/**
	 * Outbound data can contain an application reference for file transmission
	 * for connect retaining the original application file name
	 * @param sAprf	Contains the application reference
	 */
	public void setApplicationReference(String sAprf) {
		this.sApplicationReference = sAprf;
	}	

	/**
	 * This field [outbound data can contain an application reference for connect]
	 * @return 		The application reference
	 */
	public String getApplicationReference() {
		return this.sApplicationReference;
	}

	/**
	 * Outbound data can contain a sender reference field for file transmission. 
	 * This is relevant only for connect network connections. SendDataItemElement.
	 * @param sSnrf	Contains the sender reference
	 */
	public void setSenderReference(String sSnrf) {
		this.sSenderReference = sSnrf;
	}	

	/**
	 * This field [outbound data can contain a sender reference for connect]
	 * @return 		The sender reference
	 */
	public String getSenderReference() {
		return this.sSenderReference;
	}

	/**
	 * Validates the Send Option data. This method validates that the required fields for a 
	 * send have been properly set.
	 * @throws	SendFileNotPresentException if neither the file name nor the dsm key property was set
	 * @throws  InvalidPriorityException if the priority property was not set, or set to something other than C_PRIORITY_STANDARD or C_PRIORITY_EXPRESS.
	 * @throws  InvalidDataTypeException if the data type was not set, with an invalid value
	 * @throws  InvalidSenderAddressException if the sender address was not set (when data type is BINARY or XML)
	 * @throws  InvalidReceiverAddressException if the receiver address was not set (when data type is BINARY or XML)
	 * @throws  InvalidBillingOptionException if the billing options are set with invalid values. When setting billing options, they should be set to blank, C_RECEIVER_PAYS or C_SENDER_PAYS
	 * @throws  InvalidRoutingParentException if the routing parent detail is invalid or route by content is enabled along with it
	 */
	public void validate() throws SendFileNotPresentException, InvalidPriorityException, 
																 InvalidDataTypeException, InvalidSenderAddressException,
																 InvalidReceiverAddressException, InvalidBillingOptionException,InvalidRoutingParentException {
		// Checks run in this order and the first failure throws, so one call reports at most one
		// problem. Either the file name or the DSM key is enough, and only null is rejected, so an
		// empty file name passes here.
		if(this.sFileName == null && this.dSMKey == null)
			throw new SendFileNotPresentException("The file name/dsm key property was not set on the SendOptionData value object. Please set either one of this property before for invoking send.");
		
		if(this.cPriority != C_PRIORITY_STANDARD && this.cPriority != C_PRIORITY_EXPRESS)
			throw new InvalidPriorityException("The priority property was not set. Please set this property before for invoking send.");
		
		if(this.chDataType != C_DATATYPE_EDI && this.chDataType != C_DATATYPE_BINARY && this.chDataType != C_DATATYPE_XML)
			throw new InvalidDataTypeException("The data type was not set to one of C_DATATYPE_EDI, C_DATATYPE_BINARY, or C_DATATYPE_XML");
			
		// Addresses are required only for BINARY and XML. With the default EDI type, a null sender
		// or receiver address passes.
		if(this.chDataType == C_DATATYPE_BINARY || this.chDataType == C_DATATYPE_XML) {
			// An empty address counts as missing here, unlike the file name check above.
			if(this.sSenderAddress == null || this.sSenderAddress.toString().length() == 0)
				throw new InvalidSenderAddressException("Data type was set to BINARY or XML but no sender address was given.");
			if(this.sReceiverAddress == null || this.sReceiverAddress.toString().length() == 0)
				throw new InvalidReceiverAddressException("Data type was set to BINARY or XML but no receiver address was given.");
		}
		
		// Each billing field is checked separately so the message names the one that failed.
		// Accepted values are blank, 'S' and 'R'.
		if (!isValidBillingOption(this.chSendBillingOption))
      throw new InvalidBillingOptionException("Invalid send billing option set: " + this.chSendBillingOption);
      
		if (!isValidBillingOption(this.chReceiveBillingOption))
      throw new InvalidBillingOptionException("Invalid receive billing option set: " + this.chReceiveBillingOption);
      
		if (!isValidBillingOption(this.chStorageBillingOption))
      throw new InvalidBillingOptionException("Invalid storage billing option set: " + this.chStorageBillingOption);
      
		if (!isValidBillingOption(this.chConnectOutBillingOption))
      throw new InvalidBillingOptionException("Invalid connect out billing option set: " + this.chConnectOutBillingOption);
			
		// The parent detail is validated first, so its own errors take precedence over the
		// route-by-content conflict.
		if(routingParentDetail != null) {
			routingParentDetail.validate();
			// Null is rejected as well as true. With a routing parent, route by content must have
			// been turned off explicitly.
			if(contentBasedRoutingEnabled == null || contentBasedRoutingEnabled.booleanValue())
					throw new InvalidRoutingParentException("Route By Content can not be enabled with routing parent details");
		}
	}

	/**
	 * When returning a response to a synchronous send, lineage information
	 * in the form of the displayable version of the service reference.
	 * @param sServiceReference	Contains the lineage information 
	 */
	public void setLineage(String sServiceReference) {
		this.sLineageServiceReference = sServiceReference;
	}	

	/**
	 * This field [outbound data can contain lineage information for synchronous response file]
	 * @return 		The lineage information
	 */
	public String getLineage() {
		return this.sLineageServiceReference;
	}

	/**
	 * This option is applicable only to non synchronous sends.  
	 * @return true if the input file specified in SendOptionData will be deleted
	 * after a successful send otherwise false.	 
	 */
	public boolean getDeleteFileOnSend() {
		return this.bDeleteOnSend;
	}	

	/**
	 * This option is applicable only to non synchronous sends.  
	 * If this option is set to true, then the input file is deleted after a successful send.
	 * @param bDeleteOnSend	true if the file is to be deleted, otherwise false
	 */
	public void setDeleteFileOnSend(boolean bDeleteOnSend) {
		this.bDeleteOnSend = bDeleteOnSend;
	}	

	/**
	 * Specifies additional properties that will be associated with the file to be sent. Can be retrieved during B2B processing by the build and resolve methods.
	 * @param propsAdditionalInfo
	 */
	public void setProperties(Properties propsAdditionalInfo) {
		// The Properties object is kept by reference, so entries added afterwards are seen by
		// later readers.
		this.propsAdditionalInfo = propsAdditionalInfo;
	}
	
	/**
	 * Returns the additional properties that have been associated with the send.	
	 * @see #setProperties(Properties)
	 * @return The Properties object associated with the send.  
	 */
	public Properties getProperties() {
		return this.propsAdditionalInfo;
	}	
	
	/**
	 * Disables postmailbox processing on the remotedir for this send options data.
	 * Since the remotedir will be processed by ICS, the MSI must deal with the 
	 * file that needs post-mailbox processing asynchronously.
	 */
	public void setDisablePostMailboxProcessing(boolean bDisable) {
		this.bDisablePostMailboxProcessing = bDisable;
	}

	/**
	 * Determine if post mailbox processing is disabled for this senddata item.
	 * @return true if post mailbox processing has been disabled for this senddata item.
	 */
	public boolean isPostMailboxProcessingDisabled() {
		return this.bDisablePostMailboxProcessing;
	}	

	/**
	 * Determine if messages sent using this senddata item are billable or not.
	 * @return true if data items sent using this sendData will be considered billable
	 */
	public boolean isBillable() {
		return this.bIsBillable;
	}	

	/**
	 * Specify if messages sent using this senddata item are billable or not.
	 */
	public void setIsBillable(boolean bIsBillable) {
		this.bIsBillable = bIsBillable;
	}

	/**
	 * Specifies the separator character for ISA segment elements. The characteristics of this character must be the same as the segment terminator.
	 * @param barrElementSep Array containing the element separator character [1 byte required]. 
	 */
	public void setElementSeparator(byte[] barrElementSep) {
		this.bytearrElementSeparator = barrElementSep;
	}

	/**
	 * Returns the ISA element separator character.
	 * @return Array containing the element separator sequence [1 byte required].
	 */
	public byte[] getElementSeparator() {
		return this.bytearrElementSeparator;
	}
	
	/**
	 * Specifies the separator character for elements within a composite. The characteristics of this character must be the same as the segment terminator.
	 * @param barrSubElementSep Array containing the subelement separator character [1 byte required]. 
	 */
	public void setSubElementSeparator(byte[] barrSubElementSep) {
		this.bytearrSubElementSeparator = barrSubElementSep;
	}


	/**
	 * Returns the sub-element separator character.
	 * @return Array containing the subelement separator character [1 byte required].
	 */
	public byte[] getSubElementSeparator() {
		return this.bytearrSubElementSeparator;
	}	

	/**
	 * Specifies if EDI data being sent is only ascii based or can be non text as well.
	 * Note that Ascii data will have the line terminator stripped out, and can be transformed.
	 * Non-ascii data cannot be transformed.
	 * @param val boolean set to true if all data being sent using this senddata item
	 * can be treated as ascii only.
	 */
	public void setIsAsciiCharset(boolean val){
		this.bAsciiCharSet=val;
	}

	/**
	 * @return true if data to be sent can be treated as ascii only
	 */
	public boolean isAsciiCharset(){
		return this.bAsciiCharSet;
	}
	
	/**
	 * With first class messages, a send data item can be associated with a
	 * custom messageClass string that the product does not interpret.
	 * This message class is carried as part of the MQMD in a different custom header of the message.
	 * This field can be used for message routing. For non-junction support,
	 * a listen data item Selection Criteria can specify a message class,
	 * which is matched up against the (passed in) message class while reaping through
	 * the inbox.
	 * @param messageClass  custom string designating the message class
	 */
	public void setMessageClass(String messageClass){
		this.sMessageClass=messageClass;
	}
	
	/**
	 * @return messageClass passed in as part of the send,
	 * null if no custom string designating a message class was set as part of the send.
	 */
	public String getMessageClass(){
		return this.sMessageClass;
	}
	
	/**
	 * If this flag is set to true, then a synchronous send will not return until
	 * the data has been delivered to the local receive mailbox.
	 * This is the default behavior.
	 * Otherwise the send can return immediately after posting data to the send mailbox or to
	 * proxy socket of the destination receive mailbox(if using preferred routing).
	 */
	public void setBlockingSynchronousSend(boolean val){
		this.bBlockSyncSend=val;
	}

	public boolean isBlockingSynchronousSend(){
		return this.bBlockSyncSend;
	}
	
	public void setLSSWhiteSpace(boolean val){
		this.bLSSWhiteSpace=val;
	}

	public boolean isLSSWhiteSpace(){
		return this.bLSSWhiteSpace;
	}
	
	public String getCorrelationID(){
		return this.correlationID;
	}
	
	public void setCorrelationID(String correlationID){
		this.correlationID = correlationID;
	}
	
	public String getParentEventID(){
		return this.parentEventID;
	}
	
	public void setParentEventID(String parentEventID){
		this.parentEventID = parentEventID;
	}
	
	/**
	 * One field per line, each starting with a newline. The additional properties and the
	 * delete-on-send flag are not listed.
	 */
	public String toString() {
		StringBuffer	sb = new StringBuffer() ;
			
		sb.append("\n FileName=");        sb.append(sFileName != null ? sFileName : "null");
		sb.append("\n Priority=");        sb.append(cPriority);
		sb.append("\n Data Type=");  			sb.append(chDataType);
		sb.append("\n Send Bill Option="); sb.append(chSendBillingOption);
		sb.append("\n Receive Bill Option=");        sb.append(chReceiveBillingOption);
		sb.append("\n Storage Bill Option=");        sb.append(chStorageBillingOption);
		sb.append("\n Connect Bill Option=");        sb.append(chConnectOutBillingOption);
		sb.append("\n Synchronous Flag=");        sb.append(bSynchronous);
		// Separator arrays are decoded with the platform default charset. Null and empty arrays
		// both print "null".
		sb.append("\n SegTerm="); sb.append( bytearrSegTerm != null && bytearrSegTerm.length > 0 ? new String(bytearrSegTerm): "null");
		sb.append("\n ElemSep="); sb.append( bytearrElementSeparator != null && bytearrElementSeparator.length > 0 ? new String(bytearrElementSeparator): "null");
		sb.append("\n SubElemSep="); sb.append( bytearrSubElementSeparator != null && bytearrSubElementSeparator.length > 0 ? new String(bytearrSubElementSeparator): "null");
		sb.append("\n Strip Whitespace="); sb.append(bStripWhitespace);
		sb.append("\n Service Ref="); sb.append(lServRef);
		sb.append("\n Sender Address=");  sb.append(sSenderAddress != null ? sSenderAddress : "null");
		sb.append("\n Receiver Address=");  sb.append(sReceiverAddress != null ? sReceiverAddress : "null");
		sb.append("\n APRF="); sb.append( sApplicationReference != null ? sApplicationReference : "null");
		sb.append("\n SNRF="); sb.append( sSenderReference != null ? sSenderReference : "null");
		sb.append("\n Lineage="); sb.append( sLineageServiceReference != null ? sLineageServiceReference : "null");
		sb.append("\n Disable PMP=");  sb.append(bDisablePostMailboxProcessing);
		sb.append("\n Is Billable="); sb.append(bIsBillable);
		sb.append("\n Is Ascii=");  sb.append(bAsciiCharSet);
		sb.append("\n Message Class=");  sb.append(sMessageClass != null ? sMessageClass : "null");
		sb.append("\n Blocking Sync Send=");  sb.append(bBlockSyncSend);
		sb.append("\n LSSWhiteSpace=");  sb.append(bLSSWhiteSpace);
		// These are appended directly. StringBuffer writes "null" for a null reference, so the
		// output matches the explicit checks above.
		sb.append("\n CorrelationID=");  sb.append(correlationID);
		sb.append("\n ParentEventID=");  sb.append(parentEventID);
		sb.append("\n DSMKey=");  sb.append(dSMKey);
		sb.append("\n DuplicateCheck=");  sb.append(cDuplicateCheck);
		sb.append("\n ContentBasedRoutingEnabled=");  sb.append(contentBasedRoutingEnabled);
		
		// Routing parent lines appear only when a detail has been set.
		if(routingParentDetail != null) {
			sb.append("\n RoutingParentSessionId=");  sb.append(routingParentDetail.getSessionId());
			sb.append("\n RoutingParentILog=");  sb.append(routingParentDetail.getIlog());
			sb.append("\n RoutingParentInternalServiceReference=");  sb.append(routingParentDetail.getInternalServiceReference());
			sb.append("\n RoutingParentStatus=");  sb.append(routingParentDetail.getStatus());
			sb.append("\n RoutingParentErrorCode=");  sb.append(routingParentDetail.getErrorCode());
		}
				
		
		return sb.toString() ;
	}
	
	/**
	 * Checks that the character represents one of the valid billing option values
	 * @return boolean indicating whether the character is a valid billing option
	 */
	protected boolean isValidBillingOption(char chOption) {
		// Blank means not established.
		return (chOption == C_NOT_ESTABLISHED) || (chOption == C_SENDER_PAYS) || (chOption == C_RECEIVER_PAYS) ? true : false;
	} 

	
	/**
	 * Returns the Doc Mgmt key value
	 */
	public String getDSMKey() {
		return this.dSMKey;
	}
	
	/**
	 * Used for setting the Doc Mgmt key value
	 * @param key
	 */
	public void setDSMKey(String key) {
		this.dSMKey = key;
	}

	/**
	 * Returns duplicate check flag information
	 * @return duplicate check flag value C_DUPLICATECHECK_DEFAULT,
	C_DUPLICATECHECK_ENABLE,C_DUPLICATECHECK_DISABLE
	 */
	public char getDuplicateCheck() {
		return this.cDuplicateCheck;
	}

	/**
	 * Sets Duplicate check flag information
	 * @param duplicateCheck duplicate check flag  possible
	values: C_DUPLICATECHECK_DEFAULT, C_DUPLICATECHECK_ENABLE,C_DUPLICATECHECK_DISABLE.
	*/
	public void setDuplicateCheck(char duplicateCheck) {
		// Values other than the three constants are dropped without an error, and the previous
		// setting stays.
		if(duplicateCheck == C_DUPLICATECHECK_DEFAULT || 
				duplicateCheck ==	C_DUPLICATECHECK_ENABLE || 
				duplicateCheck == C_DUPLICATECHECK_DISABLE)
			this.cDuplicateCheck = duplicateCheck;
	}

	public boolean isRouteByContentEnabled() {
		// An unset flag is reported as enabled, which matches validate treating null as enabled.
		if(this.contentBasedRoutingEnabled==null)
			return true;
		else
			return this.contentBasedRoutingEnabled.booleanValue();
	}

	/**
	 * Enables/disables content based routing on receiver for a child datastream of content routed parent message
	 */	
	public void setRouteByContentEnabled(boolean bContentBasedRoutingEnabled) {
		// After the first call the field is never null again, so the unset state cannot be
		// restored through this class.
		this.contentBasedRoutingEnabled = new Boolean(bContentBasedRoutingEnabled);
	}

	public SendOptionRoutingParent getRoutingParentDetail() {
		return routingParentDetail;
	}

	public void setRoutingParentDetail(
			SendOptionRoutingParent routingParentDetail) {
		this.routingParentDetail = routingParentDetail;
	}
	
	/**
	 * Changing this value breaks reading instances serialized with the current one. TRListItem and
	 * TranslitData use the same number.
	 */
	static final long serialVersionUID = 2003070200000000000l;
	
}
