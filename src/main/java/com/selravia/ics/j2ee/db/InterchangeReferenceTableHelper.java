/*
 * Reads and writes rows of the INTREF table. insert() builds one row from the public fields, which
 * the caller must fill in before calling it. The three lookup methods each open a fresh
 * ICSDBConnection, run one parameterised query and return the connection in a finally block. Two
 * of the readers cut fixed-width fields out of a stored service-reference string by character
 * position. A SQL failure is logged and rethrown; any other exception is logged and rethrown as an
 * SQLException that carries only its message.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for Billing and interacts with the INTREF table in the
 * ICS central database.
 */
public class InterchangeReferenceTableHelper {

	/**
	 * Check if a record is present for the given value of intref.servicerefin.
	 * @param sServiceReferenceIn
	 * @return true if a matching INTREF record exists
	 * @throws SQLException
	 */
	public boolean isRecordByServiceReferenceInPresent(String sServiceReferenceIn) throws SQLException
	{
		// These are declared before the try so the finally block can close whatever was opened;
		// any that are still null were never reached.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT_BY_SERVICEREFIN);
			// The statement is replaced by the one that
			// TimedPreparedStatement.encapsulatePreparedStatement returns, given the same SQL
			// text. Parameters are bound on that returned statement, so binding has to come after
			// this line.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_BY_SERVICEREFIN);
			pstmt.setString(1, sServiceReferenceIn);
			rs=pstmt.executeQuery();
			// Only whether a first row exists matters; the INTREFKEY value is never read, so
			// several rows with the same SERVICEREFIN still give true.
			if(rs.next())
			{
				return true;
			}
			return false;
		}
		catch (SQLException sqle)
		{
			ICSLogger.error("Failed to insert billing record into the INTREF table for sender ["+ sSenderEDIAddress + ":" + sSenderEDIQualifier + "], failed with SQLException.", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.error("Failed to insert billing record into the INTREF table for sender ["+ sSenderEDIAddress + ":" + sSenderEDIQualifier + "], failed with SQLException.", e);
			// Callers see one checked type. The original exception is logged here but not attached
			// as the cause.
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// Closing happens in order: result set, statement, then the connection is handed back
			// to dbCon. A failure here is only logged, so it does not replace the return value or
			// the exception already being thrown, but it does skip the steps after it.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (connection != null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				// this is only for freeing connection
				ICSLogger.error("Freeing connection to the INTREF table failed with Exception.", e);
			}
		}
	}

	/**
	 * Looks up the SERVICEREFOUT of the INTREF record with the given key and
	 * returns its service reference portion (characters 84 to 102).
	 * @param internalServiceRef
	 *            the INTREF key
	 * @return the service reference, or null if none is found
	 */
	public String getServiceRefInByServiceRef(String internalServiceRef)
			throws SQLException {
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT_VIA_INTREFKEY);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
					C_SELECT_VIA_INTREFKEY);
			// A key that is null or not a number throws NumberFormatException here, which reaches
			// the generic catch and surfaces as SQLException.
			pstmt.setLong(1, Long.parseLong(internalServiceRef));
			rs = pstmt.executeQuery();
			String val = null;
			if (rs.next()) {
				val = rs.getString(1);
				ICSLogger.debug("Found the cross reference [" + val
						+ "] based on service ref [" + internalServiceRef + "]");
				// The value read is the SERVICEREFOUT column. A null value, or one shorter than
				// 102 characters, falls through to return null exactly as if no row existed. For a
				// 116-character value the result is characters 84 to 101, which is 18 characters.
				if (val != null && val.length() >= 102) {
					return val.substring(84, 102);
				}
			} else {
				ICSLogger
						.debug("Found no bridge cross reference based on service ref ["
								+ internalServiceRef + "]");
			}
			return null;

		} catch (SQLException sqle) {
			ICSLogger
					.error(
							"Failed to query INTREF table for internalServiceRef ["
									+ internalServiceRef
									+ "], failed with SQLException.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger
					.error(
							"Failed to query INTREF table for internalServiceRef ["
									+ internalServiceRef
									+ "], failed with Exception.", e);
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
				ICSLogger.error("Freeing connection to the INTREF table failed"
						+ " with Exception.", e);
			}
		}
	}
	
	/**
	 * Splits the SERVICEREFIN of the INTREF record with the given key into its
	 * sender, receiver, SNRF, service reference and APRF fields.
	 * @param internalServiceRef Intref key
	 * @return the fields found, keyed by the C_SERVICEREFIN_* constants
	 */
	public Map<String, String> getServiceRefInFields(long internalServiceRef) throws SQLException {
	    
	    // Declared as DBConnection so it can be passed to closeJDBCResources, which takes that
	    // type; an ICSDBConnection is assigned to it.
	    DBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String serviceRefIn = null;		
		Map<String, String> retVal = new HashMap<String, String>();

		try {
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			
			// Unlike the other two lookups, this statement is not passed through
			// TimedPreparedStatement.
			pstmt = connection.prepareStatement(C_SERVICEREFIN_FIELDS_BY_INTREF);
			pstmt.setLong(1, internalServiceRef);
			rs = pstmt.executeQuery();		
			
			// When no row matches, the map comes back empty, never null.
			if (rs.next()) {
				serviceRefIn = rs.getString(1);
				// Each nested check adds a field only if the whole field fits, so the map always
				// holds a leading run of the five keys. For example, a 90-character value gives
				// sender [0,35), receiver [35,70) and SNRF [70,84), and stops before ServiceRef
				// because 90 < 102.
				if(serviceRefIn != null && serviceRefIn.length() >= 35) {
				    retVal.put(C_SERVICEREFIN_SENDER_ADDRESS, serviceRefIn.substring(0, 35));
					if(serviceRefIn.length() >= 70) {
						retVal.put(C_SERVICEREFIN_RECEIVER_ADDRESS, serviceRefIn.substring(35, 70));
						if(serviceRefIn.length() >= 84) {
							retVal.put(C_SERVICEREFIN_SNRF, serviceRefIn.substring(70, 84));							
							if(serviceRefIn.length() >= 102) {
								retVal.put(C_SERVICEREFIN_SERVICEREF, serviceRefIn.substring(84, 102));							
								if(serviceRefIn.length() >= 116) {
									retVal.put(C_SERVICEREFIN_APRF, serviceRefIn.substring(102, 116));							
								}
							}
						}
					}
				}				
			} 
			return retVal;
		} catch (SQLException sqle) {
			ICSLogger.error("Failed to query INTREF table for internalServiceRef ["
									+ internalServiceRef
									+ "], failed with SQLException.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.error("Failed to query INTREF table for internalServiceRef ["
									+ internalServiceRef
									+ "], failed with Exception.", e);
			throw new SQLException(e.getMessage());
		} finally {
		    // The helper closes each resource in its own try, so one failed close does not stop
		    // the others.
		    closeJDBCResources(dbCon, connection, pstmt, rs);
		}	    	    
	    
	}
	
	/**
	 * Close errors are swallowed without logging, unlike the inline cleanup in the other methods.
	 * Resources go in the order result set, statement, then connection.
	 */
	private static void closeJDBCResources(DBConnection dbCon, Connection connection, PreparedStatement pstmt, ResultSet rs) {
	    
		try {
			if (rs != null) {
				rs.close();
			}
		} catch(Exception e) {
			// ignore
		}
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch(Exception e) {
			// ignore
		}
		try {
			if (connection != null && dbCon != null) {
				dbCon.freeConnection(connection);
			}
		} catch(Exception e) {
			// ignore
		}	    
	}

	/**
	 * These public fields are the inputs to insert(). Any left unset go into the row as 0 or null.
	 */
	public long lUserNo = 0;
	public long lCharCount = 0;
	public int nOriginatingNode = 0;
	public int nReceivingNode = 0;
	public int nStatus = 0;
	public int nErrorCode = 0;
	public String sSenderEDIAddress = null;
	public String sSenderEDIQualifier = null;
	public String sReceiverEDIAddress = null;
	public String sReceiverEDIQualifier = null;
	public String sAccessType = null;
	public String sServiceReferenceIn = null;
	/**
	 * These are the keys of the map returned by getServiceRefInFields.
	 */
	public static final String C_SERVICEREFIN_SENDER_ADDRESS = "sender";
	public static final String C_SERVICEREFIN_RECEIVER_ADDRESS = "receiver";
	public static final String C_SERVICEREFIN_SNRF = "SNRF";
	public static final String C_SERVICEREFIN_SERVICEREF = "ServiceRef";
	public static final String C_SERVICEREFIN_APRF = "APRF";		
	
	/**
	 * INTREFKEY comes from the sequence's nextval. The 23 placeholders map in order to CREATED
	 * through SERVICEREFIN, and insert() binds them as parameters 1 to 23.
	 */
	private static final String C_INSERT = "INSERT INTO INTREF "
			+ "(INTREFKEY, CREATED, MODIFIED, ORIGINATINGNODE, "
			+ "RECEIVINGNODE, SENDER, SNDRQUAL, RECEIVER, RCVRQUAL, TYPEOFDATA, "
			+ "USERNO, ICSIZE, INBOUNDTRANSPORT, STATUS, ERRORCODE, ARRIVED, DELIVERED, "
			+ "BILLSWITCH, SNDCHARGES, RCVCHARGES, STORCHARGES, SERVICELEVEL, "
			+ "DOCUMENTCOUNT, SERVICEREFIN) "
			+ "VALUES (INTERCHANGEREFERENCEKEY.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
			+ "?,?,?,?,?,?,?)";

	private static final String C_SELECT_VIA_INTREFKEY = "SELECT SERVICEREFOUT"
			+ " FROM INTREF WHERE INTREFKEY = ?";
	private static final String C_SELECT_BY_SERVICEREFIN = "SELECT INTREFKEY FROM INTREF " + 
		"WHERE SERVICEREFIN = ?";
	
	/* SERVICEREFIN holds fixed-width fields: sender [0,35), receiver [35,70),
	 SNRF [70,84), service reference [84,102), APRF [102,116).
	*/
	private static final String C_SERVICEREFIN_FIELDS_BY_INTREF = "select servicerefin from intref where intrefkey= ?";
	/**
	 * Inserts billing data into the INTREF table, based on the populated members
	 * of this class.
	 * 
	 */
	public void insert() throws SQLException {
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		Timestamp ts = null;

		try {
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();

			// One timestamp is bound to CREATED, MODIFIED, ARRIVED and DELIVERED, so all four get
			// the same instant.
			ts = new Timestamp(new Date().getTime());

			pstmt = connection.prepareStatement(C_INSERT);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
					C_INSERT);

			pstmt.setTimestamp(1, ts);
			pstmt.setTimestamp(2, ts);
			pstmt.setInt(3, nOriginatingNode);
			pstmt.setInt(4, nReceivingNode);
			// If sSenderEDIAddress has not been populated, the user number
			// acts as the sender EDI address.
			pstmt.setString(5, sSenderEDIAddress == null ? ("" + lUserNo)
					: sSenderEDIAddress);
			pstmt.setString(6, sSenderEDIQualifier);
			// If sReceiverEDIAddress has not been populated, the user number
			// acts as the receiver EDI address.
			pstmt.setString(7, sReceiverEDIAddress == null ? ("" + lUserNo)
					: sReceiverEDIAddress);
			pstmt.setString(8, sReceiverEDIQualifier);
			// TYPEOFDATA is always "EDI", whatever the fields hold.
			pstmt.setString(9, "EDI");
			pstmt.setLong(10, lUserNo);
			// lCharCount is stored as ICSIZE and sAccessType as INBOUNDTRANSPORT.
			pstmt.setLong(11, lCharCount);
			pstmt.setString(12, sAccessType);
			pstmt.setInt(13, nStatus);
			pstmt.setInt(14, nErrorCode);
			pstmt.setTimestamp(15, ts);
			pstmt.setTimestamp(16, ts);
			// Parameters 17 to 22 (BILLSWITCH, SNDCHARGES, RCVCHARGES, STORCHARGES, SERVICELEVEL,
			// DOCUMENTCOUNT) are fixed values, not taken from the fields.
			pstmt.setString(17, "Y");
			pstmt.setString(18, "S");
			pstmt.setString(19, "R");
			pstmt.setString(20, "R");
			pstmt.setString(21, "I");
			pstmt.setInt(22, 0);
			pstmt.setString(23, sServiceReferenceIn);

			// The returned update count is not checked.
			pstmt.executeUpdate();

			return;
		} catch (SQLException sqle) {
			ICSLogger
					.error(
							"Failed to insert billing record into the INTREF table for sender ["
									+ sSenderEDIAddress
									+ ":"
									+ sSenderEDIQualifier
									+ "], failed with SQLException.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger
					.error(
							"Failed to insert billing record into the INTREF table for sender ["
									+ sSenderEDIAddress
									+ ":"
									+ sSenderEDIQualifier
									+ "], failed with SQLException.", e);
			throw new SQLException(e.getMessage());
		} finally {
			// Only a statement and a connection need releasing, because insert opens no result
			// set.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (connection != null && dbCon != null) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				// this is only for freeing connection
				ICSLogger.error("Freeing connection to the INTREF table failed"
						+ " with Exception.", e);
			}
		}

	}
}
