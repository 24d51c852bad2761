package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.dcts.BasicEventValueObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * TGFeedQueueEvent is the queue event for the TG event feed.
 *
 */
public class TGFeedQueueEvent extends BaseQueueEvent
{
	/**
	 * This is unique identifier used during deserialization to ensure that a
	 * loaded class corresponds exactly to a serialized object.
	  */
	static final long serialVersionUID = 2005080300000000000L;

	/**
	 * Constructs a TG feed queue event value object class.
	 *
	 */
	public TGFeedQueueEvent(BasicEventValueObject bevo)
	{
		super(bevo);
	}

	/**
	 * The order must match displayValues, where User # shows the sender ID and Reference shows the
	 * event UID.
	 */
	private static ArrayList arrListNames = new ArrayList();
	static
	{
		arrListNames.add("Session ID");
		arrListNames.add("User #");
		arrListNames.add("Status");
		arrListNames.add("Alive Time");
		arrListNames.add("Reference");
	}

	public ArrayList displayNames()
	{
		return arrListNames;
	}

	public ArrayList displayValues()
	{
		// The payload is assumed to be a BasicEventValueObject, and any other type throws
		// ClassCastException.
		BasicEventValueObject bevo = (BasicEventValueObject)serializableObject;
		ArrayList arrListVals = new ArrayList();
		arrListVals.add(bevo.sSessionID);
		arrListVals.add(bevo.sSenderID);
		arrListVals.add(getStatusDescription());
		// Elapsed milliseconds, e.g. 61,500 ms shows as "1 Min. 1 Sec."
		long lSeconds = (new Date().getTime() - dtCreated.getTime());
		arrListVals.add(""+(lSeconds/60000)+" Min. "+((lSeconds%60000)/1000)+" Sec.");
		arrListVals.add(sEventUID);
		return arrListVals;
	}
}
