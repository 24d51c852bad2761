/*
 * Stand-in for the TG Event Service client library (com.selravia.services.event.*), which no
 * package registry serves. The logging callback that the library writes through; ICS implements
 * it in TGEventServiceLogger, whose methods give this interface.
 */
package com.selravia.services.event.logging;

/**
 * Logging callback through which the event library logs into its host application.
 */
public interface IExternalLogger
{
	public boolean isDebugEnabled();
	public boolean isInfoEnabled();
	public boolean isWarnEnabled();
	public boolean isErrorEnabled();
	public void debug(Class clazz, String methodName, String message);
	public void info(Class clazz, String methodName, String message);
	public void warn(Class clazz, String methodName, String message);
	public void error(Class clazz, String methodName, String message);
	public void error(Class clazz, String methodName, Throwable cause);
	public void fatal(Class clazz, String methodName, String message);
	public void fatal(Class clazz, String methodName, Throwable cause);
}
