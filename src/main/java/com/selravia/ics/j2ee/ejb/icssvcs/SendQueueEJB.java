/*
 * Runs the send engine for one SendSession on the calling thread. It binds the session's user
 * session and session data into the SessionContextFactory, calls SendEngine.send, and reports
 * success as a boolean. Any Throwable is logged together with the service reference captured
 * before the send and the one read back from the context, and the user session is flagged for
 * recovery. The finally block then clears the raw data and unbinds the context, so state is not
 * left bound after the call.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.threadmanagement.SendSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A stateless session bean that processes SendSession objects.
 */

public class SendQueueEJB implements SessionBean {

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

  /**
   * Binds the send session to the session context and runs the send engine.
   * Returns false if the send failed.
   */
  public boolean process(SendSession sendSession) throws RemoteException {

    // The reference is captured before binding, so the failure log can compare it with what the
    // context holds afterwards.
    String serviceRef = null;
    SessionContextFactory sessionCtxFact = null;
    
    try {

      if ((sendSession != null)
          && (sendSession.getUserSessionData() != null)) {
        serviceRef = sendSession.getUserSessionData().getServiceReference();
      }
      
      sessionCtxFact = SessionContextFactory.getInstance();
      sessionCtxFact.bindUserSession(sendSession.getUserSession());
      sessionCtxFact.bindUserSessionData(sendSession.getUserSession(),
          sendSession.getUserSessionData());

      SendEngine sendEngine = new SendEngine();
      sendEngine.send();
      // True is returned only when send completes without throwing.
      return true;

    } catch (Throwable t) {

      ICSUserSessionData usd = null;
      String usdServiceRef = null;
      
      // The factory is fetched again because the failure may have happened before the first
      // assignment.
      sessionCtxFact = SessionContextFactory.getInstance();

      if (sessionCtxFact != null) {
        // Reads the session data back from the context so the log shows the service reference the
        // engine actually saw.
        usd = sessionCtxFact.createICSUserSessionDataContext();
      }

      if (usd != null) {
        usdServiceRef = usd.getServiceReference();
      }
      
      ICSLogger
          .error(
              "SendQueueEJB failed to consume the send message. An error was during the invocation of TIPSendSession.",
              t);

      ICSLogger.error("Original service reference was [" + serviceRef + "] "
          + "and user session data service reference was [" + usdServiceRef
          + "]");

      // Flag the user session for recovery so it can be reprocessed.
      sendSession.getUserSession().setRecovery(true);

      return false;

    } finally {
      
      try {
        // The raw data is dropped after every send attempt, successful or not.
        if (sendSession.getUserSessionData() != null) {
          sendSession.getUserSessionData().setRawData(null);
        }
        // The session data is unbound before the user session itself.
        sessionCtxFact.bindUserSessionData(sendSession.getUserSession(), null);
        sessionCtxFact.bindUserSession(null);
      } catch (Throwable tr) {
      }    
      
    }
  }

}
