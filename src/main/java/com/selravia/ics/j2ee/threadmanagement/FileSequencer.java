package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Timer task that periodically moves persisted events from the
 * persistent store directories back into the queue while the queue
 * is below its limit.
 *
 */
class FileSequencer extends TimerTask {

	/**
	 * Each sequencer owns its Timer: the first run is after 6500 ms, then every 6500 ms. new
	 * Timer() starts a non-daemon thread, so cancel must be called to let it end.
	 */
	FileSequencer(EEEQueue queue) {
		this.queue = queue;

		long lTimerDelay = 6500;

		fileSequencerTimer = new Timer();
		fileSequencerTimer.schedule(this, lTimerDelay, lTimerDelay);
	} // FileSequencer


	@Override
	public void run() {
		File[] filearr = new File[1];

		try {			
			// 250 is used when QueueLimit is missing, unreadable or 0.
			int nQueueLimit = 250;
                        int nCurrentSize = 0;
                    
                        // The size is read under the lock, but the lock is released before the
                        // early return check, so the check is only a snapshot.
                        synchronized (queue) {
                                nCurrentSize = queue.arrList.size();
                        } // synchronized

                        try {
				nQueueLimit = queue.serviceProps.getIntegerProperty("QueueLimit");
				if (nQueueLimit == 0) nQueueLimit = 250;
			} // try
			catch (Exception e) {
			} // catch

			// If the queue is still full, wait until later.
			if (nCurrentSize >= nQueueLimit) return;
	
			File storeDir = new File(queue.sPersistentStoreName);
			
			// listFiles returns null if the store path is not a readable directory. The .length
			// below then throws, and the exception is logged as fatal.
			File[] filearrDirectories = storeDir.listFiles(new FileFilter() {
				public boolean accept(File fileName) {
					return fileName.isDirectory();
				} // accept
			} // FileFilter
			); // listFiles

			synchronized (queue) {
	
				for (int nIdx = 0; nIdx < filearrDirectories.length; nIdx++) {
					// A fresh filter is needed per directory, because accept collects every entry
					// into its own sorted set as listFiles walks the directory.
					LocalFileFilter lff = new LocalFileFilter();
					storeDir = filearrDirectories[nIdx];
					File[] filearrEvents = storeDir.listFiles(lff); 
					if ((filearrEvents == null) || (filearrEvents.length <= 0)) continue;

					int nQueueSize = 0;
	
					// Pull events off until the queue reaches its limit.
					nQueueSize = queue.arrList.size();
	
					// Files are fed to the queue one at a time in comparator order, stopping once
					// the queue reaches its limit. Later directories are still listed but add
					// nothing while the queue is full.
					Iterator iter = lff.treeSet.iterator();
					while(iter.hasNext() && (nQueueSize < nQueueLimit)) {
						filearr[0] = (File)iter.next();
						queue.deserialize(filearr);
						nQueueSize = queue.arrList.size();
					} //  while
				} // for
			} // synchronized
		} // try



		catch (Exception e) {
			ICSLogger.fatal(0L, "EEEQUEUE", "Failed to paginate events on " + queue.getQueueName() + " queue.", e);
		} // catch
		
	} // run


	@Override
	public boolean cancel() {
		// Cancels both this task and the timer thread that runs it.
		boolean bRetVal = super.cancel();		
		fileSequencerTimer.cancel();
		return bRetVal;
	} // cancel


	// File filter that collects every file into a sorted set.
	class LocalFileFilter implements FileFilter {
		TreeSet treeSet = new TreeSet(new QueueFileComparator());

		public boolean accept(File file) {
			treeSet.add(file);
			return true;
		} // accept
	} // end of localfilefilter


	class QueueFileComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			File f1 = (File) obj1;
			File f2 = (File) obj2;

			Date d1 = new Date(f1.lastModified());
			Date d2 = new Date(f2.lastModified());
			int nRetVal = d1.compareTo(d2);

			// Ties on the modification time are broken by file name. Otherwise two files with the same
			// modification time would compare equal and the TreeSet would drop one.
			if(nRetVal == 0) {
				String sName1 = f1.getName();
				String sName2 = f2.getName();

				return sName1.compareTo(sName2);
			} // if
			else {
				return nRetVal;
			} // else
		} // compare

		
		@Override
		public boolean equals(Object obj) {
			return obj.equals(this);
		} // equals
		
	} // QueueFileComparator

	
	Timer fileSequencerTimer = null;
	EEEQueue queue = null;
	
} // FileSequencer
