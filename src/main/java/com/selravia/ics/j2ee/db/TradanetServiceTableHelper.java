/*
 * Reads the two message-ageing settings for one service from the TRADANETSERVICE table into public
 * fields, and answers repeat lookups from GPCache. select first looks in the cache under a key
 * array made of the service id and a fixed tag. On a hit it copies the values from the cached
 * helper. Otherwise it queries the table, caches a detached copy of the outcome whether or not a
 * row was found, and returns whether a row exists. Read the public fields only after select has
 * returned.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Helper for the TRADANETSERVICE database table.
 *
 */
public class TradanetServiceTableHelper {

    // Constants for the column names in the TRADANETSERVICE table

    private static final String	COL_MESSAGEAGEINGALL			= "MESSAGEAGEINGALL";
    private static final String COL_MESSAGEAGEINGEXTRACTED		= "MESSAGEAGEINGEXTRACTED";

    // SQL Statements

    private static final String C_SELECT = "SELECT * FROM TRADANETSERVICE WHERE SERVICEID = ?";

    /**
     * Set by select to the id most recently looked up, even when the answer comes from the cache.
     */
    public String serviceId = null;
    /**
     * Filled from the MESSAGEAGEINGALL column or from a cached copy; it is meaningful only when
     * select returns true.
     */
    public int  nMessageAgeingAll = 0;
    public int  nMessageAgeingExtracted = 0;

    /**
     * Whether the last select found a row; it is copied into the cached entry so a cache hit
     * returns the same answer.
     */
    private boolean		bRecAvailable = false;
    private ICSDBConnection	dbCon		= null;


    /**
    * TradanetServiceTableHelper Constructor. Creates an ICSDBConnection.
    */
   	public TradanetServiceTableHelper() throws SQLException
	{
	   	try
	   	{
	   		dbCon = new ICSDBConnection();
	   	}
	   	catch(Exception ex)
	   	{ 
	       // Any failure while creating the connection is rewrapped as a SQLException that carries
	       // only the original message.
	       throw new SQLException(ex.getMessage()); 
	   	}	
   	}		

   	/**
    * TradanetServiceTableHelper Constructor. Passed an ICSDBConnection.
    */
   	public TradanetServiceTableHelper(ICSDBConnection dbCon) throws SQLException
	{
		// select borrows Connections from this object and hands each back through freeConnection;
		// it does not close the object itself.
		this.dbCon = dbCon;
   	}

   	/**
	 * Select data from database
	 *
	 * @param 	String serviceId - The ID of the service to be selected.
	 */
   	public boolean select(String serviceId) throws SQLException
	{

        // Nothing to look up for a missing or blank service id
        if((serviceId == null) || (serviceId.trim().length() == 0))
        {
            // A null or blank id returns false without using the cache or the database, and leaves
            // every field as it was.
            return false;
        }

            
	    Connection	connection = null;
	   	PreparedStatement pstmt	   = null;
	   	ResultSet		rs		   = null;

	   	try
	   	{

            this.serviceId = serviceId;

            // Wrap not more than one record in the cache.
            String[] sarrKeys = new String[2];
            // The cache key is the service id paired with a fixed tag naming this lookup.
            sarrKeys[0] = serviceId;
            sarrKeys[1] = "TradanetServiceTableHelper.select";

            HashMap hashMap = GPCache.get(sarrKeys);
            
            // check if the key exist in cache
            if(hashMap != null) {            
                // serviceId-TradanetServiceTbl
      			String sKey = GPCache.buildHashKey(sarrKeys);   
                // On a hit the map holds the detached helper stored further down, so its fields
                // supply the values in place of a database row.
                TradanetServiceTableHelper tradanetServiceTbl = (TradanetServiceTableHelper) hashMap.get(sKey);                
                
                // Set values
    	        nMessageAgeingAll = tradanetServiceTbl.nMessageAgeingAll;
                nMessageAgeingExtracted = tradanetServiceTbl.nMessageAgeingExtracted;
                bRecAvailable = tradanetServiceTbl.bRecAvailable;
                // A cached not-found result also returns false here, so a missing service is not
                // queried again while its entry stays cached.
                return bRecAvailable;
            }
                            
	   		connection	= dbCon.getConnection();
	   		pstmt		= connection.prepareStatement(C_SELECT);
	        // From here pstmt refers to the wrapper returned for this SQL text, and the finally
	        // block closes that wrapper.
	        pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,C_SELECT);
	   		pstmt.setString(1, this.serviceId);
	   		bRecAvailable = false;


	   		rs = pstmt.executeQuery();
	   		// Only the first matching row is read; any further rows are ignored.
	   		if (rs.next())
	   		{
	        	nMessageAgeingAll = rs.getInt(COL_MESSAGEAGEINGALL);
            	nMessageAgeingExtracted = rs.getInt(COL_MESSAGEAGEINGEXTRACTED);
	        	bRecAvailable = true;
	   		}

            // hashMap does not exist in cache
            hashMap = new HashMap();

            // serviceId-TradanetServiceTbl
        	String sKey = GPCache.buildHashKey(sarrKeys);
        	// A separate instance is cached in place of this one, so later changes to this
        	// object's public fields cannot alter the cached values.
        	TradanetServiceTableHelper cachedTbl = new TradanetServiceTableHelper(dbCon);
        	cachedTbl.serviceId = this.serviceId;
        	cachedTbl.nMessageAgeingAll = nMessageAgeingAll;
        	cachedTbl.nMessageAgeingExtracted = nMessageAgeingExtracted;
        	cachedTbl.bRecAvailable = bRecAvailable;
        	hashMap.put(sKey, cachedTbl );

            GPCache.put(sarrKeys,hashMap);

	   		return bRecAvailable;
	   	}
	   	catch(SQLException sqle)
	   	{
			ICSLogger.fatal("Query of the TRADANETSERVICE table failed with SQLException on select method with Service id of [" + serviceId + "].", sqle);
	   		// A SQLException is logged and rethrown unchanged, while other exceptions are rethrown
	   		// below as a SQLException that keeps only the message.
	   		throw sqle;
	   	}
       	catch(Exception e) 
	   	{
            ICSLogger.fatal("Query of the TRADANETSERVICE table failed with Exception on select method with service id of [" + serviceId + "].", e);
	       	throw new SQLException(e.getMessage());
	   	}
	   	finally 
    	{
	   		try 
		 	{
        		if (rs != null) rs.close();
        		if (pstmt != null) pstmt.close();
	     		// The connection goes back through dbCon rather than being closed, and a failure
	     		// here is only logged, so it never replaces the method's result or exception.
	     		if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
	     	} 
	     	catch (Exception e) 
	     	{
                ICSLogger.error("Freeing connection to the TRADANETSERVICE table failed with Exception on select method with service id of [" + serviceId + "].", e);
	     	}
	  	}
   	}


}
