/*
 * Static logging front end: every level method funnels into primeLogEvent, which fills in the
 * session and user from the current user session and builds a new service properties object. It
 * then either hands the event to the CSRLogger service or builds a LogEvent for the file appender.
 * writeLogEvent lazily creates the one shared ICSAppender, resets its configured level, raises it
 * per user through UserLogLevelMap and writes under the shared lock, so the appender's event
 * fields and its write stay paired. initializeLogger reads serviceProps, so it depends on
 * primeLogEvent having set them first. Levels run 0 fatal, 1 error, 2 warn, 3 info and 4 debug,
 * with 5 for database entries.
 */
package com.selravia.ics.j2ee.util;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.logging.CSRLogger;
import com.selravia.ics.logging.CSRLoggingService;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.util.ArrayList;
import java.util.Date;

public class ICSLogger {

	/**
	 * Replaced on every primeLogEvent call; initializeLogger reads whichever instance was set
	 * last.
	 */
	private static ICSServiceProperties serviceProps = null;
	/**
	 * The single appender, created by initializeLogger; each write to it happens under lock.
	 */
	private static ICSAppender appender = null;
	private final static String C_MANAGEDSERVERID = "ICSManagedServerID";
	/**
	 * Held while the appender is created, while its event fields are set and written, and while
	 * the new logging services are loaded.
	 */
	private final static Object lock = "";
	private static long logFileLastModified;
	private static Thread thrLoggingQueue = null;
	private static ArrayList arrlistQueue = null;
	private static String sCreateNewThread = "true";
	private static int nCalls = 0;
	/**
	 * Makes CSRLoggingService load its configuration only once, on the first event routed to it.
	 */
	private static boolean bNewLoggerServicesLoaded = false;

	public ICSLogger() {
	}

	/**
	 * Copies the event's session, user and date into the shared appender; callers hold lock so
	 * another thread cannot change them before log runs.
	 */
	protected static void setAppenderInfo(ICSAppender appender, LogEvent le) {
		if (appender != null){
			appender.setSessionID(le.getSessionID());
			appender.setUserID(le.getUserID());
			appender.setEventDate(le.getEventDate());
		}
	}

	protected static void writeLogEvent(LogEvent le) {

		initializeLogger();
		if (appender == null) {
			return;
		}

		// Higher numbers allow more detail, so an event passes when its level is at most the
		// effective level, e.g. a configured WARN (2) with a user entry of 4 lets that user's
		// debug events through.
		int logLevel = appender.getConfiguredLogLevel();

		UserLogLevelMap userLogLevelMap = UserLogLevelMap.getUserLogLevelMap();
		if (le.getUserID() != null) {
			Object o = userLogLevelMap.get(le.getUserID());
			if (o != null && o instanceof Integer) {
				int userLogLevel = ((Integer)o).intValue();
				//use the higher of the configured and the user's log level
				logLevel = userLogLevel > logLevel ? userLogLevel : logLevel;
			}
		}

		// Level 5 always passes; levels that pass the check but fall outside 0 to 5 match no case
		// and are dropped.
		if (le.getLevel() <= logLevel || le.getLevel() == 5 /* for database logging */) {
			switch(le.getLevel()) {
				case 0 :
					synchronized(lock) {
						setAppenderInfo(appender, le);
						appender.log(le);
					}
					break;
				case 1 :
					synchronized(lock) {
						setAppenderInfo(appender, le);
						appender.log(le);
					}
					break;
				case 2 :
					synchronized(lock) {
						setAppenderInfo(appender, le);
						appender.log(le);
					}
					break;
				case 3 :
					synchronized(lock) {
						setAppenderInfo(appender, le);
						appender.log(le);
					}
					break;
				case 4 :
					synchronized(lock) {
						setAppenderInfo(appender, le);
						appender.log(le);
					}
					break;
				// The flag makes the appender print 'B' as the level letter, and it is cleared
				// before lock is released so later events get their own letters.
				case 5 : //database log level
					synchronized(lock) {
						setAppenderInfo(appender, le);
						appender.setDatabaseLogging(true);
						appender.log(le);
						appender.setDatabaseLogging(false);
					}
					break;
			}
		}
	}

	/**
	 * This requires that an earlier log call has set the properties; the appender is created here
	 * when no log call has created it (with UseNewLogger none does).
	 */
	public static int getConfiguredLogLevel() {
		initializeLogger();
		return appender.getConfiguredLogLevel();
	}

	/**
	 * Overloads without a session ID pass 0 and a null user, which makes primeLogEvent take both
	 * from the current user session when one exists; the trailing hint or svc text reaches only
	 * the new logger.
	 */
	public static void debug(String sMessage) {
		debug(0, (String) null, sMessage, (String) null);
	}

	public static void debug(String sMessage, String hint) {
		debug(0, (String) null, sMessage, hint);
	}

	public static void debug(long sessionID, String userID, String sMessage) {
		primeLogEvent(4, sessionID, userID, sMessage, null, null);
	}

	public static void debug(long sessionID, String userID, String sMessage, String hint) {
		primeLogEvent(4, sessionID, userID, sMessage, null, hint);
	}

	public static void debug(String sMessage, Throwable t) {
		debug(0, (String)null, sMessage, t, (String) null);
	}

	public static void debug(String sMessage, Throwable t, String hint) {
		debug(0, (String)null, sMessage, t, hint);
	}

	public static void debug(long sessionID, String userID, String sMessage, Throwable t) {
		primeLogEvent(4, sessionID, userID, sMessage, t, null);
	}

	public static void debug(long sessionID, String userID, String sMessage, Throwable t, String hint) {
		primeLogEvent(4, sessionID, userID, sMessage, t, hint);
	}

	public static void error(String sMessage) {
		error(0, (String)null, sMessage, (String) null);
	}

	public static void error(String sMessage, String hint) {
		error(0, (String)null, sMessage, hint);
	}

	public static void error(long sessionID, String userID, String sMessage) {
		primeLogEvent(1, sessionID, userID, sMessage, null, null);
	}

	public static void error(long sessionID, String userID, String sMessage, String hint) {
		primeLogEvent(1, sessionID, userID, sMessage, null, hint);
	}

	public static void error(String sMessage, Throwable t) {
		error(0, (String)null, sMessage, t, (String) null);
	}

	public static void error(String sMessage, Throwable t, String hint) {
		error(0, (String)null, sMessage, t, hint);
	}

	public static void error(long sessionID, String userID, String sMessage, Throwable t) {
		primeLogEvent(1, sessionID, userID, sMessage, t, null);
	}

	public static void error(long sessionID, String userID, String sMessage, Throwable t, String hint) {
		primeLogEvent(1, sessionID, userID, sMessage, t, hint);
	}

	public static void fatal(String sMessage) {
		fatal(0, (String)null, sMessage, (String) null);
	}

	public static void fatal(String sMessage, String hint) {
		fatal(0, (String)null, sMessage, hint);
	}

	public static void fatal(long sessionID, String userID, String sMessage) {
		primeLogEvent(0, sessionID, userID, sMessage, null, null);
	}

	public static void fatal(long sessionID, String userID, String sMessage, String hint) {
		primeLogEvent(0, sessionID, userID, sMessage, null, hint);
	}

	public static void fatal(String sMessage, Throwable t) {
		fatal(0, (String)null, sMessage, t);
	}

	public static void fatal(String sMessage, Throwable t, String svc) {
		fatal(0, (String)null, sMessage, t, svc);
	}

	public static void fatal(long sessionID, String userID, String sMessage, Throwable t) {
		primeLogEvent(0, sessionID, userID, sMessage, t, null);
	}

	public static void fatal(long sessionID, String userID, String sMessage, Throwable t, String svc) {
		primeLogEvent(0, sessionID, userID, sMessage, t, svc);
	}

	public static void info(String sMessage) {
		info(0, (String)null, sMessage, (String) null);
	}

	public static void info(String sMessage, String svc) {
		info(0, (String)null, sMessage, svc);
	}

	public static void info(long sessionID, String userID, String sMessage) {
		primeLogEvent(3, sessionID, userID, sMessage, null, null);
	}

	public static void info(long sessionID, String userID, String sMessage, String svc) {
		primeLogEvent(3, sessionID, userID, sMessage, null, svc);
	}

	public static void info(String sMessage, Throwable t) {
		info(0, (String)null, sMessage, t, (String) null);
	}

	public static void info(String sMessage, Throwable t, String svc) {
		info(0, (String)null, sMessage, t, svc);
	}

	public static void info(long sessionID, String userID, String sMessage, Throwable t) {
		primeLogEvent(3, sessionID, userID, sMessage, t, null);
	}

	public static void info(long sessionID, String userID, String sMessage, Throwable t, String svc) {
		primeLogEvent(3, sessionID, userID, sMessage, t, svc);
	}

	public static void warn(String sMessage) {
		warn(0, (String)null, sMessage, (String) null);
	}

	public static void warn(String sMessage, String svc) {
		warn(0, (String)null, sMessage, svc);
	}

	public static void warn(long sessionID, String userID, String sMessage) {
		primeLogEvent(2, sessionID, userID, sMessage, null, null);
	}

	public static void warn(long sessionID, String userID, String sMessage, String svc) {
		primeLogEvent(2, sessionID, userID, sMessage, null, svc);
	}

	public static void warn(String sMessage, Throwable t) {
		warn(0, (String)null, sMessage, t, null);
	}

	public static void warn(String sMessage, Throwable t, String svc) {
		warn(0, (String)null, sMessage, t, svc);
	}

	public static void warn(long sessionID, String userID, String sMessage, Throwable t) {
		primeLogEvent(2, sessionID, userID, sMessage, t, null);
	}

	public static void warn(long sessionID, String userID, String sMessage, Throwable t, String svc) {
		primeLogEvent(2, sessionID, userID, sMessage, t, svc);
	}

	public static void database(String sMessage) {
		database(0, (String)null, sMessage, (String) null);
	}

	public static void database(String sMessage, String svc) {
		database(0, (String)null, sMessage, svc);
	}

	public static void database(long sessionID, String userID, String sMessage) {
		primeLogEvent(5, sessionID, userID, sMessage, null, null);
	}

	public static void database(long sessionID, String userID, String sMessage, String svc) {
		primeLogEvent(5, sessionID, userID, sMessage, null, svc);
	}

	public static void database(String sMessage, Throwable t) {
		database(0, (String)null, sMessage, t, null);
	}

	public static void database(String sMessage, Throwable t, String svc) {
		database(0, (String)null, sMessage, t, svc);
	}

	public static void database(long sessionID, String userID, String sMessage, Throwable t) {
		primeLogEvent(5, sessionID, userID, sMessage, t, null);
	}

	public static void database(long sessionID, String userID, String sMessage, Throwable t, String svc) {
		primeLogEvent(5, sessionID, userID, sMessage, t, svc);
	}

	protected static void primeLogEvent(int nLevel, long sessionID, String userID, String sMessage, Throwable t, String svc) {

		String sUserID = userID;

		// With ID 0, a found session replaces both the ID and the caller's user ID; without a
		// session both stay as passed.
		if (sessionID == 0) {
			//sessionid not available in the arguments sent in
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			ICSUserSession us = sessionCtxFact.createICSUserSessionContext();
			if (us != null) {
				sessionID = us.getSessionID();
				sUserID = us.getUserNumber();
			}
		}

		try
    {
			synchronized (lock) {
				// A new properties object is built for every event, and the LogLevel check in
				// initializeLogger reads it.
				serviceProps = new ICSServiceProperties();
			}

			// When set, the event goes only to CSRLogger and the file appender is not touched;
			// this is the only path that uses svc.
			boolean useNewLogger = serviceProps.getBooleanProperty("UseNewLogger");
			if(useNewLogger) {
				String newLoggerConfig = serviceProps.getProperty("NewLoggerConfig");

				synchronized (lock) {
					if (!bNewLoggerServicesLoaded) {
						CSRLoggingService.loadLoggingServices(newLoggerConfig);
						bNewLoggerServicesLoaded = true;
					}
				}
				CSRLogger.sendLogEvent(nLevel, sessionID, sUserID, sMessage, t, svc);
				return;
			}
    }catch (Exception e) {
    	e.printStackTrace();
    	return;
    }

		LogEvent le = new LogEvent(nLevel, sessionID, sUserID, sMessage, t, new java.util.Date());

		writeLogEvent(le);
	}

	/**
	 * Creates the appender once by double-checked locking, then on every call resets the shared
	 * configured level from LogLevel, ignoring case: FATAL 0, ERROR 1, WARN 2, INFO 3, and 4 for
	 * anything else or empty. Failures, including a null serviceProps when no event has set it,
	 * are printed to both consoles and leave appender as it was, so writeLogEvent returns quietly
	 * while it is null.
	 */
	private static void initializeLogger() {

		try {
			if (appender == null) {
				synchronized (lock) {
					if (appender == null) { //double check

						// Fetching here first means the appender constructor's own call finds the
						// version already loaded when the lookup succeeded.
						getVersionInfo();
						String sLogFileName = serviceProps.getProperty("ICSLogFileName");
						String sLogFileMutex = serviceProps.getProperty("LogFileMutex");
						appender = new ICSAppender(sLogFileName);
						int bufSize = serviceProps.getIntegerProperty("LogBufferSize");
						boolean bAutoFlush = serviceProps.getBooleanProperty("LogAutoFlush");

						// A LogBufferSize of 0 keeps the appender's default of 8192 bytes.
						if (bufSize != 0) {
							appender.setBufferSize(bufSize);
						}
						appender.setAutoFlush(bAutoFlush);
					}
				}
			}

			String sLogLevel = serviceProps.getProperty("LogLevel");
			if (sLogLevel != null && sLogLevel.length() > 0) {
				if (sLogLevel.equalsIgnoreCase("INFO")) {
					appender.setConfiguredLogLevel(3);
				} else if (sLogLevel.equalsIgnoreCase("FATAL")) {
					appender.setConfiguredLogLevel(0);
				} else if (sLogLevel.equalsIgnoreCase("ERROR")) {
					appender.setConfiguredLogLevel(1);
				} else if (sLogLevel.equalsIgnoreCase("WARN")) {
					appender.setConfiguredLogLevel(2);
				} else {
					appender.setConfiguredLogLevel(4);
				}
			} else{		
				appender.setConfiguredLogLevel(4);
			}
		}catch(Exception e) {
			System.out.println("** CRITICAL ERROR ** [ICSLogger.java] - Logging system could not be initialized. " + e.getMessage());
			System.err.println("** CRITICAL ERROR ** [ICSLogger.java] - Logging system could not be initialized. " + e.getMessage());
		}catch(Throwable t) {
			System.out.println("** CRITICAL ERROR ** [ICSLogger.java] - Logging system could not be initialized. " + t.getMessage() + " " + t.toString());
			System.err.println("** CRITICAL ERROR ** [ICSLogger.java] - Logging system could not be initialized. " + t.getMessage());			
		}
	}

	/**
	 * Delegates to the appender's lookup, which only runs while no version is held.
	 */
	protected static void getVersionInfo() {
		ICSAppender.getVersionInfo();
	}
}
