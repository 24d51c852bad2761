package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ES Multi node ION user relation helper.
 */
public class ESMultiNodeUsersHelper {


public ESMultiNodeUsersHelper(){
}

public ESMultiNodeUsersHelper(ICSDBConnection dbCon){
	this.dbCon = dbCon;
}

	public boolean select (long userno) throws SQLException{
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// The tag keeps these entries apart from other caches keyed by the same user number.
			String[] sarrKeys = {"" + userno, "ESMultiNodeUsersHelper.selectbyuserno"};
			HashMap hashMap = GPCache.get(sarrKeys);
			
			// Only found rows are ever cached, because a miss returns before the put. A user with
			// no row is queried again on every call.
			if (hashMap != null) {
				String sKey = GPCache.buildHashKey(sarrKeys);
				Map mapData = (Map)hashMap.get(sKey);

				this.userno = userno;
				this.esnodeid = (String)mapData.get ("ESNODEID");
				this.activated = (java.util.Date)mapData.get ("ACTIVATED");

				return true;
			} // if data in cache
			
			// The factory is created lazily and kept in the field, so later calls reuse it.
			if (dbCon == null){
				try{
					dbCon = new ICSDBConnection();
				}
				catch (Exception ex){
					//Exception occurred so set the returned exception to SQLException
					throw new SQLException(ex.getMessage());
				}
			}
			connection = dbCon.getConnection();
			
			pstmt = connection.prepareStatement(C_SELECT_BYUSERNO);
			pstmt.setLong(1, userno);
			rs = pstmt.executeQuery();

			// On no row this object's fields are left unchanged.
			if (rs.next() == false) return false;
			this.userno = userno;
			this.esnodeid = rs.getString ("ESNODEID");
			java.sql.Timestamp ts =	rs.getTimestamp ("ACTIVATED");
			if (ts != null){
				// A plain Date is stored, so the cache never holds a Timestamp.
				this.activated = new java.util.Date (ts.getTime());
			}
			else{
				this.activated = null;
			}

			//put data in cache
			hashMap = new HashMap();
			String sKey = GPCache.buildHashKey(sarrKeys);

			// The cache holds a separate map of values, not this object, so later changes to the
			// public fields do not reach it.
			Map mapData = new HashMap();
			mapData.put("ESNODEID", this.esnodeid);
			mapData.put("ACTIVATED", this.activated); 

			hashMap.put(sKey, mapData);
			GPCache.put(sarrKeys, hashMap);

			return true;
		} // try
		catch (SQLException sqle) {
			// Log the exception
			ICSLogger.fatal("Query of the ESMULTINODEUSERS table failed with SQLException on select method for userno ["+userno+"].", sqle);
			//Rethrow the exception to the calling method
			throw sqle;
		}
		catch (Exception e) {
			//Log the exception
			ICSLogger.fatal("Query of the ESMULTINODEUSERS table failed with Exception on select method for userno ["+userno+"].", e);
			//Exception occurred so set the returned exception to SQLException
			throw new SQLException(e.getMessage());
		}
		finally {
			try {
				//Free all resources untill freeing the connection
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
				if (connection != null && dbCon != null) dbCon.freeConnection(connection);
			}
			catch (Exception e){
				//Log the exception
				ICSLogger.error("Freeing connection to the ESMULTINODEUSERS table failed with Exception on select method for userno ["+userno+"].", e);
			}
		} // finally
	} // select

public long userno; //primary key
public String esnodeid;
public java.util.Date activated;

private ICSDBConnection dbCon;

private static final String C_SELECT_BYUSERNO = "SELECT USERNO, ESNODEID, ACTIVATED FROM ESMULTINODEUSERS WHERE USERNO = ?";

}
