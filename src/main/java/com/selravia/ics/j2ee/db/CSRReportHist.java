/*
 * Records report requests in the CSRREPORTHIST table, one row per request, using the public fields
 * as the row values. A caller fills the fields and calls insert, which writes all thirteen
 * columns. Later it sets the end time, error, byte count and report server session and calls
 * updateRequestEnd, which finds the row again by logNo. Both constructors set up the connection
 * wrapper and a JDBCUtilities instance that is shared through GPCache under a key built from the
 * table name. Each write borrows a connection from that wrapper and gives it back in its finally
 * block.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.ReportOptionData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

//Class to insert and update rows in the CSRReportHist table.  

public class CSRReportHist 
{  
	/**
	 * Made by the default constructor or passed in by the caller; each write asks it for a
	 * connection and frees that connection afterwards.
	 */
	private ICSDBConnection dbCon = null;
	/**
	 * Each string value is passed through trunc with its column name before it is bound.
	 */
	private JDBCUtilities utils = null;
	
	/**
	 * Row values. insert binds all of them, while updateRequestEnd binds only reportRequestEnd,
	 * lastError, reportBytesDelivered, reportServerSessionId and logNo.
	 */
	public long userNo;
	public long sessionId;
	public long logNo;
	public String reportType;
	public String reportFormat;
	public ReportOptionData reportOptionData;
	public Date reportRequestStart;
	public Date reportRequestEnd;
	public long reportBytesDelivered;
	public String managedServerId;
	public String lastError;
	public long reportServerSessionId;
	public long mailSlotNo;

	private static final String C_TABLE_NAME = "CSRREPORTHIST";
	/**
	 * The thirteen placeholders follow the column list, so setter index 1 is LOGNO and index 13 is
	 * MAILSLOTNO; adding a column means changing the list, the VALUES count and the setter indexes
	 * together.
	 */
	private static final String C_INSERT =
		"INSERT INTO " + C_TABLE_NAME + 
													 " (LOGNO, " +
													 "USERNO, " +
													 "SESSIONID, " +
													 "REPORTTYPE, " +
													 "REPORTFMT, " +
													 "REPORTOPTDATA, " +
													 "REPORTREQUESTSTART, " +
													 "REPORTREQUESTEND, " +
													 "REPORTBYTESDELIVERED, " +
													 "MANAGEDSERVERID, " +
													 "LASTERROR, " +
													 "RSSESSIONID, " +
													 "MAILSLOTNO) " +
													 "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Rows are matched on LOGNO alone, so logNo must still hold the value used when the row was
	 * inserted.
	 */
	private static final String C_UPDATEREQUESTEND =
		"UPDATE " + C_TABLE_NAME + " SET REPORTREQUESTEND = ?, " + 
													 	"LASTERROR = ?, " +
													 	"REPORTBYTESDELIVERED = ?, " +
													 	"RSSESSIONID = ? " +
													 	"WHERE LOGNO = ?";

	//CSRReportHist default constructor
	public CSRReportHist() throws SQLException 
	{
		try
		{
			dbCon = new ICSDBConnection();
			utils = getJDBCUtilities();
		}
		catch (Exception ex)
		{
			// Any failure, including one from the cache lookup, reaches the caller as an
			// SQLException that carries only the original message.
			throw new SQLException(ex.getMessage());
		}
	}

	public CSRReportHist(ICSDBConnection dbCon) throws SQLException 
	{
		this.dbCon = dbCon;
		try
		{
			utils = getJDBCUtilities();
		}
		catch (Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * *****************************************
	 * Method to insert a row into CSRReportHist.
	 * 
	 * Returns true if the insert succeeds.
	 * 
	 * SQLException is thrown if there is an error
	 * ******************************************
	 */
	public boolean insert() throws SQLException 
	{
		Connection connection = null;
		PreparedStatement ps = null;
		Timestamp ts = null;

		try
		{
			connection = dbCon.getConnection();
			ps = connection.prepareStatement(C_INSERT);
			// All binding and execution below goes through the wrapped statement returned here.
			ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, C_INSERT);

			ps.setLong(1, logNo);
			ps.setLong(2, userNo);
			ps.setLong(3, sessionId);
			ps.setString(4, utils.trunc("REPORTTYPE", reportType));
			ps.setString(5, utils.trunc("REPORTFMT", reportFormat));
			// A null option object is stored as an SQL NULL of type BLOB; otherwise the object is
			// Java-serialized into bytes, and if writeObject throws, the generic catch below
			// rethrows it as an SQLException.
			if (reportOptionData == null)
			{
				ps.setNull(6,Types.BLOB);
			}
			else
			{
				ByteArrayOutputStream barros = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream( barros );
				oos.writeObject( reportOptionData );
				// Closing the stream flushes the serialized data, so toByteArray returns the
				// complete object.
				oos.close();
				ps.setBytes(6, barros.toByteArray());
			}

			// ts is reset before each timestamp column, so a null end date binds NULL instead of
			// reusing the start time.
			ts = null;
			if (reportRequestStart != null)
			{
				ts = new Timestamp(reportRequestStart.getTime());
			}
			ps.setTimestamp(7, ts);

			ts = null;
			if (reportRequestEnd != null)
			{
				ts = new Timestamp(reportRequestEnd.getTime());
			}
			ps.setTimestamp(8, ts);

			ps.setLong(9, reportBytesDelivered);
			ps.setString(10, utils.trunc("MANAGEDSERVERID", managedServerId));
			ps.setString(11, utils.trunc("LASTERROR", lastError));
			ps.setLong(12, reportServerSessionId);
			ps.setLong(13, mailSlotNo);
			// A row count other than 1 gives false instead of an exception; the finally block
			// still closes the statement and frees the connection.
			if (ps.executeUpdate()!=1)
			{
				return false;
			}
		}
		catch (SQLException sqle)
		{
			// The SQLException is rethrown unchanged after the field dump is logged.
			ICSLogger.fatal("Insert into the " + C_TABLE_NAME + " table failed with SQLException on insert method with log of [" + logNo + "].", sqle);
			ICSLogger.error(buildDumpString());
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Insert into the " + C_TABLE_NAME + " table failed with Exception on insert method with log of [" + logNo + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{
				if (ps != null)
				{
					ps.close();
				}
				// Only a connection that was actually obtained is handed back; errors during
				// cleanup are logged and do not replace the result or the exception.
				if (connection != null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				// Just log it
				ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on insert method with log of [" + logNo + "].", e);
			}

		}
		return true;
	} 

	/**
	 * *****************************************
	 * Method to update a row in CSRReportHist.
	 * 
	 * Returns true if the update succeeds.
	 * 
	 * SQLException is thrown if there is an error
	 * ******************************************
	 */
	public boolean updateRequestEnd() throws SQLException 
	{
		Connection connection = null;
		PreparedStatement ps =  null;
		Timestamp ts = null;

		try
		{
			connection = dbCon.getConnection();
			ps = connection.prepareStatement(C_UPDATEREQUESTEND);
			ps = TimedPreparedStatement.encapsulatePreparedStatement(ps, C_UPDATEREQUESTEND);

			ts = null;
			if (reportRequestEnd != null)
			{
				ts = new Timestamp(reportRequestEnd.getTime());
			}
			ps.setTimestamp(1, ts);

			ps.setString(2, utils.trunc("LASTERROR", lastError));
			ps.setLong(3, reportBytesDelivered);
			ps.setLong(4, reportServerSessionId);
			ps.setLong(5, logNo);
			// If no row has this logNo, zero rows are updated and the method returns false.
			if (ps.executeUpdate()!=1)
			{
				return false;
			}
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Update of the " + C_TABLE_NAME + " table failed with SQLException on updateRequestEnd method with log of [" + logNo + "].", sqle);
			ICSLogger.error(buildDumpString());
			throw sqle;
		}
		finally
		{
			try
			{
				if (ps != null)
				{
					ps.close();
				}
				if (connection != null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				// Just log it
				ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on updateRequestEnd method with log of [" + logNo + "].", e);
			}
		}
		return true;
	} 

	// Method to build a dump string contining the data attributes
	private String buildDumpString() 
	{
		// Used only in the SQLException paths to log the field values.
		StringBuffer sb = new StringBuffer();
		sb.append("CSRReportHist DAO Object contents: ");
		sb.append("UserNo = [");
		sb.append(userNo);
		sb.append("], SessionID = [");
		sb.append(sessionId);
		sb.append("], LogNo = [");
		sb.append(logNo);
		sb.append("], ReportType = [");
		sb.append(reportType);
		sb.append("], ReportFormat = [");
		sb.append(reportFormat);
		sb.append("], ReportOptionData = [");
		sb.append(reportOptionData);
		sb.append("], ReportRequestStart = [");
		sb.append(reportRequestStart);
		sb.append("], ReportRequestEnd = [");
		sb.append(reportRequestEnd);
		sb.append("], ReportBytesDelivered = [");
		sb.append(reportBytesDelivered);
		sb.append("], ManagedServerId = [");
		sb.append(managedServerId);
		sb.append("], LastError = [");
		sb.append(lastError);
		sb.append("]");
		return sb.toString();
	} // buildDumpString
	
	/**
	 * Looks up the shared JDBCUtilities under the single key "CSRREPORTHIST.JDBCUtilities". On a
	 * miss it builds a new instance and stores it in a fresh map keyed by buildHashKey. On a hit
	 * it reads the instance from the cached map under that same hash key.
	 */
	private JDBCUtilities getJDBCUtilities() throws SQLException, Exception 
	{
		JDBCUtilities jdbcUtils = null;
			
		String[] sarrKeys = new String[1];
		sarrKeys[0] = C_TABLE_NAME + ".JDBCUtilities";

		HashMap hashMapCachedVals = GPCache.get(sarrKeys);

		if (hashMapCachedVals != null)
		{
			String sKey = GPCache.buildHashKey(sarrKeys);
			jdbcUtils = (JDBCUtilities)hashMapCachedVals.get(sKey);
		}
		else
		{
		    jdbcUtils = new JDBCUtilities(C_TABLE_NAME);
		    hashMapCachedVals = new HashMap();

			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMapCachedVals.put(sKey, jdbcUtils);
			GPCache.put(sarrKeys, hashMapCachedVals);
		}
		return jdbcUtils;
	} 

}
