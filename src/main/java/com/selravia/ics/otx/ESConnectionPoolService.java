package com.selravia.ics.otx;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ESNodeInstance;
import com.selravia.ics.j2ee.util.ESServiceLocator;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.service.IService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ESConnectionPoolService implements a service that manages a pool of
 * connections to each configured E/S node.  The service arguments are read
 * as trios of values: the E/S node id, the number of connections and the
 * number of minutes after which each connection should be refreshed (set to
 * zero to always use the same connection).
 */
public class ESConnectionPoolService implements IService
{

  /*
   * A pool is created for each E/S configured for this specific NPA instance.  A pool
   * will consist of some set of OTXDataSource objects dedicated for processing
   * communications from NPA to E/S.  When an NPA agent task needs to use a 
   * dedicated E/S connection it will need to wait if one of the pooled connections
   * is currently in use.
   * 
   * Each E/S pool will consist of 2 ArrayList objects: one to hold available connections
   * and one to hold engaged connections. Both are stored in an ArrayList object.  The
   * ArrayList object is added to a map keyed by the E/S's node id.
   */
	
  protected static HashMap hashmapMultiPools = new HashMap();
	
  /*
   * A map of service names to details for each service.
   */
  protected static HashMap servicesToDetails = null;

  public ESConnectionPoolService()
  {
  }

  /**
   * This service stays active at all times.
   * @return boolean indicating service is still running
   */
  public boolean alive()
    throws com.selravia.ics.exceptions.ServiceException
  {
    return true;
  }

  /**
   * This method is called by ICS Base to initialize the connection pool.
   * @param args Array of String containing service name, pool size and
   *             refresh time (in minutes).  Each trio of values are set into
   *             the array one service at a time.
   */
  public void initialize(String[] args)
    throws com.selravia.ics.exceptions.ServiceException
  {
		
    // Setup failures are caught by the outer catch and only logged, so initialize returns without
    // throwing for any of them.
    try {
    	
      ESServiceLocator essvcloc = ESServiceLocator.getESServiceLocator();
      ESNodeInstance instances[] = essvcloc.getConfiguredESNodeInstance();
      if (instances == null) {
        String errMsg = "ESConnectionPoolService.initialize: ESServiceLocator did not "+
                        "return any E/S node instance data.";
        ICSLogger.error(0L,"ESCPSRVC",errMsg);
        throw new ServiceException(errMsg);
      }
		
      // Dynamically determine the size of each pool and the refresh time for each.
      servicesToDetails = determineDetailsPerService(args);
		
      ICSLogger.info(0L,"ESCPSRVC","Initializing E/S connection pool. Each connection will be logged here.");
      // Each node id maps to a two-element list: index 0 holds available connections and index 1
      // holds leased ones. getConnection and freeConnection rely on this order.
      for (int idx=0; idx<instances.length; idx++) {
    	
        ArrayList arrListAvailableConns = new ArrayList();
        ArrayList arrListLeasedConns = new ArrayList();
        ArrayList arrListLists = new ArrayList();
        arrListLists.add(arrListAvailableConns);
        arrListLists.add(arrListLeasedConns);
        ESNodeInstance instance = instances[idx];	
        hashmapMultiPools.put(instance.getESNodeId(), arrListLists);
			
        // Every configured node id needs a trio in args. Otherwise arrlistDetails is null, the
        // outer catch logs the exception, and later nodes get no pool.
        ArrayList arrlistDetails = (ArrayList)servicesToDetails.get(instance.getESNodeId());
        Integer cons = ((Integer)arrlistDetails.get(0));
        int poolSize = (cons != null ? cons.intValue() : 0);
				
        for(int nIdx=0; nIdx<poolSize; nIdx++) {
			
          ICSLogger.info(0L,"ESCPSRVC","Starting to initialize E/S connection #"+
                         (nIdx+1)+" @"+instance.getOTXHost()+":"+
                         instance.getOTXPort());
          ESConnection escon = new ESConnection();
          // The index is zero-based, while the log messages count from 1.
          escon.sConnectionIndex = ""+nIdx;
          escon.dtCreated = new java.util.Date(); 
          escon.blockSize = instance.getOTXBlocksize();
          escon.user = instance.getOTXUser();
          escon.password = instance.getOTXPassword();
          escon.host = instance.getOTXHost();
          escon.port = instance.getOTXPort();
          escon.service = instance.getESNodeId();
          // Connection timeout in milliseconds
          escon.timeout = instance.getOTXTimeout();
          // A connection that fails here is still added to the available list and is reconnected
          // when it is leased.
          try {
            escon.otxSocket = new Socket(instance.getOTXHost(), instance.getOTXPort());
            // Connection timeout in milliseconds
            escon.otxSocket.setSoTimeout(escon.timeout);
            escon.sockOut = new BufferedOutputStream(escon.otxSocket.getOutputStream());
            escon.sockIn = new BufferedInputStream(escon.otxSocket.getInputStream());
            OTXDataSource otxds = new OTXDataSource();
            otxds.connect(escon);
            ICSLogger.info(0L,"ESCPSRVC","Completed initialization of E/S connection #"+
                           (nIdx+1)+".");
          } catch (Exception e) {
        	ICSLogger.fatal(0L,"ESCPSRVC","Failed to connect to E/S @"+
                            instance.getOTXHost()+":"+instance.getOTXPort());
          }
          arrListAvailableConns.add(escon);
        }
      }
		
      ICSLogger.info(0L,"ESCPSRVC","Completed initialization of E/S connection pool. "+
                     "Will now transition to listening for service termination.");
      // initialize keeps its calling thread here until uninitialize calls notify on the same
      // mutex. An interrupt also ends the wait.
      synchronized (mutex) {
        try {
          mutex.wait();
        } catch (InterruptedException ie) {
        }
      }
    } catch (Exception e) {
      ICSLogger.error(0L,"ESCPSRVC", "Received error during initialization of "+
                              "E/S connection pool service.", e);
    }
  }
	
  /**
   * This method is called by ICS Base to uninitialize the connection pool.
   */
  public void uninitialize() throws ServiceException
  {
    // This is a running count across all pools. It advances twice per idx, even for empty slots,
    // so it does not match sConnectionIndex.
    int nIdx = 0;
		
    try {
      ICSLogger.info(0L,"ESCPSRVC","Service is terminating. Un-initializing E/S connection "+
                     "pool. Each connection to be closed will be logged here.");			
      Collection col = hashmapMultiPools.values();
      Iterator iter = col.iterator();
      while (iter.hasNext()) {
    	  
        ArrayList arrListLists =  (ArrayList)iter.next();
        ArrayList arrListAvailableConns = (ArrayList)arrListLists.get(0);
        ArrayList arrListLeasedConns = (ArrayList)arrListLists.get(1);
	    
        // Both lists are walked together up to the longer length. Each idx handles at most one
        // available and one leased connection.
        int max = Math.max(arrListAvailableConns.size(), arrListLeasedConns.size());
        for(int idx=0; idx<max; idx++) {	
          ESConnection escon1 = null;
          ESConnection escon2 = null;
          if ( idx < arrListAvailableConns.size() ) {
            escon1 = (ESConnection)arrListAvailableConns.get(idx);
          }
          if ( idx < arrListLeasedConns.size() ) {
            escon2 = (ESConnection)arrListLeasedConns.get(idx);
          }
					
          ESConnection escon = null;
          int iteration = 0;
          while (iteration++ < 2) {
            if ( iteration == 1 ) {
              escon = escon1;		
            } else {
              escon = escon2;		
            }
					
            if ( escon != null ) {
              ICSLogger.info(0L,"ESCPSRVC","Starting to release E/S connection #"+
                             (nIdx+1)+".");
              // Close errors are ignored so that the remaining connections are still released.
              try {
                OTXDataSource otxds = new OTXDataSource();
                otxds.close(escon);
                closeConnection(escon);
              } catch (Exception e) {
              }
            }
            ICSLogger.info(0L,"ESCPSRVC","Completed release of E/S connection #"+
                           (nIdx+1)+".");
            nIdx++;			
          }
        }
      }
      ICSLogger.info(0L,"ESCPSRVC","Completed service termination of E/S connection pool.");			
      // Wake up the waiting thread
      synchronized (mutex) {
        mutex.notify();
      }
    } catch (Exception e) {
      ICSLogger.error(0L,"ESCPSRVC", "Received error during uninitialization of "+
                              "E/S connection pool service.", e);			
    }
  }
	
  /**
   * Returns an available connection from the pool if one is available.  If no ESConnection
   * object is available, for instance if the attempt to connect to E/S failed or all
   * existing connections are currently leased, then the method will block until the
   * returned ESConnection object is not null.
   * NOTE:  passing an empty String or null for the E/S service name will result in the 
   *        current NPA node ID being used to get a connection from the
   *        pool. There must be a pool setup for that value.
   * @param service The E/S node ID identifying the pool
   * @return ESConnection Returns the next available open connection
   */
  public static ESConnection getConnection(String service)
  {
    ESConnection retVal = null;
    int nAttempts = 0;
    int nPoolSize = 0;
    long lRefreshtime = 0;
    int thisNode = 0;
    ArrayList arrlistLists = null;
    StringBuffer sb = new StringBuffer("");
    
    // Find the refresh time based on the service name
    ArrayList arrlistDetails = (ArrayList)servicesToDetails.get(service);
    if ( arrlistDetails != null ) {
      Integer i = ((Integer)arrlistDetails.get(1));
      if ( i != null ) {
        // Minutes become milliseconds; for example, 15 gives 900000.
        lRefreshtime = ((long)i.intValue()) * 60000L;
      }
    }
    
    // get the NPA instance number to be used if service name is empty or null
    try {
      ICSServiceProperties serviceProps = new ICSServiceProperties();
      thisNode = serviceProps.getIntegerProperty("Node");
      // Integer division keeps the leading digits; for example, a Node of 3000123 gives 3 and the
      // pool key "3".
      thisNode /= 1000000;
    } catch(Exception e) {
      ICSLogger.fatal(0L,"ESCPSRVC", "Attempting to re-establish E/S connection for pooled "+
                              "connections but failed to get properties.", e);			
      // This is the only path that returns null; every other path loops until a connection is
      // leased.
      return null;
    }    
    
    // Get a connection
    synchronized (hashmapMultiPools) {
      if ( service != null && service.length() > 0 ) {
        arrlistLists = (ArrayList)hashmapMultiPools.get(service);
      } else {
        // Always use the current NPA instance's pool identified by special key
        sb.append(thisNode);
        arrlistLists = (ArrayList)hashmapMultiPools.get(sb.toString());
      }
    }
    // A pool must exist for the key. Otherwise arrlistLists is null and this line throws
    // NullPointerException.
    ArrayList arrListAvailableConns = (ArrayList)arrlistLists.get(0);
    ArrayList arrListLeasedConns = (ArrayList)arrlistLists.get(1);

    // There is no time limit. Each retry waits 10 ms, and an error is logged every 50 attempts,
    // about every half second.
    while (retVal == null) {
      synchronized (hashmapMultiPools) {
        if(arrListAvailableConns.size() > 0) {
          // Take one from the available arraylist and add it to the leased arraylist
          retVal = ((ESConnection)arrListAvailableConns.remove(0));
          arrListLeasedConns.add(retVal);
          // While we are at, see if we need to refresh this connection before
          // we return it to the caller.
          long lCurtime = System.currentTimeMillis();
          if ( lRefreshtime != 0 ) {
            // For example, with a 15-minute refresh, a connection created at time T is reconnected
            // on its first lease at or after T+900000 ms.
            if ( (retVal.dtCreated.getTime() + lRefreshtime) <= lCurtime ) {
              // The reconnect runs while holding the pool lock. refreshConnection takes the same
              // monitor again, which is allowed, and all other lease and free calls wait until it
              // finishes.
              refreshConnection(null, retVal);
            }
          }
          if ( retVal.otxSocket == null ) {
            refreshConnection(null, retVal);
            if ( retVal.otxSocket == null ) {
              arrListLeasedConns.remove(retVal);
              arrListAvailableConns.add(retVal);
              retVal = null;
            }
          }
        }
      }
      try {
        if ( retVal == null ) {
          // No open connection available yet; wait briefly before retrying.
          Thread.sleep(10);
        }
        nAttempts++;
        if ( (nAttempts%50) == 0 ) {
          ICSLogger.error(0L,"ESCPSRVC", ""+ nAttempts +" unsuccessful attempts " +
                          "to acquire OTX connection from pool. The pool may be " +
                                  "starved of connections.");
        }
      } catch (java.lang.InterruptedException ie) {
				
      }
    }
    return retVal;
  }

  /**
   * Frees the ESConnection from usage so another transmission can use it.
   * @param escon The ESConnection being freed
   */
  public static void freeConnection(ESConnection escon)
  {
    synchronized (hashmapMultiPools) {
      // The pool is found through escon.service, the node id set at creation, not through the name
      // passed to getConnection.
      ArrayList arrlistLists = (ArrayList)hashmapMultiPools.get(escon.service);
      ArrayList arrlistAvailableConns = (ArrayList)arrlistLists.get(0);
      ArrayList arrlistLeasedConns = (ArrayList)arrlistLists.get(1);
      // Remove it from the Leased arraylist and add it to the available arraylist
      arrlistLeasedConns.remove(escon);
      arrlistAvailableConns.add(escon);
    }
  }
  /**
   * Closes the Socket and associated InputStream and OutputStream objects for
   * the ESConnection.
   * @param escon The ESConnection with its socket being closed
   */
  public static void closeConnection(ESConnection escon) throws IOException
  {
    // Fields are nulled after closing so that repeat calls skip them. An exception from one close
    // stops the closes after it.
    if (escon.sockIn != null) {
      escon.sockIn.close();
      escon.sockIn = null;
    }
    if (escon.sockOut != null) {
      escon.sockOut.close();
      escon.sockOut = null;
    }
    if (escon.otxSocket != null) {
      escon.otxSocket.close();
      escon.otxSocket = null;
    }
  }
  
  /**
   * Re-establish a connection to OTX.
   * @param otxdsRef An OTXDataSource object to be used for disconnection and connection
   *        to the specific ESConnection
   * @param escon The ESConnection the connection is being re-established
   */
  public static void refreshConnection(OTXDataSource otxdsRef, ESConnection escon)
  {
    ICSLogger.debug(0L,"ESCPSRVC","Attempting to re-establish E/S connection for "+
                    "pooled connection #"+escon.sConnectionIndex+".");
		
    synchronized ( hashmapMultiPools ) {			
      // Close the previous connection
      try {
        if ( otxdsRef == null ){
          OTXDataSource otxds = new OTXDataSource();
          otxds.close(escon);
        } else {
          otxdsRef.close(escon);
        }
        // Close errors are ignored so that the reconnect below is still attempted.
        closeConnection(escon);
      } catch(Exception e) {
      }

      // Open a new connection
      try {  
        escon.otxSocket = new Socket(escon.host, escon.port); 
        escon.otxSocket.setSoTimeout(escon.timeout); 
        escon.sockOut = new BufferedOutputStream(escon.otxSocket.getOutputStream());
        escon.sockIn = new BufferedInputStream(escon.otxSocket.getInputStream());
        // dtCreated is reset only after the socket opens. If the socket fails, the old time is
        // kept and the next lease tries again.
        escon.dtCreated = new java.util.Date();
        if ( otxdsRef == null ){
          OTXDataSource otxds = new OTXDataSource();
          otxds.connect(escon);
        } else {
          otxdsRef.connect(escon);
        }
      } catch (Exception e) {
    	ICSLogger.error(0L,"ESCPSRVC","Failed to re-establish E/S connection for "+
                          "pooled connection #"+escon.sConnectionIndex+".", e);
      }		
    } 
  }
	
  /**
   * args must come in complete trios of name, count and minutes. A short trio or a non-numeric
   * count throws, and a repeated name keeps its last trio.
   */
  private HashMap determineDetailsPerService(String[] args)
  {
    // Args are read as trios of service name, connection count and refresh minutes
    HashMap map = new HashMap();
    int idx=0;
    while(idx < args.length) {
      String service = args[idx++];
      String cons = args[idx++];
      String refresh = args[idx++];
      ArrayList arrlistDetails = new ArrayList();
      arrlistDetails.add(new Integer(Integer.parseInt(cons)));
      arrlistDetails.add(new Integer(Integer.parseInt(refresh)));
      map.put(service, arrlistDetails);
    }
    return map;
  }

  // Mutex on which initialize waits until uninitialize has released the connections
  private String mutex = new String("ESConnectionPool Service Mutex");
  
}
