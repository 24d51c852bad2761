package com.selravia.ics.logging;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.UserLogLevelMap;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A generic logger class
 */
public class CSRLogger
{   
    /**
     * Logs a debug message
     * 
     * @param    sMessage
     * @return void
     */
    public static void debug(String sMessage)
    {
        // The short overloads pass session 0 and a null user. The null user makes sendLogEvent
        // look up the caller's session context.
        debug(0, null, sMessage, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs a debug message
     * 
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void debug(String sMessage, String hint)
    {
        debug(0, null, sMessage, hint);
    }
    
    /**
     * Logs a debug message along with individual session info
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @return void
     */
    public static void debug(long sessionID, String userID, String sMessage)
    {
        // Level code 4 is debug. Lower codes are more severe; sendLogEvent maps each code to a
        // Level.
        sendLogEvent(4, sessionID, userID, sMessage, null, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs a debug message along with individual session info
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void debug(long sessionID, String userID, String sMessage, String hint)
    {
        sendLogEvent(4, sessionID, userID, sMessage, null, hint);
    }
    
    /**
     * Logs a debug message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @return void
     */
    public static void debug(String sMessage, Throwable t)
    {
        debug(0, null, sMessage, t, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs a debug message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void debug(String sMessage, Throwable t, String hint)
    {
        debug(0, null, sMessage, t, hint);
    }
    
    /**
     * Logs a debug message along with individual session info and a throwable object
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @return void
     */
    public static void debug(long sessionID, String userID, String sMessage, Throwable t)
    {
        sendLogEvent(4, sessionID, userID, sMessage, t, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs a debug message along with individual session info and a throwable object
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void debug(long sessionID, String userID, String sMessage, Throwable t, String hint)
    {
        sendLogEvent(4, sessionID, userID, sMessage, t, hint);
    }
    
    /**
     * Logs an error message
     * 
     * @param    sMessage
     * @return void
     */
    public static void error(String sMessage)
    {
        error(0, null, sMessage, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs an error message
     * 
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void error(String sMessage, String hint)
    {
        error(0, null, sMessage, hint);
    }
    
    /**
     * Logs an error message along with individual session info
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void error(long sessionID, String userID, String sMessage, String hint)
    {
        // Level code 1 is error and maps to CSRLogLevel.ERROR.
        sendLogEvent(1, sessionID, userID, sMessage, null, hint);
    }
    
    /**
     * Logs an error message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @return void
     */
    public static void error(String sMessage, Throwable t)
    {
        error(0, null, sMessage, t, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs an error message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void error(String sMessage, Throwable t, String hint)
    {
        error(0, null, sMessage, t, hint);
    }
    
    /**
     * Logs an error message along with individual session info and a throwable object
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void error(long sessionID, String userID, String sMessage, Throwable t, String hint)
    {
        sendLogEvent(1, sessionID, userID, sMessage, t, hint);
    }
    
    /**
     * Logs a fatal message
     * 
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void fatal(String sMessage, String hint)
    {
        fatal(0, null, sMessage, hint);
    }
    
    /**
     * Logs a fatal message along with individual session info
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void fatal(long sessionID, String userID, String sMessage, String hint)
    {
        // Level code 0 is fatal and maps to Level.SEVERE.
        sendLogEvent(0, sessionID, userID, sMessage, null, hint);
    }
    
    /**
     * Logs a fatal message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void fatal(String sMessage, Throwable t, String hint)
    {
        fatal(0, null, sMessage, t, hint);
    }
    
    /**
     * Logs a fatal message along with individual session info and a throwable object
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void fatal(long sessionID, String userID, String sMessage, Throwable t, String hint)
    {
        sendLogEvent(0, sessionID, userID, sMessage, t, hint);
    }
    
    /**
     * Logs an informational message
     * 
     * @param    sMessage
     * @return void
     */
    public static void info(String sMessage)
    {
        info(0, null, sMessage, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs an informational message
     * 
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void info(String sMessage, String hint)
    {
        info(0, null, sMessage, hint);
    }
    
    /**
     * Logs an informational message along with individual session info
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void info(long sessionID, String userID, String sMessage, String hint)
    {
        sendLogEvent(3, sessionID, userID, sMessage, null, hint);
    }
    
    /**
     * Logs an informational message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void info(String sMessage, Throwable t, String hint)
    {
        info(0, null, sMessage, t, hint);
    }
    
    /**
     * Logs an informational message along with individual session info and a throwable object
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void info(long sessionID, String userID, String sMessage, Throwable t, String hint)
    {
        sendLogEvent(3, sessionID, userID, sMessage, t, hint);       
    }
    
    /**
     * Logs a warning message
     * 
     * @param    sMessage
     * @return void
     */
    public static void warn(String sMessage)
    {
        warn(0, null, sMessage, C_DEFAULT_LOGGER);
    }
    
    /**
     * Logs a warning message
     * 
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void warn(String sMessage, String hint)
    {
        warn(0, null, sMessage, hint);
    }
    
    /**
     * Logs a warning message along with individual session info
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    hint The hint is the logger name for a particular logger
     * @return void     
     */
    public static void warn(long sessionID, String userID, String sMessage, String hint)
    {
        sendLogEvent(2, sessionID, userID, sMessage, null, hint);
    }
    
    /**
     * Logs a warning message along with individual session info and a throwable object
     * 
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void warn(String sMessage, Throwable t, String hint)
    {
        warn(0, null, sMessage, t, hint);
    }
    
    /**
     * Logs a warning message along with individual session info and a throwable object
     * 
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @param    hint The hint is the logger name for a particular logger
     * @return void
     */
    public static void warn(long sessionID, String userID, String sMessage, Throwable t, String hint)
    {
        sendLogEvent(2, sessionID, userID, sMessage, t, hint);
    }
    
    /**
     * Does the event logging
     * 
     * @param    nLevel 0 = fatal, 1 = error, 2 = warning, 3 = info, 4 = debug
     * @param    sessionID
     * @param    userID
     * @param    sMessage
     * @param    t
     * @param    hint
     * @return void
     */
    public static void sendLogEvent(int     nLevel,
                                    long    sessionID,
                                    String  userID,
                                    String  sMessage,
                                    Throwable t,
                                    String  hint)
    {
        // The session lookup happens only when no userID is given. If the context returns no
        // session, the passed sessionID is kept and userID stays null, so no per-user override can
        // apply.
        if (userID == null)
        {
            SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
            ICSUserSession us = sessionCtxFact.createICSUserSessionContext();
            if (us != null)
            {
                sessionID = us.getSessionID();
                userID = us.getUserNumber();
            }
        }

        
        try
        {
            Logger logger = null;
            boolean forceLog = false;
            int userLogLevel = -1;
            
            // A null hint falls back to the same "Default" logger as C_DEFAULT_LOGGER.
            if (hint != null)
            {
                logger = Logger.getLogger(hint);
            }
            else
            {
                logger = Logger.getLogger(C_DEFAULT_LOGGER);
            }
                       
            // Look at the user - see if we see a special log level for them
            // If so, force the log event to be logged, otherwise default to values
            // from the log configuration file
            
            UserLogLevelMap userLogLevelMap = UserLogLevelMap.getUserLogLevelMap();
            
            // A user-specific level overrides the logging configuration for that user's events.
            if (userID != null)
            {
                Object o = userLogLevelMap.get(userID);
                                
                // Map entries that are not Integers are ignored, and the configured levels apply.
                if (o != null && o instanceof Integer)
                {
                    userLogLevel = ((Integer)o).intValue();
                    
                    // Smaller codes are more severe. A user level of 2 forces warning, error and
                    // fatal events (codes 2, 1, 0), while info and debug still go through the
                    // normal filter.
                    if (userLogLevel >= nLevel)
                    {
                        // We need to force the logging
                        forceLog = true;
                    }
                }
            }
            
            Level levelToUse = null;
            
            // Any code outside 0 to 4 is logged as debug (FINEST).
            if (nLevel == 4)
            {
                levelToUse = Level.FINEST;                
            }
            else if (nLevel == 3)
            {
                levelToUse = Level.INFO;
            }
            else if (nLevel == 2)
            {
                levelToUse = Level.WARNING;
            }
            else if (nLevel == 1)
            {
                levelToUse = CSRLogLevel.ERROR;
            }
            else if (nLevel == 0)
            {
                levelToUse = Level.SEVERE;
            }
            else
            {
                levelToUse = Level.FINEST;
            }
            
            // Parameter order is userID, sessionID as a Long, then the throwable (which may be
            // null). Anything reading these LogRecord parameters relies on this order.
            Object[] oarr = new Object[3];
            oarr[0] = userID;
            oarr[1] = new Long(sessionID);
            oarr[2] = t;
            
            // Only a non-forced event goes through Logger.log, where the configured level, filters
            // and parent handlers apply.
            if (!forceLog)
            {
                logger.log(levelToUse, sMessage, oarr);
            }
            
            if (forceLog)
            {
                // Send the event straight to the associated handlers attached
                // to this logger
                Handler[] handlers = logger.getHandlers();
                CSRLoggingService svc = null;
                CSRLoggingMessage msg = null;
                ByteArrayOutputStream baos = null;
                PrintWriter pw = null;
                
                for (int idx = 0; idx < handlers.length; idx++)
                {
                    // Every handler on this logger must be a CSRLoggingService. Any other type
                    // throws ClassCastException, caught below, and the remaining handlers receive
                    // nothing.
                    svc = (CSRLoggingService) handlers[idx];
                    msg = new CSRLoggingMessage();
                    msg.setMessage(sMessage);
                    if (t != null)
                    {
                        baos = new ByteArrayOutputStream();
                        pw = new PrintWriter(baos);
                        t.printStackTrace(pw);
                        // The writer is closed before toByteArray so that its buffered trace text
                        // is flushed into the byte stream.
                        pw.close();
                        baos.close();
                        
                        // The bytes are decoded with the platform default charset, the same one
                        // the PrintWriter used to encode them.
                        msg.setStackTrace(new String(baos.toByteArray()));
                    }
                    msg.setUser(userID);
                    // The system is the raw hint and may be null. A receiving daemon thread routes
                    // a null system to the "Default" service.
                    msg.setSystem(hint);
                    // This stores the numeric Level value, for example 950 for ERROR or 300 for
                    // FINEST.
                    msg.setLevel(levelToUse.intValue());
                    msg.setThreadID(Thread.currentThread().toString());
                    msg.setSessionID(sessionID);
                    
                    svc.publish(msg);
                }
            }
        }
        catch (Exception e)
        {
            // Logging never throws to the caller; any failure is only printed.
            e.printStackTrace();
        }
    }
    
    public static final String  C_DEFAULT_LOGGER = "Default";
    /**
     * These are logger names meant to be passed as the hint argument.
     */
    public static final String  C_OTX_LOGGERS = "CSR-OTX";
    public static final String  C_IB_LOGGERS = "CSR-IB";
    public static final String  C_TIP_LOGGERS = "CSR-TIP";
    public static final String  C_JMS_LOGGERS = "CSR-JMS";
}
