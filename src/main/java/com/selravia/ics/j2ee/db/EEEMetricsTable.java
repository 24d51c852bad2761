package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
   Inserts processing metrics into the EEEMETRICS table.
 */

public class EEEMetricsTable
{
	/**
	 Session type value for split interchange only session. 
	 <br>Value = 1.
	 */
	public static final int C_SPLIT_ONLY = 1;

	/**
	 Session type value for route interchange only session. 
	 <br>Value = 2.
	 */
	public static final int C_ROUTE_ONLY = 2;

	/**
	 Session type value for process interchange only session. 
	 <br>Value = 3.
	 */
	public static final int C_PROCESS_INTERCHANGE_FILE = 3;

	/**
	 Session type value for authenticate only session. 
	 <br>Value = 4.
	 */
	public static final int C_AUTHENTICATE_ONLY = 4;

	/*
	 Session type value for Process Report session. 
	 <br>Value = 5.
	 */
	public static final int C_PROCESS_REPORT = 5;

	/*
	 Session type value for Receive Interchange From service session. 
	 <br>Value = 6.
	 */
	public static final int C_RECEIVE_INTERCHANGE_FROM_SERVICE = 6;

	/*
	 Session type value for Receive Total operation session. 
	 <br>Value = 7.
	 */
	public static final int C_RECEIVE_OP_TOTAL = 7;

	/**
	 Session type value for a send (outbound) interchange. 
	 <br>Value = "S".
	 */
	public static final char C_SESSION_TYPE_SEND = 'S';

	/**
	 Session type value for a receive (inbound) interchange. 
	 <br>Value = "R".
	 */
	public static final char C_SESSION_TYPE_RECEIVE = 'R';

	/**
	 Session type value for a initial logon.
	 <br>Value = "L".
	 */
	public static final char C_SESSION_TYPE_INITIAL_LOGON = 'L';

	/**
	 Session type value for a report interchange. 
	 <br>Value = "P".
	 */
	public static final char C_SESSION_TYPE_REPORTS = 'P';

	/**
	 * Insert the EEE metrics into the EEEMETRICS table
	 */
	public void insert() throws SQLException
	{
		// A new ICSDBConnection is made on every insert and is not kept on the object.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;

		try
		{
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement("INSERT INTO EEEMETRICS (SESSIONTYPE,LOGNO,"
				+ "ICPOSITION,PROCSTEP, SESSIONID,ELAPSEDTIME,ASSOCDATA,CREATED)"
				+ " VALUES (?,?,?,?,?,?,?,?)");

			// The char becomes a one-character string. If cSessionType is left at its default of
			// 0, the column gets a single NUL character, not an empty string.
			pstmt.setString(1, cSessionType + "");
			pstmt.setLong(2, lLogNumber);
			pstmt.setInt(3, nICPosition);
			pstmt.setInt(4, nProcStep);
			pstmt.setLong(5, lSessionID);
			pstmt.setInt(6, nElapsedTime);
			pstmt.setString(7, sAssociatedData);
			// CREATED is always the time of this insert; no field sets it.
			Timestamp ts = new Timestamp((new java.util.Date()).getTime());
			pstmt.setTimestamp(8, ts);
			pstmt.execute();

		}
		catch (SQLException sqle)
		{
			ICSLogger.error(0L, "SYSTEM", // User Parameter
					"Insert into the EEEMETRICS table failed with SQLException.", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.error(0L, "SYSTEM", // User Parameter
					"Insert into the EEEMETRICS table failed with Exception.", e);
			// Non-SQL failures are rethrown as SQLException with only the message.
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{

				if (pstmt != null)
					pstmt.close();

				// connection is null when getConnection threw, so only an obtained connection is
				// freed.
				if ((connection != null) && (dbCon != null))
					dbCon.freeConnection(connection);
			}
			catch (Exception e)
			{
				// A close failure is logged and not rethrown, so it does not mask the insert's own
				// result or exception.
				ICSLogger.error(0L, "SYSTEM", // User Parameter
						"Freeing connection to the EEEMETRICS table failed with Exception on insert method.",
						e);
			}

		} // end try/catch

	} // end insert

	/**
	 The session type of the interchange. <br>
	 Valid values are: <br>
	 C_SESSION_TYPE_SEND, <br>
	 C_SESSION_TYPE_RECEIVE, <br>
	 C_SESSION_TYPE_INITIAL_LOGON, <br>
	 C_SESSION_TYPE_REPORTS.
	 */
	public char cSessionType = 0;
	/**
	 The log number of the interchange.
	 */
	public long lLogNumber = 0;

	/**
	 The position the information is taken from.
	 */
	public int nICPosition = 0;

	/**
	 The current processing step.
	 */
	public int nProcStep = 0;

	/**
	 The session ID.
	 */
	public long lSessionID = 0;

	/**
	 The associated data as dependent on the step.
	 */
	public String sAssociatedData = null;

	/**
	 The elapsed time of the session or the session step.
	 */
	public int nElapsedTime = 0;


	/**
	 * String representing the SQL insert.
	 */
	private static final String C_INSERT = "INSERT INTO EEEMETRICS (SESSIONTYPE,LOGNO,"
		+ "ICPOSITION,PROCSTEP, SESSIONID,ELAPSEDTIME,ASSOCDATA,CREATED)"
		+ " VALUES (?,?,?,?,?,?,?,?)";

} // end class EEEMetricsTable
