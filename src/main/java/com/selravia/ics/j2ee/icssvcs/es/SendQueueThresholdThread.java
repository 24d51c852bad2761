/*
 * Starts a queued send for a user session on a separate thread. The run method binds the session
 * and its data into the session context, wraps them in a SendSession inside a SendQueueEvent, and
 * passes the event to sendEvent, which starts it on the default send queue of EEEQueueManager.
 */
package com.selravia.ics.j2ee.icssvcs.es;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.SendQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.SendSession;
import com.selravia.ics.sessioncontext.SessionContextFactory;

public class SendQueueThresholdThread extends Thread {
	 
	public SendQueueThresholdThread(ICSUserSession userSession, ICSUserSessionData userSessionData) {
		super();
		
		this.userSession = userSession;
		this.userSessionData = userSessionData;
	}
	
	 
	public void run() {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		sessionCtxFact.bindUserSession(this.userSession);
		sessionCtxFact.bindUserSessionData(this.userSession, this.userSessionData);
		SendSession sendSession=new SendSession(this.userSession, this.userSessionData);
		SendQueueEvent sendQueueEvent = new SendQueueEvent(sendSession);
		
		// Any exception from starting the event is printed and swallowed, so the thread ends
		// normally and whoever started it gets no signal of the failure.
		try {
			sendEvent(sendQueueEvent);			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	protected void sendEvent(SendQueueEvent sendQueueEvent)
		throws Exception
	{
		EEEQueueManager.startEvent(EEEQueueManager.getDefaultSendQueue(), sendQueueEvent);
	}	
	
	protected ICSUserSession userSession = null;
	protected ICSUserSessionData userSessionData = null;
}
