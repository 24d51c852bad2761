package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 *	Class to hide the JDBC calls required to operate on the RECEIVEOPTIONDATA table in the ICS DB.
 */
public class ReceiveOptionDataDao
{
	// Private class variables.
	private ICSDBConnection		dbCon			=	null;

	// Public DAO variables.
	public long					rlogNo;
	/**
	 * This is stored with Java serialization on insert; null stores a SQL NULL in DATA.
	 */
	public RecvOptionData		recvOptionData;

	/**
	 * DAO object constructor. Establishes an ICS database connection.
	 *
	 * @throws SQLException
	 */
	public ReceiveOptionDataDao() throws SQLException
	{
		try
		{
			dbCon			=	new ICSDBConnection();
		}
		catch(Exception ex)
		{
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * <b>This constructor should <i>only</i> be used when encompassing multiple
	 * operations against the ICS DB under the control of a single connection. This
	 * constructor causes this ReceiveOptionDataDao <i>not</i> to be responsible for closing the connection
	 * to the database.</b>
	 *
	 * @param dbCon - connection to the ICSDB.
	 *
	 * @throws SQLException
	 */
	public ReceiveOptionDataDao(ICSDBConnection dbCon) throws SQLException
	{
		this.dbCon		=	dbCon;
	}

	/**
	 * Performs an insert into the ReceiveOptionData table in the ICS DB.
	 *
	 * @return boolean - indicates success or failure of the insert operation.
	 *
	 * @throws SQLException
	 */
	public boolean insert() throws SQLException
	{
		Connection connection	=	null;
		PreparedStatement ps	=	null;

		try
		{
			connection			=	dbCon.getConnection();

			ps					=	connection.prepareStatement(C_INSERT);
			ps					=	TimedPreparedStatement.encapsulatePreparedStatement(ps, C_INSERT);

			// Set the RLOG value.
			ps.setLong(1, rlogNo);

			// If the received option data is null, insert that into the DB.
			// Otherwise write the bytes into a byte[].
			if(recvOptionData == null)
			{
				ps.setNull(2, Types.BLOB);
			}
			else
			{
				// Every object reachable from recvOptionData must be Serializable. Otherwise
				// writeObject throws NotSerializableException, which is handled below as an
				// IOException.
				ByteArrayOutputStream barros	=	new ByteArrayOutputStream();
				ObjectOutputStream oos			=	new ObjectOutputStream(barros);
				oos.writeObject(recvOptionData);
				// Closing flushes the object stream into the buffer, so reading barros before this
				// could yield incomplete bytes.
				oos.close();
				ps.setBytes(2, barros.toByteArray());
			}

			// An update count other than 1 reports failure without an exception.
			if(ps.executeUpdate() != 1)
			{
				return false;
			}
			return true;
		}
		catch(SQLException sqle)
		{
			ICSLogger.error("Insert into the RECEIVEOPTIONDATA table failed with SQLException on insert method " +
				"with rlog of [" + rlogNo + "].", sqle);
			ICSLogger.error(buildDumpString());
			throw sqle;
		}
		catch(IOException ioe)
		{
			// A serialization failure is logged as fatal and rethrown as SQLException carrying
			// only its message.
			ICSLogger.fatal("Insert into the RECEIVEOPTIONDATA table failed with Exception on insert method " +
				"with rlog of [" + rlogNo + "].", ioe);
			throw new SQLException(ioe.getMessage());
		}
		finally
		{
			try
			{
				if(ps			!=	null)
				{
					ps.close();
				}

				// The connection is freed after an early return or an exception too. A failure
				// while closing is logged, not thrown.
				if(connection	!=	null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch(Exception e)
			{
// $codepro.audit.disable logExceptions
				ICSLogger.error("Freeing connection to the RECEIVEOPTIONDATA table failed with " +
					"SQLException on insert method with rlog of [" + rlogNo + "].", e);
			}
		}
	}

	/**
	 * Builds a string containing the current contents of the DAO.
	 *
	 * @return String - with the contents of the DAO object values.
	 */
	private String buildDumpString()
	{
		StringBuffer sb		=	new StringBuffer();
		sb.append("SupportReceiveHist DAO Object contents: ");
		sb.append("RLogNo = [").append(rlogNo).append("], ");
		sb.append("RecvOptionData = [").append(recvOptionData).append("]");
		return sb.toString();
	}

	// String variables for various queries.
	private static final String C_INSERT	=
		"INSERT INTO RECEIVEOPTIONDATA (RLOG,DATA) VALUES(?,?)";

}
