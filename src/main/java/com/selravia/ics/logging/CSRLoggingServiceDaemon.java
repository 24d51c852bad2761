/*
 * Accepts TCP connections on a configured host and port and hands each one to a
 * CSRLoggingServiceDaemonThread, which reads serialized logging messages from it. Threads are
 * tracked in two shared static lists: arrlistThreadPool holds every thread the accept loop has
 * started, and arrlistAvailableThreads holds the idle ones that have parked themselves. For each
 * connection the loop either starts a new thread or reuses an idle one. initialize sets the static
 * configuration and runs the loop on its own thread, while uninitialize connects to the same
 * address and sends a message flagged for shutdown.
 */
package com.selravia.ics.logging;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.service.IService;

import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * A socket based daemon listener for CSR logging.
 * 
 */
public class CSRLoggingServiceDaemon implements IService, Runnable
{
    /**
     * Constructor for the daemon itself
     * 
     * @throws Exception
     */
    public CSRLoggingServiceDaemon() throws Exception
    {}
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        Socket socket = null;
        CSRLoggingServiceDaemonThread t = null;
        try
        {
            // Listen on the socket for incoming objects published to it
            CSRLoggingServiceDaemon.bAlive = true;
            // Binds with a fixed backlog of 300 on the configured host; a bind failure lands in
            // the outer catch, is kept in runError and ends run, and initialize then rethrows it.
            sockListener = new ServerSocket(CSRLoggingServiceDaemon.port, 300, InetAddress.getByName(CSRLoggingServiceDaemon.host));
            
            while (true)
            {
                try
                {
                    socket = null;
                    socket = sockListener.accept();
                    // Reads on the accepted socket time out after 30 seconds (30000 ms), and with
                    // linger off, close returns at once.
                    socket.setSoTimeout(1000 * 30);
                    socket.setSoLinger(false, 0);
                }
                catch (SocketException se)
                {
                    if (socket != null)
                    {
                        // Accept succeeded but the client connection failed; drop it and keep
                        // listening
                        try
                        {
                            socket.close();
                        }
                        catch (Exception ce)
                        {
                        
                        }
                        continue;
                    }
                    
                    // The listener has gone - wait until every pooled thread
                    // is idle, then stop them all
                    while (true)
                    {
                        synchronized (CSRLoggingServiceDaemon.arrlistAvailableThreads)
                        {
                            if (CSRLoggingServiceDaemon.arrlistAvailableThreads.size() == CSRLoggingServiceDaemon.arrlistThreadPool.size())
                            {
                                break;
                            }
                        }
                        
                        // Polls every 250 ms; a thread still serving a client keeps the idle count
                        // below the pool size until it has parked itself.
                        Thread.sleep(250);
                    }
                    
                    synchronized (CSRLoggingServiceDaemon.arrlistAvailableThreads)
                    {
                        for (int n = 0; n < CSRLoggingServiceDaemon.arrlistAvailableThreads.size(); n++)
                        {
                            t = (CSRLoggingServiceDaemonThread) CSRLoggingServiceDaemon.arrlistAvailableThreads.get(n);
                            // Interrupting a parked thread breaks it out of wait, so it closes its
                            // channel and leaves its run loop.
                            t.interrupt();
                        }
                        
                        // Returning ends run, and the finally block then clears bAlive.
                        return;
                    }
                }
                
                t = null;
                
                // Because of <= the pool can reach maxthreads + 1: with the default 50, a thread
                // is started while the pool holds 0 to 50, so it stops growing at 51.
                if (CSRLoggingServiceDaemon.arrlistThreadPool.size() <= CSRLoggingServiceDaemon.maxthreads)
                {
                    // The new thread begins reading the socket at once.
                    t = new CSRLoggingServiceDaemonThread(this, socket);
                    t.start();
                    CSRLoggingServiceDaemon.arrlistThreadPool.add(t);
                }
                else
                {
                    // The thread pool maximum has been reached,
                    // so spin until a pooled thread frees up
                    while (t == null)
                    {
                        synchronized (CSRLoggingServiceDaemon.arrlistAvailableThreads)
                        {
                            if (CSRLoggingServiceDaemon.arrlistAvailableThreads.size() != 0)
                            {
                                // Takes the thread that parked earliest, since idle threads are
                                // appended at the end.
                                t = (CSRLoggingServiceDaemonThread) CSRLoggingServiceDaemon.arrlistAvailableThreads.remove(0);
                            }
                            else
                            {
                                // This sleep happens while the list lock is held, so a thread
                                // trying to park itself waits out each 10 ms pause.
                                Thread.sleep(10);
                            }
                        }
                        
                        if (t != null)
                        {
                            t.setDaemon(this);
                            t.setSocket(socket);
                            
                            // A parking thread adds itself to the list and calls wait inside its
                            // own monitor, so this block cannot run until that wait has released
                            // the monitor; the notify is not lost, and the new socket is already
                            // set when the thread wakes.
                            synchronized (t)
                            {
                                t.notify();
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // initialize reads this after join and rethrows it.
            runError = e;
            e.printStackTrace();
        }
        finally
        {
            CSRLoggingServiceDaemon.bAlive = false;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.selravia.ics.service.IService#alive()
     */
    public boolean alive() throws ServiceException
    {
        // Reports the static flag that run sets on start and clears in its finally block.
        return CSRLoggingServiceDaemon.bAlive;
    }
    
    /*
     * (non-Javadoc)
     * @see com.selravia.ics.service.IService#initialize(java.lang.String[])
     */
    public void initialize(String[] args) throws ServiceException
    {
        try
        {
            // args holds host, port, backlog and maximum thread count in that order; a shorter
            // array throws here or below, and that is turned into a ServiceException.
            ICSLogger.info("Starting CSR Logging Service Daemon service on IP " + args[0] + " port " + args[1] + " and backlog of " + args[2]);
            CSRLoggingServiceDaemon daemon = new CSRLoggingServiceDaemon();
            CSRLoggingServiceDaemon.host = args[0];
            CSRLoggingServiceDaemon.port = Integer.parseInt(args[1]);
            CSRLoggingServiceDaemon.backlog = Integer.parseInt(args[2]);
            CSRLoggingServiceDaemon.maxthreads = Integer.parseInt(args[3]);
            Thread t = new Thread(daemon);
            t.start();
            // join makes initialize block until the accept loop ends, whether through the listener
            // closing or an error.
            t.join();
            if (daemon.runError != null)
            {
                throw daemon.runError;
            }
        }
        catch (Throwable t)
        {
            // Only the message of the failure is carried into the ServiceException.
            throw new ServiceException(t.getMessage());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.selravia.ics.service.IService#uninitialize()
     */
    public void uninitialize() throws ServiceException
    {
        try
        {
            ICSLogger.info("Shutting down CSR Logging Service Daemon service on IP " + CSRLoggingServiceDaemon.host + " port " + CSRLoggingServiceDaemon.port +
                " and backlog of " + CSRLoggingServiceDaemon.backlog);
           
            // Create a shutdownable CSRLoggingMessage
            CSRLoggingMessage       msg = new CSRLoggingMessage();
            msg.setShutdown(true);
            
            // Connects as an ordinary client: the accept loop hands this socket to a pool thread,
            // which sees the flag, closes the connection and leaves its loop.
            Socket ksock = new Socket(host, port);
                     
            ObjectOutputStream oos = new ObjectOutputStream(ksock.getOutputStream());
            oos.writeObject(msg);
            oos.flush();
            oos.close();
            
            ksock.close();
        }
        catch (Throwable t)
        {
            throw new ServiceException(t.getMessage());
        }
    }
    
    /**
     * Closes the listening socket
     */
    protected void shutdown()
    {
        try
        {
            // Closing the listener makes a blocked accept throw SocketException with socket still
            // null, which takes the stopping branch in run.
            sockListener.close();
        }
        catch (Throwable t)
        {
        
        }
    }
    private String                  mutex = new String("CSRLoggingServiceDaemon Service Mutex");
    protected static final String   C_SHUTDOWN_MESSAGE = "SHUTDOWN_CSRLOGGING_DAEMON";
    private ServerSocket            sockListener = null;
    private Exception               runError = null;
    private static String           host = null;
    private static int              port = 0;
    private static int              backlog = 15;
    private static int              maxthreads = 50;
    private static String           config = null;
    /**
     * Static, so alive answers for whichever instance ran the accept loop.
     */
    private static boolean          bAlive = false;
    /**
     * Every thread started by the accept loop, idle or busy; only added to in the shown code.
     */
    protected static ArrayList      arrlistThreadPool = new ArrayList();
    /**
     * Idle threads waiting for a socket; guarded by its own monitor by both the daemon and the
     * threads.
     */
    protected static ArrayList      arrlistAvailableThreads = new ArrayList();
    protected static CSRLoggingService				handler = null;
}
