/*
 * Calls the stored procedure gen_mfile with the user number and returns the VARCHAR from its
 * second parameter. On any failure it logs and returns null, so callers must treat null as
 * failure.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.CallableStatement;
import java.sql.Connection;

public class MFileHelper {
	public static String getNextMFile(long lUserNumber) {
		ICSDBConnection dbCon = null;
		Connection con = null;

		try {
			dbCon = new ICSDBConnection();
			con = dbCon.getConnection();
			CallableStatement cstmt = con.prepareCall("{call gen_mfile(?,?)}");
			// The output parameter is registered before execute, so its value can be read back
			// with getString(2).
			cstmt.registerOutParameter(2, java.sql.Types.VARCHAR);
			cstmt.setLong(1, lUserNumber);
			cstmt.execute();
			String mfile = cstmt.getString(2);
			cstmt.close();
			return mfile;
		}
		catch (Exception e) {
			ICSLogger.fatal("Failed to generate an MFILE for user ["+ lUserNumber + "].", e);
			return null;
		}
		finally {
			try {
				if (dbCon != null && con != null) {
					dbCon.freeConnection(con);
				}
			} catch (Exception exc) {
				ICSLogger.error("Failed to free connection.", exc);
			}
		}
	}
}
