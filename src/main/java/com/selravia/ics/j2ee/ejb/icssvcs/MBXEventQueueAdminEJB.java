/*
 * Lists mailbox event queue names taken from the QueueManager configuration, and keeps per-user
 * registrations through MailboxEventQueueListHelper. A queue is identified by its "EventName"
 * property, not by its QueueManager name. getConfiguredEventQueues collects these names, and
 * registerUserForService checks the requested name against them before writing anything.
 * Unregistering and listing go straight to the helper with no validation. Helper failures are
 * logged and rethrown as ServiceException with the cause attached.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.exceptions.UnknownEventQueueException;
import com.selravia.ics.j2ee.db.MailboxEventQueueListHelper;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.MBXEventQueueData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * EJB implementation of the MBXEventQueueAdmin interface. It provides the methods to list the mailbox event queues
 * and to register and unregister users for them.
 */

public class MBXEventQueueAdminEJB implements SessionBean {
	
	/**
	 * The session context of this Enterprise Java Bean.
	 *   
	 */
	private SessionContext sessionContext;

	/**
	 * 
	 * @throws javax.ejb.EJBException,RemoteException
	 */
	public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	/**
	 * 
	 * @throws javax.ejb.EJBException,RemoteException
	 */
	public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	/**
	 * 
	 * @throws javax.ejb.EJBException,RemoteException
	 */
	public void ejbRemove() throws javax.ejb.EJBException, java.rmi.RemoteException {
	}

	/**
	 * 
	 * @param sessionContext
	 * @throws javax.ejb.EJBException,RemoteException
	 */
	public void setSessionContext(SessionContext sessionContext) throws javax.ejb.EJBException, java.rmi.RemoteException {
		this.sessionContext = sessionContext;
	}

	public void ejbCreate() {
	}

	/**
	 * Retrieves the event names of the queues configured in the QueueManager.
	 */
	public String[] getConfiguredEventQueues() {
		// Only non-null, non-empty event names are collected, so a queue with no "EventName"
		// property does not appear in the result.
		ArrayList queueNames = new ArrayList();
		ArrayList allQueueNames = QueueManager.getQueueNames();
		Iterator queueIterator = allQueueNames.iterator();
		while (queueIterator.hasNext()) {
			String queueName = (String)queueIterator.next();
			QueueProperties queueProps = QueueManager.getQueueProperties(queueName);
			try {
				// An exception for one queue, for example when its properties are null, is logged
				// and the loop moves on, so one bad queue does not hide the others.
				String queueEventName = queueProps.getProperty("EventName");
				if (queueEventName != null && queueEventName.length() > 0) {
					queueNames.add(queueEventName);
				}
			} catch(Exception ex) {
				ICSLogger.warn(0L, "SYSTEM", 
					"MBXEventQueueAdminEJB.getConfiguredEventQueues - Exception caught attempting to get queue event name for queue [" + queueName + "]. Exception was: " + ex, ex);
			}
		}
		// The order follows QueueManager.getQueueNames, and duplicate event names are kept. No
		// usable names gives a zero-length array, not null.
		String[] sarrQueueNames = new String[queueNames.size()];
		queueNames.toArray(sarrQueueNames);
		return sarrQueueNames;
	}

	/**
	 * @param userno
	 */
	public void registerUserForService(long userno, MBXEventQueueData eventQueueData) throws UnknownEventQueueException, ServiceException {
		//Get the configured event queues, verify the queue event name passed in by caller
		//is valid.
		if ((eventQueueData != null) && (eventQueueData.getEventQueue() != null)) {
			// The check is an exact, case-sensitive equals against each queue's "EventName", and
			// it stops at the first match.
			boolean queueEventNameFound = false;
			ArrayList queueNames = QueueManager.getQueueNames();
			Iterator queueIterator = queueNames.iterator();
			while (queueIterator.hasNext()) {
				String queueName = (String)queueIterator.next();
				QueueProperties queueProps = QueueManager.getQueueProperties(queueName);
				try {
					String queueEventName = queueProps.getProperty("EventName");
					if ((queueEventName != null) && 
							(queueEventName.equals(eventQueueData.getEventQueue()))) {
						queueEventNameFound = true;
						break;
					}
				} catch(Exception ex) {
					ICSLogger.warn(0L, "SYSTEM", 
						"MBXEventQueueAdminEJB.registerUserForService - Exception caught attempting to get queue event name for queue [" + queueName + "]. Exception was: " + ex, ex);
					// Unlike the listing method, any lookup error aborts validation here, so no
					// registration is written when a queue's configuration cannot be read.
					throw new ServiceException("An internal error occured trying to validate the event queue name. Please retry this operation later.");
				}
			}
			// For example, if the configured event names are "A" and "B" and the caller asks for
			// "C", no match is found and UnknownEventQueueException names "C".
			if (!queueEventNameFound) {
				String eventQueue = eventQueueData != null ? eventQueueData.getEventQueue() : null;
				throw new UnknownEventQueueException("The queue named [" + eventQueue + "] is unknown to the system."); 
			}
		} else {
			// Reached when eventQueueData is null or its event queue name is null.
			throw new UnknownEventQueueException("No queue was named to register user for. A valid queue event name must be supplied.");
 		}
		//Add this user to this mailbox event queue.
		try {
			MailboxEventQueueListHelper queueHelper = new MailboxEventQueueListHelper();
			// Only the event queue name has been validated; the broadcast type is passed to the
			// helper as supplied.
			queueHelper.addEventQeuue(userno, eventQueueData.getEventQueue(), eventQueueData.getBroadcastType());
		} catch(Exception ex) {
			String msg = "MBXEventQueueAdmin.registerUserForService - Error occurred adding event queue [" + eventQueueData.getEventQueue() + 
				"] for user number [" + userno + "]";
			ICSLogger.warn(0L, "SYSTEM", msg, ex);
			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * @param userno
	 */
	public void unregisterUserFromService(long userno, String eventQueue) throws ServiceException {
		//Delete this user from this mailbox event queue.
		try {
			MailboxEventQueueListHelper queueHelper = new MailboxEventQueueListHelper();
			// The name is not checked against the configured queues, so any value is passed to the
			// helper.
			queueHelper.removeEventQueue(userno, eventQueue);
		} catch(Exception ex) {
			String msg = "MBXEventQueueAdmin.unregisterUserFromService - Error occurred removine event queue [" + eventQueue + 
				"] for user number [" + userno + "]";
			ICSLogger.warn(0L, "SYSTEM", msg, ex);
			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * @param userno
	 * @return com.selravia.ics.valueobjects.MBXEventQueueData[]
	 */
	public MBXEventQueueData[] getUserServices(long userno) throws ServiceException {
		MBXEventQueueData[] userServices = null;
		//Get the user list of registered mailbox event queues.
		try {
			MailboxEventQueueListHelper queueHelper = new MailboxEventQueueListHelper();
			List lstUserServices = queueHelper.getMailboxEventQueueList(userno);
			// The array is sized from the helper's list, so toArray fills it exactly. A null list
			// from the helper throws here and surfaces as a ServiceException.
			userServices = new MBXEventQueueData[lstUserServices.size()];
			lstUserServices.toArray(userServices);
			return userServices;
		} catch(Exception ex) {
			String msg = "MBXEventQueueAdmin.getUserServices - Error occurred obtaining list of registered services for user number [" + userno + "]";
			ICSLogger.warn(0L, "SYSTEM", msg, ex);
			throw new ServiceException(msg, ex);
		}
	}
}
