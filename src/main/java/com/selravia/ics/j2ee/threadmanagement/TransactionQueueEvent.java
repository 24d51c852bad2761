/*
 * Wraps transaction event data as a queue event and supplies six status-screen columns whose order
 * matches the display names list. The constructor fills every value once, and displayValues later
 * refreshes only the status and alive time.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.util.TransactionHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * TransactionQueueEvent
 * 
 * Queue Event implementation for Transaction Jobs.
 *
 */
public class TransactionQueueEvent extends BaseQueueEvent
{
	static final long serialVersionUID = 2003070200000000000L;

	/**
	 * Constructor
	 * @param eventData
	 */
	public TransactionQueueEvent(TransactionHelper.TransactionEventData eventData)
	{
		super(eventData);
		ICSUserSession userSession = eventData.getUserSession();
		
		// Values are added in the same order as arrListDisplayNames, so status and alive time land
		// at indices 0 and 1, where displayValues overwrites them.
		arrListDisplayValues = new ArrayList();
		arrListDisplayValues.add(getStatusDescription());
		long lSeconds = (new Date().getTime() - dtCreated.getTime());
		// Elapsed milliseconds are split into minutes and leftover seconds; for example 125000 ms
		// gives "2 Min. 5 Sec.".
		arrListDisplayValues.add(""+(lSeconds/60000)+" Min. "+((lSeconds%60000)/1000)+" Sec.");
		arrListDisplayValues.add(""+userSession.getSessionID());
		arrListDisplayValues.add(""+userSession.getInternalUserNumber());
		arrListDisplayValues.add(""+userSession.getILog());
		// Type 1 shows COMMIT, 2 shows ROLLBACK, and any other value shows UNKNOWN.
		switch(eventData.getTransType())
		{
			case 1:
				arrListDisplayValues.add("COMMIT");
				break;
			case 2:
				arrListDisplayValues.add("ROLLBACK");
				break;
			default:
				arrListDisplayValues.add("UNKNOWN");
				break;
		}
	}

	/**
	 * Returns the list of display names.
	 * @return names
	 */
	public ArrayList displayNames()
	{
		return arrListDisplayNames;
	}
	
	public ArrayList displayValues()
	{
		// Session, user number, log number and type keep their construction-time values, and each
		// call returns the same list instance.
		arrListDisplayValues.set(0, getStatusDescription());
		long lSeconds = (new Date().getTime() - dtCreated.getTime());
		arrListDisplayValues.set(1, ""+(lSeconds/60000)+" Min. "+((lSeconds%60000)/1000)+" Sec.");
		return arrListDisplayValues;
	}
	private ArrayList arrListDisplayValues;

	private static ArrayList arrListDisplayNames = new ArrayList();
	static
	{
		arrListDisplayNames.add("Status");
		arrListDisplayNames.add("Alive Time");
		arrListDisplayNames.add("Session");
		arrListDisplayNames.add("UserNo");
		arrListDisplayNames.add("LogNum");
		arrListDisplayNames.add("Transaction Type");
	}
}
