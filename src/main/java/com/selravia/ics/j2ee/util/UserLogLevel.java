package com.selravia.ics.j2ee.util;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.db.LogLevelHelper;
import com.selravia.ics.service.IService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Service whose initialize call blocks until uninitialize or an interrupt releases it.
 */
public class UserLogLevel implements IService
{
   private static final String C_USERID              = "LOGLEVEL";
   private static Object       lock                  = new Object();
   /**
    * Value is in seconds; 300 seconds becomes a 300000 ms timer period.
    */
   private static final int    C_DEFAULT_REFRESH_SECS   = 5 * 60; // 5 minutes
   private Timer               refreshTimer;

   // Private inner class that actually performs the loading and/or refresh of the user log level map.
   private class UserLogLevelRefresh extends TimerTask
   {
      private LogLevelHelper loglevelDBHelper;

      public UserLogLevelRefresh()
      {
         try
         {
            loglevelDBHelper = new LogLevelHelper();
         }
         catch (Exception ex)
         {
            // Not much we can do other than log the exception; run will then skip every refresh.
            ICSLogger.error(0L, C_USERID, "UserLogLevelRefresh - Error occurred trying to"
                     + " initialize LogLevelHelper. Will not be able to refresh user log level state."
                     + " Error: " + ex, ex);
            // With no helper, the timer still fires but every run does nothing.
            loglevelDBHelper = null;
         }
      }

      public void run()
      {
         if (loglevelDBHelper != null)
         {
            try
            {
               UserLogLevelMap userLogLevelMap = UserLogLevelMap.getUserLogLevelMap();

               // Update our map with current values in the database.
               userLogLevelMap.clear();
               // The database read happens after clear. If it throws, the map stays empty until a
               // later refresh succeeds.
               userLogLevelMap.putAll(loglevelDBHelper.getLogLevel());

               ICSLogger.info(0L, C_USERID, "UserLogLevelRefresh - Refreshed "
                        + "internal log level state. There are now " + userLogLevelMap.size()
                        + " custom log level entries.");
            }
            catch (Exception ex)
            {
               ICSLogger.error(0L, C_USERID, "UserLogLevelRefresh - Error "
                        + "occured during attempted refresh of log level state information. Error: "
                        + ex, ex);
            }
         }
      }
   }

   public void initialize(String[] args) throws ServiceException
   {
      // Get seconds between refreshes from first argument if provided (only one allowed),
      // otherwise use default constant value.
      int refreshRate = C_DEFAULT_REFRESH_SECS;

      // The argument is used only when exactly one is given; any other count keeps the default. A
      // null args array throws NullPointerException.
      if (args.length == 1)
      {
         try
         {
            // Zero or negative values are accepted here.
            refreshRate = Integer.parseInt(args[0]);
         }
         catch (Exception ex)
         {
            refreshRate = C_DEFAULT_REFRESH_SECS;
            ICSLogger.warn(0L, C_USERID,
                     "UserLogLevel.initialize: Invalid refresh rate argument supplied, argument value "
                              + "supplied was: " + args[0]);
         }
      }

      ICSLogger.info(0L, "SYSTEM",
               "UserLogLevel.initialize: Setting user log level refresh rate to: " + refreshRate
                        + " seconds.");

      // Setup refresh task. Schedule to run immediately and then at a fixed rate,
      // making seconds into milliseconds.
      refreshTimer = new Timer();
      // The first refresh runs at once. A period of zero or less makes scheduleAtFixedRate throw
      // IllegalArgumentException. So does a rate above 2147483 seconds, because refreshRate * 1000
      // overflows int to a negative value.
      refreshTimer.scheduleAtFixedRate(new UserLogLevelRefresh(), 0, refreshRate * 1000);

      // Wait on lock to cause thread to stay around indefinitely. When uninitialize is called we
      // will interupt this infinite wait. 
      synchronized(lock)
      {
         try
         {
            // The initialize call does not return until uninitialize calls notifyAll or the thread
            // is interrupted.
            lock.wait();
         }
         catch (InterruptedException ex)
         {
            ICSLogger.error(0L, C_USERID, "UserLogLevel.initialize: Interupted "
                     + "prematurely, exiting now.", ex);
         }
      }
   }

   /**
    * If initialize never ran, refreshTimer is null and this throws. Cancel stops future runs; a
    * refresh already running finishes.
    */
   public void uninitialize() throws ServiceException
   {
      // stop the periodic refresh
      refreshTimer.cancel();
      
      synchronized(lock)
      {
         // Notify waiting initialize thread to force termination of service.
         lock.notifyAll();
      }
   }

   public boolean alive() throws ServiceException
   {
      // Always reports the service as alive.
      return true;
   }

}
