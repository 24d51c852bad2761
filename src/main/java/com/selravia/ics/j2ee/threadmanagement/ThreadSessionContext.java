package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.sessioncontext.SessionContextFactory;

/**
 * ThreadSessionContext maintains a thread safe context in which a worker
 * assigned to a thread can store its session data during the life of the
 * worker object.<br><br>
 *
 */
public class ThreadSessionContext
{

	public ThreadSessionContext()
	{
		// The factory is obtained once, and the binds below go through it for the calling thread.
		sessionCtxFact = SessionContextFactory.getInstance();
	}

	/**
	 * Sets the user session within the thread context for use by any processing
	 * in that thread.
	 *
	 * @param userSession
	 */
	public void setThreadSessionContext(ICSUserSession userSession)
	{
		// Binds only the user session, and any session data bound earlier is left as it is.
		sessionCtxFact.bindUserSession(userSession);
	}

	/**
	 * Sets the user session and user session data within the thread context
	 * for use by any processing in that thread.  Some EJB's need to have access
	 * to the userSessionData in limited cases, such as export event anaysis.
	 *
	 * @param userSession
	 * @param userSessionData
	 */
	public void setThreadSessionContext(ICSUserSession userSession, ICSUserSessionData userSessionData)
	{
		sessionCtxFact.bindUserSessionData(userSession,userSessionData);
	}

	/**
	 * Resets the user session within the thread context for use by any processing
	 * in that thread.
	 */
	public void resetThreadSessionContext()
	{
		// Clears both the session and the session data so later work on the same thread does not
		// see this session.
		sessionCtxFact.bindUserSession(null);
		sessionCtxFact.bindUserSessionData(null,null);
	}

	//Member variables
	protected SessionContextFactory sessionCtxFact = null;
}
