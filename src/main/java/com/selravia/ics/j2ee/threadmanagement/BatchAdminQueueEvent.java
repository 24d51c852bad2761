package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

/** 
 * Class that encapsulates a batch administration
 * event and is used for encapsulating the event data 
 * into a display that will be shown to the customer in 
 * the batch administration web page.
 */

public class BatchAdminQueueEvent extends BaseQueueEvent
{

	/** Constructor that accepts event data as a parameter.
	 * @param userSessionData object containing data for the batch admin event
	 */
	public BatchAdminQueueEvent(ICSUserSessionData userSessionData)
	{
		super(userSessionData);
		// The field is read back through the base class getter, so it holds what the base class
		// returns at construction, not necessarily the argument.
		this.userSessionData = (ICSUserSessionData) super.getSerializableObject();
	}
	
	/** Array containing the names of the fields.
	 */	
	private static ArrayList displayNames = new ArrayList();	
	
	/** Returns an array containing the names of the data fields.
	 * @return ArrayList containing the names of the data fields.
	 */	
	public ArrayList displayNames()
	{
		return displayNames;
	}

	/** Returns an array containing the values of the data fields.
	 * @return ArrayList containing the values of the data fields.
	 */
	public ArrayList displayValues()
	{
		ICSUserSession userSession = userSessionData.getUserSession();
		ArrayList arrListVals = new ArrayList();
		arrListVals.add(userSession.getSessionID() + "");
		arrListVals.add(userSession.getUserNumber());		
		arrListVals.add(userSession.getILog() + "");
		arrListVals.add(getStatusDescription());
		long lSeconds = new Date().getTime() - dtCreated.getTime();		
		// Splits elapsed milliseconds into whole minutes and leftover seconds. For example, 125500
		// ms gives "2 Min. 5 Sec." and the odd milliseconds are dropped.
		arrListVals.add(lSeconds / 60000L + " Min. " + (lSeconds % 60000L) / 1000L  + " Sec.");	
		arrListVals.add(userSessionData.getPosition() + "");			
		return arrListVals;
	}

	/** User session data for the batch admin event.
	 */	
	private ICSUserSessionData userSessionData = null;	

	/**
	 * Filled once when the class loads. The order must match the six values added in
	 * displayValues, and the same list is handed to every caller.
	 */
	static
	{
		displayNames.add("Session ID");
		displayNames.add("User #");
		displayNames.add("ILOG");
		displayNames.add("Status");
		displayNames.add("Alive Time");
		displayNames.add("IC Position");
	}
}
