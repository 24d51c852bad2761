/*
 * Holds delete criteria of which at most one may be set: sender address, extracted-before date,
 * application reference or service reference. validate enforces that limit, and toString describes
 * whichever criteria are set.
 */
package com.selravia.ics.valueobjects;

import com.selravia.ics.exceptions.InvalidDeleteOptionDataException;

import java.io.Serializable;
import java.util.Date;

public class DeleteOptionData implements Serializable {

	private static final long serialVersionUID = -421739428925225466L;
	private String sSenderAddress = null;
	private Date extractedBeforeDate = null;
	private String sApplicationReference = null; 
	private String sServiceReference = null;
	
	public String getSenderAddress() {
		return sSenderAddress;
	}
	public void setSenderAddress(String senderAddress) {
		sSenderAddress = senderAddress;
	}
	public Date getExtractedBeforeDate() {
		return extractedBeforeDate;
	}
	public void setExtractedBeforeDate(Date extractedBeforeDate) {
		this.extractedBeforeDate = extractedBeforeDate;
	}
	public String getApplicationReference() {
		return sApplicationReference;
	}
	public void setApplicationReference(String applicationReference) {
		sApplicationReference = applicationReference;
	}
	public String getServiceReference() {
		return sServiceReference;
	}
	public void setServiceReference(String serviceReference) {
		sServiceReference = serviceReference;
	}
	
	/**
	 * Counts the non-null criteria and throws once the count passes 1; an empty string counts as
	 * set. For example, a sender address plus a service reference gives 2 and throws, while none
	 * set gives 0 and passes, so at least one criterion is not required.
	 */
	public void validate() throws InvalidDeleteOptionDataException{		
		int valuesPassedCount = 0;
		if ( sSenderAddress != null ) valuesPassedCount++; 
		if ( extractedBeforeDate != null ) valuesPassedCount++; 
		if ( sApplicationReference != null ) valuesPassedCount++; 
		if ( sServiceReference != null ) valuesPassedCount++;
		
		if ( valuesPassedCount > 1 ) {
			throw new InvalidDeleteOptionDataException( 
					"More than one mutual exclusive parameter set "+
					"(Sender Address/Extracted date/APRF/Service Reference)"
			);
		}
	}
	
	/**
	 * Appends only non-null criteria, in the order sender, application reference, date, service
	 * reference, which differs from validate's order. The date is printed with Date.toString, and
	 * with nothing set the result is just the prefix.
	 */
	public String toString(){
		StringBuffer message = new StringBuffer("Delete Option : "); 
		if ( getSenderAddress() != null ){
			message.append(" Sender Address [").append(getSenderAddress()).append("]");
		}
		if ( getApplicationReference() != null ){
			message.append(" Application reference [").append(getApplicationReference()).append("]");
		}
		if ( getExtractedBeforeDate() != null ){
			message.append(" Extracted Before date [").append(getExtractedBeforeDate()).append("]");
		}
		if ( getServiceReference() != null ){
			message.append(" Service reference [").append(getServiceReference()).append("]");			
		}
		return message.toString();
	}
}
