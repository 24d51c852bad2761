package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/******************************************************************************
*	Class Name:		ICMetaDataTable
*	Description:	  The purpose of this class is to operate as the DB Helper for the
*									ICMETADATA table
******************************************************************************/
public class ICMetaDataTable
{
	//  Instance data
	public long lUserNo = 0;
	/**
	 * These fields are overwritten by every insert, select or delete call before any database work
	 * begins. They hold the most recent arguments even when that call fails.
	 */
	public long lLogNo = 0;

	//  Table SQL
	public static final String C_SELECT =
		"SELECT PROPNAME, PROPVALUE FROM ICMETADATA WHERE USERNO = ? AND LOGNO = ?";
	public static final String C_INSERT =
		"INSERT INTO ICMETADATA (USERNO, LOGNO, PROPNAME, PROPVALUE) VALUES (?,?,?,?)";
	public static final String C_DELETE =
		"DELETE FROM ICMETADATA WHERE USERNO = ? AND LOGNO = ?";
	public static final String COL_USERNO = "USERNO";
	public static final String COL_LOGNO = "LOGNO";
	public static final String COL_PROPNAME = "PROPNAME";
	public static final String COL_PROPVALUE = "PROPVALUE";
	/**
	 * These limits are applied by truncation, not rejection. A 25-character name is stored as its
	 * first 20 characters, and a 300-character value as its first 255.
	 */
	private static final short COL_PROPNAME_LEN  = 20;
	private static final short COL_PROPVALUE_LEN = 255;

//
//	Table oriented methods.
//
	/**
	*	Description:	  The method inserts a row per property into the ICMetaData table.
	*	@param		long		the user number
	*	@param		long		the log number
	*	@param		Properties	the name/value pairs to insert
	*   @exception SQLException if an underlying db error occurs
	*/
	public void insert( long lUserNo, long lLogNo, Properties props )
		throws SQLException, Exception
	{
		//  Local data
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			//  Set instance data
			this.lUserNo = lUserNo;
			this.lLogNo = lLogNo;

			//  Establish connection to DB and prepare INSERT statement
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_INSERT );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_INSERT );

			//  Process each key/value pair
			Enumeration enumNames = props.propertyNames();
			while ( enumNames.hasMoreElements() )
			{
				//  Get next prop name and value
				String sPropName = ( String )enumNames.nextElement();
				// Each value is cast to String, so a non-String value stored in the Properties
				// fails here.
				String sPropValue = ( String )props.get( sPropName );

				//  Check column length
				if ( sPropName.length() > COL_PROPNAME_LEN )
				{
					// After truncation, two names that share their first 20 characters are
					// inserted under the same PROPNAME.
					sPropName = sPropName.substring( 0, COL_PROPNAME_LEN );
				}

				//  Check column length
				if ( sPropValue.length() > COL_PROPVALUE_LEN )
				{
					sPropValue = sPropValue.substring( 0, COL_PROPVALUE_LEN );
				}

				//  set the statement parameters
				pstmt.clearParameters();
				pstmt.setLong( 1, lUserNo );
				pstmt.setLong( 2, lLogNo );
				pstmt.setString( 3, sPropName );
				pstmt.setString( 4, sPropValue );

				//  EXECUTE!
				pstmt.execute();
			}
		}
		catch ( SQLException sqle )
		{
			//  Log error & rethrow
			ICSLogger.fatal(
				"Received SQL Exception during call to ICMetaDataTable.insert() with USERNO of [" +
				lUserNo + "] and LOGNO of [" + lLogNo + "]" );

			// Only SQLException is logged here. Other exceptions propagate unlogged, but the
			// finally block still releases the statement and connection.
			throw sqle;
		}
		finally
		{
			//  close resultset, statement, connection
			try
			{
				if ( rs != null )
					rs.close();
				if ( pstmt != null )
					pstmt.close();
				if ( connection != null && dbCon != null )
					dbCon.freeConnection( connection );
			}
			catch ( Exception e )
			{
				ICSLogger.error(
					"Freeing connection to the ICMETADATA table failed with Exception " +
					"on insert with USERNO of [" + lUserNo + "] and LOGNO of [" + lLogNo + "]", e );
			}
		}
	}

	/**
	*	Description:	  The method reads the properties stored in the ICMetaData table.
	*	@param		long		the user number
	*	@param		long		the log number
	*	@return Properties		the stored name/value pairs
	*   @exception SQLException if an underlying db error occurs
	*/
	public Properties select( long lUserNo, long lLogNo )
		throws SQLException, Exception
	{
		//  Local data
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Properties props = new Properties();

		try
		{
			//  Set instance data
			this.lUserNo = lUserNo;
			this.lLogNo = lLogNo;

			//  Establish connection to DB and prepare SELECT statement
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_SELECT );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_SELECT );

			//  Set criteria compenents
			pstmt.setLong( 1, lUserNo );
			pstmt.setLong( 2, lLogNo );

			//  QUERY!
			rs = pstmt.executeQuery();

			//  Get the data & load into properties object
			while( rs.next() )
			{
				//  Get propname & propvalue
				String sPropName = rs.getString( COL_PROPNAME );
				// Values come back as stored, already truncated by insert. If two rows share a
				// name, the later row overwrites the earlier one, and no rows yields an empty
				// Properties.
				String sPropValue = rs.getString( COL_PROPVALUE );

				//  push into properties object
				props.put( sPropName, sPropValue );
			}

			return props;
		}
		catch ( SQLException sqle )
		{
			//  Log error & rethrow
			ICSLogger.fatal(
				"Received SQL Exception during call to ICMetaDataTable.select() with USERNO of [" +
				lUserNo + "] and LOGNO of [" + lLogNo + "]" );

			throw sqle;
		}
		finally
		{
			//  close resultset, statement, connection
			try
			{
				if ( rs != null )
					rs.close();
				if ( pstmt != null )
					pstmt.close();
				if ( connection != null && dbCon != null )
					dbCon.freeConnection( connection );
			}
			catch ( Exception e )
			{
				ICSLogger.error(
					"Freeing connection to the ICMETADATA table failed with Exception " +
					"on select method with USERNO of [" +
					lUserNo + "] and LOGNO of [" + lLogNo + "]", e );
			}
		}
	}

	/**
	*	Description:	  The method deletes a user / metadata from the ICMetaData table.
	*	@param		long		the user number
	*	@param		long		the log number
	*   @exception SQLException if an underlying db error occurs
	*/
	public void delete( long lUserNo, long lLogNo )
		throws SQLException, Exception
	{
		//  Local data
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			//  Set instance data
			this.lUserNo = lUserNo;
			this.lLogNo = lLogNo;

			//  Establish connection to DB and prepare DELETE statement
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_DELETE );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_DELETE );

			//  set the statement parameters
			pstmt.setLong( 1, lUserNo );
			// Every property row for this user and log pair is removed. Matching no rows is not
			// treated as an error.
			pstmt.setLong( 2, lLogNo );

			//  EXECUTE!
			pstmt.execute();
		}
		catch ( SQLException sqle )
		{
			//  Log error & rethrow
			ICSLogger.fatal(
				"Received SQL Exception during call to ICMetaDataTable.delete() with USERNO of [" +
				lUserNo + "] and LOGNO of [" + lLogNo + "]" );

			throw sqle;
		}
		finally
		{
			//  close resultset, statement, connection
			try
			{
				if ( rs != null )
					rs.close();
				if ( pstmt != null )
					pstmt.close();
				if ( connection != null && dbCon != null )
					dbCon.freeConnection( connection );
			}
			catch ( Exception e )
			{
				ICSLogger.error(
					"Freeing connection to the ICMETADATA table failed with Exception " +
					"on select method with USERNO of [" +
					lUserNo + "] and LOGNO of [" + lLogNo + "]", e );
			}
		}
	}
}
