/*
 * Holds one queued job's payload together with the bookkeeping a queue needs: a unique ID set at
 * creation, a status byte, a retry counter and flag, the creation time and the path of the
 * persisted file. The constructor sets only the payload and ID. A queue then changes the status,
 * the retry fields and the moniker through the setters as it works the event.
 */
package com.selravia.ics.j2ee.jms;

import com.selravia.ics.util.IDGenerator;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of every event placed on an EEE or JMS queue. It carries the payload, a unique event ID,
 * the queue status, the retry count, the creation date and the file the EEE queue persisted it
 * to. Subclasses supply the queue browser columns through DisplayProperties.
 * <p>
 * Status values: 0 pending, 1 active, 2 pending retry, 3 active retry, 4 suspended, 5 on hold,
 * 16 pending a remote response. getStatusDescription gives the same names that the JMS "Status"
 * property and the consumer selectors use.
 */
public abstract class BaseQueueEvent implements DisplayProperties, Serializable
{
	/**
	 * Kept fixed so that events already persisted or queued can still be read.
	 */
	static final long serialVersionUID = 2003070200000000000L;

	/**
	 * Creates a pending event for the payload, stamped with the current date and a new event UID.
	 *
	 * @param serializableObject the payload the queue job works on
	 */
	public BaseQueueEvent(Serializable serializableObject)
	{
		// Field initializers run before this body, so the null given at the field's declaration is
		// replaced here; the payload is kept as passed, not copied.
		this.serializableObject = serializableObject;
		// The session ID generator gives a 15 digit value that never repeats on this server, which
		// also fits the 15 character event UID column of the TG event tracking.
		sEventUID = String.valueOf(IDGenerator.getSessionID());
	}

	/** The payload of the event. */
	protected Serializable serializableObject = null;

	/** Unique ID of the event; the JMS "EventUID" property and the queue browser use it. */
	protected String sEventUID = null;

	/** Queue status of the event, see the class comment. */
	protected byte byteStatus = 0;

	/** Number of retries made so far; a new event has made none. */
	protected int nRetryCount = 0;

	/** Set when the event is handed back for another attempt. */
	protected boolean bForRetry = false;

	/** When the event was created. */
	protected Date dtCreated = new Date();

	/** Canonical path of the file the EEE queue persisted the event to, or null. */
	protected String sPersistenceMoniker = null;

	/**
	 * @return the payload of the event
	 */
	public Object getSerializableObject()
	{
		// Returns the stored object typed as Object, so callers cast it to the payload type they
		// expect.
		return serializableObject;
	}

	/**
	 * @return the unique ID of the event
	 */
	public String getEventUID()
	{
		return sEventUID;
	}

	/**
	 * @return the queue status of the event
	 */
	public byte getStatus()
	{
		return byteStatus;
	}

	/**
	 * @param byteStatus the new queue status of the event
	 */
	public void setStatus(byte byteStatus)
	{
		// Any byte is accepted; values other than the listed ones show as Unknown in
		// getStatusDescription.
		this.byteStatus = byteStatus;
	}

	/**
	 * Returns the name of the status, as the JMS "Status" property and the queue browser show it.
	 * An unknown value gives "Unknown" followed by the value.
	 *
	 * @return the name of the status
	 */
	public String getStatusDescription()
	{
		// For example, status 16 gives "Pending Remote", while 7 gives "Unknown 7".
		switch (byteStatus)
		{
			case 0 :
				return "Pending";
			case 1 :
				return "Active";
			case 2 :
				return "Retry";
			case 3 :
				return "Active Retry";
			case 4 :
				return "Suspend";
			case 5 :
				return "Hold";
			case 16 :
				return "Pending Remote";
			default :
				return "Unknown " + byteStatus;
		}
	}

	/**
	 * @return the number of retries made so far
	 */
	public int getRetryCount()
	{
		return nRetryCount;
	}

	/**
	 * Counts one more retry.
	 */
	public void incrementRetryCount()
	{
		// No upper bound; past Integer.MAX_VALUE the count wraps to a negative value.
		nRetryCount++;
	}

	/**
	 * Marks the event as handed back for another attempt, or clears the mark.
	 *
	 * @param bRetry true when the event is retried
	 */
	public void setForRetry(boolean bRetry)
	{
		// Only sets the flag; incrementRetryCount raises the retry count separately.
		bForRetry = bRetry;
	}

	/**
	 * @return when the event was created
	 */
	public Date getCreationDate()
	{
		// The stored Date itself is returned, so a caller that changes it changes the event's
		// creation time.
		return dtCreated;
	}

	/**
	 * @return the file the event was persisted to, or null when it was not persisted yet
	 */
	public String getPersistenceMoniker()
	{
		return sPersistenceMoniker;
	}

	/**
	 * @param sPersistenceMoniker the file the event was persisted to
	 */
	public void setPersistenceMoniker(String sPersistenceMoniker)
	{
		// Stored as given; nothing here checks that the file exists.
		this.sPersistenceMoniker = sPersistenceMoniker;
	}
}
