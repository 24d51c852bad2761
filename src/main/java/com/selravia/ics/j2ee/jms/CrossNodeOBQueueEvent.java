package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;

import java.util.ArrayList;
import java.util.Date;

/**
 * Event wrapper class that provides the required display 
 * functionality required by the ConnectorConsole Queue Browser.
 */
public class CrossNodeOBQueueEvent extends BaseQueueEvent 
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Index order is 0 session, 1 user, 2 log no, 3 status, 4 alive time; displayValues overwrites
	 * 3 and 4 by position.
	 */
	private ArrayList<String> arrListDisplayValues = null;
	/**
	 * One static list is shared by all instances and returned as is, so its order must match the
	 * value indexes.
	 */
	private static ArrayList<String> arrListDisplayNames = new ArrayList<String>();
	static {
		arrListDisplayNames.add("Session ID");
		arrListDisplayNames.add("User #");
		arrListDisplayNames.add("ILOG");
		arrListDisplayNames.add("Status");
		arrListDisplayNames.add("Alive Time");
	}

	/**
	 * Constructor to share a CrossNodeOBQueueEvent with the appropriate setup for display
	 * in the ConnectorConsole Queue Browser.
	 * 
	 * @param eventData Data describing the CrossNode outbound event
	 */
	public CrossNodeOBQueueEvent(CrossNodeOBQueueEventData eventData)
	{
		// Make call to the base class constructor
		super(eventData);

		// Verify required components
		assert (eventData != null);
		// With assertions off, a null eventData throws a NullPointerException here instead of
		// failing the assert.
		CrossNodeMetaData metaData = eventData.getCrossNodeMetaData();
		ICSUserSession userSession = eventData.getUserSession();
		assert (metaData != null);
		assert (userSession != null);

		// Setup display values of the event
		arrListDisplayValues = new ArrayList<String>();
		arrListDisplayValues.add(userSession.getSessionID()+"");
		arrListDisplayValues.add(userSession.getUserNumber());
		arrListDisplayValues.add(metaData.lSenderLogNo+"");
		arrListDisplayValues.add(getStatusDescription());
		long lSeconds = (new java.util.Date()).getTime() - dtCreated.getTime();
		// This is only a snapshot taken at construction; each displayValues call replaces it.
		arrListDisplayValues.add(lSeconds / (1000 * 60) + " Min. " + (lSeconds % (1000 * 60)) / 1000 + " Sec.");
	}

	/**
	 * Contract fulfillment for the DisplayProperties interface
	 */
	public ArrayList<String> displayNames() 
	{
		return arrListDisplayNames;	
	}
	
	/**
	 * Contract fulfillment for the DisplayProperties interface
	 */
	public ArrayList<String> displayValues() 
	{
		// Set latest event status description
		arrListDisplayValues.set(3, getStatusDescription());
		// The age is recomputed on every call, but the same list instance is returned and mutated
		// each time.
		long lSeconds = (new java.util.Date()).getTime() - dtCreated.getTime();
		arrListDisplayValues.set(4, lSeconds / (1000 * 60) + " Min. " + (lSeconds % (1000 * 60)) / 1000 + " Sec.");
		return arrListDisplayValues;
	}
}
