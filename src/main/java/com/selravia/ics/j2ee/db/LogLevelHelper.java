/*
 * Loads the whole LOGLEVEL table into a map from user id to an Integer log level. Each helper
 * holds one ICSDBConnection, either created by the no-argument constructor or passed in. Every
 * getLogLevel call takes a connection from it and frees that connection before returning.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class LogLevelHelper {
	private ICSDBConnection dbCon = null;
	
	private static final String C_SELECT_ALL = "SELECT USERID, LOGLEVEL FROM LOGLEVEL";
	
	/**
	 * Constructor creating its own database connection.
	 * @throws SQLException
	 */
	public LogLevelHelper() throws SQLException {
		try {
			dbCon = new ICSDBConnection();
		} catch (Exception ex) {
			// Any failure to create the connection object is turned into an SQLException carrying
			// only its message.
			throw new SQLException(ex.getMessage());
		}
	}
	
	/**
	 * Constructor with database connection.
	 * @param dbCon
	 */
	public LogLevelHelper(ICSDBConnection dbCon) {
		// If null is passed, getLogLevel later fails at getConnection, and that failure is
		// rethrown as SQLException.
		this.dbCon = dbCon;
	}

	/**
	 * Get log level for all the user id.
	 * @return map of user id to log level
	 * @throws SQLException
	 */
	public Map getLogLevel() throws SQLException {
		
		Map m = new HashMap();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT_ALL);
			rs = pstmt.executeQuery();

			// If a USERID appears more than once, the later row overwrites the earlier one. A NULL
			// LOGLEVEL is read as 0 by getInt. An empty table gives an empty map.
			while (rs.next()) {
				String userID = rs.getString("USERID");
				int logLevel = rs.getInt("LOGLEVEL");
				m.put(userID, new Integer(logLevel));
			}
		} catch (SQLException sqle) {
			ICSLogger.fatal("Query of the LOGLEVEL table failed with SQLException on getLogLevel method.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Query of the LOGLEVEL table failed with SQLException on getLogLevel method.", e);
			throw new SQLException(e.getMessage());
		} finally {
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
			} catch (Exception e) {
				// this is only for freeing connection
				ICSLogger.error("Freeing connection to the LOGLEVEL table failed" + " with Exception on getLogLevel method.", e);
			}
		}
		// The map is returned only after cleanup has run.
		return m;
	}
}
