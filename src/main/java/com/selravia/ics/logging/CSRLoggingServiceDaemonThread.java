/*
 * Serves one client connection at a time for the daemon: reads CSRLoggingMessage objects from the
 * socket and passes each to the CSRLoggingService registered under the message's system name, or
 * under "Default" when there is none. When the client closes its end, the thread adds itself to
 * the daemon's idle list and waits; the daemon reuses it by setting a new socket and notifying it.
 * A shutdown message, an interrupt while parked, or any other exception ends the thread.
 */
package com.selravia.ics.logging;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

/**
 * A single user thread for marshalling CSR logging messages
 * 
 */
public class CSRLoggingServiceDaemonThread extends Thread
{
    public CSRLoggingServiceDaemonThread(CSRLoggingServiceDaemon theDaemon, Socket sock)
    {
       setDaemon(theDaemon);
       setSocket(sock);
    }
    
    protected void setDaemon(CSRLoggingServiceDaemon theDaemon)
    {
        this.theDaemon = theDaemon;
    }
    
    protected CSRLoggingServiceDaemon getDaemon()
    {
        return this.theDaemon;
    }
    
    protected void setSocket(Socket sock)
    {
       socket = sock;
    }
   
    protected Socket getSocket()
    {
      return socket;
    }
    
    /*
     * Reads logging messages from the socket and hands them to the
     * matching logging service; pools itself when the client is done
     */
    public void run()
    {
       ObjectInputStream ois = null;
       CSRLoggingMessage msg = null;
       CSRLoggingService logger = null;
       
       while (true)
       {
        try
        {
            // A new object stream is opened on every pass, so a stream header is read before each
            // message, and after a wake this picks up the newly set socket.
            ois = openMessageStream(socket.getInputStream());
            
            // Read the CSRLoggingMessage instance
            msg = (CSRLoggingMessage)ois.readObject();
            
            // This could be a shutdown message
            if (msg.isShutdown())
            {
                closeChannel(ois, socket);    
                break;
            }
            else
            {
                logger = null;
                
                if (msg.getSystem() == null)
                {
                    logger = (CSRLoggingService)CSRLoggingService.hashMapLoggingServices.get("Default");
                }
                else
                {
                    logger = (CSRLoggingService) CSRLoggingService.hashMapLoggingServices.get(msg.getSystem());
                }
                
                // A system with no registered service leaves logger null, and the resulting
                // exception ends this thread through the generic catch.
                logger.schedule(msg);
            }
        }
        catch (EOFException eofe)
        {
            // End of stream means the client closed its end of the connection.
            closeChannel(ois, socket);    
            // We had a read that finished normally - so pool ourselves
            synchronized (this)
            {
                synchronized (CSRLoggingServiceDaemon.arrlistAvailableThreads)
                {
                    CSRLoggingServiceDaemon.arrlistAvailableThreads.add(this);
                }
                
                try
                {
                    // The daemon's notify arrives only after it has set a new socket, which the
                    // next pass then reads.
                    wait();
                }
                catch (InterruptedException ie)
                { 
                    closeChannel(ois, socket);
                    break;
                }
            }
        }
        catch (Exception ioe)
        {
            // This also catches the 30-second read timeout the daemon sets on each socket.
            ioe.printStackTrace();
            closeChannel(ois, socket);
            break;
        }
       }
    }
    
    private ObjectInputStream openMessageStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                if (!CSRLoggingMessage.class.getName().equals(desc.getName()))
                {
                    // Only CSRLoggingMessage itself is resolved; any other class in the stream
                    // fails the read, which ends this thread.
                    throw new InvalidClassException(desc.getName(), "Unexpected class in logging stream");
                }
                return super.resolveClass(desc);
            }
        };
    }
    
    private void closeChannel(ObjectInputStream ois, Socket socket)
    {
        try
        {
            // Close the socket and the ObjectInputStream
            if (ois != null)
            {
                ois.close();
            }

            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException innerioe)
        {
            innerioe.printStackTrace();
        }
    }
    
    /**
     * Replaced by the daemon when this thread is reused, and read again by run after each wake.
     */
    protected Socket            socket = null;
    private CSRLoggingServiceDaemon theDaemon = null;
}
