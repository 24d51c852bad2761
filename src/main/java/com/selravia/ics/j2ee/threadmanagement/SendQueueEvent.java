package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Event Value Object implementation for the SendQueue.
 *
 */
public class SendQueueEvent extends BaseQueueEvent
{

	/**
	* This is unique identifier used during deserialization to ensure that a
	* loaded class corresponds exactly to a serialized object.
	*/
	static final long serialVersionUID = 2003070200000000000L;


	public SendQueueEvent(SendSession sendSession)
	{
		// The session is passed to the base class as the payload and also kept typed, so display
		// code needs no cast.
		super(sendSession);
		this.sendSession = sendSession;
	}

	protected SendSession sendSession = null;

	/**
	 * The list is static and shared by all instances. Its order must match displayValues.
	 */
	private static ArrayList displayNames = new ArrayList();
	static
	{
		displayNames.add("Session ID");
		displayNames.add("User #");
		displayNames.add("ILOG");
		displayNames.add("Status");
		displayNames.add("Alive Time");
		displayNames.add("Reference");
	}

	public ArrayList displayNames()
	{
		return displayNames;
	}

	public ArrayList displayValues()
	{
		ICSUserSession      userSession     = sendSession.getUserSession();
		ICSUserSessionData  userSessionData = sendSession.getUserSessionData();

		ArrayList arrListVals = new ArrayList();

		arrListVals.add(""+userSession.getSessionID());
		arrListVals.add(userSession.getUserNumber());
		arrListVals.add(""+ userSession.getILog());
		arrListVals.add(getStatusDescription());

		// Despite the name, this value is milliseconds, e.g. 125,000 ms shows as "2 Min. 5 Sec."
		long lSeconds = (new Date().getTime() - dtCreated.getTime());
		arrListVals.add(""+(lSeconds/60000)+" Min. "+((lSeconds%60000)/1000)+" Sec.");

		// The reference falls back to the original send file key when the session has no file
		// name.
		String sID = userSession.getFileName();
		if( null == sID)
			sID = userSessionData.getOriginalSendFileKey();

		arrListVals.add(sID);

		return arrListVals;
	}

	/** Set the for retry flag and apply the same value as the recovery flag
	  * on the user session.
	  */
	@Override
	public void setForRetry(boolean bRetry)
	{
		super.setForRetry(bRetry);

		// Keeps the session's recovery flag in step with the event's retry flag.
		sendSession.getUserSession().setRecovery(bRetry);
	}

}
