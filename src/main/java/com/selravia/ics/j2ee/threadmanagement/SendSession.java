package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;

import java.io.Serializable;

/**
 * SendSession holds the user session and the user session data of a send.
 *
 */
public class SendSession implements Serializable
{
	/**
	 * Instances travel as queue event payloads through Java serialization, so both fields must be
	 * serializable too.
	 */
	public SendSession(ICSUserSession	   userSession,
					   ICSUserSessionData  userSessionData)
	{
		this.userSession = userSession;
		this.userSessionData = userSessionData;
	}

	/** Sets the user session.
	  *
	  * @param userSession The user session to set.
	  */
	public void setUserSession(ICSUserSession userSession)
	{
		this.userSession = userSession;
	}

	/** Returns the user session.
	  *
	  * @return userSession The user session to return.
	  */
	public ICSUserSession getUserSession()
	{
		return userSession;
	}

	/** Sets the user session data.
	  *
	  * @param userSessionData The user session data to set.
	  */
	public void setUserSessionData(ICSUserSessionData userSessionData)
	{
		this.userSessionData = userSessionData;
	}

	/** Returns the user session data.
	  *
	  * @return userSessionData The user session data to return.
	  */
	public ICSUserSessionData getUserSessionData()
	{
		return userSessionData;
	}

	/** Value Object member variables */
	private ICSUserSession	    userSession = null;
	private ICSUserSessionData 	userSessionData = null;
}
