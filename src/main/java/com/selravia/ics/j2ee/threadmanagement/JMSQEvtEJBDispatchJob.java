/*
 * Sends a queued event's serializable payload to a handler looked up by the JNDI name in the
 * ConsumerHost queue property. The queue uses the boolean result: true drops the item and false
 * leaves it queued. A null event or null payload is dropped. A missing name, a context or lookup
 * failure, a handler that is not an IJMSQueueEventConsumer, or a false reply from the handler all
 * keep the item. createContext builds the naming environment from the shared queueProperties, and
 * safeCloseContext releases it in the finally block.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.jmsqevtcnsmr.IJMSQueueEventConsumer;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Queue event job that dispatches the event data to an EJB handler
 * looked up by the JNDI name held in the ConsumerHost queue property.
 */
public class JMSQEvtEJBDispatchJob extends QueueEventJob
{
    /**
     * Constructor
     */
    public JMSQEvtEJBDispatchJob()
    {
    }

    public boolean process(BaseQueueEvent event)
    {
        InitialContext ctx = null;
        boolean bret = false;

        // A null event is logged and returns true, so it is removed rather than retried on every
        // pass.
        if (event == null)
        {
            ICSLogger.error("JMSQEvtEJBDispatchJob.process() - Invalid Null BaseQueueEvent Supplied, removing item from the queue.");
            return true;
        }

        Serializable object = (Serializable)event.getSerializableObject();

        // A missing payload can never be dispatched, so it is also dequeued rather than kept.
        if (object == null)
        {
            ICSLogger.error("JMSQEvtEJBDispatchJob.process() - Could not obtain event data from event with ID: " + event.getEventUID() + ", removing item from the queue. Event details: " +  event);
            return true;
        }

        String jndiCrossNodeHandler = null;
        // Any exception from reading the property is ignored and leaves the name null, so the
        // check below keeps the item queued.
        try
        {
            jndiCrossNodeHandler = this.queueProperties.getProperty("ConsumerHost");
        }
        catch (Exception e)
        {
            ;
        }

        // A missing or empty name returns false, so the item stays for a later attempt.
        if (jndiCrossNodeHandler == null || jndiCrossNodeHandler.length()==0)
        {
            ICSLogger.error("JMSQEvtEJBDispatchJob.process() - Error obtaining JNDI name of the EJB cross node handler for event with ID: " + event.getEventUID() + ", item will remain on the queue. Event details: " +  event);
            return false;
        }

        Object ejbHandler = null;

        try
        {
            // A failed context creation returns false at once; ctx is still null here, which
            // safeCloseContext accepts.
            try
            {
                ctx = createContext();
            }
            catch (Exception e)
            {
                String msg = "JMSQEvtEJBDispatchJob.process() - Error creating context to EJB container, item will remain on the queue. Error: " + e;
                ICSLogger.error(msg);
                return false;
            }
            ejbHandler = ctx.lookup(jndiCrossNodeHandler);

            // instanceof is false for null, so a lookup that returns null also takes the else
            // branch and keeps the item.
            if (ejbHandler != null && ejbHandler instanceof IJMSQueueEventConsumer)
            {
                // The handler's boolean becomes the job result: true dequeues the item, false
                // retains it.
                bret = ((IJMSQueueEventConsumer)ejbHandler).process(object);

                if (bret == true)
                {
                    ICSLogger.info("JMSQEvtEJBDispatchJob.process() with event ID: "
                            + event.getEventUID() + " processed by EJB handler with JNDI name: " + jndiCrossNodeHandler
                            + " and returned a " + bret + " value, item will be dequeued. Event details: " + event);
                }
                else
                {
                    ICSLogger.warn("JMSQEvtEJBDispatchJob.process() with event ID: "
                            + event.getEventUID() + " processed by EJB handler with JNDI name: " + jndiCrossNodeHandler
                            + " and returned a " + bret + " value, item will remain on the queue. Event details: " + event);
                }

                return bret;
            }
            else
            {
                ICSLogger.warn("Handler for cross node event with event ID: "
                        + event.getEventUID() + " does not implement the CrossNodeConsumer interface and can not process this event. Event will remain on the queue. Event details: " + event);

                return false;
            }
        }
        catch (NamingException e)
        {
            // Only a NamingException, such as from the lookup, is caught here; it keeps the item
            // queued.
            String msg = "JMSQEvtEJBDispatchJob.process() - Error looking up ejbHandler in EJB container, item will remain on the queue. Event details: " + event + " Error: " + e.getMessage();
            ICSLogger.error(msg);
            return false;
        }
        finally
        {
            // Runs on every return from the try block, including the early return after a failed
            // context creation.
            safeCloseContext(ctx);
        }
    }

    /**
     * A NamingException from close is swallowed, so cleanup cannot replace the result process
     * already chose.
     */
    private void safeCloseContext(Context ctx)
    {
        if (ctx != null)
        {
            try
            {
                ctx.close();
            }
            catch (NamingException e)
            {
                ;
            }
        }
    }

    /**
     * Copies only non-empty naming properties into env. For example, a queue with only
     * PROVIDER_URL set yields a one-entry env passed to InitialContext(env). With none set, the
     * no-argument InitialContext takes its settings from system properties and jndi.properties, as
     * standard JNDI does.
     */
    protected InitialContext createContext() throws Exception
    {
        InitialContext ctx = null;
        Properties env = new Properties();

        String securityPrincipal = this.queueProperties.getProperty("java.naming.security.principal");
        String securityCredentials = this.queueProperties.getProperty("java.naming.security.credentials");
        String initCtxFactory = this.queueProperties.getProperty(InitialContext.INITIAL_CONTEXT_FACTORY);
        String providerUrl = this.queueProperties.getProperty(InitialContext.PROVIDER_URL);
        String urlPkgPrefixes = this.queueProperties.getProperty(InitialContext.URL_PKG_PREFIXES);

        if (securityPrincipal != null && securityPrincipal.length() > 0)
        {
            env.setProperty("java.naming.security.principal", securityPrincipal);
        }
        if (securityCredentials != null && securityCredentials.length() > 0)
        {
            env.setProperty("java.naming.security.credentials", securityCredentials);
        }
        if (initCtxFactory != null && initCtxFactory.length() > 0)
        {
            env.setProperty(InitialContext.INITIAL_CONTEXT_FACTORY, initCtxFactory);
        }
        if (providerUrl != null && providerUrl.length() > 0)
        {
            env.setProperty(InitialContext.PROVIDER_URL, providerUrl);
        }
        if (urlPkgPrefixes != null && urlPkgPrefixes.length() > 0)
        {
            env.setProperty(InitialContext.URL_PKG_PREFIXES, urlPkgPrefixes);
        }

        //Only set everything if the user settings provided something
        if (env.isEmpty() == false)
        {
            ctx = new InitialContext(env);
        }
        else
        {
            ctx = new InitialContext();
        }
        return ctx;
    }
}
