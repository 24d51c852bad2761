package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.db.TGUsersTableHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Daemon that is used to invoke the DBQueueFileReader thread. Takes in a start file directory as input parameter.<br>
 * <br>
 * In addition, it also listens on the "listen port" for signals to invoke specific processes.<br>
 * <br>
 * 
 * Supported signals are:<br>
 * "CACHERLD"<br>
 * - Use to trigger refresh of TGUsersTableHelper address cache.<br>
 * "SHUTDOWN"<br>
 * - Shuts down DBQueueFileReader and returns "DONE" upon completion.
 */
public class DBQueueShadowProcessor extends Thread
{

   private static final String C_SHUTDOWN_ARG = "-stop";
   private static final String C_SHUTDOWN     = "SHUTDOWN";
   private static final String C_CACHERELOAD  = "CACHERLD";
   private static final String C_DONE         = "DONE";

   /** Directory to start for message files */
   private String              sStartFile     = null;

   public static void main(String[] args)
   {
      try
      {
         // Create Object to initiate Bean
         DBQueueShadowProcessor t = new DBQueueShadowProcessor();

         // Check for start file
         if (args.length > 0)
         {
            String firstArg = args[0];
            if (firstArg.equalsIgnoreCase(C_SHUTDOWN_ARG))
            {
               // perform shutdown
               shutdown();
               return;
            }
            t.sStartFile = args[0];
         }

         if (args.length == 0)
         {
            System.err
                  .println("Starting directory must be stated in the command line option. This will now exit.");
            return;
         }

         // Invoke thread
         t.start();
         Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
         System.err.println("DBQueueShadowProcessor started at: "
               + today.getTime());
      } catch (Throwable t)
      {
         t.printStackTrace();
      }
   }

   protected static void shutdown()
   {
      // Shutdown process. Send shutdown signal to the running daemon and
      // print its response to stderr
      Socket sock = null;
      OutputStream os = null;
      InputStream is = null;
      boolean shutdownRespReceived = false;
      try
      {

         System.err.println("Initiating shutdown of daemon...");

         // Acquire listen port
         TGEventFeedServiceProperties serviceProps = new TGEventFeedServiceProperties();
         int nPort = serviceProps.getIntegerProperty("DaemonPort");

         // Initiate port connection
         sock = new Socket("localhost", nPort);
         sock.setSoTimeout(600000); // Timeout of 10 minutes
         os = sock.getOutputStream();
         os.write(C_SHUTDOWN.getBytes());
         os.flush();

         System.err.println("Shutdown signal sent to daemon.");

         // Wait for response
         is = sock.getInputStream();
         byte[] barrBuffer = new byte[4];
         int respSize = is.read(barrBuffer);
         String resp = new String(barrBuffer);

         System.err.println("Response from daemon: " + resp);
         if ((respSize == 4) && (resp.equals(C_DONE)))
         {
            System.err.println("Daemon sutdown completed successfully. ");
            shutdownRespReceived = true;
         }
      } catch (Throwable t)
      {
         System.err
               .println("Error encountered during shutdown of daemon...");
         t.printStackTrace();
      } finally
      {
         closeSocketResources(is, os, sock);
         if (shutdownRespReceived == false)
         {
            System.err
                  .println("Daemon didn't return shutdown response. Please kill process to terminate.");
         }
      }
   }

   /**
    * Performs the initialization tasks necessary for this thread to run. Invokes DBQueueFileReaderThread and waits for call to
    * shutdown daemon.
    */
   @Override
   public void run()
   {
      DBQueueFileReaderThread threadFileReader = null;
      ServerSocket serverSock = null;
      Socket sock = null;
      InputStream is = null;
      boolean shutdown = false;
      try
      {
         // Invoke file reader
         threadFileReader = new DBQueueFileReaderThread(sStartFile);
         threadFileReader.start();

         TGEventFeedServiceProperties serviceProps = new TGEventFeedServiceProperties();
         int nPort = serviceProps.getIntegerProperty("DaemonPort");

         // Initiate server socket connection on localhost, where the -stop signal is sent from
         serverSock = new ServerSocket(nPort, 50, InetAddress.getByName("localhost"));

         // Accept connections intiated on port
         for (;;)
         {
            int nBytesRead = 0;
            sock = serverSock.accept();
            System.err.println("Daemon received signal ...");
            try
            {
               /*
                * Read incoming signal. Signal will be a string that is 8 bytes in length. Valid signals are: CACHERLD -
                * Cache reload SHUTDOWN - daemon shutdown.
                */
               byte[] barrBuffer = new byte[8];
               sock.setSoTimeout(1000);
               is = sock.getInputStream();
               nBytesRead = is.read(barrBuffer);
               String command = new String(barrBuffer);

               if (nBytesRead == 8)
               {
                  if (C_SHUTDOWN.equals(command))
                  {
                     System.err.println("Shutdown of daemon commencing...");
                     // Shutdown thread
                     shutdown = true;
                     break;
                  } else if (C_CACHERELOAD.equals(command))
                  {
                     // Execute refresh of addref cache
                     System.err.println("TGUsersTableHelper.refreshAddrefCache() commencing...");
                     TGUsersTableHelper.refreshAddrefCache();
                     System.err.println("TGUsersTableHelper.refreshAddrefCache() done");
                     writeSocketResponse(sock);
                  }
               }
            } catch (IOException ioe)
            {
               System.err.println("Error encountered while reading daemon signal...");
               ioe.printStackTrace();
            } finally
            {
               if (shutdown == false)
               {
                  closeSocketResources(is, null, sock);
               }
            }

         }

      } catch (IOException ioe)
      {
         System.err
               .println("Error encountered during startup of DBQueueShadowProcessor daemon thread...");
         ioe.printStackTrace();
      } catch (Exception e)
      {
         System.err
               .println("Error encountered during startup of DBQueueShadowProcessor daemon thread...");
         e.printStackTrace();
      } finally
      {
         try
         {
            // Ensure reader is closed
            System.err.println("Shutdown of reader commencing...");
            threadFileReader.close();

            if (shutdown == true)
            {
               writeSocketResponse(sock);
               closeSocketResources(is, null, sock);
            }

            System.err.println("Closing listener socket...");
            serverSock.close();
            System.err.println("Shutdown completed.");
         } catch (Exception ignore)
         {
         }
      }
   }

   private static void closeSocketResources(InputStream is, OutputStream os,
         Socket sock)
   {
      if (is != null)
      {
         try
         {
            is.close();
         } catch (Exception ignore)
         {
         }
      }
      if (os != null)
      {
         try
         {
            os.close();
         } catch (Exception ignore)
         {
         }
      }
      if (sock != null)
      {
         try
         {
            sock.close();
         } catch (Exception ignore)
         {
         }
      }

   }

   private void writeSocketResponse(Socket sock) throws IOException
   {
      OutputStream os = null;
      try
      {
         os = sock.getOutputStream();
         os.write(C_DONE.getBytes());
         os.flush();
         System.err.println("Response posted on Socket");
      } finally
      {
         closeSocketResources(null, os, null);
      }
   }
}
