package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/******************************************************************************
*	Class Name:		GrandParentTableHelper
*	Description:	  The purpose of this class is to operate as the DB Helper for the
*									GPARENT table GP Relationships.
*	Tables Used:		GPARENT
******************************************************************************/
public class GrandParentTableHelper
{
	//  SQL statements
	private static final String C_SELECT =
		"SELECT CHILD_USERNO FROM GPARENT WHERE PARENT_USERNO = ?";
	/**
	 * Both parent and child are bound, so any returned row proves that this exact pair exists.
	 */
	private static final String C_SELECT_FOR_MATCH =
		"SELECT CHILD_USERNO FROM GPARENT WHERE PARENT_USERNO = ? AND " +
		"CHILD_USERNO = ?";

	//  GPARENT columns
	private static final String COL_CHILD_USER = "CHILD_USERNO";

	/**
	*	Description:  The method returns the child users owned by the given
	*								parent user.
	*	@param		long		the parent user number
	*	@return ArrayList		the array of owned users
	*   @exception SQLException if an underlying db error occurs
	*/
	public static ArrayList getOwnedUsers( long lUserNo )
		throws SQLException
	{
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Created before the query, so a parent with no child rows yields an empty list rather
		// than null.
		ArrayList arrlistChildren = new ArrayList();

		try
		{
			//  Establish connection to DB and prepare SELECT statement
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_SELECT );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_SELECT );

			//  Set owner user for use in filtering SELECT
			pstmt.setLong( 1, lUserNo );

			//  QUERY!
			rs = pstmt.executeQuery();

			//  FETCH parent child records
			while ( rs.next() )
			{
				//  Get next record
				long lChildUser = rs.getLong( COL_CHILD_USER );

				//  Build Long object and store in the collection
				arrlistChildren.add( new Long( lChildUser ) );
			}

			//  return
			return arrlistChildren;
		}
		catch ( SQLException sqle )
		{
			ICSLogger.fatal(
				"Query of the GPARENT table failed with SQLException on select method " +
				"with parent user of [" + lUserNo + "].", sqle );
			throw sqle;
		}
		catch ( Exception e )
		{
			ICSLogger.fatal(
				"Query of the GPARENT table failed with SQLException on select method " +
				"with parent user of [" + lUserNo + "].", e );
			// Non-SQL failures are rewrapped so callers only handle SQLException, but only the
			// message is kept; the original stack trace survives only in the log above.
			throw new SQLException( e.getMessage() );
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( pstmt != null )
					pstmt.close();
				// Close order is result set, then statement, then connection. The connection is
				// returned only when both the wrapper and the connection were obtained.
				if ( connection != null && dbCon != null )
					dbCon.freeConnection( connection );
			}
			catch ( Exception e )
			{
				ICSLogger.error(
					"Freeing connection to the GPARENT table failed with Exception " +
					"on select method with parent user of [" + lUserNo + "].", e );
			}
		}
	}

	/**
	*	Description:  The method looks up the owner of the address in the
	*				  address table and returns it if it is owned by the
	*				  grandparent user.
	*	@param		long		the grandparent user number
	*	@param		String		the qualified address
	*	@return long			the owning child user number, or -1 if none
	*   @exception Exception if the lookup fails with a non-SQL error
	*/
	public static long getChildUserNoFromAddress( long lGrandparentUserNo,
												  String sQualifiedAddress )
		throws Exception
	{
		try
		{
			//  Look up owner of address in address table
			AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
			// The owner found here may belong to any user, so it is checked against GPARENT before
			// it is returned.
			long lOwner = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(
				sQualifiedAddress
			);

			//  Confirm found owner is owned by the current grandparent
			if ( !isOwnedByGrandParent( lGrandparentUserNo, lOwner ) )
				return -1;

			//  found an owner, return it!
			return lOwner;
		}
		catch ( SQLException sqle )
		{
			// Any SQLException, from the address lookup or from the ownership check, is reported
			// as -1. Callers cannot tell a database failure apart from an address with no owning
			// child. isOwnedByGrandParent has already logged its own failure.
			return -1;
		}
		catch ( Exception e )
		{
			// Only non-SQL errors from the address lookup reach this point, because
			// isOwnedByGrandParent converts all of its failures to SQLException. The cause is
			// rethrown rather than logged.
			ICSLogger.fatal(
				"Received error during lookup for owning user of: " +
				sQualifiedAddress + " for grandparent user of: " + lGrandparentUserNo);

			throw e;
		}
	}

	/**
	*	Description:  The method determines if the specified "child" user
	*								is owned by the specified "grandparent" user
	*	@param		long		the grandparent user number
	*	@param		long		the potential owner user number
	*	@return boolean			whether the children is owned by the grandparent
	*   @exception SQLException if an underlying db error occurs
	*/
	public static boolean isOwnedByGrandParent( long lGrandparentUserNo, long lOwnerUserNo )
		throws SQLException
	{
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			//  Establish connection to DB and prepare SELECT statement
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_SELECT_FOR_MATCH );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_SELECT_FOR_MATCH );

			//  Set parent and child user numbers for use in filtering SELECT
			pstmt.setLong( 1, lGrandparentUserNo );
			// One matching row is enough, so the loop stops at the first row.
			pstmt.setLong( 2, lOwnerUserNo );

			//  QUERY!
			rs = pstmt.executeQuery();

			//  If one or more records is returned, the owner is owned by the grandparent
			if ( rs.next() )
			{
				//  gotta return it!
				return true;
			}

			//  no matching record, not owned
			return false;
		}
		catch ( SQLException sqle )
		{
			ICSLogger.fatal(
				"Query of the GPARENT table failed with SQLException on isOwnedByGrandParent method " +
				"with parent user of [" + lGrandparentUserNo +
				"] and owner user of [" + lOwnerUserNo + "].", sqle );
			throw sqle;
		}
		catch ( Exception e )
		{
			ICSLogger.fatal(
				"Query of the GPARENT table failed with SQLException on isOwnedByGrandParent method " +
				"with parent user of [" + lGrandparentUserNo +
				"] and owner user of [" + lOwnerUserNo + "].", e );
			throw new SQLException( e.getMessage() );
		}
		finally
		{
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
					"Freeing connection to the GPARENT table failed with Exception " +
					"on select method with parent user of [" + lGrandparentUserNo +
					"] and owner user of [" + lOwnerUserNo + "].", e );
			}
		}
	}
}
