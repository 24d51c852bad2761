package com.selravia.ics.imageforwarding;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.BatchAdminTableHelper;
import com.selravia.ics.j2ee.db.ImageBroadcastHistoryTable;
import com.selravia.ics.j2ee.db.MailboxEventQueueListHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.ImageForwardQueueEvent;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sendengine.CloneHelper;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.valueobjects.MBXEventQueueData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation delegate of the ImageForwardingService.
 */
public class ImageForwardingDelegate {
	// Private constants
	private static final String C_EMPTYSTRING = "";

	/**
	 * This method first looks for sender related outbound image broadcast
	 * queues and then subsequently looks for receiver related inbound
	 * image broadcast queues.
	 * 
	 * @throws Throwable
	 */
	public void broadcastImage() throws Throwable {
		// Instantiate the helper class used for mailbox event queue retrieval
		MailboxEventQueueListHelper mbxQueueListHelper = new MailboxEventQueueListHelper();

		// Create lists to hold both sender and receiver queue names. These
		// are to protect against re-broadcasting image events on scenarios
		// where a user is both sender and receiver with a send and receive
		// mailbox, both of which are registered for the same broadcast type.
		List senderEventQueues = new ArrayList();
		// A queue name can appear in both lists. Such a queue receives one combined 'A' event
		// instead of separate sender and receiver events.
		List receiverEventQueues = new ArrayList();

		// Get session context
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
		ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
		// Check to determine if the sender of the message is a batch administrator address
		// and if so then do not collect sender queues for the given image broadcast.
		UsersTableHelper usersHelper = new UsersTableHelper();
		// Sender queues are collected only for a local sender that is not a batch admin address.
		// They are looked up under the child internal user number if it is nonzero, else the
		// auto-forward user number for an auto-forward copy, else the session's own user number.
		if ((BatchAdminTableHelper.isBatchAdminAddress(userSessionData.getSender()) == false)
			&& (AddressUtilities.isLocalAddress(userSessionData.getSender())))
		{
			// Obtain list of queue names pertaining to SENDER/SUBSCRIBER queue
			// events. Do not attempt to do this if the sender of the message
			// is not a local address.
			List lstQueueData = mbxQueueListHelper
			.getMailboxEventQueueList(userSessionData
					.getChildInternalUserNumber()!=0?userSessionData
					.getChildInternalUserNumber():(userSessionData
					.isAutoForwardCopy()?userSessionData
					.getAutoForwardInternalUserNumber():userSession
					.getInternalUserNumber()));
			if (lstQueueData != null) {
				// Populate the senderEventQueues list with the names of the
				// queues...
				Iterator lstQueueDataIter = lstQueueData.iterator();
				while (lstQueueDataIter.hasNext()) {
					MBXEventQueueData queueData = (MBXEventQueueData) lstQueueDataIter
							.next();
					// Only ANY_AND_ALL and SENDER_ONLY registrations count on the sender side;
					// RECEIVER_ONLY queues are left for the receiver pass.
					if ((queueData.getBroadcastType() == MBXEventQueueData.C_BROADCASTTYPE_ANY_AND_ALL)
							|| queueData.getBroadcastType() == MBXEventQueueData.C_BROADCASTTYPE_SENDER_ONLY) {
						senderEventQueues.add(queueData.getEventQueue());
					}
				}
			}
		}

		// Attempt to lookup a receiver user number from the string value of the
		// receiver address.
		long lReceiverUserNumber = 0;
		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();
		try {
			// An SQLException counts as "receiver unknown": the number stays 0 and no receiver
			// queues are collected. Any other exception propagates to the caller.
			lReceiverUserNumber = addrRefTbl
					.getUserNoByAddressQualifierAddrStru(userSessionData
							.getReceiver());
		} catch (SQLException sqle) {
			// The address was not found in the address reference table;
			// the receiver user number stays 0.
		}

		// Obtain receiver queue names pertaining to RECEIVER queue
		// events if there is reason to do so. If the user is in fact
		// known by the system, the lReceiverUserNumber variable will
		// have something other than 0...
		if ((lReceiverUserNumber != 0)
				&& ((AddressUtilities.isLocalAddress(userSessionData
						.getReceiver())) || BatchAdminTableHelper
						.isBatchAdminAddress(userSessionData.getReceiver()))) {
			// Go fetch the list of mailbox event queues by user number...
			List lstQueueData = mbxQueueListHelper
					.getMailboxEventQueueList(lReceiverUserNumber);

			// If information was in fact available, collect the queues
			// registered for receiver specific queue events.
			if (lstQueueData != null) {
				// Reached only for a known receiver that is local or a batch admin address; a
				// batch admin receiver qualifies even if it is not local.
				Iterator lstQueueDataIter = lstQueueData.iterator();
				while (lstQueueDataIter.hasNext()) {
					MBXEventQueueData queueData = (MBXEventQueueData) lstQueueDataIter
							.next();
					if ((queueData.getBroadcastType() == MBXEventQueueData.C_BROADCASTTYPE_ANY_AND_ALL)
							|| queueData.getBroadcastType() == MBXEventQueueData.C_BROADCASTTYPE_RECEIVER_ONLY) {
						receiverEventQueues.add(queueData.getEventQueue());
					}
				}
			}
		}

		// Now that a list of senders and receivers has been assembled, iterate
		// over the senders and for each issued sender broadcast event, remove the
		// corresponding receiver broadcast event from receiverEventQueues list and
		// set the broadcast flag accordingly. The broadcast flag will have the
		// following values...
		// S - Only sender image broadcast events will be rebroadcast.
		// R - Only receiver image broadcast events will be rebroadcast.
		// A - Both sender and receiver image broadcast events will be
		// rebroadcast.
		Iterator senderQueuesIter = senderEventQueues.iterator();
		while (senderQueuesIter.hasNext()) {
			String queueName = (String) senderQueuesIter.next();
			// The receiver copy is removed here so the receiver loop below does not send a second
			// event to the same queue.
			if (receiverEventQueues.contains(queueName)) {
				// Remove the corresponding receiver queue name and set flag to
				// A
				userSessionData.setBroadcastImageBasedOnFlag('A');
				receiverEventQueues.remove(queueName);
			} else {
				// Set the flag to S indicating sender broadcast type only
				userSessionData.setBroadcastImageBasedOnFlag('S');
			}

			// Create and broadcast the image forwarding event onto the sender
			// or combination sender/receiver queue names...
			ImageForwardQueueEvent imageFwdQueueEvent = new ImageForwardQueueEvent(
					CloneHelper.cloneUserSessionForQueueEvent());
			// The flag is set on the shared session data before the event is built, and one event
			// is sent per sender queue. After the loops userSessionData is left holding the last
			// flag set.
			EEEQueueManager.broadcastEvent(queueName, imageFwdQueueEvent);
		}

		// Now iterate the receiver queue list and do the same as above with
		// the remaining list entries. The flag is hard set to R indicating
		// that only receiver broadcasts will be fired off.
		Iterator recvQueueIter = receiverEventQueues.iterator();
		// Only receiver queues with no matching sender queue remain at this point.
		while (recvQueueIter.hasNext()) {
			String queueName = (String) recvQueueIter.next();

			// Set the flag to R indicating receiver broadcast type only
			userSessionData.setBroadcastImageBasedOnFlag('R');

			// Create and broadcast the image forwarding event onto the
			// receiver queue names...
			ImageForwardQueueEvent imageFwdQueueEvent = new ImageForwardQueueEvent(
					CloneHelper.cloneUserSessionForQueueEvent());
			EEEQueueManager.broadcastEvent(queueName, imageFwdQueueEvent);
		}
	}

	/**
	 * Re-places an image broadcast object in the specified mailbox event queue.
	 * If the broadcast fails, it generates an exception.
	 * 
	 * @param lUserNumber
	 * @param lILog
	 * @param nICPosition
	 * @param nCopyNo
	 * @param sMbxEventQueue
	 * @return true if the request was successful, false if the image broadcast
	 * history record could not be found
	 * @throws Exception
	 */
	public boolean rebroadcastImage(long lUserNumber, long lILog,
			int nICPosition, int nCopyNo, String sMbxEventQueue)
	throws Exception {
		// Attempt to fetch the ImageBroadcastHistory table record. If the
		// request fails, re-queuing cannot take place
		// reliably so log a message indicating this and return false.
		ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
		// If no history record is found, nothing is bound or queued; the caller sees false and an
		// info log entry.
		if (ibHistTbl.select(lUserNumber, lILog, nICPosition, nCopyNo,
				sMbxEventQueue) == false) {
			String errorMsg = "Request to re-queue image broadcast could not locate requested information: "
				+ "User Number ["
				+ lUserNumber
				+ "]  Log Number ["
				+ lILog
				+ "]  IC Position ["
				+ nICPosition
				+ "]  Copy No. ["
				+ nCopyNo + "]  Mailbox Event Queue [" + sMbxEventQueue + "]";
			ICSLogger.info(0, "SYSTEM", errorMsg);
			return false;
		}

		// Create basic user session context for the request to rebroadcast the
		// image broadcast object.
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSession userSession = sessionCtxFact.createUserSessionFromXLOG(
				lUserNumber, lILog);
		// The user session is bound first because the session data is bound against it just below.
		sessionCtxFact.bindUserSession(userSession);

		// Create user session data context for this particular request to
		// rebroadcast an image broadcast object.
		ICSUserSessionData userSessionData = sessionCtxFact
		.createSendUserSessionDataFromIC(lUserNumber, lILog,
				nICPosition, nCopyNo);
		sessionCtxFact.bindUserSessionData(userSession, userSessionData);
		// The re-queued mark is set after binding, on the same object that was bound.
		userSessionData.setRequeuedIB(true); // Flags the image broadcast as re-queued

		// Propagate the request to be rebroadcast back onto the one specific
		// mailbox event queue...
		ImageForwardQueueEvent imageFwdQueueEvent = new ImageForwardQueueEvent(
				CloneHelper.cloneUserSessionForQueueEvent());
		// Only the one named queue receives the event; no sender/receiver fan-out is done here.
		EEEQueueManager.broadcastEvent(sMbxEventQueue, imageFwdQueueEvent);
		return true;
	}

}
