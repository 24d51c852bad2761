package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.service.IService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class LogBrowserService implements IService, Runnable
{
	public LogBrowserService() { }

	/**
	 * Initializes the service.
	 * Expects args to contain one entry; the port to listen upon for inbound commands.
	 */
	public void initialize(String[] args) throws ServiceException
	{
		try
		{
			// A null args array throws NullPointerException, which the generic catch wraps in a
			// ServiceException carrying its message.
			if ( args.length < 1 )
				throw new ServiceException("Must designate a port to listen upon.");

			nServicePort = Integer.parseInt(args[0]);
			thrSocketListener = new Thread(this);
			thrSocketListener.start();
			// join blocks initialize until the listener thread ends, which only happens once
			// accept fails, for example after uninitialize closes the socket.
			thrSocketListener.join();
		}
		catch ( ServiceException se )
		{
			ICSLogger.error(0L, "LBRWSRVC",
				"Received error during initialization of LogBrowserService.", se );
			throw se;
		}
		catch ( Exception e )
		{
			ICSLogger.error(0L, "LBRWSRVC",
				"Received error during initialization of LogBrowserService.", e );
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Uninitializes the service.
	 */
	public void uninitialize() throws ServiceException
	{
		try
		{
			// Closing the server socket makes the pending accept throw, which ends run. If run has
			// not yet created the socket, the resulting exception is swallowed.
			this.svrSocket.close();
		}
		catch ( Exception e ) { /* swallow method */ }
	}

	/**
	 * Always reports the service as alive.
	 */
	public boolean alive() throws ServiceException
	{
		return true;
	}

	/**
	 * Listener thread started by initialize; accepts connections and hands
	 * each one to a LogBrowserServiceThread.
	 */
	public void run()
	{
		Socket sock = null;
		try
		{
			svrSocket = new ServerSocket(nServicePort, 10);
			// accept never returns null, so the loop only ends through an IOException.
			while ( (sock = svrSocket.accept()) != null )
			{
				// Each connection gets its own thread, so the listener goes straight back to
				// accept.
				LogBrowserServiceThread process = new LogBrowserServiceThread(sock);
				process.start();
			}
			this.notifyAll();
		}
		catch ( IOException ioe )
		{
			ICSLogger.warn(0L, "LBRWSRVC",
				"Received error during run method of LogBrowserService.", ioe );
		}
	}

	protected Thread thrSocketListener = null;
	protected ServerSocket svrSocket = null;
	/**
	 * This field is static, so all instances share the last port parsed.
	 */
	public static int nServicePort = 0;
}
