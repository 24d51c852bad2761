package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DataStorageReclaimationTimerTask extends TimerTask
{
    private Timer reclaimationTimer;

    /**
     * Create an instance of this timer.
     *
     */
    public DataStorageReclaimationTimerTask()
    {
        // schedule to run once per day at midnight
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are reset; seconds and milliseconds keep their current values, so
        // the first run lands within the first minute after the next midnight.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);

        reclaimationTimer = new Timer();
        // 86400000 ms is 24 hours. At a fixed rate, a late run is followed by catch-up runs.
        reclaimationTimer.scheduleAtFixedRate(this, cal.getTime(), 86400000); // run daily
    }

    /**
     * Run the reclamation process when it is turned on by the
     * EnableDSMReclaim service property.
     *
     */
    public void run()
    {
        try
        {
            ICSServiceProperties serviceProps = new ICSServiceProperties ();

            // Read on every run, so turning the property on or off takes effect at the next run
            // without a restart.
            boolean bEnableReclaim = serviceProps.getBooleanProperty("EnableDSMReclaim");
            if(bEnableReclaim == true)
            {
                ICSLogger.warn("DSM RECLAIMATION DAEMON STARTED.");
                DataStorageFileManager dsmFileMgr = DataStorageFileManager.getInstance();
                dsmFileMgr.reclaim();

                ICSLogger.warn("DSM RECLAIMATION DAEMON COMPLETED.");
            }
        }
        catch(Exception e)
        {
            // its OK to exception out for this.
        }

    }// run()

    @Override
    public boolean cancel()
    {
        boolean b = super.cancel();
        // Also stops the private Timer so its thread ends; super.cancel alone would leave that
        // thread running.
        reclaimationTimer.cancel();

        return b;
    }

} // class
