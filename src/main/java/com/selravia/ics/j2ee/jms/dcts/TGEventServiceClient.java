/*
 * Publishes XML event strings through an external event-publisher library, configured from a
 * TGEventPublishProperties. getInstance stores the properties in a static field only when it
 * creates the instance, but reruns initialize on every call. initialize copies the root directory
 * and remote domain into JVM system properties, reads the event version and builds a publisher
 * configuration with audit and retry turned off. publishEvent then gets a publisher for that
 * configuration and sends the XML tagged with the event name and version. All state is static, so
 * one client and one configuration serve the whole JVM.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.common.event.management.EventPublishException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.services.event.data.EventVersion;
import com.selravia.services.event.logging.ExternalLoggerManager;
import com.selravia.services.event.publisher.EventPublisherConfiguration;
import com.selravia.services.event.publisher.EventPublisherException;
import com.selravia.services.event.publisher.EventPublisherFactory;
import com.selravia.services.event.publisher.IEventPublisher;

public class TGEventServiceClient
{
	private static final String DEF_TGEVENT_PUBLISH_PROPS = "TGEventPublish.properties";
	private static final String DEF_ICSSERVICES_PROPS = "ICSServices.properties";
	
	private static final String TGES_STANZA = "TGES";
	
	private static final String TGES_ROOT_DIR = "com.selravia.services.event.root.dir";
	private static final String TGES_REMOTE_DOMAIN = "com.selravia.common.configuration.remote.domain";
	private static final String TGES_EVT_VERSION = "com.selravia.services.event.version";
	private static final String TGES_PUBLISHER = "TGMSPublisherInstance";
	
	private static final String sEventVersionDef = "1";
	
	private static TGEventServiceClient instance = null;
	private static EventPublisherConfiguration tgesConfig = null;
	private static TGEventPublishProperties tgepProperties = null;
	
	private static String sEventVersion = null; 
	
	/**
	 * Props passed after a successful first call are ignored; when initialize fails, instance is
	 * reset and null is returned, so the next call builds a new instance from its own props.
	 */
	public static TGEventServiceClient getInstance(TGEventPublishProperties props)
	{
		if (null == instance)
		{
			instance = new TGEventServiceClient(props);
		}
		
		try
		{
			initialize();
		}
		catch (Exception e)
		{
			ICSLogger.error(e.toString());
			instance = null;
		}
		return instance;
	}
	
	private TGEventServiceClient(TGEventPublishProperties props)
	{
		tgepProperties = props;
	}
	
	private static void initialize() throws Exception
	{
		String sVal = null;
		
		// Both settings become JVM-wide system properties and both are required; because the root
		// directory is set first, a missing remote domain throws with the root directory already
		// set.
		sVal = tgepProperties.getProperty(TGES_ROOT_DIR);
		if (null != sVal)
		{
			System.setProperty(TGES_ROOT_DIR, sVal);
		}
		else
		{
			throw new Exception(TGES_ROOT_DIR + " is not set in " + DEF_TGEVENT_PUBLISH_PROPS);
		}
		
		sVal = tgepProperties.getProperty(TGES_REMOTE_DOMAIN);
		if (null != sVal)
		{
			System.setProperty(TGES_REMOTE_DOMAIN, sVal);
		}
		else
		{
			throw new Exception(TGES_REMOTE_DOMAIN + " is not set in " + DEF_TGEVENT_PUBLISH_PROPS);
		}
		
		// Defaults to "1" when the key is absent.
		sEventVersion = tgepProperties.getProperty(TGES_EVT_VERSION);
		if (null == sEventVersion)
			sEventVersion = sEventVersionDef;
		
		// Each initialize replaces the previous configuration object.
		tgesConfig = new EventPublisherConfiguration( TGES_PUBLISHER);
		tgesConfig.enableEventAudit( false );
		tgesConfig.enableRetryOnFailure( false );			
	}
	
	/**
	 * Installs the logger adapter and fetches a publisher on every call; only
	 * EventPublisherException is turned into EventPublishException, and other runtime errors pass
	 * through unchanged.
	 */
	public void publishEvent(String evtName, String evtStringXML)
		throws EventPublishException
	{
		IEventPublisher publisher = null;
		try
		{
			// Set the Logging Interface Implementation
			ExternalLoggerManager.setExternalLogger(TGEventServiceLogger.getInstance());
			
			// Get the publisher instance you wish to operate 
			publisher = EventPublisherFactory.getInstance().getEventPublisher( tgesConfig );
			// Publish the event
			EventVersion ev = new EventVersion(evtName,sEventVersion);
			publisher.publishEvent( evtStringXML ,ev );
			ICSLogger.debug("published to TGES event: " + evtName);
		}
		catch( EventPublisherException epe )
		{
			ICSLogger.error("FAILED to publish event to TG Event Service - " + epe.toString());
			
			throw new EventPublishException("FAILED to publish event to TG Event Service - " + epe.toString());
		}
	}
}
