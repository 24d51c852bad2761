/*
 * Carries the details of an excess-storage event on top of the inherited base event fields, and
 * exposes its three dates as Calendar objects set to the GMT zone. Each Calendar getter passes its
 * Date field through formatDate. A null field gives null, and a non-null field gives a new
 * Calendar on every call. toString prints the raw Date values, not the Calendars.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ExcessStorageEventValueObject extends BasicEventValueObject
{
	private static final long serialVersionUID = 1L;

	public String mFile;
	public String rNode;
	
	public String internalServiceReference;
	public String receiverBillApplId;
	public String receiverTradanetService;
	public String standardId;
	public String standardVersion;
	
	public Date createdTimeStamp;
	public Date mailboxedTimeStamp;
	/**
	 * Zone given to every Calendar built by formatDate; nothing in this class changes it, so all
	 * three getters return calendars in the same zone.
	 */
	private String timeZoneID = "GMT";
	public Date expirationDate;
	
	public int excessMailboxDays;
	
	/**
	 * Returns null for a null date. Otherwise it formats the date to the pattern and parses it
	 * back, both in the formatter's default zone, then sets the result on a Calendar in
	 * timeZoneID.
	 */
	private Calendar formatDate(Date dt){
		Calendar cal = null;
		Date dVal = null;
		if(dt != null){
			cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			try{
				dVal = sdf.parse(sdf.format(dt).toString());
				cal.setTime(dVal);
			} catch(Exception e){
				// on a parse failure the calendar keeps the current time
			}
		}
		
		return cal;
	}
	
	public Calendar getExpirationTimestamp(){
		return formatDate(expirationDate);
	}
	
	public Calendar getMailboxedTimestamp(){
		return formatDate(mailboxedTimeStamp);
	}
	
	public Calendar getCreatedTimestamp(){
		return formatDate(createdTimeStamp);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());

		sb.append("com.selravia.ics.j2ee.jms.dcts.ExcessStorageEventValueObject: " + lineSeparator);
		
		sb.append("mFile: " + mFile + lineSeparator);
		sb.append("rNode: " + rNode + lineSeparator);
		sb.append("internalServiceReference: " + internalServiceReference + lineSeparator);
		sb.append("receiverBillApplId: " + receiverBillApplId + lineSeparator);
		sb.append("receiverTradanetService: " + receiverTradanetService + lineSeparator);
		sb.append("standardId: " + standardId + lineSeparator);
		sb.append("standardVersion: " + standardVersion + lineSeparator);

		sb.append("createdTimeStamp: " + createdTimeStamp + lineSeparator);
		sb.append("mailboxedTimeStamp: " + mailboxedTimeStamp+ lineSeparator);
		sb.append("expirationDate: " + expirationDate+ lineSeparator);

		sb.append("excessMailboxDays: " + excessMailboxDays+ lineSeparator);

		return sb.toString();
	}
	

}
