/*
 * Answers whether a user number, EDI switch id or qualified address belongs to a TG user, using
 * in-memory caches filled from the TGUSERS, USERS and ADDRREF tables. The user cache maps user
 * number to EDI switch id; loadCache() rebuilds it only when the TGUSERS row count changes, and
 * its first call starts a daemon timer that repeats that check every five minutes. The address
 * cache maps a joined address, qualifier and structure key to a user number;
 * AddrefCacheRefreshHelper owns it, keeps its own JDBC connection, runs on a second timer and
 * reloads when either of two counts changes. initAddrefCache must have run before isTGUserAddress
 * is called, and closeAddrefCache and refreshAddrefCache wait on the class lock for a running
 * refresh. When the TgUsersValidationDisabled property is true, every check returns true without
 * touching the database.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceProperties;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.util.AddressUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TGUsersTableHelper {
	/**
	 * Maps a Long user number to its EDI switch id; null until the first load, and replaced as a
	 * whole map on each reload so readers never see a partly filled one.
	 */
	private static volatile Map usersCache = null;

	/* row count of TGUSERS at the last load of the "TG" cache */
	private static long cacheCount = -1;

	/**
	 * Short-circuits, so the receiver is only checked when the sender is not a TG user; each check
	 * may query the database on a cache miss.
	 */
	public static boolean isTGSenderOrReceiver(long lSenderUserNo,
			long lReceiverUserNo) throws SQLException, Exception {
		return (isTGUser(lSenderUserNo) || isTGUser(lReceiverUserNo));
	}

	/**
	 * Created once by the first loadCache() call and never cancelled; built as a daemon timer, so
	 * it does not keep the JVM alive.
	 */
	private static Timer tgusersCacheTimer = null;
	private static TgUsersCacheRefreshHelper tgUsersCacheRefreshHelper = null;

	/**
	 * Counts TGUSERS rows on a pooled connection and reloads only when the count differs from
	 * cacheCount; the initial -1 forces the first load. A delete plus an insert leaves the count
	 * unchanged and triggers no reload.
	 */
	private synchronized static void loadCache() throws SQLException, Exception {
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement("SELECT count(ROWID) FROM TGUSERS");

			rs = pstmt.executeQuery();

			if (rs.next()) {
				long currentCacheCount = rs.getLong(1);
				if (currentCacheCount != cacheCount) {
					ICSLogger.info("TGUsersTableHelper.loadCache counts changed::  " + "currentCacheCount: "
							+ currentCacheCount + " cacheCount: " + cacheCount);
					loadCache(connection);
					// Updated only after the reload returns, so a failed load leaves the old count
					// and the next call tries again.
					cacheCount = currentCacheCount;
				}
			}

			// The first run comes five minutes after this call and repeats every five minutes;
			// each run calls back into this method through TgUsersCacheRefreshHelper.
			if (tgusersCacheTimer == null) {
				tgUsersCacheRefreshHelper = new TgUsersCacheRefreshHelper();
				int cacheReloadDelay = 300000;// 5 minutes
				tgusersCacheTimer = new Timer(true);
				tgusersCacheTimer.scheduleAtFixedRate(tgUsersCacheRefreshHelper, cacheReloadDelay, cacheReloadDelay);
			}
		} catch (SQLException sqle) {
			ICSLogger.fatal("Load of the TGUSERS table cache failed with SQLException on select method for all users",
					sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Load of the TGUSERS table cache failed with Exception on select method for all users", e);
			throw e;
		} finally {
			try {
				// Closes the result set and statement, then returns the connection to dbCon.
				freeDbResources(dbCon, connection, pstmt, rs);
			} catch (Exception e) {
				ICSLogger.fatal(
						"Freeing connection to TGUSERS table failed with Exception on select method for all users", e);
			}
		}
	}

	/**
	 * Fills a fresh synchronized map and swaps the reference only after every row is read, so a
	 * failed query leaves usersCache at its previous value. The caller's connection is left open.
	 */
	private synchronized static void loadCache(Connection connection) throws SQLException, Exception {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Long userNo = null;

		/*
		 * New map since this method is called from loadCache().
		 */
		Map tempMap = Collections.synchronizedMap(new HashMap());

		try {
			pstmt = connection
					.prepareStatement("SELECT T.USERNO, U.EDISWITCHID FROM TGUSERS T, USERS U where T.USERNO = U.USERNO");
			
			// Runs through the TimedPreparedStatement wrapper, labelled with the same SQL text.
			pstmt = TimedPreparedStatement
			            .encapsulatePreparedStatement(pstmt, C_SELECT_ALL);

			rs = pstmt.executeQuery();

			String ediSwitchId = null;
			while (rs.next()) {
				userNo = new Long(rs.getLong(1));
				ediSwitchId = rs.getString(2);
				// If a USERNO appears twice, the later row's switch id wins; a null EDISWITCHID is
				// stored as a null value.
				tempMap.put(userNo, ediSwitchId);
			}

			/*
			 * Set the members cache to the new list.
			 */
			usersCache = tempMap;

		} finally {
			try {
				freeDbResources(null, null, pstmt, rs);
			} catch (Exception e) {
				ICSLogger.fatal(
						"Freeing connection to TGUSERS table failed with Exception on select method for all users", e);
			}
		}

	}
	
	/**
	 * Returns a new map from getLocalCacheKey(address, qualifier, structure) to user number; for
	 * example ADDRESS "ABC", QUALIFIER "01", ADDRSTRU "ANY" gives key "ABC01ANY". A configured SQL
	 * override must return the same four columns in this order.
	 */
	private synchronized static Map getAddrefCache(Connection connection) throws SQLException, Exception {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String key = null;
		Map retVal = new HashMap();
	    int rowCount = 0;
		try {
		    // Uses the SELECT_NOT_DELETED_FROM_ADDREF_SQL property when set, otherwise the
		    // built-in query.
		    initSelectNotDeletedFromAddrefSQL();
			pstmt = connection.prepareStatement(selectNotDeletedFromAddrefSQL);
			                                  
			pstmt = TimedPreparedStatement
            					.encapsulatePreparedStatement
            											(pstmt, 
                                                          TGUsersTableHelper.selectNotDeletedFromAddrefSQL);

			rs = pstmt.executeQuery();

			
			while (rs.next()) {
				rowCount++;
			
				long lUserNo = rs.getLong(1);
				String sEDIAddress = rs.getString(2);
				String sQualifier = rs.getString(3);
				String sAddressStru = rs.getString(4);
				
				// Rows sharing a key overwrite each other, so the last row read supplies the user
				// number.
				key = getLocalCacheKey(sEDIAddress, sQualifier, sAddressStru);
				retVal.put(key, new Long(lUserNo));
			}

		} catch (SQLException sqle) {
			ICSLogger.fatal("Load of the ADDREF table cache failed with SQLException on select method for all users", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Load of the ADDREF table cache failed with Exception on select method for all users", e);
			throw e;
		}
		finally {
			try {
				freeDbResources(null, null, pstmt, rs);
			} catch (Exception e) {
				ICSLogger.fatal(
						"Freeing connection to TGUSERS table failed with Exception on select method for all users", e);
			}
		}
	    ICSLogger.info("getAddrefCache Total rows loaded: " + rowCount);
		return retVal;
		
	}
	
	private static String selectNotDeletedFromAddrefSQL = null;
	private static String selectAddrefCacheCountsSQL = null;
	
	/**
	 * Resolves the SQL once; a property read failure is ignored and falls back to the constant,
	 * and later calls reuse the stored text without rereading the property.
	 */
	private static void initSelectNotDeletedFromAddrefSQL() {
	    if (selectNotDeletedFromAddrefSQL == null) {
	        try {
                ICSServiceProperties icsServiceProperties = new ICSServiceProperties();
                selectNotDeletedFromAddrefSQL = icsServiceProperties.getProperty("SELECT_NOT_DELETED_FROM_ADDREF_SQL");
            } catch (Exception ignore) {
                
            }
            if (selectNotDeletedFromAddrefSQL == null) {
                selectNotDeletedFromAddrefSQL = C_SELECT_NOT_DELETED_FROM_ADDREF;
            }
	    }
	}
	
	/**
	 * Same lazy lookup as initSelectNotDeletedFromAddrefSQL, for the
	 * SELECT_ADDREF_CACHE_COUNTS_SQL property.
	 */
	private static void initSelectAddrefCacheCountsSQL() {
	    if (selectAddrefCacheCountsSQL == null) {
	        try {
                ICSServiceProperties icsServiceProperties = new ICSServiceProperties();
                selectAddrefCacheCountsSQL = icsServiceProperties.getProperty("SELECT_ADDREF_CACHE_COUNTS_SQL");
            } catch (Exception ignore) {
                
            }
            if (selectAddrefCacheCountsSQL == null) {
                selectAddrefCacheCountsSQL = C_SELECT_ADDDREF_CACHE_COUNTS;
            }
	    }
	}

	
	/**
	 * Returns one Long per result row in row order; refreshCache expects exactly two rows, the
	 * TGUSERS count first and the matching ADDRREF count second.
	 */
	private static List getAddrefCacheCounts(Connection connection) throws SQLException, Exception {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List retVal = new ArrayList();
		try {
		    initSelectAddrefCacheCountsSQL();
			pstmt = connection.prepareStatement(selectAddrefCacheCountsSQL);
						
			pstmt = TimedPreparedStatement
            					.encapsulatePreparedStatement
            									(pstmt, 
                                                 TGUsersTableHelper.selectAddrefCacheCountsSQL);

			rs = pstmt.executeQuery();

			while(rs.next()) {
				retVal.add(new Long(rs.getLong(1)));
			}

		} catch (SQLException sqle) {
			ICSLogger.fatal("Load of the ADDREF table cache failed with SQLException on select method for cache counts", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Load of the ADDREF table cache failed with Exception on select method for cache counts", e);
			throw e;
		} finally {
			try {
				freeDbResources(null, null, pstmt, rs);
			} catch (Exception e) {
				ICSLogger.fatal(
						"Freeing connection to TGUSERS table failed with Exception on select method for all users", e);
			}
		}
		return retVal;
		
	}	

	public static boolean isTGReceiver(long lReceiverUserNo)
	throws SQLException, Exception {
		return isTGUser(lReceiverUserNo);
	}

	/**
	 * Checks a switch id against the cached values, loading the cache with the caller's connection
	 * when it is empty. A whitespace-only id passes the emptiness check and is looked up as ""
	 * after trimming.
	 */
	public static boolean isTGUser(String ediSwitchId,
			java.sql.Connection con) throws SQLException, Exception {

		
		if (isTGUsersValidationDisabled()) {
			// Validation disabled: every user counts as a TG user.
			return true;
		}
			
		if ((ediSwitchId == null) || ediSwitchId.equals("")) {
			return false;
		}
		if (usersCache == null || usersCache.isEmpty()) {
			loadCache(con);
		}

		// containsValue scans every entry, so cost grows with the number of TG users; stored ids
		// are not trimmed, so only values stored without padding match.
		return usersCache.containsValue(ediSwitchId.trim());
	}

	/**
	 * Looks the user number up as a key; on a miss, negative numbers return false at once, and
	 * others query that one user and add the row to the cache. Misses are not cached, so each
	 * lookup of a non-TG user queries again.
	 */
	private static boolean isTGUser(long lUserNo)
	throws SQLException, Exception {
		
		if (isTGUsersValidationDisabled()) {
			// Validation disabled: every user counts as a TG user.
			return true;
		}
		
		// Also starts the five-minute refresh timer on first use. An empty TGUSERS table leaves an
		// empty map and cacheCount 0, so later calls rerun only the count query.
		if (usersCache == null || usersCache.isEmpty()) {
			loadCache();
		}

		Long key = new Long(lUserNo);
		if(usersCache.containsKey(key)) {
			return true;
		} else if (lUserNo < 0) {
			return false;
		} else {
			// not found in the cache (of TG users)
			// query the db and refresh the cache here
			
			ICSDBConnection dbCon = null;
			Connection connection = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {
				
				dbCon = new ICSDBConnection();
				connection = dbCon.getConnection();
				
				pstmt = connection.prepareStatement(C_SELECT_FOR_USER);
				
				pstmt = TimedPreparedStatement
				 			.encapsulatePreparedStatement
				 								(	pstmt,
				 									TGUsersTableHelper.C_SELECT_FOR_USER);
				
				pstmt.setLong(1, lUserNo);
				
				rs = pstmt.executeQuery();
				
				if (rs.next()) {
					
					// usersCache is a synchronizedMap, so this put from an unsynchronized method
					// is serialized with other map calls.
					usersCache.put(key, rs.getString(2));
					return true;
				}
				
				return false;
				
			} catch (SQLException sqle) {
				ICSLogger.fatal("Query of the TGUSERS table failed with SQLException " +
						        "on select method with receive user number of [" + 
						        lUserNo + "].", sqle);
				throw sqle;
			} catch (Exception e) {
				ICSLogger.fatal("Query of the TGUSERS table failed with Exception on " +
						        "select method with receive user number of [" +
						        lUserNo + "].", e);
				throw e;
			} finally {
				try {
					freeDbResources(dbCon, connection, pstmt, rs);
				} catch (Exception e) {
					ICSLogger.fatal(
						  "Freeing connection to TGUSERS table failed" +
						  " with Exception on select method with receive user number of [" + 
						  lUserNo + "].", e);
				}
			}
		}
	}

	/**
	 * Delegates to loadCache(), whose row-count comparison decides whether anything is reloaded.
	 */
	private synchronized static void loadCacheIfRequired() throws SQLException,
			Exception {

		// loadCache() reloads the cache when the TGUSERS row count has changed

		loadCache();
	}

	/**
	 * Close errors on the result set and statement are swallowed; the connection is returned only
	 * when both dbCon and connection are non-null, so callers passing nulls keep their own
	 * connection open.
	 */
	private static void freeDbResources(ICSDBConnection dbCon,
			Connection connection, PreparedStatement pstmt, ResultSet rs)
			throws SQLException {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
			}
		}

		if (connection != null && dbCon != null) {
			dbCon.freeConnection(connection);
		}
	}

	/**
	 * Stores a one-entry map, keyed by the hash key built from sarrKeys, in GPCache under those
	 * same keys.
	 */
	private static void setGPCache(long lUserNo, String[] sarrKeys) {
		HashMap values = new HashMap();
		String sKey = GPCache.buildHashKey(sarrKeys);
		values.put(sKey, new Long(lUserNo));
		GPCache.put(sarrKeys, values);
	}

	/*
	 * Looks the address up in the local ADDRREF cache of TG users.
	 */
	public static boolean isTGUserAddress(String sQualifiedAddress, java.sql.Connection con)
	throws SQLException, Exception {
		
		
		// Only the local address cache is consulted; no database query runs here.
		if (isTGUsersValidationDisabled()) {
			// Validation disabled: every user counts as a TG user.
			return true;
		}
		
		/*
		 * First going with the hashmap.
		 */
		if (sQualifiedAddress == null) {
			return false;
		}
		
		// A failed timer run ends the Timer's thread, so the helper is rebuilt with the same delay
		// and interval: closeAddrefCache resets the timer, and initAddrefCache opens a new
		// connection and reloads synchronously.
		if (addrefCacheRefreshHelper.gotException) {
			ICSLogger.warn("TGUsersTableHelper.isTGUserAddress found addrefCacheRefreshHelper " +
							"in exception state..attempting to restart..");
			
			int cacheReloadDelay = addrefCacheRefreshHelper.cacheReloadDelay;
			int cacheReloadInterval = addrefCacheRefreshHelper.cacheReloadInterval;
			
			closeAddrefCache();
			
			initAddrefCache(cacheReloadDelay, cacheReloadInterval);
			
			ICSLogger.warn("TGUsersTableHelper.isTGUserAddress addrefCacheRefreshHelper restart complete");
		}
		
		StringBuffer sbufAddr = new StringBuffer();
		StringBuffer sbufQual = new StringBuffer();

		// AddressUtilities.splitAddress fills the two buffers with the address and qualifier
		// parts.
		AddressUtilities.splitAddress(sQualifiedAddress, sbufAddr, sbufQual);
		
		String sEDIAddress = sbufAddr.toString();
		String sQualifier = sbufQual.toString();
		// The structure is fixed to "ANY", so only ADDRREF rows with ADDRSTRU "ANY" can match; for
		// example address "ABC" and qualifier "01" look up "ABC01ANY".
		String sAddressStru = "ANY";
		
		String key = getLocalCacheKey(sEDIAddress, sQualifier, sAddressStru);
		
		// Reads the reference without the class lock; refreshCache replaces the whole map, so a
		// lookup sees either the old or the new map.
		Long lUserNo = (Long)addRefCache.get(key);
				
		if (lUserNo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Right-pads with spaces to iLen and returns longer strings unchanged; for example ("AB", 4)
	 * gives "AB  ".
	 */
	private static String padSqlChar(String padStr, int iLen) {
		if (padStr.length() >= iLen)
			return padStr;
		StringBuffer padData = new StringBuffer(padStr);
		padData.setLength(iLen);
		for (int i = padStr.length(); i < iLen; i++) {
			padData.setCharAt(i, ' ');
		}
		return padData.toString();
	}

	/**
	 * Slot 0 holds the user number as text and slot 1 a fixed tag that separates these entries
	 * from other GPCache users.
	 */
	private static String[] getGPCacheKey(long userNo) {
		String[] sarrKeys = new String[2];
		/* first, add key to be used for cache */
		sarrKeys[0] = new Long(userNo).toString();

		/* second, add unique package & method name for cache */
		sarrKeys[1] = "TGUsersTableHelper.isTGSenderOrReceiver";
		return sarrKeys;
	}

	/**
	 * Slot 0 holds the three parts joined with "NULL" in place of a null part, and slot 1 a fixed
	 * tag.
	 */
	private static String[] getGPCacheKey(String address, String qualifier,
			String addressStru) {
		String[] sarrKeys = new String[3];
		/* first, add key to be used for cache */
		sarrKeys[0] = (address!=null?address:"NULL") + 
					  (qualifier!=null?qualifier:"NULL") +
					  (addressStru!=null?addressStru:"NULL");

		/* second, add unique package & method name for cache */
		sarrKeys[1] = "TGUsersTableHelper.isTGUserAddress";
		return sarrKeys;
	}

	
	/**
	 * Must match the key built in getAddrefCache; for example ("ABC", "01", null) gives
	 * "ABC01NULL".
	 */
	private static String getLocalCacheKey(String address, String qualifier,
			String addressStru) {

		return (address!=null?address:"NULL") + 
		  				(qualifier!=null?qualifier:"NULL") +
		  				(addressStru!=null?addressStru:"NULL");
	}

	/**
	 * Checks if the TgUsersValidationDisabled property is set.
	 * 
	 * USERNO is validated against the TGUsers table if this property is set to false, 
	 * or if it is not set.
	 * 
	 */
	private static boolean isTGUsersValidationDisabled() {
		// Builds a TGEventFeedServiceProperties object on every call, so each isTG* check pays
		// that cost; only a readable true value disables validation.
		try {
			/*
			 * Defaults to false when the property can't be read.
			 */
			TGEventFeedServiceProperties props =  new TGEventFeedServiceProperties();
			if (!props.getBooleanProperty("TgUsersValidationDisabled")) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Opens and closes a direct Oracle connection, prints the GPCache item count and the change in
	 * free memory, then starts the address cache with a 60-second delay and interval.
	 */
	public static void main(String[] args) throws Exception {
		long memInitial = java.lang.Runtime.getRuntime().freeMemory();
        
        
        Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
        Connection con = DriverManager.getConnection
                        (    "jdbc:oracle:thin:@db.example:1521:ICSQA", 
                        "<DB_USER>",
                        "<DB_PASSWORD>");
        
        con.close();
        System.gc();
        
        long memFinal = java.lang.Runtime.getRuntime().freeMemory();
        
        System.out.println("GPCache.cachedItemCount(): " + GPCache.cachedItemCount());
        System.out.println("Consumed memory: " + (memFinal - memInitial));
        
        initAddrefCache(60000, 60000);
        
        
        
	}
	
	
	
	/**
	 * A null timer means the address cache has not been started or has been closed; addRefCache
	 * stays null until a helper's first load.
	 */
	private static Timer addrefCacheTimer = null;
	private static AddrefCacheRefreshHelper addrefCacheRefreshHelper = null;
	private static Map addRefCache = null;
	
	/**
	 * Also used as the timing label for the full user load.
	 */
	private static final String C_SELECT_ALL = 
		"SELECT T.USERNO, U.EDISWITCHID FROM TGUSERS T, USERS U where T.USERNO = U.USERNO";
		
	private static final String C_SELECT_ALL_COUNTS = 
		"SELECT count(ROWID) FROM TGUSERS";
	
	private static final String C_SELECT_FOR_USER =
		"SELECT T.USERNO, U.EDISWITCHID FROM TGUSERS T, USERS U where T.USERNO = U.USERNO " +
		"AND T.USERNO = ?";

	/**
	 * Treats a row as not deleted when DELETED is null or formats to '01011800' under 'mmddrrrr',
	 * and keeps only users present in TGUSERS.
	 */
	private static final String C_SELECT_NOT_DELETED_FROM_ADDREF =
		"SELECT USERNO,ADDRESS,QUALIFIER,ADDRSTRU FROM ADDRREF AR " +
		"WHERE (NVL(TO_CHAR(AR.DELETED,'mmddrrrr'),'01011800'))= '01011800' " +
		"AND EXISTS " +
		"(SELECT 1 FROM TGUSERS TG WHERE TG.USERNO = AR.USERNO)";
    
    /**
     * Yields two rows through UNION ALL, TGUSERS count first and matching ADDRREF count second,
     * the order refreshCache reads them in.
     */
    private static final String C_SELECT_ADDDREF_CACHE_COUNTS =
        "SELECT COUNT (ROWID) FROM tgusers " +
        "UNION ALL " +
        "SELECT COUNT (ROWID) FROM ADDRREF AR " +
        "WHERE (NVL(TO_CHAR(AR.DELETED,'mmddrrrr'),'01011800'))= '01011800' " +
        "AND EXISTS " +
        "(SELECT 1 FROM TGUSERS TG WHERE TG.USERNO = AR.USERNO)";	
	
	/**
	 * Does nothing while a timer exists. The helper constructor loads the cache synchronously; if
	 * it fails, the dedicated connection is closed and the timer stays null, so a later call can
	 * try again.
	 */
	public static synchronized void initAddrefCache(int cacheReloadDelay, int cacheReloadInterval) throws Exception {
		if (addrefCacheTimer == null) {
			
			/*
			 * dedicated connection for the refresh helper, closed by closeAddrefCache().
			 */
			Connection con = initDBConnection();
			
			try {
				addrefCacheRefreshHelper = new AddrefCacheRefreshHelper(con, cacheReloadDelay, cacheReloadInterval);
			} catch (Exception e) {
				try {con.close();} catch (Exception ignore) {}
				throw e;
			}
			
			addrefCacheTimer = new Timer(true);
			addrefCacheTimer.scheduleAtFixedRate(addrefCacheRefreshHelper, cacheReloadDelay, cacheReloadInterval);
		}
	}
	
	/**
	 * Waits for an in-progress refresh, polling once a second and releasing the class lock while it waits.
	 */
	public synchronized static void closeAddrefCache() throws InterruptedException {
		
		// wait releases the class lock, which the helper needs to swap addRefCache; sleeping while
		// holding the lock would block that swap. Nothing calls notify, so each pass waits the
		// full second.
		while(addrefCacheRefreshHelper.running) {
			TGUsersTableHelper.class.wait(1000);
		}
		
		// The timer is reset to null, so the next initAddrefCache builds a new helper and
		// connection.
		addrefCacheRefreshHelper.closeConnection();
		
		if (addrefCacheTimer != null) {
			addrefCacheTimer.cancel();
			addrefCacheTimer = null;
		}
	}
	
	/**
	 * Forces a full reload on the caller's thread while holding the class lock, once any timer run
	 * has finished; does nothing before initAddrefCache.
	 */
	public synchronized static void refreshAddrefCache() throws Exception {
		if (addrefCacheRefreshHelper != null) {
			while(addrefCacheRefreshHelper.running) {
				TGUsersTableHelper.class.wait(1000);
			}
		
			addrefCacheRefreshHelper.refreshCache(true);
		}
	
	}
	
	/**
	 * Holds the dedicated connection and the counts from the last successful refresh. running
	 * tells closeAddrefCache and refreshAddrefCache to wait, and gotException tells
	 * isTGUserAddress to rebuild.
	 */
	private static class AddrefCacheRefreshHelper extends TimerTask {

		private Connection con = null;
		
		/**
		 * -1 until the first successful refresh; a failed count query also leaves the current
		 * counts at -1.
		 */
		long tgUsersCount = -1;
		long addrefTgUsersCount = -1;
		
		boolean running = false;
		
		boolean gotException = false;
		
		int cacheReloadDelay;
		int cacheReloadInterval;
		
		/**
		 * Loads with force on construction, with running true so closers wait; any failure is
		 * logged and rethrown to initAddrefCache.
		 */
		AddrefCacheRefreshHelper(Connection con, int cacheReloadDelay, int cacheReloadInterval) throws Exception {
			try {
				running = true;
				this.con = con;
				this.cacheReloadDelay = cacheReloadDelay;
				this.cacheReloadInterval = cacheReloadInterval;
				refreshCache(true);	
			} catch (Exception e) {
				ICSLogger.fatal("Failure in TGUsersTableHelper.AddrefCacheRefreshHelper ctor.", e);
				throw e;
			} finally {
				running = false;
			}
		}

		/**
		 * Any Throwable sets gotException and is rethrown, which ends this Timer's thread and
		 * stops later runs until isTGUserAddress rebuilds the helper.
		 */
		public void run() {
			running = true;
			
			try {
				refreshCache(false);
				
			} catch (Throwable t) {
				gotException = true;
				ICSLogger.fatal("Refresh of the addRefCache failed in the run method of the AddrefCacheRefreshHelper", t);
				throw new RuntimeException(t);
			} finally {
				running = false;
			}
		}
		
		/**
		 * Reloads when forced or when either count changed; for example stored counts 120/340 and
		 * current counts 121/340 trigger a reload. The loop repeats only after reconnecting on an
		 * "io exception" SQLException.
		 */
		private void refreshCache(boolean force) throws Exception {
			while (true) {
				try {
					long currentTgUsersCount = -1;
					long currentAddrefTgUsersCount = -1;
					
					List counts = getAddrefCacheCounts(con);
					
					if (counts != null && counts.size() == 2) {
						
						currentTgUsersCount = ((Long)counts.get(0)).longValue();
						currentAddrefTgUsersCount = ((Long)counts.get(1)).longValue();
					}
					
					ICSLogger.info("TGUsersTableHelper.AddrefCacheRefreshHelper refreshCache method::  " + 
								   "tgUsersCount: " + tgUsersCount + 
								   " currentTgUsersCount: " + currentTgUsersCount + 
								   " addrefTgusersCount: " + addrefTgUsersCount + 
								   " currentAddrefTgusersCount: " + currentAddrefTgUsersCount +
								   " force: " + force);

					if (force || tgUsersCount != currentTgUsersCount || addrefTgUsersCount != currentAddrefTgUsersCount) {
						
						ICSLogger.info("Force or TGUsersTableHelper.AddrefCacheRefreshHelper run method counts changed, refreshing cache now ");

						Map refreshedCache = getAddrefCache(con);
						
						// Same lock that closeAddrefCache and refreshAddrefCache hold, so the swap
						// cannot interleave with them.
						synchronized(TGUsersTableHelper.class) {
							addRefCache = refreshedCache;
						}

						// Counts are saved only after the new map is in place, so a failed load is
						// retried on the next run.
						tgUsersCount = currentTgUsersCount;
						addrefTgUsersCount = currentAddrefTgUsersCount;
					}					
					return;
					
				} catch (SQLException se) {
					// Matches the message case-insensitively; initDBConnection may then retry for
					// a long time, about 24 hours with its defaults.
					if (se.getMessage() != null && se.getMessage().toLowerCase().indexOf("io exception") != -1) {
						ICSLogger.warn("Got SQLException in the DBQueueFileReade.updateFilePointer method.", se);
						
						closeConnection();
						
						con = initDBConnection();
					} else {
						ICSLogger.fatal("Got SQLException in the DBQueueFileReade.updateFilePointer method.", se);
						throw se;
					}
				}
			}
		}
		
		private void closeConnection() {
			if (con != null) {
				try {con.close();} catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Catches every Throwable, so a failed reload is only logged and the five-minute timer keeps
	 * running.
	 */
	private static class TgUsersCacheRefreshHelper extends TimerTask {
		boolean running = false;
		
		TgUsersCacheRefreshHelper() {
			
		}

		public void run() {
			
			running = true;
			
			try {
				loadCache();
				
			} catch (Throwable t) {
				ICSLogger.error("Refresh of the addRefCache failed in the run method of the AddrefCacheRefreshHelper", t);
			} finally {
				running = false;
			}
			
		}
	}
	
	/**
	 * Loads the driver class named by DBConnectionClass and retries DriverManager.getConnection on
	 * each SQLException. With the defaults 8640 and 10000, up to 8640 attempts are separated by
	 * 10-second sleeps, about 24 hours, before the last SQLException is rethrown. The caller owns
	 * and must close the returned connection.
	 */
	public static Connection initDBConnection() throws Exception {
		Connection retVal = null;
		TGEventFeedServiceProperties props = new TGEventFeedServiceProperties();
		
		System.err.println("Creating DB Connection ...");
        Class.forName(props.getProperty("DBConnectionClass")).newInstance();
		
        int dbExceptionNoOfRetries = props.getIntegerPropertyOrDefault("DBExceptionNoOfRetries", 8640);
        int dbExceptionRetryInterval = props.getIntegerPropertyOrDefault("DBExceptionRetryInterval", 10000);
        
        int exceptionCount = 0;
        
        while(true) {
        	try {
        		retVal = DriverManager.getConnection(props.getProperty("DBConnectionURL"),
        											 props.getProperty("DBUser"),
        											 props.getProperty("DBPwd"));
        		
        	} catch(SQLException se) {
        		exceptionCount++;
    	    	
    	    	if (retVal != null) {
    	    		try {
    	    			retVal.close();
    	    		} catch (SQLException ignore) {}
    	    	}
    	    	
    	    	if (exceptionCount < dbExceptionNoOfRetries) {
    	    		Thread.sleep(dbExceptionRetryInterval);
    	    	} else {
    	    		ICSLogger.fatal("Failure creating dbConnection after: " + dbExceptionNoOfRetries + " and a dealy of: " + dbExceptionRetryInterval + " msecs", se);
    	    		throw se;
    	    	}
        		
        		continue;
        	}
        	break;
        }
        
        System.err.println("DB Connection Created!");
        
        return retVal;
	}
}
