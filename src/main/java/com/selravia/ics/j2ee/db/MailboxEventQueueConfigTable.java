package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 *
 * MBXEVENTQUEUECFG Table
 * Mailbox event queue controls how the event is broadcast, formatted, and processed.
 *
 * MBXEVENTQUEUE - Name of queue identified by the eventtarget in the originating mailbox event
 * BROADCASTTYPE - Broadcast type for system wide/cluster wide, local server environment.
 * APPLCOPYORRECEIVE - Copy or receive the data
 * APPLDATA - Possible class name that this event needs to be sent to in the application
 * APPLREQUEUE - Are requeues allowed for queue
 * FORMATTED - Formatted or unformatted (tag-delimited string)
 * 
 * Primary Key  - MBXEVENTQUEUE
 */

public class MailboxEventQueueConfigTable {

    public static char C_ANY_AND_ALL = 'A';
    public static char C_SENDER_ONLY = 'S';
    public static char C_RECEIVER_ONLY = 'R';

    /**
     * This method will insert the values of this object into the table
     *
     * @throws SQLException             If the INSERT on the MBXEVENTQUEUECFG table failed with SQLException.
     * @throws Exception                If the INSERT on the MBXEVENTQUEUECFG table failed with Exception.
     */
    public void insert() throws SQLException, Exception {

        ICSDBConnection dbCon = null;
        Connection connection = null;
    	PreparedStatement pstmt = null;
        try {
	    		// Every call opens its own ICSDBConnection and returns the connection in finally.
	    		// No connection is kept between calls.
	    		dbCon = new ICSDBConnection();
        		connection = dbCon.getConnection();
        		pstmt = connection.prepareStatement(C_INSERT);
        		pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_INSERT);
        		pstmt.setString(1, sMailboxEventQueue);
	    		// Char fields are bound as one-character strings. A field still at 0 is written as
	    		// a string holding the NUL character, not as SQL NULL.
	    		pstmt.setString(2, "" + chBroadcastType );
	    		pstmt.setString(3, "" + chDataRetrievalScheme );
	    		pstmt.setString(4, sApplicationClass );
	    		pstmt.setString(5, "" + chRequeuesAllowed );
	    		pstmt.setString(6, "" + chFormatted );
	    		// Needs no cache eviction, because select() caches only rows it found.
	    		pstmt.execute();

        }catch(SQLException sqle){
			Object[] params = {sMailboxEventQueue};
   			ICSLogger.error("Failed to insert the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with SQLException.", sqle);
   			throw sqle;
        }catch (Exception e){
        	Object[] params = {sMailboxEventQueue};
    		ICSLogger.error("Failed to insert the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with Exception.", e);
    		throw e;
        }finally {
        	try{
        		if (pstmt != null)        pstmt.close();
        	    if (connection != null && dbCon != null) dbCon.freeConnection(connection);
        	}catch (Exception e){
           		ICSLogger.error("Freeing connection to the MBXEVENTQUEUECFG table failed with Exception.", e);
        	}
        }
    }

    /**
     * This method will update the values of this object in the table
     *
     * @throws SQLException             If the UPDATE on the MBXEVENTQUEUECFG table failed with SQLException.
     * @throws Exception                If the UPDATE on the MBXEVENTQUEUECFG table failed with Exception.
     */
    public void update() throws SQLException, Exception {
        ICSDBConnection dbCon = null;
        Connection connection = null;
    	PreparedStatement pstmt = null;
        try {
	    		dbCon = new ICSDBConnection();
        		connection = dbCon.getConnection();
        		pstmt = connection.prepareStatement(C_UPDATE);
        		pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_UPDATE);
        		pstmt.setString(1, "" + chBroadcastType );
	    		pstmt.setString(2, "" + chDataRetrievalScheme );
	    		pstmt.setString(3, sApplicationClass );
	    		pstmt.setString(4, "" + chRequeuesAllowed );
	    		pstmt.setString(5, "" + chFormatted );
	    		// The key is bound last, matching the WHERE clause that follows the five SET
	    		// columns.
	    		pstmt.setString(6, sMailboxEventQueue );
        	// The row count is not checked, so updating a queue with no row completes without
        	// error.
        	pstmt.executeUpdate();
        	
		 	// Evicts the entry that select() stores. The key array must match select() exactly, or
		 	// later selects keep returning the old values. This runs only after the UPDATE
		 	// succeeded.
		 	String[] sarrKeys = new String[] { sMailboxEventQueue, 
					"MailboxEventQueueConfigTable.select" };
			HashMap hashMap = new HashMap();
			GPCache.remove(sarrKeys);

        }catch(SQLException sqle){
			Object[] params = {sMailboxEventQueue};
   			ICSLogger.error("Failed to update the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with SQLException.", sqle);
   			throw sqle;
        }catch (Exception e){
        	Object[] params = {sMailboxEventQueue};
    		ICSLogger.error("Failed to update the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with Exception.", e);
    		throw e;
        }finally {
        	try{
        		if (pstmt != null)        pstmt.close();
        	    if (connection != null && dbCon != null) dbCon.freeConnection(connection);
        	}catch (Exception e){
           		ICSLogger.error("Freeing connection to the MBXEVENTQUEUECFG table failed with Exception.", e);
        	}
        }
    }

    /**
     * This method will delete the record of the given mailbox event queue from the table
     *
     * @throws SQLException             If the DELETE on the MBXEVENTQUEUECFG table failed with SQLException.
     * @throws Exception                If the DELETE on the MBXEVENTQUEUECFG table failed with Exception.
     */
    public void delete(String sMbxEventQueue) throws SQLException, Exception {
        ICSDBConnection dbCon = null;
        Connection connection = null;
    	PreparedStatement pstmt = null;
        try {
	    		dbCon = new ICSDBConnection();
        		connection = dbCon.getConnection();
        		pstmt = connection.prepareStatement(C_DELETE);
        		pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_DELETE);
        		pstmt.setString(1, sMbxEventQueue);
        		// As in update(), deleting a queue with no row is not an error.
        		pstmt.executeUpdate();
		 	// Evicts select()'s cached row so that a later select() reads the database and finds
		 	// nothing.
		 	String[] sarrKeys = new String[] { sMbxEventQueue, 
					"MailboxEventQueueConfigTable.select" };
			HashMap hashMap = new HashMap();
			GPCache.remove(sarrKeys);
        }catch(SQLException sqle){
			Object[] params = {sMbxEventQueue};
   			ICSLogger.error("Failed to delete the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with SQLException.", sqle);
   			throw sqle;
        }catch (Exception e){
        	Object[] params = {sMbxEventQueue};
    		ICSLogger.error("Failed to delete the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with Exception.", e);
    		throw e;
        }finally {
        	try{
        		if (pstmt != null)        pstmt.close();
        	    if (connection != null && dbCon != null) dbCon.freeConnection(connection);
        	}catch (Exception e){
           		ICSLogger.error("Freeing connection to the MBXEVENTQUEUECFG table failed with Exception.", e);
        	}
        }
    }

    /**
     * This method will select the values from the MBXEVENTQUEUECFG table and set them into the global variables.
     *
     * @param sMbxEventQueue mailbox event queue to select on. This is the primary key.
     * @return True if a matching record was found in the MBXEVENTQUEUECFG table. False if not found.
     * @throws SQLException             If the SELECT on the MBXEVENTQUEUECFG table failed with SQLException.
     * @throws Exception                If the SELECT on the MBXEVENTQUEUECFG table failed with Exception.
     */
    public boolean select(String sMbxEventQueue) throws SQLException, Exception {
        String sVal = "";
    	ICSDBConnection dbCon = null;
        Connection connection = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
        try {
            // Clears the result of any earlier call first, so a miss leaves all fields null or 0
            // and not the previous queue's values.
            this.initFields();
		 	String[] sarrKeys = new String[] { sMbxEventQueue, 
					"MailboxEventQueueConfigTable.select" };
			HashMap hashMap = GPCache.get(sarrKeys);
			// Only found rows are ever cached, so a hit means the record exists and returns true
			// without touching the database.
			if ( hashMap != null ) {
			 	String sKey = GPCache.buildHashKey(sarrKeys);
			 	MailboxEventQueueConfigTable hashedTable = (MailboxEventQueueConfigTable)hashMap.get(sKey);
			
				// Fields are copied out of the cached instance rather than sharing it, so later
				// changes to this object do not alter the cache.
				sApplicationClass = hashedTable.sApplicationClass;
				sMailboxEventQueue = hashedTable.sMailboxEventQueue;
				chRequeuesAllowed = hashedTable.chRequeuesAllowed;
				chDataRetrievalScheme = hashedTable.chDataRetrievalScheme;
				chBroadcastType = hashedTable.chBroadcastType;
				chFormatted = hashedTable.chFormatted;
			            	
				return true;
			}	
            dbCon = new ICSDBConnection();
            connection = dbCon.getConnection();
            pstmt = connection.prepareStatement(C_SELECT);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
            pstmt.setString(1, sMbxEventQueue);
            rs = pstmt.executeQuery();
            // The key is the primary key, so at most one row is read.
            boolean bRecFound = rs.next();
			if (bRecFound)
			{
				this.sMailboxEventQueue = sMbxEventQueue;
				sVal = (rs.getString(C_COL_BROADCASTTYPE)); 
				// A null or empty column leaves the char at 0. Only the first character of a
				// longer value is kept.
				if ( sVal != null && sVal.length() > 0 ) this.chBroadcastType = sVal.charAt(0);
				sVal = (rs.getString(C_COL_APPLCOPYORRECEIVE)); 
				if ( sVal != null && sVal.length() > 0 ) this.chDataRetrievalScheme = sVal.charAt(0);
				sVal = (rs.getString(C_COL_APPLREQUEUE)); 
				if ( sVal != null && sVal.length() > 0 ) this.chRequeuesAllowed = sVal.charAt(0);
				sVal = (rs.getString(C_COL_FORMATTED)); 
				if ( sVal != null && sVal.length() > 0 ) this.chFormatted = sVal.charAt(0);
				this.sApplicationClass = (rs.getString(C_COL_APPLDATA)); 
				// A separate instance goes into the cache, so the caller can change this object
				// without changing the cached copy.
				MailboxEventQueueConfigTable hashedTable = new MailboxEventQueueConfigTable();
				hashedTable.sApplicationClass = this.sApplicationClass;
				hashedTable.sMailboxEventQueue = this.sMailboxEventQueue;
				hashedTable.chRequeuesAllowed = this.chRequeuesAllowed;
				hashedTable.chDataRetrievalScheme = this.chDataRetrievalScheme;
				hashedTable.chBroadcastType = this.chBroadcastType;
				hashedTable.chFormatted = this.chFormatted;
					        
				hashMap = new HashMap();
			 	// The inner map key is built from the same key array that the outer cache is
			 	// stored under.
			 	String sKey = GPCache.buildHashKey(sarrKeys);
				hashMap.put(sKey , hashedTable);
				GPCache.put( sarrKeys, hashMap);
			
			}
            return bRecFound;
        }catch(SQLException sqle){
			Object[] params = {sMbxEventQueue};
   			ICSLogger.error("Failed to get the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with SQLException.", sqle);
   			throw sqle;
        }catch (Exception e){
        	Object[] params = {sMbxEventQueue};
    		ICSLogger.error("Failed to get the MBXEVENTQUEUECFG record for key ["+params[0]+"], " +
   					"failed with Exception.", e);
    		throw e;
        }finally {
        	// After a cache hit rs, pstmt and connection are all still null, so nothing is closed
        	// or freed.
        	try{
        		if (rs != null)	          rs.close();
        		if (pstmt != null)        pstmt.close();
        	    if (connection != null && dbCon != null) dbCon.freeConnection(connection);
        	}catch (Exception e){
           		ICSLogger.error("Freeing connection to the MBXEVENTQUEUECFG table failed with Exception.", e);
        	}
        }
    }

    /**
     * Resets every field that select() fills, to the same values the fields start with.
     */
    protected void initFields(){
		sMailboxEventQueue = null;
		chBroadcastType = 0;
		chDataRetrievalScheme = 0;
		sApplicationClass = null;
		chRequeuesAllowed = 0;
		chFormatted = 0;
    }

	public  String sMailboxEventQueue = null;
	public  char chBroadcastType = 0;
	public  char chDataRetrievalScheme = 0;
	public  String sApplicationClass = null;
	public  char chRequeuesAllowed = 0;
	public  char chFormatted = 0;

    /**
     * Columns are read by name, so the column order of SELECT * does not matter.
     */
    private static final String C_SELECT =
            "SELECT * " +
            "FROM MBXEVENTQUEUECFG " +
            "WHERE MBXEVENTQUEUE = ?";

    private static final String C_INSERT =
            "INSERT INTO MBXEVENTQUEUECFG " +
            "(MBXEVENTQUEUE, BROADCASTTYPE, APPLCOPYORRECEIVE, APPLDATA, APPLREQUEUE, FORMATTED)" +
            " VALUES (?,?,?,?,?,?)";

    private static final String C_UPDATE =
            "UPDATE MBXEVENTQUEUECFG " +
            "SET BROADCASTTYPE = ?, APPLCOPYORRECEIVE = ?, APPLDATA = ?, APPLREQUEUE = ?, FORMATTED = ? " +
            "WHERE MBXEVENTQUEUE = ?";

    private static final String C_DELETE =
            "DELETE FROM MBXEVENTQUEUECFG " +
            "WHERE MBXEVENTQUEUE = ?";

    private static final String C_COL_MBXEVENTQUEUE = "MBXEVENTQUEUE";
    private static final String C_COL_APPLCOPYORRECEIVE = "APPLCOPYORRECEIVE";
    private static final String C_COL_APPLDATA = "APPLDATA";
    private static final String C_COL_APPLREQUEUE = "APPLREQUEUE";
    private static final String C_COL_BROADCASTTYPE = "BROADCASTTYPE";
    private static final String C_COL_FORMATTED = "FORMATTED";

}
