package com.selravia.ics.j2ee.jms;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.service.IService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a background service that loads the queues and periodically
 * re-synchronises them.
 * 
 */
public class QueuingService extends TimerTask implements IService {
	/**
	 * A new String object rather than the interned literal, so no other code that locks the same
	 * literal shares this monitor.
	 */
	private String mutex = new String("Queuing Service Mutex");

	private Timer refreshTimer = null; // Timer to synch up queues every 10
										// seconds
	private DelayFlushTimer delayFlushTimer = null;

	/**
	 * Overridden alive method determines whether the service is alive.
	 * 
	 * @return <code>boolean</code>, true if alive
	 * @throws ServiceException
	 */
	public boolean alive() throws ServiceException {
		return true;
	}

    /**
     * Overridden initialize method. For EEEQUEUE service. Blocks until the
     * service is uninitialized.
     * 
     * @param args
     *            String
     * @throws ServiceException
     */
	public void initialize(String[] args) throws ServiceException {

		try {
			// Load all queues
			EEEQueueManager.loadAllQueues();

			refreshTimer = new Timer();
			// Runs every 10 seconds, starting 10 seconds after the synchronous load above.
			refreshTimer.scheduleAtFixedRate(this, 10000, 10000);
			
			delayFlushTimer = new DelayFlushTimer();
			
		} catch (Exception e) {
			ICSLogger.error(0L, "QINGSRVC",
					"Received error during initialization of QueuingService.",
					e);
			throw new ServiceException(e.getMessage());
		}

		// Holds the caller's thread until uninitialize notifies or the thread is interrupted.
		synchronized (mutex) {
			// just waiting around doing nothing ... until the service instructs
			// us to close down
			try {
				mutex.wait();
			} catch (InterruptedException ie) {
			}
		}

	}

    /**
     * Overridden uninitialize method. For EEEQUEUE service.
     * 
     * @throws ServiceException
     */
	public void uninitialize() throws ServiceException {
		// stop the timers, terminate each queue and release the waiting
		// initialize call

		try {
			// If an exception is thrown here, for example because initialize failed before the
			// timers existed, the remaining queues are not terminated and the notify is not sent.
			refreshTimer.cancel();
			delayFlushTimer.cancel();
			ArrayList arrListQueueNames = QueueManager.getQueueNames();
			for (int nIdx = 0; nIdx < arrListQueueNames.size(); nIdx++) {
				String sQueueName = (String) arrListQueueNames.get(nIdx);
				QueueManager.terminateQueue(sQueueName);
			}
			synchronized (mutex) {
				// Wakes the thread waiting in initialize.
				mutex.notify();
			}
		} catch (Exception e) {
			ICSLogger
					.error(
							0L,
							"QINGSRVC",
							"Received error during uninitialization of QueuingService.",
							e);
		}

	}

	/**
	 * This method is called by the Timer thread Task to reload all the
	 * queues
	 */
	public void run() {

		try {
			// A failed load is logged and retried on the next tick.
			EEEQueueManager.loadAllQueues();
		} catch (Exception e) {
			ICSLogger
					.error(
							0L,
							"QINGSRVC",
							"Received error during timer run task to synch active cluster queues.");
		}
	}

}
