/*
 * Carries one event's details as a serializable bundle of plain fields, each reached through a
 * getter and setter pair with no checks or conversions. The C_ADDITIONAL_INFO constants match the
 * Y/N values noted on additionalInfo, yet no setter checks its input against them. Numeric fields
 * start at 0 and the rest at null, so a value that was never set reads back as that default.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.util.Date;

public class CopyPBEventTO implements Serializable {

	/**
	 * Fixed explicitly, so serialized instances stay readable after fields are added. Renaming a
	 * field still drops its value when reading older streams, and retyping one makes reading fail.
	 */
	static final long serialVersionUID = 2006082500000000000L;

	/**
	 * Type codes are strings, not ints, so compare them with equals rather than ==.
	 */
	public static final String C_TYPE_EXTRACTION = "2";
	public static final String C_TYPE_DELIVERY = "7";
	public static final String C_ADDITIONAL_INFO_YES = "Y";
	public static final String C_ADDITIONAL_INFO_NO = "N";
	
	private String reference;
	private String type;
	private String senderAddress;
	private String receiverAddress;
	private String controlNumber;
	private String applicationReference;
	
	public void setReference ( String reference ) {
		this.reference = reference;
	}
	
	public String getReference () {
		return reference;
	}
	
	public void setType ( String type ) {
		this.type = type;
	}
	
	public String getType () {
		return type;
	}
	
	public void setSenderAddress ( String sender ) {
		this.senderAddress = sender;
	}
	
	public String getSenderAddress () {
		return senderAddress;
	}
	
	public void setReceiverAddress ( String receiver ) {
		this.receiverAddress = receiver;
	}
	
	public String getReceiverAddress () {
		return receiverAddress;
	}
	
	public void setControlNumber ( String controlNumber ) {
		this.controlNumber = controlNumber;
	}
	
	public String getControlNumber () {
		return controlNumber;
	}
	
	public void setApplicationReference ( String applicationReference ) {
		this.applicationReference = applicationReference;
	}
	
	public String getApplicationReference () {
		return applicationReference;
	}
	
	/**
	 * Defaults to 0 when never set, as do fileSize and retainDays.
	 */
	private int status = 0;
	
	/**
	 * Exposed as the dateTime property through setDateTime and getDateTime, not under its field
	 * name. The Date is stored by reference, so later changes to the caller's object show through.
	 */
	private Date dtOfEvent;
	/**
	 * An int, so sizes above Integer.MAX_VALUE cannot be held here.
	 */
	private int fileSize = 0;
	
	/**
	 * Exposed as connectionType through setConnectionType and getConnectionType.
	 */
	private String connection;
	private String serviceReference;
	private String errorText;
	private String viaAgent;
	private int retainDays = 0;
	
	/**Y,N**/
	private String additionalInfo;
	private String additionalRef;
	private Date additionalDateTime;
	private String additionalRecipient;
	private String additionalSenderQual;
	private String additionalReceiverQual;
	
	public void setStatus ( int status ) {
		this.status = status;
	}	
	
	public int getStatus () {
		return status;
	}
	
	public void setDateTime ( Date dt ) {
		this.dtOfEvent = dt;
	}
	
	public Date getDateTime () {
		return dtOfEvent;
	}
	
	public void setFileSize ( int fileSize ) {
		this.fileSize = fileSize;
	}
	
	public int getFileSize () {
		return fileSize;
	}
	
	public void setConnectionType ( String connection ) {
		this.connection = connection;
	}
	
	public String getConnectionType () {
		return connection;
	}
	
	public void setServiceReference ( String serviceReference ) {
		this.serviceReference = serviceReference;
	}
	
	public String getServiceReference () {
		return serviceReference;
	}
	
	public void setErrorText ( String errorText ) {
		this.errorText = errorText;
	}
	
	public String getErrorText () {
		return errorText;
	}
	
	public void setViaAgent ( String viaAgent ) {
		this.viaAgent = viaAgent;
	}
	
	public String getViaAgent () {
		return viaAgent;
	}
	
	public void setRetainDays ( int retainDays ) {
		this.retainDays = retainDays;
	}
	
	public int getRetainDays () {
		return retainDays;
	}
	
	public void setAdditionalInfo ( String additionalInfo ) {
		this.additionalInfo = additionalInfo;
	}
	
	public String getAdditionalInfo () {
		return additionalInfo;
	}
	
	public void setAdditionalRef ( String additionalRef ) {
		this.additionalRef = additionalRef;
	}
	
	public String getAdditionalRef () {
		return additionalRef;
	}
	
	/**
	 * Stored by reference, like dtOfEvent.
	 */
	public void setAdditionalDateTime ( Date additionalDateTime ) {
		this.additionalDateTime = additionalDateTime;
	}
	
	public Date getAdditionalDateTime () {
		return additionalDateTime;
	}
	
	public void setAdditionalRecipient ( String additionalRecipient ) {
		this.additionalRecipient = additionalRecipient;
	}
	
	public String getAdditionalRecipient () {
		return additionalRecipient;
	}
	
	public void setAdditionalSenderQual ( String additionalSenderQual ) {
		this.additionalSenderQual = additionalSenderQual;
	}
	
	public String getAdditionalSenderQual () {
		return additionalSenderQual;
	}
	
	public void setAdditionalReceiverQual ( String additionalReceiverQual ) {
		this.additionalReceiverQual = additionalReceiverQual;
	}
	
	public String getAdditionalReceiverQual () {
		return additionalReceiverQual;
	}
}
