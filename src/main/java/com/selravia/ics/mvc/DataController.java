package com.selravia.ics.mvc;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Model View Controller design pattern
 * Title: Controller
 * Description: This class defines an base contract for all the Controllers based on MVC pstem
 */


public class DataController extends TimerTask
{
    /**
     * createCacheTimer
     * This Method creates a Timer to refresh the cache at a fixed interval.
     */
    protected void createCacheTimer(long lInterval)
    {
        timer = new Timer();
        // The first run comes one interval after the call. This TimerTask is itself scheduled, so
        // a second createCacheTimer call on the same instance throws IllegalStateException.
        timer.scheduleAtFixedRate(this ,lInterval ,lInterval);
    }

    /**
     * run
     * This method is called by the Timer.
     */
    @Override
    public void run()
    {
    }

    /**
     * terminateCacheTimer
     * This Method terminate the cache Timer.
     */
    protected void terminateCacheTimer()
    {
        // createCacheTimer must have run first, or timer is still null.
        timer.cancel();
    }

    // Timer used by this controller
    protected Timer timer = null;    
}
