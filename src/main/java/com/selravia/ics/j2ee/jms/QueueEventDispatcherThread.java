/*
 * Runs one consumer thread for a JMS queue. It opens a transacted receiver from the queue
 * properties and takes one message per loop pass. Object-message events go to a job class loaded
 * by reflection, and each event is then committed, requeued or rolled back by the job's outcome.
 * run() wraps receiveMessages() and reopens the connection after failures once a connection has
 * opened; dispatchJob(), placeOnRetryQueue(), placeOnPendingRemoteQueue() and commitTransaction()
 * finish each message. The owning dispatcher (parent) tracks active and deleted event UIDs,
 * logging and holds, while setActive(), setDelay() and close() let other threads pause, hold or
 * stop the loop through shared fields.
 */
package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.threadmanagement.IBQueueEventJob;
import com.selravia.ics.valueobjects.IBResponse;

import java.lang.reflect.Constructor;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class QueueEventDispatcherThread extends Thread {

	/**
	 * Reads JNDIPath, QueueName, LogProviderInteraction and QueueEventJobClass, and builds the job
	 * through its public no-argument constructor. A missing class or constructor, or a class that
	 * is not a QueueEventJob, makes construction throw, so no thread exists without a job. No
	 * connection is opened here; run() does that on the new thread.
	 */
	QueueEventDispatcherThread(
		QueueEventDispatcher parent,
		QueueProperties queueProps,
		String sMessageSelector,
		long lPeekPeriod,
		long lRetryPeriod)
		throws Exception {

		this.queueProps = queueProps;
		this.sMessageSelector = sMessageSelector;
		this.lPeekPeriod = lPeekPeriod;

		// The thread starts active and not shutting down; openConnection() later resets bActive
		// from the Status property.
		bActive = true;
		bShuttingDown = false;

		this.parent = parent;
		sQueueJndiPath = queueProps.getProperty("JNDIPath");
		String sQueueEventJob = queueProps.getProperty("QueueEventJobClass");
		bLogProviderInteraction = queueProps.getBooleanProperty("LogProviderInteraction");

		sQueueName = this.queueProps.getProperty("QueueName");
		
		Class c = Class.forName(sQueueEventJob);
		Constructor ctor = c.getConstructor((Class[])null);
		queueEventJob = (QueueEventJob)ctor.newInstance((Object[])null);
	}

	/**
	 * Keeps a receiver running until shutdown. A failure before any connection has opened ends the
	 * thread. Once one has opened, bConnectionOpened stays true, so any later failure, including a
	 * failed reopen, is logged and the loop retries at once with a new connection. A normal return
	 * from receiveMessages(), which happens only during shutdown, ends the loop.
	 */
	public void run() {
		boolean bLoop = true;
		boolean bConnectionOpened = false;

		while (bLoop) {
			try {
				openConnection();
				bConnectionOpened = true;
				receiveMessages();
				bLoop = false;
			} catch (Throwable t) {
				// Failures raised while close() is in progress end the thread without being
				// logged.
				if (!bShuttingDown) {
					if (!bConnectionOpened) {
						parent.logEvent(
							1,
							0,
							"QEVNTDSP",
							"QueueEventDispatcherThread.run() received an exception for queue named: " + sQueueName + " attempting to open a connection.",
							t);
						bLoop = false;
					} else {
						parent.logEvent(
							1,
							0,
							"QEVNTDSP",
							"QueueEventDispatcherThread.run() received an exception for queue named: " + sQueueName + ". The run() will now loop for retry.",
							t);
					}
				} else {
					bLoop = false;
				}

				//
				// Remove our active item & rollback
				try {
					// Releases the event's UID in the parent so it no longer counts as in
					// progress, and rolls back so the received message is redelivered. Errors here
					// are ignored so that the retry decision above still stands.
					if (getActiveEvent() != null) {
						parent.removeActiveItem(getActiveEvent().getEventUID());
					}
					dc.getQueueSession().rollback();
				} catch (Throwable t2) {
				}
			} finally {
				// Cleared on every pass so the next attempt does not start with the failed event.
				setActiveEvent(null);
			}
		}
	}

	/**
	 * Creates a fresh receiver with %NOW% in the selector replaced by the current time, then
	 * applies the Status property. Only ENABLED, in any letter case, starts delivery; any other
	 * value leaves the connection stopped and receiveMessages() idling. Called from run() and
	 * again when an idle-timeout rollback forces a reconnect.
	 */
	protected void openConnection() throws Exception {
		dc =
			DestinationConnection.createReceiver(
				sQueueJndiPath,
				replaceNowToken(sMessageSelector),
				queueProps.getProperty("ConnectionFactory"));
		String sStatus = queueProps.getProperty("Status");

		if (sStatus.equalsIgnoreCase("ENABLED")) {
			setActive(true);
		} else {
			setActive(false);
		}
	}

	/**
	 * bShuttingDown is set before the connection is closed, so the exception that a blocked
	 * receive() then throws is read as part of shutdown and is neither logged as an error nor
	 * retried.
	 */
	protected void close() throws Exception {
		bShuttingDown = true;
		setActive(false);
		dc.closeDestinationConnection();
	}

	/**
	 * Reads under C_ACTIVE_EVENT_MUTEX so a caller on another thread sees the reference last
	 * stored by setActiveEvent().
	 */
	protected BaseQueueEvent getActiveEvent() {
		BaseQueueEvent activeEvent;
		synchronized (C_ACTIVE_EVENT_MUTEX) {
			activeEvent = this.activeEvent;
		}
		return activeEvent;
	}

	/**
	 * Marks the event as it becomes active: status 2, which placeOnRetryQueue() stamps on requeued
	 * events, becomes 3, and any other status becomes 1. For example, an event read back from the
	 * retry queue with status 2 is stored with status 3. Passing null clears the slot without
	 * touching any event.
	 */
	protected void setActiveEvent(BaseQueueEvent event) {
		synchronized (C_ACTIVE_EVENT_MUTEX) {
			if (event != null) {
				// a pending retry event becomes a retry event, anything else a normal one
				if (event.byteStatus == 2) {
					event.byteStatus = 3;
				} else {
					event.byteStatus = 1;
				}
			}
			this.activeEvent = event;
		}
	}

	/**
	 * Handles one message per pass inside the session's transaction: inactive wait, optional
	 * receiver rebuild, hold wait, receive with timeout, shutdown and queue-hold checks, then
	 * dispatch, requeue or commit. It returns normally only while shutting down. JMS and other
	 * failures roll back, release the active UID in the parent and are rethrown for run() to
	 * decide on a retry.
	 */
	protected void receiveMessages() throws Exception {
		Message msg = null;

		StringBuffer sbLogMessage = null;

		try {
			while (true) {
				sbLogMessage = new StringBuffer();
				sbLogMessage.append(this.getName());
				sbLogMessage.append(" setting active event to null.");
				logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
				// Each pass starts with no active event, so commitTransaction() and the error
				// handlers act only on an event read in this pass.
				setActiveEvent(null);

				//
				// If we're not active then
				// wait
				if (!bActive) {
					// Delivery is paused while inactive. The wait ends after one second or when
					// setActive() notifies the monitor, and the pass then goes on to receive(),
					// which gets no message while the connection stays stopped.
					dc.getQueueConnection().stop();

					synchronized (C_ACTIVE_FLAG_MON) {
						try {
							C_ACTIVE_FLAG_MON.wait(1000);
						} catch (InterruptedException ex) {
						}
					}

				}

				//
				// If our peek period is set we get a new
				// receiver
				if (lPeekPeriod > 0) {
					// With a peek period, the receiver is rebuilt on every pass so %NOW% in the
					// selector is re-evaluated against the current time, because a receiver keeps
					// the selector it was created with. Delivery is restarted only if the queue is
					// active.
					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" has > 0 peek period and is getting new receiver.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

					dc.getQueueConnection().stop();
					dc.getQueueReceiver().close();

					dc.setQueueReceiver(dc.getQueueSession().createReceiver(dc.getQueue(), replaceNowToken(sMessageSelector)));

					if (bActive) {
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" has > 0 peek period and is starting connection.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
						dc.getQueueConnection().start();
					}

					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" has > 0 peek period and is finished init.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
				}

				sbLogMessage = new StringBuffer();
				sbLogMessage.append(this.getName());
				sbLogMessage.append(" is beginning trxn.");
				logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

				try {
					//
					// Wait out the queue delay, if one is set,
					// then receive our message.
					//
					if (getDelay() > 0) {
						// lQueueTemporaryDelay holds an absolute time in milliseconds, not a
						// duration, so the thread sleeps only for what remains and then clears it.
						// For example, a hold set to now plus 30000 sleeps about 30 seconds, and
						// one already in the past does not sleep at all.
						long lDelayTime = getDelay() - System.currentTimeMillis();
						if (lDelayTime > 0) {
							Thread.sleep(lDelayTime);
						}
						setDelay(0);
					}

					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" is waiting to receive a trxn.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					msg = null;
					// The timeout is the peek period, but never less than 60000 ms. A 5000 ms peek
					// period waits 60 seconds; a 120000 ms one waits 120 seconds. A timeout yields
					// null, which is handled as an empty transaction below.
					long timeout = Math.max(lPeekPeriod, 60000L); // wait at least one minute
					msg = dc.getQueueReceiver().receive(timeout);
					// Receive stamp used by the failure diagnostics in commitTransaction().
					lDiagReceivedMsgStart = System.currentTimeMillis();
				} catch (Exception e) {
					/*
					 *  A rolled back transaction here means the receiver sat idle
					 *  too long; the connection is reopened. Any other exception
					 *  is rethrown.
					 */

					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" received exception during wait for event.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), e);

					// Only an exception whose text, in lower case, contains transactionrolledback
					// counts as an idle timeout. Anything else is rethrown to the outer handlers.
					String se = e.toString();
					se = se.toLowerCase();
					if (se.indexOf("transactionrolledback") == -1) {
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(
							"- Received non javax.transaction.TransactionRolledbackException exception during receive.");
						logProviderInteraction(0, 0, "QEVNTDSP", sbLogMessage.toString(), e);
						throw e; // Not the exception we're looking for
					}

					if (!bShuttingDown) {
						// Reopen the connection and receive again
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append("- Transaction for ");
						sbLogMessage.append(sQueueJndiPath);
						sbLogMessage.append(" consumer thread timed out due to no queue activity. Restarting receive now.");
						logProviderInteraction(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						// Outside shutdown the connection is rebuilt, which also reapplies the
						// Status property, and the pass starts again.
						dc.closeDestinationConnection();
						openConnection();
						continue;
					} else {
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" received rollback/timeout exception during wait for event.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), e);
					}
				}

				//
				// If we're shutting down, lets stop our
				// run now
				if (bShuttingDown) {
					// During shutdown any received message is rolled back so it stays on the
					// queue, and the loop ends so run() can return.
					if (dc != null && dc.getQueueSession() != null) {
						dc.getQueueSession().rollback();
					}
					break;
				}

				//
				// Check to see if there is a queue temporary delay set, if so, perform it
				sbLogMessage = new StringBuffer();
				sbLogMessage.append(this.getName());
				sbLogMessage.append(" checking for queue delay.");
				logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
				// The hold wait above clears the value, so this branch runs only when a hold was
				// set after that check, such as while receive() was blocked. The received message
				// is dropped here and rolled back by performQueueTemporaryDelay(); the next pass
				// finds the hold already past and clears it.
				if (lQueueTemporaryDelay > 0) {
					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" performing queue temporary delay.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

					msg = null;
					performQueueTemporaryDelay();

					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" finished queue delay... continuing now.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					continue;
				}

				// if we have a message and we made it this far
				// we either have a normal event or a retry event
				// for processing
				if (msg != null) {
					// Object messages carry the event; anything else is logged as junk and
					// committed so it leaves the queue. commitTransaction() returns true or
					// throws, so the junk path falls through, with no active event, to the end of
					// the pass.
					if (msg instanceof ObjectMessage) {
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" setting active event.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
						ObjectMessage omsg = (ObjectMessage) msg;
						setActiveEvent((BaseQueueEvent) omsg.getObject());
					} else {
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append("Got a junk message: ");
						sbLogMessage.append(msg.toString());
						logProviderInteraction(2, 0, "QEVNTDSP", sbLogMessage.toString(), null);
						if (!commitTransaction()) {
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" commiting junk message.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
							continue;
						}
					}

					//
					// Check to see if the Event UID is
					// in our active list. If it is, this
					// is probably a retry event that's
					// still pending.
					if (getActiveEvent() != null) {

						// A UID that the parent already lists as active means another copy of this
						// event is in progress. This copy is committed away, and nothing is sent
						// to the retry queue on this path.
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" checking cache for event.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						if (parent.isActiveItem(getActiveEvent().getEventUID())) {
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" found event in cache. Placing on retry queue.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

							// The event is already being processed; commit this copy away
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" commiting placement on retry queue.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

							commitTransaction();

							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" continuing after commiting placement on retry queue.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
							continue;
						}

						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" checking startability of event.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						// An event that the parent says cannot start yet is resent by
						// placeOnRetryQueue() with a five-minute hold, and the received copy is
						// then committed away.
						if (!parent.isStartableEvent(getActiveEvent())) {

							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" placing event on idle queue.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

							placeOnRetryQueue((ObjectMessage) msg);

							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" commiting event after placement on idle queue.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
							commitTransaction();
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" completed commiting placement on idle queue.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
							continue;
						}

						// Our message hasn't been processed yet - dispatch it to the
						// job that is assigned to do the work.

						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" dispatching event to job.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						// When dispatchJob() returns false, control reaches the end-of-pass
						// clearing, which the next pass would repeat anyway.
						if (queueEventJob != null && dispatchJob(msg)) {
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" dispatched job returned 'continue'.");
							logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
							continue;
						}

					}
				} else {
					//
					//	Otherwise, the wait timed out. 
					//  Commit the empty transaction.
					sbLogMessage = new StringBuffer();
					sbLogMessage.append(this.getName());
					sbLogMessage.append(" commiting empty event.");
					logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					// commitTransaction() has no active event to release here, so this only ends
					// the session's transaction before the next receive.
					if (!commitTransaction()) {
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" commit of empty event completed, now continuing.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
						continue;
					}
				}

				sbLogMessage = new StringBuffer();
				sbLogMessage.append(this.getName());
				sbLogMessage.append(" setting active event to null at end.");
				logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
				setActiveEvent(null);
			}
		} catch (JMSException jmse) {
			// The event UID and creation time are logged when an event was active. The UID is then
			// released in the parent and the session rolled back for redelivery before run() sees
			// the rethrown exception.
			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append("Error receiving JMS message: ");
			sbLogMessage.append(queueProps.getProperty("QueueName"));
			sbLogMessage.append(" for EVENTUID ");
			if (getActiveEvent() != null) {
				sbLogMessage.append(getActiveEvent().getEventUID());
				sbLogMessage.append(" which was active at ");
				sbLogMessage.append(getActiveEvent().dtCreated);
			} else {
				sbLogMessage.append("UNKNWOWN");
			}
			sbLogMessage.append(" was due to: ");
			sbLogMessage.append(jmse.toString());
			parent.logEvent(0, 0, "QEVNTDSP", sbLogMessage.toString(), jmse);
			try {
				if (getActiveEvent() != null) {
					parent.removeActiveItem(getActiveEvent().getEventUID());
				}
				dc.getQueueSession().rollback();
			} catch (Throwable t2) {
			}
			throw jmse;
		} catch (Exception e) {
			// Other failures get the same release and rollback. During shutdown they are logged at
			// level 2 and swallowed, so run() ends instead of retrying.
			try {
				if (getActiveEvent() != null) {
					parent.removeActiveItem(getActiveEvent().getEventUID());
				}
				dc.getQueueSession().rollback();
			} catch (Throwable t2) {
			}
			if (!bShuttingDown) {
				parent.logEvent(0, 0, "QEVNTDSP", "Received EXCEPTION: " + e, e);
				throw e;
			} else {
				parent.logEvent(2, 0, "QEVNTDSP", "Received EXCEPTION in parallel with shutdown sequence:" + e, e);
			}
		}
	}

	// RETRY !!
	protected void placeOnRetryQueue(ObjectMessage msg) throws Exception {
		// Resends the event through a sender from DestinationConnection.createSender(dc). The
		// event's retry count is raised by one and its status set to 2, and it carries the
		// EventUID, Status=Retry, NextAttempt, NextRetry and Tries properties. Both time
		// properties are 300000 ms (five minutes) past the clock. An event with retry count 2 goes
		// out with Tries 3. The received message is not committed here; each caller commits
		// afterwards.
		DestinationConnection retryDC = DestinationConnection.createSender(dc);
		ObjectMessage omsg = retryDC.getQueueSession().createObjectMessage();

		BaseQueueEvent baseQueueEvent = (BaseQueueEvent) msg.getObject();
		baseQueueEvent.incrementRetryCount();
		baseQueueEvent.byteStatus = 2;

		omsg.setStringProperty("EventUID", baseQueueEvent.getEventUID());

		omsg.setObject(baseQueueEvent);

		// set the nextattempt to 5 minutes in the future
		omsg.setLongProperty("NextAttempt", System.currentTimeMillis() + 300000L);

		long lNextRetry = System.currentTimeMillis() + 300000L;
		omsg.setStringProperty("Status", "Retry");
		omsg.setLongProperty("NextRetry", lNextRetry);
		omsg.setIntProperty("Tries", baseQueueEvent.getRetryCount());
		retryDC.getQueueConnection().start();
		retryDC.getQueueSender().send(omsg);
		retryDC.getQueueSender().close();
	}

	// PENDING REMOTE !!
	protected void placeOnPendingRemoteQueue(ObjectMessage msg) throws Exception {
		// Sends an event that is awaiting a remote reply to a one-hour hold (3600000 ms), with
		// status 16 and a Status property taken from the event's status description. Unlike
		// placeOnRetryQueue(), this leaves the retry count unchanged, and an event the parent
		// lists as deleted is not resent at all.
		BaseQueueEvent baseQueueEvent = (BaseQueueEvent) msg.getObject();
		// deleted events are not requeued
		if (parent.isDeletedItem(baseQueueEvent.getEventUID())) {
			return;
		}

		DestinationConnection retryDC = DestinationConnection.createSender(dc);
		ObjectMessage omsg = retryDC.getQueueSession().createObjectMessage();
		baseQueueEvent.byteStatus = 16;
		omsg.setStringProperty("EventUID", baseQueueEvent.getEventUID());
		omsg.setObject(baseQueueEvent);
		omsg.setStringProperty("Status", baseQueueEvent.getStatusDescription());

		// set the nextattempt to 60 Minutes in the future
		omsg.setLongProperty("NextAttempt", System.currentTimeMillis() + 3600000L);

		retryDC.getQueueConnection().start();
		retryDC.getQueueSender().send(omsg);
		retryDC.getQueueSender().close();

	}

	/**
	 * Changes the flag and starts or stops delivery under C_ACTIVE_FLAG_MON, then notifies one
	 * waiting thread so an idle wait in receiveMessages() can end early. It uses dc, so it needs
	 * openConnection() to have set dc first.
	 */
	protected void setActive(boolean b) throws Exception {
		synchronized (C_ACTIVE_FLAG_MON) {
			bActive = b;
			if (!bActive) {
				dc.getQueueConnection().stop();
			} else {
				dc.getQueueConnection().start();
			}
			C_ACTIVE_FLAG_MON.notify();
		}
	}

	/**
	 * Read without the monitor; setActive() is the only writer outside the constructor.
	 */
	protected boolean isActive() {
		return bActive;
	}

	/**
	 * lDelay is the absolute time in milliseconds until which the queue is held, or 0 for no hold;
	 * the readers compare it with System.currentTimeMillis().
	 */
	protected void setDelay(long lDelay) {
		lQueueTemporaryDelay = lDelay;
	}

	protected long getDelay() {
		return lQueueTemporaryDelay;
	}

	protected QueueProperties getQueueProperties() {
		return queueProps;
	}

	/**
	 * Holds the queue until lQueueTemporaryDelay. Delivery is stopped and the transaction rolled
	 * back so the received message returns to the queue. Any active UID is released, and the
	 * thread sleeps for the remaining time before delivery restarts. The hold value itself is left
	 * set here.
	 */
	protected void performQueueTemporaryDelay() throws Exception {

		// stop the connection..
		dc.getQueueConnection().stop();

		//
		// rollback our message so it can be processed later
		dc.getQueueSession().rollback();

		if (getActiveEvent() != null) {
			parent.removeActiveItem(getActiveEvent().getEventUID());
		}

		long lTimeToSleep = lQueueTemporaryDelay - System.currentTimeMillis();
		if (lTimeToSleep > 0) {
			Thread.sleep(lTimeToSleep);
		}

		// start the connection..
		dc.getQueueConnection().start();

	}

	/**
	 * Puts the current time in milliseconds in place of the first %NOW% in the selector; later
	 * occurrences stay as written, and a selector without the token is returned unchanged. For
	 * example, "A < %NOW%" becomes "A < " followed by the current millisecond count.
	 */
	private String replaceNowToken(String sSelector) {
		int nIdx = sSelector.indexOf(C_NOW_TOKEN);
		if (nIdx != -1) {
			return sSelector.substring(0, nIdx)
					+ System.currentTimeMillis()
					+ sSelector.substring(nIdx + C_NOW_TOKEN.length(), sSelector.length());
		} else {
			return sSelector;
		}
	}

	/**
	 * Dispatches the job determined by the property file entry 'QueueEventJobClass'.<br>
	 * Once the job is invoked, the event is committed, or requeued for retry and committed.
	 *
	 * @param msg The JMS object message
	 * @return true if the commit did not go through and the caller should continue
	 */
	protected boolean dispatchJob(Message msg) throws Exception {
		// The same job instance, built once in the constructor, serves every event on this thread
		// and gets the queue properties before each process() call. Since commitTransaction()
		// returns true or throws, this method returns false after its commit or propagates the
		// commit failure.
		lDiagDispatchJobStart = System.currentTimeMillis();

		// Hand the queue properties to the job
		queueEventJob.setQueueProperties(queueProps);

		// Invoke the job
		StringBuffer sbLogMessage = new StringBuffer();
		sbLogMessage.append(this.getName());
		sbLogMessage.append(" invoking job (");
		sbLogMessage.append(queueProps.getProperty("QueueEventJobClass"));
		sbLogMessage.append(")...");
		logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
		// process() receives the event that receiveMessages() made active. Its boolean result
		// picks between the success commit and the retry path at the end.
		boolean bSuccessful = queueEventJob.process(getActiveEvent());

		sbLogMessage = new StringBuffer();
		sbLogMessage.append(this.getName());
		sbLogMessage.append(" job completed with status of ");
		sbLogMessage.append(bSuccessful);
		logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

		// See if this job worked asynchronously with an RSQ Worker
		// object
		if (queueEventJob instanceof IBQueueEventJob && bSuccessful) {
			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append(" job was IBQueueEventJob");
			logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

			String sThisEventUID = getActiveEvent().getEventUID();
			IBResponse ibresponse = ((IBQueueEventJob) queueEventJob).getIBResponse();

			// Codes 0 and 99 only log, and code 1 and any unlisted code requeue for retry. Code 16
			// moves the event to the pending-remote hold. Codes 101 and 102 hold the sending or
			// the receiving user, as the boolean passed to the parent shows, and 103 holds the
			// whole queue. Each of these three sets its hold only when the response carries a
			// positive delay, and all three then requeue.
			switch (ibresponse.getResponse()) {
				// Successful execution was reported remotely.
				case 0 :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" RemoteServiceQueue: Received UPDATE event from consumer application for event UID: ");
						sbLogMessage.append(sThisEventUID);
						sbLogMessage.append(". The event has been acknowledged as completed (zero status).");
						logProviderInteraction(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					}
					break;

					// Unsuccessful execution was reported remotely.
				case 1 :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" RemoteServiceQueue: Received ERROR response from consumer application for event UID: ");
						sbLogMessage.append(sThisEventUID);
						sbLogMessage.append(". The event has been requeued.");
						parent.logEvent(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						//
						// Place this event on the retry queue and continue to process
						// messages.
						placeOnRetryQueue((ObjectMessage) msg);
					}
					break;

					// Place this event on the pending remote response queue and continue to process
					// messages.
				case 16 :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" receive pending remote status; placing on pending remote queue.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						placeOnPendingRemoteQueue((ObjectMessage) msg);

						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" receive pending remote status; finished placement on queue.");
						parent.logEvent(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					}
					break;
					// Error with remove: the event is consumed and
					// committed like a successful one.
				case 99 :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" RemoteServiceQueue: Received ERROR & REMOVE response from consumer application for event UID: ");
						sbLogMessage.append(sThisEventUID);
						sbLogMessage.append(". The event has been acknowledged as completed.");
						parent.logEvent(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					}
					break;

					// Send user hold: delay the sending user and retry the event
				case 101 :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" RemoteServiceQueue: case was send user hold.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						if (ibresponse.getDelay() > 0) {
							String sUserNo = parent.getUserNoFromEvent(sThisEventUID, true);

							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" User level DELAY initiated by client application. Total delay time is ");
							// The response delay is treated as milliseconds and logged in whole
							// seconds by integer division. For example, 90000 logs 90 seconds and
							// 1500 logs 1.
							sbLogMessage.append(ibresponse.getDelay() / 1000);
							sbLogMessage.append(" seconds.");
							logProviderInteraction(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);

							parent.setUserTemporaryDelay(sUserNo, ibresponse.getDelay(), true);
						}
						placeOnRetryQueue((ObjectMessage) msg);
					}
					break;
					// Receive user hold: delay the receiving user and retry the event
				case 102 :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" RemoteServiceQueue: case was receiver user hold.");
						logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						if (ibresponse.getDelay() > 0) {
							String sUserNo = parent.getUserNoFromEvent(sThisEventUID, false);
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" User level DELAY initiated by client application. Total delay time is ");
							sbLogMessage.append(ibresponse.getDelay() / 1000);
							sbLogMessage.append(" seconds.");
							logProviderInteraction(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);

							parent.setUserTemporaryDelay(sUserNo, ibresponse.getDelay(), false);
						}
						placeOnRetryQueue((ObjectMessage) msg);
					}
					break;
					// Queue hold: delay the whole queue and retry the event
				case 103 :
					{
						logProviderInteraction(
							4,
							0,
							"QEVNTDSP",
							"RemoteServiceQueue: case was queue hold.",
							null);

						if (ibresponse.getDelay() > 0) {
							sbLogMessage = new StringBuffer();
							sbLogMessage.append(this.getName());
							sbLogMessage.append(" Queue level DELAY initiated by client application. Total delay time is ");
							sbLogMessage.append(ibresponse.getDelay() / 1000);
							sbLogMessage.append(" seconds.");
							logProviderInteraction(3, 0, "QEVNTDSP", sbLogMessage.toString(), null);

							parent.setQueueTemporaryDelay(ibresponse.getDelay());
						}
						placeOnRetryQueue((ObjectMessage) msg);
					}
					break;

					// Any other response: retry the event.
				default :
					{
						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" RemoteServiceQueue: case was default.");
						parent.logEvent(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

						//
						// Place this event on the retry queue and continue to process
						// messages.
						placeOnRetryQueue((ObjectMessage) msg);

						sbLogMessage = new StringBuffer();
						sbLogMessage.append(this.getName());
						sbLogMessage.append(" receive pending remote status; finished placement on retry queue.");
						parent.logEvent(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
					}
					break;
			}
		}

		// Commit a successful event; otherwise place it on the
		// retry queue and commit.
		if (bSuccessful) {

			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append(" event successful; attempting commit...");
			logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

			if (!commitTransaction()) {

				sbLogMessage = new StringBuffer();
				sbLogMessage.append(this.getName());
				sbLogMessage.append(" event successful; commit failed; returning now.");
				logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

				return true;
			}

			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append(" event successful; commit completed OK.");
			logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
		} else {

			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append(" event not successful; placing on retry queue.");
			logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
			// A failed job flags the event for retry and resends it with a raised retry count. The
			// received copy is then consumed by the commit.
			if (msg instanceof ObjectMessage && ((ObjectMessage) msg).getObject() instanceof BaseQueueEvent) {
				BaseQueueEvent baseQueueEvent = (BaseQueueEvent) ((ObjectMessage) msg).getObject();
				baseQueueEvent.setForRetry(true);
			}
			placeOnRetryQueue((ObjectMessage) msg);

			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append(" event not successful; attempting commit...");
			logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

			if (!commitTransaction()) {

				sbLogMessage = new StringBuffer();
				sbLogMessage.append(this.getName());
				sbLogMessage.append(" event not successful; commit failed; returning now.");
				logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);

				return true;
			}
			sbLogMessage = new StringBuffer();
			sbLogMessage.append(this.getName());
			sbLogMessage.append(" event not successful; commit completed OK.");
			logProviderInteraction(4, 0, "QEVNTDSP", sbLogMessage.toString(), null);
		}

		return false;
	}

	/**
	 * Commits the session's work and releases the active event's UID in the parent. On failure it
	 * logs the UID and creation time, then the time elapsed since the last receive, the last
	 * dispatch and the start of this commit. It rolls back, ignoring errors, and rethrows, so it
	 * never returns false. Received at t, dispatched at t+20, commit begun at t+500 and failed at
	 * t+800 logs 800, 780 and 300 ms. The dispatch stamp comes from the latest dispatchJob() call,
	 * which may belong to an earlier message.
	 */
	private boolean commitTransaction() throws Exception {
		lDiagCommitStart = System.currentTimeMillis();
		try {
			dc.getQueueSession().commit();
			if (getActiveEvent() != null) {
				parent.removeActiveItem(getActiveEvent().getEventUID());
			}
		} catch (Exception e) {

			long lCurrentTimeMillis = System.currentTimeMillis();
			BaseQueueEvent failedEvent = getActiveEvent();

			parent.logEvent(
				1,
				0,
				"QEVNTDSP",
				"TRANSACTION COULD NOT BE COMMITTED ON QUEUE "
					+ queueProps.getProperty("QueueName")
					+ " FOR EVENTUID "
					+ (failedEvent != null ? failedEvent.getEventUID() : "UNKNWOWN")
					+ " WHICH WAS ACTIVE AT "
					+ (failedEvent != null ? failedEvent.dtCreated : null)
					+ " WAS DUE TO: "
					+ e,
				e);

			parent.logEvent(
				1,
				0,
				"QEVNTDSP",
				"Pertinent times *** received time ["
					+ (lCurrentTimeMillis - lDiagReceivedMsgStart)
					+ " ms]"
					+ " dispatch time ["
					+ (lCurrentTimeMillis - lDiagDispatchJobStart)
					+ " ms]"
					+ " and commit time ["
					+ (lCurrentTimeMillis - lDiagCommitStart)
					+ " ms].",
				null);

			try {
				dc.getQueueSession().rollback();
			} catch (Throwable t) {
			}

			throw e;
		}

		return true;
	}

	/**
	 * Step-by-step tracing reaches the parent only when the queue's LogProviderInteraction
	 * property is true; the direct parent.logEvent() calls in this class are unconditional.
	 */
	protected void logProviderInteraction(int nLevel, long lSessionID, String sUser, String sMessage, Throwable t) {
		if (bLogProviderInteraction) {
			parent.logEvent(nLevel, lSessionID, sUser, sMessage, t);
		}
	}

	// Members
	private DestinationConnection dc;
	private QueueProperties queueProps;
	private String sMessageSelector;
	private String sQueueJndiPath;
	private String sQueueName;
	private long lQueueTemporaryDelay = 0;
	/**
	 * Zero keeps one receiver per connection with a 60-second receive timeout; a positive value
	 * rebuilds the receiver on every pass.
	 */
	private long lPeekPeriod = 0;

	/**
	 * Accessed only through getActiveEvent() and setActiveEvent(), under C_ACTIVE_EVENT_MUTEX.
	 */
	private BaseQueueEvent activeEvent;

	private QueueEventJob queueEventJob;

	/**
	 * Stamps for the failure report in commitTransaction(); each keeps its last value until
	 * overwritten.
	 */
	private long lDiagDispatchJobStart = 0;
	private long lDiagCommitStart = 0;
	private long lDiagReceivedMsgStart = 0;

	// Dispatcher that owns this thread
	private QueueEventDispatcher parent;

	private boolean bActive;
	/**
	 * Set true only by close() and never reset, so once shutdown starts, run(), receiveMessages()
	 * and the error handlers treat every later failure as part of it.
	 */
	private boolean bShuttingDown;
	private boolean bLogProviderInteraction;

	// Constants
	protected String C_ACTIVE_EVENT_MUTEX = "ActiveEventMutex";
	/**
	 * Both lock objects are string literals, which Java interns, so every instance of this class
	 * locks and waits on the same two monitors, and a notify from one instance may wake a waiter
	 * from another.
	 */
	protected String C_ACTIVE_FLAG_MON = "ActiveFlagMon";

	/**
	 * Matched case-sensitively by replaceNowToken().
	 */
	protected static final String C_NOW_TOKEN = "%NOW%";

	protected static final String C_HASHMAP_CONSTANT = "QueueEventDispatcherThread.run";
}
