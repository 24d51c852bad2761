package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/******************************************************************************
*	Class Name:		ExtendedTPCheckFilterTableHelper
*	Description:		The purpose of this class is to operate as
*												the DB Helper for the EXTPCHECKFILT
*												table.
*	Tables Used:		EXTPCHECKFILT
*  Notes:					None
******************************************************************************/
public class ExtendedTPCheckFilterTableHelper
{
	//  SQL constants
	private static final String C_SELECT =
		"SELECT 1 FROM EXTPCHECKFILT WHERE USERNO = ? AND DELETED IS NULL";

	//  method to check whether a non-deleted filter row exists for the user number
	public static boolean isFiltered( long lUserNumber ) throws SQLException, Exception
	{
		boolean bRetVal = false;
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			//  Check the cache, we don't want to keep hitting the database
			//  for the same info
			String[] sarrKeys =
			{
				lUserNumber + "",
				"ExtendedTPCheckFilterTable.isFiltered"
			};
			// The cache key pairs the user number with the method name, so this entry cannot
			// collide with entries cached by other lookups for the same user.
			HashMap hashMap = GPCache.get( sarrKeys );
			if ( hashMap != null )
			{
				String sKey = GPCache.buildHashKey( sarrKeys );
				Boolean oBool = ( Boolean )hashMap.get( sKey );
				// The map under these keys is only ever stored below with this same built key, so
				// the Boolean is expected to be present.
				return oBool.booleanValue();
			}

			//  Establish connection to DB and prepare SELECT statement
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_SELECT );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_SELECT );

			//  Set input user number for use in filtering SELECT
			pstmt.setLong( 1, lUserNumber );

			//  QUERY!
			rs = pstmt.executeQuery();

			//  Any returned row means the user is filtered
			if ( rs.next() )
				bRetVal = true;

			//  Add result to local cache
			hashMap = new HashMap();
			String sKey = GPCache.buildHashKey( sarrKeys );
			// False is cached as well as true, so a user with no filter row also skips the query
			// on later calls until the cache entry is gone.
			hashMap.put( sKey, new Boolean( bRetVal ) );
			GPCache.put( sarrKeys, hashMap );

			//  return
			return bRetVal;
		}
		catch ( SQLException sqle )
		{
			ICSLogger.warn(
				0,
				"SYSTEM",
				"Query of the EXTPCHECKFILTER table failed with SQLException on isFiltered method.",
				sqle );
			throw sqle;
		}
		catch ( Exception e )
		{
			ICSLogger.warn(
				0,
				"SYSTEM",
				"Query of the EXTPCHECKFILTER table failed with Exception on isFiltered method.",
				e );
			throw e;
		}
		finally
		{
			try
			{
				if ( rs != null ) rs.close();
				if (pstmt!=null) pstmt.close();
				// Cleanup failures are only logged, so they never replace the returned value or
				// the exception already thrown.
				if ( connection != null && dbCon != null )
					dbCon.freeConnection( connection );
			}
			catch ( Exception e )
			{
				ICSLogger.error(
					0,
					"SYSTEM",
					"Freeing connection to the EXTPCHECKFILT table failed with Exception " +
					"on select method.", e );
			}
		}
	}
}
