/*
 * Hands one queued event to a remote activator bean, looked up through JNDI and created from its
 * home, then removes the bean. Any failure is logged and returned as false, and the naming context
 * is closed once it has been opened.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Job being invoked by the QueueProcessor
 * 
 *
 */
public class TGEventFeedEventJob extends QueueEventJob {
  public boolean process(BaseQueueEvent event) {
    boolean bSuccessful = false;
    InitialContext ctx = null;
    try {
      // A cast failure on an event of another type is caught below and yields false.
      TGEventFeedEvent eventFeed = (TGEventFeedEvent) event;
      ctx = new InitialContext();
      Object lookedUp = ctx.lookup("com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceActivator");
      TGEventFeedServiceActivatorHome home = (TGEventFeedServiceActivatorHome)PortableRemoteObject.narrow(
          lookedUp, 
          TGEventFeedServiceActivatorHome.class);
      TGEventFeedServiceActivator serviceActivatorEJB = home.create();
    
      bSuccessful = serviceActivatorEJB.process(eventFeed);
      serviceActivatorEJB.remove();
      return bSuccessful;
    } catch (Throwable t) {
      ICSLogger.error(0L, "SYSTEM", "Error occurred during the run method of TGEventFeedEventJob.", t);
      return false;      
    } finally {
      // ctx stays null if the InitialContext constructor threw.
      if (ctx != null) {
        try {
          ctx.close();
        } catch (Exception e) {
        }
      }
    }
  }
}
