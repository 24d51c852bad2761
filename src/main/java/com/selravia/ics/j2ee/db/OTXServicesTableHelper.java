package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Class to provide data-access methods to the OTXSERVICES table in the ICS DB.
 */
public class OTXServicesTableHelper
{
	/**
	 * @throws java.sql.SQLException
	 */
	public OTXServicesTableHelper() throws java.sql.SQLException
	{
		try
		{
			dbCon	=	new ICSDBConnection();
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
	public OTXServicesTableHelper(ICSDBConnection dbCon) throws java.sql.SQLException
	{
		this.dbCon	=	dbCon;
	}

	/**
	 * Does a query of the OTXSERVICES table using a single OTX queue name.
	 *
	 * @param sOtxQueue String
	 * @return boolean
	 * @throws java.sql.SQLException
	 */
	public boolean select(String sOtxQueue) throws SQLException
	{
		Connection		connection	=	null;
		PreparedStatement	pstmt		=	null;
		ResultSet		rs		=	null;

		HashMap			hashMap;
		String			sKey;

		try
		{
			// The queue name is kept on the instance even when the answer comes from the cache.
			this.sOtxQueue			=	sOtxQueue;

			// Concatenating with "" turns a null queue name into the text "null", so the cache key
			// never holds a null element.
			String[] sarrKeys		=	{ "" + sOtxQueue, "OTXServicesTableHelper.select" };
			hashMap				=	GPCache.get(sarrKeys);
			if(hashMap			!=	null)
			{
				sKey			=	GPCache.buildHashKey(sarrKeys);
				OTXServicesTableHelper otxServicesTable
							=	(OTXServicesTableHelper)hashMap.get(sKey);
				// A cache hit copies both flags from the instance that ran the query. No
				// connection is taken, so the finally block frees nothing.
				this.bLFTEnabled=	otxServicesTable.bLFTEnabled;
				this.bRecAvailable	=	otxServicesTable.bRecAvailable;
			}
			else
			{
				connection		=	dbCon.getConnection();

				pstmt			=	connection.prepareStatement(C_SELECT);
				pstmt			=	TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);

				pstmt.setString(1, sOtxQueue);

				// Reset first so that a reused instance does not report a row found by an earlier
				// select.
				bRecAvailable		=	false;
				rs			=	pstmt.executeQuery();
				if(rs.next())
				{
					bLFTEnabled	=	getBoolean(rs.getString(COL_LFTENABLED));
					bRecAvailable	=	true;
				}
				hashMap			=	new HashMap();
				sKey			=	GPCache.buildHashKey(sarrKeys);
				// A copy of this instance's flags is cached even when no row was found, so later
				// selects for the same queue return false without querying.
				OTXServicesTableHelper otxServicesTable
							=	new OTXServicesTableHelper(dbCon);
				otxServicesTable.sOtxQueue	=	sOtxQueue;
				otxServicesTable.bLFTEnabled	=	bLFTEnabled;
				otxServicesTable.bRecAvailable	=	bRecAvailable;
				hashMap.put(sKey, otxServicesTable);

				GPCache.put(sarrKeys, hashMap);
			}

			return bRecAvailable;
		}
		catch(java.sql.SQLException sqle)
		{
			ICSLogger.fatal("Query of the OTXSERVICES table failed with SQLException on select method with OTXQUEUE name of [" + sOtxQueue + "].", sqle);
			throw sqle;
		}
		catch(Exception e)
		{
			// Anything else, such as a ClassCastException from a cache entry of another type, is
			// logged and rethrown as SQLException with only its message kept.
			ICSLogger.fatal("Query of the OTXSERVICES table failed with SQLException on select method with OTXQUEUE name of [" + sOtxQueue + "].", e);
			throw new java.sql.SQLException(e.getMessage());
		}
		finally
		{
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
				ICSLogger.error("Freeing connection to the OTXSERVICES table failed with Exception on select method with OTXQUEUE name of [" + sOtxQueue + "].", e);
			}
		}
	}

	/**
	 * Convert from string to boolean value
	 * @param value
	 * @return a boolean corrersponding to the string value passed in
	 */
	private boolean getBoolean(String value)
	{
		// A null column value means LFT is disabled.
		if(value == null)
		{
			return false;
		}
		else
		{
			// The value is trimmed and compared ignoring case, so " y" gives true, while "N", ""
			// or any other text gives false.
			if(C_YES.equalsIgnoreCase(value.trim()))
				return true;
			else
				return false;
		}
	}

	/**
	 * OTX queue name.
	 */
	public String			sOtxQueue		=	null;

	/**
	 * Flag that indicates whether LFT is enabled.
	 */
	public boolean			bLFTEnabled		=	false;

	// Private class variables.
	private boolean			bRecAvailable		=	false;
	private ICSDBConnection		dbCon			=	null;

	public static final String C_YES			=	"Y";
	public static final String C_NO			=	"N";

	// String variables for various queries.
	private static final String C_SELECT			=

		"SELECT LFTENABLED FROM OTXSERVICES WHERE OTXQUEUE = ?";

	// String constants representing column names.
	private static final String COL_OTXQUEUE		=	"OTXQUEUE";
	private static final String COL_LFTENABLED		=	"LFTENABLED";

}
