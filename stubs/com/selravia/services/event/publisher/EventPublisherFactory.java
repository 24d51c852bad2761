/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves, and whose service (TGES) is not here. Its publishers keep each event
 * they are given as a file, so that a run shows what was published: the folder is
 * <root>/<publisher instance>, where <root> is the system property
 * com.selravia.services.event.root.dir that TGEventServiceClient copies from
 * TGEventPublish.properties. Each file is named <event>[-v<version>]-<unique>.xml and holds the
 * event document as UTF-8.
 */
package com.selravia.services.event.publisher;

import com.selravia.services.event.data.EventVersion;
import com.selravia.services.event.logging.ExternalLoggerManager;
import com.selravia.services.event.logging.IExternalLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Hands out publishers, one per configuration.
 */
public class EventPublisherFactory
{
	/**
	 * System property naming the folder the events are kept under.
	 */
	public static final String C_ROOT_DIR = "com.selravia.services.event.root.dir";

	private static final EventPublisherFactory instance = new EventPublisherFactory();

	private EventPublisherFactory()
	{
	}

	/**
	 * @return the one factory of the process
	 */
	public static EventPublisherFactory getInstance()
	{
		return instance;
	}

	/**
	 * @return a publisher that keeps its events in the folder of config's publisher instance
	 */
	public IEventPublisher getEventPublisher(EventPublisherConfiguration config)
		throws EventPublisherException
	{
		return new FolderPublisher(config.getPublisherInstance());
	}

	/**
	 * Writes each event to a new file in <root>/<publisher instance>.
	 */
	private static class FolderPublisher implements IEventPublisher
	{
		private String sPublisherInstance;

		FolderPublisher(String sPublisherInstance)
		{
			this.sPublisherInstance = sPublisherInstance;
		}

		public void publishEvent(String sEventXML, EventVersion version)
			throws EventPublisherException
		{
			String sRoot = System.getProperty(C_ROOT_DIR);
			if (sRoot == null)
			{
				throw new EventPublisherException(C_ROOT_DIR + " is not set");
			}
			File dir = new File(sRoot, sPublisherInstance);
			StringBuffer sbPrefix = new StringBuffer(version.getEventName());
			if (version.getVersion() != null)
			{
				sbPrefix.append("-v").append(version.getVersion());
			}
			sbPrefix.append("-");
			File file = null;
			try
			{
				dir.mkdirs();
				file = File.createTempFile(sbPrefix.toString(), ".xml", dir);
				Files.write(file.toPath(), sEventXML.getBytes("UTF-8"));
			}
			catch (IOException e)
			{
				throw new EventPublisherException("cannot keep event " + version.getEventName() + " in " + dir + ": " + e, e);
			}
			IExternalLogger logger = ExternalLoggerManager.getExternalLogger();
			if ((logger != null) && logger.isDebugEnabled())
			{
				logger.debug(FolderPublisher.class, "publishEvent", "event " + version.getEventName() + " kept in " + file);
			}
		}
	}
}
