/*
 * Handles one queue browser connection per thread. It reads a single QueueBrowserAction through an
 * object stream restricted to an allow-list of class names and dispatches on its action code to
 * QueueManager or EEEQueueManager. Suspend, enable and query write the updated action back on the
 * same socket, and the browse and active-message codes send it back with event lists. The update
 * and per-event codes write nothing back. Streams and the socket are closed after a successful
 * dispatch, and any exception is logged as a warning.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.ArrayList;

public class QueueBrowserServiceThread extends Thread
{
	protected Socket sock = null;

	public QueueBrowserServiceThread(Socket sock)
	{
		this.sock = sock;
	}

	public void run()
	{
		int nIdx = 0;
		ArrayList arrlistEvents = null;
		ArrayList arrlistEventIDs = null;
		ObjectInputStream is = null;
		ObjectOutputStream os = null;
		QueueBrowserAction action = null;
		
		try {
			is = new ObjectInputStream(sock.getInputStream()) {
				// Each class is checked before any instance of it is built, so a name rejected by
				// isPermittedClass stops the read with InvalidClassException.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isPermittedClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in queue browser request");
					return super.resolveClass(desc);
				}

				// Dynamic proxy descriptors are always refused.
				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in queue browser request");
				}
			};
			action = (QueueBrowserAction)is.readObject();
			
			if (action.getAction() == QueueBrowserAction.C_SUSPEND_QUEUE) {
				QueueManager.suspendQueue(action.getQueueName(), true);
				
				os = new ObjectOutputStream(sock.getOutputStream());
				os.writeObject(action);
			}
			else if (action.getAction() == QueueBrowserAction.C_ENABLE_QUEUE) {
				QueueManager.suspendQueue(action.getQueueName(), false);
				
				os = new ObjectOutputStream(sock.getOutputStream());
				os.writeObject(action);
			}
			else if (action.getAction() == QueueBrowserAction.C_QUERY_QUEUE_STATE) {
				// The reply flag is the inverse of suspended, so true means the queue is enabled.
				action.setQueueState(!QueueManager.isSuspended(action.getQueueName()));

				os = new ObjectOutputStream(sock.getOutputStream());
				os.writeObject(action);
			}
			else if (action.getAction() == QueueBrowserAction.C_BROWSE_EVENTS || action.getAction() == QueueBrowserAction.C_BROWSE_HOLD_EVENTS) {
				os = handleBrowseAction(action);
			}
			else if (action.getAction() == QueueBrowserAction.C_GET_ACTIVE_MESSAGES) {
				os = handleGetActiveMessagesAction(action);
			}
			else if (action.getAction() == QueueBrowserAction.C_UPDATE_BY_EVENTUID) {
				// No reply is written for an update, so the client sees only the socket closing.
				EEEQueueManager.updateEvent(action.getEventUID(), action.getStatus(), action.getAdditionalInformation(), action.getDelay(), action.isBasedOnSender());
			}
			else {
				// The remaining codes act on each listed ID in turn; a code other than S, R or D
				// matches no case, and the loop then does nothing.
				arrlistEventIDs = action.getEventIDs();
				
				for (nIdx = 0; nIdx < arrlistEventIDs.size(); nIdx++) {
					ICSLogger.debug(0L, "QBRWSRVC", "action.getAction(): " + action.getAction());
					
					switch (action.getAction()) {
						case QueueBrowserAction.C_SUSPEND_EVENTS :
							ICSLogger.debug(0L, "QBRWSRVC", "QueueBrowserAction.C_SUSPEND_EVENTS for queue: " + action.getQueueName() + " and id: " + (String)arrlistEventIDs.get(nIdx));
							QueueManager.suspendEvent(action.getQueueName(), (String)arrlistEventIDs.get(nIdx));
							break;
	
						case QueueBrowserAction.C_REQUEUE_EVENTS :
							ICSLogger.debug(0L, "QBRWSRVC", "QueueBrowserAction.C_REQUEUE_EVENTS for queue: " + action.getQueueName() + " and id: " + (String)arrlistEventIDs.get(nIdx));
							QueueManager.requeueEvent(action.getQueueName(), (String)arrlistEventIDs.get(nIdx));
							break;
	
						case QueueBrowserAction.C_DELETE_EVENTS :
							ICSLogger.debug(0L, "QBRWSRVC", "QueueBrowserAction.C_DELETE_EVENTS for queue: " + action.getQueueName() + " and id: " + (String)arrlistEventIDs.get(nIdx));
							QueueManager.killEvent(action.getQueueName(), (String)arrlistEventIDs.get(nIdx));
							break;
					}
				}
			}
			
			if (is != null) is.close();
			if (os != null) os.close();
			if (sock != null) sock.close();
		}
		catch(Exception e) {
			ICSLogger.warn(0L, "QBRWSRVC", "Received error during run method of QueueBrowserService.", e);
		}
	}
	
	/**
	 * Checks one serialized class name. Array names lose their leading '[' characters; a
	 * one-character element such as "[[I" (a primitive array) is allowed outright.
	 * "[Ljava.lang.String;" is reduced to "java.lang.String" and checked like a plain name, and
	 * any other array form is refused.
	 */
	private static boolean isPermittedClass(String sName) {
		int nStart = 0;
		while (nStart < sName.length() && sName.charAt(nStart) == '[')
			nStart++;
		if (nStart > 0) {
			String sElement = sName.substring(nStart);
			if (sElement.length() == 1)
				return(true);
			if (sElement.startsWith("L") && sElement.endsWith(";"))
				sName = sElement.substring(1, sElement.length() - 1);
			else
				return(false);
		}
		// Plain names pass if they lie under the application's own package, java.util or
		// java.math, or are String, Boolean, Character, Number, Enum or a boxed numeric type.
		return(sName.startsWith("com.selravia.ics.")
			|| sName.startsWith("java.util.")
			|| sName.startsWith("java.math.")
			|| sName.equals("java.lang.String")
			|| sName.equals("java.lang.Boolean")
			|| sName.equals("java.lang.Character")
			|| sName.equals("java.lang.Number")
			|| sName.equals("java.lang.Byte")
			|| sName.equals("java.lang.Short")
			|| sName.equals("java.lang.Integer")
			|| sName.equals("java.lang.Long")
			|| sName.equals("java.lang.Float")
			|| sName.equals("java.lang.Double")
			|| sName.equals("java.lang.Enum"));
	}

	/**
	 * Returns the open output stream so run closes it along with the socket.
	 */
	private ObjectOutputStream handleGetActiveMessagesAction(QueueBrowserAction action) throws Exception {
		ArrayList arrlistEvents = QueueManager.getActiveEvents(action.getQueueName());
		
		action.setEvents(arrlistEvents);

		ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream());
		os.writeObject(action);
		
		return(os);
	}


	protected ObjectOutputStream handleBrowseAction(QueueBrowserAction action) throws Exception
	{
		ObjectOutputStream os = null;
		ArrayList arrlistEvents = null;

		// H reads the queue's hold events; B reads the regular queue.
		if (action.getAction() == QueueBrowserAction.C_BROWSE_HOLD_EVENTS) {
			arrlistEvents = QueueManager.browseQueueHoldEvents(action.getQueueName());
		}
		else {
			arrlistEvents = QueueManager.browseQueue(action.getQueueName());
		}

		action.setEvents(arrlistEvents);
		
		// Collects each event's UID in list order, so index i in the ID list matches index i in
		// the event list.
		ArrayList arrlistEventIDs = new ArrayList();

		for (int nIdx = 0; nIdx < arrlistEvents.size(); nIdx++) {
			arrlistEventIDs.add(((BaseQueueEvent)arrlistEvents.get(nIdx)).getEventUID());
		}
		
		// A shallow copy is stored, so the local list is not shared with the reply.
		action.setEventIDs((ArrayList)arrlistEventIDs.clone());

		os = new ObjectOutputStream(sock.getOutputStream());
		os.writeObject(action);
		
		return(os);
	}
}
