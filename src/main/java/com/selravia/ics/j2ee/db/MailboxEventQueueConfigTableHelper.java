package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 
 * MBXEVENTQUEUECFG Table
 * Mailbox event queue controls how the event is broadcast, formatted, and processed.
 *
 * MBXEVENTQUEUE - Name of queue identified by the eventtarget in the originating mailbox event
 * BROADCASTTYPE - Broadcast type for system wide/cluster wide, local server environment.
 *
 * Primary Key  - MBXEVENTQUEUE
 */

public class MailboxEventQueueConfigTableHelper
{

	/**
	 * Reads only BROADCASTTYPE and caches it under its own key suffix, apart from
	 * MailboxEventQueueConfigTable.select. The update() and delete() of that class evict only
	 * their own key.
	 */
	public static char C_ANY_AND_ALL = 'A';
	public static char C_SENDER_ONLY = 'S';
	public static char C_RECEIVER_ONLY = 'R';

	/**
	 * This method will select the value of the BROADCASTTYPE field from the MBXEVENTQUEUECFG table and set them into the
	 * global variables.
	 *
	 * @param sMbxEventQueue mailbox event queue to select on. This is the primary key.
	 * @return True if a matching record was found in the MBXEVENTQUEUECFG table. False if not found.
	 * @throws SQLException If the SELECT on the MBXEVENTQUEUECFG table failed with SQLException.
	 * @throws Exception If the SELECT on the MBXEVENTQUEUECFG table failed with Exception.
	 */
	public boolean select(String sMbxEventQueue) throws SQLException, Exception
	{
		String sVal = "";
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			this.initFields();
			// The suffix keeps this cached String apart from the cached table object that shares
			// the same queue name.
			String[] sarrKeys = new String[] { sMbxEventQueue, "MailboxEventQueueConfigTableHelper.select" };
			HashMap hashMap = GPCache.get(sarrKeys);
			if (hashMap != null)
			{
				String sKey = GPCache.buildHashKey(sarrKeys);
				String sValue = (String) hashMap.get(sKey);

				sMailboxEventQueue = sMbxEventQueue;
				// An empty cached string stands for a missing row or an empty column, and both
				// give a broadcast type of 0.
				chBroadcastType = (sValue != null && sValue.length() > 0) ? sValue.charAt(0) : 0;

				// On a hit, this returns true only when a non-zero broadcast type was cached.
				return (chBroadcastType != 0);
			}
			dbCon = new ICSDBConnection();
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
			pstmt.setString(1, sMbxEventQueue);
			rs = pstmt.executeQuery();
			boolean bRecFound = rs.next();
			if (bRecFound)
			{
				this.sMailboxEventQueue = sMbxEventQueue;
				sVal = (rs.getString(C_COL_BROADCASTTYPE));
				// A null or empty column leaves chBroadcastType at 0, but the method still returns
				// true because the row exists.
				if (sVal != null && sVal.length() > 0)
					this.chBroadcastType = sVal.charAt(0);
			}
			// Cache the broadcast type, or an empty string when none was found
			hashMap = new HashMap();
			String sKey = GPCache.buildHashKey(sarrKeys);
			hashMap.put(sKey, (chBroadcastType != 0) ? ("" + chBroadcastType) : "");
			// Misses are cached too, so later lookups of an unknown queue skip the database until
			// the entry is evicted.
			GPCache.put(sarrKeys, hashMap);
			return bRecFound;
		}
		catch (SQLException sqle)
		{
			Object[] params = { sMbxEventQueue };
			ICSLogger.error("Failed to get the MBXEVENTQUEUECFG record for key [" + params[0] + "], "
					+ "failed with SQLException.", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			Object[] params = { sMbxEventQueue };
			ICSLogger.error("Failed to get the MBXEVENTQUEUECFG record for key [" + params[0] + "], "
					+ "failed with Exception.", e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if (connection != null && dbCon != null)
					dbCon.freeConnection(connection);
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the MBXEVENTQUEUECFG table failed with Exception.", e);
			}
		}
	}

	/**
	 * Runs before the cache lookup, so a miss leaves both fields null or 0.
	 */
	protected void initFields()
	{
		sMailboxEventQueue = null;
		chBroadcastType = 0;
	}

	public String sMailboxEventQueue = null;
	public char chBroadcastType = 0;

	private static final String C_SELECT = "SELECT BROADCASTTYPE " + "FROM MBXEVENTQUEUECFG "
			+ "WHERE MBXEVENTQUEUE = ?";
	private static final String C_COL_BROADCASTTYPE = "BROADCASTTYPE";

}
