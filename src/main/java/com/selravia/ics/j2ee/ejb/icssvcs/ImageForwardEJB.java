/*
 * Binds the caller's user session and its session data into the shared SessionContextFactory, then
 * hands the data, queue properties and event UID to ImageForwardingPublisher.send and returns the
 * publisher's response. If either step fails, the failure is caught and an empty IBResponse is
 * returned, so callers get a response object rather than an exception.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.imageforwarding.ImageForwardingPublisher;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.valueobjects.IBResponse;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean that binds the user session and hands the request
 * to the Image Forwarding Publisher.
 */

public class ImageForwardEJB implements SessionBean {
	
	private SessionContext ctx;

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}

	public void ejbCreate() {
	}

	public IBResponse process(ICSUserSessionData userSessionData,
			QueueProperties queueProperties, String sEventUID) throws RemoteException {
		
		// Default result for every failure path; it is returned unchanged when binding fails or
		// the publisher throws.
		IBResponse response = new IBResponse();
		try {
			SessionContextFactory sessionCtxFact = SessionContextFactory
					.getInstance();
			sessionCtxFact.bindUserSession(userSessionData.getUserSession());
			sessionCtxFact
					.bindUserSessionData(userSessionData.getUserSession(),
							userSessionData);
		} catch (Exception e) {
			// A null userSessionData fails at the first bind and ends here, without logging and
			// before the publisher is called.
			return response;
		}
		try {
			ICSLogger.debug("Image Forward Consumer EJB received invocation. ");
			// On success the publisher's own IBResponse is returned instead of the default one.
			return ImageForwardingPublisher.send(userSessionData, queueProperties,sEventUID);
		} catch (Throwable t) {
			// The error log includes the session ID and user number when the session data is
			// present.
			if (userSessionData != null) {
				ICSLogger
						.error(
								userSessionData.getUserSession()
										.getSessionID(),
								userSessionData.getUserSession()
										.getUserNumber(),
								"DCTS Queue Consumer EJB failed to process the DCTS ping request due to an error during the DCTS ping process. ",
								t);
			} else {
				ICSLogger
						.error(
								"DCTS Queue EJB failed to process the DCTS ping request due to an error during the DCTS ping process. ",
								t);
			}
		}
		return response;
	}

}
