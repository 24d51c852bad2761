package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Job which processes CrossNodeMetaData in outbound event data objects.
 */
public class CrossNodeOBQueueJob extends QueueEventJob
{
	/**
	 * Called by the JMSQueue for each item. Implementations should override this method
	 * to supply their own business logic. 
	 * <br><br>
	 * This method should always handle all exceptions so that corrruption of the queue does not
	 * occur. In normal operation, only the java.lang.Error object should be passed from this method.
	 * 
	 * @param event The QueueEvent from the JMSQueue to process.
	 * 
	 * @return true if the message has been successfully processed, false if the message should be returned to the queue and processed again.
	 */
	public boolean process(BaseQueueEvent event) 
	{
		// Return policy: true for events that can never succeed (null, unreadable or wrong
		// payload, no session, no meta data), so they are removed; false for configuration, lookup
		// or handler failures, so the event stays queued and is processed again.
		InitialContext ctx = null;

		// Validate the supplied event
		if(event == null)
		{
			ICSLogger.error("CrossNodeOBQueueJob.process() - Invalid Null BaseQueueEvent " +
					        "Supplied, removing item from the queue.");
			return true;
		}
		
		// Validate the data 
		Object serializedObject = event.getSerializableObject();
		CrossNodeOBQueueEventData eventData = null;
		if(serializedObject != null)
		{
			// The payload may be the event data itself or a JMS ObjectMessage wrapping it. Any
			// other type leaves eventData null, and the event is dropped below.
			if( serializedObject instanceof CrossNodeOBQueueEventData)
				eventData = (CrossNodeOBQueueEventData)serializedObject;
			else if( serializedObject instanceof ObjectMessage)
			{
				try
				{
					Object obj = ((ObjectMessage)serializedObject).getObject();
					if(obj instanceof CrossNodeOBQueueEventData)
						eventData = (CrossNodeOBQueueEventData)obj;
				}
				catch(JMSException e)
				{
					ICSLogger.error("CrossNodeOBQueueJob.process() - Error occurred trying to obtain event data from event with ID: " + event.getEventUID() + ", removing item from the queue. Error: " + e, e);
					// A message whose object cannot be read is removed rather than retried.
					return true;
				}
			}
			else
				ICSLogger.warn("CrossNodeOBQueueJob.process() - Object in event with ID: " + event.getEventUID() + " was not a supported object type. The class of this object was: "+serializedObject.getClass().getName());
		}
		if(eventData == null)
		{
			ICSLogger.error("CrossNodeOBQueueJob.process() - Could not obtain event data from event with ID: "+event.getEventUID()+", removing item from the queue.");
			return true;
		}

		// Validate user session
		ICSUserSession userSession = eventData.getUserSession();
		if(userSession == null)
		{
			ICSLogger.error("CrossNodeOBQueueJob.process() - Could not obtain user session data from event with ID: "+event.getEventUID()+", removing item from the queue.");
			return true;
		}
		
		// Validate the meta data
		CrossNodeMetaData metaData = eventData.getCrossNodeMetaData();
		if(metaData == null)
		{
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), "CrossNodeOBQueueJob.process() - Could not obtain cross node meta data from event with ID: "+event.getEventUID()+", removing item from the queue.");
			return true;
		}
		
		// Obtain the ejb cross node handler name from the Queue properties
		String jndiCrossNodeHandler = null;
		try
		{
			// ConsumerHost holds the JNDI name of the handler. If it is missing or empty, control
			// goes to the catch and the event is kept.
			jndiCrossNodeHandler = queueProperties.getProperty("ConsumerHost");
			if(jndiCrossNodeHandler == null || jndiCrossNodeHandler.length() == 0)
				throw new Exception("No JNDI value defined.");
		}
		catch(Exception e)
		{
			String msg = "CrossNodeOBQueueJob.process() - Error obtaining JNDI name of the EJB cross node handler for event with ID: " + event.getEventUID() + ", item will remain on the queue. Error: " + e;
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);
			return false;
		}
		
		// Obtain the EJB cross node handler from the JNDI name
		Object ejbHandler = null;
		try
		{
			// The finally block closes the context whether or not the lookup succeeds; the handler
			// found here is used after that close.
			ctx = createContext();
			ejbHandler = ctx.lookup(jndiCrossNodeHandler);
		}
		catch(Exception e)
		{
			String msg = "CrossNodeOBQueueJob.process() - Error creating context to EJB container, item will remain on the queue. Error: " + e;
			ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(), msg);
			return false;
		}
		finally
		{
			if(ctx != null)
			{
				try { ctx.close(); } catch(NamingException e) { }
				ctx = null;
			}
		}
		
		// Validate the handler type
		if(ejbHandler != null && ejbHandler instanceof CrossNodeConsumer)
		{
			// Process the cross node meta data through the ejb handler
			boolean bret = ((CrossNodeConsumer)ejbHandler).process(metaData);
			ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(), "Cross node event with event ID: "+event.getEventUID()+" processed by EJB handler with JNDI name: "+jndiCrossNodeHandler +" and returned a "+bret+" value.");
			if(!bret)
				ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "Cross node event with event ID: "+event.getEventUID()+" processed by EJB handler with JNDI name: "+jndiCrossNodeHandler +" and returned a "+bret+" value, item will remain on the queue.");
			// The handler's answer is returned unchanged, so false from the consumer leaves the
			// message on the queue.
			return bret;
		}
		
		// Unable to process this event
		ICSLogger.warn(userSession.getSessionID(), userSession.getUserNumber(), "Handler for cross node event with event ID: "+event.getEventUID()+" does not implement the CrossNodeConsumer interface and can not process this event. Event will remain on the queue.");
		// instanceof is false for null, so both a null lookup result and a handler of the wrong
		// type end here, and the event is kept.
		return false;
	}
	
	/**
	 * Creates a JNDI InitialContext from the naming settings in the queue properties
	 * 
	 * @return an InitialContext built from the queue properties
	 * 
	 * @throws Exception if an error occurres while creating the initial context.
	 */
	protected InitialContext createContext() throws Exception
	{
		// Only non-empty naming properties are copied. If none are set, a default InitialContext
		// built from the JVM environment is used.
		InitialContext ctx = null;
 		Properties env = new Properties();

 		String securityPrincipal = queueProperties.getProperty(Context.SECURITY_PRINCIPAL);
 		String securityCredentials = queueProperties.getProperty(Context.SECURITY_CREDENTIALS);
 		String initCtxFactory = queueProperties.getProperty(Context.INITIAL_CONTEXT_FACTORY);
 		String providerUrl = queueProperties.getProperty(Context.PROVIDER_URL);
 		String urlPkgPrefixes = queueProperties.getProperty(Context.URL_PKG_PREFIXES);
 		
 		if((securityPrincipal != null) && (securityPrincipal.length() > 0))
 			env.setProperty(Context.SECURITY_PRINCIPAL, securityPrincipal);
 		if((securityCredentials != null) && (securityCredentials.length() > 0))
 			env.setProperty(Context.SECURITY_CREDENTIALS, securityCredentials);
 		if((initCtxFactory != null) && (initCtxFactory.length() > 0))
 			env.setProperty(Context.INITIAL_CONTEXT_FACTORY, initCtxFactory);
 		if((providerUrl != null) && (providerUrl.length() > 0))
 			env.setProperty(Context.PROVIDER_URL, providerUrl);
 		if((urlPkgPrefixes != null) && (urlPkgPrefixes.length() > 0))
 			env.setProperty(Context.URL_PKG_PREFIXES, urlPkgPrefixes);
 		
		// Create the context	
 		if(!env.isEmpty())
 			ctx = new InitialContext(env);
 		else
 			ctx = new InitialContext();

		// The caller owns the returned context and must close it.
		return ctx;
	}
}
