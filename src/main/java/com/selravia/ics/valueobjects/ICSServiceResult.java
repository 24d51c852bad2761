/*
 * Overrides getLogNumber and getStatusCode with public methods that only return the superclass
 * values, adding no state.
 */
package com.selravia.ics.valueobjects;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceInternalResult;

public class ICSServiceResult extends ICSServiceInternalResult {
	static final long serialVersionUID = 2003070200000000000L;
	
	public long getLogNumber() {
		return super.getLogNumber();
	}

	public int getStatusCode() {
		return super.getStatusCode();
	}
}
