package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

/** Class that encapsulates a user billing event and is used for
 *  encapsulating the billing event data into a display that will be shown
 *  to the customer.
 * 
 */

public class BillingQueueEvent extends BaseQueueEvent
{
	/**
	 * Kept fixed so that events serialized by one build can still be read by another.
	 */
	static final long serialVersionUID = 2003070200000000000L;

	/** Constructor that accepts event data as a parameter.
	 * @param eventData object containing data for the billing event
	 */
	public BillingQueueEvent(BillingQueueEventData eventData)
	{
		super(eventData);

	    // Values are added in the same order as the names. displayValues overwrites only indices 0
	    // to 2, so those must stay status, RTBS status and alive time.
	    arrListDisplayValues = new ArrayList();
	    arrListDisplayValues.add(getStatusDescription());
		// Field initializers have already run after super(), so this shows -1 until setRTBSStatus
		// is called and displayValues refreshes it.
		arrListDisplayValues.add(rtbsstatus + "");
	    long lSeconds = new Date().getTime() - dtCreated.getTime();
	    arrListDisplayValues.add(lSeconds / 60000L + " Min. " +
	    						  (lSeconds % 60000L) / 1000L + " Sec.");
		// Any billTo other than C_BILL_SENDER, not only C_BILL_RECEIVER, is shown as "R".
		arrListDisplayValues.add((eventData.getBillTo() == BillingQueueEventData.C_BILL_SENDER) ? "S" : "R");
		arrListDisplayValues.add(eventData.getSenderAddress());	    						  
		arrListDisplayValues.add(eventData.getSenderQualifier());	    						  
		arrListDisplayValues.add(eventData.getReceiverAddress());	    						  
		arrListDisplayValues.add(eventData.getReceiverQualifier());	    						  
		arrListDisplayValues.add(eventData.getCharCount() + "");	    						  
		arrListDisplayValues.add(eventData.getNumberOfEvents() + "");
	}

	/** Array containing the names of the fields.
	 */	
	private static ArrayList arrListDisplayNames = new ArrayList();
	
	/** Returns an array containing the names of the data fields.
	 * @return ArrayList containing the names of the data fields.
	 */	
	public ArrayList displayNames()
	{
		return arrListDisplayNames;
	}


	/** Returns an array containing the values of the data fields.
	 * @return ArrayList containing the values of the data fields.
	 */
	public ArrayList displayValues()
	{
	    // Refreshes the time-dependent entries in place and returns the same list each time. The
	    // entries taken from eventData keep their construction-time values.
	    arrListDisplayValues.set(0,getStatusDescription());
		arrListDisplayValues.set(1,rtbsstatus + "");
	    long lSeconds = new Date().getTime() - dtCreated.getTime();
	    arrListDisplayValues.set(2,lSeconds / 60000L + " Min. " +
	    						   (lSeconds % 60000L) / 1000L + " Sec.");
		return arrListDisplayValues;
	}


	/** List of displayed values
	 */	
	private ArrayList arrListDisplayValues;


	/** Rtbs status
	 */	
	private int rtbsstatus = -1;


	/** Set rtbs status associated with this event
	 */	
	public void setRTBSStatus(int rtbsstatus)
	{
		this.rtbsstatus = rtbsstatus;
	}

    /**
     * Order must match the values built in the constructor, ten entries in all.
     */
    static
    {
		arrListDisplayNames.add("Status");
		arrListDisplayNames.add("RTBS Status");
        arrListDisplayNames.add("Alive Time");
		arrListDisplayNames.add("BillTo");
		arrListDisplayNames.add("Sender Address");
		arrListDisplayNames.add("Sender Qualifier");
		arrListDisplayNames.add("Receiver Address");
		arrListDisplayNames.add("Receiver Qualifier");
		arrListDisplayNames.add("Character Count");
		arrListDisplayNames.add("Number Of Events");
    }
    
}
