/*
 * Reads, writes and removes one DFMAP row keyed by internal service reference, using the public
 * fields as the row buffer: select fills them from the row, while insert and update write them
 * out. The constructor opens an ICSDBConnection and gets a JDBCUtilities shared through GPCache.
 * Each operation borrows a connection, wraps its prepared statement with TimedPreparedStatement,
 * and frees the connection in finally. Set the fields, or call select, before insert or update.
 * Insert stamps the current time, while update writes dtCreated back, so dtCreated must be
 * non-null for update.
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
   Defines the mapping of an internal service reference
   to the name of its HTTP datafile as well as the offset
   point in that HTTP datafile, stored in the DFMAP table.
 */

public class DataFileMapTable
{
	/**
	 * Constructs a DataFileMapTable.
	 * @throws SQLException
	 *             with the message.
	 */
	public DataFileMapTable()
			throws SQLException
	{
		// Any failure, checked or not, reaches the caller as an SQLException carrying only the
		// original message.
		try
		{
			dbCon = new ICSDBConnection();
			// Insert and update need utils to prepare string values, and it comes from GPCache, so
			// instances reuse one JDBCUtilities.
			utils = getJDBCUtilities();
		}
		catch (Exception ex)
		{
			throw new SQLException(ex.getMessage());
		} // end try/catch

	} // end DataFileMapTable()


	/**
	 * Selects a record from the DFMAP table.
	 * @throws SQLException
	 *             with the message.
	 * @return True if a record was selected, else false.
	 */
	public boolean select(String sServRef)
			throws SQLException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement("SELECT * FROM DFMAP WHERE INTSERVICEREF = ?");
			// The wrapper replaces the raw statement and is given the same SQL text, so keep both
			// strings identical if the query changes.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
				"SELECT * FROM DFMAP WHERE INTSERVICEREF = ?");
			pstmt.setString(1, sServRef);
			rs = pstmt.executeQuery();
			// With no matching row the method returns false and the fields keep whatever values
			// they held before.
			if (rs.next() == false)
			{
				return false;
			}
			else
			{
				// Columns are read by name, so the column order returned by SELECT * does not
				// matter; only the first matching row is read.
				sIntServiceRef = rs.getString(COL_INTSERVICEREF);
				sFileName = rs.getString(COL_FNAME);
				sRetentionPolicy = rs.getString(COL_RETENTION_POLICY);
				
				// A SQL NULL in CREATED gives a null dtCreated rather than an exception.
				java.sql.Timestamp ts = rs.getTimestamp(COL_CREATED);
				if (ts != null)
					dtCreated = new java.util.Date(ts.getTime());
				else
					dtCreated = null;
				// getLong returns 0 for SQL NULL, so a null OFFSET reads as 0, not the field's
				// default of -1.
				lOffset = rs.getLong(COL_OFFSET);
				
				return true;
			}

		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the DFMAP table failed with SQLException on select method with service reference of ["
					+ sServRef + "].", sqle);
			// SQLExceptions are rethrown unchanged after logging; any other exception is wrapped
			// at the next catch.
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the DFMAP table failed with Exception on select method with service reference of ["
					+ sServRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// Cleanup failures are only logged, so they never replace the result or the exception
			// coming out of the try block.
			try
			{
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if ((connection != null) && (dbCon != null))
					dbCon.freeConnection(connection);
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the DFMAP table failed with Exception on select method with service reference of ["
						+ sServRef + "].", e);
			}

		} // end try/catch

	} // end select()


	/**
	 * Inserts a record into the DFMAP table.
	 * @throws SQLException
	 *             with the message.
	 */
	public void insert()
			throws SQLException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement("INSERT INTO DFMAP (INTSERVICEREF,FNAME,CREATED,RETENTION_POLICY,OFFSET) VALUES (?,?,?,?,?)");
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,"INSERT INTO DFMAP (INTSERVICEREF,FNAME,CREATED,RETENTION_POLICY,OFFSET) VALUES (?,?,?,?,?)");
			// Each string value passes through utils.trunc with its column name before binding;
			// the numeric offset is bound as is.
			pstmt.setString(1, utils.trunc(COL_INTSERVICEREF, sIntServiceRef));
			pstmt.setString(2, utils.trunc(COL_FNAME, sFileName));
			// CREATED is set to the current clock time, not to dtCreated, and the dtCreated field
			// is left unchanged.
			pstmt.setTimestamp(3, new java.sql.Timestamp((new java.util.Date()).getTime()));
			pstmt.setString(4, utils.trunc(COL_RETENTION_POLICY, sRetentionPolicy));
			pstmt.setLong(5, lOffset);
			pstmt.execute();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Insert into the DFMAP table failed with SQLException on insert method with service reference of ["
					+ sIntServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Insert into the DFMAP table failed with Exception on insert method with service reference of ["
					+ sIntServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if ((connection != null) && (dbCon != null))
					dbCon.freeConnection(connection);
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the DFMAP table failed with Exception on insert method with service reference of ["
						+ sIntServiceRef + "].", e);
			}
		} // end try/catch

	} // end insert()


	/**
	 * Updates a record in the DFMAP table.
	 * @throws SQLException with the message.
	 */
	public void update() throws SQLException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement("UPDATE DFMAP SET FNAME = ?, CREATED = ?, "
				+ "RETENTION_POLICY = ?, OFFSET = ? WHERE INTSERVICEREF = ?");
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
													"UPDATE DFMAP SET FNAME = ?, CREATED = ?, "
													+ "RETENTION_POLICY = ?, OFFSET = ? WHERE INTSERVICEREF = ?");
			pstmt.setString(1, utils.trunc(COL_FNAME, sFileName));
			// A null dtCreated throws NullPointerException here, which the generic catch turns
			// into an SQLException.
			pstmt.setTimestamp(2, new java.sql.Timestamp(dtCreated.getTime()));
			pstmt.setString(3, utils.trunc(COL_RETENTION_POLICY, sRetentionPolicy));
			pstmt.setLong(4, lOffset);
			// The WHERE key goes through the same trunc call as on insert, whereas select and
			// delete bind sServRef without it.
			pstmt.setString(5, utils.trunc(COL_INTSERVICEREF, sIntServiceRef));
			// The affected-row count is not checked, so when no row matches, the table is
			// unchanged and no error is raised.
			pstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Update of the DFMAP table failed with SQLException on insert method with service reference of ["
					+ sIntServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Update of the DFMAP table failed with Exception on insert method with service reference of ["
					+ sIntServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if ((connection != null) && (dbCon != null))
					dbCon.freeConnection(connection);
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the DFMAP table failed with Exception on update method with service reference of ["
						+ sIntServiceRef + "].", e);
			}
		} // end try/catch

	} // end update()

	/**
	 * Delete a record from the DFMAP table.
	 * @throws SQLException
	 *             with the message.
	 * @return True when the delete statement ran.
	 */
	public boolean delete(String sServRef)
			throws SQLException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;

		try
		{
			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement("DELETE FROM DFMAP WHERE INTSERVICEREF = ?");
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
				"DELETE FROM DFMAP WHERE INTSERVICEREF = ?");
			pstmt.setString(1, sServRef);
			pstmt.execute();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Delete of the DFMAP table record failed with SQLException on delete method with service reference of ["
					+ sServRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Delete of the DFMAP table record failed with Exception on delete method with service reference of ["
					+ sServRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{
				if (pstmt != null)
					pstmt.close();
				if ((connection != null) && (dbCon != null))
					dbCon.freeConnection(connection);
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the DFMAP table failed with Exception on delete method with service reference of ["
						+ sServRef + "].", e);
			}

		} // end try/catch

		// Reached only when no exception was thrown, and true whether the delete removed one row
		// or none.
		return true;

	} // end delete

	/**
	 * Returns the cached JDBCUtilities for the DFMAP table, creating and
	 * caching it on first use.
	 */
	private JDBCUtilities getJDBCUtilities()
			throws SQLException, Exception
	{
		JDBCUtilities jdbcUtils = null;
		String[] sarrKeys = new String[1];
		sarrKeys[0] = "DFMAP.JDBCUtilities";
		// On a cache hit the utility is taken from the cached map under the key built from
		// sarrKeys; on a miss a new one is built and stored so later instances reuse it.
		HashMap hashMapCachedVals = GPCache.get(sarrKeys);
		if (hashMapCachedVals != null)
		{
			String sKey = GPCache.buildHashKey(sarrKeys);
			// If the cached map has no entry under this key, jdbcUtils is returned as null.
			jdbcUtils = (JDBCUtilities) hashMapCachedVals.get(sKey);
		}
		else
		{
			jdbcUtils = new JDBCUtilities("DFMAP");
			hashMapCachedVals = new HashMap();
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMapCachedVals.put(sKey, jdbcUtils);
			GPCache.put(sarrKeys, hashMapCachedVals);
		} // end if
		return jdbcUtils;
	} // end getJDBCUtilities


	/**
	 * The internal service reference (INTSERVICEREF column).
	 */
	public String sIntServiceRef = null;
	/**
	 * The datafile name (FNAME column).
	 */
	public String sFileName = null;
	/**
	 * The retention policy (RETENTION_POLICY column).
	 */
	public String sRetentionPolicy = null;
	/**
	 * The creation time (CREATED column).
	 */
	public java.util.Date dtCreated = null;
	/**
	 * The offset in the datafile (OFFSET column).
	 */
	public long lOffset = -1;

	/**
	 * Created once per instance in the constructor and used by all four operations to get and free
	 * connections.
	 */
	private com.selravia.ics.j2ee.db.ICSDBConnection dbCon = null;

	private JDBCUtilities utils = null;

	/**
	 * Holds the same text as the SQL literal written inline in insert, so a change to one needs
	 * the other.
	 */
	private static final String C_INSERT = "INSERT INTO DFMAP (INTSERVICEREF,FNAME,CREATED,RETENTION_POLICY,OFFSET) VALUES (?,?,?,?,?)";

	private static final String C_SELECT = "SELECT * FROM DFMAP WHERE INTSERVICEREF = ?";
	private static final String C_UPDATE = "UPDATE DFMAP SET FNAME = ?, CREATED = ?, "
		+ "RETENTION_POLICY = ?, OFFSET = ? WHERE INTSERVICEREF = ?";

	private static final String C_DELETE = "DELETE FROM DFMAP WHERE INTSERVICEREF = ?";

	/**
	 * The column-name constants serve both to read result columns by name and as the key passed to
	 * utils.trunc.
	 */
	private static final String COL_INTSERVICEREF = "INTSERVICEREF";

	private static final String COL_FNAME = "FNAME";

	private static final String COL_CREATED = "CREATED";

	private static final String COL_RETENTION_POLICY = "RETENTION_POLICY";

	private static final String COL_OFFSET = "OFFSET";

	
	/**
	 * Same table name that getJDBCUtilities passes as a literal to the JDBCUtilities constructor.
	 */
	private static final String C_TABLE_NAME = "DFMAP";

} // end class DataFileMapTable
