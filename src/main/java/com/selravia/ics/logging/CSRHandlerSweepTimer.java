/*
 * Runs a sweep of the given logging service every five minutes (1000 * 60 * 5 = 300000 ms), first
 * one five minutes after construction, on a Timer that this task owns; cancel stops both the task
 * and that Timer.
 */
package com.selravia.ics.logging;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer which periodically sweeps the CSR logging service
 */
public class CSRHandlerSweepTimer extends TimerTask
{
    public CSRHandlerSweepTimer(CSRLoggingService handler)
    {
        this.handler = handler;
        this.timer = new Timer();
        this.timer.schedule(this, 1000 * 60 * 5, 1000 * 60 * 5);
    }
    
    public void run()
    {
        try
        {
            // Exceptions are caught here because an uncaught one would end the Timer's thread and
            // every later sweep.
            handler.sweep(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean cancel(){
       boolean result = super.cancel();
       timer.cancel();
       return result;
    }
    
    private CSRLoggingService   handler;
    private Timer               timer;
}
