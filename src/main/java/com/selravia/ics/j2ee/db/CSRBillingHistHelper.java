/*
 * Reads and writes one CSRBILLINGHIST row keyed by EVENTUID, carried in the public fields of the
 * instance. selectByEventId fills the fields from the row; insert and update bind those fields
 * back, passing string columns through the cached JDBCUtilities by column name and stamping
 * timestamps with the current time. Each call takes a connection from dbCon and frees it in its
 * finally block, so one instance can run several calls in a row. JDBCUtilities is shared across
 * instances through GPCache under a table-specific key and is built on first use.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 * DAO class for access to the CSRBILLINGHIST table.
 */
public class CSRBillingHistHelper {
	// db related class definitions
	private ICSDBConnection dbCon = null;
	/**
	 * Column helper used by insert and update; both constructors obtain it, so it is set before
	 * any call.
	 */
	private JDBCUtilities utils = null;
	
	// local constants
	private static final String C_SELECT_BY_EVENTID =
		"SELECT EVENTUID, BILLTO, RTBS_STATUS, BILLINGCODE, SENDER_ADDR, SENDER_QUAL, RECEIVER_ADDR, RECEIVER_QUAL, CHARCOUNT, USEKCROUNDING, CREATED, UPDATED, NUMBEROFEVENTS FROM CSRBILLINGHIST WHERE EVENTUID = ?";
		
	/**
	 * Parameters 1 to 13 follow this column list, and insert binds them in the same order.
	 */
	private static final String C_INSERT =
		"INSERT INTO CSRBILLINGHIST (EVENTUID, BILLTO, RTBS_STATUS, BILLINGCODE, SENDER_ADDR, SENDER_QUAL, RECEIVER_ADDR, RECEIVER_QUAL, CHARCOUNT, USEKCROUNDING, CREATED, UPDATED, NUMBEROFEVENTS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * The SET columns take parameters 1 to 11 and EVENTUID, in the WHERE clause, takes 12; CREATED
	 * is never changed here.
	 */
	private static final String C_UPDATE =
		"UPDATE CSRBILLINGHIST SET BILLTO = ?, RTBS_STATUS = ?, BILLINGCODE = ?, SENDER_ADDR = ?, SENDER_QUAL = ?, RECEIVER_ADDR = ?, RECEIVER_QUAL = ?, CHARCOUNT = ?, USEKCROUNDING = ?, UPDATED = ?, NUMBEROFEVENTS = ? WHERE EVENTUID = ?";
		
	private static final String C_TABLE_NAME = "CSRBILLINGHIST";

	// instance data
	public String eventId;
	public int billTo;
	public int rtbsStatus;
	public int billingCode;
	public String senderAddress;
	public String senderQualifier;
	public String receiverAddress;
	public String receiverQualifier;
	public long charCount;
	public boolean useKCRounding;
	public Date created;
	public Date updated;
	public long numberOfEvents;

	// constructors
	/**
	 * Default constructor.
	 */
	public CSRBillingHistHelper() throws SQLException {
		try {
			dbCon = new ICSDBConnection();
			utils = getJDBCUtilities();
		}
		catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}
	
	/**
	 * Constructor that allows a ICSDBConnection to be configured.
	 * 
	 * @param dbCon The ICSDBConnection that has been configured by a client.
	 * @exception SQLException
	 */
	public CSRBillingHistHelper(ICSDBConnection dbCon)
		throws SQLException {
		// The given connection source is used as is for every call; a null here leads to a
		// NullPointerException at the first call, which surfaces as an SQLException.
		this.dbCon = dbCon;
		
		try {
			utils = getJDBCUtilities();
		}
		catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * Allows selection of row from the database based on the Event ID primary key. This method does not utilize a cache.
	 * 
	 * @param eventId The Event ID to use as the search key.
	 * @return <code>true</code> if found, <code>false</code> if not found.
	 * @exception SQLException
	 */
	public boolean selectByEventId(String eventId) throws SQLException {
		// On a miss the fields keep whatever values they held before, so callers must check the
		// return value before reading them.
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement(C_SELECT_BY_EVENTID);
			pstmt.setString(1, eventId);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				// eventId is taken from the argument, not from the row.
				this.eventId = eventId;
				billTo = rs.getInt("BILLTO");
				rtbsStatus = rs.getInt("RTBS_STATUS");
				billingCode = rs.getInt("BILLINGCODE");
				senderAddress = rs.getString("SENDER_ADDR");
				senderQualifier = rs.getString("SENDER_QUAL");
				receiverAddress = rs.getString("RECEIVER_ADDR");
				receiverQualifier = rs.getString("RECEIVER_QUAL");
				charCount = rs.getLong("CHARCOUNT");
				
				final String sUseKCRounding = rs.getString("USEKCROUNDING");
				
				// Case-insensitive, so "Y" or "y" sets the flag; null or anything else clears it.
				if ((sUseKCRounding != null) &&
					(sUseKCRounding.equalsIgnoreCase("Y"))) {
					useKCRounding = true;
				}
				else {
					useKCRounding = false;
				}

				// A null timestamp gives a null Date rather than keeping the previous value.
				java.sql.Timestamp ts = rs.getTimestamp("CREATED");
				if (ts != null) {
					created = new java.util.Date(ts.getTime());
				}
				else {
					created = null;
				}
				
				ts = rs.getTimestamp("UPDATED");
				if (ts != null) {
					updated = new java.util.Date(ts.getTime());
				}
				else {
					updated = null;
				}					

				numberOfEvents = rs.getLong("NUMBEROFEVENTS");

				return true;
			}
			else {
				return false;
			}
		}
		catch (SQLException sqle) {
			ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException on select method for eventId [" + eventId + "].",
				sqle);
			throw sqle;
		}
		catch (Exception e) {
			ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with Exception on select method for eventId [" + eventId + "].",
				e);
			// Only the message of a non-SQL exception carries into the new SQLException.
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
				ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with Exception on select method for eventId [" + eventId + "].",
					e);
			}
		}
	}
	
	/**
	 * Inserts the object into the database. 
	 * 
	 * @return <code>true</code> if insertion succeeded, <code>false</code> if insertion failed.
	 * @exception SQLException
	 */
	public boolean insert() throws SQLException {
		Connection connection = null;
		PreparedStatement pstmt = null;
		
		try {
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement(C_INSERT);
			
			pstmt.setString(1, utils.trunc("EVENTUID", eventId));
			pstmt.setInt(2, billTo);
			pstmt.setInt(3, rtbsStatus);
			pstmt.setInt(4, billingCode);
			pstmt.setString(5, utils.trunc("SENDER_ADDR", senderAddress));
			pstmt.setString(6, utils.trunc("SENDER_QUAL", senderQualifier));
			pstmt.setString(7, utils.trunc("RECEIVER_ADDR", receiverAddress));
			pstmt.setString(8, utils.trunc("RECEIVER_QUAL", receiverQualifier));
			pstmt.setLong(9, charCount);
			pstmt.setString(10, (useKCRounding ? "Y" : "N"));
			// CREATED and UPDATED read the clock separately, so they can differ by a millisecond;
			// the created and updated fields on this object are not set from these values.
			pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
			pstmt.setTimestamp(12, new java.sql.Timestamp(System.currentTimeMillis()));
			pstmt.setLong(13, numberOfEvents);
			int iRows = pstmt.executeUpdate();
			
			// A count other than one, such as zero, returns false; errors from the driver arrive
			// instead as exceptions, logged with the full field dump.
			if (iRows != 1) {
				return false;
			}
						
			return true;
		}
		catch (SQLException sqle) {
			ICSLogger.fatal("Insert into " + C_TABLE_NAME + " table failed with SQLException: " + sqle + ", " + buildDumpString(),
				sqle);
			throw sqle;
		}
		catch (Exception e) {
			ICSLogger.fatal("Insert into " + C_TABLE_NAME + " table failed with Exception: " + e + ", " + buildDumpString(),
				e);
			throw new SQLException(e.getMessage());
		}
		finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}

				if (connection != null && dbCon != null) {
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with Exception on insert method.",
					e);
			}
		}	
	}
	
	/**
	 * Updates the data present in the object in the database. The primary key of the data is used to
	 * specify the row in the database.
	 * 
	 * @return <code>true</code> if update succeeded, <code>false</code> if update failed.
	 * @exception SQLException
	 */	
	public boolean update() throws SQLException {
		Connection connection = null;
		PreparedStatement pstmt = null;
		
		try {
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_UPDATE);
	
			pstmt.setInt(1, billTo);
			pstmt.setInt(2, rtbsStatus);
			pstmt.setInt(3, billingCode);
			pstmt.setString(4, utils.trunc("SENDER_ADDR", senderAddress));
			pstmt.setString(5, utils.trunc("SENDER_QUAL", senderQualifier));
			pstmt.setString(6, utils.trunc("RECEIVER_ADDR", receiverAddress));
			pstmt.setString(7, utils.trunc("RECEIVER_QUAL", receiverQualifier));
			pstmt.setLong(8, charCount);
			pstmt.setString(9, (useKCRounding ? "Y" : "N"));
			pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
			pstmt.setLong(11, numberOfEvents);
			// The key goes through trunc as it did in insert, so the WHERE match uses the same
			// processed value that insert stored.
			pstmt.setString(12, utils.trunc("EVENTUID", eventId));
			int iRows = pstmt.executeUpdate();
			
			// Zero rows, for instance an event ID that was never inserted, returns false rather
			// than throwing.
			if (iRows != 1) {
				return false;
			}
						
			return true;
		}
		catch (SQLException sqle) {
			ICSLogger.fatal("Update of " + C_TABLE_NAME + " table failed with SQLException: " + sqle + ", " + buildDumpString(),
				sqle);
			throw sqle;
		}
		catch (Exception e) {
			ICSLogger.fatal("Update of " + C_TABLE_NAME + " table failed with Exception: " + e + ", " + buildDumpString(),
				e);
			throw new SQLException(e.getMessage());
		}
		finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}

				if (connection != null && dbCon != null) {
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with Exception on insert method.",
					e);
			}
		}
	}
		
	/**
	 * Builds a debug string of the contents of the DAO.
	 * 
	 * @return String representing the DAO.
	 */
	public String buildDumpString() {
		// Null fields print as "null", so the dump stays usable in the error logs of insert and
		// update even for a partly filled object.
		StringBuffer sb = new StringBuffer();

		sb.append("CSRBillingHistHelper DAO Object contents: ");
		sb.append("EVENTUID = [");
		sb.append(eventId);
		sb.append("], BILLTO = [");
		sb.append(billTo);
		sb.append("], RTBS_STATUS = [");
		sb.append(rtbsStatus);
		sb.append("], BILLINGCODE = [");
		sb.append(billingCode);
		sb.append("], SENDER_ADDR = [");
		sb.append(senderAddress);
		sb.append("], SENDER_QUAL = [");
		sb.append(senderQualifier);
		sb.append("], RECEIVER_ADDR = [");
		sb.append(receiverAddress);
		sb.append("], RECEIVER_QUAL = [");
		sb.append(receiverQualifier);
		sb.append("], CHARCOUNT = [");
		sb.append(charCount);
		sb.append("], USEKCROUNDING = [");
		sb.append(useKCRounding);
		sb.append("], CREATED = [");
		sb.append(created);
		sb.append("], UPDATED = [");
		sb.append(updated);
		sb.append("], NUMBEROFEVENTS = [");
		sb.append(numberOfEvents);
		sb.append("]");

		return sb.toString();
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
		
		// The single-entry key names the table, so this entry is kept apart from the JDBCUtilities
		// of other table helpers.
		String[] sarrKeys = new String[1];
		sarrKeys[0] = C_TABLE_NAME + ".JDBCUtilities";

		// Check the cache first..
		HashMap hashMapCachedVals = GPCache.get(sarrKeys);

		// A hit returns whatever the map holds under the built key, without building a new
		// instance.
		if (hashMapCachedVals != null) {
			String sKey = GPCache.buildHashKey(sarrKeys);
			jdbcUtils = (JDBCUtilities) hashMapCachedVals.get(sKey);
		}

		else {
			// Not Found in the cache so must read it.
			jdbcUtils = new JDBCUtilities(C_TABLE_NAME);

			// On a miss a fresh map holding the single new instance is stored, so later
			// constructors reuse it.
			hashMapCachedVals = new HashMap();
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMapCachedVals.put(sKey, jdbcUtils);

			GPCache.put(sarrKeys, hashMapCachedVals);
		}

		return jdbcUtils;		
	}			
}
