/*
 * Obtains a new log number by calling the gen_logno stored procedure. The procedure takes a user
 * number as input and returns the log number as a NUMERIC out parameter. One overload takes the
 * user number from the current user session and times the call; the other takes it as an argument.
 * Both borrow a connection from ICSDBConnection, return it in finally, and return 0 on any
 * failure.
 */
package com.selravia.ics.util;

import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

/**
 * Provides functionality to this module/packaged to generate an Inner Logno. 
 */
public class ILogHelper {

  /**
   * Generate an Inner Logno for the user of the current session
   */
  public static long getILog(){
    ICSDBConnection dbCon = null;
    Connection con = null;
    try {
    	SessionContextFactory  sessionCtxFact = SessionContextFactory.getInstance();	
    	// The user number comes from the session that SessionContextFactory creates. Any exception
    	// from this lookup is caught below and yields 0.
    	ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
      dbCon = new ICSDBConnection();
      con = dbCon.getConnection();
      CallableStatement cstmt = con.prepareCall("{call gen_logno(?,?)}");
      // Parameter 2 is registered as the out value before execute; parameter 1 carries the user
      // number in.
      cstmt.registerOutParameter(2, Types.NUMERIC);
      cstmt.setLong(1,userSession.getInternalUserNumber());
      
      // Only execute is timed, so the 30000 ms warning reflects time spent in the stored procedure
      // and not connection setup.
      long lMillis = System.currentTimeMillis();
      cstmt.execute();
      long lRetVal = cstmt.getLong(2);
      long lElapsedMillis = System.currentTimeMillis() - lMillis;
      
      if ( lElapsedMillis > 30000 ) {
    	 // LOGNO generation took more than 30 seconds to complete
    	  ICSLogger.error("LOGNO generation exceeded 30 seconds. Elapsed time was: " + lElapsedMillis + " ms.");
      }
      cstmt.close();
      return lRetVal;
    } catch (Exception e) {
      ICSLogger.fatal("Failed to generate an LOG number.",e);
      // 0 is the failure value, so callers must treat it as meaning no log number was produced.
      return 0;
    } finally {
      try {
        // Both checks are needed because getConnection can throw after dbCon exists, which leaves
        // con null.
        if (dbCon != null && con != null)
          dbCon.freeConnection(con);
      } catch (Exception exc) {
        ICSLogger.error("Failed to free connection.",exc);
      }
    }
  }

  /**
   * Generate an Inner Logno for the given user number
   */
  public static long getILog(long lUserNumber){
	    ICSDBConnection dbCon = null;
	    Connection con = null;
	    try {
	      dbCon = new ICSDBConnection();
	      con = dbCon.getConnection();
	      CallableStatement cstmt = con.prepareCall("{call gen_logno(?,?)}");
	      cstmt.registerOutParameter(2, Types.NUMERIC);
	      cstmt.setLong(1,lUserNumber);

	      // Unlike the session-based overload, this call is not timed.
	      cstmt.execute();
	      long lRetVal = cstmt.getLong(2);
	      
	      cstmt.close();
	      return lRetVal;

	    } catch (Exception e) {
	      ICSLogger.fatal("Failed to generate an LOG number for user ["+lUserNumber+"].",e);
	      return 0;
	    } finally {
	      try {
	        if (dbCon != null && con != null)
	          dbCon.freeConnection(con);
	      } catch (Exception exc) {
	        ICSLogger.error("Failed to free connection.",exc);
	      }
	    }
	  }
  
  public static void main(String[] args) {
	  // From the command line no user session is bound, so the user number is the first argument.
	  long nILog = args.length > 0 ? ILogHelper.getILog(Long.parseLong(args[0])) : ILogHelper.getILog();
	  System.out.println(nILog);
  }

  
}
