/*
 * Carries one log record: level, session id, user id, message, optional throwable and event time.
 * All of these are fixed at construction except a processed flag, which can be set afterwards.
 */
package com.selravia.ics.j2ee.util;

import java.util.Date;

public class LogEvent
{
	/**
	 * Lower numbers are more severe, from fatal at 0 to database diagnostics at 5.
	 */
	public final static int LOG_LEVEL_FATAL = 0;
	public final static int LOG_LEVEL_ERROR = 1;
	public final static int LOG_LEVEL_WARN = 2;
	public final static int LOG_LEVEL_INFO = 3;
	public final static int LOG_LEVEL_DEBUG = 4;
	public final static int LOG_LEVEL_DBDIAGNOSTIC = 5;
	
	int				nLevel = 0;
	long			lSessionID = 0;
	String			sUserID = null;
	String			sMessage = null;
	Throwable		tThrowable = null;
	/**
	 * Starts false; only setProcessed changes it.
	 */
	boolean			bProcessed = false;
	Date			dtOfEvent = null;
	
	public LogEvent(int nLevel, long lSessionID, String sUserID, String sMessage, Throwable t, Date dtEvent)
	{
		this.nLevel = nLevel;
		this.lSessionID = lSessionID;
		this.sUserID = sUserID;
		this.sMessage = sMessage;
		this.tThrowable = t;
		this.dtOfEvent = dtEvent;
	}
	
	public int getLevel()
	{
		return(nLevel);
	}

	public long getSessionID()
	{
		return(lSessionID);
	}
	
	public String getUserID()
	{
		return(sUserID);
	}
	
	public String getMessage()
	{
		return(sMessage);
	}
	
	public Throwable getThrowable()
	{
		return(tThrowable);
	}
	
	public boolean isProcessed()
	{
		return(bProcessed);
	}
	
	public void setProcessed(boolean b)
	{
		bProcessed = b;
	}
	
	public Date getEventDate()
	{
		return(dtOfEvent);
	}
}
