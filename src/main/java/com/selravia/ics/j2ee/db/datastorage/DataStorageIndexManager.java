package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/*
 *
 * This class keeps the index of a data file in memory and
 * mirrors its changes to the index file on disk.
 *
 */
class DataStorageIndexManager {
	
	/**
	 * Each index slot on disk is C_INDEX_ENTRY_SIZE bytes: an 18-byte key followed by an 8-byte
	 * record offset, so 18 + 8 = 26. A slot whose first byte is 0 is treated as deleted.
	 */
	protected RandomAccessFile rafDataIndexFile = null;
	/**
	 * This is the channel of the same file. Its whole-file locks coordinate with other processes,
	 * while the synchronized blocks coordinate threads within this JVM.
	 */
	protected FileChannel fcChannel = null;
	/**
	 * Maps each key to its IndexContainer, ordered by String.compareTo. It is guarded by its own
	 * monitor, separate from the file's.
	 */
	protected TreeMap treemapIndexes = null;
	
	protected static final int C_INDEX_ENTRY_SIZE = 26;
	
	protected boolean bReadOnlyMode = false;
	
	protected String sFileName = null;

	
	
	/**
	 * This method will open a database file and stores resources in memory.
	 * 
	 * @param sDataFileIndexPath - full index file path
	 * @param sMode - file access mode
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected DataStorageIndexManager(String sDataFileIndexPath, String sMode) 
			throws FileNotFoundException, IOException {
		
		sFileName = sDataFileIndexPath;
		
		// create treemap for in-memory index
		treemapIndexes = new TreeMap(new DataStorageIndexManager.IndexComparator());
		
		openIndexFile(sDataFileIndexPath, sMode);
		
	} // DataStorageIndexManager() 

	
	/**
	 * This method will add a new record to the index with a user id. It 
	 * then writes the index to the disk file.
	 * 
	 * @param sKey - user id
	 * @param lOffset - offset of record in file
	 * @throws UniqueKeyContraintViolationException
	 * @throws OverlappingFileLockException
	 * @throws IOException
	 */
	protected void addIndexEntry(String sKey, long lOffset) 
			throws UniqueKeyContraintViolationException, OverlappingFileLockException, IOException {
			
		long lIndexOffset = 0;
		int nLockAttempt = 0;
		FileLock filelock = null;
		
		// The index offset is a placeholder until the slot has been written.
		DataStorageIndexManager.IndexContainer ic = new DataStorageIndexManager.IndexContainer(sKey, lOffset, 0);
		
		long lMillis = System.currentTimeMillis();

		// find out if the record exists in the treeset; should not exist
		synchronized(treemapIndexes) {
			if(treemapIndexes.containsKey(sKey) == true) {
				throw new UniqueKeyContraintViolationException("Key ["+ sKey +"] is not unique. Record was not added.");	
			}
		}
		
		try {
	
			if(bReadOnlyMode == true) {
				throw new IOException("Can not write to file when in read-only mode.");
			}
			
			synchronized(this.rafDataIndexFile) {
	
				synchronized(treemapIndexes) {
					if(treemapIndexes.containsKey(sKey) == true) {
						throw new UniqueKeyContraintViolationException("Key ["+ sKey +"] is not unique. Record was not added.");	
					}
				}
	
				// obtain a lock on the file
				while(true) {
					try {
						// tryLock returns null while another process holds the lock, and throws
						// OverlappingFileLockException while this JVM holds it. Both cases retry
						// at once and share one counter, so the 10001st failure gives up.
						while( (filelock = fcChannel.tryLock()) == null ) {
							if(nLockAttempt++ == 10000) {
								throw new IOException("Failed to acquire lock on index file after 10000 tries."); 
							}
						}
						break;
					} catch(OverlappingFileLockException ofle) {
						// lock is held within this JVM; retry until the attempts run out
						if(nLockAttempt++ == 10000) {
							throw ofle;
						}
					}
				}
				
				// add the record to the file
		  		lIndexOffset = rafDataIndexFile.length();
				// The slot position is the file length before the write, so the new entry appends
				// and deleteIndexEntry can later blank exactly this slot.
				rafDataIndexFile.seek(lIndexOffset);
				rafDataIndexFile.write(sKey.getBytes());
				// writeLong is big-endian, which matches DataInputStream.readLong in
				// IndexContainer.
				rafDataIndexFile.writeLong(lOffset);
	
				// Memory is updated only after the disk write succeeds, so a failed write leaves the key
				// absent.
				ic.setIndexOffset(lIndexOffset);
				synchronized(treemapIndexes) {
					treemapIndexes.put(sKey, ic);
				}
	
			} // synchronized(rafDataIndexFile) 
			
		} finally {
			if(filelock != null) {
				filelock.release();
			}
	
		}
		
		ICSLogger.debug("DataStorageIndexManager.addIndexEntry() elapsed time: "+ (System.currentTimeMillis() - lMillis) +"ms");

	} // addIndexEntry()
	
	
	/**
	 * This method will find a record for a given key.
	 * 
	 * @param sKey - user id for record
	 * @return long - offset start record
	 * @throws RecordNotFoundException
	 */
	protected long findIndexEntry(String sKey) throws RecordNotFoundException {
		Object o = null;
		
		long lMillis = System.currentTimeMillis();
		
		synchronized(treemapIndexes) {
			o = treemapIndexes.get(sKey);
		}
		
		DataStorageIndexManager.IndexContainer ic = (DataStorageIndexManager.IndexContainer)o;	
		
		// was not found
		if(ic == null) {
			throw new RecordNotFoundException("Key ["+ sKey +"] was not found.");	
		}
		
		ICSLogger.debug("DataStorageIndexManager.findIndexEntry() elapsed time: "+ (System.currentTimeMillis() - lMillis) +"ms");

		// This is the record offset in the data file, not the slot offset in the index file.
		return ic.getOffset();
		
	} // findIndexEntry()
	
	
	/**
	 * This method delete a index entry 
	 *
	 * @param sKey - user id
	 * @throws IOException
	 */
	protected boolean deleteIndexEntry(String sKey) throws IOException {	
		Object o = null;
		FileLock filelock = null;
		
		byte[] barrNulls = new byte[C_INDEX_ENTRY_SIZE];
	
		if(bReadOnlyMode == true) {
			throw new IOException("Can not delete from file when in read-only mode.");
		}

		// find out if the record exists in the treeset
		synchronized(treemapIndexes) {
			o = treemapIndexes.get(sKey);
		}
		
		DataStorageIndexManager.IndexContainer ic = (DataStorageIndexManager.IndexContainer)o;	
		
		// was not found
		if(ic == null) {
			// A key that is absent returns false without touching the file.
			return false;
		}
		
		synchronized(treemapIndexes) {
			// The key leaves memory before the disk write. If that write fails, the slot stays on
			// disk and the key comes back on the next load.
			treemapIndexes.remove(sKey);
		}

		try {

			// obtain a lock on the file
			while(true) {
				try {
					while( (filelock = fcChannel.tryLock()) == null ) {
						// wait for lock
					}
					break;
				} catch(OverlappingFileLockException ofle) {
					// lock is held within this JVM; retry until it is released
				}
			}

			synchronized(rafDataIndexFile) {
				
		  		long lIndexOffset = ic.getIndexOffset();
		
				// write over record
				rafDataIndexFile.seek(lIndexOffset);
				// Zeroing all 26 bytes makes the first byte 0, which loadIndexFile reads as a
				// deleted slot. The slot is never reused, because adds always append.
				rafDataIndexFile.write(barrNulls);
				
			} // synchronized(rafDataIndexFile) 
			
		} finally {
			if(filelock != null) {
				filelock.release();
			}
		}						
		
		return true;
		
	} // deleteIndexEntry()
	
	
	/**
	 * This method returns an alphabet order list of keys in a sub list. 
	 * 
	 * @param nStart - 0 based index
	 * @param nEnd - 0 based index
	 * @return - ArrayList holding String instances
	 */
	protected ArrayList getIndexListing(int nStart, int nEnd) {
		int nIdx = 0;
		Set keySet = null;
		String sKey = null;
		
		ArrayList arrlistIndexKeys = new ArrayList();
		
		synchronized(treemapIndexes) {

			keySet = treemapIndexes.keySet();
			Iterator iter = keySet.iterator();
			while(iter.hasNext() ) {
				
				sKey = (String)iter.next();
				// Both bounds are inclusive: nStart 2 and nEnd 4 return the third to fifth keys,
				// at most 3. An nStart past the key count, or above nEnd, gives an empty list.
				if(nIdx >= nStart && nIdx <= nEnd) { 	// only collect those in return set
					arrlistIndexKeys.add(sKey);
				}

				if(nIdx > nEnd) {			// stop collecting
					break;
				}
	
				// increase idx counter
				nIdx++;
				
			} // while
		} // synchronized(treemapIndexes)	

		return arrlistIndexKeys;
		
	} // getIndexListing() 
	
	
	/**
	 * This method closes all resource associated with instance of DSM.
	 * 
	 * @throws IOException
	 */
	protected void close() throws IOException {
		
		fcChannel.close();
		rafDataIndexFile.close();
		// The instance cannot be used after close, because the index map is gone.
		this.treemapIndexes = null;
		
	} // close()


	// *****************************************************************
	// PRIVATE METHODS
	// *****************************************************************
	private void openIndexFile(String sDataFileIndexPath, String sMode) 
		throws FileNotFoundException, IOException {
		
		try {
			rafDataIndexFile = new RandomAccessFile(sDataFileIndexPath, sMode);
			fcChannel = rafDataIndexFile.getChannel();
			
			// Read-only mode makes add and delete throw, and skips locking during load.
			if(sMode.equalsIgnoreCase("r") || sMode.equalsIgnoreCase("rd")) {
				bReadOnlyMode = true;
			}
			
		} catch(FileNotFoundException fnfe) {
			throw fnfe;
		}

		loadIndexFile();
		
	} // openIndexFile()
	
	
	private void loadIndexFile() throws IOException {
		int nBytesRead = 0;
		long lOffset = 0;		
		byte[] barrEntry = new byte[C_INDEX_ENTRY_SIZE];
		FileLock filelock = null;

		// file is open using r/w mode then 
		// lock file while loading index
		try {
		
			// Exclusive locks need a writable channel, so a read-only load reads without one.
			if(this.bReadOnlyMode == false) {
				while(filelock == null) {
					filelock = fcChannel.tryLock();
				}
			}
			
			
			synchronized(rafDataIndexFile) {
				
				while((nBytesRead = rafDataIndexFile.read(barrEntry)) != -1) {
					
					// A short final read is logged but still parsed.
					if(nBytesRead != C_INDEX_ENTRY_SIZE) {
						ICSLogger.fatal("Index is corrupted; need to rebuild: "+ sFileName);
					}
					
					// found deleted entry
					if(barrEntry[0] == 0x0000) {
						// skip its slot and look for next entry
						lOffset += C_INDEX_ENTRY_SIZE;
						continue;
					}
					
					DataStorageIndexManager.IndexContainer ic = new DataStorageIndexManager.IndexContainer(barrEntry, lOffset);
					synchronized(treemapIndexes) {
						if(treemapIndexes.containsKey(ic.getKey())) {
							// On a duplicate key the first slot wins. lOffset still advances, so
							// later slots keep their true positions.
							ICSLogger.fatal("Problem adding entry into treeset!");
						}
						else {
							treemapIndexes.put(ic.getKey(), ic);
						}
						
						// increase offset
						lOffset += C_INDEX_ENTRY_SIZE;
					}
					
				} // while
					
			} // synchronized(rafDataIndexFile)
		
		} finally {
			if(filelock != null) {
				filelock.release();
			}
		}

	} // loadIndexFile()
	
	
	// template container class for a record
	private class IndexContainer {
		
		private String sKey = null;
		private long lOffset = -1;
		private long lIndexOffset = -1;
		
		// create an index container for storage in TreeMap
		IndexContainer(byte[] barrIndexEntry, long lIndexFileOffset) throws IOException {
			// load into memory
			sKey = new String(barrIndexEntry, 0, 18);
			String sOffset = new String(barrIndexEntry, 18, 8);
 
			try {
				// Bytes 18 through 25 hold the record offset as a big-endian long.
				ByteArrayInputStream barris = new ByteArrayInputStream(barrIndexEntry, 18, 8);
				DataInputStream dis = new DataInputStream(barris);
				lOffset = dis.readLong();
				dis.close();
			} catch(IOException ioe) {
				ICSLogger.fatal("Could not create index container.", ioe);
				throw ioe;
			}
			lIndexOffset = lIndexFileOffset;	
		} // IndexContainer()
		
		
		IndexContainer(String sKey, long lOffset, long lIndexFileOffset) {
			this.sKey = sKey;
			this.lOffset = lOffset;
			lIndexOffset = lIndexFileOffset;
		}
		
		String getKey() {
			return this.sKey;
		} // getKey()
		
		long getOffset() {
			return this.lOffset;
		} // getOffset()
		
		void setIndexOffset(long lIndexOffset) {
			this.lIndexOffset = lIndexOffset;
		} // setIndexOffset()
		
		long getIndexOffset() {
			return this.lIndexOffset;
		}
		
	} // class - IndexContainer
	
	
	// comparator class
	private class IndexComparator implements Comparator {
		
		public int compare(Object obj1, Object obj2) {

			String s1 = (String)obj1;
			String s2 = (String)obj2;

			// Plain String order by UTF-16 code unit, so uppercase sorts before lowercase: "B"
			// comes before "a".
			return s1.compareTo(s2);
			
		} // compare()
		
	} // class - IndexComparator
	

} // class
