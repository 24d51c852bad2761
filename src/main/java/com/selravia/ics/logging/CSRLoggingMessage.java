package com.selravia.ics.logging;

import java.io.Serializable;

/**
 * A class to hold the logging message along with
 * individual session information (if any)
 */

public class CSRLoggingMessage implements Serializable
{    
    /**
     * Set the logging message
     * @param    message
     * @return void
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    /**
     * Get the logging message
     * @return String the logging message
     */
    public String getMessage()
    {
        return this.message;
    }
    
    /**
     * Set the throwable as a string
     * @param    trace the stack trace
     * @return void
     */
    public void setStackTrace(String trace)
    {
        this.stackTrace = trace;
    }
    
    /**
     * Get the throwable as a string
     * @return String the stack trace
     */
    public String getStackTrace()
    {
        return this.stackTrace;
    }
    
    /**
     * Set the user
     * @param    user
     * @return void
     */
    public void setUser(String user)
    {
        this.user = user;
    }
    
    /**
     * Get the user
     * @return String
     */
    public String getUser()
    {
        return this.user;
    }
    
    /**
     * Set the calling system
     * @param system
     * @return void
     */
    public void setSystem(String system)
    {
        this.system = system;
    }
    
    /**
     * Get the calling system
     * @return String
     */
    public String getSystem()
    {
        return this.system;
    }
    
    /**
     * Set the logging Level
     * @param    level
     * @return void
     */
    public void setLevel(int level)
    {
        // CSRLogger stores Level.intValue() here, for example 950 for CSRLogLevel.ERROR and 900
        // for WARNING.
        this.level = level;
    }
    
    /**
     * Get the logging Level
     * @return int
     */
    public int getLevel()
    {
        return this.level;
    }
    
    /**
     * Set the thread ID
     * 
     * @param threadID
     * @return void
     */
    public void setThreadID(String threadID)
    {
        // CSRLogger stores Thread.toString() text here, not a numeric thread id.
        this.threadID = threadID;
    }
    
    /**
     * Get the thread ID
     * 
     * @return String
     */
    public String getThreadID()
    {
        return this.threadID;
    }
    
    /**
     * Set the sessionID
     * 
     * @param sessionID
     * @return void
     */
    public void setSessionID(long sessionID)
    {
        // This is 0 when the caller gave none and no session context was found.
        this.sessionID = sessionID;
    }
    
    /**
     * Get the sessionID
     * 
     * @return long sessionID
     */
    public long getSessionID()
    {
        return this.sessionID;
    }
    
    /**
     * A message flagged for shutdown is not logged. The daemon thread that reads it closes its
     * connection and ends.
     */
    protected void setShutdown(boolean val)
    {
        this.bShutdown = val;
    }
    
    protected boolean isShutdown()
    {
        return this.bShutdown;
    }
    
    private String      message;          // The actual logging message
    private String      stackTrace;       // The throwable as a string
    private String      user;             // The user
    private String      system;           // The calling system
    private int         level;            // The logging level
    private String      threadID;         // The thread ID
    private long        sessionID;        // The sessionID
    /**
     * Serialized with the other fields. It defaults to false, so ordinary messages are never
     * treated as shutdown requests.
     */
    private boolean     bShutdown;
}
