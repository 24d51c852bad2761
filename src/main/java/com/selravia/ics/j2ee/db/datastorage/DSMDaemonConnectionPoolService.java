/*
 * Keeps a static pool of socket connections to DSMDaemon listeners on other managed servers and
 * leases them out one at a time. initialize builds the pool from host, port and ID triples, then
 * blocks until uninitialize closes every connection and wakes it. Callers pair getConnection with
 * freeConnection. A lease is simply the connection's key being present in
 * hashmapLeasedConnections. That map's monitor also guards lease checks and the closing of old
 * streams in refreshConnection.
 */
package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.service.IService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages connections to DSMDaemon servers. 
 *
 */
public class DSMDaemonConnectionPoolService implements IService {
	
	private String mutex = new String("DSMDaemonConnectionPool Service Mutex");
	

	public boolean alive() throws ServiceException {
		return true;
	}

	/* args[0] is the number of connections per server, followed by
	 * host, port and managed server id triples used to create the connection pool.
	 */
	public void initialize(String[] args) throws ServiceException {
		try {
			// If the property is unset this is null, equalsIgnoreCase(null) is false, and no peer
			// is skipped.
			String managedServerID = System.getProperty(C_MANAGEDSERVERID);
			int nArgsLen = args.length;
			int nPeers = (nArgsLen - 1)/3;
			int nTtlCons = Integer.parseInt(args[0]);
			ICSLogger.info(0L, "DSCPSRVC", "Initializing DSMDaemon connection pool. Each connection will be logged here.");
			// Steps by three over the triples after args[0]; for {"2","hostA","9000","1"}, nIdx=1
			// reads indices 1 to 3, then 4 fails the test 4<3 and the loop ends.
			for(int nIdx=1;nIdx<nArgsLen-1;nIdx++, nIdx++, nIdx++){
				String host = args[nIdx];
				int port = Integer.parseInt(args[nIdx+1]);
				String msid = args[nIdx+2];
				if (msid.equalsIgnoreCase(managedServerID)) continue;  // Bypass creating pool for the local managed server
				// Creates nTtlCons connections per peer with indices 0 to nTtlCons-1, keyed e.g.
				// "1-0" and "1-1" for ID "1".
				for(int innerIdx=0;innerIdx<nTtlCons;innerIdx++){
					DSMDaemonConnection dsmdcon = new DSMDaemonConnection();
					dsmdcon.host = host;
					dsmdcon.port = port;
					dsmdcon.sManagedServerID = msid;
					dsmdcon.sConnectionIndex = "" + innerIdx; 
					try{
						// If the Socket constructor throws, all three connection fields stay null,
						// which is exactly the case where getConnection reconnects on first lease.
						refreshConnection(dsmdcon);
					}catch(Exception e){
						ICSLogger.warn("Failed to open connection to DSMDaemon at " + host + ":" + port);
						// Ignore. The connection will auto-refresh when requested.
					}
					hashmapDSMDaemonConnections.put(msid + '-' + dsmdcon.sConnectionIndex, dsmdcon);
					ICSLogger.info(0L,"DSCPSRVC","Completed initialization of DSMDaemon connection #" + (nIdx + 1) + ".");
				}
			}
			ICSLogger.info(0L, "DSCPSRVC", "Completed initialization of DSMDaemon connection pool. Will now transition to listening for service termination.");
			// Holds the calling thread here until uninitialize notifies the same mutex.
			synchronized (mutex) {
				try {
					mutex.wait();
				} catch (InterruptedException ie) {
				}
			}
		} catch (Exception e){
			ICSLogger.error(0L, "DSCPSRVC", "Received error during initialization of DSMDaemon connection pool service.", e);
		}
	}

	public void uninitialize() throws ServiceException {
		int nIdx=0;
		try{		
			ICSLogger.info(0L, "DSCPSRVC", "Service is terminating. Un-initializing DSMDaemon connection pool. Each connection to be closed will be logged here.");			
			Collection col = hashmapDSMDaemonConnections.values();
			Iterator iter = col.iterator();
			// Closes every connection's streams and socket; the entries themselves stay in the
			// pool map.
			while(iter.hasNext()){
				ICSLogger.info(0L, "DSCPSRVC", "Starting to release DSMDaemon connection #" + (nIdx+1) + ".");				
				DSMDaemonConnection dsmdcon = (DSMDaemonConnection)iter.next();
				if(dsmdcon!=null){
					if(dsmdcon.sockIn!=null)dsmdcon.sockIn.close();
					if(dsmdcon.sockOut!=null)dsmdcon.sockOut.close();
					if(dsmdcon.socket!=null)dsmdcon.socket.close();
				}
				ICSLogger.info(0L, "DSCPSRVC", "Completed release of DSMDaemon connection #" + (nIdx+1) + ".");
				nIdx++;
			}
			ICSLogger.info(0L, "DSCPSRVC", "Completed service termination of DSMDaemon connection pool.");
			synchronized(mutex){
				mutex.notify();
			}
		}catch(Exception e){
			ICSLogger.error(0L,"DSCPSRVC", "Received error during uninitialization of DSMDaemon connection pool service.", e);
		}
	}

	
	/**
	 * Scans indices 0 to pool size minus 1; the pool size counts connections for all servers, so
	 * it bounds any one server's indices. Returns null at once if the server has no pooled
	 * connection at all; otherwise it polls every 10 ms until one is free and logs an error every
	 * 50 failed attempts.
	 */
	public static DSMDaemonConnection getConnection(int managedServer)
	{
		DSMDaemonConnection retVal = null;
		int nAttempts = 0;
		int nPoolSize = 0;
		if(hashmapDSMDaemonConnections!=null) nPoolSize = hashmapDSMDaemonConnections.size();
		while(retVal==null){
			synchronized(hashmapLeasedConnections){
				boolean bExists = false;
				for(int nIdx=0;nIdx<nPoolSize;nIdx++){
					// The key is built from an int, so the configured ID must match its decimal
					// form exactly: "1" matches 1, but "01" never does.
					String key = "" + managedServer + '-' + nIdx;
					DSMDaemonConnection dsmdcon = (DSMDaemonConnection)hashmapDSMDaemonConnections.get(key);
					if(dsmdcon==null) continue;
					bExists = true;
					if(!hashmapLeasedConnections.containsKey(key)){
						// The value is null; only the key's presence marks the connection as
						// leased, hence containsKey above.
						hashmapLeasedConnections.put(key, null);
						retVal = dsmdcon;
						break;
					}
				}
				if(!bExists) return null;
			}
			try{
				if(retVal==null) Thread.sleep(10);
				nAttempts++;
				if(nAttempts % 50 == 0) ICSLogger.error(0L,"DSCPSRVC", "" + nAttempts + " unsuccessful attempts to acquire DSMDaemon connection from pool. The pool may be starved of connections.");
			}catch(InterruptedException ie){
			}
		}
		// Reconnects only when all three fields are null, i.e. the connection never got a socket.
		if(retVal.socket==null && retVal.sockOut==null && retVal.sockIn==null) refreshConnection(retVal);
		return retVal;
	}
	
	/**
	 * Ends a lease by removing its key; a null argument or a connection that is not leased changes
	 * nothing.
	 */
	public static void freeConnection(DSMDaemonConnection dsmdcon)
	{
		synchronized(hashmapLeasedConnections){
			if(dsmdcon != null){
				String key = "" + dsmdcon.sManagedServerID + '-' + dsmdcon.sConnectionIndex;
				hashmapLeasedConnections.remove(key);
			}
		}
	}
	
	/**
	 * Old streams and socket are closed under the lease-map lock, while the new socket is opened
	 * outside it; a failure is logged, not thrown, leaving whichever fields were already assigned.
	 */
	public static void refreshConnection(DSMDaemonConnection dsmdcon)
	{
		ICSLogger.warn(0L, "DSCPSRVC", "Attempting to re-establish DSMDaemon connection for pooled connection #" + dsmdcon.sConnectionIndex + ".");
		synchronized(hashmapLeasedConnections){
			try{
				if(dsmdcon.sockIn!=null) dsmdcon.sockIn.close();
				if(dsmdcon.sockOut!=null) dsmdcon.sockOut.close();
				if(dsmdcon.socket!=null) dsmdcon.socket.close();
			}catch(Exception e){}
		}
			
			try{
				dsmdcon.socket = new Socket(dsmdcon.host, dsmdcon.port);
				dsmdcon.sockOut = new BufferedOutputStream(dsmdcon.socket.getOutputStream());
				dsmdcon.sockIn = new BufferedInputStream(dsmdcon.socket.getInputStream());
				// Reads on this socket throw SocketTimeoutException after 300000 ms.
				dsmdcon.socket.setSoTimeout(5 * 60 * 1000); // Reads will block for 5 minutes
			}catch(Exception e){
				ICSLogger.error(0L, "DSCPSRVC", "Failed to re-establish DSMDaemon connection for pooled connection #" + dsmdcon.sConnectionIndex + ".", e);
			}
	}
	

	/**
	 * Static, so every service instance shares one pool and one lease set.
	 */
	protected static HashMap hashmapDSMDaemonConnections = new HashMap();
	protected static HashMap hashmapLeasedConnections = new HashMap();
	
	private static final String C_MANAGEDSERVERID = "ICSManagedServerID";

}
