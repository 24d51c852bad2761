package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.Date;
import java.util.HashMap;

/** Remote Service Queue extends the EEEQueue and adds the ability for the
  * queued events to update their processing status and identify a length of
  * time the queue processing must wait before being able to process another
  * event from the queue.<br><br>
  *
  * The events processed by this queue type are expected to be remote service
  * calls, where the java code can not directly control processing in a manner
  * that allows normal feedback of processing statuses and error conditions.
  */
public class RemoteServiceQueue extends EEEQueue
{
	// **************************************************************************
	// ********************** Constructors **************************************
	// **************************************************************************

	/**
	* Constructs the Remote Service Queue object.
	*
	* @param sQueueName					Name of the queue being created.
	* @param queueEventJob					Instance of the implementation specific QueueEventJob.
	* @param sPersistentStoreName			Name of the persistent store to be used.
	*/
	public RemoteServiceQueue(String		sQueueName,
						   QueueEventJob	queueEventJob,
						   String		sPersistentStoreName)
	{
		super(sQueueName,
			  queueEventJob,
			  sPersistentStoreName);
	}

	/** Allocate a thread of the proper type for event processing for the events
	  * on this queue.
	  *
	  * @param queueEvent The event to process.
	  */
	@Override
	public EEEThread allocateThread(BaseQueueEvent queueEvent)
	{
		Object object = queueEvent.getSerializableObject();

		return new RemoteServiceEventThread(this,
						 queueEventJob,
						 queueEvent);
	}

	/** Update an event in the queue for processing purposes.  This method is
	  * called from the queue event manager.<br><br>
	  *
	  * Events may be held in the queue until a commanded delay has been met.
	  * A delay may apply to a specific user (sender or receiver, depending on
	  * the flag) or to the whole queue.<br><br>
	  *
	  * Status requests include:<br>
	  * <li>  0 - Completed (event will be purged from queue)
	  * <li>  1 - Failure (event will remain in queue)
	  * <li> 16 - Started (no change)
	  *
	  * <li> 99 - Complete with Error (event will be purged from queue)
	  *
	  * <li>101 - Temporary sender user delay
	  *
	  * <li>102 - Temporary user delay for the sender or receiver, depending on the delay flag
	  *
	  * <li>103 - Temporary Queue Delay (hold for all users in queue)
	  *
	  * NOTE:  The method is serialized to protect the hashmaps.
	  *
	  * @param sEventUID Event UID assigned to the event by the caller
	  * @param nStatus Status request code
	  * @param sAdditionalInformation Additional information for status screen
	  * @param lDelay Duration of hold in milliseconds
	  * @param bDelayBasedOnSender When delay for this queue is user level, is the delay associated with the sender or receiver?
	  */
	public void updateEvent(String  sEventUID,
						    int     nStatus,
						    String  sAdditionalInformation,
						    long    lDelay,
						    boolean bDelayBasedOnSender)
	{
		String sUserNo = null;

		String sTemp = "RemoteServiceQueue: Received updateEvent call with parms: " +
					   "Event ID [" + sEventUID +
					   "]  Status [" + nStatus +
					   "]  Add. Info [" + sAdditionalInformation +
					   "]  Delay [" + lDelay +
					   "]  Delay by Sender [" + bDelayBasedOnSender +
					   "]";

		ICSLogger.info(sTemp);

		// The delay maps and the queue delay are changed only under this queue's lock, so two
		// status updates cannot interleave their changes.
		synchronized(this)
		{
			switch (nStatus)
			{
				// Both 101 and 102 set a per-user hold. The delay flag, not the code, decides
				// whether the sender or the receiver user is held.
				case 102:
				case 101:
					ICSLogger.debug("RemoteServiceQueue: case was send user hold.");
					// A zero or negative delay sets no hold, and the event is left in the queue
					// unchanged.
					if (lDelay > 0)
					{
						// The event must still be in the queue for its user number to be found.
						// When it is not found, or the receiver lookup fails, null is used.
						sUserNo = getUserNoFromEvent(sEventUID, bDelayBasedOnSender);

						sTemp = "User level DELAY initiated by client application. " +
								"Total delay time is " +
								(lDelay/1000) + " seconds.";

						ICSLogger.info(sTemp);

						setUserTemporaryDelay(sUserNo, lDelay, bDelayBasedOnSender);
					}

					break;

				case 103:
					ICSLogger.debug("RemoteServiceQueue: case was queue hold.");
					if (lDelay > 0)
					{
						sTemp = "Queue level DELAY initiated by client application. " +
								"Total delay time is " +
								(lDelay/1000) + " seconds.";

						ICSLogger.info(sTemp);

						// A new queue hold replaces any earlier one, even if the new one ends
						// sooner.
						setQueueTemporaryDelay(lDelay);
					}

					break;

				// Codes 0 and 99 both purge the event. They differ only in the log level of the
				// message.
				case 0:
					removeByEventUID(sEventUID);

					sTemp = "RemoteServiceQueue: Received UPDATE event from consumer application " +
							"for event UID: " + sEventUID +
							". The event has been acknowledged as completed (zero status).";

					ICSLogger.info(sTemp);

					break;

				// Failure, Started and any unlisted code leave the event and all holds as they
				// are.
				case 1:
				case 16:
					break;

				case 99:
					removeByEventUID(sEventUID);

					sTemp = "RemoteServiceQueue: Received ERROR AND REMOVE event from consumer application " +
							"for event UID: " + sEventUID +
							". The event has been acknowledged as completed.";

					ICSLogger.warn(sTemp);

					break;

				default:

					ICSLogger.debug("RemoteServiceQueue: case was default.");

					break;
			} // end of switch
		} // end of synchronization
	}

	/** Is an event in the arrList able to be started?  Using the event object
	  * check to make sure the event user or queue does not have a delay
	  * against processing the event.
	  *
	  * @param bqe BaseQueueEvent to process.
	  * @return boolean true if the event is not in a hold state.
	  */
	@Override
	protected boolean isStartableEvent(BaseQueueEvent bqe)
	{
		// The event's user is the session's own user number for a sender-side hold, or the
		// receiver's number for a receiver-side hold. Holds that have run out are cleared here as
		// a side effect.
		long lUserTemporaryDelay = 0;

		Date          dtCurrent   = new Date();
		Long          lObj        = null;
		String        sUserNo     = null;
		Object        object      = bqe.getSerializableObject();

		// A payload that is not ICSUserSessionData has no user. Such an event is checked only
		// against the queue hold.
		if (object instanceof ICSUserSessionData)
		{
			ICSUserSessionData userSessionData = (ICSUserSessionData)object;
			ICSUserSession userSession = userSessionData.getUserSession();
			sUserNo = userSession.getUserNumber();
			if (!Boolean.TRUE.equals(hashmapUserToSide.get(sUserNo)))
			{
				sUserNo = null;
				if (hashmapUserToSide.containsValue(Boolean.FALSE))
				{
					String sReceiverNo = getReceiverUserNo(userSessionData);
					if (Boolean.FALSE.equals(hashmapUserToSide.get(sReceiverNo)))
						sUserNo = sReceiverNo;
				}
			}
		}

		if (sUserNo != null)
		{
			if (hashmapUserToDelay.containsKey(sUserNo))
			{
				lObj = (Long)hashmapUserToDelay.get(sUserNo);
				if (lObj != null)
					lUserTemporaryDelay = lObj.longValue();
			}
		}

		// Hold values are absolute end times in epoch milliseconds. A hold that ends exactly now
		// still blocks, because the test is >=.
		if (lUserTemporaryDelay > 0)
		{
			// still temporarily delaying; restriction still in affect
			if (lUserTemporaryDelay >= dtCurrent.getTime())
				return false;

			// enough time has elapsed; remove restriction
			else
			{
				// Both maps are cleared together so a side entry never outlives its delay entry.
				lUserTemporaryDelay = 0;
				hashmapUserToDelay.remove(sUserNo);
				hashmapUserToSide.remove(sUserNo);
			}
		}

		// Zero means no queue hold. Once the end time has passed, it is reset to zero.
		if (lQueueTemporaryDelay > 0)
		{
			// still temporarily delaying queue; restriction still in affect
			if (lQueueTemporaryDelay >= dtCurrent.getTime())
				return false;

			// enough time has elapsed; remove restriction
			else
				lQueueTemporaryDelay = 0;
		}

		return true;
	}

	/** Set a user level delay on processing events for the queue.
	  *
	  * @param sUserNo UserNo to delay processing of
	  * @param lDelay time to delay queue processing for
	  * @param bDelayBasedOnSender Should the delay be based on Sender or Receiver user delays?
	  */
	protected void setUserTemporaryDelay(String sUserNo, long lDelay, boolean bDelayBasedOnSender)
	{
		// The stored value is an absolute end time, e.g. now 1,000,000 + delay 30,000 = 1,030,000.
		// A new hold for the same user replaces the old one.
		Date dtCurrent = new Date();
		long lUserDelay = dtCurrent.getTime() + lDelay;

		hashmapUserToDelay.put(sUserNo, new Long(lUserDelay));
		hashmapUserToSide.put(sUserNo, new Boolean(bDelayBasedOnSender));

		String sTemp = "Added USER LEVEL DELAY until " + lUserDelay +
			" for user " + sUserNo + " and based on sender is " + bDelayBasedOnSender +
			" on queue: " + sQueueName + ".";

		ICSLogger.info(sTemp);
	}

	/** Set a queue level delay on processing events for the queue.
	  *
	  * @param lDelay time to delay queue processing for
	  */
	protected void setQueueTemporaryDelay(long lDelay)
	{
		Date dtCurrent = new Date();
		// Stores an absolute end time in the same way as the user hold.
		lQueueTemporaryDelay = dtCurrent.getTime() + lDelay;

		String sTemp = "Added QUEUE LEVEL DELAY until " + lQueueTemporaryDelay +
			" on queue: " + sQueueName + ".";

		ICSLogger.info(sTemp);
	}

	/** Finds the queued event with the given unique identity and returns the
	  * UserNo of its sender, or of its receiver when the delay is not based on
	  * the sender.  Returns null if no user number could be found.
	  *
	  * @param sEventUID unique identity for event object stored in queue
	  */
	protected String getUserNoFromEvent(String sEventUID, boolean bDelayBasedOnSender)
	{
		int	  nIdx = 0;

		// This is a linear scan, and the first event whose UID matches wins. An event whose
		// payload is not ICSUserSessionData ends in the not-found path.
		for (nIdx = 0; nIdx < arrList.size(); nIdx++)
		{
			BaseQueueEvent bqe = (BaseQueueEvent)arrList.get(nIdx);

			if (bqe.getEventUID().equals(sEventUID))
			{
				Object object = bqe.getSerializableObject();

				if (object instanceof ICSUserSessionData)
				{
					ICSUserSessionData userSessionData = (ICSUserSessionData)object;
					ICSUserSession userSession = userSessionData.getUserSession();
					if (bDelayBasedOnSender)
					{
						return userSession.getUserNumber();
					}
					else
					{
						return getReceiverUserNo(userSessionData);
					}
				}
			}
		}

		ICSLogger.error("Failed to find the user number for event: " + sEventUID);

		return null;
	}

	/**
	 * Returns the receiver's user number of the session data, resolved through the address reference
	 * table and passed through buildUserNumber. Any exception is logged, and null is returned.
	 */
	private String getReceiverUserNo(ICSUserSessionData userSessionData)
	{
		try
		{
			AddressReferenceTableHelper addrRefHlpr = new AddressReferenceTableHelper();
			return CatalogTableHelper.buildUserNumber(addrRefHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver()));
		}
		catch(Exception e)
		{
			ICSLogger.error("Failed to find the user number for receiver address: " + userSessionData.getReceiver());
			return null;
		}
	}

	/** returns the current queue delay time
	  */
	protected long getQueueTemporaryDelay()
	{
		return lQueueTemporaryDelay;
	}

	/** returns the hash map of user delays */
	protected HashMap getUserTemporaryDelay()
	{
		// Returns the live map rather than a copy, so callers see and can change this queue's hold
		// state.
		return hashmapUserToDelay;
	}

	/** Temporary delay hash maps for the queue algorithm.  This queue does <u>not</u>
	  * shut down for an entire user defined event type.  It must shut-down for just
	  * a single user and allow others to pass through in the interim.  These hash maps
	  * hold the user number connected to the time until which the user's events are
	  * delayed, and whether the delay is based on the sender.
	  */
	private HashMap hashmapUserToDelay = new HashMap();
	/**
	 * Both maps are keyed by user number, and their entries are put and removed together. Delay
	 * values are epoch milliseconds.
	 */
	private HashMap hashmapUserToSide  = new HashMap();
	private long lQueueTemporaryDelay = 0;
}
