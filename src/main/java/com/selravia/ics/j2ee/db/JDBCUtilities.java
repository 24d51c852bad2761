package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * This class provides common JDBC functionality e.g. to faciliate the truncation of values to the 
 * length of their corresponding DB columns.
 */
public class JDBCUtilities {

	/**
	 * Column name to size as read in the constructor; a later schema change needs a new instance
	 * to be seen.
	 */
	protected String      sTableName           = null;
	protected HashMap     hashmapColumnsToSize = null;

	private static final String C_COLUMN_NAME      = "COLUMN_NAME";
	private static final String C_COLUMN_SIZE      = "COLUMN_SIZE";

	/**
	 * Reads the column sizes of the given table from the database metadata.
	 */
	public JDBCUtilities(String sTableName) throws Exception {
		ICSDBConnection     dbCon        = null;
		Connection          connection   = null;
		ResultSet           rs           = null;
		DatabaseMetaData    dbmd         = null;
		
		this.sTableName           = sTableName;
		this.hashmapColumnsToSize = new HashMap();
		
		try {
			dbCon      = new ICSDBConnection();
			connection = dbCon.getConnection();
			dbmd       = connection.getMetaData();
			// sTableName is a JDBC name pattern, so it must match the stored case and "_" or "%"
			// act as wildcards.
			rs         = dbmd.getColumns(null, null, sTableName, null);
			
			while (rs.next()) {
				String sColumnName = rs.getString(C_COLUMN_NAME);
				int    nColumnSize = rs.getInt(C_COLUMN_SIZE);

				// If the pattern matches columns of several tables with the same name, the last
				// size read wins.
				hashmapColumnsToSize.put(sColumnName, new Integer(nColumnSize));
			}
			
		} catch (Exception e) {
			ICSLogger.fatal("Unable to get column metadata information from the database.");
			throw e;
		} finally {
			// An exception from cleanup is rethrown and replaces any exception from the metadata
			// query.
			try {
				if (rs != null) {
					rs.close();
				}
				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				// This catch is only for any exception thrown from freeing the connection.
				throw e;
			}
		}
	}

	/** 
	 * This is a helper method to protect ICS from exceptions that occur when trying
	 * to store values that are larger than the their corresponding DB columns. 
	 * 
	 * This method provides run-time intelligence to truncate values based on their corresponding 
	 * DB column size, i.e. if an upgrade is made to the database schema and a column's larger 
	 * than it was then Java does not need to be re-compiled/re-deployed.
	 * 
	 * This should prevent valid data from being rejected for no good reason.
	 * 
	 */
	public String trunc(String sColumnName, String sValue) {
		// Unknown columns and null values pass through unchanged; with a size of 10, a
		// 12-character value is cut to its first 10 and a warning is logged.
		Integer oColumnSize = (Integer)hashmapColumnsToSize.get(sColumnName);
		
		if ((oColumnSize != null) && (sValue != null)) {
			int nColumnSize = oColumnSize.intValue();
			
			if (sValue.length() > nColumnSize) {
				StringBuffer sb = new StringBuffer();
				
				sb.append("JDBCUtilities.trunc() - Truncating supplied value [");
				sb.append(sValue);
				sb.append("] to [");
				sb.append(nColumnSize);
				sb.append("] characters for DB column [");
				sb.append(sTableName);
				sb.append(".");
				sb.append(sColumnName);
				sb.append("].");
				
				ICSLogger.warn(sb.toString());
				
				return sValue.substring(0, nColumnSize);
			} else {
				return sValue;
			}
		} else {
			return sValue;
		}
	}
	
	/**
	 * Helper method to generate the parameter placeholder (?) for
	 * the ValusClause of a INSERT sql statement.
	 * @param noOfColumns
	 * @return the VALUES clause
	 */
	public static StringBuffer getSQLInsertClause(int noOfColumns) {
		
		StringBuffer retVal = new StringBuffer();
		
		retVal.append(" VALUES (");
		for(int i=0; i < noOfColumns; i++) {
			retVal.append("?,");
		}
		// Drops the trailing comma; skipped for zero so "(" is kept. E.g. 3 gives " VALUES (?,?,?
		// ) ", 0 gives " VALUES ( ) ".
		if(noOfColumns > 0) {
			retVal.deleteCharAt(retVal.length() - 1);
		}			
		retVal.append(" ) ");
		return retVal;
	}

}
