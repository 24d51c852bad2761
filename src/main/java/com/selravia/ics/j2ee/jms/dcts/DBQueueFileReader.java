package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.db.DBQueueFileTableHelper;
import com.selravia.ics.j2ee.db.TGUsersTableHelper;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.Stopwatch;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

public class DBQueueFileReader 
{
  private boolean bShuttingDown = false;
  
  private Calendar calProcessingDay = null;
  
  private File fileToProcess = null;
  
  private RandomAccessFile rafReader = null;
  
  private long lCurrentBytesProcessed = 0;

  /**
   * File position of the '~' that starts the block last found by readBlock
   */
  private long lBlockStart = 0;

  private String sPresentFileName = null;
  
  /**
   * 8 spaces
   */
 private static final String EIGHT_SPACES = "        ";
  
  /**
   * 8 zeroes
   */
  private static final String EIGHT_ZEROES = "00000000";
  
  /**
   * The block size
   */
  private static final int C_BLOCK_SIZE = 660;
 
  /**
   * The max number of consecutive read retries to attempt on a specific file
   */
  private static final int C_MAX_READ_RETRIES     = 100000;
  
  /**
   * End of stream indicator
   */
  private static final int C_EOF = -1;
  
  public DBQueueFileReader()
  {
  }
  
  public void close() 
  {
	  // Makes processFile stop after the current block and makes readBlock stop waiting at EOF.
	  // The connection stays open for processFile to store the position reached; process closes it.
	  bShuttingDown = true;
	  try {
		TGUsersTableHelper.closeAddrefCache();
	} catch (InterruptedException e) {
		ICSLogger.warn("TGUsersTableHelper.closeAddrefCache() interrupted", e);
	}
    ICSLogger.info("All Done");
  }
  
private void closeDBConnection() {
	  try
      {
		  synchronized(C_CON_MUTEX)
		  {
			  // Nulling con lets close() and process() both call this without closing twice.
			  if (con != null)
			  {
				  con.close();
				  con = null;
			  }
		  }
      }
      catch (Exception e)
      {
          // ignored
      }
  }

/**
   * Event feed service properties; loaded in the process method.
   */
  private TGEventFeedServiceProperties serviceProps = null;
  

  /**
   * Get from service properties; set in process method. 
   * e.g. = "TGE Shadow Processor @ " + hostName +":" + tgServiceProperties.getProperty("DaemonPort"); 
   */
  private String componentInstanceId = null;

  /**
   * Get from service properties; set in process method. 
   * e.g. = "TGMS TGE Service @ " + hostName +":" + tgServiceProperties.getProperty("DaemonPort");
   * 
   */
  private String serviceInstanceId = null;
  
  
  /**
   * For the cluster event log. 
   */
  private static String hostName = null;
  
  static 
  {
	  try {
		hostName = InetAddress.getLocalHost().getHostName();
	} catch (Exception e) {
		e.printStackTrace();
		// The fallback keeps the instance ids buildable when the host lookup fails.
		hostName = "localhost";
	}
  }
  
  /**
   * The main processing call.
   * 
   * @param sFileName The name of the file to process
   * @throws FileNotFoundException
   * @throws IOException
   * @throws Exception
   */
  public void process(String sFileName) throws FileNotFoundException, IOException, Exception
  {
      Stopwatch st = new Stopwatch();
      st.start();
      
      // The connection is opened before any file work. The finally block below always closes it,
      // also on failure.
      createDBConnection();
      serviceProps = new TGEventFeedServiceProperties();
      componentInstanceId = "TGE Shadow Processor @ " + hostName +":" + serviceProps.getProperty("DaemonPort");
      serviceInstanceId = "TGMS TGE Service @ " + hostName + ":" + serviceProps.getProperty("DaemonPort");
      // The default is 300000 when the property is missing.
      int cacheReloadInterval=serviceProps.getIntegerPropertyOrDefault("TgUsersCacheReloadInterval", 300000);
      
      // sets the interval for both cache reload and connection close
      TGUsersTableHelper.initAddrefCache(cacheReloadInterval,cacheReloadInterval);
      
	  boolean fileOpened = false;
	  
	  try
	  {
	      // reset the processed byte counter
	      lCurrentBytesProcessed = 0;
	      
	      // remember the fullly qualified name of the file we are processing 
	      sPresentFileName = sFileName;
	      openFile(new File(sFileName));
	      // Set only once the file opened, so closeFile is skipped when openFile threw.
	      fileOpened = true;
	      processFile();
	  }
	  catch (FileNotFoundException fnfe)
	  {
          ICSLogger.warn("Could not open file: " + sFileName + "; waiting 5 seconds before next retry.");
          // The caller does the 5-second wait.
          throw fnfe;
      }
      catch (Exception e)
      {
          ICSLogger.error("Could not process file: " + sFileName, e);
          throw e;
      }
	  finally
      {
          if (fileOpened) {
        	  closeFile();
          }
          closeDBConnection();
      }
	  
	  ICSLogger.info("Elapsed time: " + st.elapsed());
  }
  
  /**
   * Opens the file
   * @return void
   */
  protected void openFile(File fileToProcess) throws FileNotFoundException, Exception
  {
    this.fileToProcess = fileToProcess;
    
    // get the processing day from the file name
    calProcessingDay = getProcessingDayFromFileName();
    
    // the file is open in read-only mode
    rafReader = new RandomAccessFile(fileToProcess, "r");
  }
  
  protected void closeFile()
  {
      try
      {
          if (rafReader != null)
          {
              rafReader.close();
          }
      }
      catch (IOException ioe)
      {
          
      }
  }
  
  /**
   * Processes the already opened file, queuing the events of TG users
   * to the TG event feed
   * @return void
   */
  protected void processFile() throws Exception
  {
    long lLastCheckTime    = System.currentTimeMillis();
    int  nBytesRead        = 0;

    byte[] barrData = new byte[100000];
    long eventCount = 0;
    // worst case we'll lose 15 minutes worth of messages

	try {
	    setFilePointer();

		while ((nBytesRead = readBlock(barrData)) != C_EOF)
		{
			
			// Decoded and re-encoded with the platform default charset. The value object gets the
			// trimmed bytes, without leading or trailing whitespace.
			String s = new String(barrData,0,nBytesRead);
		    s = s.trim();

			// Counts payload bytes only. The 28 framing bytes per block are left out, so after a
			// resume this trails the file position. It is used only for the progress log.
			lCurrentBytesProcessed += nBytesRead;
	
			    if (System.currentTimeMillis() > (lLastCheckTime + (1000 * 60 * 15))) // 15 minutes
			    {
			        ICSLogger.info("" + lCurrentBytesProcessed + " bytes processed of " + rafReader.length() + " total bytes for file: " + sPresentFileName);
			        lLastCheckTime = System.currentTimeMillis();
			        // The checkpoint runs before this block's event is queued. The stored position
			        // already lies past the current block, because readBlock has skipped its
			        // trailer.
			        updateFilePointer();
			    }
	
			    // ignore anything that is too small
			    if (nBytesRead >= C_BLOCK_SIZE-32)
			    {
			    	SRPPostboxValueObject vo = new SRPPostboxValueObject(s.getBytes());
			    	
			    	// only mailbox and postbox events are handled
			    	if (vo.isMailboxEvent() || vo.isPostboxEvent())
			    	{
		        	try {
		        		/*
		        		 * Note that for MBX events and TGEs this only works because of inclusion of
		        		 * sAction check for TGEs; PBX -- not included -- has no action code. 
		        		 */
		        		// handling for deletion events 
		        		if ( ( vo.sAction != null && (vo.sAction.equals("4") || vo.sAction.equals("5"))) ||
		        		        ( vo.sDeletionDate != null && !vo.sDeletionDate.equals("00000000")    && !vo.sDeletionDate.equals("") && !vo.sDeletionDate.equals("        ") ) &&
    	                    ( vo.sDeletionTime != null && !vo.sDeletionTime.equals("00000000")    && !vo.sDeletionTime.equals("") && !vo.sDeletionTime.equals("        ") )
		        		   )
		        		{
		        			ICSLogger.info("");
		        			ICSLogger.info("");
		        			ICSLogger.info("");
		        			ICSLogger.info("");
		        			ICSLogger.info("-------------------------------------------------------------------------------------");
		        			ICSLogger.info("-------------------------------------------------------------------------------------");
		        			ICSLogger.info("Discarding duplicate delete event for remoteSessionID: " + vo.sRemoteSessionID + 
				            		                  " fileId: " + vo.sFileID + " serviceReference: " + vo.sServiceReference + 
				            		                  " status: " + vo.sStatus + " sender: " + vo.sSender + " senderID: " + vo.sSenderID +
				            		                  " receiver: " + vo.sReceiver + " receiverID: " + vo.sReceiverID +
				            		                  " action: " + vo.sAction +  
				            		                  " deletionDate: " + vo.sDeletionDate +
				            		                  " deletiontime: " + vo.sDeletionTime +
				            		                  " eventType: " + (vo.isMailboxEvent()? "MailboxEvent" : "PostboxEvent"));
		        			ICSLogger.info("-------------------------------------------------------------------------------------");
		        			ICSLogger.info("-------------------------------------------------------------------------------------");
		        			ICSLogger.info("");
		        			ICSLogger.info("");
		        		    ICSLogger.info("");
		        			ICSLogger.info("");
		        			// Skips the shutdown check at the end of the loop for this block.
		        			continue;
		        		}

		        		boolean bSendEvent = false;

		        		String sender = null;
		        		String receiver = null;
		        		
		        		if (vo.sSender != null)
		        		{
		        			sender = vo.sSender.trim();
		        		}
		        		if (vo.sReceiver != null)
		        		{
		        			receiver = vo.sReceiver.trim();
		        		}

		        		// check if the sender/receiver is a TG user with TGE subscription has On
		        		if (sender != null && TGUsersTableHelper.isTGUserAddress(sender, con))
		        		{
		        			bSendEvent = true;
		        		}
		        		if (!bSendEvent && receiver != null && TGUsersTableHelper.isTGUserAddress(receiver, con))
		        		{
		        			bSendEvent = true;
		        		}
		        		if (!bSendEvent && TGUsersTableHelper.isTGUser(vo.sSenderID, con))
		        		{
		        			bSendEvent = true;
		        		}
		        		if (!bSendEvent && TGUsersTableHelper.isTGUser(vo.sReceiverID, con))
		        		{
		        			bSendEvent = true;
		        		}

		        		/*
		        		 * If the user id of the sender / receiver is a TG user, except for special TG FIM, 
		        		 * send the event to the shadow processor
		        		 */
		        		if (sender == null)
		        		{
		        			sender = ""; 
		        		}
		        		if (receiver == null)
		        		{
		        			receiver = "";
		        		}
		        		if (bSendEvent)
		        		{
		        			// Applies only to events already chosen for sending. An excluded event
		        			// is neither queued nor logged as dropped. "TRADANET" is checked on
		        			// both sides, the others only on the receiver.
		        			if (!receiver.equals("TRADANET") && !sender.equals("TRADANET") &&
		        					!receiver.equals("BATCHFTP") && !receiver.equals("OWNERSHIP") &&
		        					!receiver.equals("OTX SIGNON") && !receiver.equals("00000000")
		        					)
		        			{
		        			boolean retry = true;
		        			// Retries without limit every 5 s on any Throwable. The shutdown flag
		        			// is not checked here, so close() does not end this loop.
		        			while (retry)
		        			{
		        				try
			            		{
		  	            		   ICSLogger.info("Queuing event to the TGE cluster for remoteSessionID: " + vo.sRemoteSessionID + 
			            		                  " fileId: " + vo.sFileID + " serviceReference: " + vo.sServiceReference + 
			            		                  " status: " + vo.sStatus + " sender: " + vo.sSender + " senderID: " + vo.sSenderID +
			            		                  " receiver: " + vo.sReceiver + " receiverID: " + vo.sReceiverID +
			            		                  " action: " + vo.sAction +
			            		                  " deletionDate: " + vo.sDeletionDate +
			            		                  " deletiontime: " + vo.sDeletionTime +
			            		                  " eventType: " + (vo.isMailboxEvent()? "MailboxEvent" : "PostboxEvent"));
		        				   vo.sComponentInstanceID = componentInstanceId;
		        				   vo.sServiceInstanceID = serviceInstanceId;
			            		   TGEventFeedDelegate.queueEvent("DCTS", vo);
			            		   ICSLogger.info("Current events posted: " + ++eventCount);
			                       retry = false;
			            		}
			            		catch (Throwable t)
			            		{
			            		   ICSLogger.fatal("Could not send event to ICS TG event service. Will attempt to send it again in 5 seconds.", t);
			            		   Thread.sleep( 5 * 1000);  // sleep for 5 sec. and retry
			            		}
		        			}
		        			}
		        		}
		        		else
		        		{
		        			// log some dropped event message. 
		        			ICSLogger.info("Dropping the event bSendEvent: " + bSendEvent + " event: " + vo);
		        		}
		        	} catch (Exception e) {
		        		// wrap the exception and stop processing the file
		        		e.printStackTrace();
		        		// Any failure here ends the file. The reader moves back to the start of this
		        		// block, so the finally block below stores a position that reads it again.
		        		rafReader.seek(lBlockStart);
		        		throw new IOException(e.toString() + " : " + e.getMessage());
		        	}
			    	}
			      }
	        
           if (bShuttingDown)
           {
               break;
           }
		}
	} catch (Exception e) {
		ICSLogger.error("Error occurred in processFile: " + e.getMessage(), e);
		throw e;
	}
	finally {
	    // Runs on errors too. It stores the position after the last block read; a block whose
	    // handling threw is read again on restart.
	    updateFilePointer();
	}
    ICSLogger.info("Total events posted: " + eventCount);    
  }
  
  private void setFilePointer() throws Exception
  {
      // see if we've already recorded this file then
      DBQueueFileTableHelper helper = new DBQueueFileTableHelper();
      String canonicalPath = fileToProcess.getCanonicalPath();
      long lCurrentFilePointer = -1;
      
	  while (true)
	  {
		  try
          {
		      lCurrentFilePointer = helper.getFilePointer(canonicalPath, con);
		      // no match was found
		      if (lCurrentFilePointer == -1)
		      {
		          // file doesn't exist yet in the DB, so insert it starting after the 8 byte header
		          ICSLogger.info("Did not find the file Pointer for: " + fileToProcess.getCanonicalPath() + " in the db");
		          // A file with no stored row starts right after its 8-byte header. The row is
		          // inserted now so that later updates find it.
		          lCurrentFilePointer = 8;
		          helper.insert(canonicalPath, lCurrentFilePointer, con);
		          ICSLogger.info("Inserted new file Pointer for: " + fileToProcess.getCanonicalPath() + " as: " + 8);
		      }
	          else
	          {
	              ICSLogger.info("Found file pointer for: " + fileToProcess.getCanonicalPath() + " as: " + lCurrentFilePointer);
	          }
	          
			  break;
          }
		  catch (SQLException se)
		  {
              // An SQLException whose message contains "io exception" (any case) counts as a lost
              // connection. The code reconnects and retries with no limit. Any other SQLException
              // is rethrown.
              if ((se.getMessage() != null) && (se.getMessage().toLowerCase().indexOf("io exception") != -1))
              {
                  ICSLogger.warn("Got SQLException in the DBQueueFileReade.setFilePointer method.", se);
			      closeDBConnection();
			      createDBConnection();
			      continue;
              }
              ICSLogger.fatal("Got SQLException in the DBQueueFileReade.setFilePointer method.", se);
              throw se;
		  }
	  }



      rafReader.seek(lCurrentFilePointer);
	  ICSLogger.info("Skipping file Pointer for: " + fileToProcess.getCanonicalPath() + " to the position: " + lCurrentFilePointer);
      // Counts the skipped part as processed, e.g. 8 for a new file.
      lCurrentBytesProcessed += lCurrentFilePointer;  
  }
  
  private void updateFilePointer() throws Exception
  {
      DBQueueFileTableHelper helper = new DBQueueFileTableHelper();
      ICSLogger.info("Updating the file pointer for: " + fileToProcess.getCanonicalPath() + "to: " + rafReader.getFilePointer());
	  while (true)
	  {
		  try
          {
	          helper.update(fileToProcess.getCanonicalPath(), rafReader.getFilePointer(), con);
	          break;
          }
		  catch (SQLException se)
		  {
              // Same reconnect rule as in setFilePointer. The position written is the reader's
              // position at the time of this call.
              if ((se.getMessage() != null) && (se.getMessage().toLowerCase().indexOf("io exception") != -1))
              {
                  ICSLogger.warn("Got SQLException in the DBQueueFileReade.updateFilePointer method.", se);
			      closeDBConnection();
			      createDBConnection();
			      continue;
              }
              ICSLogger.fatal("Got SQLException in the DBQueueFileReade.updateFilePointer method.", se);
              throw se;
		  }
	  }
  }
  
  /**
   * Calculates the date the file was written based on the file name. For a
   * file name format of dbresp.DAT.20020219, the processing
   * day would be February 19, 2002
   * @returns Calendar
   */
  protected Calendar getProcessingDayFromFileName() throws IOException
  {
      // The suffix after the last '.', e.g. "20020219", gives year 2002, month 02 and day 19. Hour
      // and the other fields keep the current time. A short or non-numeric suffix throws.
      String sCanonicalFileName   = fileToProcess.getCanonicalPath();
      int    nIndex               = sCanonicalFileName.lastIndexOf('.');
      String sDatePostfix         = sCanonicalFileName.substring(nIndex+1, sCanonicalFileName.length());
      Calendar cal                = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      
      cal.set(Calendar.YEAR ,        Integer.parseInt(sDatePostfix.substring(0, 4)));
      // The day takes every character after position 6, not just two.
      cal.set(Calendar.DATE ,        Integer.parseInt(sDatePostfix.substring(6, sDatePostfix.length())));
      int mon = Integer.parseInt(sDatePostfix.substring(4, 6));
      
      // A month outside 1..12 leaves the current month in place.
      switch (mon)
      {
          case 1:
              cal.set(Calendar.MONTH, Calendar.JANUARY);
              break;
          case 2:
              cal.set(Calendar.MONTH, Calendar.FEBRUARY);
              break;
          case 3:
              cal.set(Calendar.MONTH, Calendar.MARCH);
              break;
          case 4:
              cal.set(Calendar.MONTH, Calendar.APRIL);
              break;
          case 5:
              cal.set(Calendar.MONTH, Calendar.MAY);
              break;
          case 6:
              cal.set(Calendar.MONTH, Calendar.JUNE);
              break;
          case 7:
              cal.set(Calendar.MONTH, Calendar.JULY);
              break;
          case 8:
              cal.set(Calendar.MONTH, Calendar.AUGUST);
              break;
          case 9:
              cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
              break;
          case 10:
              cal.set(Calendar.MONTH, Calendar.OCTOBER);
              break;
          case 11:
              cal.set(Calendar.MONTH, Calendar.NOVEMBER);
              break;
          case 12:
              cal.set(Calendar.MONTH, Calendar.DECEMBER);
              break;
      }
      return cal;
  }
  
  /**
   * Skips the 8 byte file header
   * @throws IOException
   */
  protected void skipFileHeader() throws IOException
  {
      // skip over file header
      rafReader.seek(8);
      // Keeps the byte count in step with the 8-byte seek.
      lCurrentBytesProcessed += 8;
  }
  
  /**
   * Fills the provided buffer with the next block of data.  The
   * buffer will be filled with the contents read from the randomaccessfile
   * and a new String will be constructed from this data.  The buffer
   * must be large enough to hold the next data block, otherwise the constructed
   * String will be corrupted (only a partial result will be returned).  If
   * the buffer is large enough, an exact match of data will be returned.  The
   * fact that the buffer may not have been completely filled is NOT a concern,
   * as the constructed String contains only bytes that were read from 
   * the RandomAccessFile. 
   * @returns The number of bytes placed in the byte array
   */
  protected int readBlock(byte[] barrBuffer) throws IOException, InterruptedException
  {
      int nRecStart = 0;
      int nRecSize = 0;
      int nBytesRead  = 0;
      while (true)
      {
          try
          {
      boolean blockBoundaryNotFound = true;
      // Reads one byte at a time until a '~' turns up. Every other byte is logged and dropped, so
      // damaged data resyncs at the next '~'.
      while (blockBoundaryNotFound)
      {
              // get the tilda
              nRecStart = rafReader.readByte();
  
              // make sure this is a tilda, otherwise skip ahead
              if ((char)nRecStart != '~')
              {
                  // read block boundary was not found
      ICSLogger.warn("ERROR: Block boundary was not found, expected at: " + rafReader.getFilePointer());
      }
              else blockBoundaryNotFound = false;
          }
          }
          catch (EOFException eofe)
          {
              // EOF waits only for a file dated today and only while not shutting down. It sleeps
              // 1 s and then scans again for a '~'. An EOF inside the header bytes below is not
              // caught here and leaves this method as an exception.
              if (isNotCompletelyProcessed() && !bShuttingDown)
              {
                  // the file may still be written to, wait for more data
                  Thread.sleep( 1000 );
                  continue;
              }
  
              return C_EOF;
          }
  
          // seek ahead 7 bytes, then read the 4 byte integer that defines the size
          // of this block, then seek 12 bytes to get to data
          lBlockStart = rafReader.getFilePointer() - 1;
          rafReader.seek(rafReader.getFilePointer()+7);                               // SRPP block start : '~' + some junk bytes : 7 bytes
          nRecSize        = rafReader.readInt();                                      // gives block size
          rafReader.seek(rafReader.getFilePointer()+12);                              // 12 bytes for block header
  
          nBytesRead = rafReader.read(barrBuffer, 0, nRecSize);
          if (nBytesRead == C_EOF)
          {
              // back to the block's '~', so the block is read again whole (or stored unread)
              rafReader.seek(lBlockStart);
              if (isNotCompletelyProcessed() && !bShuttingDown)
              {
                  // we may get some more data so don't break out of the loop
                  Thread.sleep(1000);
                  continue;
              }
              else
              {
                  return C_EOF;
              }
          }
          // else get the last part of the block if it wasn't received in the first read
          else if (nBytesRead < nRecSize)
          {
              int nTries = 0;
              while (nBytesRead != nRecSize)
              {
                  // nTries counts every pass, but only the EOF passes sleep, 100 ms each. So the
                  // longest wait for a block's tail is about 100000 x 0.1 s, roughly 2.8 hours.
                  if (nTries++ == C_MAX_READ_RETRIES)
                  {
                      ICSLogger.error("Reached maximum read retries on file: " + fileToProcess.getCanonicalPath());
                      throw new IOException("Reached maximum read retries on file: " + fileToProcess.getCanonicalPath());
                  }
                  int nNewBytesRead = rafReader.read(barrBuffer, nBytesRead, nRecSize-nBytesRead);
                  if (nNewBytesRead == C_EOF)
                  {
                      Thread.sleep(100);
                      continue;
                  }
  
                  nBytesRead += nNewBytesRead;
              }
          }
  
          rafReader.seek(rafReader.getFilePointer()+4);                       // SRPP block trailer: 4 bytes
          // return once the whole record has been read
          if (nBytesRead>=nRecSize) return nBytesRead;
      }
  }
  
  /**
   * We may be readding a file that is being live feeding data.  Check if we are processing
   * data that was written today.
   */
  protected boolean isNotCompletelyProcessed()
  {
      // Year, month and day of month are compared, in GMT. Any other day means the file is
      // finished and EOF ends it.
      Calendar cal    = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      int nPresentDayOfMonth          = cal.get(Calendar.DATE);
      int nProcessingDayOfMonth       = calProcessingDay.get(Calendar.DATE);
  
      // if not today, then yes it is completely processed
      if (nProcessingDayOfMonth!=nPresentDayOfMonth
          || calProcessingDay.get(Calendar.MONTH) != cal.get(Calendar.MONTH)
          || calProcessingDay.get(Calendar.YEAR) != cal.get(Calendar.YEAR))
      {
          return false;
      }
  
      return true;
  }
  
  /**
   * Initializes the database connection
   */
  protected void createDBConnection() throws Exception
  {
    // The string literal is interned, so every instance locks the same object.
    synchronized ( C_CON_MUTEX )
    {
    	try
	    {
			con = TGUsersTableHelper.initDBConnection();
	    }
    	catch (Exception t)
    	{
    		t.printStackTrace();
    		throw t;
    	}
    }
  }
  
  
  /**
   * Our database connection 
   */
  private String C_CON_MUTEX = "CON_MUTEX";
  private Connection con = null; 

  public static void main(String[] args) throws Exception
  {
      DBQueueFileReader reader = new DBQueueFileReader();
      reader.process(args[0]);
      reader.close();
  }
    
}
