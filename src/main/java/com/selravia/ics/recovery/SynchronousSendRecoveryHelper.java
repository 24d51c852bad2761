/*
 * Reads the XLOG row of one user and ILOG and answers true only when that row is still marked in
 * progress and its session began before the caller's window. A synchronous send uses the answer to
 * decide whether to resume an earlier, interrupted session.
 */
package com.selravia.ics.recovery;

import com.selravia.ics.j2ee.db.XLogTable;

import java.sql.SQLException;

/**
 * Decides whether a synchronous send must run as the recovery of an earlier send of the same
 * ILOG.
 */
public class SynchronousSendRecoveryHelper
{
	/**
	 * The class only has static members and is never instantiated.
	 */
	private SynchronousSendRecoveryHelper()
	{
	}

	/**
	 * Tells whether an earlier session of this user and ILOG is still in progress: its XLOG record
	 * has status 'I' and the session started more than the recovery window ago. As with the
	 * recovery of asynchronous sends (RecoveryWindow), the window is in hours and keeps a session
	 * that may still be in flight from being taken for an interrupted one. A send that has just
	 * written its own XLOG record started now, so it does not count.
	 *
	 * @param lInternalUserNumber internal user number of the sender
	 * @param nRecoveryWindow recovery window in hours (SyncSendRecoveryWindow)
	 * @param lILog ILOG of the send
	 * @return true if the send must run in recovery
	 * @throws SQLException if the XLOG table cannot be read
	 */
	public static boolean previousExistInProgress(long lInternalUserNumber, int nRecoveryWindow, long lILog) throws SQLException
	{
		XLogTable xlog = new XLogTable();
		// No XLOG row for this user and ILOG means there is no earlier session to recover.
		if (!xlog.select(lInternalUserNumber, lILog))
			return false;

		// The long constant makes the product long, so a large window cannot overflow int. For a
		// window of 2 hours the start is now minus 7,200,000 ms: a session that began 3 hours ago
		// is old enough, one that began 1 hour ago is not.
		long lWindowStart = System.currentTimeMillis() - nRecoveryWindow * 3600000L;
		// A row with no session start time never counts as old enough, whatever its status.
		return (xlog.cStatus == 'I') && (xlog.dtSessionStart != null) && (xlog.dtSessionStart.getTime() < lWindowStart);
	}
}
