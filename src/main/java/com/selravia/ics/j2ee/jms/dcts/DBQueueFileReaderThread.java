/*
 * Runs DBQueueFileReader over daily files named dbresp.DAT.yyyyMMdd, one after another, on its own
 * thread. run picks the starting file, calls process on one shared reader object and, after each
 * call, either keeps the same name or moves on to the next day's name. close sets a flag that the
 * loop reads between files and tells the current reader to stop.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DBQueueFileReaderThread extends Thread
{
    /**
     * Read only at the top of the loop in run, so a process call that is under way is ended
     * through currentReader.close instead.
     */
    private boolean bShuttingDown = false;
    private String sStartFileName = null;
    private DBQueueFileReader currentReader = null;
    
    public DBQueueFileReaderThread(String sStartFileName)
    {
        this.sStartFileName = sStartFileName;
    }
    
    public void run()
    {
        boolean bGenerateNextFileName = true;
        try
        {
            // if we are passed a directory
            File fileStart = new File(sStartFileName);
            if (fileStart.isDirectory())
            {
                // A directory stands for today's file in it, dated in the default time zone; for
                // example, on 19 February 2002 it becomes dbresp.DAT.20020219.
                SimpleDateFormat sdf        = new SimpleDateFormat("yyyyMMdd");
                File   newFileStart         = new File(fileStart, "dbresp.DAT." + sdf.format(new Date()));
                sStartFileName              = newFileStart.getCanonicalPath();
            }

            currentReader = new DBQueueFileReader();
            while (!bShuttingDown)
            {
                try
                {
                    ICSLogger.info("Processing file: " + sStartFileName);
                    // The same reader object is used for every file; process returns normally once
                    // that file's day has passed and EOF is reached, or after close.
                    currentReader.process(sStartFileName);
                    bGenerateNextFileName = true;
                }
                catch (FileNotFoundException fnfe)
                {
                    // A missing file for today keeps its name and is tried again after 5 seconds.
                    // A missing file for an earlier day is skipped to the next day's name.
                    ICSLogger.warn("File: " + sStartFileName + " was not found.");
                    
                    // if today's file, then we will continue to retry; not gen the next file name
                    if (isTodaysFile(sStartFileName))
                    {
                        ICSLogger.warn("File: " + sStartFileName + " is today's file so we will retry again in 5 seconds.");
                        bGenerateNextFileName = false;
                    }
                    else
                    {
                        bGenerateNextFileName = true;
                        ICSLogger.warn("File: " + sStartFileName + " was NOT today's file so we will retry again in 5 seconds.");
                    }
                    
                    try { Thread.sleep(5000); } catch (InterruptedException ie) { /* ignored */ };
                }
                catch (Exception e)
                {
                    ICSLogger.fatal("Received exception during run method of DBQueueFileReaderThread.", e);
                    // Any other failure keeps the same name, so the next loop pass calls process
                    // on that file again with no pause.
                    bGenerateNextFileName = false;
                }

                // we finished reading the previous file, or had a fail that allowed us to try the next file
                if (bGenerateNextFileName)
                {
                	// When today's file ends, the name moves on only if RollPastCurrentDate is
                	// true. Otherwise the thread waits 30 seconds and processes the same file
                	// again.
                	if (isTodaysFile(sStartFileName))
                	{
                        TGEventFeedServiceProperties serviceProps = new TGEventFeedServiceProperties();
                        // roll past the current date only if this flag is on; otherwise wait and
                        // process the current file again
                        if (!serviceProps.getBooleanProperty("RollPastCurrentDate"))
	                	{
	                        Thread.sleep(30000);
	                        continue;
	                	}
	                }
                	
                	ICSLogger.warn("Going to generate new file name. The old file name was: " + sStartFileName);
                    sStartFileName = nextFile(sStartFileName);
                    ICSLogger.warn("Generated new file name. The new name is: " + sStartFileName);
                }
            }
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Received exception during run method of DBQueueFileReaderThread", e);
        	// Any exception that leaves the loop ends the thread, for example one from parsing a
        	// name that has no eight date digits after its last '.'.
        	throw new RuntimeException(e);
        }
    }

    public void close()
    {
        bShuttingDown = true;
        currentReader.close();
    }
    
    /**
     * Parses the eight digits after the last '.' as yyyyMMdd, adds one day and builds a dbresp.DAT
     * name in the same directory; for example, 20020228 becomes 20020301, because Calendar.add
     * carries into the month.
     */
    protected String nextFile(String currentFileName)
    {
        File fOld = new File(currentFileName);
        String s = fOld.getParent();
        int nIdx = currentFileName.lastIndexOf('.');
        Calendar cal = Calendar.getInstance();
        // Calendar months start at zero, so the parsed month has 1 taken from it.
        cal.set(Integer.parseInt(currentFileName.substring(nIdx+1, nIdx+5)), Integer.parseInt(currentFileName.substring(nIdx+5, nIdx+7))-1, Integer.parseInt(currentFileName.substring(nIdx+7, nIdx+9)));
        cal.add(Calendar.DATE, 1);
        
        // get the proper prefix
        File f = new File(currentFileName);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String s2 = f.getParent() + File.separator + "dbresp.DAT." + sdf.format(cal.getTime());
        cal.clear();
        return s2;
    }
    
    /**
     * Parses the file date the same way nextFile does.
     */
    protected boolean isTodaysFile(String currentFileName)
    {
        int nIdx = currentFileName.lastIndexOf('.');
        Calendar cal = Calendar.getInstance();
        Calendar calToday = Calendar.getInstance();
        cal.set(Integer.parseInt(currentFileName.substring(nIdx+1, nIdx+5)), Integer.parseInt(currentFileName.substring(nIdx+5, nIdx+7))-1, Integer.parseInt(currentFileName.substring(nIdx+7, nIdx+9)));
        int nToday = calToday.get(Calendar.DATE);
        // Year, month and day of month are compared, in the default time zone.
        return nToday == cal.get(Calendar.DATE)
            && calToday.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
            && calToday.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
    }
    
}
