/*
 * Reads one user's credential row, joined with the USERS table, by sign-on and keeps its values in
 * public fields. Either constructor supplies the ICSDBConnection that select borrows a connection
 * from and returns it to. After select returns true, the fields hold that row.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class UserCredTableHelper
{
	//INSTANCE VARIABLES
	private ICSDBConnection dbCon = null;
	/**
	 * Joins USERCRED to USERS on USERNO so the EDISWITCHID comes back with the credentials.
	 */
	private static String C_SELECT = "SELECT UC.SIGNON, UC.PWD, UC.USERNO, UC.DELETED, U.EDISWITCHID FROM USERCRED UC, USERS U WHERE UC.SIGNON = ? AND U.USERNO = UC.USERNO";
	
	public String signon;
	public String pswd;
	public long userNo;
	public Date deleted;
	public String ediswitchid;

	public UserCredTableHelper()
		throws SQLException
	{
		try 
		{
			dbCon = new ICSDBConnection();
		}
		catch(Exception ex)
		{
			// Only the message is kept, so construction failures surface as a plain SQLException.
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * Shares the caller's ICSDBConnection, and select frees its connection through it.
	 */
	public UserCredTableHelper( ICSDBConnection dbCon )
		throws SQLException
	{
		this.dbCon = dbCon;
	}

	/**
	 * Returns false when no row matches; the public fields are then left unchanged from any
	 * earlier call.
	 */
	public boolean select( String signon ) throws SQLException
	{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean gotARow = false;
	
		try {
			connection = this.dbCon.getConnection();
	
			pstmt = connection.prepareStatement( C_SELECT );
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt, C_SELECT );
	
			pstmt.setString( 1, signon );
	
			rs = pstmt.executeQuery();
			// Only the first matching row is used.
			if( rs.next() )
			{
				this.signon  = rs.getString( "SIGNON" );
				this.pswd    = rs.getString( "PWD" );
				this.userNo  = rs.getLong  ( "USERNO" );
				this.ediswitchid  = rs.getString("EDISWITCHID");

				Timestamp ts = null;
				ts = rs.getTimestamp( "DELETED" );
				// deleted is null when the column is null.
				if( ts != null )
				{
					this.deleted= new Date( ts.getTime() );
				}
				else
				{
					this.deleted = null;
				}

				if( this.signon != null )
				{
					// Trimmed because the stored sign-on may carry padding; pswd is not trimmed.
					this.signon = this.signon.trim();
				}

				gotARow = true;
			}
		}
		catch( SQLException sqle )
		{
			ICSLogger.error( "Failed to query USERCRED table for signon [" + signon + "], failed with SQLException.", sqle );
			// Logged here and rethrown, while the finally block still releases the statement and
			// the connection.
			throw sqle;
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
				if( connection != null && this.dbCon != null )
				{
					this.dbCon.freeConnection( connection );
				}
			}
			catch( Exception ex )
			{
				ICSLogger.error( "Freeing connection to the USERCRED table failed with Exception.", ex );

			}
		}
		return( gotARow );
	
	}
}
