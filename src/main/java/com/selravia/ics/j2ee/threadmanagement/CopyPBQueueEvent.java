package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

/** 
 * Class that encapsulates a queue event
 * for the copy PB event, holding the user session data
 * and the values displayed for it.
 */
			
public class CopyPBQueueEvent extends BaseQueueEvent
{
	/**
	 * Same value as BillingQueueEvent. Keep it fixed so queued instances still deserialize.
	 */
	static final long serialVersionUID = 2003070200000000000L;
	
  /** Constructor that accepts event data as a parameter.
  * @param userSessionData object containing data for the event
  */
  public CopyPBQueueEvent(ICSUserSessionData userSessionData)
  {
	  super(userSessionData);
	  // Read back through the base class getter, so the field matches what the base class returns
	  // at construction.
	  this.userSessionData = (ICSUserSessionData) super.getSerializableObject();
  }
	
	/** Array containing the names of the fields.
	 */	
	private static ArrayList arrListNames = new ArrayList();	
	
	/** Returns an array containing the names of the data fields.
	 * @return ArrayList containing the names of the data fields.
	 */	
	public ArrayList displayNames()
	{
		return arrListNames;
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
		// For example, 61999 ms elapsed shows "1 Min. 1 Sec."; leftover milliseconds are dropped.
		arrListVals.add(lSeconds / 60000L + " Min. " + (lSeconds % 60000L) / 1000L  + " Sec.");	
		arrListVals.add(userSessionData.getPosition() + "");			
		return arrListVals;
	}

	/** User session data
	 */	
	private ICSUserSessionData userSessionData = null;	

	/**
	 * Order must match the six values added in displayValues. The same static list is returned to
	 * every caller.
	 */
	static
	{
		arrListNames.add("Session ID");
		arrListNames.add("User #");
		arrListNames.add("ILOG");
		arrListNames.add("Status");
		arrListNames.add("Alive Time");
		arrListNames.add("IC Position");
	}
}
