package com.selravia.ics.util;

import com.selravia.ics.exceptions.TranslitTableDoesNotExistException;
import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.db.rac.RACUtil;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads 256-byte transliteration tables from TRANSLATE. A table is found either through the name
 * linked to a user or directly by its own name.
 */
public class TransliterationTable
{
	/** Query for an inbound table linked to the user. */
	private static final String	C_TRANSLITQUERY_INBOUND =
												"SELECT TABLEXLIT FROM TRANSLATE, USERS WHERE TRANSLATE.NAME = USERS.XLITTOE2K AND TRANSLATE.TYPE = ? AND USERS.EDISWITCHID = ?";

	/** Query for an outbound table linked to the user. */
	private static final String	C_TRANSLITQUERY_OUTBOUND =
												"SELECT TABLEXLIT FROM TRANSLATE, USERS WHERE TRANSLATE.NAME = USERS.XLITFROME2K AND TRANSLATE.TYPE = ? AND USERS.EDISWITCHID = ?";

	/** Query for an HSS table by name. */
	private static final String	C_TRANSLITQUERY_HSSTABLE =
												"SELECT TABLEXLIT FROM TRANSLATE WHERE TRANSLATE.NAME = ? AND TRANSLATE.TYPE = ?";

	/*******************************************************************************
	 * Gets the specified transliteration table.
	 *
	 * @param sUserNumber the s user number
	 * @param cTableType the table type
	 * @param sTableName the table name
	 * @return the table
	 * @throws TranslitTableDoesNotExistException the translit table does not exist exception
	 ******************************************************************************/
	public byte[] getTable(String sUserNumber, char cTableType, String sTableName) throws TranslitTableDoesNotExistException
	{
		byte[] byteArrRetVal = null;
		// Counts failed attempts. RACUtil decides from the exception and this count whether to try
		// again.
		int i = 0; // RAC retry counter
		boolean bRetrySQLException = false;
		do
		{
			try
			{
				byteArrRetVal = getTableLogic(sUserNumber, cTableType, sTableName );
				// Reset on success so the loop ends once a retried attempt works.
				bRetrySQLException = false;
			}
			catch (SQLException se)
			{
				i++;
				if (RACUtil.getRetrySQLException(se, i))
					bRetrySQLException = true;
				else
				{
					// This always throws, so a SQL error that is not retried ends the loop here.
					logAndThrowException(sUserNumber, cTableType, sTableName );
				}
			}
		}
		while (bRetrySQLException);
		return byteArrRetVal;
	}

	/*******************************************************************************
	* Get the specified transliteration table.
	*
	* @param sUserNumber The user association of this xlit table.
	* @param cTableType Type of transliteration table.
	* @param sTableName Name of HSS table
	* @return The transliteration table.
	* @throws TranslitTableDoesNotExistException if the table does not exist.
	*******************************************************************************/
	private byte[] getTableLogic(String sUserNumber, char cTableType,
								 String sTableName)
		throws TranslitTableDoesNotExistException, SQLException
	{
		boolean bIsInbound = false;
		boolean bIsHSSTable = false;
		byte[] bytearrRetVal = null;
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try
		{
			// Types 1 and 3 use the user's inbound link, and 6 and 7 look up by name. Type 5 sets
			// both flags, but the by-name query takes precedence. Every other type uses the
			// outbound link.
			switch (cTableType)
			{
				case '1':
				case '3':
					bIsInbound = true;
					break;
				case '6': 
				case '7':
					bIsHSSTable = true;
					break;
				case '5':
					bIsInbound = true;
					bIsHSSTable = true;
					break;
				default: bIsInbound = false;
			}

			//Create Oracle Connection
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection(true);

			//Create the prepared statement from connection
			if (bIsHSSTable)
			{
				// If we are creating a HSS transliteration, then if the
				// table name doesn't exist, throw the exception
				if (sTableName == null || sTableName.length() == 0)
				{
					ICSLogger
						.warn(
							0L,
							"SYSTEM",
							"Transliteration table request for HSS was invalid because the table name was null or had zero length. Transliteration table for user "
								+ sUserNumber + " and type " + cTableType
								+ " and name of " + sTableName
								+ " does not exist.");
					throw new TranslitTableDoesNotExistException(
						"Transliteration table for user "
							+ sUserNumber + " and type " + cTableType
							+ " and name of " + sTableName
							+ " does not exist.");

				}

				pStmt = connection.prepareStatement(C_TRANSLITQUERY_HSSTABLE);
				pStmt = TimedPreparedStatement.encapsulatePreparedStatement(pStmt, C_TRANSLITQUERY_HSSTABLE);
				pStmt.setString(1, sTableName);
				// The type character is bound as a one-character string.
				pStmt.setString(2, "" + cTableType);
			}
			else
			{

				pStmt = connection.prepareStatement(
									(bIsInbound ? 
										C_TRANSLITQUERY_INBOUND
											:
										C_TRANSLITQUERY_OUTBOUND));
				pStmt = TimedPreparedStatement.encapsulatePreparedStatement(pStmt, (bIsInbound ? 
						C_TRANSLITQUERY_INBOUND
							:
						C_TRANSLITQUERY_OUTBOUND));
							
				pStmt.setString(1, "" + cTableType);
				// The user number is matched against USERS.EDISWITCHID, not an internal number.
				pStmt.setString(2, sUserNumber);
			}
			rs = pStmt.executeQuery();
			// Only the first matching row is used; any further rows are ignored.
			if (!rs.next())
			{
                ICSLogger.warn(0L, "SYSTEM", "Transliteration table for user " + sUserNumber + " and type " + cTableType +
                    " and name of " + sTableName + " does not exist.");
                throw new TranslitTableDoesNotExistException("Transliteration table for user " + sUserNumber + " and type " + cTableType +
                    " does not exist.");
			}

			// A fixed 256-byte buffer is filled from the blob, one entry per possible byte value,
			// whatever the stored length.
			bytearrRetVal = new byte[256];

			Blob blob = rs.getBlob(1);

			blob.getBinaryStream().read(bytearrRetVal);

		}
		catch (SQLException se)
		{
			// SQL errors are rethrown unchanged so that getTable can decide whether to retry.
			throw se;
		}
		catch (Exception se)
		{
			// Every other failure is logged at fatal level and replaced by a new
			// TranslitTableDoesNotExistException.
			logAndThrowException(sUserNumber, cTableType, sTableName);
		}
		finally
		{
			//Close resources and close oracle connection
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pStmt != null)
				{
					pStmt.close();
				}
				// The connection goes back through the same wrapper that opened it. Close failures
				// are only logged, so they never replace the result or the exception in flight.
				if (connection != null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch (SQLException sqle)
			{
                ICSLogger.error(0L, "SYSTEM", "Failed to free a connection to the datasource. Could not free Oracle connection. Received Exception.", sqle );
              }

		}
		return bytearrRetVal;
	}
	
	/*******************************************************************************
	* Log the exception to the ICSLogger at fatal level and throw a TranslitTableDoesNotExistException.
	 * 
	 * @throws TranslitTableDoesNotExistException
	*******************************************************************************/
	private void logAndThrowException(String sUserNumber, char cTableType, String sTableName) throws TranslitTableDoesNotExistException
	{
		// Never returns normally; callers depend on this to end their failure path.
		ICSLogger
			.fatal(
				0L,
				"SYSTEM",
				"Received Exception during request for transliteration table. The table for user "
					+ sUserNumber + " and type " + cTableType
					+ " and name of " + sTableName
					+ " does not exist.");
		throw new TranslitTableDoesNotExistException(
			"Transliteration table for user "
				+ sUserNumber + " and type " + cTableType
				+ " does not exist.");
	}
	

}
