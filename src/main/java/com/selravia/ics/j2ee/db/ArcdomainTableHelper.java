package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Class that provides the access to the ArchiveR Domain table data.
 */
public class ArcdomainTableHelper {
	// instance data
	public long lUserNo = 0;
	/**
	 * Filled only by select when a row is found; a miss leaves the values from any earlier call in
	 * place.
	 */
	public String sDomain = null;
	public String sRetentionPolicy = null;

	// db related class definitions
	private ICSDBConnection dbCon = null;
	private JDBCUtilities utils = null;

	// local constants
	private static final String C_SELECT =
		"SELECT * FROM ARCDOMAIN WHERE USERNO = ?";

	private static final String C_TABLE_NAME = "ARCDOMAIN";
	
	private static final String COL_USERNO = "USERNO";
	private static final String COL_DOMAIN = "DOMAIN";
	private static final String COL_RETENTION_POLICY = "RETENTION_POLICY";

	// constructors
	/**
	 * Default constructor.
	 */
	public ArcdomainTableHelper() throws SQLException {
		try {
			dbCon = new ICSDBConnection();
			// One JDBCUtilities per table name is shared through GPCache by every instance of this
			// class.
			utils = getJDBCUtilities();
		}
		catch (Exception ex) {
			// Any setup failure reaches the caller as an SQLException that carries only the
			// message, not the cause.
			throw new SQLException(ex.getMessage());
		}
	}
		
	/**
	 * Method to retrieve information about a user based on their user number.
	 * 
	 * @param lUserNumber The user number identifier for the user whose information is to be retrieved.
	 * @return <code>true</code> if user information found based on the supplied user number;
	 * 		   <code>false</code> if user information not found based on the supplied user number.
	 * @exception SQLException Thrown if an SQL error occurs.	 
	 */
	public boolean select(long lUserNumber) throws SQLException {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			connection = dbCon.getConnection();

			
			pstmt = connection.prepareStatement(C_SELECT);
			// From here on the wrapper returned here is the statement that is used and later
			// closed.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
					C_SELECT);
			
			pstmt.setLong(1, lUserNumber);

			rs = pstmt.executeQuery();

			// Only the first row is read; further rows for the same USERNO are ignored.
			if (rs.next()) {
				lUserNo = rs.getLong(COL_USERNO);
				sDomain = rs.getString(COL_DOMAIN);
				sRetentionPolicy = rs.getString(COL_RETENTION_POLICY);
				return true;
			}
			else {
				// The fields are left as they were, so callers must check the return value before
				// reading them.
				return false;
			}
		}
		catch (SQLException sqle) {
			ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException on select method with user number of [" + lUserNumber + "].",
				sqle);
			throw sqle;
		}
		catch (Exception e) {
			ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNumber + "].",
				e);
			throw new SQLException(e.getMessage());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if (connection != null && dbCon != null) {
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNumber + "].",
					e);
			}
		}
	}

	/**
	 * Retrieves a JDBCUtilities object for the table of this class. 
	 * 
	 * @return The JDBCUtilities object.
	 * @exception SQLException
	 * @exception Exception
	 */
	private JDBCUtilities getJDBCUtilities() throws SQLException, Exception {
		JDBCUtilities jdbcUtils = null;
		
		String[] sarrKeys = new String[1];
		// The key is "ARCDOMAIN.JDBCUtilities", so every caller using this name gets the same
		// object.
		sarrKeys[0] = C_TABLE_NAME + ".JDBCUtilities";

		// Check the cache first..
		HashMap hashMapCachedVals = GPCache.get(sarrKeys);

		if (hashMapCachedVals != null) {
			// Lookup and store both use buildHashKey on the same array, so they find the same
			// entry.
			String sKey = GPCache.buildHashKey(sarrKeys);
			jdbcUtils = (JDBCUtilities) hashMapCachedVals.get(sKey);
		}

		else {
			// Not Found in the cache so must read it.
			jdbcUtils = new JDBCUtilities(C_TABLE_NAME);

			hashMapCachedVals = new HashMap();
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMapCachedVals.put(sKey, jdbcUtils);

			GPCache.put(sarrKeys, hashMapCachedVals);
		}

		return jdbcUtils;		
	}
}
