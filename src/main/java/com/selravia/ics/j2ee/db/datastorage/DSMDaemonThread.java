/*
 * Handles one client connection: it reads a fixed 64-byte request and then shuts the daemon down,
 * streams one stored record back, or deletes one. run peeks at the first 19 bytes. An exact match
 * with the shutdown string calls DSMDaemon.shutdown, while a READ or DEL prefix passes the stream
 * and the peeked bytes to processDataRequest or processDeleteRequest, which read the rest and
 * parse an 18-character key. Replies are sequences of 2048-byte blocks padded with zero bytes,
 * ending with ENDDATA. run closes the streams and socket once the handler returns or fails, so
 * each thread serves a single request.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;

/************************************************************************************
   The DSMDaemonThread class is responsible for processing requests for a given
   client connection. Requests can be of three types: a request to shutdown the
   service or a request to get or delete a column value.
************************************************************************************/
public class DSMDaemonThread extends Thread
{
   /**
    * Takes ownership of the accepted socket, which run always tries to close before the thread
    * ends; theDaemon is used only when a shutdown request arrives.
    */
   public DSMDaemonThread( DSMDaemon theDaemon, Socket sock )
   {
      this.theDaemon = theDaemon;
      socket = sock;
      this.barrPeekForShutdown = barrPeekForShutdown;
   }

   /************************************************************************************
      Each DaemonThread is responsible for running a single client connection; once the
      client has made his request and it has been processed, this thread dies.
   ************************************************************************************/
   public void run()
   {
      InputStream is = null;
      OutputStream os = null;
      String sInitialMessage = null;
      // Sized to the shutdown string, 19 bytes, so the whole shutdown command arrives in one peek;
      // READ and DEL requests have their remaining bytes read later from the same stream.
      byte[] barrPeekForShutdown = new byte[ C_SHUTDOWN_MESSAGE.length() ];
      try
      {
         is = socket.getInputStream();
         os = socket.getOutputStream();
      }
      catch( IOException ioe )
      {
         // Log error
         ICSLogger.fatal( 0L,LOG_ID
                         ,Thread.currentThread() + ": Encountered I/O Exception in run method of DSMDaemonThread while get I/O streams."
                         ,ioe
                        );
      }
      // Execution reaches here even when getting the streams failed; a null input stream then
      // makes readMessage throw, and the catch below logs that before cleanup runs.
      try
      {
         // readMessage keeps reading until all 19 peek bytes have arrived and returns -1 only if
         // the client closes first; that case is turned into an IOException so the catch below
         // logs it like any other failure.
         int bytesRead = readMessage( is, barrPeekForShutdown, barrPeekForShutdown.length );
         if ( bytesRead == -1 )
         {
            //Client connection has terminated. Terminate this thread.
            ICSLogger.warn( 0L,LOG_ID
                           ,Thread.currentThread() + ": DSMDaemonThread.run exiting loop due to -1 read on socket."
                          );
            throw new IOException( Thread.currentThread() + ": DSMDaemonThread.run exiting loop due to -1 read on socket." );
         }

         // At this point, the client should either send a shutdown message
         // or a request for data at which point data should be returned.
         ICSLogger.debug( 0L,LOG_ID
                         ,Thread.currentThread() + ": Received client connection..."
                        );
         // Decoded with the platform default charset and compared against ASCII literals; a
         // request matching none of the three branches gets no reply, and the connection is simply
         // closed.
         sInitialMessage = new String( barrPeekForShutdown );
         if ( C_SHUTDOWN_MESSAGE.equals( sInitialMessage ) )
         {
            // Log termination
            ICSLogger.warn( 0L,LOG_ID
                            ,Thread.currentThread()
                            + ": DSM Daemon received request to shutdown. The service will now be terminated."
                           );

            // The input stream and socket are closed and set to null here so the cleanup block
            // below skips them; the client is released before the daemon is told to shut down.
            is.close();
            is = null;
            socket.close();
            socket = null;

            // Shut down the daemon
            theDaemon.shutdown();
         }
         else
         if ( sInitialMessage.startsWith(C_READ_MESSAGE) )
         {
            // Create DSM instance, read the data, and send the response
            processDataRequest( is, os, barrPeekForShutdown, sInitialMessage );
         }
         else
         if ( sInitialMessage.startsWith(C_DEL_MESSAGE) )
         {
            processDeleteRequest( is, os, barrPeekForShutdown, sInitialMessage );
         }
      }
      catch( Exception ioe )
      {
         //Log error
         ICSLogger.error( 0L,LOG_ID
                         ,Thread.currentThread() + ": Encountered I/O Exception in run method of DSMDaemon. Request was [" + sInitialMessage + "]"
                         ,ioe
                        );
      }
      // Runs after every outcome caught above, including a completed shutdown, so the connection
      // closes once its single request is handled; a failure while closing is only logged.
      try
      {
         if ( is != null ) is.close();
         if ( os != null ) os.close();
         if ( socket != null ) socket.close();
      }
      catch( IOException sockCloseIOE )
      {
         // Log warning
         ICSLogger.warn( 0L,LOG_ID
                         ,Thread.currentThread()
                           + ": Encountered I/O Exception in run method of DSMDaemon while attempting"
                           + " to close client socket."
                         ,sockCloseIOE
                       );
      }
   }


   /************************************************************************************
      This method processes a data request by opening an input stream and pumping the
      data to the client socket.
   ************************************************************************************/
   private void processDataRequest( InputStream is, OutputStream os, byte[] barrPeekForShutdown
                                   ,String sInitialMessage
                                  ) throws Exception
   {
       // A request is C_INBOUND_BLOCK_SIZE bytes in all, so 64 minus the 19 already peeked leaves
       // 45 to read.
       int nBytesLeftToRead = C_INBOUND_BLOCK_SIZE - barrPeekForShutdown.length;
       byte[] barrToFinishRead = new byte[ nBytesLeftToRead ];
       // 2048 - 4 = 2044 bytes, so a 4-digit length prefix plus one full read exactly fills a
       // 2048-byte block.
       byte[] barrRawData = new byte[C_BLOCK_SIZE - C_READ_MESSAGE.length()];
       // All-zero array used as padding for every outbound block; nothing is ever written into it.
       byte[] barrPadding = new byte[C_BLOCK_SIZE];

       readMessage( is, barrToFinishRead, barrToFinishRead.length );
       // Rebuilds the full 64-character request: READ, an 18-character key at positions 4 to 21,
       // then 42 characters of user number that are trimmed and used only for logging.
       String sTmpBuf = sInitialMessage + new String( barrToFinishRead );
       ICSLogger.debug( 0L,LOG_ID
                        ,Thread.currentThread() + ": Request was [" + sTmpBuf + "]"
                      );
       String sKey = sTmpBuf.substring( C_READ_MESSAGE.length()
                                        ,C_KEY_LEN + C_READ_MESSAGE.length()
                                      );
       String sUserNo = sTmpBuf.substring( C_READ_MESSAGE.length() + C_KEY_LEN, sTmpBuf.length() );
       sUserNo = sUserNo.trim();

       ICSLogger.info( 0L,LOG_ID
                        ,Thread.currentThread() + ": Requested key was [" + sKey + "]"
                      );
       ICSLogger.debug( 0L,LOG_ID
                        ,Thread.currentThread() + ": UserNo was [" + sUserNo + "]"
                      );
       try
       {
          int nBytesRead = 0;
          int nBytesWritten = 0;
          DecimalFormat df = new DecimalFormat("0000");
          ICSDataStore icsds = new ICSDataStore();
          // A false result becomes RecordNotFoundException, so the catch below sends the
          // NORECFOUND block and no BEGINDATA header goes out.
          boolean bVal = icsds.getInstanceByKey(sKey);
          if (bVal == false)
          {
             // Log error
             ICSLogger.warn( 0L,LOG_ID
                           ,Thread.currentThread() + ": Request to get entity [" + sKey
                               + "] failed because the entry was not found."
                          );
             throw new RecordNotFoundException( Thread.currentThread()
                                        + ": Request to get entity [" + sKey
                                        + "] failed because the entry was not found."
                                      );
          }
          DataStorageResult dsr = icsds.select(sKey);
          BufferedInputStream bis = new BufferedInputStream(dsr.getInputStream());
          dsr.close();

          //##############################################################
          //Have the input stream, send down the data item
          //##############################################################
          os.write( C_START_DATA_FEED.getBytes() );
          nBytesWritten += C_START_DATA_FEED.length();
          os.write( sKey.getBytes() );
          nBytesWritten += C_KEY_LEN;
          // The header block is BEGINDATA (9), the 18-character key and 2021 padding bytes,
          // exactly 2048, so nBytesWritten is 2048 when the data loop starts.
          os.write( barrPadding, 0, C_BLOCK_SIZE - C_START_DATA_FEED.length() - C_KEY_LEN );
          os.flush();
          nBytesWritten += C_BLOCK_SIZE - C_START_DATA_FEED.length() - C_KEY_LEN;
          logOutboundConversation( C_START_DATA_FEED + sKey
                                   + new String(barrPadding, 0, C_BLOCK_SIZE - C_START_DATA_FEED.length() - C_KEY_LEN)
                                 );

          boolean bHasLogged = false;
          long lCharCount = 0;
          // Each chunk is sent as a 4-digit zero-padded byte count, e.g. 0100, followed by the
          // bytes themselves; a full 2044-byte read gives 4 + 2044 = 2048 and keeps the output
          // block-aligned. The loop ends when read returns -1.
          while( ( nBytesRead = bis.read( barrRawData ) ) > 0 )
          {
             // Only the first chunk is traced, capped at 110 bytes.
             if ( ! bHasLogged )
             {
                ICSLogger.info( 0L,LOG_ID
                                ,Thread.currentThread()
                                 + ": Data trace ["
                                 + new String( barrRawData, 0, ( ( nBytesRead > 110 ) ? 110 : nBytesRead) )
                                 + "]"
                               );
                bHasLogged = true;
             }
             // Counts data bytes only, without prefixes or padding, for the check against the
             // database count after the loop.
             lCharCount += nBytesRead;
             String sDataLength = df.format(nBytesRead);
             os.write( sDataLength.getBytes() );
             nBytesWritten += sDataLength.length();
             os.write( barrRawData, 0, nBytesRead );
             nBytesWritten += nBytesRead;

             // For debugging purposes
             logOutboundConversation( sDataLength + new String( barrRawData, 0, nBytesRead ) );
             // A short read leaves the output mid-block, so zero bytes are added up to the next
             // 2048 boundary: after the header, a 100-byte read makes nBytesWritten 2048 + 4 + 100
             // = 2152, 2152 % 2048 = 104, and 1944 padding bytes bring the total to 4096.
             if ( nBytesRead < C_BLOCK_SIZE - C_DATA_LENGTH )
             {
                os.write( barrPadding, 0, C_BLOCK_SIZE - nBytesWritten%2048 );
                nBytesWritten += C_BLOCK_SIZE - nBytesWritten%2048;

                // For debugging purposes
                logOutboundConversation( new String( barrPadding, 0, C_BLOCK_SIZE - nBytesWritten%2048 ) );
             }
             os.flush();
          }

          //Verify that the number of characters sent matches the char count in
          //the database.
          boolean bCharCountVerified = verifyCharCount(sKey, lCharCount);
          // On a mismatch both streams are closed and an IOException is thrown; the catch below
          // and the finally block then try to write to the closed stream, ignore any IOException
          // from that, and the exception is rethrown to run, which logs it.
          if ( ! bCharCountVerified )
          {
             os.close();
             is.close();
             throw new IOException( Thread.currentThread() + ": Char count failed verification" );
          }
       }
       catch( RecordNotFoundException rnfe )
       {
          // The not-found reply is a single NORECFOUND block; the return still runs the finally
          // block, so ENDDATA follows it.
          os.write( C_NO_RECORD_FOUND.getBytes() );
          os.write( barrPadding, 0, C_BLOCK_SIZE - C_NO_RECORD_FOUND.length() );
          return;
       }
       catch( IOException ioe )
       {
          try
          {
             // A GENERALFAILURE block is attempted and any error while writing it is ignored; the
             // original exception is rethrown only after the finally block has tried to write
             // ENDDATA.
             os.write( C_GENERAL_FAILURE.getBytes() );
             os.write( barrPadding, 0, C_BLOCK_SIZE - C_GENERAL_FAILURE.length() );
          }
          catch( IOException iosuppress )
          {
          }
          throw ioe;
       }
       finally
       {
          try
          {
             // Every path ends with an ENDDATA block padded to 2048 bytes (7 + 2041), which gives
             // the client a fixed terminator; write errors are ignored here so they cannot replace
             // an exception already in flight.
             os.write( C_END_DATA_FEED.getBytes() );
             os.write( barrPadding, 0, C_BLOCK_SIZE - C_END_DATA_FEED.length() );
             os.flush();

             // For debugging purposes
             logOutboundConversation( C_END_DATA_FEED + new String( barrPadding, 0, C_BLOCK_SIZE - C_END_DATA_FEED.length() ) );
          }
          catch( IOException sup )
          {
          }
       }
  }

   /************************************************************************************
      This method processes a data deletion request by reading the rest of the
      request and deleting the data.
   ************************************************************************************/
   private void processDeleteRequest( InputStream is, OutputStream os, byte[] barrPeekForShutdown
                                      , String sInitialMessage
                                    ) throws Exception
   {
      // Same 64-byte request framing as the read path, but DEL is 3 characters, so the key sits at
      // positions 3 to 20 and is followed by 43 characters of user number, used only for logging.
      int nBytesLeftToRead = C_INBOUND_BLOCK_SIZE - barrPeekForShutdown.length;
      byte[] barrToFinishRead = new byte[ nBytesLeftToRead ];
      byte[] barrRawData = new byte[C_BLOCK_SIZE - C_DEL_MESSAGE.length()];
      byte[] barrPadding = new byte[C_BLOCK_SIZE];

      readMessage( is, barrToFinishRead, barrToFinishRead.length );
      String sTmpBuf = sInitialMessage + new String( barrToFinishRead );
      ICSLogger.debug( 0L,LOG_ID
                        ,Thread.currentThread() + ": Request was [" + sTmpBuf + "]"
                     );
      String sKey = sTmpBuf.substring( C_DEL_MESSAGE.length()
                                       ,C_KEY_LEN + C_DEL_MESSAGE.length()
                                     );
      String sUserNo = sTmpBuf.substring( C_DEL_MESSAGE.length() + C_KEY_LEN, sTmpBuf.length() );
      sUserNo = sUserNo.trim();

      ICSLogger.info( 0L,LOG_ID
                        ,Thread.currentThread() + ": Key was [" + sKey + "]"
                     );
      ICSLogger.debug( 0L,LOG_ID
                        ,Thread.currentThread() + ": UserNo was [" + sUserNo + "]"
                     );
      try
      {
         int nBytesWritten = 0;
         ICSDataStore icsds = new ICSDataStore();
         // Existence is checked before anything is written, so a missing key gets NORECFOUND then
         // ENDDATA with no BEGINDATA block.
         boolean bVal = icsds.getInstanceByKey(sKey);
         if (bVal == false)
         {
            // Log error
            ICSLogger.warn( 0L,LOG_ID
                           ,Thread.currentThread() + ": Request to delete entity [" + sKey
                               + "] failed because the entry was not found."
                          );
            throw new RecordNotFoundException( Thread.currentThread()
                                        + ": Request to delete entity [" + sKey
                                        + "] failed because the entry was not found."
                                      );
         }

         //##############################################################
         // Send the start-of-data header
         //##############################################################
         os.write( C_START_DATA_FEED.getBytes() );
         nBytesWritten += C_START_DATA_FEED.length();
         os.write( sKey.getBytes() );
         nBytesWritten += C_KEY_LEN;
         // The header goes out before the delete is attempted, so the client sees BEGINDATA even
         // when the delete then reports failure.
         os.write( barrPadding, 0, C_BLOCK_SIZE - C_START_DATA_FEED.length() - C_KEY_LEN );
         os.flush();
         nBytesWritten += C_BLOCK_SIZE - C_START_DATA_FEED.length() - C_KEY_LEN;
         logOutboundConversation( C_START_DATA_FEED + sKey
                                  + new String(barrPadding, 0, C_BLOCK_SIZE - C_START_DATA_FEED.length())
                                );

         // getResult picks the status block: SUCCESS padded to 2048 bytes when true, NORECFOUND
         // when false.
         DataStorageResult dsr = icsds.delete(sKey);
         if (dsr.getResult())
         {
            //##############################################################
            // Send confirmation of deletion back
            //##############################################################
            String sSuccess = "SUCCESS";
            os.write( sSuccess.getBytes() );
            os.write( barrPadding, 0, C_BLOCK_SIZE - sSuccess.length() );
            os.flush();

            logOutboundConversation( sSuccess );
         }
         else
         {
             os.write( C_NO_RECORD_FOUND.getBytes() );
             os.write( barrPadding, 0, C_BLOCK_SIZE - C_NO_RECORD_FOUND.length() );
             os.flush();

             logOutboundConversation( C_NO_RECORD_FOUND );
         }
      }
      catch( RecordNotFoundException rnfe )
      {
          // The finally block still appends ENDDATA after this NORECFOUND block.
          os.write( C_NO_RECORD_FOUND.getBytes() );
          os.write( barrPadding, 0, C_BLOCK_SIZE - C_NO_RECORD_FOUND.length() );
          os.flush();
          ICSLogger.debug( 0L,LOG_ID
                           ,Thread.currentThread() + ": RecordNotFoundException encountered in DSMDaemon for deletion request of key ["
                             +sKey
                             +"]"
                         );
      }
      catch( IOException ioe )
      {
          // The IOException is answered with GENERALFAILURE and swallowed after logging, so,
          // unlike processDataRequest, the failure does not reach run; if writing here fails, that
          // new exception propagates once the finally block has run.
          os.write( C_GENERAL_FAILURE.getBytes() );
          os.write( barrPadding, 0, C_BLOCK_SIZE - C_GENERAL_FAILURE.length() );
          os.flush();
          ICSLogger.debug( 0L,LOG_ID
                           ,Thread.currentThread() + ": IOException encountered in DSMDaemon for deletion request of key ["
                             +sKey
                             +"]"
                         );
      }
      finally
      {
         try
         {
            // Appends the same ENDDATA terminator as the read path on every outcome, ignoring
            // write errors.
            os.write( C_END_DATA_FEED.getBytes() );
            os.write( barrPadding, 0, C_BLOCK_SIZE - C_END_DATA_FEED.length() );
            os.flush();

            // For debugging purposes
            logOutboundConversation( C_END_DATA_FEED + new String( barrPadding, 0, C_BLOCK_SIZE - C_END_DATA_FEED.length() ) );
         }
         catch( IOException sup )
         {
         }
      }
  }

  /***************************************************************************
     The readMessage method reads the input stream to fill the block with the
     specified amount of data. NOTE: the correct size MUST be specified:
     if no more data is available, we will loop forever!
  ***************************************************************************/
  private int readMessage( InputStream is, byte barr[], int nSize ) throws IOException
  {
      // The first read fills from offset 0, and the loop keeps reading into the unfilled tail
      // until at least nSize bytes are in. Callers pass nSize equal to barr.length, so a result
      // other than -1 is exactly that length; -1 means the stream ended before the buffer was
      // full.
      int nBytesRead = is.read( barr );
      if ( nBytesRead == -1 )
      {
         // Propagate the -1 back to the caller.
         return nBytesRead;
      }

      int nNewBytesRead = 0;
      while( nBytesRead < nSize )
      {
         nNewBytesRead = is.read( barr, nBytesRead, barr.length - nBytesRead );
         if ( nNewBytesRead == -1 )
         {
            // Client connection has terminated. Terminate this thread.
            return nNewBytesRead;
         }
         nBytesRead += nNewBytesRead;
      }
      return nBytesRead;
  }


  /***************************************************************************
     This is just a utility method used to log all outbound conversations to
     the client for debugging purposes.
  ***************************************************************************/
  private void logOutboundConversation( String s )
  {
     ICSLogger.debug( 0L,LOG_ID
                      ,Thread.currentThread() + ": [" + s + "]"
                    );
  }

  /**
   * Compares the streamed byte count with the count ICTable returns for the key. It returns true
   * on a match and also when getCharCount returns false, so a count that cannot be confirmed lets
   * the transfer pass; it returns false on a mismatch or if ICTable throws.
   */
  private boolean verifyCharCount( String sKey, long lCharCnt )
  {
     boolean bCharCountMatches = false;
     try
     {
        ICTable icTbl = new ICTable();
        if ( icTbl.getCharCount( sKey ) )
        {
           // icTbl.lCharCount is read only after getCharCount has returned true.
           bCharCountMatches = ( icTbl.lCharCount == lCharCnt );
           if ( bCharCountMatches )
           {
              ICSLogger.info( 0L,LOG_ID
                              ,Thread.currentThread()
                                + ": Verified char count as "
                                + lCharCnt
                                + " for key "
                                + sKey
                            );
           }
           else
           {
              ICSLogger.fatal( 0L,LOG_ID
                               ,Thread.currentThread()
                                 + ": Char count verification failed for key "
                                 + sKey
                                 + "; DB had "
                                 + icTbl.lCharCount
                                 + " while data had "
                                 + lCharCnt
                             );
           }
        }
        else
        {
           ICSLogger.info( 0L,LOG_ID
                           ,Thread.currentThread()
                             + ": Char count was not able to be confirmed for key "
                             + sKey
                         );
           bCharCountMatches = true;
        }
     }
     catch( Exception e )
     {
        ICSLogger.fatal( 0L,LOG_ID
                         ,Thread.currentThread()
                           + ": Encountered error during verification of char count for key "
                           + sKey
                         ,e
                       );
     }
     return bCharCountMatches;
  }

  /**
   * Set to null in run after a shutdown request closes it, so the cleanup step skips it.
   */
  protected Socket socket = null;
  protected byte[] barrPeekForShutdown = null;
  /**
   * Used only to call shutdown when the shutdown message arrives.
   */
  private DSMDaemon theDaemon = null;

  /* DSMDAEMN constants*/
  private final static String LOG_ID              = "DSMDAEMN";
  /**
   * Its length, 19, sets the size of the first read for every request.
   */
  private final static String C_SHUTDOWN_MESSAGE  = "SHUTDOWN_DSM_DAEMON";
  private final static String C_READ_MESSAGE      = "READ";
  private final static String C_DEL_MESSAGE       = "DEL";
  /**
   * Every request is exactly this many bytes: the peek plus the remainder read by the handlers.
   */
  private final static int C_INBOUND_BLOCK_SIZE   = 64;
  /**
   * Width of the decimal length prefix before each data chunk; four digits cover the largest chunk
   * of 2044 bytes.
   */
  private final static int C_DATA_LENGTH          = 4;
  /**
   * Keys take exactly 18 characters, both in requests and in the BEGINDATA header.
   */
  protected final static int C_KEY_LEN            = 18;
  /**
   * Size of every outbound block; the padding step in the data loop uses the same value written as
   * the literal 2048.
   */
  private final static int C_BLOCK_SIZE           = 2048;
  /**
   * Each of these words opens its own 2048-byte block padded with zero bytes.
   */
  protected final static String C_START_DATA_FEED = "BEGINDATA";
  protected final static String C_END_DATA_FEED   = "ENDDATA";
  protected final static String C_NO_RECORD_FOUND = "NORECFOUND";
  protected final static String C_GENERAL_FAILURE = "GENERALFAILURE";
}
