/*
 * Watches an EEEQueue on a background timer, checking every five minutes the age of its in-memory
 * entries and the size of its persistent store, and removing stale empty store subdirectories. The
 * constructor creates a dedicated Timer and schedules this task on it, so building the object
 * starts monitoring, and cancel stops both. The task reads arrList, hashMapEntryTimestamps,
 * bEnabled, serviceProps and sPersistentStoreName straight from the queue and holds the queue's
 * monitor only for the in-memory check. Alerts are logged as error when the queue is disabled and
 * as fatal when it is enabled.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class QueueAlertTimer extends TimerTask {
	EEEQueue queue;
	Timer alertTimer;

	QueueAlertTimer(EEEQueue queue) {
		this.queue = null;
		this.alertTimer = null;

		this.queue = queue;
		// The Timer is private to this task, so cancel has to stop it too or its thread stays
		// alive.
		alertTimer = new Timer();

		// First run after five minutes, then every five minutes.
		alertTimer.scheduleAtFixedRate(this, 300000, 300000);
	}

	public void run() {
		// Defaults are one hour (3600000 ms) and 1000 items; if a property lookup throws,
		// whichever value was not yet read keeps its default.
		long lQueueAlertWindow = 3600000;
		long lQueueAlertSize = 1000;

		try {
			lQueueAlertWindow = queue.serviceProps.getIntegerProperty("QueueAlertWindow");
			lQueueAlertSize = queue.serviceProps.getIntegerProperty("QueueAlertThreshold");
		} catch (Exception e) {
			//Don't need to do anything as we already have defaults set
		}

		/*
		 * First, we check to see if there are any items on the queue that are
		 * older than the alert window, in which case we set an alert status.
		 */
		synchronized (queue) {
			// Locking the queue keeps arrList and the timestamp map consistent with each other
			// while they are read.
			if (queue.arrList.size() > 0) {

				Date dtCurrent = new Date();

				for (int nIdx = 0; nIdx < queue.arrList.size(); nIdx++) {
					boolean bWriteAlert = false;

					BaseQueueEvent o = (BaseQueueEvent)queue.arrList.get(0);
					// Entry timestamps are keyed by the event's toString value.
					Date dt = (Date)queue.hashMapEntryTimestamps.get(o.toString());

					// With the default window, an entry stamped more than 60 minutes before now
					// triggers the alert; the message gives the window in minutes (3600000 / 60000
					// = 60).
					if (dt.getTime() < (dtCurrent.getTime() - lQueueAlertWindow)) {
						bWriteAlert = true;
					}
					if (bWriteAlert) {
						if (!queue.bEnabled) {
							ICSLogger.error(0L, "EEEQUEUE", "Detected item(s) on " + queue.getQueueName() + " queue older than " + (lQueueAlertWindow / 60000L) + " minutes.");
						} else {
							/*
							 * ...or we've detected items and the system is
							 * operating normally.
							 */
							ICSLogger.fatal(0L, "EEEQUEUE", "Detected item(s) on " + queue.getQueueName() + " queue older than " + (lQueueAlertWindow / 60000L) + " minutes.");
						}
						// One age alert per run is enough, so the scan stops at the first old
						// entry.
						break;
					}
				}
			}
		}

		/*
		 * Check to see if there are ever lQueueAlertSize items on the
		 * persistent storage. Each iteration cycles through at most
		 * lQueueAlertSize events.
		 */
		File storeDir = new File("./" + queue.sPersistentStoreName);

		// Creates the store directory if it is absent; if that fails, the run ends before the size
		// check and cleanup.
		if (!storeDir.exists())
			if (!storeDir.mkdir())
				return;

		File[] filearrDirectories = storeDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});

		// Each subdirectory of the store is counted separately; the first one reaching the
		// threshold logs an alert and ends the scan.
		for (int nIdx = 0; nIdx < filearrDirectories.length; nIdx++) {
			storeDir = filearrDirectories[nIdx];

			// Copied to a final local so the anonymous filter below can read it.
			final long lQueueAlertThreshold = lQueueAlertSize;

			// The filter deserializes each file, skips events with status 5, and accepts at most
			// threshold files. The returned array is therefore capped at the threshold, and
			// reaching that length means the directory holds at least that many counted events.
			File[] filearrEvents = storeDir.listFiles(new FileFilter() {
				int nCount = 0;

				public boolean accept(File file) {
					ObjectInputStream is = null;

					try {
						try {
							is = new ObjectInputStream(new FileInputStream(file));
						}
						catch (FileNotFoundException fnfe) {
							return(false);
						}
						catch (EOFException eofe) {
							// A zero-length file has no serialization header, so opening the
							// stream hits end of file; such a file is logged and not counted.
							ICSLogger.error("Could not deserialize queue file " + file.getCanonicalPath() + " due to 0 byte length. This file will need to be manually removed.", eofe);
							return(false);
						}
						BaseQueueEvent o = (BaseQueueEvent)is.readObject();

						if (o.getStatus() == 5) {
							return(false);
						}
					}
					catch (Throwable t) {
						// Files that open but fail to deserialize are logged here and still
						// counted below.
						ICSLogger.warn(0L, "EEEQUEUE", "Attempted to deserialize an event from file [" + file.getName() + "] but was not able to fully deserialize the object.", t);
					}
					finally {
						try { if (is != null) is.close(); } catch (Exception e) { ICSLogger.warn(0L, "EEEQUEUE", "Attempted to deserialize an event from file [" + file.getName() + "] but was not able to fully deserialize the object.", e); }
					}
					if (nCount == lQueueAlertThreshold)
						return(false);

					nCount++;
					return(true);
				}
			});

			if (filearrEvents != null && filearrEvents.length >= lQueueAlertSize) {
				//We have x or more items on the queue
				if (!queue.bEnabled) {
					ICSLogger.error(0L, "EEEQUEUE", "Detected " + lQueueAlertSize + " or more items on " + queue.getQueueName() + " queue.");
				} else {
					ICSLogger.fatal(0L, "EEEQUEUE", "Detected " + lQueueAlertSize + " or more items on " + queue.getQueueName() + " queue.");
				}
				break;
			}
		}

		/*
		 * For every empty subdirectory which is greater than 5 minutes old,
		 * remove it.
		 */
		storeDir = new File(queue.sPersistentStoreName);

		filearrDirectories = storeDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});

		Date dtPresent = new Date();

		for (int nIdx = 0; nIdx < filearrDirectories.length; nIdx++) {
			File f = filearrDirectories[nIdx];
			File[] arrFiles = f.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isFile();
				}
			});

			// A directory is removed only when it holds no regular files and was last modified
			// more than five minutes (300000 ms) ago; File.delete returns false if the directory
			// still holds subdirectories.
			if ((f.lastModified() + 300000) < dtPresent.getTime() && arrFiles.length == 0) {
				f.delete();
			}
		}
	}

	/**
	 * Cancels this task and then the private timer so no further runs occur; returns the TimerTask
	 * cancel result.
	 */
	public boolean cancel() {
		boolean bRetVal = super.cancel();

		alertTimer.cancel();

		return(bRetVal);
	}

}
