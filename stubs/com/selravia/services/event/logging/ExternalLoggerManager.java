/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves. It keeps the logger that TGEventServiceClient hands in, so that the
 * stand-in publisher logs through the host application.
 */
package com.selravia.services.event.logging;

/**
 * Holds the one logger the event library writes through.
 */
public class ExternalLoggerManager
{
	private static IExternalLogger logger = null;

	private ExternalLoggerManager()
	{
	}

	/**
	 * Replaces the logger for the whole process.
	 */
	public static void setExternalLogger(IExternalLogger externalLogger)
	{
		logger = externalLogger;
	}

	/**
	 * @return the logger last set, or null when none was set
	 */
	public static IExternalLogger getExternalLogger()
	{
		return logger;
	}
}
