package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/*
 *
 * This class is a singleton that keeps track of opened files and allows
 * closes to be called manually.  This is needed as a singleton so that only one
 * instance of the file resource thread has to be maintained.
 *
 */
class DataStorageFileManager extends TimerTask {

	/**
	 * The single instance is also its own cleanup task. getInstance creates it once, and the
	 * constructor starts both timers, which keep running until closeAll cancels them.
	 */
	private static DataStorageFileManager theInstance;


    /**
     * Maps each canonical path to a two-element list, with the writer at C_WRITER_INDEX and the
     * reader at C_READER_INDEX. Like every map here, it is guarded by the lock on
     * hashMapFileLastAccess.
     */
    private HashMap hashMapFiles;				// file writer, and file reader
	/**
	 * Despite its name, this holds a use count per canonical path, not a time. getFileReader adds
	 * one, getFileWriter sets one, release subtracts one, and run closes any file whose count is
	 * zero or below.
	 */
	private HashMap hashMapFileLastAccess;		// last access by user(s) indicator
	private int nNumberFilesOpen = 0;
	private Timer cleanupTimer;					// runs the cleanup every five minutes
	private boolean bIsShuttingDown;			// used for JVM down
    private DataStorageReclaimationTimerTask reclaimationTimer;


	// fixed file offsets
	private static final int C_WRITER_INDEX = 0;
	private static final int C_READER_INDEX  = 1;

	// time for a file to be not referenced before being closed
	private static final long C_NOT_REFERENCED_TIME = 900000L;	// 15 minutes


	/**
	 * This method is executed by the timer after the period time
	 * if not asked to be cancelled.  This thread cleans up resources.
	 *
	 */
	public void run() {
		// Paths are collected and removed after the loop, because removing them during the key-set
		// iteration would throw ConcurrentModificationException.
		ArrayList arrlistRemoved = new ArrayList();
		String sCanonicalFileName= null;

		synchronized(hashMapFileLastAccess) {

			// get the file keys
			Set keySet = hashMapFileLastAccess.keySet();
			Iterator iter = keySet.iterator();
			while(iter.hasNext() ) {

				// iterate through
				sCanonicalFileName = (String)iter.next();
				Long l = (Long)hashMapFileLastAccess.get(sCanonicalFileName);

				// if file is not in use then close it
				if (l != null && l <=0) {
					// A file whose close fails keeps its count entry, so the next run tries it
					// again.
					try {
						closeFile(sCanonicalFileName);
						arrlistRemoved.add(sCanonicalFileName);
					} catch(IOException ioe) {
						ICSLogger.error("DataStorageFileManager failed to close file ["+ sCanonicalFileName +"]");
					}
				}

			} // while()

			// remove file indicators
			for(int nIdx=0; nIdx < arrlistRemoved.size(); nIdx++) {
				String sKey = (String)arrlistRemoved.get(nIdx);
				hashMapFileLastAccess.remove(sKey);
			}

			ICSLogger.debug("Number of DSM open files is: " + hashMapFileLastAccess.size());

			// monitor these for potential memory leaks
			if(hashMapFileLastAccess.size() > 1000)
			{
				ICSLogger.warn("DSM hashMapFileLastAccess size exceeded 1000!");
			}
			if(hashMapFiles.size() > 1000)
			{
				ICSLogger.warn("DSM hashMapFiles size exceeded 1000!");
			}
		}

	}


	/**
	 * This method returns a singleton of an instance of this class.
	 *
	 * @return DataStorageFileManager - singleton
	 */
	protected synchronized static DataStorageFileManager getInstance() {
		// Synchronized so that two first callers cannot build two instances and start two sets of
		// timers.
		if(theInstance == null) {
			theInstance = new DataStorageFileManager();
		}

		return theInstance;
	} // getInstance


	/**
	 * Opens the file for a caller that holds the hashMapFileLastAccess lock and has already counted
	 * itself in; if the open fails, the file's count goes back to lPrevious (no entry when null) and
	 * the exception is rethrown.
	 */
	private void openFileOrRestoreCount(String sCanonicalFileName, Long lPrevious) throws IOException {
		try {
			openFile(sCanonicalFileName);
		} catch(IOException ioe) {
			if(lPrevious == null) {
				hashMapFileLastAccess.remove(sCanonicalFileName);
			} else {
				hashMapFileLastAccess.put(sCanonicalFileName, lPrevious);
			}
			throw ioe;
		}
	}

	/**
	 * This method will open a database file and stores resources in a
	 * static hashmap.  This method is forced to be synchronized to insure
	 * that only 1 instance of a data file is loaded in the event that multiple
	 * instances of the same file are processed at the same time.
	 *
	 * @param sFileName - db file
	 * @throws IOException
	 */
	protected void openFile(String sFileName) throws IOException {
		File f = new File(sFileName);
		// Canonical paths are the map keys, so different spellings of one file share one pair of
		// handles.
		String sCanonicalFileName = f.getCanonicalPath();

		// system going down, stop processing and return;
		if(bIsShuttingDown == true) {
			throw new IOException("System is shutting down.");
		}

		synchronized(hashMapFileLastAccess) {

			// If the file is already open, its handles and its current count are left unchanged.
			if(hashMapFiles.containsKey(sCanonicalFileName) == true) {
				// file already open, skip processing
				return;
			}

			// open the files for one reader & one writer
            RandomAccessFile rafWriter = new RandomAccessFile(sCanonicalFileName, "rw");
            // Two separate handles keep independent positions, so appends through the writer do
            // not move the reader.
            RandomAccessFile rafReader = new RandomAccessFile(sCanonicalFileName, "rw");

			// create instance of arraylist and store fixed
			// offset index positions
            ArrayList arrlist = new ArrayList();
            arrlist.add(C_WRITER_INDEX, rafWriter);
			// The writer starts at end of file so its writes append; the reader starts at offset
			// 0.
			rafWriter.seek(rafWriter.length());

            arrlist.add(C_READER_INDEX, rafReader);

			// store in hashmap
			hashMapFiles.put(sCanonicalFileName, arrlist);

			// create or update last access entry
			long lVal = 0;
			// Keeps any count the caller set before this call. A direct open with no entry records
			// 0, so the next cleanup run closes it unless a handle is taken first.
			Long lObj = (Long)hashMapFileLastAccess.get(sCanonicalFileName);
			if(lObj != null) {
				lVal += lObj;
			}

			hashMapFileLastAccess.put(sCanonicalFileName, new Long(lVal));

		} // synchronized()

	} // openFile()


	/**
	 * This method removes a file from cache
	 *
	 * @throws IOException
	 */
	protected void closeFile(String sFileName) throws IOException {

		File f = new File(sFileName);
		String sCanonicalFileName = f.getCanonicalPath();


		synchronized(hashMapFileLastAccess) {


			ICSLogger.info("DataStorageFileManager: call made to close file [" + sCanonicalFileName + "]");

			ArrayList arrlist = (ArrayList)hashMapFiles.get(sCanonicalFileName);
			if(arrlist != null) {

				RandomAccessFile raf = (RandomAccessFile)arrlist.get(C_WRITER_INDEX);
				raf.close();
				raf = (RandomAccessFile)arrlist.get(C_READER_INDEX);
				raf.close();

				hashMapFiles.remove(sCanonicalFileName);

				if(DFWriteCoordinator.mapWriteTotals != null){
					DFWriteCoordinator.mapWriteTotals.remove(sCanonicalFileName);
					ICSLogger.debug("DSM write totals hashmap size: " + DFWriteCoordinator.mapWriteTotals.size());			
	
					// monitor these for potential leaks
					if(DFWriteCoordinator.mapWriteTotals.size() > 1000){
						ICSLogger.warn("DSM DFWriteCoordinator.mapWriteTotals size exceeded 1000!");
					}
				}

				if(DFWriteCoordinator.mapCorruptionCheckTotals != null){		
					DFWriteCoordinator.mapCorruptionCheckTotals.remove(sCanonicalFileName);
					ICSLogger.debug("DSM corruption check totals hashmap size: " + DFWriteCoordinator.mapCorruptionCheckTotals.size());			
					
					if(DFWriteCoordinator.mapCorruptionCheckTotals.size() > 1000){
						ICSLogger.warn("DSM DFWriteCoordinator.mapCorruptionCheckTotals size exceeded 1000!");
					}
				}

				ICSLogger.info("DataStorageFileManager: call completed to close file [" + sCanonicalFileName + "]");
			}

		} // synchronized()

	} // closeFile()


	/**
	 * This method returns hashmap data instance.
	 *
	 * @param sFileName - db file
	 * @return RandomAccessFile - instance is returned for specified file
	 * @throws IOException
	 */
	protected RandomAccessFile getFileWriter(String sFileName) throws IOException {
		RandomAccessFile raf = null;
		ArrayList arrlist = null;

		File f = new File(sFileName);
		String sCanonicalFileName = f.getCanonicalPath();


		synchronized(hashMapFileLastAccess) {

			long lVal = 1;

			// create or update last access entry
			Long lObj = (Long)hashMapFileLastAccess.get(sCanonicalFileName);
			// A writer is granted only when the file has no entry or a count of 0. While any
			// reader or writer still holds the file, this returns null.
			if(lObj != null) {
				if(lObj.longValue() != 0) {
					return null;
				}
			}

			hashMapFileLastAccess.put(sCanonicalFileName, new Long(lVal));

			// open file and get the resources
			openFileOrRestoreCount(sCanonicalFileName, lObj);
			arrlist = (ArrayList)hashMapFiles.get(sCanonicalFileName);
            if(arrlist != null) {
				raf = (RandomAccessFile)arrlist.get(C_WRITER_INDEX);
				return raf;
            }
		}

		// not found in hashmap; big problem and should not occur unless error in code
		ICSLogger.fatal("Unable to get writer for file ["+ sFileName +"]");

		return null;
	} // getFileWriter


	/**
	 * This method returns hashmap data instance.
	 *
	 * @param sFileName - db file
	 * @return RandomAccessFile - instance is returned for specified file
	 * @throws IOException
	 */
	protected RandomAccessFile getFileReader(String sFileName) throws IOException {
		RandomAccessFile raf = null;
		ArrayList arrlist = null;

		File f = new File(sFileName);
		String sCanonicalFileName = f.getCanonicalPath();


		synchronized(hashMapFileLastAccess) {

			long lVal = 1;

			// create or update last access entry
			Long lObj = (Long)hashMapFileLastAccess.get(sCanonicalFileName);
			// Readers stack: each call adds one, so three open readers give a count of 3, and each
			// needs its own release.
			if(lObj != null) {
				lVal += lObj;
			}

			hashMapFileLastAccess.put(sCanonicalFileName, new Long(lVal));

			// open file and get the resources
			openFileOrRestoreCount(sCanonicalFileName, lObj);
			arrlist = (ArrayList)hashMapFiles.get(sCanonicalFileName);
            if(arrlist != null) {
				// Every reader caller gets this same handle, so its file position is shared.
				raf = (RandomAccessFile)arrlist.get(C_READER_INDEX);
				return raf;
            }
		}

		// not found in hashmap; big problem and should not occur unless error in code
		ICSLogger.fatal("Unable to get reader for file ["+ sFileName +"]");

		return null;
	} // getFileReader


	/**
	 * This method closes all file resources when the application
	 * is shutting down.
	 *
	 * @throws IOException
	 */
	protected void closeAll() throws IOException {
		ArrayList arrlistNames = new ArrayList();


		// stop processing from starting more
		bIsShuttingDown = true;

		// cease running more timers
		cleanupTimer.cancel();
        // After bIsShuttingDown is set, openFile throws. Cancelling the reclamation task also
        // stops that task's own Timer thread.
        reclaimationTimer.cancel();

		// close all files
		synchronized(hashMapFileLastAccess) {

			// Names are copied first because closeFile removes entries from hashMapFiles, which
			// this loop would otherwise still be iterating.
			Set keySet = hashMapFiles.keySet();
			Iterator iter = keySet.iterator();

			// collect each entry
			while(iter.hasNext() ) {
				arrlistNames.add((String)iter.next());
			}

			// call close file on each entry
			for(int nIdx=0; nIdx < arrlistNames.size(); nIdx++) {
				// The lock is reentrant, so closeFile can take it again here.
				theInstance.closeFile((String)arrlistNames.get(nIdx));
			}

			// Once the counts are cleared, a later release for these paths only logs a warning.
			hashMapFileLastAccess.clear();
		}

	}

    /**
	 * This will rebuild the DSM file.
     * This method rebuilds both the DBF and the associated index file.
	 */
     protected void reclaim()
     {
        ArrayList arrlist  = new ArrayList();

        ICSLogger.warn("DSM RECLAIMATION PROCESS STARTING...");

        // Paths are copied under the lock and rebuilt outside it, so the lock is not held during a
        // rebuild.
        synchronized(hashMapFileLastAccess)
        {
            Set keySet = hashMapFileLastAccess.keySet();
			Iterator iter = keySet.iterator();

			// collect each entry
			while(iter.hasNext() )
			{
				arrlist.add((String)iter.next());
			}
        }

         // Any Throwable ends the whole pass, and the remaining files wait for the next run.
         try
         {
			// rebuild each open file in list 1 by 1
			for(int nIdx=0; nIdx < arrlist.size(); nIdx++)
			{
                String sCanonicalFileName = (String)arrlist.get(nIdx);
                if(sCanonicalFileName == null)
                {
                    continue;
                }

                ICSLogger.warn("DSM RECLAIMATION STARTING for file: "+ sCanonicalFileName);
                DataStorageManager dsmInstance = DataStorageManager.getInstanceByFile(sCanonicalFileName);

				// rebuild both dbf and index files
				dsmInstance.rebuildDataFile(sCanonicalFileName);

				ICSLogger.warn("DSM RECLAIMATION COMPLETED for file: "+ sCanonicalFileName);
			}
         }
         catch (Throwable t)
         {
             ICSLogger.error("DSM RECLAIMATION FAILED.", t);
         }

       	 ICSLogger.warn("DSM RECLAIMATION PROCESS COMPLETED.");
     }


	/**
	 * This method releases the file held by the reader/writer object.
	 *
	 * @param sCanonicalFileName - db file
	 */
	protected void release(String sCanonicalFileName) {

		synchronized(hashMapFileLastAccess) {

			long lVal = 0;

			// create or update last access entry
			Long lObj = (Long)hashMapFileLastAccess.get(sCanonicalFileName);
			if(lObj != null) {
				// There is no lower bound, so an extra release drives the count negative, which
				// run treats the same as 0.
				lVal = lObj - 1;
				hashMapFileLastAccess.put(sCanonicalFileName, new Long(lVal));
			}
			else {
				ICSLogger.warn(0L, "DSFM", "Failed to release file ["+ sCanonicalFileName +"].");
			}
		}

	} // release


	// *****************************************************************
	// PRIVATE METHODS
	// *****************************************************************

	private DataStorageFileManager() {

		hashMapFiles = new HashMap();
		hashMapFileLastAccess = new HashMap();
		bIsShuttingDown = false;

		cleanupTimer = new Timer();
		// The first run comes after 300000 ms (5 minutes), then every 5 minutes. A TimerTask can
		// be scheduled only once, which fits the single instance.
		cleanupTimer.scheduleAtFixedRate(this, 300000, 300000); // pause for 5 minutes and run once every 5 minutes

        // Its constructor schedules it on its own Timer, running daily from the next midnight.
        reclaimationTimer = new DataStorageReclaimationTimerTask();

    } // DataStorageFileManager()

} // class
