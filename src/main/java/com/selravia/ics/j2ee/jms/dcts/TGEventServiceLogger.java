/*
 * Adapts the event library's IExternalLogger interface to ICSLogger, prefixing each message with
 * the caller's class name and method name. All four level checks use the same test, so they are
 * either all on or all off.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.services.event.logging.IExternalLogger;

public class TGEventServiceLogger implements IExternalLogger
{
	private static TGEventServiceLogger instance = null;
	
	/**
	 * Lazily creates the single adapter, which holds no state.
	 */
	public static TGEventServiceLogger getInstance()
	{
		if (null == instance)
			instance = new TGEventServiceLogger();
		
		return instance;
	}
	
	private TGEventServiceLogger()
	{
	}
	
	public boolean isDebugEnabled()
	{
		// Every check passes at the configured levels 0 to 4; ICSLogger itself then drops what
		// the configured level excludes. At level 5 none is enabled.
		if (ICSLogger.getConfiguredLogLevel() <= 4)
			return true;
		else
			return false;
	}
	
	public boolean isInfoEnabled()
	{
		if (ICSLogger.getConfiguredLogLevel() <= 4)
			return true;
		else
			return false;
	}
	
	public boolean isWarnEnabled()
	{
		if (ICSLogger.getConfiguredLogLevel() <= 4)
			return true;
		else
			return false;
	}
	
	public boolean isErrorEnabled()
	{
		if (ICSLogger.getConfiguredLogLevel() <= 4)
			return true;
		else
			return false;
	}
	
	public void debug(Class clazz, String methodName, String message)
	{
		// Formats as class name, '> ', method name, ': ', message; class com.x.Foo, method publish
		// and message done give 'com.x.Foo> publish: done'.
		String sLog = clazz.getName() + "> " + methodName + ": " + message;
		
		ICSLogger.debug(sLog);
	}
	
	public void info(Class clazz, String methodName, String message)
	{
		String sLog = clazz.getName() + "> " + methodName + ": " + message;
		
		ICSLogger.info(sLog);
	}
	
	public void warn(Class clazz, String methodName, String message)
	{
		String sLog = clazz.getName() + "> " + methodName + ": " + message;
		
		ICSLogger.warn(sLog);
	}
	
	public void error(Class clazz, String methodName, String message)
	{
		String sLog = clazz.getName() + "> " + methodName + ": " + message;
		
		ICSLogger.error(sLog);
	}
	
	public void error(Class clazz, String methodName, Throwable cause)
	{
		// Only the throwable's message is logged, without its type or stack trace; a throwable
		// with no message logs the text null.
		String sLog = clazz.getName() + "> " + methodName + ": " + cause.getMessage();
		
		ICSLogger.error(sLog);
	}
	
	public void fatal(Class clazz, String methodName, String message)
	{
		String sLog = clazz.getName() + "> " + methodName + ": " + message;
		
		ICSLogger.fatal(sLog);
	}
	
	public void fatal(Class clazz, String methodName, Throwable cause)
	{
		String sLog = clazz.getName() + "> " + methodName + ": " + cause.getMessage();
		
		ICSLogger.fatal(sLog);
	}
}
