package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;

import java.io.Serializable;

/**
 * DCTSSession encapsulates the data for any session that is being 
 * processed in the DCTS/P service.
 * 
 */
public class DCTSSession implements Serializable
{
	/**
	 * Constructor.
	 *
	 * @param   userSession 		The user session describing the user session.
	 *
	 * @param   userSessionData		The user session data describing the user.
	 * 
	 * @param   dctsSessionData 	The DCTS session data referencing DCTS.
	 */
	public DCTSSession(
		ICSUserSession userSession, 
		ICSUserSessionData userSessionData,
		DCTSPSessionData dctsSessionData)
	{
		// The references are stored as given and none is checked for null.
		this.userSession = userSession;		
		this.userSessionData = userSessionData;		
		this.dctsSessionData = dctsSessionData;		
	}

	/**
	 * Any part can be replaced after construction. DCTSQueueEvent reads the DCTS data each time it
	 * builds its display values, so it shows the latest one.
	 */
	public void setUserSession(ICSUserSession userSession)
	{
		this.userSession = userSession;
	}

	public ICSUserSession getUserSession()
	{
		return this.userSession;
	}

	public void setUserSessionData(ICSUserSessionData userSessionData)
	{
		this.userSessionData = userSessionData;
	}

	public ICSUserSessionData getUserSessionData()
	{
		return this.userSessionData;
	}

	public void setDCTSSessionData(DCTSPSessionData dctsSessionData)
	{
		this.dctsSessionData = dctsSessionData;
	}

	public DCTSPSessionData getDCTSSessionData()
	{
		return this.dctsSessionData;
	}

	/**
	 * Because the class is Serializable, any non-null value held in these fields must also be
	 * serializable, or serializing the session fails.
	 */
	private ICSUserSession userSession = null;
	private ICSUserSessionData userSessionData = null;
	private DCTSPSessionData dctsSessionData = null;

}
