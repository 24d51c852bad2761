/*
 * Immutable, serializable record of one log entry: timestamp, session id, level, user id, version
 * and text, all as Strings. The constructor replaces any null argument with the empty string, so
 * every getter returns non-null.
 */
package com.selravia.ics.valueobjects;

import java.io.Serializable;

public class LogInfo implements Serializable
{
	static final long serialVersionUID		= 2003070200000000000L;

	private String timeStamp 	= "";
	private String sessionId 	= "";
	private String logLevel 	= "";
	private String userId 		= "";
	private String version 		= "";
	private String logText 		= "";
	
	/**
	 * The argument order differs from the field order, with level first and text last. Because all
	 * six arguments are Strings, a swapped pair still compiles.
	 */
	public LogInfo (String logLevel, String sessionId, String timeStamp, String userId, String version, String logText)
	{
		if (timeStamp != null)
			this.timeStamp = timeStamp;
		if (sessionId != null)
			this.sessionId = sessionId;
		if (logLevel != null)
			this.logLevel = logLevel;
		if (userId != null)
			this.userId = userId;
		if (version != null)
			this.version = version;		
		if (logText != null)
			this.logText = logText;
	}
	
	public String getLogText ()
	{
		return logText;
	}
	
	public String getLogLevel ()
	{
		return logLevel;
	}
	
	public String getSessionId ()
	{
		return sessionId;
	}
	
	public String getTimeStamp ()
	{
		return timeStamp;
	}
	
	public String getUserId ()
	{
		return userId;
	}
	
	public String getVersion ()
	{
		return version;
	}
	
}
