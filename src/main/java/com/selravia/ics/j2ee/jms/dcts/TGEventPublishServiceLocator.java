/*
 * Holds, for each configured topic, a JNDI-backed TopicDescriptor and a
 * TGEventFeedTopicPublisherPool, both built from the per-topic Properties of a
 * TGEventPublishProperties. A static instance is created at class load from
 * TGEventPublish.properties; if that fails the error is printed and getInstance() returns null
 * until resetInstance succeeds. publishToTopics picks the pool whose key equals its eventType
 * argument and passes the message on with the TopicsMessageTimeToLive setting. Construction runs
 * initialize before initializeTopicPublishPool, so a topic whose descriptor cannot be built stops
 * construction before any pool exists.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

public class TGEventPublishServiceLocator
{
	private static TGEventPublishServiceLocator instance=null;
	private TGEventPublishProperties tgepProperties=null;
	
	private static final String DEFAULT_TGEVENT_PUBLISH_PROPERTIES = "TGEventPublish.properties";
	
	public static synchronized TGEventPublishServiceLocator getInstance()
	{
		return instance;
	}
	
	/**
	 * If building the new locator throws, the field still refers to the old one, which has already
	 * been shut down.
	 */
	public static void resetInstance() throws Exception
	{
		// The instance is null when the static initialization failed
		if(instance!=null)
		{
			instance.shutdown();
		}
		
		instance=new TGEventPublishServiceLocator();
	}
	
	/**
	 * Builds a new, separate locator on every call and leaves the shared instance untouched.
	 */
	public static synchronized TGEventPublishServiceLocator getInstance(TGEventPublishProperties svcProps) throws Exception
	{
		return new TGEventPublishServiceLocator(svcProps);
	}
	
	/**
	 * Runs once when the class loads; a failure only prints the stack trace and leaves instance
	 * null.
	 */
	static
	{
		try
		{
 			instance = new TGEventPublishServiceLocator();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private TGEventPublishServiceLocator() throws Exception
	{
		this(new TGEventPublishProperties(DEFAULT_TGEVENT_PUBLISH_PROPERTIES));
	}
    
	private TGEventPublishServiceLocator(TGEventPublishProperties svcProps) throws Exception
	{
		tgepProperties = svcProps;
		initialize();
		initializeTopicPublishPool();
	}
    
	/**
	 * Closes each descriptor's session and connection; the pools in topicSenderPools are not
	 * closed here.
	 */
	public void shutdown()
	{
		Iterator it=topicDescriptors.values().iterator();
		
		while(it.hasNext())
		{
			TopicDescriptor td=(TopicDescriptor)it.next();
			
			td.shutdown();
		}
	}
  
	/**
	 * Both maps are keyed by the topic names from the Topics setting.
	 */
	private Map topicDescriptors=new HashMap();
	private Map topicSenderPools=new HashMap();
	
	/**
	 * Opens a started connection and a session for each topic at once, so every configured topic's
	 * JNDI service and broker must be reachable when the locator is built.
	 */
	protected synchronized void initialize() throws Exception
	{
		Iterator it=tgepProperties.getTopicProperties().keySet().iterator();
		
		while(it.hasNext())
		{
			String topicName=(String)it.next();
			Properties prop=(Properties)tgepProperties.getTopicProperties().get(topicName);
			topicDescriptors.put(topicName, new TopicDescriptor(prop));
		}
	}
	
	protected synchronized void initializeTopicPublishPool() throws Exception
	{
		Iterator it=tgepProperties.getTopicProperties().keySet().iterator();
		
		while(it.hasNext())
		{
			String topicName=(String)it.next();
			Properties prop=(Properties)tgepProperties.getTopicProperties().get(topicName);
			
			// No JMS connection is opened here; the pool connects on its first publish.
			TGEventFeedTopicPublisherPool pool=new TGEventFeedTopicPublisherPool(
				prop.getProperty(TGEventPublishProperties.C_CONTEXT_FACTORY),
				prop.getProperty(TGEventPublishProperties.C_PROVIDER_URL),
				prop.getProperty(TGEventPublishProperties.C_SECURITY_PRINCIPAL),
				prop.getProperty(TGEventPublishProperties.C_SECURITY_CREDENTIALS),
				prop.getProperty(TGEventPublishProperties.C_CONNECTION_FACTORY),
				prop.getProperty(TGEventPublishProperties.C_DESTINATION_JNDI_PATH));
			
			topicSenderPools.put(topicName, pool);
		}
		
	}
	
	/**
	 * Keeps a topic's Properties and the JMS objects opened from them until shutdown.
	 */
	public static final class TopicDescriptor
	{
		private Properties properties;
		private TopicConnectionFactory topicConnectionFactory;
		private TopicConnection topicConnection;
		private TopicSession topicSession;
		private Context ctx;
		private Topic topic;
		private TopicPublisher topicPublisher;
  
		TopicDescriptor(Properties properties) throws Exception
		{
			this.properties=properties;
			initialize();
		}

		private void initialize() throws Exception 
		{
			try
			{
				// The per-topic Properties serve directly as the JNDI environment, since their
				// keys are the standard java.naming names.
				ctx = new InitialContext(this.properties);  
				topicConnectionFactory 
				= (TopicConnectionFactory)ctx.lookup(properties.getProperty(TGEventPublishProperties.C_CONNECTION_FACTORY));
				topicConnection = topicConnectionFactory.createTopicConnection();
				topicConnection.start();
				topicSession=topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic=(Topic)ctx.lookup(properties.getProperty(TGEventPublishProperties.C_DESTINATION_JNDI_PATH));
			}
			finally
			{
				// The context is closed once the lookups finish, whether or not they succeeded; an
				// error from this close is not caught and would replace any earlier exception.
				if(ctx!=null)
				{
					ctx.close();
				}
			}
		}
		
		/**
		 * Closes innermost first, each resource in its own try, so one failure does not keep the
		 * others open.
		 */
		void shutdown()
		{
			if(topicPublisher!=null)
			{
				try
				{
					topicPublisher.close();
				}
				catch(Exception e)
				{
					//ignore
				}
			}
			
			if(topicSession!=null)
			{
				try
				{
					topicSession.close();
				}
				catch(Exception e)
				{
					//ignore
				}
			}
			
			if(topicConnection!=null)
			{
				try
				{
					topicConnection.close();
				}
				catch(Exception e)
				{
					//ignore
				}
			}
		}
    
		public TopicSession getTopicSession()
		{
			return topicSession;
		}
    
		public TopicPublisher getTopicPublisher()
		{
			return topicPublisher;
		}     
  	}
	
	Map getTopicDescriptors()
	{
		return topicDescriptors;
	}
	
	public TGEventPublishProperties getTgepProperties() {
		return tgepProperties;
	}
	
	public void publishToTopics( 
		String eventCategory, 
		String theDoc, 
		String eventType, 
    		Map metaInfo )
		throws Exception
	{
		
		// eventType is used as the topic-name key, so eventType Orders selects the pool built for
		// topic Orders; an unknown type throws before any message is built.
		TGEventFeedTopicPublisherPool pool=(TGEventFeedTopicPublisherPool)topicSenderPools.get(eventType);
		
		if(pool==null)
		{
			throw new Exception("No topic configured for eventType: "+eventType);
		}

		// The timeToLive is in milli-second units
		pool.publish(eventCategory, theDoc, metaInfo, tgepProperties.getIntegerProperty("TopicsMessageTimeToLive"));
	}
}
