package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.threadmanagement.QueueManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules a timer thread which periodically (every minute) calls a method to flush delayed events that are ready
 * to be put into the delay queue.
 */

public class DelayFlushTimer extends TimerTask 
{
	// Constructor
    public DelayFlushTimer() 
    {
    	// Each instance starts its own non-daemon Timer thread, which runs until cancel is called.
    	delayFlushTimer = new Timer();
    	// The first flush runs one minute after construction, then every 60000 ms at a fixed rate.
    	delayFlushTimer.scheduleAtFixedRate(this, 60000, 60000);
   	}
    
    /** 
     * Moves the delayed events to the actual queue they are to be in.
     * Invoked by the timer every 60000(MS).
     */
	public void run() 
	{
		QueueManager.flushDelays();
	}
	
    /**
     * Close and remove the timer
     */
    public boolean cancel() 
    {
        boolean b = super.cancel();
        // Cancelling only the task would leave the Timer thread alive; cancelling the Timer ends
        // it.
        delayFlushTimer.cancel();
        return b;
    }	
    
    protected Timer delayFlushTimer = null;
}
