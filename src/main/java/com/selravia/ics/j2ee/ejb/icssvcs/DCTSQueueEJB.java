/*
 * Session bean that takes DCTS session data, logs the call and sends it through a DCTSPDataSource,
 * returning true on success and false on any failure. The DCTSSession overload first binds the
 * carried user session and its data to the instance from SessionContextFactory.getInstance, then
 * follows the same send path. The lifecycle callbacks do nothing beyond storing the session
 * context.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.dctsp.DCTSPDataSource;
import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.threadmanagement.DCTSSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DCTSQueueEJB implements SessionBean
{
  /**
   * Stored by the container through setSessionContext.
   */
  private SessionContext ctx;

  public void ejbActivate()
  {
  }

  public void ejbPassivate()
  {
  }

  public void ejbRemove()
  {
  }

  public void setSessionContext( SessionContext ctx )
  {
    this.ctx = ctx;
  }

  public void ejbCreate()
  {
  }
  /**
   * process method.
   * @param sessionData DCTSPSessionData
   * @throws RemoteException
   * @return boolean
   */
  public boolean process( DCTSPSessionData sessionData )
     throws RemoteException
  {
     // Any Throwable, errors included, is caught and turned into a false return, so callers get no
     // exception from the send.
     try
     {
       ICSLogger.debug(   sessionData.getSessionID()
                       ,  sessionData.getUserNumber()
                       ,  "DCTS Queue Consumer EJB received invocation. "
                     );
       DCTSPDataSource  dctsds = new DCTSPDataSource( sessionData );
       dctsds.send();
    }
    catch( Throwable t )
    {
       // A null sessionData makes the debug call throw a NullPointerException, which is caught
       // here and logged under session 0 and user SYSTEM.
       if( sessionData != null )
       {
          ICSLogger.error(  sessionData.getSessionID()
                         ,  sessionData.getUserNumber()
                         ,  "DCTS Queue Consumer EJB failed to process the DCTS ping request due to an error during the DCTS ping process. "
                         ,  t
                       );
       }
       else
       {
          ICSLogger.error(  0
                           , "SYSTEM"
                           , "DCTS Queue EJB failed to process the DCTS ping request due to an error during the DCTS ping process. "
                           , t
                       );
       }
       return false;
    }
    return true;
  }

  public boolean process( DCTSSession dctsSession )
     throws RemoteException
  {
     DCTSPSessionData sessionData = null;
     SessionContextFactory sessionCtxFact;
     // Binding happens before the send; any failure while binding or while reading the session
     // data returns false without logging.
     try
     {
        sessionCtxFact = SessionContextFactory.getInstance();
        sessionCtxFact.bindUserSession( dctsSession.getUserSession() );
        sessionCtxFact.bindUserSessionData( dctsSession.getUserSession() , dctsSession.getUserSessionData() );
        sessionData = dctsSession.getDCTSSessionData();
     }
     catch( Exception e )
     {
        return false;
     }

     try
     {
       // If getDCTSSessionData returned null, this call throws, and the catch logs it under the
       // SYSTEM fallback.
       ICSLogger.debug(   sessionData.getSessionID()
                       ,  sessionData.getUserNumber()
                       ,  "DCTS Queue Consumer EJB received invocation. "
                     );
       DCTSPDataSource  dctsds = new DCTSPDataSource( sessionData );
       dctsds.send();
    }
    catch( Throwable t )
    {
       if( sessionData != null )
       {
          ICSLogger.error(  sessionData.getSessionID()
                         ,  sessionData.getUserNumber()
                         ,  "DCTS Queue Consumer EJB failed to process the DCTS ping request due to an error during the DCTS ping process. "
                         ,  t
                       );
       }
       else
       {
          ICSLogger.error(  0
                           , "SYSTEM"
                           , "DCTS Queue EJB failed to process the DCTS ping request due to an error during the DCTS ping process. "
                           , t
                       );
       }
       return false;
    }
    return true;
  }
}
