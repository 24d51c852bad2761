/*
 * Gives the TG event feed its JMS and EJB resources through two lazily created shared instances:
 * one built from default TGEventFeedServiceProperties, and one from properties supplied on the
 * first call. Constructing an instance builds a sender pool from the properties, and
 * sendTGEQueueEvent sends through that pool. Separately, getTGEventQueueSender and
 * getTGEventQueueSession lazily open one connection, session and sender that are shared by every
 * caller of the instance, through a cached JNDI context. shutdown closes the pool.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntityHome;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.Properties;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class TGEventFeedQueueServiceLocator 
{
  private static TGEventFeedQueueServiceLocator theInstance  = null;
  private static TGEventFeedQueueServiceLocator thePropInstance = null;

  private TGEventFeedServiceProperties serviceProps = null;
  private Context ctx = null;


  private QueueConnectionFactory qconFactory = null;
  private QueueConnection qcon = null;
  private QueueSession qsession = null;
  private Queue queue = null;
  private QueueSender qsender = null;
  private static final  String instanceMutex = "TGEventFeedQueueServiceLocator.mutex";
  private static final Object propInstanceMutex = new Object();


  public static TGEventFeedQueueServiceLocator getInstance() throws Exception
  {
    synchronized(instanceMutex)
    {
        if (theInstance == null)
          theInstance = new TGEventFeedQueueServiceLocator();
    }
    return theInstance;
  }
  
  /**
   * Only drops the reference. Nothing held by the dropped instance is closed, and the next
   * getInstance builds a new one.
   */
  public static void clearInstance() throws Exception
  {
    synchronized(instanceMutex)
    {
      theInstance = null;
    }
  }

  /**
   * The argument is used only when no instance exists yet. Later calls return the first instance
   * whatever they pass, until clearPropInstance runs.
   */
  public static synchronized TGEventFeedQueueServiceLocator getInstance(TGEventFeedServiceProperties serviceProps) throws Exception
  {
	synchronized(propInstanceMutex)
	{
      if (thePropInstance == null)
        thePropInstance = new TGEventFeedQueueServiceLocator(serviceProps);
	}
    return thePropInstance;
  }
  
  public static void clearPropInstance()
  {
	synchronized(propInstanceMutex)
	{
      thePropInstance = null;
	}
  }
  
  private TGEventFeedQueueServiceLocator() throws Exception
  {
    this(new TGEventFeedServiceProperties());
  }

  /**
   * Builds the pool eagerly but opens no connection; the pool's elements and the shared sender are
   * created on first use.
   */
  private TGEventFeedQueueServiceLocator(TGEventFeedServiceProperties serviceProps) throws Exception
  {
    this.serviceProps = serviceProps;
    initializeJMS1();
  }
  
  /**
   * Both the sender and the session are cached, so repeated calls hand every caller the same
   * objects.
   */
  public synchronized QueueSender getTGEventQueueSender() throws Exception
  {
    initializeJMS();
    return qsender;
  }
  
  public synchronized QueueSession getTGEventQueueSession() throws Exception
  {
    initializeJMS();
    return qsession;
  }
  
  /**
   * Must not be called after shutdown, which sets pool to null.
   */
  public void sendTGEQueueEvent(String originator, BasicEventValueObject bevo) throws Exception
  {
    pool.send(originator,bevo);
  }

  /**
   * Requires an earlier getTGEventQueueSender or getTGEventQueueSession call, which is the only
   * path that sets ctx.
   */
  public synchronized void closeContext() throws Exception
  {
    ctx.close();
  }
  
  /**
   * Get an instance of the TGEventTrackingEntityEJB home interface.
   */
  public synchronized TGEventTrackingEntityHome getTGEventTrackingEntityHome () throws Exception
  {
    // Uses a fresh default context on each call, independent of the configured JMS context. It
    // narrows the looked-up object as RMI-IIOP remote references require and closes the context
    // before returning.
    Context ctx = null;
    try
    {
      ctx = new InitialContext();
      Object home = (TGEventTrackingEntityHome)ctx.lookup("com.selravia.ics.j2ee.ejb.entity.TGEventTrackingEntity");
      return (TGEventTrackingEntityHome) PortableRemoteObject.narrow( home, TGEventTrackingEntityHome.class);	
    }
    finally
    {
      if (ctx != null)
      {
        ctx.close();
      }
    }
  }
  
  public synchronized void shutdown()
  {
    if (pool != null)
    {
      pool.close();
      pool = null;
    }
  }

  protected synchronized void initializeJMS() throws Exception
  {
    // The context is built once from four JNDI settings and kept for all later resource lookups.
    if (ctx == null)
    {
      Properties myProps = new Properties();
      myProps.put(Context.INITIAL_CONTEXT_FACTORY,serviceProps.getProperty(TGEventFeedServiceProperties.C_CONTEXT_FACTORY));
      myProps.put(Context.PROVIDER_URL,serviceProps.getProperty(TGEventFeedServiceProperties.C_PROVIDER_URL));
      myProps.put(Context.SECURITY_PRINCIPAL,serviceProps.getProperty(TGEventFeedServiceProperties.C_SECURITY_PRINCIPAL));
      myProps.put(Context.SECURITY_CREDENTIALS,serviceProps.getProperty(TGEventFeedServiceProperties.C_SECURITY_CREDENTIALS));
      ctx = new InitialContext(myProps);
    }
    initializeJMSResources(ctx);
  }
  
  TGEventFeedQueueSenderPool pool = null;
  /**
   * Reads the destination connection factory name, whereas initializeJMSResources uses
   * C_CONNECTION_FACTORY; both use the same queue JNDI path.
   */
  protected synchronized void initializeJMS1() throws Exception
  {
	String initialContextFactory = serviceProps.getProperty(TGEventFeedServiceProperties.C_CONTEXT_FACTORY);
	String providerUrl           =  serviceProps.getProperty(TGEventFeedServiceProperties.C_PROVIDER_URL);
	String securityPrincipal     =  serviceProps.getProperty(TGEventFeedServiceProperties.C_SECURITY_PRINCIPAL);
	String securityCredentials   =  serviceProps.getProperty(TGEventFeedServiceProperties.C_SECURITY_CREDENTIALS);
	
	String queueConnectionFactoryJNDIName = serviceProps.getProperty(TGEventFeedServiceProperties.C_DESTINATION_CONNECTION_FACTORY);
	String queueJNDIName = serviceProps.getProperty(TGEventFeedServiceProperties.C_DESTINATION_JNDI_PATH);

	
	pool = new TGEventFeedQueueSenderPool(initialContextFactory,providerUrl,securityPrincipal,securityCredentials,queueConnectionFactoryJNDIName,queueJNDIName);
	pool.setLogger(new ICSTGEventFeedQueueSenderPoolLogger());
  }

  
  /**
   * Each resource is created only while its field is null, in dependency order. Repeated calls are
   * therefore cheap, and a call after a failure resumes from the first missing resource. The
   * connection is started right after it is created.
   */
  protected synchronized void initializeJMSResources(Context ctx) throws Exception
  {
    if (qconFactory == null)
    {
      qconFactory = (QueueConnectionFactory) ctx.lookup(serviceProps.getProperty(TGEventFeedServiceProperties.C_CONNECTION_FACTORY));
    }
    
    if (qcon == null)
    {
      qcon = qconFactory.createQueueConnection();
      qcon.start();
    }
    
    if (qsession == null)
    {
      qsession = qcon.createQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE); 
    }

    if (queue == null)
    {
      queue = (Queue) ctx.lookup(serviceProps.getProperty(TGEventFeedServiceProperties.C_DESTINATION_JNDI_PATH));
    }
    
    if (qsender == null)
    {
        qsender = qsession.createSender(queue);
    }
  }
  
  /**
   * Adapts the pool's logging callback to ICSLogger; logWarning forwards only the message text.
   */
  private static class ICSTGEventFeedQueueSenderPoolLogger implements TGEventFeedQueueSenderPool.TGEventFeedQueueSenderPoolLogger
  {
    public void logError(String Message, Exception e)
    {
      ICSLogger.error(Message,e);
    }

    public void logInfo(String message)
    {
      ICSLogger.info(message);
    }

    public void logWarning(String message, Exception e)
    {
      ICSLogger.warn(message);
    }

    public void logDebug(String message)
    {
      ICSLogger.debug(message);
    }
  }
}
