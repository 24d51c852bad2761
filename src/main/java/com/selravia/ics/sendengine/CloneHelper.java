package com.selravia.ics.sendengine;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.sessioncontext.SessionContextFactory;

/**
 * This class provides a way to clone the session data together with a copy
 * of its user session.
 * 
 * This class should only be used for ICS Queue events.
 * 
 */
public class CloneHelper {

	/**
	 * Returns a copy of the current session data with a newly built user session attached. The new
	 * session carries the identity, log number and send flags of the current one, so a queued
	 * event holds its own instances rather than the live contexts.
	 */
	static public ICSUserSessionData cloneUserSessionForQueueEvent() {
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

		ICSUserSessionData usd = (ICSUserSessionData)userSessionData.clone();
		ICSUserSession us = new ICSUserSession(userSession.getUserNumber(), userSession.getPassword(), userSession.getSessionID(), 
				userSession.getUserHome(), userSession.getNFSHome(), userSession.getAccessMethod(),
				userSession.getInternalUserNumber());
		us.setILog(userSession.getILog());
		us.setSynchronous(userSession.isSynchronous());
		us.setPriority(userSession.getPriority());
		us.setFileName(userSession.getFileName());
		us.setSegmentTerminator(userSession.getSegmentTerminator());
		us.setRecovery(userSession.isRecovery());
		us.setFullyQualifiedUserHome(userSession.getFullyQualifiedUserHome());
		us.setStripWhitespace(userSession.getStripWhitespace());
		// This replaces whatever user session the clone carried with the one built above.
		usd.setUserSession(us);
		
		return (usd);
	}	
}
