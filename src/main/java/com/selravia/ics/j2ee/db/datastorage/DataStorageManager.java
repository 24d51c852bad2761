package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.DataFileMapTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.ManagedServersProperties;
import com.selravia.ics.userdomains.UserDomainManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataStorageManager
{
	protected static String C_LOCK = "LOCK_DSM";
	
	protected File fileDBF = null;
	protected boolean bReadOnlyMode = false;

	protected int nNextReaderIdx = 0;
	protected int nNextWriterIdx = 0;
	
	protected String sActiveBaseFileName;

	protected int C_MAX_READERS = 10;
	protected static int nMaxWriters = 0;
	protected static int nMaxHighWriters = 0;

	protected static Map hashMapDirectoryToInstance =
		Collections.synchronizedMap(new HashMap());

	/**
	 * Every access synchronizes on the map itself.
	 */
	protected static HashMap hashMapCorruptedFiles = new HashMap();

	protected static int nThisManagedServerID = 0;

	/**
	 * Block layout: a 3-byte marker and an 18-byte key (C_BLOCK_START_SIZE 21), then data, then a
	 * 10-digit link to the next block (C_BLOCK_END_SIZE). 5110 is the block size without the link.
	 */
	protected static final int C_BLOCK_SIZE=5120;
	protected static final int C_BLOCK_START_SIZE = 21;
	protected static final int C_BLOCK_END_SIZE = 10;
	protected static final int C_BLOCK_SIZE_NO_LINK = 5110;

	protected static final String C_RECSTART_MARKER = "~%~";
	protected static final String C_RECDEL_MARKER = "!%!";
	protected static final int C_RECSTART_MARKER_SIZE=3;
	protected static final String C_RECEND_MARKER = "%~%";
	protected static final int C_RECEND_MARKER_SIZE=3;
	protected static final int C_LINK_SIZE=10;

	/**
	 * These are the same characters as C_RECSTART_MARKER, for matching byte by byte.
	 */
	protected static final char C_CHAR_RECSTART_CHAR_ONE=0x7E;
	protected static final char C_CHAR_RECSTART_CHAR_TWO=0x25;
	protected static final char C_CHAR_RECSTART_CHAR_THREE=0x7E;

	protected static final char C_CHAR_RECEND_CHAR_ONE=0x25;
	protected static final char C_CHAR_RECEND_CHAR_TWO=0x7E;
	protected static final char C_CHAR_RECEND_CHAR_THREE=0x25;

	protected static long lFileSizeLimit = 0;
	protected static final String C_MANAGEDSERVERID = "ICSManagedServerID";

	public static final String C_DSMANAGR = "DSMANAGR";

/**
 * Gets the manager for the data directory of the given user's domain,
 * creating it if needed.
 *
 * @param sUserNo The user whose domain directory is used.
 * @return    The DataStorageManager for that directory.
 */
	public static synchronized DataStorageManager getInstance(String sUserNo)
		throws IOException, Exception
	{
		DataStorageManager dsm = null;
		// Limits are loaded first so nMaxWriters is set before the constructor opens files.
		initializeLimits();

		String sActiveDirectory = UserDomainManager.getUserDomain(sUserNo);
		File f = new File(sActiveDirectory);
		// The canonical path is the key, so differently spelled paths to one directory share one
		// instance.
		String sCanonicalActiveDirectory  = f.getCanonicalPath();

		dsm = (DataStorageManager)hashMapDirectoryToInstance.get(sCanonicalActiveDirectory);

		if (dsm == null)
		{
			dsm = new DataStorageManager(sCanonicalActiveDirectory, nMaxWriters);
			hashMapDirectoryToInstance.put(sCanonicalActiveDirectory, dsm);
		}

		return dsm;
	}

	/**
	 * Gets the manager for the directory of the data file that holds the
	 * given key, creating it if needed.
	 *
	 * @param sKey The control key to look up in the data file map.
	 * @return    The DataStorageManager, or null if the key is not mapped.
	 */
		protected static synchronized DataStorageManager getInstanceByKey(String sKey)
			throws IOException, Exception
		{
			DataStorageManager dsm = null;
			initializeLimits();
			
			DataFileMapTable dfmaptbl = new DataFileMapTable();
			// Returns null when the key has no row in the data file map.
			if (!dfmaptbl.select(sKey)) return null;
			File fPath = new File(dfmaptbl.sFileName);
			File fDir = new File(fPath.getParent());
			String sCanonicalPath = fDir.getCanonicalPath();

			dsm = (DataStorageManager)hashMapDirectoryToInstance.get(sCanonicalPath);
	
			if (dsm == null)
			{
				dsm = new DataStorageManager(sCanonicalPath, nMaxWriters);
				hashMapDirectoryToInstance.put(sCanonicalPath, dsm);
			}

			return dsm;
		}

		public static synchronized DataStorageManager getInstanceByFile(String sFile)
					throws IOException, Exception
				{
					DataStorageManager dsm = null;
					initializeLimits();
					
					File fPath = new File(sFile);
					File fDir = new File(fPath.getParent());
					String sCanonicalPath = fDir.getCanonicalPath();
					
					dsm = (DataStorageManager)hashMapDirectoryToInstance.get(sCanonicalPath);

					if (dsm == null)
					{
						dsm = new DataStorageManager(sCanonicalPath, nMaxWriters);
						hashMapDirectoryToInstance.put(sCanonicalPath, dsm);
					}

					return dsm;
				}

/**
 * Selects a record by control key through a read coordinator.
 *
 * @param sKey The control key to locate.
 * @return DataStorageResult wrapping the read coordinator.
 * @throws RecordNotFoundException Thrown if no record exists for the key.
 * @throws IOException Thrown on any data abnormality or IO error.
 */
	public DataStorageResult select(String sKey)
		throws RecordNotFoundException, IOException
	{
		try
		{
			return new DataStorageResult(new DFReadCoordinator(sKey, this));
		}
		catch(RecordNotFoundException rnfe)
		{
			ICSLogger.warn("RecordNotFoundException error during select call.", rnfe);
			throw rnfe;
		}
		catch(IOException ioe)
		{
			ICSLogger.fatal("IOException error during select call.", ioe);
			throw ioe;
		}
		catch(Exception e)
		{
			ICSLogger.fatal("Exception error during select call.", e);
			// Non-IO exceptions reach callers as an IOException that carries only the message.
			throw new IOException(e.getMessage());
		}
	}

/**
 * Not implemented; always returns null.
 *
 * @param sKey The control key to locate.
 * @return null
 */
	public DataStorageResult selectForUpdate(String sKey)
		throws RecordNotFoundException, IOException
	{
		return null;
	}

/**
 * Inserts a record under a control key through a write coordinator.
 *
 * @param sKey The new control key to enter.
 * @return DataStorageResult wrapping the write coordinator.
 * @throws IOException Thrown on any data abnormality or IO error.
 */
	public DataStorageResult insert(String sKey)
		throws IOException
	{
		return new DataStorageResult(new DFWriteCoordinator(sKey, this));
	}

	/**
	 * Deletes a record by control key by marking its block as deleted.
	 * If the data file belongs to another managed server and files are
	 * not shared, the deletion is sent to that peer instead.
	 *
	 * @param sKey The control key to remove.
	 * @throws RecordNotFoundException Thrown if no record exists for the key.
	 * @throws IOException Thrown on any data abnormality or IO error.
	 */
		public DataStorageResult delete(String sKey)
			throws RecordNotFoundException, IOException
		{
			boolean bDeleted = false;
			int nBytesRead = 0;
			long lOffset = 0;
			byte[] barrData = new byte[C_BLOCK_SIZE];
			FileLock filelock = null;
			FileChannel fcChannel = null;
			RandomAccessFile rafDataFile = null;
			String sDataFileDeletedFrom = null;

			try
			{
				DataFileMapTable dfmaptbl = new DataFileMapTable();
				if (!dfmaptbl.select(sKey))
				{
					throw new RecordNotFoundException("Entity does not exist for key [" + sKey + "]");
				}

				String sManagedServerAffinity = DataStorageManager.dataOnWhichServer(dfmaptbl.sFileName);
				String sManagedServerID = java.lang.System.getProperty(C_MANAGEDSERVERID);

				// The owning server's ID is the first character of the data file name. Unless
				// files are shared, a record owned by another server is deleted through that
				// server's daemon.
				if (!sManagedServerAffinity.equals(sManagedServerID))
				{
					ICSServiceProperties serviceProps = new ICSServiceProperties();
					boolean bShareableFiles = serviceProps.getBooleanProperty("ShareDSMFiles");
					if (!bShareableFiles)
					{
						deleteOnPeer(sManagedServerAffinity, "PEERCSR"+sManagedServerID, sKey);
						// This path returns a result of false with no file path set, whatever the
						// peer did.
						DataStorageResult dsr = new DataStorageResult(true);
						dsr.setResult(bDeleted);
						return dsr;
					}
				}

				File f = new File(dfmaptbl.sFileName);
				String sCanonicalFileName = f.getCanonicalPath();
				rafDataFile = new RandomAccessFile(sCanonicalFileName, "rw");
				sDataFileDeletedFrom = dfmaptbl.sFileName;

				fcChannel = rafDataFile.getChannel();

				while(filelock == null) filelock = fcChannel.lock();

				lOffset = dfmaptbl.lOffset;

				// An offset of -1 in the map means the key has no block position, so nothing is
				// marked.
				if (lOffset == -1)
				{
					return new DataStorageResult(false);
				}

				rafDataFile.seek(lOffset);

				while((nBytesRead = rafDataFile.read(barrData)) != -1)
				{
					// Bytes 3 to 20 of a block hold the 18-character key, right after the 3-byte
					// marker.
					String sBlockKey = new String(barrData, 3, 18);

					if (!sBlockKey.equals(sKey)) break;

					rafDataFile.seek(lOffset);
					// Overwrites the 3-byte start marker "~%~" with "!%!" in place. The record
					// bytes stay in the file until rebuildDataFile drops them.
					rafDataFile.write(C_RECDEL_MARKER.getBytes());

					bDeleted = true;
				}
			}
			catch (IOException ioe)
			{
				ICSLogger.error("IOException error during delete call.", ioe);
				throw ioe;
			}
			catch(Exception e)
			{
				ICSLogger.error("Exception error during delete call.", e);
				throw new IOException(e.getMessage());
			}
			finally
			{
				if (filelock != null) filelock.release();
				if (rafDataFile != null) rafDataFile.close();
			}

			DataStorageResult dsr = new DataStorageResult(true);
			dsr.setDBFPath(sDataFileDeletedFrom);
			dsr.setResult(bDeleted);

			return dsr;
		}

public void rebuildDataFile(String sFileName)
			throws IOException
		{
			HashMap hashMapKeys = new HashMap();
			byte[] barrNulls = new byte[C_BLOCK_SIZE];

			try
			{
				ICSLogger.warn("DATA FILE REBUILD: Request initiated to rebuild data file " + sFileName + "...");

				// C_LOCK is a static String, so this block serializes rebuilds across all
				// instances.
				synchronized(C_LOCK)
				{
					ICSLogger.warn("DATA FILE REBUILD: Closing data file " + sFileName + "...");
					// The file is closed in the file manager before copying, so no open handle
					// writes into it while it is backed up and truncated.
					close(sFileName);
					ICSLogger.warn("DATA FILE REBUILD: Data file " + sFileName + " has been closed...");
					ICSLogger.warn("DATA FILE REBUILD: Making backup of data file " + sFileName + "...");
					int nBytesRead=0;
					byte[] barrCopyData = new byte[C_BLOCK_SIZE];

					File fileDBF = new File(sFileName);
					String sBackupFile = fileDBF.getCanonicalPath()+".bak";

					//-------------------
					// First, make a copy of the original data file.
					//-------------------

					FileInputStream fis = new FileInputStream(fileDBF);
					FileOutputStream fos = new FileOutputStream(sBackupFile);

					while((nBytesRead = fis.read(barrCopyData))!=-1)
					{
						fos.write(barrCopyData, 0, nBytesRead);
					}

					fis.close();
					fos.close();
					ICSLogger.warn("DATA FILE REBUILD: Data file (dbf) " + sFileName + " has been backed up...");
					ICSLogger.warn("DATA FILE REBUILD: Rebuilding data file " + sFileName + "...");

					//------------------------------
					// Next, copy it back, dropping
					// deleted records and rewriting
					// the link at the end of each block.
					//------------------------------

					long lLink=0;
					String sDeletedKey=null;
					boolean bEndOfData = false;

					fis = new FileInputStream(fileDBF.getCanonicalPath()+".bak");
					// Opening the original for output truncates it, which is why the backup must
					// be complete first. The .bak file stays on disk afterwards.
					fos = new FileOutputStream(fileDBF);

					while((nBytesRead = fis.read(barrCopyData))!=-1)
					{
						bEndOfData = false;
					
						// A single read may return fewer bytes than asked for. Reading continues
						// until a full 5120-byte block is held or the file ends, so the block
						// boundaries stay aligned.
						while(nBytesRead != C_BLOCK_SIZE)
						{
							int nNewBytesRead = fis.read(barrCopyData, nBytesRead, C_BLOCK_SIZE-nBytesRead);
							if (nNewBytesRead == -1) break;
							nBytesRead += nNewBytesRead;
						}

						String sRecordMarker = new String(barrCopyData, 0, nBytesRead<3?nBytesRead:3);
						// Only the first block of a deleted record carries the delete marker.
						// Remembering its key means the continuation blocks that follow with the
						// same key are dropped too, until a block with another key appears.
						if (sRecordMarker.equalsIgnoreCase(C_RECDEL_MARKER)) sDeletedKey = new String(barrCopyData, 3, 18);

						String sThisKey = new String(barrCopyData, 3, 18);

						if (!sThisKey.equals(sDeletedKey))
						{
							// If this block contains the end-of-record marker, write
							// an empty link instead of a pointer to the next block.
							for(int nIdx = nBytesRead - 1; nIdx > 3; nIdx--)
							{	
								// The scan covers every byte read, link area included. Any match
								// marks this block as the record's last one, so it gets an empty
								// link.
								if ((barrCopyData[nIdx-2] == C_CHAR_RECEND_CHAR_ONE) &&
									(barrCopyData[nIdx-1] == C_CHAR_RECEND_CHAR_TWO) &&
									(barrCopyData[nIdx] == C_CHAR_RECEND_CHAR_THREE)) bEndOfData = true;
							}

							// The link is the offset of the next block in the rebuilt file,
							// counted over kept blocks only. The third kept block gets
							// "0000015360" (3 × 5120), which is where the fourth kept block
							// starts.
							lLink += C_BLOCK_SIZE;

							// The old 10-byte link at the end of the block is left out here and
							// replaced below, so a full block is still written as 5120 bytes.
							fos.write(barrCopyData, 0, nBytesRead-C_LINK_SIZE);

							if (!bEndOfData)
							{
								DecimalFormat df = new DecimalFormat("0000000000");
								String sLink = df.format(lLink);
								fos.write(sLink.getBytes());
							}
							else
							{
								fos.write(barrNulls, 0, C_LINK_SIZE);
							}
						}
					}
					fis.close();
					fos.close();

					//-----------------------
					// Next-to-final step: adjust file length
					//-----------------------
					fos = new FileOutputStream(fileDBF, true);
					long lRAFLength = fileDBF.length();
					if ((lRAFLength % C_BLOCK_SIZE) != 0)
					{
						// Rounds the file up to a whole number of blocks. For example, a
						// 10300-byte file gives 10300 % 5120 = 60, so 5060 zero bytes are added.
						int nRequiredPadding = (int)(C_BLOCK_SIZE - (lRAFLength % C_BLOCK_SIZE));
						for(int nIdx = 0; nIdx < nRequiredPadding; nIdx++) fos.write(0);
						fos.close();
						if (nRequiredPadding > 0)
						{
							ICSLogger.warn("DATA FILE REBUILD: Rebuild of data file " + sFileName + " determined that one record was corrupted and required padding of " + nRequiredPadding + " characters on the last record.");
						}
						ICSLogger.warn("DATA FILE REBUILD: Completed rebuild of data file " + sFileName + "...");
					}

					//-----------------------
					// Final step: Rebuild all the pointers in the index.
					//-----------------------

					ICSLogger.warn("DATA FILE REBUILD: updating pointers for file " + sFileName + "...");

					fis = new FileInputStream(fileDBF.getCanonicalPath());
					int nTotalBytes = 0;

					while((nBytesRead = fis.read(barrCopyData))!=-1)
					{
						while(nBytesRead != C_BLOCK_SIZE)
						{
							int nNewBytesRead = fis.read(barrCopyData, nBytesRead, C_BLOCK_SIZE-nBytesRead);
							if (nNewBytesRead == -1) break;
							nBytesRead += nNewBytesRead;
						}

						String sKey = new String(barrCopyData, 3, 18);

						// Only the first block of each key sets the key's offset in the data file
						// map. Continuation blocks share the key and must not move it.
						if (!hashMapKeys.containsKey(sKey))
						{
							//
							// First block of a new key: update its offset
							// in the data file map.
							//
							DecimalFormat df = new DecimalFormat("0000000000");
							String s = df.format(nTotalBytes);

							try
							{
								DataFileMapTable dfmaptbl = new DataFileMapTable();
								boolean bRecordExists = dfmaptbl.select(sKey);
								if (bRecordExists)
								{
									dfmaptbl.lOffset = nTotalBytes;
									dfmaptbl.update();
								}
								else
								{
									// Keys found in the file with no map row are only logged;
									// their blocks stay in the file.
									ICSLogger.error("Orphaned record [" + sKey + "] found in file [" + fileDBF.getCanonicalPath() + "]");
								}
							}
						catch(Exception e)
						{
							ICSLogger.error("Failed to query DFMAP for [" + sKey + "] in file [" +  fileDBF.getCanonicalPath() + "]", e);
							throw new IOException("Failed to query DFMAP for [" + sKey + "] in file [" +  fileDBF.getCanonicalPath() + "]");
						}
					
						//
						// Remember the key with the offset at which it
						// first appears in this file.
						//
						hashMapKeys.put(sKey, s);
					}
					nTotalBytes += nBytesRead;
				}

				fis.close();

				ICSLogger.warn("DATA FILE REBUILD: Completed rebuild of data file index for file " + sFileName + "...");

				//---------------
				// Attempt final step: Attempt re-open of data file.
				//---------------
				ICSLogger.warn("DATA FILE REBUILD: Attempting to open rebuilt data file...");
					
				DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
				// The file is reopened only after every map offset points into the rebuilt layout.
				dsfm.openFile(fileDBF.getCanonicalPath());

				ICSLogger.warn("DATA FILE REBUILD: Completed open of rebuilt data file.");
				
				//-----------------
				// Remove from "corrupted list"
				//-----------------
				synchronized(hashMapCorruptedFiles) {
					// The file leaves the corrupted list only after the reopen has succeeded.
					hashMapCorruptedFiles.remove(fileDBF.getCanonicalPath());
				}
			}

			ICSLogger.warn("DATA FILE REBUILD: REBUILD COMPLETED SUCCESSFULLY!");
			}
			catch(IOException ioe)
			{
				ICSLogger.fatal("DATA FILE REBUILD: Data file " + sFileName + " could not be rebuilt.", ioe);
				throw ioe;
			}
		}

	public static boolean isOwnedByThisServer(File file)
	{
		String sTmpServerID = System.getProperty(C_MANAGEDSERVERID);
		// Without the property, files are treated as belonging to server 1.
		String sServerID = (sTmpServerID==null?"1":sTmpServerID);

		String sBaseName = file.getName();

		if (!sBaseName.startsWith(sServerID)) return false;

		// Index files share the prefix but never count as working data files.
		if (sBaseName.endsWith(".idx")) return false;

		return true;
	}

	public static String dataOnWhichServer(String sFileName) {
		File f = new File(sFileName);
		String sFName = f.getName();
		if ((sFName == null) || (sFName.length() < 1)) return "0";
		// Returns only the first character of the file name, or "0" for an empty name. delete
		// compares this with the ICSManagedServerID property.
		return sFName.substring(0,1);
	}

	protected void close(String sFileName)
		throws IOException
	{
		DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
		dsfm.closeFile(sFileName);
	}

	/**
	 * Constructor for the DataStorageManager object
	 *
	 * @param sCanonicalDBFPath Canonical path of dbf to open
	 * @param nNumberToOpen The number of files to underlie this record
	 *		cluster.
	 * @throws IOException Thrown in the event of an IO error.
	 */
	private DataStorageManager(String sCanonicalDBFPath, int nNumberToOpen)
		throws IOException,
			Exception
	{
		DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
		sActiveBaseFileName = getWorkingDataFile(sCanonicalDBFPath);

		// Opens base.0 through base.(n-1); with n of 0 nothing is opened.
		for(int nIdx = 0; nIdx < nNumberToOpen; nIdx++)
		{
			String sFile = sActiveBaseFileName+"."+nIdx;
			dsfm.openFile(sFile);
		}
	}
	
	private DataStorageManager(String sExplicitFileName)
	throws IOException,
		Exception
	{
		DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
		sActiveBaseFileName = getWorkingDataFile(sExplicitFileName);

		for(int nIdx = 0; nIdx < nMaxWriters; nIdx++)
		{
			String sFile = sExplicitFileName+"."+nIdx;
			dsfm.openFile(sFile);
		}
	}
	
	protected String getNewWorkingDataFile(String sCanonicalDBFPath)
	throws IOException
	{
		//---------------------
		// First, get a handle to the cache, 
		// and check for cached information.
		//---------------------

		String[] sarrKeys = new String[2];
		sarrKeys[0] = sCanonicalDBFPath;
		sarrKeys[1] = "DataStorageManager.getNewWorkingDataFile";
		// The name is cached per path, so later calls return the same name rather than a new
		// timestamp, for as long as the cache holds it.
		HashMap hashMap = GPCache.get(sarrKeys);
		if (hashMap != null)
		{
			String sKey = GPCache.buildHashKey(sarrKeys);
			return (String)hashMap.get(sKey);			
		}

		//----------------------
		// Else, build a new file name in the
		// parent directory and cache it.
		//----------------------

		if (nThisManagedServerID == 0)
		{
			try
			{
				nThisManagedServerID = Integer.parseInt(System.getProperty(C_MANAGEDSERVERID));
			}
			catch(Exception e)
			{
				ICSLogger.fatal("Could not discern managed server ID from system properties.", e);
				nThisManagedServerID = 1;
			}
		}
		
		File fParentDir = new File(sCanonicalDBFPath);
		String sWorkingDir = fParentDir.getParent();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String sTmp = ""+nThisManagedServerID+"-"+sdf.format(new Date())+".db";
        File f = new File(sWorkingDir, sTmp);
        String sNewFileToReturn = f.getCanonicalPath();
        
		hashMap = new HashMap();
		String sKey = GPCache.buildHashKey(sarrKeys);
		hashMap.put(sKey, sNewFileToReturn);
		GPCache.put(sarrKeys, hashMap);

		return sNewFileToReturn;
	}
	
	/**
	 * Returns the base data file to work with. If the passed in path is a
	 * directory, the newest data file owned by this server in it is used,
	 * or a new file name is built if there is none.
	 *
	 * @param sCanonicalDBFPath Canonical path of dbf or directory to open
	 * @return String with the base data file path.
	 * @throws Exception
	 */
	private static String getWorkingDataFile(String sCanonicalDBFPath)
		throws Exception
	{
		boolean bWasEmpty = false;
		String sWorkingDir = null;
		
		if (sCanonicalDBFPath != null)
		{
			File f = new File(sCanonicalDBFPath);
			if (f.isDirectory())
			{
				sWorkingDir = sCanonicalDBFPath;
				bWasEmpty = true;
			}
			else
			{
				String sBaseName = f.getName();
				if ((sBaseName == null) || (sBaseName.length() == 0))
				{
					sWorkingDir = sCanonicalDBFPath;
					bWasEmpty = true;
				}
			}
		}
		else
		{
			bWasEmpty = true;
		}

		if (bWasEmpty)
		{
			// A missing or non-numeric server ID property falls back to 1.
			if (nThisManagedServerID == 0)
			{
				try
				{
					nThisManagedServerID = Integer.parseInt(System.getProperty(C_MANAGEDSERVERID));
				}
				catch(Exception e)
				{
					nThisManagedServerID = 1;	
				}
			}
				
			File fToWorkWith = null;
			File fWorkingDir = new File(sWorkingDir);
			// Only plain files whose names start with this server's ID and do not end in ".idx"
			// are considered.
			File[] fFileListing = fWorkingDir.listFiles(new FileFilter() {
					
					public boolean accept(File file) {
						if (file.isDirectory()) return false;
						return DataStorageManager.isOwnedByThisServer(file);
					}
				});

			// File names are "<serverID>-yyyyMMddHHmmssSSS.db.<n>" with a fixed-width timestamp,
			// so the highest name, ignoring case, is the newest file.
			for(int nIdx = 0; nIdx < fFileListing.length; nIdx++) {
				if ((fToWorkWith != null) && 
						(fFileListing[nIdx].getName().compareToIgnoreCase(fToWorkWith.getName())>0)) {
						fToWorkWith = fFileListing[nIdx];
				}	
					if (fToWorkWith == null) fToWorkWith = fFileListing[nIdx];
			}

			// With no owned file, a fresh name is built here; no file is created.
			if (fToWorkWith == null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		        String sTmp = ""+nThisManagedServerID+"-"+sdf.format(new Date())+".db";
		        File f = new File(sWorkingDir, sTmp);
		        return f.getCanonicalPath();
			} else {
				// We need to strip out the extra index.
				String sPath = fToWorkWith.getCanonicalPath();
				// The string will have something like:
				// C:\Projects\dbf-spooling-new\data\1-20070807090232092.db.0
				// So we need to strip off the .0 at the end.
				int nStringIdx = sPath.indexOf(".db.");
				if (nStringIdx == -1) {
					return sPath;
				} else {
					// Keeps everything through ".db", giving the base name to which ".0", ".1" and
					// so on are added.
					return sPath.substring(0, (nStringIdx+3));
				}
			}
			
		}
		else
		{
			// A path that is not a directory is used as the base file name as given.
			return sCanonicalDBFPath;
		}
	}

	/**
	 *
	 * This routine gets a datafile path and returns the matching
	 * index file path.
	 *
	 * @param sFileDBF
	 * @return String containing the path of the index file.
	 * @throws IOException
	 */
	private String getWorkingDataIndexFile(String sFileDBF)
		throws IOException
	{

		StringBuffer sbBuf = new StringBuffer();
		sbBuf.append(sFileDBF);
		sbBuf.append(".idx");

		return sbBuf.toString();
	}

	/**
	 * Checks that a data file's length is aligned on a block boundary.
	 * If it isn't, waits up to 30 times 500 ms for it to become aligned,
	 * and otherwise marks the file as corrupted.
	 *
	 * @param rafWriter
	 * @param sMoniker
	 * @param bLockFile Whether to lock the file during the check.
	 * @return true if the file is aligned, false if it was marked corrupted.
	 */
	protected boolean performFileLevelIntegrityCheck(RandomAccessFile rafWriter, String sMoniker, boolean bLockFile)
		throws IOException
	{
		FileChannel fcChannel = null;
		FileLock filelock = null;

		try
		{
			fcChannel = rafWriter.getChannel();
			if (bLockFile)
			{
				while(filelock == null) filelock = fcChannel.lock();
			}

			File f = new File(sMoniker);
			long lLength = f.length();

			// A length off a 5120-byte boundary is polled every 500 ms for up to 30 tries, about
			// 15 seconds, before the file is marked corrupted.
			if (lLength % C_BLOCK_SIZE != 0)
			{
				ICSLogger.error("INTEGRITY CHECK (first level): Data file " + sMoniker + " had uneven offsets: performing first series of flushes.");
					
				for(int nIdx = 0; nIdx < 30; nIdx++) {
					try {
						Thread.currentThread().sleep(500);
					} catch(InterruptedException ie) {}
					lLength = f.length();
					if (lLength % C_BLOCK_SIZE == 0) break;
				}

				lLength = f.length();

				if (lLength % C_BLOCK_SIZE != 0)
				{
					String sCanonicalPath = f.getCanonicalPath();
					markAsCorrupted(sCanonicalPath);
					ICSLogger.fatal("INTEGRITY CHECK: Data file " + sMoniker + " is corrupted: offsets were not of proper block size.");
					return false;
				}
			}
		}
		catch(IOException ioe)
		{
			// Any IO error during the check also marks the file corrupted before it is rethrown.
			File f = new File(sMoniker);
			String sCanonicalPath = f.getCanonicalPath();
			markAsCorrupted(sCanonicalPath);
			ICSLogger.fatal("Data file " + sMoniker + " is corrupted: offsets were not of proper block size.", ioe);
			throw ioe;
		} finally
		{
			if (filelock != null) filelock.release();
		}

		return true;
	}

	/**
	 * Gets a reader for the given file from the file manager.
	 *
	 * @return A reader for the data file.
	 */
		protected synchronized RandomAccessFile getReader(String sFileName)
			throws IOException
		{
			DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
			return dsfm.getFileReader(sFileName);
		}

	/**
	 * Gets the next available writer, cycling through the working files.
	 * If none is free after a full pass, the number of writers is raised,
	 * up to the configured high limit, beyond which an IOException is thrown.
	 *
	 * @return A WriterWrapper holding the writer and its file name.
	 */
		protected synchronized WriterWrapper getWriter()
			throws IOException
		{

			int nOriginalStartIndex = nNextWriterIdx;
			boolean bWrappedAround = false;
			
			DataStorageFileManager dsfm = DataStorageFileManager.getInstance();

			String sMoniker = null;
			RandomAccessFile rafWriter = null;

			// A null from getFileWriter moves on to the next index. On success the index has
			// already advanced, so the next call starts at the following slot.
			while(rafWriter == null)
			{
				sMoniker = sActiveBaseFileName+"."+nNextWriterIdx;
				rafWriter = dsfm.getFileWriter(sMoniker);
				
				if (++nNextWriterIdx < nMaxWriters) {
					continue;
				}
				
				// Reaching the last slot on the first pass wraps back to index 0, once.
				if (!bWrappedAround)
				{
					nNextWriterIdx = 0;
					bWrappedAround = true;
				}
				else
				{
					if (rafWriter != null)
					{
						nNextWriterIdx = 0;
						break;
					}
					else if (nNextWriterIdx > nMaxHighWriters)
					{
						// Once the index passes nMaxHighWriters, no more slots are added.
						throw new IOException("Maximum DSFM concurrency has been exceeded.");
					}
					// On a second pass with no writer, nMaxWriters grows by one, so the loop next
					// tries the new slot at the old limit. The field is static, so this growth
					// applies to every instance.
					nMaxWriters++;
					ICSLogger.warn("Increasing DSFM open files to "+nMaxWriters);
				}
			}

			return new WriterWrapper(rafWriter, sMoniker);
		}

		protected synchronized WriterWrapper getPinnedWriter(String sFileName)
		throws IOException
		{
			DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
			// Always uses the named file, outside the rotation done by getWriter.
			RandomAccessFile rafWriter = dsfm.getFileWriter(sFileName);
	
			return new WriterWrapper(rafWriter, sFileName);
		}

	/**
	 * Moves the data directory of the old file over to the new file.
	 * If the new file does not exist yet, a new manager is created for it
	 * and registered for the directory; otherwise the manager is looked up
	 * by the new file.
	 */
		protected static synchronized DataStorageManager rollFiles(String sOldFilePath, String sNewFilePath)
		throws IOException, Exception
		{
			DataStorageManager dsm = null;
			
			// Determine the "directory" that we're working with.
			File fOld = new File(sOldFilePath);
			String sParentPath = fOld.getParent();
			String sCanonicalActiveDirectory = (new File(sParentPath)).getCanonicalPath();
			
			// See if this new file already has stuff in it.
			File f = new File(sNewFilePath+".0");
			// The new manager is registered under the old file's directory, replacing the instance
			// held for it.
			if (!f.exists()) {	
				dsm = new DataStorageManager(sNewFilePath);
				hashMapDirectoryToInstance.put(sCanonicalActiveDirectory, dsm);
			} else {
				// We're going to create a synthetic "get" call so that we can set the instances in the
				// cache.
				dsm = getInstanceByFile(sNewFilePath);
			}
			
			return dsm;
		}
		
		protected void releaseFile(String sCanonicalDBFName)
		{
			DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
			dsfm.release(sCanonicalDBFName);
		}

		protected boolean isMarkedAsCorrupted(String sCanonicalDBFName)
		{
			boolean containsKey;
			synchronized(hashMapCorruptedFiles) {
				containsKey = hashMapCorruptedFiles.containsKey(sCanonicalDBFName);
			}
			return containsKey;
		}

		protected void markAsCorrupted(String sCanonicalDBFName)
		{
			synchronized(hashMapCorruptedFiles) {
				hashMapCorruptedFiles.put(sCanonicalDBFName, sCanonicalDBFName);
			}
		}
		private static synchronized void initializeLimits() {
			// lFileSizeLimit doubles as the loaded flag. If reading the properties fails it stays
			// 0 and the limits are retried on the next call; nMaxWriters may then stay 0, and the
			// constructor opens no files.
			if (lFileSizeLimit == 0)
			{
				try
				{
					ICSServiceProperties serviceProps = new ICSServiceProperties();
					lFileSizeLimit = serviceProps.getLongProperty("MaxDSMFileSize");
					nMaxWriters = serviceProps.getIntegerProperty("MaxDSMOpenFiles");
					nMaxHighWriters = serviceProps.getIntegerProperty("MaxDSMHighOpenFiles");
				}
				catch(Exception e)
				{
					ICSLogger.fatal("DSM failed to get limits from properties file.");
				}
			}
		}
		private void deleteOnPeer(String sManagedServerAffinity, String sUserNo, String sKey) throws Exception
		{
			Socket sock = null;
			OutputStream os = null;
			InputStream is = null;

			ICSLogger.debug("Calling peer DSMDaemon @ server " + sManagedServerAffinity+" to delete record [" + sKey + "] for user [" + sUserNo + "]");

			try
			{
				byte[] barr = new byte[2048];

				ManagedServersProperties managedServerProps = new ManagedServersProperties();
				String sServerHost = managedServerProps.getProperty(sManagedServerAffinity);
				int nPort = managedServerProps.getManagedServerServicePort(sServerHost, Integer.parseInt(sManagedServerAffinity), "com.selravia.ics.j2ee.db.datastorage.DSMDaemon");

				sock = new Socket(sServerHost, nPort);
				sock.setSoLinger(false, 0);
				sock.setSoTimeout(300000); // 5 minutes

				os = sock.getOutputStream();
				is = sock.getInputStream();

				// The request is "DEL" plus key plus user, padded or cut to exactly 64 bytes. An
				// 18-character key and "PEERCSR1" make 29 characters followed by 35 spaces.
				String sMsg = "DEL"+sKey+sUserNo;

				os.write(padMessage(sMsg).getBytes());
				os.flush();

				int nBytesRead=0;
				while((nBytesRead=is.read(barr)) != -1)
				{

					while((nBytesRead<2048) && (nBytesRead > 0)) {
						int nNewBytesRead = is.read(barr, nBytesRead, barr.length-nBytesRead);
						if (nNewBytesRead == -1) break;
						nBytesRead += nNewBytesRead;
					}
				
					// The first byte of each 2048-byte reply is a status. B keeps reading and E
					// ends. N and G are logged, and reading goes on until E or the end of the
					// stream.
					if (barr[0] == 'B')
					{
						continue;
					}
					else if (barr[0] == 'E')
					{
						break;
					}
					else if (barr[0] == 'N')
					{
						ICSLogger.warn("No record found @ " + sManagedServerAffinity+" to delete record [" + sKey + "] for user [" + sUserNo + "]");
					}
					else if (barr[0] == 'G')
					{
						System.err.println("General failure @ " + sManagedServerAffinity+" to delete record [" + sKey + "] for user [" + sUserNo + "]");
					}
					else
					{
						ICSLogger.debug("Result to call to DSMDaemon ["+new String(barr)+"]");
					}
				}
			}
			catch(Exception e)
			{
				ICSLogger.fatal("ERROR: Received exception in sendDSMDeletion method", e);
				throw e;
			}
			finally
			{
				try
				{
					if (os != null) os.close();
					if (is != null) is.close();
					if (sock != null) sock.close();
				}
				catch(Throwable t) {}
			}
		}

		private static String padMessage(String sMsg)
		{
			byte[] barrPadding = new byte[64];
			for(int n=0; n < 64; n++) barrPadding[n] = (byte)' ';
			String sTmp = sMsg+new String(barrPadding);

			// The result is always exactly 64 characters; longer messages are truncated.
			return sTmp.substring(0,64);
		}
}
