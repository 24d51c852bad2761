/*
 * Looks up one PARAMETERS row by key and exposes its integer, text and group values through public
 * fields, with GPCache in front of the database. select first asks the cache under the pair of the
 * key and a fixed method tag. On a hit it copies the three values from the cached map; on a miss
 * it runs a timed prepared query, fills the fields and caches them. Only found rows are cached,
 * and the fields mean something only after select returns true.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Class to provide data-access methods to the PARAMETERS table in the ICS DB.
 */
public class ParametersTableHelper
{
	/**
	 * Set by select only when it returns true; a false return leaves all three fields as they
	 * were.
	 */
	public long		paramint;
	public String	paramtext;
	public String	paramgroup;

	/**
	 * @throws java.sql.SQLException
	 */
	public ParametersTableHelper() throws java.sql.SQLException
	{
		try
		{
			dbCon		=	new ICSDBConnection();
		}
		catch(Exception ex)
		{
			throw new java.sql.SQLException(ex.getMessage());
		}
	}

	/**
	 * @param dbCon ICSDBConnection
	 * @throws java.sql.SQLException
	 */
	public ParametersTableHelper(ICSDBConnection dbCon) throws java.sql.SQLException
	{
		// No connection is opened here; select gets one from this object on each cache miss and
		// frees it afterwards.
		this.dbCon		=	dbCon;
	}

	/**
	 * Does a query of the PARAMETERS table using a single key.
	 *
	 * @param paramkey String
	 * @return boolean
	 * @throws java.sql.SQLException
	 */
	public boolean select(String paramkey) throws SQLException
	{
		Connection				connection	=	null;
		PreparedStatement	pstmt		=	null;
		ResultSet			rs			=	null;

		HashMap		hashMap;
		HashMap		hashData;
		String		sKey;

		try
		{
			String[] sarrKeys	=	{ paramkey, "ParametersTableHelper.select" };
			hashMap			=	GPCache.get(sarrKeys);
			if(hashMap			!=	null)
			{
				sKey		=	GPCache.buildHashKey(sarrKeys);
				hashData	=	(HashMap)hashMap.get(sKey);
				// PARAMINT is cached boxed as a Long, matching the put below; any other type
				// stored there would make this cast fail.
				paramint	=	((Long)hashData.get("PARAMINT")).longValue();
				paramtext	=	(String)hashData.get("PARAMTEXT");
				paramgroup	=	(String)hashData.get("PARAMGROUP");
				return true;
			}
			else
			{
				connection	=	dbCon.getConnection();
				pstmt		=	connection.prepareStatement(C_SELECT);
				pstmt		=	TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
				pstmt.setString(1, paramkey);

				rs			=	pstmt.executeQuery();
				// A missing key is not cached, so a later call for the same key queries the table
				// again.
				if(!rs.next())
				{
					return false;
				}
				paramint	=	rs.getLong("PARAMINT");
				paramtext	=	rs.getString("PARAMTEXT");
				paramgroup	=	rs.getString("PARAMGROUP");

				hashMap		=	new HashMap();
				sKey		=	GPCache.buildHashKey(sarrKeys);
				hashData	=	new HashMap();
				hashData.put("PARAMINT", new Long(paramint));
				hashData.put("PARAMTEXT", paramtext);
				hashData.put("PARAMGROUP", paramgroup);
				// The inner map is stored under the same built hash key that the cache-hit path
				// uses to read it back.
				hashMap.put(sKey, hashData);

				GPCache.put(sarrKeys, hashMap);
				return true;
			}
		}
		catch(java.sql.SQLException sqle)
		{
			ICSLogger.error("Failed to query PAREMETERS table for paramkey [" + paramkey + "], failed with SQLException.", sqle);
			throw sqle;
		}
		finally
		{
			// Cleanup runs on every return path; on a cache hit all three resources are still
			// null, so nothing is closed or freed.
			try
			{
				if(rs		!=	null)
				{
					rs.close();
				}
				if(pstmt	!=	null)
				{
					pstmt.close();
				}
				if(connection	!=	null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch(Exception e)
			{
// $codepro.audit.disable logExceptions
				ICSLogger.error("Freeing connection to the PARAMETERS table failed with Exception.", e);
			}
		}
	}

	// Private class variables.
	private ICSDBConnection		dbCon		=	null;

	// String variables for various queries.
	private static String C_SELECT		=
		"SELECT PARAMINT, PARAMTEXT, PARAMGROUP FROM PARAMETERS WHERE PARAMKEY = ?";
}
