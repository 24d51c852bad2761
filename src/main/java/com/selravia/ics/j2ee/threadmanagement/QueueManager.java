/*
 * Keeps a static registry of queue dispatchers, keyed by name, and routes queue work through it.
 * Events are pushed either straight into a registered in-memory queue or as JMS object messages to
 * a destination named in JNDI. Worker threads report back through endEvent and transitionEvent so
 * their event is retried, removed or re-marked. Every entry in hashMapQueues is cast both to
 * EEEQueue and to QueueEventDispatcher, so a registered object must work as either. Most per-queue
 * calls look the dispatcher up by map key and return false, 0 or an empty list for an unknown
 * name. Most failures are logged through ICSLogger and swallowed rather than thrown.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventDispatcher;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class QueueManager {

    /**
     * Returns false when no queue is registered under the name. Otherwise it removes the queue
     * through unbindQueue, which removes by the queue's own name, the same key bindQueue stored it
     * under.
     */
    public static boolean deleteQueue(String sQueueName) {
        EEEQueue queue = (EEEQueue)hashMapQueues.get(sQueueName);
        if (queue == null) {
            return false;
        }
        unbindQueue(queue);
        return true;
    }

    /**
     * The first registration wins: a second queue with a name already bound is refused with false,
     * and the existing entry is kept. Any exception, such as a null queue, is logged and also
     * gives false.
     */
    public static boolean bindQueue(EEEQueue queue) {
        try {
            if (hashMapQueues.containsKey(queue.getQueueName())) {
                return false;
            }
            hashMapQueues.put(queue.getQueueName(), queue);
            return true;
        }
        catch (Exception e) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during bind of queue within QueueManager.", e);
        }
        return false;
    }

    /**
     * Removing a name that is not bound leaves the map unchanged; failures are logged, not thrown.
     */
    public static void unbindQueue(EEEQueue queue) {
        try {
            hashMapQueues.remove(queue.getQueueName());
        }
        catch (Exception e) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during unbind of queue within QueueManager.", e);
        }
    }

    /**
     * Adds the event straight to the given in-memory queue, bypassing JMS. A null queue is only
     * logged, and any Throwable from add is logged and swallowed, so the caller cannot tell
     * whether the event was accepted.
     */
    public static void startEvent(EEEQueue queue, BaseQueueEvent baseQueueEvent) {
        try {
            if (queue != null) {
                queue.add(baseQueueEvent);
            }
            else {
                ICSLogger.error(0, "SYSTEM", "Received endEvent notification in ThreadManager for unknown destination queue.");
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during starting event thread for queuing an EEE event.", t);
        }
    }

    /**
     * Sends the event as a JMS ObjectMessage to the queue found at the JNDI path, with the Status
     * property Pending, Tries 1 and the event's UID. Each call looks up the factory, opens its own
     * connection and session, sends one message and closes them again.
     */
    public static void startEvent(String sQueueJndiPath, BaseQueueEvent baseQueueEvent) {
        InitialContext ctx = null;
        QueueConnection qcon = null;
        try {
            ctx = new InitialContext();

            // Lookup the connection factory w/ the JMS Server and then create one.
            QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup("javax.jms.QueueConnectionFactory");
            qcon = qconFactory.createQueueConnection();
            QueueSession qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            // Lookup the queue we want to push this message onto...
            Queue queue = (Queue) ctx.lookup(sQueueJndiPath);

            QueueSender qsender = qsession.createSender(queue);
            ObjectMessage msg = qsession.createObjectMessage();
            msg.setObject(baseQueueEvent);
            msg.setStringProperty("Status", "Pending");
            msg.setIntProperty("Tries", 1);
            msg.setStringProperty("EventUID", baseQueueEvent.getEventUID());
            // The connection is started just before the send. Any failure up to this point is
            // caught below and only logged, so the caller never sees an error.
            qcon.start();
            qsender.send(msg);

            // Cleanup...
            qsender.close();
            qsession.close();
            qcon.close();
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during starting event thread for queuing an EEE event.", t);
        }
        finally {
            if (ctx != null) {
                try { ctx.close(); } catch (NamingException e) { };
            }
            if (qcon != null) {
                try { qcon.close(); } catch (JMSException e) { };
            }
        }
    }

    /**
     * Does the same send as the two-argument overload, but the Status property is chosen from
     * byteStatus. For example, 3 gives Active Retry, and 16 gives Pending Remote, the status that
     * transitionEvent sets.
     */
    public static void startEvent(String sQueueJndiPath, BaseQueueEvent baseQueueEvent, byte byteStatus) {
        InitialContext ctx = null;
        QueueConnection qcon = null;
        try {
            ctx = new InitialContext();

            // Lookup the connection factory w/ the JMS Server and then create one.
            QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup("javax.jms.QueueConnectionFactory");
            qcon = qconFactory.createQueueConnection();
            QueueSession qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            // Lookup the queue we want to push this message onto...
            Queue queue = (Queue) ctx.lookup(sQueueJndiPath);

            QueueSender qsender = qsession.createSender(queue);
            ObjectMessage msg = qsession.createObjectMessage();
            msg.setObject(baseQueueEvent);
            // A byteStatus outside 0 to 5 and 16 matches no case, so the message goes out with no
            // Status property at all. Case 16 is the last case, so leaving out its break changes
            // nothing.
            switch (byteStatus) {
                case 0 :
                    msg.setStringProperty("Status", "Pending");
                    break;
                case 1 :
                    msg.setStringProperty("Status", "Active");
                    break;
                case 2 :
                    msg.setStringProperty("Status", "Retry");
                    break;
                case 3 :
                    msg.setStringProperty("Status", "Active Retry");
                    break;
                case 4 :
                    msg.setStringProperty("Status", "Suspend");
                    break;
                case 5 :
                    msg.setStringProperty("Status", "Hold");
                    break;
            	case 16 :
            		msg.setStringProperty("Status", "Pending Remote");
            }
            // Tries is set to 1 whatever status was chosen.
            msg.setIntProperty("Tries", 1);
            msg.setStringProperty("EventUID", baseQueueEvent.getEventUID());
            qcon.start();
            qsender.send(msg);

            // Cleanup...
            qsender.close();
            qsession.close();
            qcon.close();
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during starting event thread for queuing an EEE event.", t);
        }
        finally {
            if (ctx != null) {
                try { ctx.close(); } catch (NamingException e) { };
            }
            if (qcon != null) {
                try { qcon.close(); } catch (JMSException e) { };
            }
        }
    }

    /**
     * Called by a worker thread when its event finishes. A failed event gets status 0, which the
     * JMS overload labels Pending, and goes back through retry; a successful one is removed from
     * its originating queue. Errors, including a serial object that is not a BaseQueueEvent, are
     * logged and swallowed.
     */
    public static void endEvent(EEEThread thread, boolean bSuccessful) {
        try {
            EEEQueue queue = thread.getOriginatingQueue();
            if (queue != null) {
                BaseQueueEvent eventObj = (BaseQueueEvent)thread.getSerialObject();
                if (!bSuccessful) {
                    eventObj.setStatus((byte)0);
                    queue.retry(eventObj);
                }
                else {
                    queue.remove(eventObj);
                }
            }
            else {
                ICSLogger.error(0, "SYSTEM", "Received endEvent notification in ThreadManager for unknown destination queue.");
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during remove of event from queuing.", t);
        }
    }

    /**
     * Stores the flag, then enables or suspends every registered dispatcher; unlike suspendQueue,
     * it does not persist the new state. An exception from one dispatcher ends the loop and
     * propagates, so the dispatchers after it are left unchanged.
     */
    public static void enableQueues(boolean bEnable) throws Exception {
        bEnableQueues = bEnable;
        Collection collection = hashMapQueues.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
            if (bEnable) {
                queueEventDispatcher.enable();
            }
            else {
                queueEventDispatcher.suspend();
            }
        }
    }

    public static ArrayList browseQueue(String sQueueName) {
        // An empty selector is passed on as the default.
        return browseQueue(sQueueName, "");
    }

    /**
     * An unknown name and a failed browse both give a new empty list, so an empty result does not
     * show that the queue exists.
     */
    public static ArrayList browseQueue(String sQueueName, String messageSelector) {
        try {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
            if (queueEventDispatcher != null) {
                return (ArrayList)queueEventDispatcher.browseQueueUsingSelector(messageSelector);
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during browse of queues.", t);
        }
        return new ArrayList();
    }
    
    public static ArrayList browseQueueHoldEvents(String sQueueName) {
        return browseQueueHoldEvents(sQueueName, "");
    }
    /**
     * Uses the same lookup and empty-list fallback as browseQueue, but asks the dispatcher only
     * for its hold events.
     */
    public static ArrayList browseQueueHoldEvents(String sQueueName, String messageSelector) {
        try {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
            if (queueEventDispatcher != null) {
                return queueEventDispatcher.getQueueHoldEvents(messageSelector);
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during browse of queues.", t);
        }
        return new ArrayList();
    }

    /**
     * Deletes by the event's UID through the named dispatcher. An unknown queue name does nothing,
     * and failures are only logged.
     */
    public static void killEvent(String sQueueName, BaseQueueEvent baseQueueEvent) {
        boolean bRetVal = false;
        try {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
            if (queueEventDispatcher != null) {
                queueEventDispatcher.deleteEvent(baseQueueEvent.getEventUID());
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during kill of event from queue.", t);
        }
    }

    /**
     * First resolves the UID string to a queued event through findEvent; when nothing matches,
     * nothing is deleted.
     */
    public static void killEvent(String sQueueName, String sObjRef) throws Exception {
        Object found = findEvent(sQueueName, sObjRef);
        if (found != null) {
            killEvent(sQueueName, (BaseQueueEvent)found);
        }
    }

    /**
     * Returns the dispatcher's own result, or false for an unknown queue or any failure.
     */
    public static boolean suspendEvent(String sQueueName, BaseQueueEvent baseQueueEvent) {
        boolean bRetVal = false;
        try {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
            if (queueEventDispatcher != null) {
                bRetVal = queueEventDispatcher.suspendEvent(baseQueueEvent.getEventUID());
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during suspend of event from queue.", t);
        }
        return bRetVal;
    }

    /**
     * When no queued event has this UID, nothing is suspended and the result is false.
     */
    public static boolean suspendEvent(String sQueueName, String sObjRef) throws Exception {
        Object found = findEvent(sQueueName, sObjRef);
        if (found != null) {
            return suspendEvent(sQueueName, (BaseQueueEvent)found);
        }
        return false;
    }

    /**
     * Reactivates the event by UID. Returns the dispatcher's result, or false for an unknown queue
     * or any failure.
     */
    public static boolean requeueEvent(String sQueueName, BaseQueueEvent baseQueueEvent) {
        boolean bRetVal = false;
        try {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
            if (queueEventDispatcher != null) {
                bRetVal = queueEventDispatcher.reactivateEvent(baseQueueEvent.getEventUID());
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during requeue of event from queue.", t);
        }
        return bRetVal;
    }
    
    /**
     * Marks the thread's event with status 16, which the JMS overload labels Pending Remote, and
     * hands it to the originating queue's retry. This is the same path as a failed endEvent, but
     * with a different status.
     */
    public static void transitionEvent(EEEThread thread, int nState) {
        try {
            EEEQueue queue = thread.getOriginatingQueue();
            if (queue != null) {
                BaseQueueEvent eventObj = (BaseQueueEvent)thread.getSerialObject();
                eventObj.setStatus((byte)16);
                queue.retry(eventObj);
            }
            else {
                ICSLogger.error(0, "SYSTEM", "Received endEvent notification in ThreadManager for unknown destination queue.");
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during remove of event from queuing.", t);
        }
    }

    /**
     * When no queued event has this UID, nothing is requeued and the result is false.
     */
    public static boolean requeueEvent(String sQueueName, String sObjRef) throws Exception {
        Object found = findEvent(sQueueName, sObjRef);
        if (found != null) {
            return requeueEvent(sQueueName, (BaseQueueEvent)found);
        }
        return false;
    }

    /**
     * Returns a new list copied from the map keys, so callers may change it freely; its order
     * follows HashMap iteration and is unspecified.
     */
    public static ArrayList getQueueNames() {
        ArrayList arrListNames = new ArrayList();
        Set keySet = hashMapQueues.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            arrListNames.add((String)iter.next());
        }
        return arrListNames;
    }

    /**
     * Builds the properties from the queue name with .properties appended, so queue Inbound reads
     * Inbound.properties. The registry is not consulted, and any failure gives null.
     */
    public static QueueProperties getQueueProperties(String sQueueName) {
        try {
            return new QueueProperties(sQueueName + ".properties");
        }
        catch (Exception e) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during fetch of queue properties within QueueManager.", e);
        }
        return null;
    }

    /**
     * Sends one event to every registered queue whose EventName property, trimmed, equals
     * sEventName ignoring case. For example, a property value of " Orders " matches orders. Each
     * match is sent over JMS through the two-argument startEvent, so it arrives as Pending.
     */
    public static void broadcastEvent(String sEventName, BaseQueueEvent baseQueueEvent) {
        Collection collection = hashMapQueues.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
            QueueProperties queueProps = queueEventDispatcher.getQueueProperties();
            if (queueProps != null) {
                // Each queue has its own try, so a property error on one queue does not stop the
                // broadcast to the others.
                try {
                    String sPropEventName = queueProps.getProperty("EventName");
                    if (sPropEventName != null && sPropEventName.length() > 0) {
                        sPropEventName = sPropEventName.trim();
                        if (sEventName.equalsIgnoreCase(sPropEventName)) {
                            startEvent(queueEventDispatcher.getQueueJNDIPath(), baseQueueEvent);
                        }
                    }
                }
                catch (Exception e) {
                    // Purposefully Blank
                }
            }
        }
    }

    /**
     * An unknown name reports false, the same as an enabled registered queue.
     */
    public static boolean isSuspended(String sQueueName) {
        QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
        if (queueEventDispatcher != null) {
            return !queueEventDispatcher.isEnabled();
        }
        return false;
    }

    /**
     * Changes a single dispatcher, unlike enableQueues, which changes all of them. An unknown name
     * does nothing and persists nothing.
     */
    public static void suspendQueue(String sQueueName, boolean bSuspend) throws Exception {
        QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
        if (queueEventDispatcher != null) {
            if (bSuspend) {
                queueEventDispatcher.suspend();
            }
            else {
                queueEventDispatcher.enable();
            }

            // Persist new state too...
            QueueProperties queueProps = queueEventDispatcher.getQueueProperties();
            queueProps.persistProperties();
        }
        
    }

    /**
     * Gives false for an unknown name as well as for a queue whose timers are not running.
     */
    public static boolean isTimersRunning(String sQueueName) {
        EEEQueue queue = (EEEQueue)hashMapQueues.get(sQueueName);
        if (queue != null) {
            return queue.isTimersRunning();
        }
        return false;
    }

    /**
     * Matches on the dispatcher's own getQueueName() with a case-sensitive equals, rather than on
     * the map key. Only the first match is shut down and dropped from the registry, so that a later
     * loadAllQueues starts it again; an unknown name does nothing.
     */
    public static void terminateQueue(String sQueueName) {
        Collection collection = hashMapQueues.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
            if (queueEventDispatcher.getQueueName().equals(sQueueName)) {
                queueEventDispatcher.shutdown();
                // Removing through the iterator lets the entry leave the map during the loop
                // without a ConcurrentModificationException; the break stops after the first
                // match.
                iter.remove();
                break;
            }
        }
    }

    /**
     * Scans for the dispatcher whose own name equals sQueueName exactly. It returns 0 both when
     * nothing matches and when the queue is empty.
     */
    public static int getPersistedEventCount(String sQueueName) throws Exception {
        Collection collection = hashMapQueues.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
            if (queueEventDispatcher.getQueueName().equals(sQueueName)) {
                return queueEventDispatcher.getQueueEventCount();
            }
        }
        return 0;
    }

    /**
     * Only the first dispatcher whose name matches is refreshed, and exceptions from the refresh
     * propagate to the caller.
     */
    public static void refreshProperties(String sQueueName) throws Exception {
        Collection collection = hashMapQueues.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
            if (queueEventDispatcher.getQueueName().equals(sQueueName)) {
                queueEventDispatcher.refreshProperties(null);
                break;
            }
        }
    }

    /**
     * Asks every registered dispatcher to flush its delays. A runtime exception from one leaves
     * the dispatchers after it unflushed.
     */
    public static void flushDelays() {
        Collection collection = hashMapQueues.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)iter.next();
            queueEventDispatcher.flushDelays();
        }
    }

    /**
     * Browses the named queue, passing sObjRef as the argument, and returns the first event whose
     * UID equals sObjRef exactly, or null if none does. The queue name must be registered, because
     * the dispatcher it looks up is used directly.
     */
    protected static Object findEvent(String sQueueName, String sObjRef) throws Exception {
        QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
        ArrayList  arrListEvents = queueEventDispatcher.browseQueue(sObjRef);
        for (int nIdx=0; nIdx < arrListEvents.size(); nIdx++) {
            Object eventObj = arrListEvents.get(nIdx);
            BaseQueueEvent bqe = (BaseQueueEvent)eventObj;
            if (bqe.getEventUID().equals(sObjRef)) {
                return eventObj;
            }
        }
        return null;
    }

    /**
     * This method retrieves a list of queue events that are scheduled for
     * active processing.
     */
    public static ArrayList getActiveEvents(String sQueueName) throws Exception {
        // Errors from the lookup or the dispatcher are logged, and an empty list is returned, just
        // as for an unknown name.
        try {
            QueueEventDispatcher queueEventDispatcher = (QueueEventDispatcher)hashMapQueues.get(sQueueName);
            if (queueEventDispatcher != null) {
                return queueEventDispatcher.getQueueActiveEvents();
            }
        }
        catch (Throwable t) {
            ICSLogger.fatal(0, "SYSTEM", "Error occurred during browse of queues.", t);
        }
        return new ArrayList();
    }
    
    /**
     * Registry shared by every static method, keyed by the queue name given to bindQueue; each
     * value is used both as an EEEQueue and as a QueueEventDispatcher.
     */
    protected static HashMap hashMapQueues = new HashMap();
    /**
     * Holds the last flag passed to enableQueues, and is true until that method is first called.
     */
    protected static boolean bEnableQueues = true;
}
