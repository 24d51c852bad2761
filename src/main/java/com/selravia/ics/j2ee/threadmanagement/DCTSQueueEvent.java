package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * A DCTSQueueEvent is the simple name/value beans describing DCTS/P session.
 * 
 */		

public class DCTSQueueEvent extends BaseQueueEvent 
{
	static final long serialVersionUID = 2003070200000000000l;

	/**
	 * Constructor.
	 *
	 * @param   dctsSession		Object that encapsulates the DCTS session data.
	 */
	public DCTSQueueEvent(DCTSSession dctsSession)
	{  
		super(dctsSession);
		this.dctsSession = dctsSession;
	}


	/**
	 * Column names of the Session List, in the same order as displayValues.
	 */

	private static ArrayList arrListNames = new ArrayList();
	static {
		// This order must match the order in which displayValues adds its columns.
		arrListNames.add("Session ID");
		arrListNames.add("User #");
		arrListNames.add("ILOG");
		arrListNames.add("Status");
		arrListNames.add("Alive Time");
		arrListNames.add("Position");
	 }

	/**
	 * Method to access the name columns of the Session List
	 */
	public ArrayList displayNames()
	{
		// Every caller and every event get the same static list, so a change made by one caller is
		// seen by all.
		return arrListNames;
	}

	/**
	 * Method that populates the values columns of the Session List
	 * @return ArrayList    List of strings or nested lists defining
	 *                      values on this object.
	 */
	public ArrayList displayValues()
	{

		DCTSPSessionData dctsSessionData = dctsSession.getDCTSSessionData();
		ArrayList arrListVals = new ArrayList();

		arrListVals.add("" + dctsSessionData.getSessionID());
		arrListVals.add(dctsSessionData.getUserNumber());
		arrListVals.add("" + dctsSessionData.getILog());
		// The Status column is always the text "false".
		arrListVals.add("false");

		// The difference is in milliseconds since dtCreated. For example, 125000 ms is shown as "2
		// Min. 5 Sec."
		long lSeconds = (new java.util.Date()).getTime() - dtCreated.getTime();

		arrListVals.add("" + (lSeconds/(1000*60)) + " Min. " + ((lSeconds % (1000 * 60))/1000) + " Sec.");
		arrListVals.add("" + dctsSessionData.getInterchangePosition());

		return arrListVals;
	}

	private DCTSSession dctsSession = null;

}
