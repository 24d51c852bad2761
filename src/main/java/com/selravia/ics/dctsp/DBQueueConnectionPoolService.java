/*
 * Keeps a fixed-size pool of socket connections to the DCTS (DBQueue) listener in two static maps
 * shared by all callers. initialize opens and signs on one connection per index "0" to "n-1", then
 * blocks on a mutex until uninitialize signs off and closes the connections and notifies it.
 * getConnection leases a connection by marking its index in the leased map, pausing 10 ms between
 * scans until one is free; freeConnection clears the mark, and refreshConnection rebuilds a broken
 * connection in place. Every protocol exchange goes through sendMessage, whose fixed 10-byte reply
 * checkResponse hands to DCTSPAck.
 */
package com.selravia.ics.dctsp;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.service.IService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DBQueueConnectionPoolService implements IService
{
	/**
	 * Created with new, so it is a distinct object that only initialize waits on and only
	 * uninitialize notifies.
	 */
	private String mutex = new String("DBQueueConnectionPool Service Mutex");

	/**
	 * Reports the service as alive without inspecting the pool.
	 */
	public boolean alive() throws ServiceException
	{
		return true;
	}

	/**
	 * Runs on the calling thread for the life of the service: it builds the pool and then blocks,
	 * returning only once the wait on the mutex ends. A failure to read the properties is logged
	 * and ends the method before any connection is made and without waiting.
	 */
	public void initialize(String[] args) throws ServiceException
	{
		try
		{
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			String sHost = serviceProps.getProperty("DCTSHost");
			int	nPort = serviceProps.getIntegerProperty("DCTSPort");
			int nPoolSize = serviceProps.getIntegerProperty("DCTSPoolSize");
			// A timeout of 0 makes socket reads wait without limit.
			int nSoTimeout = serviceProps.getIntegerPropertyOrDefault("DCTSSoTimeout", 0);

			ICSLogger.info(0L, "DCCPSRVC", "Initializing DBQueue connection pool. Each connection will be logged here.");

			// Each connection signs on before it is used. One that fails to connect or sign on still
			// enters the pool: the first send on it fails and refreshes it (DCTSPDataSource).
			for (int nIdx = 0; nIdx < nPoolSize; nIdx++) {
				ICSLogger.info(0L, "DCCPSRVC", "Starting to initialize DB Queue connection #" + (nIdx+1) + ".");
				DBQueueConnection dbqueuecon = new DBQueueConnection();
				// For example, "0" for the first connection; the same string keys the pool map and
				// is what freeConnection removes from the leased map.
				dbqueuecon.sConnectionIndex = "" + nIdx;
				try
				{
					dbqueuecon.dbqueueSocket = new Socket(sHost, nPort);
					dbqueuecon.dbqueueSocket.setSoTimeout(nSoTimeout);
					dbqueuecon.sockOut = new BufferedOutputStream(dbqueuecon.dbqueueSocket.getOutputStream());
					dbqueuecon.sockIn = new BufferedInputStream(dbqueuecon.dbqueueSocket.getInputStream());
					// A non-success acknowledgment is turned into an exception so it is logged the
					// same way as a socket failure.
					if (!checkResponse(signOn(dbqueuecon, serviceProps))) {
						ICSLogger.error(0L, "DCCPSRVC", "Received non-zero status from DCTS (DBQUEUE) during sign on.");
						throw new Exception("Received non-zero status from DCTS (DBQUEUE) during sign on.");
					}
					ICSLogger.info(0L, "DCCPSRVC", "Completed initialization of DBQueue connection #" + (nIdx+1) + ".");
				}
				catch(Exception e)
				{
					ICSLogger.error(0L, "DCCPSRVC", "Failed to initialize DBQueue connection #" + (nIdx+1) + ".", e);
				}
				hashmapDBQueueConnections.put(""+nIdx, dbqueuecon);
			}
			ICSLogger.info(0L, "DCCPSRVC", "Completed initialization of DCTS (DBQueue) connection pool. Will now transition to listening for service termination.");

			//
			// Now we wait until told to stop
			//
			synchronized(mutex)
			{
				try
				{
					// A spurious wakeup or an interrupt also ends this wait, after which
					// initialize returns.
					mutex.wait();
				}
				catch (InterruptedException ie) { }
			}

		}
		catch(Exception e)
		{
			ICSLogger.error(0L, "DCCPSRVC", "Received error during initialization of DBQueue connection pool service.", e);
		}
	}

	public void uninitialize() throws ServiceException
	{
		// Used only for log numbering; HashMap values come in no fixed order, so "#1" need not be
		// the connection keyed "0".
		int nIdx = 0;

		try
		{
			ICSLogger.info(0L, "DCCPSRVC", "DBQueue Connection Pool Service is terminating. Un-initializing DB Queue connection pool. Each connection to be closed will be logged here.");

			// Iterate over the pooled DBQueueConnections.
			Collection col = hashmapDBQueueConnections.values();
			Iterator iter = col.iterator();
			while (iter.hasNext()) {
				ICSLogger.info(0L, "DCCPSRVC", "Starting to release DBQueue connection #" + (nIdx+1) + ".");
				DBQueueConnection dbqueuecon = (DBQueueConnection)iter.next();
				if (dbqueuecon != null) {
					// A failed sign-off is logged and the connection is still closed.
					if (!checkResponse(signOff(dbqueuecon))) {
						ICSLogger.error(0L, "DCCPSRVC", "Received non-zero status from DCTS (DBQUEUE) during sign off.");
					}
					closeConnection(dbqueuecon);
				}
				ICSLogger.info(0L, "DCCPSRVC", "Completed release of DBQueue connection #" + (nIdx+1) + ".");
				nIdx++;
			}
			ICSLogger.info(0L, "DCCPSRVC", "Completed service termination of DBQueue connection pool.");

			// Wake the thread waiting in initialize.
			synchronized(mutex)
			{
				mutex.notify();
			}

		}
		catch(Exception e)
		{
			ICSLogger.error(0L, "DCCPSRVC", "Received error during uninitialization of DBQueue connection pool service.", e);
		}

	}

	/**
	 * Scans indexes from 0 upward, so lower indexes are leased first, and loops until one is free;
	 * it returns null only when the pool size cannot be read. An interrupt during the pause is
	 * swallowed and scanning continues.
	 */
	public static DBQueueConnection getConnection()
	{
		DBQueueConnection retVal = null;
		int nAttempts = 0;
		int nPoolSize = 0;

		try
		{
			ICSServiceProperties serviceProps = new ICSServiceProperties();
			// The pool size is reread on every call. It must match the size used in initialize, or
			// indexes with no connection are skipped and the loop continues.
			nPoolSize = serviceProps.getIntegerProperty("DCTSPoolSize");
		}
		catch(Exception e)
		{
			ICSLogger.fatal(0L, "DCCPSRVC", "Attempting to re-establish DBQueue connection for pooled connections but failed to get properties.", e);
			return null;
		}

		while (retVal == null) {
			// Get a connection from the hash map, then add it to the leased hashmap to flag the current leasedness of this connection...
			synchronized (hashmapLeasedConnections)
			{
				for (int nIdx = 0; nIdx < nPoolSize; nIdx++) {
					// The leased map stores null values, so containsKey, not get, tells whether an
					// index is leased.
					if (!hashmapLeasedConnections.containsKey("" + nIdx) && hashmapDBQueueConnections.get("" + nIdx) != null) {
						hashmapLeasedConnections.put(""+nIdx, null);
						retVal = (DBQueueConnection)hashmapDBQueueConnections.get("" + nIdx);
						break;
					}
				}
			}
			// If there are no connections available, pause 10 milliseconds
			try
			{
				if (retVal == null)
					Thread.sleep(10);
				nAttempts++;
				// With the 10 ms pause this logs about every half second of waiting, e.g. after
				// 50, 100, 150 attempts.
				if (nAttempts % 50 == 0) {
					ICSLogger.error(0L, "DCCPSRVC", "" + nAttempts + " unsuccessful attempts to acquire DBQueue connection from pool. The pool may be starved of connections.");
				}
			}
			catch(InterruptedException ie)
			{
			}
		}
		return retVal;
	}

	/**
	 * Each getConnection must be matched by one call here, or that index stays leased and later
	 * callers can spin forever. Removing an index that is not leased does nothing.
	 */
	public static void freeConnection(DBQueueConnection dbqueuecon)
	{
		//Remove the string key in the leased hash map to flag this connection is not immediately leased...
		synchronized (hashmapLeasedConnections)
		{
			hashmapLeasedConnections.remove(dbqueuecon.sConnectionIndex);
		}
	}

	/**
	 * Closes input, output, then socket, nulling each field so a second call skips what is already
	 * closed.
	 */
	public static void closeConnection(DBQueueConnection dbqueuecon) throws IOException
	{
			if (dbqueuecon.sockIn != null) {
				dbqueuecon.sockIn.close();
				dbqueuecon.sockIn = null;
			}
			if (dbqueuecon.sockOut != null) {
				dbqueuecon.sockOut.close();
				dbqueuecon.sockOut = null;
			}
			if (dbqueuecon.dbqueueSocket != null) {
				dbqueuecon.dbqueueSocket.close();
				dbqueuecon.dbqueueSocket = null;
			}
	}

	/**
	 * Holds the leased-map lock throughout, so getConnection and freeConnection wait until the
	 * reconnect ends. The same object is rebuilt, so the caller keeps its lease and index. If
	 * reconnecting fails the error is only logged, and the fields nulled by closeConnection stay
	 * null.
	 */
	public static void refreshConnection(DBQueueConnection dbqueuecon)
	{
		ICSLogger.warn(0L, "DCCPSRVC", "Attempting to re-establish DBQueue connection for pooled connection #" + dbqueuecon.sConnectionIndex + ".");
		synchronized (hashmapLeasedConnections)
		{
			try
			{
				if (!checkResponse(signOff(dbqueuecon))) {
					ICSLogger.error(0L, "DCCPSRVC", "Received non-zero status from DCTS (DBQUEUE) during sign off in refreshConnection method.");
				}
				closeConnection(dbqueuecon);
			}
			catch(Exception e)
			{
				// Failures while signing off or closing the old connection are ignored;
				// the connection is re-created below.
			}

			try
			{
				ICSServiceProperties serviceProps = new ICSServiceProperties();
				String sHost = serviceProps.getProperty("DCTSHost");
				int	nPort = serviceProps.getIntegerProperty("DCTSPort");
				int nSoTimeout = serviceProps.getIntegerPropertyOrDefault("DCTSSoTimeout", 0);
				dbqueuecon.dbqueueSocket = new Socket(sHost, nPort);
				dbqueuecon.dbqueueSocket.setSoTimeout(nSoTimeout);
				dbqueuecon.sockOut = new BufferedOutputStream(dbqueuecon.dbqueueSocket.getOutputStream());
				dbqueuecon.sockIn = new BufferedInputStream(dbqueuecon.dbqueueSocket.getInputStream());
				if (!checkResponse(signOn(dbqueuecon, serviceProps))) {
					ICSLogger.error(0L, "DCCPSRVC", "Received non-zero status from DCTS (DBQUEUE) during sign on in refreshConnection method.");
				}
			}
			catch(Exception e)
			{
				ICSLogger.error(0L, "DCCPSRVC", "Failed to re-establish DBQueue connection for pooled connection #" + dbqueuecon.sConnectionIndex + ".", e);
			}
		}
	}

	private static String signOn(DBQueueConnection dbqueuecon, ICSServiceProperties serviceProps) throws Exception
	{
		DCTSPSignOn SGNON = new DCTSPSignOn(serviceProps.getProperty("DCTSUser"), serviceProps.getProperty("DCTSPassword"));
		return sendMessage(SGNON.toMessage(), dbqueuecon);
	}

	private static String signOff(DBQueueConnection dbqueuecon) throws IOException
	{
		DCTSPSignOff SGNOFF= new DCTSPSignOff();
		return sendMessage(SGNOFF.toMessage(), dbqueuecon);
	}

	/**
	 * Writes with the platform default charset and reads until all 10 bytes of the response have
	 * arrived; end of stream before that is reported as an error.
	 */
	static String sendMessage(String sMessage, DBQueueConnection dbqueuecon) throws IOException
	{
		ICSLogger.debug("DCTS Message [" + sMessage + "]");
		dbqueuecon.sockOut.write(sMessage.getBytes());
		dbqueuecon.sockOut.flush();
		// Each reply is taken to be exactly 10 bytes; any extra bytes stay in sockIn and are read
		// as the start of the next reply.
		byte[] barrResponse = new byte[10];
		int iRead = 0;
		while (iRead < barrResponse.length) {
			int iCount = dbqueuecon.sockIn.read(barrResponse, iRead, barrResponse.length - iRead);
			if (iCount < 0) {
				throw new IOException("End of stream from DCTS (DBQUEUE) before full response was received.");
			}
			iRead += iCount;
		}
		ICSLogger.debug("DCTS Response [" + new String(barrResponse) + "]");

		return new String(barrResponse);
	}

	/**
	 * True only when DCTSPAck parses a status of 0 or 10000000.
	 */
	private static boolean checkResponse(String sResponse)
	{
		DCTSPAck ack = new DCTSPAck(sResponse);
		return ack.getResponse();
	}

	/**
	 * Maps each string index to its connection; filled only by initialize, with failed connections
	 * included.
	 */
	protected static HashMap hashmapDBQueueConnections = new HashMap();
	/**
	 * Holds the keys of leased indexes, with null values, and is also the lock for leasing,
	 * freeing and refreshing.
	 */
	protected static HashMap hashmapLeasedConnections = new HashMap();
}
