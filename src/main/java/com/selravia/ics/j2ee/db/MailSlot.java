/*
 * Looks up one MAILSLOT row by MAILSLOTID and copies its slot number and user number into the
 * public fields. select() reports whether a row was found. The connection source is created, or
 * passed in, at construction and is reused for each select.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MailSlot {

	private ICSDBConnection dbCon = null;
	/**
	 * Set only by a select that finds a row; after a miss the fields keep their earlier values,
	 * which start at 0.
	 */
	public long mailSlotNo;
	public long userNo;	

	/**********************************************************************
	 * Constants
	 **********************************************************************/
	private static String C_SELECT = "SELECT MAILSLOTNO, USERNO FROM MAILSLOT WHERE MAILSLOTID = ?";

	public MailSlot() throws SQLException {
		try {
			dbCon = new ICSDBConnection();
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}
	
	public MailSlot(ICSDBConnection dbCon) throws SQLException {
		this.dbCon = dbCon;
	}	

	public boolean select(String mailSlotID) throws SQLException {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT);
			
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
			pstmt.setString(1, mailSlotID);
			rs = pstmt.executeQuery();

			// Only the first matching row is copied if several share the id.
			if (rs.next()) {
				this.mailSlotNo = rs.getLong("MAILSLOTNO");
				this.userNo     = rs.getLong("USERNO");
				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			// Only SQLException is caught and logged here. Other exceptions propagate unchanged,
			// although the finally block still releases the resources.
			ICSLogger.error("Failed to query MAILSLOT table for MAILSLOTID ["+ mailSlotID + "], failed with SQLException.",sqle);
			throw sqle;
		}
		finally
		{
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (connection != null && dbCon != null) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				// this is only for freeing connection
				ICSLogger.error("Freeing connection to the MAILSLOT table failed with Exception.", e);
			}
		}
	}
}
