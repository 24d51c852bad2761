/*
 * Looks up transliteration table data for a table type and an optional sender and receiver user
 * number, retrying when a database error is judged retryable. getTranslitData wraps
 * getTranslitDataLogic in a retry loop, and the logic method builds the SQL so that each null user
 * number becomes an IS NULL test. When no row matches and defaults are allowed, it queries again
 * for the row with both user numbers null. getTranslitDataFromResultSet turns the first row into a
 * TranslitData holding the blob bytes and a descriptive key string.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.db.rac.RACUtil;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.TranslitData;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TranslitServiceTableHelper
{
	private static final String C_SELECT_TRANSLITDATA =
		"SELECT TRANSLATE.TABLEXLIT, TRANSLITSERVICE.TYPE, TRANSLITSERVICE.SNDRUSERNO, " +
		"TRANSLITSERVICE.RCVRUSERNO, TRANSLITSERVICE.NAME FROM TRANSLATE, TRANSLITSERVICE WHERE " +
		"TRANSLATE.NAME = TRANSLITSERVICE.NAME AND TRANSLATE.TYPE = TRANSLITSERVICE.TYPE AND " +
		"TRANSLITSERVICE.TYPE = ?";

	private static final String C_AND_SNDRUSERNO_EQUAL =
		" AND TRANSLITSERVICE.SNDRUSERNO = ?";

	private static final String C_AND_SNDRUSERNO_NULL =
		" AND TRANSLITSERVICE.SNDRUSERNO IS NULL";

	private static final String C_AND_RCVRUSERNO_EQUAL =
		" AND TRANSLITSERVICE.RCVRUSERNO = ?";

	private static final String C_AND_RCVRUSERNO_NULL =
		" AND TRANSLITSERVICE.RCVRUSERNO IS NULL";

	/**
	 * Never throws SQLException to its caller: each failure increments tryCount, and the loop
	 * calls the logic again only while RACUtil.getRetrySQLException accepts the exception and
	 * count; otherwise null is returned.
	 */
	public static TranslitData getTranslitData( char tableType,
												Long sndrUserNo,
												Long rcvrUserNo,
												boolean allowDef )
	{
		int tryCount = 0;
		do
		{
			boolean racRetry = false;
			try
			{
				return( getTranslitDataLogic( tableType, sndrUserNo, rcvrUserNo, allowDef ) );
			}
			catch( SQLException se )
			{
				// check if error is due to db and handle
				tryCount++;
				if( RACUtil.getRetrySQLException( se, tryCount ))
				{
					racRetry = true;
				}
				if (racRetry == false)
				{
					return( null );
				}
			} // end catch				
		}
		while( true );
	} // getTranslitData

	/**
	 * Returns null when no row is found, or when a non-SQL exception is caught, logged and not
	 * rethrown; SQLExceptions are logged and rethrown so the caller's retry loop can act on them.
	 */
	private static TranslitData getTranslitDataLogic( char tableType,
												Long sndrUserNo,
												Long rcvrUserNo,
												boolean allowDef )
		throws SQLException
	{
		TranslitData translitData = null;

		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2= null;
		ResultSet rs = null;

		try
		{
			int parameterIndex = 0;
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection( true );
			StringBuffer sbSQL = new StringBuffer();

			sbSQL.append( C_SELECT_TRANSLITDATA );
			// The WHERE clause and the bound parameters must agree: a null user number adds no
			// placeholder, so the indexes shift.
			if( sndrUserNo != null )
			{
				sbSQL.append( C_AND_SNDRUSERNO_EQUAL );
			}
			else
			{
				sbSQL.append( C_AND_SNDRUSERNO_NULL );
			}

			if( rcvrUserNo != null )
			{
				sbSQL.append( C_AND_RCVRUSERNO_EQUAL );
			}
			else
			{
				sbSQL.append( C_AND_RCVRUSERNO_NULL );
			}

			pstmt = connection.prepareStatement( sbSQL.toString() );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, sbSQL.toString() );

			// Type is always parameter 1; for example, with sndrUserNo null and rcvrUserNo 42, the
			// receiver value binds at index 2.
			parameterIndex = 1;
			pstmt.setString( parameterIndex++, "" + tableType );

			if( sndrUserNo != null )
			{
				pstmt.setLong( parameterIndex++, sndrUserNo.longValue() );
			}
			if( rcvrUserNo != null )
			{
				pstmt.setLong( parameterIndex++, rcvrUserNo.longValue() );
			}

			rs = pstmt.executeQuery();
			if( rs.next() )
			{
				translitData =
					getTranslitDataFromResultSet( rs, tableType, sndrUserNo,
												  rcvrUserNo );
			}
			else // no data was found
			{
				// Fallback to the default row with both user numbers null; skipped when both
				// inputs are already null, because the first query already asked for that row.
				if( allowDef == true && ( sndrUserNo != null || rcvrUserNo != null ) )
				{
					sbSQL = new StringBuffer();
					sbSQL.append( C_SELECT_TRANSLITDATA );
					sbSQL.append( C_AND_SNDRUSERNO_NULL );
					sbSQL.append( C_AND_RCVRUSERNO_NULL );

					pstmt2 = connection.prepareStatement( sbSQL.toString() );
					pstmt2 = TimedPreparedStatement.encapsulatePreparedStatement( pstmt2, sbSQL.toString() );

					parameterIndex = 1;
					pstmt2.setString( parameterIndex++, "" + tableType );

					rs = pstmt2.executeQuery();
					if( rs.next() )
					{
						// The original user numbers are passed through, but the key is built only
						// from the fetched columns, so it describes the default row.
						translitData =
							getTranslitDataFromResultSet( rs, tableType, sndrUserNo,
														  rcvrUserNo );
					}
				}
			}
		}
		catch( Exception e )
		{
			StringBuffer sb = new StringBuffer();
			sb.append( "TranslitServiceTableHelper.getTranslitData - An error was encountered " +
					   "trying to obtain the transliteration data for: " );

			sb.append( "tableType [" );
			sb.append( tableType );
			sb.append( "] sndrUserNo [" );
			sb.append( sndrUserNo );
			sb.append( "] rcvrUserNo [" );
			sb.append( rcvrUserNo );
			sb.append( "] allowDef [" );
			sb.append( allowDef );
			sb.append( "]. Error: " );
			sb.append( e );
			ICSLogger.error( 0L, "SYSTEM", sb.toString(), e );
			
			if (e instanceof SQLException)
				throw ((SQLException)e);
		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
				if( pstmt != null )
				{
					pstmt.close();
				}
				if( pstmt2 != null )
				{
					pstmt2.close();
				}

				// Connection is handed back through the same ICSDBConnection that supplied it,
				// even when the query failed.
				if( connection != null && dbCon != null )
				{
					dbCon.freeConnection( connection );
				}
			}
			catch( Exception ex )
			{
				ICSLogger.error( "TranslitServiceTableHelper.getTranslitData - Freeing connection to " +
								 "the TRANSLITSERVICE table failed with Exception.", ex );

			}
		}

		return( translitData );

	} // getTranslitDataLogic

	/**
	 * Uses only the first row; callers have already advanced rs with next().
	 */
	private static TranslitData getTranslitDataFromResultSet( ResultSet rs,
															  char tableType,
															  Long sndrUserNo,
															  Long rcvrUserNo )
		throws Exception
	{
		TranslitData translitData = null;
		// A single read fills at most 256 bytes; any blob bytes beyond what this read returns are
		// not copied, and the unfilled tail stays zero.
		byte[] xlitData = new byte[256];

		Blob blob = rs.getBlob( 1 );
		int fetchedTableType = rs.getInt( 2 );
		// getLong returns 0 for a SQL NULL, so a default row yields a key such as "TYPE=1;
		// SNDRUSERNO=0; RCVRUSERNO=0; NAME=X;".
		long fetchedSndrUserNo = rs.getLong( 3 );
		long fetchedRcvrUserNo = rs.getLong( 4 );
		String fetchedName = rs.getString( 5 );
		InputStream is = blob.getBinaryStream();

		// An empty blob makes read return -1, and then no TranslitData is created and null is
		// returned.
		if( is.read( xlitData ) > 0 )
		{
			StringBuffer sbKey = new StringBuffer();
			sbKey.append( "TYPE=" );
			sbKey.append( fetchedTableType );
			sbKey.append( "; SNDRUSERNO=" );
			sbKey.append( fetchedSndrUserNo );
			sbKey.append( "; RCVRUSERNO=" );
			sbKey.append( fetchedRcvrUserNo );
			sbKey.append( "; NAME=" );
			sbKey.append( fetchedName );
			sbKey.append( ";" );

			translitData = new TranslitData( xlitData, sbKey.toString() );
		}

		is.close();

		return( translitData );

	} // getTranslitDataFromResultSet

} // TranslitServiceTableHelper
