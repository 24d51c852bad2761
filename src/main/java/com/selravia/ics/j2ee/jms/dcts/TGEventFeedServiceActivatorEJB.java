/*
 * Session bean that binds an empty user session, then hands each feed event to the service
 * activators returned by ServiceActivatorFactory, in iteration order. Failures are logged and
 * reported as a false return rather than an exception.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.rmi.RemoteException;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class TGEventFeedServiceActivatorEJB implements SessionBean
{
  public void ejbActivate(){}
  public void ejbPassivate(){}
  public void ejbRemove(){}
  
  private SessionContext ctx;
  
  public void setSessionContext(SessionContext ctx)
  {
    this.ctx = ctx;
  }

  public void ejbCreate() throws CreateException
  {
    
  }
  
  /* (non-Javadoc)
   * @see com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceActivator#process(com.selravia.ics.j2ee.jms.dcts.TGEventFeedEvent)
   */
  public boolean process(TGEventFeedEvent baseEvent) throws RemoteException
  {
    try
    {
//    setup the SessionContext
      SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
      // Binds no user and no session data, so the services run with no bound user.
      sessionCtxFact.bindUserSession(null);  //Always pass NO USER
      sessionCtxFact.bindUserSessionData(null, null);
      invokeServices(baseEvent);
      return true;
    }
    catch(Throwable t)
    {
      ICSLogger.error("TGEventFeedServiceActivatorEJB failed to consume the event: " + baseEvent, t);
      return false;
    }
  }

  
  /**
   * Stops at the first activator that throws, so later activators never see the event. The error
   * is logged as fatal and rethrown to process, which turns it into false.
   */
  private void invokeServices(TGEventFeedEvent baseEvent) throws Throwable
  {
    try
    {
      Iterator iter = ServiceActivatorFactory.getInstance().getServiceActivators().iterator();
      while(iter.hasNext())
      {
        ServiceActivationInterface i = (ServiceActivationInterface)iter.next();
        
        i.process(baseEvent);
      }
    }
    catch(Throwable t)
    {
      ICSLogger.fatal(0L, "TGEVENTS", "Received error during invocation of service interface.", t);
      throw t;
    }
    
    
  }
  
}
