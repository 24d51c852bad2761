package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

/**
 * Helper Bean to provide the next Service Reference from the ICS DB.
 *
 */
public class ServiceReferenceHelper
{
	/**
	 * Helper method for retrieving the next service reference in the sequence from
	 * the ICS database. The service reference is formatted as an 18 digit long,
	 * left padded with zeroes.
	 *
	 * @return String - the next service reference in the sequence from the ICS database.
	 * @throws SQLException
	 */
	public static String getNextServiceReferenceAsString() throws SQLException
	{
		// Local variables
		long lSrvRef;
		// DecimalFormat is not thread-safe, so one is created per call rather than shared.
		DecimalFormat df;


		lSrvRef = getNextServiceReference();
		// Eighteen zero digits set the minimum width, so 42 becomes "000000000000000042". Longer
		// values are printed in full, not cut.
		df = new DecimalFormat("000000000000000000");
		return df.format(lSrvRef);
	}


	/**
	 * Helper method for retrieving the next service reference in the sequence from
	 * the ICS database datatype.
	 *
	 * @return long - the next service reference in the sequence from the ICS database.
	 * @throws SQLException
	 */
	public static long getNextServiceReference() throws SQLException
	{
		ICSDBConnection dbCon			=	null;
		Connection conLocal			=	null;
		PreparedStatement pstmt		=	null;
		ResultSet rs					=	null;

		try
		{
			// Each call opens its own ICSDBConnection and frees the connection before returning.
			dbCon							=	new ICSDBConnection();
			conLocal						=	dbCon.getConnection();
			// Each call consumes one value of the sequence INTERCHANGEREFERENCEKEY, whether or not
			// the caller uses it.
			pstmt							=	conLocal.prepareStatement(C_SELECT);
			pstmt							=	TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);

			rs								=	pstmt.executeQuery();
			if(!rs.next())
			{
				// An empty result becomes a SQLException with this message through the catch
				// below.
				throw new Exception("Could not get next service reference from ICS DB.");
			}
			else
			{
				return rs.getLong(1);
			}
		}
		catch(SQLException sqle)
		{
			ICSLogger.fatal("Received SQLException during attempt to get next service reference.", sqle);
			throw sqle;
		}
		catch(Exception e)
		{
			ICSLogger.fatal("Received Exception during attempt to get next service reference.", e);
			throw new SQLException(e.getMessage());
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
				if(conLocal	!=	null && dbCon != null)
				{
					dbCon.freeConnection(conLocal);
				}
			}
			catch(Exception e)
			{
// $codepro.audit.disable logExceptions
				ICSLogger.error("Freeing connection for servicereferencehelper failed with Exception.", e);
			}
		}
	}

	// String variables for various queries.
	private static final String C_SELECT		=
		"select INTERCHANGEREFERENCEKEY.nextval from dual";
}
