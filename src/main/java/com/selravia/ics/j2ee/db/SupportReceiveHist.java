package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.rac.RACUtil;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 *	Class to hide the JDBC calls required to operate on the SUPPORTRECEIVEHIST table in the ICS DB.
 */
public class SupportReceiveHist
{
	// Private class variables.
	private ICSDBConnection dbCon =	null;
	/**
	 * This is a shared JDBCUtilities from the cache, built once for SUPPORTRECEIVEHIST.
	 */
	private JDBCUtilities utils	  =	null;

	// Public DAO variables.
	public long			rlogNo;
	public String		methodName;
	public String		callerName;
	public long			userNo;
	public long			logNo;
	public int			icPos;
	public int			copyNo;
	public long			profUserNo;
	public long			bytesIn;
	public long			bytesOut;
	public String		lastError;
	public RecvOptionData	recvOptionData;
	public String		auditBytes;

	/**
	 * DAO object constructor. Establishes an ICS database connection.
	 *
	 * @throws SQLException
	 */
	public SupportReceiveHist() throws SQLException
	{
		try
		{
			dbCon			=	new ICSDBConnection();
			// Failures here, including those from the cache, surface as SQLException with only
			// their message.
			utils			=	getJDBCUtilities();
		}
		catch(Exception ex)
		{
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * <b>This constructor should <i>only</i> be used when encompassing multiple
     * operations against the ICS DB under the control of a single connection. This
     * constructor causes this SuportReceiveHist <i>not</i> to be responsible for 
     * closing the connection to the database.</b>
     * 
	 * @param dbCon - connection to the ICSDB.
	 * 
	 * @throws SQLException
	 */
	public SupportReceiveHist(ICSDBConnection dbCon) throws java.sql.SQLException
	{
		this.dbCon		=	dbCon;
		try
		{
			utils		=	getJDBCUtilities();
		}
		catch(Exception ex)
		{
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * Performs an insert into the SupportReceiveHist table in the ICS DB.
	 *
	 * @return boolean - indicates success or failure of the insert operation.
	 *
	 * @throws SQLException
	 */
	public boolean insert() throws SQLException
	{
		// tryCount counts failed attempts, so RACUtil first sees 1.
		int tryCount = 0;
		boolean retval;
		while (true)
		{
			try
			{
				retval	=	insertLogic();
				break;
			}
			catch (SQLException se)
			{
				tryCount++;
				boolean racRetry = false;

				// The loop ends only on success or when RACUtil declines a retry. Any limit on the
				// number of attempts lies in that check.
				if (RACUtil.getRetrySQLException(se, tryCount))
				{
					racRetry = true;
				}

				if (!racRetry)
				{
					// insert() never throws SQLException. Once no retry is allowed it returns
					// false, and insertLogic has already logged the error. Other exception types
					// still propagate.
					retval = false;
					break;
				}
			}
		}

		return retval;
	}
	private boolean insertLogic() throws SQLException
	{
		Connection connection	=	null;
		PreparedStatement ps	=	null;

		try
		{
			connection = dbCon.getConnection(true);
			// Autocommit is off, so nothing from this attempt becomes permanent before the commit
			// below. A SQLException rolls it back before any retry.
			connection.setAutoCommit(false);
			ps		=	connection.prepareStatement(C_INSERT);
			ps		=	TimedPreparedStatement.encapsulatePreparedStatement(ps, C_INSERT);

			// Set the RLOG value.
			ps.setLong(1, rlogNo);
			ps.setString(2, utils.trunc("METHODNAME", methodName));
			ps.setString(3, utils.trunc("CALLERNAME", callerName));
			// CREATED comes from this server's clock and is taken afresh on every retry.
			ps.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			ps.setLong(5, userNo);
			ps.setLong(6, logNo);
			ps.setInt(7, icPos);
			ps.setInt(8, copyNo);
			ps.setLong(9, profUserNo);
			ps.setLong(10, bytesIn);
			ps.setLong(11, bytesOut);
			ps.setString(12, utils.trunc("LASTERROR", lastError));
			ps.setString(13, utils.trunc("AUDIT_BYTES", auditBytes));

			if(ps.executeUpdate() != 1)
			{
				return false;
			}

			// If the received option data is non-null, store away the object.
			if(recvOptionData != null)
			{
				// The option data goes through the same ICSDBConnection. A false result from its
				// insert does not stop the commit; only a SQLException does, and that also rolls
				// back the history row here.
				ReceiveOptionDataDao rcvDao	=	new ReceiveOptionDataDao(dbCon);
				rcvDao.rlogNo				=	rlogNo;
				rcvDao.recvOptionData		=	recvOptionData;
				rcvDao.insert();
			}

			// Commit the transaction.
			connection.commit();

				return true;
		}
		catch(SQLException sqle)
		{
			ICSLogger.error("Insert into the SUPPORTRECEIVEHIST table failed with SQLException on insert method " +
				"with rlog of [" + rlogNo + "].", sqle);
			ICSLogger.error(buildDumpString());
			if(connection != null)
			{
				connection.rollback();
			}
		throw sqle;
		}
		finally
		{
			try
			{
				if(ps			!=	null)
				{
					ps.close();
				}

				if(connection	!=	null && dbCon != null)
				{
					dbCon.freeConnection(connection);
				}
			}
			catch(Exception e)
			{
// $codepro.audit.disable logExceptions
				ICSLogger.error("Freeing connection to the SUPPORTRECEIVEHIST table failed with SQLException on " +
					"insert method with rlog of [" + rlogNo + "].", e);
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
		sb.append("MethodName = [").append(methodName).append("], ");
		sb.append("CallerName = [").append(callerName).append("], ");
		sb.append("UserNo = [").append(userNo).append("], ");
		sb.append("LogNo = [").append(logNo).append("], ");
		sb.append("ICPos = [").append(icPos).append("], ");
		sb.append("CopyNo = [").append(copyNo).append("], ");
		sb.append("ProfileUserNo = [").append(profUserNo).append("], ");
		sb.append("BytesIn = [").append(bytesIn).append("], ");
		sb.append("BytesOut = [").append(bytesOut).append("], ");
		sb.append("LastError = [").append(lastError).append("], ");
		sb.append("AuditBytes = [").append(auditBytes).append("]");
		return sb.toString();
	}

	/**
	 * Helper method for obtaining the JDBCUtilities object necessary to determine
	 * column constraints for the Oracle database.
	 *
	 * @return JDBCUtilities - instance of the JDBCUtilities object used to determine
	 * column constraints.
	 *
	 * @throws java.sql.SQLException
	 * @throws Exception
	 */
	private JDBCUtilities getJDBCUtilities() throws java.sql.SQLException, Exception
	{
		JDBCUtilities jdbcUtils		=	null;
		HashMap hashMapCachedVals;
		String sKey;

		String[] sarrKeys			=	{ "SUPPORTRECEIVEHIST.JDBCUtilities" };
		// One entry under a single key serves every instance. On a miss a new JDBCUtilities is
		// built and cached.
		hashMapCachedVals			=	GPCache.get(sarrKeys);
		if(hashMapCachedVals		!=	null)
		{
			sKey					=	GPCache.buildHashKey(sarrKeys);
			jdbcUtils				=	(JDBCUtilities)hashMapCachedVals.get(sKey);
		}
		else
		{
			jdbcUtils				=	new JDBCUtilities("SUPPORTRECEIVEHIST");

			hashMapCachedVals		=	new HashMap();
			sKey					=	GPCache.buildHashKey(sarrKeys);
			hashMapCachedVals.put(sKey, jdbcUtils);

			GPCache.put(sarrKeys, hashMapCachedVals);
		}

		return jdbcUtils;
	}

	// String variables for various queries.
	private static final String C_TABLE_NAME	=	"SUPPORTRECEIVEHIST";

	private static final String C_INSERT	=
		"INSERT INTO SUPPORTRECEIVEHIST (RLOG,METHODNAME,CALLERNAME,CREATED,USERNO,LOGNO,ICPOS,COPYNO," +
		"PROFUSERNO,BYTESIN,BYTESOUT,LASTERROR,AUDIT_BYTES) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

}
