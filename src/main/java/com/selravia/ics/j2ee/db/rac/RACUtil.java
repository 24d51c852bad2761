/*
 * Decides whether a failed SQL operation is retried, using configuration read on each call and
 * error codes matched in the exception message.
 */
package com.selravia.ics.j2ee.db.rac;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.sql.SQLException;

// ##################################################################################################################
//
//Real Application Clustering (RAC) aware JDBC utilities class.
//
//##################################################################################################################
//
public class RACUtil {
	
	public static boolean getRetrySQLException(SQLException sqle, int tryCount) {
		// Properties are loaded on every call. If loading fails, the defaults apply: two nodes and
		// RAC disabled, so no failure is retried.
		int racNodesCt = 2;
		boolean racEnabled = false;
		  try {
        	  ICSServiceProperties props = new ICSServiceProperties();
			  racNodesCt = props.getIntegerPropertyOrDefault("RACNodesCt", 2);
			  racEnabled = props.getBooleanProperty("RACEnabled");
		  } catch (Exception e) {
			  // Unable to load properties
			  // Utilize default values for "racNodesCt" and "racEnabled" (see above)
		  }
		//
		String message = sqle.getMessage();
		// All of these must hold: RAC enabled, tryCount below the node count, a non-null message,
		// and one of the listed codes or the text io exception in any letter case. With the
		// default of two nodes, only the first failure retries.
		if (racEnabled && tryCount < racNodesCt &&
			message != null &&
		    (message.indexOf("ORA-01012") != -1 ||
			 message.indexOf("ORA-01033") != -1 ||
			 message.indexOf("ORA-01034") != -1 ||
			 message.indexOf("ORA-01089") != -1 ||
			 message.indexOf("ORA-03113") != -1 ||
			 message.indexOf("ORA-03114") != -1 ||
			 message.indexOf("ORA-12203") != -1 ||
			 message.indexOf("ORA-12500") != -1 ||
			 message.indexOf("ORA-12571") != -1 ||
			 message.toLowerCase().indexOf("io exception") != -1)) {
				ICSLogger.warn (0, "SYSTEM", "RACUtil returning a true value for getRetrySQLException, message: " + message + " tryCount: " + tryCount);
				return true;
		} else {
			ICSLogger.warn (0, "SYSTEM", "RACUtil returning a false value for getRetrySQLException, message: " + message + " tryCount: " + tryCount);
			return false;
		}
	}
}
