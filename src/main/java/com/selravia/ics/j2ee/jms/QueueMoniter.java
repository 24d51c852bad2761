package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Monitor class is called at a regular interval to monitor the items for a
 * queue via a paged queue browser in order to detect possible backlog of
 * failing or otherwise stuck JMS events.
 */
public class QueueMoniter extends TimerTask {
	/**
	 * Queue dispatcher for the monitored queue
	 */
	private QueueEventDispatcher queueEventDispatcher;
	/**
	 * Timer object that runs the moniter
	 */
	private Timer alertTimer;

	/**
	 * Constructor sets the queue event dispatcher for queue being moniteredd
	 * 
	 * @param dispatcher
	 *            <code>QueueEventDispatcher</code>
	 */
	public QueueMoniter(QueueEventDispatcher dispatcher) {
		this(dispatcher, 300000); // 5 minutes
	}

	/**
	 * Constructor sets the queue event dispatcher for queue being moniteredd
	 * 
	 * @param dispatcher
	 *            <code>QueueEventDispatcher</code>
	 * @param checkFrequency
	 *            How often a check should be made
	 */
	public QueueMoniter(QueueEventDispatcher dispatcher, long checkFrequency) {
		queueEventDispatcher = dispatcher;

		alertTimer = new Timer();
		// Delay equals period, so the first check runs one full period after construction. Each
		// monitor owns its own Timer and therefore its own timer thread.
		alertTimer
				.scheduleAtFixedRate(this, checkFrequency, checkFrequency);
	}

	/**
	 * Method loops thru the items on the queue, checking each for thier age to
	 * determine if they are old
	 */
	public void run() {
		boolean hasAlertedOnAge = false;
		boolean hasAlertedOnSize = false;
		long lQueueAlertWindow = 3600000L; // Defaults to 1hr
		long lQueueAlertSize = 1000L; // Defaults to 1000 items

		// OK see if property is defined for queue
		// QueueAlertWindow
		QueueProperties queueProps = queueEventDispatcher
				.getQueueProperties();
		// Both reads share one try: if QueueAlertWindow cannot be read, QueueAlertThreshold is
		// never read and both keep their defaults.
		try {
			lQueueAlertWindow = queueProps
					.getIntegerProperty("QueueAlertWindow");
			lQueueAlertSize = queueProps
					.getIntegerProperty("QueueAlertThreshold");
		} catch (Exception immfe) {
		}

		PagedQueueBrowser pqb = null;
		List listEvents = null;
		boolean pqbInited = false;
		try {
			pqb = new PagedQueueBrowser(queueEventDispatcher.sQueueName, "",
					50, true, true);
			// Logged with the failure, so the log shows whether the browser was built before the
			// first page read failed.
			pqbInited = true;
			listEvents = pqb.getElementsNextPage();
		} catch (Exception e) {
			ICSLogger.fatal("Failed to create paged queue browser initially for: "
					+ queueEventDispatcher.sQueueName + ":" + pqbInited, e);
			// This path returns before the try/finally below, so cleanup has to happen here.
			try {
				if (pqb != null)
					pqb.cleanup();
			} catch (Exception cleanex) {
			}
			return;
		}
		try {
			boolean hasAlerted = false;
			int nTotalNonHoldEvents = 0;
			// Taken once, so every page is measured against the same instant.
			Date dtCurrent = new Date();
			// The scan ends when a page comes back empty.
			while (listEvents.size() != 0) {
				for (int nIdx = 0; nIdx < listEvents.size(); nIdx++) {
					boolean bWriteAlert = false;
					MessageDTO mdto = null;
					BaseQueueEvent o = null;

					try {
						mdto = (MessageDTO) listEvents.get(nIdx);
					} catch (ClassCastException cce) {
						ICSLogger
								.fatal(
										"Failed to cast class during queue monitoring",
										cce);
						ICSLogger
								.fatal("The class type of the object was: "
										+ listEvents.get(nIdx).getClass()
												.getName());
						continue;
					}

					o = mdto.getEvent();
					// Messages whose byteStatus is 5 are left out of the size count but are still
					// checked for age.
					Date dt = o.dtCreated;

					// Check for too many messages
					if (o.byteStatus != 5)
						nTotalNonHoldEvents++;

					// Strictly older than the window. With the default 3600000 ms, anything
					// created more than one hour before dtCurrent alerts.
					if (dt.getTime() < dtCurrent.getTime()
							- lQueueAlertWindow) {
						// We detected 1 or more queue items older than the alert window
						if (!queueEventDispatcher.isEnabled()) {
							// A disabled dispatcher logs at error level and an enabled one at
							// fatal. The window is shown in whole minutes: 3600000 / 60000 = 60,
							// and anything under 60000 ms shows 0.
							ICSLogger.error(0L, "QUEUEMTR", "Detected item(s) on "
									+ queueEventDispatcher.getQueueName()
									+ " queue older than "
									+ lQueueAlertWindow / 60000
									+ " minutes.");
						} else {
							ICSLogger.fatal(0L, "QUEUEMTR", "Detected item(s) on "
									+ queueEventDispatcher.getQueueName()
									+ " queue older than "
									+ lQueueAlertWindow / 60000
									+ " minutes.");
						}
						hasAlerted = true;
						// Breaking here and returning after the page means a run raises at most
						// one alert.
						break;
					}
					// The count runs across all pages and fires once it reaches the threshold, so
					// the queue may hold more than the reported number.
					if (nTotalNonHoldEvents >= lQueueAlertSize) {
						// We detected at least the threshold number of non-hold items
						if (!queueEventDispatcher.isEnabled()) {
							ICSLogger.error(0L, "QUEUEMTR", "Detected "
									+ lQueueAlertSize
									+ " or more items on "
									+ queueEventDispatcher.getQueueName()
									+ " queue.");
						} else {
							ICSLogger.fatal(0L, "QUEUEMTR", "Detected "
									+ lQueueAlertSize
									+ " or more items on "
									+ queueEventDispatcher.getQueueName()
									+ " queue.");
						}

						hasAlerted = true;
						break;
					}
				}

				// We already detected a problem ... do not continue
				if (hasAlerted)
					return;

				// Get next page
				try {
					listEvents = pqb.getElementsNextPage();
				} catch (Exception e) {
					ICSLogger.fatal("Failed to get paged queue browser next page during looping for: "
							+ queueEventDispatcher.sQueueName + ":" + pqbInited, e);
					// Returning inside the try still runs the finally cleanup.
					return;
				}
			}
		} finally {
			try {
				if (pqb != null)
					pqb.cleanup();
			} catch (Exception cleanex) {
			}
		}

	}

	/**
	 * Stop monitoring queue
	 * 
	 * @return <code>boolean</code> true if cancel succeeded
	 */
	public boolean cancel() {
		// Cancels the whole timer rather than only this task, which also ends its thread. A run
		// already in progress still completes. Always returns true.
		alertTimer.cancel();
		return true;
	}

}
