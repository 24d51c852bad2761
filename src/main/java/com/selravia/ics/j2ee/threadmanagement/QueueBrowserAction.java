/*
 * Carries one queue browser request and its reply as a serializable value. The client sets an
 * action code and a queue name, plus any event IDs or update fields. QueueBrowserServiceThread
 * reads the object, acts on the code and, for most codes, fills in results and writes the same
 * object back. Beyond plain fields with getters and setters it has no logic.
 */
package com.selravia.ics.j2ee.threadmanagement;

import java.io.Serializable;
import java.util.ArrayList;

public class QueueBrowserAction implements Serializable
{
	/**
	 * Codes compared against getAction by the service thread. B and H return events; D, R and S
	 * act on each ID in the event ID list; P and E suspend or enable the whole queue; Q reports
	 * its state; U updates one event by UID; A returns active messages.
	 */
	public static final char C_BROWSE_EVENTS = 'B';
	public static final char C_BROWSE_HOLD_EVENTS = 'H';
	public static final char C_DELETE_EVENTS = 'D';
	public static final char C_REQUEUE_EVENTS = 'R';
	public static final char C_SUSPEND_EVENTS = 'S';
	public static final char C_SUSPEND_QUEUE = 'P';
	public static final char C_ENABLE_QUEUE = 'E';
	public static final char C_QUERY_QUEUE_STATE = 'Q';
	public static final char C_UPDATE_BY_EVENTUID = 'U';
	public static final char C_GET_ACTIVE_MESSAGES = 'A';

	public void setQueueName(String sQueueName)
	{
		this.sQueueName = sQueueName;
	}


	public String getQueueName()
	{
		return(sQueueName);
	}


	public void setAction(char chAction)
	{
		this.chAction = chAction;
	}


	public char getAction()
	{
		return(chAction);
	}


	/**
	 * Stores the list reference as given; browse replies place BaseQueueEvent objects here.
	 */
	public void setEvents(ArrayList arrlistEvents)
	{
		this.arrlistEvents = arrlistEvents;
	}

	public ArrayList getEvents()
	{
		return(arrlistEvents);
	}


	public void setEventIDs(ArrayList arrlistEventIDs)
	{
		this.arrlistEventIDs = arrlistEventIDs;
	}

	public ArrayList getEventIDs()
	{
		return(arrlistEventIDs);
	}

	/**
	 * True means the queue is not suspended, as filled in for the Q action.
	 */
	public boolean getQueueState() {
		return(bEnabled);
	}


	public void setQueueState(boolean bEnabled)
	{
		this.bEnabled = bEnabled;
	}

	/**
	 * Used with the U action, where status, additional information, delay and the sender flag are
	 * passed together to the event update.
	 */
	public void setEventUIDStatus(String sEventUID, int nStatus)
	{
		this.sEventUID = sEventUID;
		this.nStatus = nStatus;
	}


	public String getEventUID()
	{
		return(sEventUID);
	}


	public int getStatus()
	{
		return(nStatus);
	}


	public void setAdditionalInformation(String sAddInfo)
	{
		sAdditionalInformation = sAddInfo;
	}


	public String getAdditionalInformation()
	{
		return(sAdditionalInformation);
	}


	public void setDelay(long lDelay)
	{
		this.lDelay = lDelay;
	}


	public long getDelay()
	{
		return(lDelay);
	}


	public void setBasedOnSender(boolean bBasedOnSender) {
		this.bBasedOnSender = bBasedOnSender;
	}

	public boolean isBasedOnSender() {
		return (bBasedOnSender);
	}

	protected ArrayList arrlistEvents = null;
	protected ArrayList arrlistEventIDs = null;
	protected String sQueueName = null;
	/**
	 * '\0' matches no action code, so an unset action falls into the service thread's per-ID
	 * branch.
	 */
	protected char chAction = '\0';
	protected boolean bEnabled = false;
	protected String sEventUID = null;
	protected int nStatus = 0;
	protected String sAdditionalInformation = null;
	protected long lDelay = 0;
	protected boolean bBasedOnSender = false;
}
