/*
 * Carries one billing charge as a serializable bundle of plain fields, filled through setters and
 * read back by the billing job. The job uses billTo to choose between billSender and billReceiver,
 * and copies the same values into a billing history record. The queue event display reads billTo,
 * the addresses, qualifiers, character count and event count. toString gives a one-line trace that
 * the job puts into its log messages, and no setter checks its argument.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains the data values required to send a billing event
 * to the billing system.
 */

public class BillingQueueEventData  implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form's identity stable across compiles, since
	 * instances are carried inside queue events.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Values indicating who is billed.
	 */
	public static final int C_BILL_SENDER = 1;
	/**
	 * No shown code compares against this value: any billTo other than C_BILL_SENDER, including an
	 * unset 0, is billed through billReceiver and displayed as "R".
	 */
	public static final int C_BILL_RECEIVER = 2;
	
	/**
	 * Data Members
	 */
	private boolean kcRounding;
	private int billTo;
	private int numberOfEvents;
	private int billingCode;
	/**
	 * Held as a long and copied unchanged into the history record and, as its decimal string, into
	 * the queue event display.
	 */
	private long charCount;
	private String senderAddress;
	private String senderQualifier;
	private String receiverAddress;
	private String receiverQualifer;
	private String serviceRef;
	private ICSUserSession userSession;
	private String snrf;
	private String aprf;
	private String ilog;
	private Date mailboxed;
	

	/** Returns the values to be output for tracing
	 * @return String formatted object instance values
	 */
	public String toString()
	{
		StringBuffer sbTmp = new StringBuffer();

		sbTmp.append("SessionID=");
		// A null userSession prints SessionID=0 and an empty UserNumber, so tracing an event built
		// without a session does not throw.
		sbTmp.append((userSession != null) ? userSession.getSessionID() : 0L);
		sbTmp.append(", UserNumber=");
		sbTmp.append((userSession != null) ? userSession.getUserNumber() : "");
		sbTmp.append(", serviceRef=");
		sbTmp.append(serviceRef);
		sbTmp.append(", billingCOde=");
		sbTmp.append(billingCode);
		sbTmp.append(", billto=");
		sbTmp.append(billTo);
		sbTmp.append(", senderAddress=");
		sbTmp.append(senderAddress);
		sbTmp.append(", senderQualifier=");
		sbTmp.append(senderQualifier);
		sbTmp.append(", receiverAddress=");
		sbTmp.append(receiverAddress);
		sbTmp.append(", receiverQualifier=");
		sbTmp.append(receiverQualifer);
		sbTmp.append(", charCount=");
		sbTmp.append(charCount);
		sbTmp.append(", kcRounding=");
		sbTmp.append(kcRounding);
		sbTmp.append(", numberOfEvents=");
		sbTmp.append(numberOfEvents);
		sbTmp.append(", snrf=");
		sbTmp.append(snrf);
		sbTmp.append(", aprf=");
		sbTmp.append(aprf);
		sbTmp.append(", ilog=");
		sbTmp.append(ilog);
		sbTmp.append(", mailboxed=");
		sbTmp.append(mailboxed);
		
		return sbTmp.toString();
	}
	
	public void setBillTo(int billTo)
	{
		this.billTo = billTo;
	}
	public int getBillTo()
	{
		return billTo;
	}
	public void setSenderAddress(String senderAddress)
	{
		this.senderAddress = senderAddress;
	}
	public String getSenderAddress()
	{
		return senderAddress;
	}
	public void setSenderQualifier(String senderQualifier)
	{
		this.senderQualifier = senderQualifier;
	}
	public String getSenderQualifier()
	{
		return senderQualifier;
	}
	public void setReceiverAddress(String receiverAddress)
	{
		this.receiverAddress = receiverAddress;
	}
	public String getReceiverAddress()
	{
		return receiverAddress;
	}
	/**
	 * Stores into receiverQualifer, the same field that getReceiverQualifier reads, so the two
	 * spellings address one value.
	 */
	public void setReceiverQualifer(String receiverQualifier)
	{
		this.receiverQualifer = receiverQualifier;
	}
	public String getReceiverQualifier()
	{
		return receiverQualifer;
	}
	public void setCharCount(long charCount)
	{
		this.charCount = charCount;
	}
	public long getCharCount()
	{
		return charCount;
	}
	public void setKCRounding(boolean kcRounding)
	{
		this.kcRounding = kcRounding;
	}
	/**
	 * Read by the job both for the history record's useKCRounding and as an argument to the
	 * billing call.
	 */
	public boolean useKCRounding()
	{
		return kcRounding;
	}
	public void setNumberOfEvents(int numberOfEvents)
	{
		this.numberOfEvents = numberOfEvents;
	}
	public int getNumberOfEvents()
	{
		return numberOfEvents;
	}
	public void setUserSession(ICSUserSession userSession)
	{
		this.userSession = userSession;
	}
	public ICSUserSession getUserSession()
	{
		return userSession;
	}	
	public void setServiceRef(String serviceRef)
	{
		this.serviceRef = serviceRef;
	}
	
	public String getServiceRef()
	{
		return serviceRef;
	}	
	public void setBillingCode(int billingCode)
	{
		this.billingCode = billingCode;
	}
	
	public int getBillingCode()
	{
		return billingCode;
	}	
	public String getSnrf() {
		return snrf;
	}
	public void setSnrf(String snrf) {
		this.snrf = snrf;
	}
	public String getAprf() {
		return aprf;
	}
	public void setAprf(String aprf) {
		this.aprf = aprf;
	}
	public String getIlog() {
		return ilog;
	}
	public void setIlog(String ilog) {
		this.ilog = ilog;
	}
	/**
	 * Passed unchanged to the billing client; toString prints null when it was never set.
	 */
	public Date getMailboxed() {
		return mailboxed;
	}
	public void setMailboxed(Date mailboxed) {
		this.mailboxed = mailboxed;
	}
}
