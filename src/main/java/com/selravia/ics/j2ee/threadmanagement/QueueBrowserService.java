/*
 * Runs the queue browser listener as a service. initialize takes the port from its first argument,
 * starts a listener thread that executes run, and waits for that thread. run accepts connections
 * and hands each socket to its own QueueBrowserServiceThread. uninitialize closes the server
 * socket, which ends the accept loop and lets the waiting initialize return.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.service.IService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class QueueBrowserService implements IService, Runnable
{
	public boolean alive() throws ServiceException
	{
		return(true);
	}


	public void initialize(String[] args) throws ServiceException
	{
		try {

			if (args.length < 1)
				throw new ServiceException("Must designate a port to listen upon.");

			nServicePort = Integer.parseInt(args[0]);

			thrSocketListener = new Thread(this);
			thrSocketListener.start();
			// join blocks the caller of initialize until the listener thread ends, which happens
			// only after the server socket is closed or fails to open.
			thrSocketListener.join();
		}
		catch(ServiceException se) {
			ICSLogger.error(0L, "QBRWSRVC", "Received error during initialization of QueueBrowserService.", se);
			throw se;
		}
		catch(Exception e) {
			ICSLogger.error(0L, "QBRWSRVC", "Received error during initialization of QueueBrowserService.", e);
			throw new ServiceException(e.getMessage());
		}
	}


	public void uninitialize() throws ServiceException
	{
		try {
			// This will cause the accept method to throw an I/O exception and
			// break the loop so we can shutdown safely.
			svrSocket.close();
		}
		catch(Exception e) {
			ICSLogger.error(0L, "QBRWSRVC", "Received error during uninitialization of QueueBrowserService.", e);
		}
	}


	public void run()
	{
		Socket sock = null;
		ObjectInputStream is = null;
		ObjectOutputStream os = null;

		try {
			// Allows a backlog of 10 pending connections; failing to bind logs a warning and ends
			// the listener thread.
			svrSocket = new ServerSocket(nServicePort, 10);

			while ((sock = svrSocket.accept()) != null) {
				// Each connection is served on its own thread, so a slow client does not hold up
				// accept.
				QueueBrowserServiceThread t = new QueueBrowserServiceThread(sock);
				t.start();
			}
			notifyAll();
		}
		catch(IOException ioe) {
			ICSLogger.warn(0L, "QBRWSRVC", "Received error during run method of QueueBrowserService.", ioe);
		}
	}

	/**
	 * Static, so the port is shared by every instance in the JVM.
	 */
	public static int nServicePort = 0;
	protected Thread thrSocketListener = null;
	protected ServerSocket svrSocket = null;
}
