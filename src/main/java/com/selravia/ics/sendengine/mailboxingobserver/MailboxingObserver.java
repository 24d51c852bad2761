/*
 * Callbacks that report processed data: a start signal, one call carrying user session data, and
 * an end signal; each may throw.
 */
package com.selravia.ics.sendengine.mailboxingobserver;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;

public interface MailboxingObserver {

	
	public void onStartProcessedData()
	throws Exception;

	public void onProcessedData(ICSUserSessionData p_objUserSessionData)
	throws Exception;
	
	
	
	public void onEndProcessedData()
	throws Exception;
	
	


}
