package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class will provide static methods to attempt to lock and unlock a profile by
 * inserting and subsequently removing data for the user from the SessionLock table.
 *
*/
public class SessionLockHelper
{
	/**
	 * Keep the constructor private.
	 */
	private SessionLockHelper()
	{
	}

	/**
	 * This method will attempt to create an insert into the SessionLock table for the
	 * profile user number, log number and current thread id. If the record insertion was
	 * successful, we know that we were not trying to establish a session for the same user
	 * from different threads and locking may be done without affecting another user's session.
	 * If the user does already have a current session using the same profile user number,
	 * the insert will fail and our session is in jeopardy of affecting another user's session.
	 *
	 * @param	_usernoUser						The profile user number.
	 * @param	_cSessionType					The session type for this user right now.
	 * @param	_lLogNo							The log number for the request.
	 * @param	_lThreadID						The thread id for this service invocation.
	 *
	 * @return boolean							True if the SessionLock record was created, false
	 *											otherwise.
	 *
	 * @exception java.sql.SQLException			Failure to create the SessionLock record.
	 */
	public static boolean createUserLock(long _usernoUser, char _cSessionType, long _lLogNo, long _lThreadID) throws SQLException
	{
		// Passing null makes the five-argument form open, and later free, its own connection.
		return createUserLock(_usernoUser, _cSessionType, _lLogNo, _lThreadID, null);
	}

	/**
	 * This method will attempt to create an insert into the SessionLock table for the
	 * profile user number, log number and current thread id. If the record insertion was
	 * successful, we know that we were not trying to establish a session for the same user
	 * from different threads and locking may be done without affecting another user's session.
	 * If the user does already have a current session using the same profile user number,
	 * the insert will fail and our session is in jeopardy of affecting another user's session.
	 *
	 * @param	_usernoUser						The profile user number.
	 * @param	_cSessionType					The session type for this user right now.
	 * @param	_lLogNo							The log number for the request.
	 * @param	_lThreadID						The thread id for this service invocation.
	 * @param	_conToUse						The connection to the database to use.
	 *
	 * @return boolean							True if the SessionLock record was created, false
	 *											otherwise.
	 *
	 * @exception java.sql.SQLException			Failure to create the SessionLock record.
	 */
	public static boolean createUserLock(long _usernoUser, char _cSessionType, long _lLogNo, long _lThreadID, Connection _conToUse) throws SQLException
	{
		boolean						bStatus								=	false;
		ICSDBConnection				dbCon								=	null;
		Connection					conInsert							=	_conToUse;
		PreparedStatement			pstmtInsert							=	null;

		// Try-catch block.
		try
		{
			// Insert the profile user and current thread ID in the SessionLock
			// table if the threadid isnt there yet.
			dbCon						=	null;
			// With a caller's connection dbCon stays null, so the finally block never frees that
			// connection. Only a connection opened here is freed.
			if(conInsert				==	null)
			{
				dbCon					=	new ICSDBConnection();
				conInsert				=	dbCon.getConnection();
			}

			// Inserted successfully if no SQLException.
			pstmtInsert					=	conInsert.prepareStatement(C_INSERT_LOCK);
			pstmtInsert					=	TimedPreparedStatement.encapsulatePreparedStatement(pstmtInsert, C_INSERT_LOCK);

			// The insert has no column list, so these four values must follow the column order of
			// SESSIONLOCK. Adding or reordering table columns breaks this binding.
			pstmtInsert.setLong(1, _usernoUser);
			// The char becomes a one-character string.
			pstmtInsert.setString(2, "" + _cSessionType);
			pstmtInsert.setLong(3, _lLogNo);
			pstmtInsert.setLong(4, _lThreadID);

			try
			{
				// Any SQLException from the insert yields false instead of being thrown, whether
				// it comes from an existing lock or from another database error. Errors while
				// getting the connection or preparing the statement still throw.
				pstmtInsert.executeUpdate();
				bStatus				=	true;
			}
			catch(SQLException exSQLInsert)
			{
				bStatus				=	false;
			}
		}
		catch(SQLException exSQL)
		{
			throw exSQL;
		}
		catch(Exception ex)
		{
			// Non-SQL exceptions are rethrown as SQLException with only their message.
			throw new SQLException(ex.getMessage());
		}
		finally
		{
			// Close the statements.
			try
			{
				if(pstmtInsert		!=	null)
				{
					pstmtInsert.close();
				}
				if(dbCon			!=	null && conInsert != null)
				{
					dbCon.freeConnection(conInsert);
				}
			}
			catch(Exception e)
			{
// $codepro.audit.disable logExceptions
				ICSLogger.error("Freeing connection for SessionLockHelper.createUserLock failed with Exception.", e);
			}
		}

		return bStatus;
	}

	/**
	 * This method will attempt to remove the SessionLock data for a specific user based
	 * upon the profile user number, log number and session type. If the update failed
	 * to remove the intended record, it could mean that the user logged out and then
	 * logged back in and acquired a new lock ID. This could also mean that there was
	 * no specific lock data stored away (there were no resource contention issues anyway)
	 * uncool.
	 *
	 * @param	_lUserNo						The user number for the profile.
	 * @param	_lLogNo							The log number for the request.
	 * @param	_charSessionType				The session type.
	 *
	 * @return boolean							The status of removing this lock. Return value of false
	 *											means something went wrong in removing the lock (it might
	 *											have been already removed or the session type has been changed).
	 *
	 * @exception java.sql.SQLException			Failure to remove the SessionLock record.
	 */
	public static boolean removeUserLock(long _lUserNo, long _lLogNo, char _charSessionType) throws SQLException
	{
		// Passing null makes the four-argument form open, and later free, its own connection.
		return removeUserLock(_lUserNo, _lLogNo, _charSessionType, null);
	}

	/**
	 * This method will attempt to remove the SessionLock data for a specific user based
	 * upon the profile user number, log number and session type. If the update failed
	 * to remove the intended record, it could mean that the user logged out and then
	 * logged back in and acquired a new lock ID. This could also mean that there was
	 * no specific lock data stored away (there were no resource contention issues anyway)
	 * uncool.
	 *
	 * @param	_lUserNo						The user number for the profile.
	 * @param	_lLogNo							The log number for the request.
	 * @param	_charSessionType				The session type.
	 * @param	_conToUse						The database connection to use.
	 *
	 * @return boolean							The status of removing this lock. Return value of false
	 *											means something went wrong in removing the lock (it might
	 *											have been already removed or the session type has been changed).
	 *
	 * @exception java.sql.SQLException			Failure to remove the SessionLock record.
	 */
	public static boolean removeUserLock(long _lUserNo, long _lLogNo, char _charSessionType, Connection _conToUse) throws SQLException
	{
		boolean						bStatus								=	false;
		ICSDBConnection				dbCon								=	null;
		Connection					conRemove							=	_conToUse;
		PreparedStatement			pstmtRemove							=	null;


		// Try-catch block.
		try
		{
			// Remove the lock for the profile user number and this session type.
			dbCon						=	null;
			// Ownership works as in createUserLock: a passed connection is used but never freed
			// here.
			if(conRemove				==	null)
			{
				dbCon					=	new ICSDBConnection();
				conRemove				=	dbCon.getConnection();
			}

			pstmtRemove					=	conRemove.prepareStatement(C_REMOVE_LOCK);
			pstmtRemove					=	TimedPreparedStatement.encapsulatePreparedStatement(pstmtRemove, C_REMOVE_LOCK);


			// Remove the data for this user's session, they may no longer have the same
			// lock id as before especially if the user went down and came back up
			// after the conversation ended.
			pstmtRemove.setString(1, "" + _charSessionType);
			// The user and log numbers follow the session type, matching the order of the WHERE
			// clause.
			pstmtRemove.setLong(2, _lUserNo);
			pstmtRemove.setLong(3, _lLogNo);

			// The rows are deleted whatever the count, and only exactly one removed row gives
			// true. Zero rows, or several rows, give false, and several rows are still deleted.
			int iRecsRemoved			=	pstmtRemove.executeUpdate();

			// If there was only one record removed, we removed the right one.
			if(iRecsRemoved				==	1)
			{
				bStatus					=	true;
			}
			else
			{
				bStatus					=	false;
			}
		}
		catch(SQLException exSQL)
		{
			throw exSQL;
		}
		catch(Exception ex)
		{
			throw new SQLException(ex.getMessage());
		}
		finally
		{
			// Close the statements and connection.
			try
			{
				if(pstmtRemove		!=	null)
				{
					pstmtRemove.close();
				}
				// Only a connection this method opened is freed.
				if(dbCon			!=	null && conRemove != null)
				{
					dbCon.freeConnection(conRemove);
				}
			}
			catch(Exception e)
			{
				ICSLogger.error("Freeing connection for SessionLockHelper.removeUserLock failed with Exception.", e);
			}
		}

		return bStatus;
	}

	// String variables for various queries.
	private static final String C_INSERT_LOCK		=
		"INSERT INTO SESSIONLOCK VALUES (?, ?, ?, ?)";

	/**
	 * The delete matches session type, user number and log number but not thread id, so the thread
	 * id stored at lock creation plays no part in removal.
	 */
	private static final String C_REMOVE_LOCK		=
		"DELETE FROM SESSIONLOCK WHERE SESSIONTYPE = ? AND USERNO = ? AND LOGNO = ?";
}
