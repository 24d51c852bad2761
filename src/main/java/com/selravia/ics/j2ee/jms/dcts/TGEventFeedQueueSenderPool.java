/*
 * Keeps reusable JMS queue senders so that events are sent without opening a connection each time.
 * send borrows an element from get, which reuses an idle one or builds one with its own JNDI
 * lookups, connection, session and persistent sender. send then wraps the event in an
 * ObjectMessage and, on success, puts the element back at the end of the idle list; a failed send
 * closes the element instead. The idle list and the closed flag are touched only under the list's
 * monitor. setLogger must be called before get or send, since both log without a null check.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.util.LinkedList;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Pool of JMS queue senders, each with its own connection, session and sender. send borrows one,
 * returns it after a successful send, and closes it if the send throws.
 */
public class TGEventFeedQueueSenderPool
{
    public interface TGEventFeedQueueSenderPoolLogger
    {
        public void logError(String message, Exception e);
        public void logWarning(String message, Exception e);
        public void logInfo(String message);
        public void logDebug(String message);
    }
    
    /**
     * One pooled sender. All of its JMS objects are created in the constructor and released by
     * close, and a failing constructor closes what it opened, so callers never receive a
     * half-built element.
     */
    private class TGEventFeedQueueSenderPoolElt
    {
      QueueConnectionFactory qcf;
      QueueConnection qc;
      QueueSession qsession;
      QueueSender qsender;
      Queue queue;
      Properties prop = null;
      boolean useDefaultInitialContext;
      
      TGEventFeedQueueSenderPoolElt(boolean useDefaultInitialContext)
        throws NamingException,JMSException
      {
        logger.logDebug("TGEventFeedQueueSenderPool. Abt. to init TGEventFeedQueueSenderPoolElt with params: "
                    + " useDefaultInitialContext: " + useDefaultInitialContext + " initialContextFactory: " + initialContextFactory
                    + " providerUrl: " + providerUrl + " securityPrincipal: " + securityPrincipal
                    + " securityCredentials: ****");
        Context ctx = null;
        // Set only after the last setup step succeeds. The finally block uses it to close
        // partially opened resources when any step throws.
        boolean created = false;
        try
        {
          this.useDefaultInitialContext = useDefaultInitialContext;
          prop = new Properties();
          // Properties is a Hashtable, so putting a null value here or below throws
          // NullPointerException; the finally block still runs and cleans up.
          prop.put(Context.INITIAL_CONTEXT_FACTORY,initialContextFactory);
          // In default mode only the factory class is set, and the rest of the environment comes
          // from JNDI's usual defaults such as system properties or jndi.properties. Otherwise the
          // provider URL and the security principal and credentials are added.
          if (useDefaultInitialContext)
            ctx = new InitialContext(prop);
          else
          {
            prop.put(Context.PROVIDER_URL,providerUrl);
            prop.put(Context.SECURITY_PRINCIPAL,securityPrincipal);
            prop.put(Context.SECURITY_CREDENTIALS,securityCredentials);
            ctx = new InitialContext(prop);
          }
          qcf = (QueueConnectionFactory)ctx.lookup(queueConnectionFactoryJNDIName);
          qc = qcf.createQueueConnection();
          qsession = qc.createQueueSession(false,Session.AUTO_ACKNOWLEDGE);
          queue = (Queue)ctx.lookup(queueJNDIName);
          qsender = qsession.createSender(queue);
          qsender.setDeliveryMode(DeliveryMode.PERSISTENT);
          created = true;
        }
        finally
        {
          if (!created)
            close();
          // The context is only needed for the two lookups, so it is closed on both success and
          // failure. Errors from closing it are ignored, so they cannot replace the setup outcome.
          if (ctx != null)
          {
            try
            {
              ctx.close();
            }
            catch(Exception e)
            {
              
            }
          }
        }
      }
      
      public void onException(JMSException e)
      {
        e.printStackTrace();
        remove(this);
        close();
      }
      
      /**
       * Closes in reverse order of creation. Each close has its own catch so that one failure does
       * not leave later resources open, and null fields left by an early setup failure are
       * skipped.
       */
      void close()
      {
        if (qsender != null)
        {
          try{qsender.close();}
          catch(Exception e){}
        }
        if (qsession != null)
        {
          try{qsession.close();}
          catch(Exception e){}
        }
        if (qc != null)
        {
          try{qc.close();}
          catch(Exception e){}
        }
      }
    }

    private String initialContextFactory;
    private String providerUrl;
    private String securityPrincipal;
    private String securityCredentials;
    private String queueConnectionFactoryJNDIName;
    private String queueJNDIName;
    /**
     * Set once by close and never reset; after that, send closes elements instead of returning
     * them to the list.
     */
    private boolean closed = false;
    
    /**
     * Constructor for queue senders pool that connects with an explicitly specified provider URL and credentials.
     */
    public TGEventFeedQueueSenderPool
    (String initialContextFactory
    ,String providerUrl
    ,String securityPrincipal
    ,String securityCredentials
    ,String queueConnectionFactoryJNDIName
    ,String queueJNDIName)
    {
      this.initialContextFactory = initialContextFactory;
      this.providerUrl = providerUrl;
      this.securityPrincipal = securityPrincipal;
      this.securityCredentials = securityCredentials;
      this.queueConnectionFactoryJNDIName = queueConnectionFactoryJNDIName;
      this.queueJNDIName = queueJNDIName;
    }
   
    private boolean useDefaultInitialContext = false;
    public TGEventFeedQueueSenderPool
    (String initialContextFactory
    ,String queueConnectionFactoryJNDIName
    ,String queueJNDIName)
    {
      this.useDefaultInitialContext = true;
      this.initialContextFactory = initialContextFactory;
      this.queueConnectionFactoryJNDIName = queueConnectionFactoryJNDIName;
      this.queueJNDIName = queueJNDIName;
      
    }
    
    /**
     * Idle elements, taken from the front by get and appended at the back by send, so reuse
     * rotates through them. Nothing trims the list while the pool is open, so it grows to the peak
     * number of concurrent sends.
     */
    private LinkedList<TGEventFeedQueueSenderPoolElt> senders = new LinkedList<TGEventFeedQueueSenderPoolElt>();
    
    /**
     * get() returns one of the sender objects in a pool, in case no senders, creates a new one.
     * 
     * @throws JMSException
     * @throws NamingException
     */
    private TGEventFeedQueueSenderPoolElt get() throws JMSException, NamingException
    {
      logger.logDebug("TGEventFeedQueueSenderPool Abt. to get TGEventFeedQueueSenderPoolElt");
      TGEventFeedQueueSenderPoolElt tgefpqspe = null;
      // Only the removal is locked; a new element is built outside the lock so slow lookups and
      // connection setup do not block other threads. get does not check closed, so after close a
      // send still builds a fresh element, uses it once and closes it.
      synchronized(senders)
      {
        if (senders.size() > 0)
          return senders.removeFirst();
      }
	  
      try
      {
        tgefpqspe = new TGEventFeedQueueSenderPoolElt(useDefaultInitialContext);
      }
      catch(JMSException je)
      {
        if (tgefpqspe != null)
          tgefpqspe.close();
        throw je;  
      }
      catch(NamingException ne)
      {
        if (tgefpqspe != null)
          tgefpqspe.close();
        throw ne;
      }
      logger.logDebug("TGEventFeedQueueSenderPool. Successfully got TGEventFeedQueueSenderPoolElt");
      return tgefpqspe;
    }
    
    private void remove(TGEventFeedQueueSenderPoolElt tgefpqspe)
    {
      synchronized(senders)
      { 
        senders.remove(tgefpqspe);
      }
    }
    
    
    /**
     * Any exception while building or sending the message is logged, closes the element and is
     * rethrown, so a failed element is never put back for reuse.
     */
    public void send (String originator, BasicEventValueObject bevo) throws Exception
    {
      TGEventFeedQueueSenderPoolElt tgefpqspe = get();
      if (tgefpqspe == null)
        throw new Exception("Unable to get TGEventFeedQueueSenderPoolElt instance from TGEventFeedQueueSenderPool");
      Context ctx = null;

      try
      {
        ObjectMessage msg  = tgefpqspe.qsession.createObjectMessage();
        TGEventFeedEvent bqe = new TGEventFeedEvent(originator, bevo);
        msg.setObject(bqe);
        // Status, Tries and EventUID travel as message properties, which JMS message selectors can
        // read without deserializing the object.
        msg.setStringProperty("Status","Pending");
        msg.setIntProperty("Tries",1); // default number of tries
        msg.setStringProperty("EventUID", bqe.getEventUID());
        ctx = new InitialContext(tgefpqspe.prop);
        tgefpqspe.qsender.send(msg);
      }
      catch(Exception e)
      {
        logger.logError("Exception occurred while sending message to the TG Feed Queue: " + e.getMessage(), e);
        tgefpqspe.close();
        throw e;
      }
      finally
      {
        if (ctx != null)
        {
          try
          {
            ctx.close();
          }
          catch(NamingException ne){}
        }
      }
      // If close ran while this send was in progress, the element is no longer wanted in the list,
      // so it is closed here, outside the lock, instead of being added back.
      boolean isClosed = false;
      synchronized (senders)
      {
        if (closed)
          isClosed = true;
        else
          senders.add(tgefpqspe);
      }
      if (isClosed)
      {
        tgefpqspe.close();
      }
    }

    /**
     * Later calls return at once. Only idle elements are closed here; borrowed elements are closed
     * by send when it sees the flag.
     */
    public void close()
    {
      synchronized(senders)
      {
        if (closed)
          return;
        closed = true;
        while(senders.size() != 0)
        {
          senders.removeFirst().close();
        }
        senders.clear();
      }
    }
    
    private TGEventFeedQueueSenderPoolLogger logger = null;
    
    public void setLogger(TGEventFeedQueueSenderPoolLogger logger)
    {
      this.logger = logger;  
    }
}
