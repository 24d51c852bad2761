package com.selravia.ics.cbr;

import java.util.HashMap;

/**
 * Both fields stay null until set. Callers must handle a null parameter map.
 */
public class ContentBasedRoutingData {
	private String sServiceEndPoint = null;
	private HashMap<String, String> parameter = null;

	/**
	 * Get serviceEndPoint
	 * @return   String
	 */
	public String getServiceEndPoint () {
		return sServiceEndPoint;
	}

	/**
	 * Set serviceEndPoint
	 * @param    sServiceEndPoint    String
	 */
	public void setServiceEndPoint (String sServiceEndPoint) {
		this.sServiceEndPoint = sServiceEndPoint;
	}

	/**
	 * Get parameter
	 * @return   HashMap
	 */
	public HashMap<String, String> getParameter () {
		// Returns the stored map itself, so changes by the caller affect this object.
		return parameter;
	}

	/**
	 * Set parameter
	 * @param    parameter    HashMap
	 */
	public void setParameter (HashMap<String, String> parameter) {
		this.parameter = parameter;
	}

	/**
	 * Get string content of the routing data
	 * @return   String
	 */
	@Override
	public String toString () {
		// A null field prints as "null" inside the brackets.
		StringBuffer dumpStringBuff = new StringBuffer("");
		dumpStringBuff.append("Service End Point [" + sServiceEndPoint + "] ");
		dumpStringBuff.append("Parameter [" + parameter + "] ");
		
		return dumpStringBuff.toString();
	}
	
}
