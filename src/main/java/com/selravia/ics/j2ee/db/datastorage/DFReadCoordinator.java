/*
 * Reads all the data stored for one key, then serves it as a plain InputStream. The constructor
 * runs loadData, which looks up the key in the data-file map. It then takes one of three paths: it
 * walks the chained 5120-byte blocks of a local file, reads the same blocks from a peer server's
 * file when files are shared, or asks the peer's daemon for the data over a socket. Every path
 * writes into barros, which starts as an in-memory buffer and is swapped for a pager's temp-file
 * stream once 10000 bytes are counted. After that, barris reads from whichever one holds the
 * bytes, and every read call delegates to it.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.db.DataFileMapTable;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.ManagedServersProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * This class is used to pull back data from a DSM file.
 */
public class DFReadCoordinator extends InputStream
{
	int nCurrentPosition = 0;
	boolean bBytesRead = false;
	/**
	 * File offset of the block readData is on; it moves along the chain of next-block offsets
	 * stored in each block.
	 */
	long lOffset = 0L;
	/**
	 * Running byte count that starts paging at 10000 and, for peer reads, is checked against the
	 * char count stored in the database.
	 */
	long lTotalBytesWritten = 0L;
	/**
	 * Source for every read call; it stays null until loadData finishes, then reads from either
	 * the in-memory buffer or the pager's temp file.
	 */
	BufferedInputStream barris = null;
	/**
	 * Sink for loaded bytes; it starts as a ByteArrayOutputStream and becomes the pager's output
	 * stream once paging begins, so the casts to ByteArrayOutputStream only happen while pager is
	 * still null.
	 */
	OutputStream barros = null;
	String sKey = null;
	DataStorageManager dsmParent = null;
	/**
	 * Stays null while the data fits in memory; when it is set, the data lives in a temp file that
	 * close removes.
	 */
	OutputStreamPager pager = null;
	
	/**
	 * All loading happens here, so a constructed object already holds the whole value; not-found
	 * and I/O failures are logged and rethrown, so the caller gets no object.
	 */
	DFReadCoordinator(String sKey, DataStorageManager parent) 
	throws RecordNotFoundException, IOException, Exception
	{
		this.dsmParent = parent;
		
		try 
		{
			// Must exist before loadData runs, because every load path writes into it.
			barros = new ByteArrayOutputStream();
			
			loadData(sKey);
		}
		catch (RecordNotFoundException rnfe)
		{
			ICSLogger.info("RecordNotFoundException encountered for key [" + sKey + "]", rnfe);
			throw rnfe;
		}
		catch (IOException ioe)
		{
			ICSLogger.fatal("Could not load data for key: " + sKey, ioe);
			throw ioe;
		}
	}
	
	private void loadData(String sKey) throws RecordNotFoundException, IOException, Exception
	{
		DataFileMapTable dfmaptbl = new DataFileMapTable();
		
		// A false result means the map has no row for the key; on success, sFileName and lOffset
		// on dfmaptbl are used below.
		if(!dfmaptbl.select(sKey))
		{
			throw new RecordNotFoundException("Entity does not exist for key [" + sKey + "]");
		}
		
		String sManagedServerAffinity = DataStorageManager.dataOnWhichServer(dfmaptbl.sFileName);
		String sManagedServerID = System.getProperty("ICSManagedServerID");

		// The data file belongs to another managed server when its affinity differs from this
		// server's ID property; ShareDSMFiles then chooses between reading that file directly and
		// asking the owning server over a socket.
		if(!sManagedServerAffinity.equals(sManagedServerID))
		{
			try
			{
				ICSServiceProperties serviceProps = new ICSServiceProperties();
				
				boolean bShareableFiles = serviceProps.getBooleanProperty("ShareDSMFiles");
				
				if (bShareableFiles)
				{
					loadDataFromPeerFile(dfmaptbl, sKey);
				}
				else
				{
					loadDataFromPeer(sManagedServerAffinity, sKey);
				}
			}
			catch (Exception e)
			{
				ICSLogger.fatal("Failed to get property which indicates shareable files within DSM.", e);

				throw e;
			}
		}
		else
		{			
			File f = new File(dfmaptbl.sFileName);
			String sCanonicalDBFPath = f.getCanonicalPath();
			
			// A file flagged as corrupted is refused before a reader is taken from the parent.
			if(dsmParent.isMarkedAsCorrupted(sCanonicalDBFPath))
			{
				throw new IOException(sCanonicalDBFPath + " has been marked as corrupted and must be rebuilt.");
			}
			
			RandomAccessFile rafReader = dsmParent.getReader(dfmaptbl.sFileName);
			
			try
			{
				readData(rafReader, dfmaptbl, sKey);
			}
			finally
			{
				// The reader is released by canonical path even when readData throws.
				if (dsmParent != null)
					dsmParent.releaseFile(sCanonicalDBFPath);
			}
		}
		
		barros.flush();
		
		// Reads come from the temp file if paging started, otherwise from a copy of the in-memory
		// bytes.
		if (pager != null)
		{
			barris = new BufferedInputStream(new FileInputStream(pager.getTempFile()));
		}
		else
		{
			byte barr [] = ((ByteArrayOutputStream)barros).toByteArray();
			
			barris = new BufferedInputStream(new ByteArrayInputStream(barr));
		}
	}
	
	public int available()
	throws IOException 
	{
		return (barris != null) ? barris.available() : 0;
	}

	public void close()
	throws IOException 
	{
		if(barris != null)
		{
			barris.close();
		}
		
		if(pager != null)
		{
			pager.close();
			pager.removeFile();
		}
	}

	public void mark(int readlimit) 
	{
		// Not supported
	}

	public boolean markSupported() 
	{
		return false;
	}

	public int read()
	throws IOException 
	{
		byte b [] = new byte[1];
		
		if(read(b, 0, 1) == -1)
		{
			return -1;
		}
		
		// The mask maps the byte to 0..255, so a byte of 0xFF returns 255 instead of -1, which
		// would mean end of stream.
		return b[0] & 0xFF;
	}

	public int read(byte[] b)
	throws IOException 
	{
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len)
	throws IOException 
	{
		return barris.read(b, off, len);
	}

	public void reset()
	throws IOException 
	{
		// Neither reset nor skip repositions; like the no-op mark, this leaves forward reading as
		// the only option.
		throw new IOException("reset() is not supported for this stream.");
	}

	public long skip(long n)
	throws IOException 
	{
		throw new IOException("skip(n) is not supported for this stream.");
	}
	
	/**
	 * Requests the key from the owning server's DSMDaemon and decodes the reply as 2048-byte
	 * frames whose first byte gives the kind: 'B' opens and echoes the key, 'E' ends, 'N' means
	 * not found, 'G' means failure, and any other frame is data.
	 */
	protected void loadDataFromPeer(String sManagedServerID, String sKey)
	throws RecordNotFoundException, Exception
	{
		boolean bReceivedEnd = false;
		byte barr [] = new byte[2048];
		String sPriorString = null;
		Socket sock = null;
		OutputStream os = null;
		InputStream is = null;
		DSMDaemonConnection dsmdcon = null;
		
		try 
		{
			ManagedServersProperties managedServerProps = new ManagedServersProperties();
			String sServerHost = managedServerProps.getProperty(sManagedServerID);
			// The port is looked up for the daemon service on the host mapped to this server ID,
			// and the ID is parsed as an integer.
			int nPort = managedServerProps.getManagedServerServicePort(sServerHost, Integer.parseInt(sManagedServerID), "com.selravia.ics.j2ee.db.datastorage.DSMDaemon");
			
			sock = new Socket(sServerHost, nPort);
			sock.setSoLinger(false, 0);
			sock.setSoTimeout(300000); // 5-minute timeout on reads from socket
			
			os = sock.getOutputStream();
			is = sock.getInputStream();
			
			String sMsg = "READ" + sKey + "DSMANAGR";
			// padMessage makes the request exactly 64 bytes long.
			os.write(padMessage(sMsg).getBytes());
			os.flush();
			
			while(true)
			{
				int nBytesRead = is.read(barr);
				
				if(nBytesRead == -1)
				{
					break;
				}

				int nNewBytesRead = 0;
				
				// One socket read may return less than a frame, so this keeps reading until barr
				// holds a full 2048 bytes or the stream ends.
				while(nBytesRead >= 0 && nBytesRead < barr.length)
				{
					nNewBytesRead = is.read(barr, nBytesRead, barr.length - nBytesRead);
					
					if(nNewBytesRead == -1)
					{
						break;
					}
					
					nBytesRead += nNewBytesRead;
				}
				
				if(barr[0] == 'B')
				{
					// The echoed key sits right after the 9-character BEGINDATA prefix and is
					// compared over 18 characters, ignoring case.
					String passedKey = new String(barr, "BEGINDATA".length(), 18);
					
					if(!passedKey.equalsIgnoreCase(sKey))
					{
						// if key doesn't match, we have larger issues, abort immedately
						ICSLogger.fatal(0L,"DSMDAEMN","Key mismatch! Requested " + sKey + " Received " + passedKey);
						throw new Exception("Key mismatch! Requested " + sKey + " Received " + passedKey);
					}
					
					continue;
				}
				else if(barr[0] == 'E')
				{
					bReceivedEnd = true;
					break;
				}
				else if(barr[0] == 'N')
				{
					throw new RecordNotFoundException("Entity does not exist for key [" + sKey + "] on server [" + sManagedServerID + "]");
				}
				else if(barr[0] == 'G')
				{
					throw new Exception("General failure during query of data for key [" + sKey + "] on peer server [" + sManagedServerID + "]");
				}
				
				// A data frame starts with a four-digit decimal length; for example, a frame
				// starting with 0150 writes the 150 bytes at offsets 4 to 153.
				String sAmount = new String(barr, 0, 4);
				
				barros.write(barr, 4, Integer.parseInt(sAmount));
				lTotalBytesWritten += (long) Integer.parseInt(sAmount);
				
				/*
				 * Once 10000 bytes or more have been received, page the data out to a temporary file.
				 */
				if(lTotalBytesWritten >= 10000L) 
				{
					// Paging starts only once; later frames write straight into the pager's
					// stream.
					if(pager == null)
					{
						pager = new OutputStreamPager((ByteArrayOutputStream)barros);
						barros = pager.getOutputStream();
					}
				}
				
			}

			barros.close();

			// If the socket runs out of data without an 'E' frame, the transfer was cut short.
			if(!bReceivedEnd)
			{
				throw new Exception("Did not receive end data block.");
			}

			// Make sure the CharCount is met before the file is released
			if(!verifyCharCount(sKey, lTotalBytesWritten))
				throw new Exception(Thread.currentThread() + " (reader): Char count verification failed for key " + sKey);
			
		}
		catch(RecordNotFoundException rnfe)
		{
			// Not-found is rethrown without the fatal log that other failures get.
			throw rnfe;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Failed to get data from peer.", e);
			throw e;
		}
		finally
		{
			if(os != null) os.close();
			if(is != null) is.close();
			if(sock != null) sock.close();
		}
	}
	
	/**
	 * Right-pads with spaces to 64 characters and cuts off anything longer; for example, a
	 * 30-character request gets 34 spaces.
	 */
	private String padMessage(String sMsg)
	{
		byte barrPadding [] = new byte[64];
		int n = 0;
		
		for(; n < 64; n++)
		{
			barrPadding[n] = (byte)' ';
		}
		
		String sTmp = sMsg + new String(barrPadding);
		
		return sTmp.substring(0, 64);
	}

	/**
	 * Reads a peer-owned file directly through a handle of its own, after an optional
	 * DSMPeerFileDelay sleep in milliseconds; the handle is closed afterwards and close errors are
	 * ignored.
	 */
	private void loadDataFromPeerFile(DataFileMapTable dfmaptbl, String sKey)
	throws Exception
	{
		RandomAccessFile rafPeerFile = null;
		
		try
		{
			ICSServiceProperties props = new ICSServiceProperties();
			long lPeerFileLookDelay = props.getLongProperty("DSMPeerFileDelay");
			
			if (lPeerFileLookDelay > 0)
				Thread.sleep(lPeerFileLookDelay); // Sleep and look again to decrease chances of time-to-commit problems.
			
			/*
			 * When sharing files, use a unique file instance rather than a shared handle,
			 * so that writes by other threads do not interfere with this read sequence.
			 */
			rafPeerFile = new RandomAccessFile(dfmaptbl.sFileName, "rw");
			
			readData(rafPeerFile, dfmaptbl, sKey);
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Exception error during loadDataFromPeerFile call.", e);
			throw e;
		}
		finally
		{
			try
			{
				if(rafPeerFile != null)
					rafPeerFile.close();
			}
			catch(Exception e) 
			{
				// not too important
			}
		}
	}

	/**
	 * Walks a chain of 5120-byte blocks starting at the map offset: bytes 3 to 20 hold the key,
	 * data starts at byte 21, and bytes 5110 to 5119 hold the next block's offset as ten ASCII
	 * characters.
	 */
	private void readData(RandomAccessFile rafReader, DataFileMapTable dfmaptbl, String sKey)
	throws Exception
	{
		boolean bHasReadAtLeastOneBlock = false;
		int nBytesRead = 0;
		byte barrData [] = new byte[5120];

		// only one reader can execute at a time - otherwise, there will be file pointer conflict. 
		synchronized(rafReader)
		{
			lOffset = dfmaptbl.lOffset;
			
			rafReader.seek(lOffset);
		
			while(true)
			{
				int nRetryCount = 0;
				nBytesRead = rafReader.read(barrData);
				
				// End of file at the start of a block is treated as data not yet committed, so the
				// read is retried every 100 ms and given up after about 600 retries, roughly 60
				// seconds.
				while(nBytesRead == -1)
				{
					// Sleep 100ms while waiting for synchronized commit
					Thread.sleep(100L);
					
					nBytesRead = rafReader.read(barrData);
					
					if(nRetryCount++ == 600) // 60 second retry
					{
						throw new IOException("Exhausted reads for complete block size (EOF-1)! Key [" + sKey + "]");
					}
				}
				
				// A short read is topped up the same way until all 5120 bytes are in barrData,
				// with the same retry limit.
				if(nBytesRead != 5120)
				{
					ICSLogger.warn("Block read did not match block size! Key [" + sKey + "]");
	
					nRetryCount = 0;
					
					if(nBytesRead < 0)
					{
						nBytesRead = 0;
					}
					
					// make sure we read the rest of the data block
					// The file read() will return as soon as it has read data.
					int nNewBytesRead = rafReader.read(barrData, nBytesRead, 5120 - nBytesRead);
					
					while(nNewBytesRead == -1 || nNewBytesRead + nBytesRead < 5120)
					{
						Thread.sleep(100L);
						
						if(nNewBytesRead > 0)
						{
							nBytesRead += nNewBytesRead;
						}
						
						nNewBytesRead = rafReader.read(barrData, nBytesRead, 5120 - nBytesRead);
						
						if(nRetryCount++ == 600)
						{
							throw new IOException("Exhausted reads for complete block size (EOF-2)! Key [" + sKey + "]");
						}
					}
					
					if(nNewBytesRead > 0)
					{
						nBytesRead += nNewBytesRead;
					}
				}
				
				String sBlockKey = new String(barrData, 3, 18);
				
				// A different key on the first block means the map offset is wrong, which is an
				// error; on a later block, the chain has moved past this key and reading stops.
				if(!sBlockKey.equals(sKey))
				{
					if(!bHasReadAtLeastOneBlock)
					{
						ICSLogger.fatal("Key in block did not match given key from DFMAP!");
						
						throw new IOException("Key in block did not match given key from DFMAP!");
					}
					
					return;
				}
				
				int nIdx = 0;
				int nBytesToRead = 5120;
				
				// Trailing zero bytes are padding, so the scan backs up to the last written byte
				// to check for the %~% end marker.
				for(nIdx = nBytesToRead - 1; nIdx >= 0 && barrData[nIdx] == 0; nIdx--) // find the last non-zero byte
				{
				}
				
				bHasReadAtLeastOneBlock = true;
	
				boolean bEndOfData = false;
				byte barrEndRecMarker [] = "%~%".getBytes();
		
				if(barrData[nIdx] == barrEndRecMarker[2] && 
					barrData[nIdx - 1] == barrEndRecMarker[1] &&
					barrData[nIdx - 2] == barrEndRecMarker[0])
				{
					// With the marker, data runs from byte 21 to just before the marker; for
					// example, a marker ending at byte 1000 gives 1000 - 2 - 21 = 977 bytes, bytes
					// 21 to 997. Without it, 5089 bytes run up to the offset field at 5110.
					nBytesToRead = nIdx - 2 - 21;
					bEndOfData = true;
				}
				else
				{
					nBytesToRead = 5120 - 21 - 10; // Yes, ugly.
				}
				
				barros.write(barrData, 21, nBytesToRead);		
				lTotalBytesWritten += (nBytesToRead - 21);
				
				barros.flush();
				
				/*
				 * Once 10000 bytes or more have been received, page the data out to a temporary file.
				 */
				if(lTotalBytesWritten >= 10000L) 
				{
					if(pager == null)
					{
						pager = new OutputStreamPager((ByteArrayOutputStream)barros);
						barros = pager.getOutputStream();
					}
				}
				
				// A zero where the next offset would start means this is the key's last block.
				if(barrData[5110] == 0)
				{
					// Must be end of all data (i.e last record for key wrote out to last block for key)
					break;
				}
				
				long lPriorOffset = lOffset;
				String sOffsetNextBlock = new String(barrData, 5110, 10);
				
				// After an end marker, or when the offset field holds the marker, there is no next
				// block to follow.
				if(bEndOfData || sOffsetNextBlock.indexOf("%~%") != -1) 
				{
					break;
				}
				
				lOffset = Long.parseLong(sOffsetNextBlock);
				
				// Only a block that points at itself is caught here, since the check compares
				// against the previous offset alone.
				if(lPriorOffset == lOffset)
				{
					ICSLogger.fatal("Attempts to read data for key [" + sKey + "] resulted in recursive block fetch.");
					
					throw new IOException("Recursive block fetch for key [" + sKey + "]. The file needs rebuilt.");
				}
				
				rafReader.seek(lOffset);
			}
		}
	}
	
	/*
	 * Compares the received character count against the count recorded in the database.
	 * @param sKey
	 * @param lCharCnt
	 * @return
	 */
	private boolean verifyCharCount(String sKey, long lCharCnt) 
	{
		try
		{
			// Check to ensure we have the full amount of data we should
			ICTable icTbl = new ICTable();
			if (icTbl.getCharCount(sKey))
			{
				boolean bCharCountMatches = (icTbl.lCharCount == lCharCnt);
				if (bCharCountMatches)
					ICSLogger.info(0L,"DSMDAEMN",Thread.currentThread() + " (reader): Verified char count as " + lCharCnt + " for key " + sKey);
				else
					ICSLogger.fatal(0L,"DSMDAEMN",Thread.currentThread() + " (reader): Char count verification failed for key " + sKey + "; DB had " + icTbl.lCharCount + " while data had " + lCharCnt);
					
				return bCharCountMatches;
			} 
			else
			{
				ICSLogger.info(0L,"DSMDAEMN",Thread.currentThread() + " (reader): Char count was not able to be confirmed for key " + sKey);
				return true;
			}
		}
		catch (Exception e)
		{
			ICSLogger.fatal(0L,"DSMDAEMN",Thread.currentThread() + " (reader): Encountered error during verification of char count for key " + sKey,e);
		}
		
		return false;
	}
}
