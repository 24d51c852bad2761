/*
 * Runs a pool of consumer threads over one JMS queue and offers administrative operations on the
 * events stored in that queue. start() reads QueueProperties and creates a set of threads. There
 * are pending-event threads, one retry thread and one pending-remote thread, each with its own
 * message selector, followed by a queue monitor. The delete, suspend, reactivate and retry
 * operations each receive the message matching an EventUID, optionally send a rewritten copy with
 * a new Status property, and then commit or roll back. Browse and count methods combine the events
 * the threads are working on with a browser snapshot of the queue. The per-user delay maps written
 * by updateEvent are read by isStartableEvent and pruned by flushDelays.
 */
package com.selravia.ics.j2ee.jms;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.LogEvent;
import com.selravia.ics.j2ee.util.LogEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

//--------------------------------------------------------------------------
//
// Dispatches events from a single destination to a set of processing
// threads, so that multiple events can be processed concurrently.
//
// Event fetches from the destination are restricted through message
// selectors (pending, retry and pending remote events), and a queue
// monitor is started alongside the processing threads.
//
//--------------------------------------------------------------------------
public class QueueEventDispatcher
{
   /**
    * Holds the constructor argument, which start() uses to find "<name>.properties" when no
    * properties object was given. start() then overwrites it with the QueueName property.
    */
   protected String                    sQueueName;
   protected String                    sQueuePropertiesPath;
   /**
    * Set by start() from the JNDIPath property and used by every browse, receive and send, so it
    * stays null until start() has run.
    */
   protected String                    sQueueJndiPath;
   /**
    * Shared with each thread created in start(); changeStatus writes the Status property back into
    * it.
    */
   protected QueueProperties           queueProps;
   /**
    * Holds QueueEventDispatcherThread instances in creation order: the QueueThreads pending
    * threads first, then the retry thread, then the pending-remote thread. Several readers treat
    * index 0 as representative of all of them.
    */
   private   ArrayList                 arrlistConsumerThreads;

   /**
    * Leaves queueProps null, so start() loads the properties file named after the queue. Threads
    * are started inside the constructor, so any failure in loading properties or starting threads
    * is thrown from construction.
    */
   public QueueEventDispatcher(String sQueueName)
      throws Exception
   {
      this.sQueueName = sQueueName;
      arrlistConsumerThreads = new ArrayList();
      
      // The context is used only by the browse and count methods, to look up the connection
      // factory and the queue.
      ctx = new InitialContext();
      
      start();
   }

   /**
   *    This specialized constructor allows log events to be passed to a
   *    LogEventListener in lieu of using the internal logger for
   *    exceptions/events from within this class.
   *
   * @param sQueueName
   * @param lel                A LogEventListener object
   * @param queueProps
   * @exception Exception 
   */
   public QueueEventDispatcher(String sQueueName, LogEventListener lel, QueueProperties queueProps)
      throws Exception
   {
      this.sQueueName = sQueueName;
      logEventListener = lel;
      this.queueProps = queueProps;
      
      arrlistConsumerThreads = new ArrayList();
      
      ctx = new InitialContext();
      
      start();
   }

   /**
    *    This specialized constructor allows log events to be passed to a
    *    LogEventListener in lieu of using the internal logger for
    *    exceptions/events from within this class.
    *
    * @param sQueueName
    * @param lel                A LogEventListener object
    * @param queueProps
    * @param contextProperties  Properties for the naming context
    * @exception Exception 
    */
   public QueueEventDispatcher(String sQueueName, LogEventListener lel, QueueProperties queueProps, Properties contextProperties)
      throws Exception
   {
      this.sQueueName = sQueueName;
      logEventListener = lel;
      this.queueProps = queueProps;
      
      arrlistConsumerThreads = new ArrayList();
      
      // The given properties become the JNDI environment for the lookups in the browse and count
      // methods.
      ctx = new InitialContext(contextProperties);
      
      start();
   }
   
   public void enable() throws Exception
   {
      changeStatus(true);
   }
   
   public void suspend() throws Exception
   {
      changeStatus(false);
   }
   
   /**
    * Only the first thread is consulted; changeStatus sets the same flag on every thread, so it
    * stands for all of them. Once shutdown has cleared the list, this reports false.
    */
   public boolean isEnabled()
   {
      if(arrlistConsumerThreads.size() == 0)
      {
         return false;
      }
      QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(0);
      return t.isActive();
   }

   /**
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList browseQueue()
      throws Exception
   {
      // An empty selector makes browseQueueUsingSelector create a browser without a selector, so
      // every message is listed. The cast holds because that method builds an ArrayList.
      return (ArrayList)browseQueueUsingSelector("");
   }

   public ArrayList browseQueue(String sObjRef)
       throws Exception
   {
      // Quotes in the UID are doubled before they go into the selector literal, so O'Brien becomes
      // (EventUID = 'O''Brien').
      return (ArrayList)browseQueueUsingSelector("(EventUID = '" + escapeSelectorValue(sObjRef) + "')");
   }

   /**
    * The result starts with the events that threads hold as active, whatever the selector,
    * followed by every message the browser sees. Each message is cast to ObjectMessage carrying a
    * BaseQueueEvent, so any other message type ends the browse with a ClassCastException. Each
    * call opens and closes its own connection.
    */
   public List browseQueueUsingSelector(String selector)
      throws Exception
   {
      List arrlist = new ArrayList();

      arrlist.addAll(getQueueActiveEvents());
      
      // The factory is looked up under the fixed JNDI name javax.jms.QueueConnectionFactory. The
      // receive operations instead pass the ConnectionFactory property to DestinationConnection.
      QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup("javax.jms.QueueConnectionFactory");
      QueueConnection qcon = qconFactory.createQueueConnection();

      QueueSession qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue)ctx.lookup(sQueueJndiPath);
      QueueBrowser qbrowser = null;
      
      if(selector != null && selector != "")
      {
      	  qbrowser = qsession.createBrowser(queue, selector);
      }
      else
      {
      	  qbrowser = qsession.createBrowser(queue);
      }
      
      qcon.start();

      Enumeration e = qbrowser.getEnumeration();
      while (e.hasMoreElements())
      {
         Object o = e.nextElement();
         ObjectMessage omsg = (ObjectMessage)o;
         BaseQueueEvent event = (BaseQueueEvent)omsg.getObject();
         arrlist.add(event);
      }
      qbrowser.close();

      qsession.close();
      qcon.close();
      
      return arrlist;
   }

    /**
    * This function counts the events currently being processed and does a
    * queue browse of the queue, returning the total number of entries.
    *
    * @return int     NoOfEntriesInQueue
    */
   public int getQueueEventCount()
      throws Exception
   {
      return getQueueEventCount("");
   }

   /**
    * The count adds the threads that hold a non-null active event to the messages the browser
    * enumerates. For example, 2 busy threads and 5 browsed messages give 7. Under JMS, an empty
    * selector passed to createBrowser means no selector.
    */
   public int getQueueEventCount(String selector) throws Exception
   {
      int nCount = 0;
      
      for (int nIdx = 0; nIdx < arrlistConsumerThreads.size(); nIdx++)
      {
         QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(nIdx);
         BaseQueueEvent event = t.getActiveEvent();
         if (event != null)
         {
            nCount++;
         }
      }

      QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup("javax.jms.QueueConnectionFactory");
      QueueConnection qcon = qconFactory.createQueueConnection();
      
      QueueSession qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue)ctx.lookup(sQueueJndiPath);
      QueueBrowser qbrowser = qsession.createBrowser(queue, selector);
      qcon.start();

      Enumeration e = qbrowser.getEnumeration();
      while (e.hasMoreElements())
      {
         e.nextElement();
         nCount++;
      }
      qbrowser.close();

      qsession.close();
      qcon.close();

      return nCount;
   } //getQueueEventCount(String)

   public ArrayList getQueueHoldEvents()
      throws Exception
   {
      return getQueueHoldEvents("");
   }

   /**
    * The byteStatus test is applied to the whole browse result, so active events held by threads
    * are filtered along with the queued ones.
    */
   public ArrayList getQueueHoldEvents(String messageSelector)
      throws Exception
   {
      ArrayList arrlistToReturn = new ArrayList();

      ArrayList arrlistAllItems = (ArrayList)browseQueueUsingSelector(messageSelector);               
      for (int nIdx = 0; nIdx < arrlistAllItems.size(); nIdx++)
      {
         BaseQueueEvent event = (BaseQueueEvent)arrlistAllItems.get(nIdx);
         if (event.byteStatus == 5)
         {                  
            arrlistToReturn.add(event);
         }                  
      }
      return arrlistToReturn;
   }

   /**
    * A snapshot taken at call time; threads can pick up or finish events right after it is taken.
    */
   public ArrayList getQueueActiveEvents()
   {
      ArrayList retVal = new ArrayList();
      for (int nIdx = 0; nIdx < arrlistConsumerThreads.size(); nIdx++)
      {
         QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(nIdx);
         BaseQueueEvent event = t.getActiveEvent();
         if (event != null)
         {
            retVal.add(event);
         }
      }
      return retVal;
   }

   public String getQueueName()
   {
      return sQueueName;
   }
   
   public QueueProperties getQueueProperties()
   {
      return queueProps;
   }
   
   public String getQueueJNDIPath()
   {
      return sQueueJndiPath;
   }   

   /**
    * If an object reference can be found on the Queue then it
    * is has a pending status. This function listens for the message on
    * the Queue and then deletes the message. The event is effectively
    * deleted from the queue
    *
    * @param String  objRef   This is a unique identifier (objectRef)
    *
    * @return boolean  success The function will always return a
    *                           success or fail. If fail is returned then
    *                           rollback of the message and session is initiated.
    */
   
   public boolean deleteEvent(String objRef)
   {
      // Receives the first message whose EventUID matches, waiting at most 60 seconds, so the
      // message is consumed rather than resent. The deleted marker is stored in GPCache whether or
      // not a message arrived. The result is true only when a message was received, and the cache
      // entry is cleared only in that case. For example, with no match within 60 seconds the
      // method returns false, but isDeletedItem reports true for that UID from then on.
      DestinationConnection dc = null;
      
      boolean bItemDeleted = false;
                        
      try
      {
         dc = DestinationConnection.createReceiver(sQueueJndiPath, 
               "(EventUID = '" + escapeSelectorValue(objRef) + "')", queueProps.getProperty("ConnectionFactory"));
         dc.getQueueConnection().start();                                 
         
         BaseQueueEvent event = null;
         Message msg = null;
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Attempting to delete event " + objRef + " from queue " + sQueueJndiPath + " ...", null);
         
         msg = dc.getQueueReceiver().receive(60000);
         if (msg != null)
         {
            if (msg instanceof ObjectMessage)
            {
               ObjectMessage omsg = (ObjectMessage)msg;
               event = (BaseQueueEvent)omsg.getObject();

            }

            if (event != null)
            {
               logEvent(4, 0, "QEVNTDSP", 
                        "Deleting event " + objRef + " from queue " + sQueueJndiPath, null);
            }
            bItemDeleted = true;
         }                                
         
         addDeletedItem(objRef);
                   
         // Committing the receiving session is what removes the message. On any exception the
         // catch block rolls this session back, leaving the message in place, and returns false.
         dc.getQueueSession().commit();                  
         dc.closeDestinationConnection();
         
         if (bItemDeleted)
         {
            logEvent(4, 0, "QEVNTDSP", 
                     "Delete operation completed for event " + objRef + " from queue " + sQueueJndiPath + ".", null);            
                        
            clearCache(objRef);            
         }
         return bItemDeleted;            
      }
      catch(Exception e)
      {         
         logEvent(1, 0, "QEVNTDSP", 
               "Attempts to delete event " + objRef + " from queue " + sQueueJndiPath + " failed.", e);
         
         try
         {
            if (dc != null)
            {
               dc.getQueueSession().rollback();
            }
         }
         catch (Exception se)
         {
            logEvent(0, 0, "QEVNTDSP", 
               "Failed to rollback event " + objRef + " on queue " + sQueueName, se);
         }
         
         return false;
      }        
   }
        
   public boolean suspendEvent(String objRef)
   {      
      // The selector matches by EventUID only, so an event in any Status can be suspended. The
      // result is true even when no message arrived within 60 seconds; false means an exception
      // was thrown.
      DestinationConnection dc = null;
      
      try
      {
         dc = DestinationConnection.createReceiver(sQueueJndiPath, 
               "(EventUID = '" + escapeSelectorValue(objRef) + "')", queueProps.getProperty("ConnectionFactory"));
         dc.getQueueConnection().start();                  
         
         BaseQueueEvent event = null;
         Message msg = null;
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Attempting to suspend event " + objRef + " from queue " + sQueueName + " ...", null);            
         msg = dc.getQueueReceiver().receive(60000);
         
         if (msg != null)
         {            
            if (msg instanceof ObjectMessage)
            {               
               ObjectMessage omsg = (ObjectMessage)msg;
               event = (BaseQueueEvent)omsg.getObject();
               // A Suspended copy is sent and committed on a separate connection before the
               // receiving session commits the removal of the original. A non-object message is
               // consumed without any copy being sent.
               placeOnIdleQueue((ObjectMessage)msg);
               clearCache(objRef);
            }
            
            if (event != null)
            {
               logEvent(2, 0, "QEVNTDSP", 
                        "Suspending event " + objRef + " on queue " + sQueueName, null);
            }
            
            dc.getQueueSession().commit();
         }
         
         dc.closeDestinationConnection();
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Suspend operation completed for event " + objRef + " on queue " + sQueueName + ".", null);

         return true;
      }
      catch(Exception e)
      {         
         logEvent(1, 0, "QEVNTDSP", 
               "Attempts to suspend event " + objRef + " on queue " + sQueueJndiPath + " failed.", e);
         
         try
         {
            if (dc != null)
            {
               dc.getQueueSession().rollback();
            }
         }
         catch (Exception se)
         {
            logEvent(0, 0, "QEVNTDSP", 
               "Failed to rollback event " + objRef + " on queue " + sQueueName, se);
         }         
         
         return false;
      }       
   }
   
   public boolean reactivateEvent(String objRef)
   {
      // Takes the matching message off the queue and places a copy back as Pending. This way the
      // pending threads, whose selector is (Status = 'Pending'), can take it again. As with
      // suspend, the result is true unless an exception occurs, and a received message that is not
      // an ObjectMessage is consumed and logged as not reactivated.
      DestinationConnection dc = null;
      
      try
      {
         dc = DestinationConnection.createReceiver(sQueueJndiPath, 
               "(EventUID = '" + escapeSelectorValue(objRef) + "')", queueProps.getProperty("ConnectionFactory"));
         dc.getQueueConnection().start();                  
         
         BaseQueueEvent event = null;
         Message msg = null;
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Attempting to reactivate event " + objRef + " on queue " + sQueueName + " ...", null);            
         msg = dc.getQueueReceiver().receive(60000);
         
         if (msg != null)
         {            
            if (msg instanceof ObjectMessage)
            {               
               ObjectMessage omsg = (ObjectMessage)msg;
               event = (BaseQueueEvent)omsg.getObject();
               // The cache entry is cleared before the copy is sent, so the entry is already gone
               // by the time a pending thread can take the new message.
               clearCache(objRef);
               placeOnQueue((ObjectMessage)msg);                       
            }

            if (event == null)
            {
               logEvent(2, 0, "QEVNTDSP", 
                        "Did not reactivate event " + objRef + " from queue " + sQueueName, null);
            }
            
            dc.getQueueSession().commit();
         }
         
         dc.closeDestinationConnection();
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Reactivate operation completed for event " + objRef + " from queue " + sQueueName + ".", null);

         return true;
      }
      catch(Exception e)
      {         
         logEvent(1, 0, "QEVNTDSP", 
               "Attempts to reactivate event " + objRef + " on queue " + sQueueJndiPath + " failed.", e);
         
         try
         {
            if (dc != null)
            {
               dc.getQueueSession().rollback();
            }
         }
         catch (Exception se)
         {
            logEvent(0, 0, "QEVNTDSP", 
               "Failed to rollback event " + objRef + " on queue " + sQueueName, se);
         }         
         
         return false;
      }      
   }

   
   protected boolean retryEvent(String objRef)
   {
      // Moves the matching event to Retry status through placeOnRetryQueue, with NextAttempt set
      // five minutes ahead. The retry thread's selector compares NextAttempt with %NOW%, so the
      // event waits until then. The log messages for this path reuse the reactivate wording.
      DestinationConnection dc = null;
      
      try
      {
         dc = DestinationConnection.createReceiver(sQueueJndiPath, 
               "(EventUID = '" + escapeSelectorValue(objRef) + "')", queueProps.getProperty("ConnectionFactory"));
         dc.getQueueConnection().start();                  
         
         BaseQueueEvent event = null;
         Message msg = null;
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Attempting to retry event " + objRef + " on queue " + sQueueName + " ...", null);            
         msg = dc.getQueueReceiver().receive(60000);
         
         if (msg != null)
         {            
            if (msg instanceof ObjectMessage)
            {               
               ObjectMessage omsg = (ObjectMessage)msg;
               event = (BaseQueueEvent)omsg.getObject();
               clearCache(objRef);               
               placeOnRetryQueue((ObjectMessage)msg);
            }

            if (event == null)
            {
               logEvent(2, 0, "QEVNTDSP", 
                        "Did not reactivate event " + objRef + " from queue " + sQueueName, null);
            }
         
            dc.getQueueSession().commit();
         }
         
         dc.closeDestinationConnection();
         
         logEvent(4, 0, "QEVNTDSP", 
                  "Reactivate operation completed for event " + objRef + " from queue " + sQueueName + ".", null);

         return true;
      }
      catch(Exception e)
      {         
         logEvent(1, 0, "QEVNTDSP", 
               "Attempts to reactivate event " + objRef + " on queue " + sQueueJndiPath + " failed.", e);
         
         try
         {
            if (dc != null)
            {
               dc.getQueueSession().rollback();
            }
         }
         catch (Exception se)
         {
            logEvent(0, 0, "QEVNTDSP", 
               "Failed to rollback event " + objRef + " on queue " + sQueueName, se);
         }         
         
         return false;
      }      
   }
      
   
   public void shutdown()
   {
      // The monitor is cancelled first. Each thread is then closed in turn, and a failure on one
      // is logged as a warning without stopping the others.
      qmoniter.cancel();     
            
      for (int nIdx = 0; nIdx < arrlistConsumerThreads.size(); nIdx++)
      {
         QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(nIdx);
         try
         {
            t.close();
         }
         catch (Exception e)
         {
            logEvent(2, 0, "QEVNTDSP", 
                     "Received error during shutdown of consumer for queue " + sQueueName, e);
         }
      }
      
      // With the list cleared, isEnabled reports false, the counts include no active events and
      // getQueueTemporaryDelay returns 0 until start() runs again.
      arrlistConsumerThreads.clear();
   }
   
   /**
    * Applies the flag to every thread and records ENABLED or PAUSED in the shared properties.
    */
   protected void changeStatus(boolean b) throws Exception
   {
      for (int nIdx = 0; nIdx < arrlistConsumerThreads.size(); nIdx++)
      {
         QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(nIdx);
         t.setActive(b);
      }
      queueProps.setProperty("Status", b ? "ENABLED" : "PAUSED");
   }
   
   /**
    * Builds the full set of threads. For example, QueueThreads = 3 gives five threads: three
    * pending threads, one retry thread and one pending-remote thread. Callers that replace the
    * properties must shut down first; refreshProperties does this, otherwise the old threads would
    * remain alongside the new ones.
    */
   protected void start() throws Exception
   {      
      if (queueProps == null)
      {      
         queueProps = new QueueProperties(sQueueName + ".properties");
      }
      int nConcurrency = queueProps.getIntegerProperty("QueueThreads");
      // The QueueName and JNDIPath properties replace whatever name was passed in and feed all
      // later lookups.
      sQueueName = queueProps.getProperty("QueueName");
      sQueueJndiPath = queueProps.getProperty("JNDIPath");
      
      for (int nIdx = 0; nIdx < nConcurrency; nIdx++)
      {
         QueueEventDispatcherThread t = new QueueEventDispatcherThread(this,
               queueProps, 
               "(Status = 'Pending')", 
               0L, 
               0L);
         t.start();
         arrlistConsumerThreads.add(t);
      }
         
      // The retry and pending-remote threads are added after the pending threads, so index 0 is a
      // pending thread whenever QueueThreads is at least 1.
      QueueEventDispatcherThread t = new QueueEventDispatcherThread(this,
         queueProps,
         "(Status = 'Retry' AND NextAttempt <= %NOW%)",
         300000L, 
         300000L);
      t.start();
      arrlistConsumerThreads.add(t);     

      t = new QueueEventDispatcherThread(this,
         queueProps,
         "(Status = 'Pending Remote' AND NextAttempt <= %NOW%)",
         300000L, 
         600000L);
      t.start();
      arrlistConsumerThreads.add(t);    
      
      // The monitor is created last and receives this dispatcher; shutdown cancels it.
      qmoniter = new QueueMoniter(this);
   }
   
   /**
    * Builds a new ObjectMessage instead of resending the received one. The only properties carried
    * over are EventUID and Status, now set to Suspended. Sending and committing happen on a
    * connection of this method's own.
    */
   protected void placeOnIdleQueue(ObjectMessage msg) throws Exception
   {
      DestinationConnection dc = DestinationConnection.
      createSender(sQueueJndiPath);
      dc.getQueueConnection().start();
      
      ObjectMessage omsg = dc.getQueueSession().createObjectMessage();
                  
      BaseQueueEvent baseQueueEvent = (BaseQueueEvent)msg.getObject();
      // The event object is changed before it is placed in the new message, so the copy carries
      // the new byteStatus.
      baseQueueEvent.byteStatus = 4;
      
      omsg.setStringProperty("EventUID", baseQueueEvent.getEventUID());
      
      omsg.setObject(baseQueueEvent);
      
      long lNextRetry = System.currentTimeMillis() + 300000;
      omsg.setStringProperty("Status", "Suspended");

      dc.getQueueSender().send(omsg);
      dc.getQueueSession().commit();
      dc.closeDestinationConnection();      
   }
   
   /**
    * Puts a copy back with Status Retry. NextAttempt and NextRetry are both set to now plus 300000
    * ms (five minutes). Tries is taken from the event's retry count as it stands; nothing here
    * increments it.
    */
   protected void placeOnRetryQueue(ObjectMessage msg) throws Exception
   {
      DestinationConnection dc = DestinationConnection.
      createSender(sQueueJndiPath);
      dc.getQueueConnection().start();
      
      ObjectMessage omsg = dc.getQueueSession().createObjectMessage();
                  
      BaseQueueEvent baseQueueEvent = (BaseQueueEvent)msg.getObject();
      baseQueueEvent.byteStatus = 2;
      
      omsg.setStringProperty("EventUID", baseQueueEvent.getEventUID());
      
      omsg.setObject(baseQueueEvent);
      
      long lNextRetry = System.currentTimeMillis() + 300000;
      omsg.setLongProperty("NextAttempt", lNextRetry);
      omsg.setLongProperty("NextRetry", lNextRetry);
      omsg.setStringProperty("Status", "Retry");
      omsg.setIntProperty("Tries", baseQueueEvent.getRetryCount());

      dc.getQueueSender().send(omsg);
      dc.getQueueSession().commit();
      dc.closeDestinationConnection();      
   }
   
   /**
    * Puts a copy back with Status Pending and byteStatus reset to 0. No NextAttempt property is
    * set, so only the pending selector, which tests Status alone, matches it.
    */
   protected void placeOnQueue(ObjectMessage msg) throws Exception
   {
      DestinationConnection dc = DestinationConnection.
      createSender(sQueueJndiPath);
      dc.getQueueConnection().start();
      
      ObjectMessage omsg = dc.getQueueSession().createObjectMessage();
                  
      BaseQueueEvent baseQueueEvent = (BaseQueueEvent)msg.getObject();
      baseQueueEvent.byteStatus = 0;
      
      omsg.setStringProperty("EventUID", baseQueueEvent.getEventUID());
      
      omsg.setObject(baseQueueEvent);
      omsg.setStringProperty("Status", "Pending");

      dc.getQueueSender().send(omsg);
      dc.getQueueSession().commit();
      dc.closeDestinationConnection();      
   }
   
   /**
    * Dispatches on the status code reported by a consumer application. Codes 0 and 99 delete the
    * event, 1 sends it to retry, and 16 is only logged. Codes 101 and 102 set a per-user delay,
    * and 103 sets a delay for the whole queue. Any other code is logged at debug level. A delay of
    * zero or less is ignored in the delay cases.
    */
   public void updateEvent(String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender)
   throws Exception
   {
      logEvent(4, 0, "QEVNTDSP", "RemoteServiceQueue: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]  Add. Info ["+sAdditionalInformation+"]  " +
      		"Delay ["+lDelay+"]  Delay by Sender ["+bDelayBasedOnSender+"]", null);
      switch (nStatus)
      {
         case 0:
            logEvent(4, 0, "QEVNTDSP", "RemoteServiceQueue: Received UPDATE event from consumer application for event UID: " + sEventUID + ". The event has been acknowledged as" +
            		" completed (zero status).", null);
            deleteEvent(sEventUID);
            break;
         case 16:
            logEvent(2, 0, "QEVNTDSP", "RemoteServiceQueue: Received UPDATE event from consumer application for event UID: " + sEventUID + ". The event was signals as PENDING REMOTE.", null);
            break;
         case 1:
            logEvent(1, 0, "QEVNTDSP", "RemoteServiceQueue: Received UPDATE event from consumer application for event UID: " + sEventUID + ". The event was ERRORED and will be REQUEUED on the queue.", null);
            retryEvent(sEventUID);
            break;
         case 99:
            logEvent(1, 0, "QEVNTDSP", "RemoteServiceQueue: Received UPDATE event from consumer application for event UID: " + sEventUID + ". The event was ERRORED and REMOVED from the queue.", null);
            deleteEvent(sEventUID);
            break;
         case 101:
            logEvent(4, 0, "QEVNTDSP", "RemoteServiceQueue: case was send user hold.", null);
            if (lDelay > 0)
            {
               // Whether the sender or the receiver is delayed is decided by bDelayBasedOnSender,
               // not by whether the code is 101 or 102; both cases run the same steps.
               String sUserNo = getUserNoFromEvent(sEventUID, bDelayBasedOnSender);
               logEvent(3, 0, "QEVNTDSP", "User level DELAY initiated by client application. Total delay time is " + (lDelay/1000) + " seconds.", null);
               setUserTemporaryDelay(sUserNo, lDelay, bDelayBasedOnSender);
            }
            break;
         case 102:
            logEvent(4, 0, "QEVNTDSP", "RemoteServiceQueue: case was receiver user hold.", null);
            if (lDelay > 0)
            {
               String sUserNo = getUserNoFromEvent(sEventUID, bDelayBasedOnSender);
               logEvent(3, 0, "QEVNTDSP", "User level DELAY initiated by client application. Total delay time is " + (lDelay/1000) + " seconds.", null);
               setUserTemporaryDelay(sUserNo, lDelay, bDelayBasedOnSender);
            }
            break;
         case 103:
            logEvent(4, 0, "QEVNTDSP", "RemoteServiceQueue: case was queue hold.", null);
            if (lDelay > 0)
            {
               logEvent(3, 0, "QEVNTDSP", "Queue level DELAY initiated by client application. Total delay time is " + (lDelay/1000) + " seconds.", null);
               setQueueTemporaryDelay(lDelay);
            }
            break;
         default:
            logEvent(4, 0, "QEVNTDSP", "RemoteServiceQueue: case was default.", null);
            break;                 
      }
   }
   
   /**
    * Finds the event through a browse by UID, then resolves a user number for a user session
    * payload. For the sender it uses the session's user number. For the receiver it uses an
    * address-reference lookup passed through CatalogTableHelper.buildUserNumber. A payload of
    * another type, or a failed receiver lookup, is logged and yields null.
    */
   protected String getUserNoFromEvent(String sEventUID, boolean bDelayBasedOnSender) throws Exception
   {
      BaseQueueEvent bqe = (BaseQueueEvent)findEvent(sEventUID);
      Object object = bqe.getSerializableObject();
      if (object instanceof ICSUserSessionData)
      {
         ICSUserSessionData userSessionData = (ICSUserSessionData)object;
         ICSUserSession userSession = userSessionData.getUserSession();

         if (bDelayBasedOnSender)
         {
            return userSession.getUserNumber();
         }
         else
         {
            try
            {
               AddressReferenceTableHelper addrRefHlpr = new AddressReferenceTableHelper();
               return CatalogTableHelper.buildUserNumber(addrRefHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver()));
            }
            catch (Exception e)
            {
               logEvent(1, 0, "QEVNTDSP", "Failed to find the user number for receiver address: " + userSessionData.getReceiver(), e);
               return null;
            }
         }
      }
      else
      {
         logEvent(1, 0, "QEVNTDSP", "Failed to find the user number for event: " + sEventUID, null);
         return null;
      }
   }
   
   protected void setUserTemporaryDelay(String sUserNo, long lDelay, boolean bDelayBasedOnSender)
   {
      // Stores an absolute expiry time: a 30000 ms delay requested at time T is stored as T +
      // 30000. A second delay for the same user replaces both the expiry and the side flag.
      long lUserDelay = System.currentTimeMillis() + lDelay;

      hashmapUserToDelay.put(sUserNo, new Long(lUserDelay));      
      hashmapUserToSide.put(sUserNo, new Boolean(bDelayBasedOnSender));

      logEvent(3, 0, "QEVNTDSP", 
            "Added USER LEVEL DELAY until " + lUserDelay + " for user " + sUserNo + " and based on sender is " + bDelayBasedOnSender + " on queue: " + sQueueName +  ".", null);
   }
   
   /**
    * Converts the delay into one absolute timestamp and hands that same value to every thread, so
    * all threads resume together.
    */
   protected void setQueueTemporaryDelay(long lDelay)
   {
      long lTimeStamp = System.currentTimeMillis() + lDelay;
      
      for (int nIdx = 0; nIdx < arrlistConsumerThreads.size(); nIdx++)
      {
         QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(nIdx);
         t.setDelay(lTimeStamp);
      }
      
      logEvent(3, 0, "QEVNTDSP", 
            "Added QUEUE LEVEL DELAY until " + lTimeStamp + " on queue: " + sQueueName +  ".", null);
      
   }
   
   /**
    * Reads the first thread's delay as representative, and returns 0 when no threads exist.
    */
   public long getQueueTemporaryDelay()
   {
      if (arrlistConsumerThreads.size() > 0)
      {
         QueueEventDispatcherThread t = (QueueEventDispatcherThread)arrlistConsumerThreads.get(0);
         return t.getDelay();
      }
      return 0;
   }
   
   /**
    * Returns the internal map itself, so callers see later changes, and any change a caller makes
    * alters the delays that isStartableEvent consults.
    */
   public HashMap getUserTemporaryDelay()
   {
      return hashmapUserToDelay;
   }
   
   /**
    * Stops all threads and the monitor, then rebuilds them from the new properties. If null is
    * passed, start() reloads the properties file named after the current queue name.
    */
   public void refreshProperties(QueueProperties queueProps) throws Exception
   {
      shutdown();
      
      this.queueProps = queueProps;
      
      start();      
   }

   
    /**
     * An event is startable unless a temporary user level delay is in effect
     * for its sender (sender based delay) or for its receiver (receiver based
     * delay). An expired delay is removed and the event becomes startable.
     *
     * @param  BaseQueueEvent  bqe
     *
     * @return boolean  isStartable startable or not
     */
    protected boolean isStartableEvent(BaseQueueEvent bqe)
    {
       //Check at the user level if there are any temporarily delays being experienced
        
       long lUserTemporaryDelay = 0;
       long lCurrentTime = System.currentTimeMillis();      
       String sUserNo = null;
       String sReceiverUserNo = null;
       
       // Only a user session payload carries user numbers; any other payload leaves both numbers
       // null, and the event is reported startable.
       Object object = bqe.getSerializableObject();
       
       if (object instanceof ICSUserSessionData)
       {
          ICSUserSessionData userSessionData = (ICSUserSessionData)object;
          ICSUserSession userSession = userSessionData.getUserSession();
          sUserNo = userSession.getUserNumber();
          
          //NOW THE RECEIVER
          try
          {
             // A failed receiver lookup is swallowed and leaves sReceiverUserNo null, so only the
             // sender side is then checked.
             AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
             sReceiverUserNo = CatalogTableHelper.buildUserNumber(
                   addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver()));
          }
          catch (Exception e)
          {
             ;
          }                             
       }
       
       // A sender entry counts only when its side flag is true, and a receiver entry only when its
       // flag is false. This way a delay applies only to the side it was requested for.
       if (sUserNo != null && hashmapUserToDelay.containsKey(sUserNo))
       {
          Boolean bObj = (Boolean)hashmapUserToSide.get(sUserNo);
          if (bObj != null && bObj.booleanValue())
          {
             Long lObj = (Long)hashmapUserToDelay.get(sUserNo);
             
             if (lObj != null)            
             {
                lUserTemporaryDelay = lObj.longValue();
             }
          }
       }
       
       if (sReceiverUserNo != null && hashmapUserToDelay.containsKey(sReceiverUserNo))
       {
          Boolean bObj = (Boolean)hashmapUserToSide.get(sReceiverUserNo);
          if (bObj != null && !bObj.booleanValue())
          {                       
             Long lObj = (Long)hashmapUserToDelay.get(sReceiverUserNo);
             
             if (lObj != null)            
             {
                lUserTemporaryDelay = Math.max(lUserTemporaryDelay, lObj.longValue());
             }
          }
       }
       
       // When both sides have an entry, the later of the two values applies. A delay equal
       // to the current time still blocks the event.
       if (lUserTemporaryDelay > 0)
       {
          if (lUserTemporaryDelay >= lCurrentTime)
          {
             return false;
          }
          
          //Remove the delay information for the user
          
          lUserTemporaryDelay = 0;
          // Only the entries under the sender's user number are removed here; a receiver-side
          // entry stays until flushDelays finds it expired.
          hashmapUserToDelay.remove(sUserNo);
          hashmapUserToSide.remove(sUserNo);
       }
       
       return true;
    }
   
    /**
     * Collects expired users first and removes them in a second pass, because removing from the
     * map while iterating its key set would throw ConcurrentModificationException. An entry equal
     * to the current time is kept, which matches isStartableEvent, where equality still blocks the
     * event. Any Throwable is logged as a warning.
     */
    public void flushDelays()
    {
       try
       {
          ArrayList arrlistUsers = new ArrayList();
          long lCurrentTime = System.currentTimeMillis();
          Set keySet = hashmapUserToDelay.keySet();
          Iterator iter = keySet.iterator();
          
          while (iter.hasNext())
          {
             long lUserTemporaryDelay = 0;
             String sUser = (String)iter.next();
             if (sUser != null)
             {
                Long lObj = (Long)hashmapUserToDelay.get(sUser);
                if (lObj != null)            
                {
                   lUserTemporaryDelay = lObj.longValue();                
                   if (lUserTemporaryDelay < lCurrentTime)
                   {
                      arrlistUsers.add(sUser);
                   }
                }
             }
          }
          
          for (int nIdx = 0; nIdx < arrlistUsers.size(); nIdx++)
          {
             String sKey = (String)arrlistUsers.get(nIdx);
             hashmapUserToDelay.remove(sKey);
             hashmapUserToSide.remove(sKey);
          }
       }
       catch (Throwable t)
       {
          logEvent(2, 0, "QEVNTDSP", 
                "Received error during flush of delays.", t);
       }
    }
    
    /**
     * The UID check is repeated here because browseQueue prepends every active event regardless of
     * the selector. The first event whose UID matches is returned, or null when none does.
     */
    public Object findEvent(String sObjRef)
    throws Exception
    {
        ArrayList arrListEvents = browseQueue(sObjRef);
        for (int nIdx = 0; nIdx < arrListEvents.size(); nIdx++)
        {
        	Object o = arrListEvents.get(nIdx);
        	BaseQueueEvent bqe = (BaseQueueEvent)o;        	
            if (bqe.getEventUID().equals(sObjRef))
            {
            	return o;
            }
        }        
        return null;
    }    
           
    /**
     * Maps a user number to the absolute time, as a Long in milliseconds, until which that user's
     * events are held back.
     */
    private HashMap hashmapUserToDelay = new HashMap();
    /**
     * Maps a user number to a Boolean that is true for a sender-based delay and false for a
     * receiver-based one; it is kept in step with hashmapUserToDelay.
     */
    private HashMap hashmapUserToSide = new HashMap();
    /**
     * Used as a set of object references, with each key stored as its own value; every access
     * synchronizes on the map.
     */
    private HashMap hashmapActiveItems = new HashMap();
    private long                 lQueueTemporaryDelay = 0;
    private InitialContext       ctx;
    private QueueMoniter         qmoniter;
    /**
     * Null when the single-argument constructor is used, in which case logEvent writes through
     * ICSLogger.
     */
    private LogEventListener     logEventListener;
    
    /**
     * With a listener, every level is forwarded as a timestamped LogEvent. Without one, level 0
     * goes to fatal, 1 to error, 2 to warn, 3 to info, and 4 and 5 to debug. Any other level is
     * dropped.
     */
    protected void logEvent(int nLevel, long lSessionID, String sUser, String sMessage, Throwable t)
    {
       if (logEventListener != null)
       {
          LogEvent le = new LogEvent(nLevel, lSessionID, sUser, sMessage, t, new Date());
          logEventListener.logEvent(le);
       }
       else
       {
          switch (nLevel)
          {
             case 4:
                 ICSLogger.debug(lSessionID, sUser, sMessage, t);
                 break;
             case 5:
                 ICSLogger.debug(lSessionID, sUser, sMessage, t);
                 break;                 
             case 3:
                 ICSLogger.info(lSessionID, sUser, sMessage, t);
                 break;                 
             case 0:
                 ICSLogger.fatal(lSessionID, sUser, sMessage, t);
                 break;
             case 1:
                 ICSLogger.error(lSessionID, sUser, sMessage, t);
                 break;
             case 2:
                 ICSLogger.warn(lSessionID, sUser, sMessage, t);
                 break;
          }
       }
    }  
    
    protected void clearCache(String objRef)
    {
       // The cache key is made of two parts: the object reference and the fixed tag
       // QueueEventDispatcherThread.run.
       String[] sarrKeys = new String[2];
       sarrKeys[0] = objRef;
       sarrKeys[1] = "QueueEventDispatcherThread.run";                   
       
       GPCache.remove(sarrKeys);
    }

    // Doubles single quotes so the value can be used inside a quoted message selector literal
    private static String escapeSelectorValue(String sValue)
    {
       // A null value passes through unchanged, and string concatenation then puts the text null
       // into the selector literal.
       if (sValue == null)
       {
          return null;
       }
       return sValue.replace("'", "''");
    }
    
    protected void addActiveItem(String objRef)
    {
        synchronized (hashmapActiveItems)
        {
           hashmapActiveItems.put(objRef, objRef);
        }
     }

     protected boolean isActiveItem(String objRef)
     {
        synchronized (hashmapActiveItems)
        {
           return hashmapActiveItems.containsKey(objRef);
        }
     }

     protected void removeActiveItem(String objRef)
     {
        synchronized (hashmapActiveItems)
        {
           hashmapActiveItems.remove(objRef);
        }
     }   
     
     /**
      * Looks up the map that addDeletedItem stored under the same two-part key and reads its
      * Boolean, so the key parts must match addDeletedItem exactly. If nothing is cached, the
      * result is false.
      */
     protected boolean isDeletedItem(String objRef)
     {
        String[] sarrKeys = new String[2];
        sarrKeys[0] = objRef;
        sarrKeys[1] = "QueueEventDispatcher.deletedItem";                   
        
        HashMap hashMap = GPCache.get(sarrKeys);
        if (hashMap != null)
        {
           String sKey = GPCache.buildHashKey(sarrKeys);
           Boolean bObj = (Boolean)hashMap.get(sKey);
           return bObj.booleanValue();
        }      
        return false;
     }
     
     /**
      * A fresh one-entry map is put each time, replacing any earlier map cached under the same
      * key.
      */
     protected void addDeletedItem(String objRef)
     {
        String[] sarrKeys = new String[2];
        sarrKeys[0] = objRef;
        sarrKeys[1] = "QueueEventDispatcher.deletedItem";                   
        
        HashMap hashMap = new HashMap();
        String sKey = GPCache.buildHashKey(sarrKeys);
        hashMap.put(sKey, new Boolean(true));        
        GPCache.put(sarrKeys, hashMap);
     }          
}
