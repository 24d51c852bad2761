/*
 * Queues logging entries, either CSRLoggingMessage or LogRecord, from caller threads and publishes
 * them oldest first on its own thread through the service's publishInternal methods. Producers
 * call scheduleEvent, which blocks while the buffer is full; the worker drains the buffer, then
 * waits on a private mutex for a notify or 250 ms. stopWorker sets a flag, and the worker keeps
 * going until that flag is set and the buffer is empty, so entries queued before stopping are
 * still published.
 */
package com.selravia.ics.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * A simple worker thread to actually do the logging
 */
public class CSRLoggingServiceWorkerThread extends Thread
{
    public CSRLoggingServiceWorkerThread(CSRLoggingService svc, int limit)
    {
        this.loggingService = svc;
        // A synchronized list, so each size, add and remove call locks the list on its own.
        this.buffer = Collections.synchronizedList(new ArrayList());
        this.mutex = new Object();
        this.bufferLimit = limit;
    }
    
    protected void scheduleEvent(CSRLoggingMessage msg)
    {
        try
        {
            // With a limit of 100 and 100 entries queued, the caller sleeps in 10 ms steps until
            // the worker removes one.
            while (this.buffer.size() >= this.bufferLimit)
            {
                Thread.sleep(10);
            }
            
            this.buffer.add(msg);
        }
        catch (InterruptedException ie)
        {
            // When interrupted while waiting for room, the entry is not added and is lost.
            ie.printStackTrace();
        }
        
        synchronized (this.mutex)
        {
            // If the worker is busy draining rather than waiting, this notify finds no waiter, and
            // the entry is taken by the drain loop or after at most 250 ms.
            this.mutex.notify();
        }
    }
    
    protected void scheduleEvent(LogRecord logRec)
    {
        try
        {
            while (this.buffer.size() >= this.bufferLimit)
            {
                Thread.sleep(10);
            }
            
            this.buffer.add(logRec);
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
        }
        
        synchronized (this.mutex)
        {
            this.mutex.notify();
        }
    }
    
    /**
     * Asks the worker to stop once it has published the entries left in the buffer.
     */
    protected void stopWorker()
    {
        // The flag is volatile so the run loop's condition sees the change.
        this.bStop = true;
        
        synchronized (this.mutex)
        {
            this.mutex.notify();
        }
    }
    
    public void run()
    {
        Object o = null;
        
        // Runs until stopWorker is called and the buffer is empty.
        while (!this.bStop || this.buffer.size() > 0)
        {
            o = null;
            
            try
            {           
                while (this.buffer.size() > 0)
                {
                    // The entry is removed before it is published, so a failed publish leaves it
                    // only in the orphaned printout.
                    o = this.buffer.remove(0);
                    
                    if (o instanceof CSRLoggingMessage)
                    {
                        // CSRLoggingMessage instance use the class's
                        // internal publish method directly
                        this.loggingService.publishInternal((CSRLoggingMessage)o);
                    }
                    else
                    {
                        // This was a java.util.logging logger publish -
                        // use the generic method
                        this.loggingService.publishInternal((LogRecord)o);
                    }
                    
                    o = null;
                }
                
                synchronized (this.mutex)
                {
                    // The timed wait bounds the delay from a missed notify to 250 ms and lets the
                    // loop check the stop flag again.
                    this.mutex.wait(250);
                }
            }
            catch (InterruptedException ie)
            {
                // Neither an interrupt nor a publish failure stops the worker; only stopWorker does.
                // The entry in hand is printed as orphaned and the loop continues.
                try
                {
                    ie.printStackTrace();
                    
                    if (o != null)
                    {
                        if (o instanceof CSRLoggingMessage)
                        {
                            System.out.println("Orphaned log message: " + ((CSRLoggingMessage)o).getMessage());
                        }
                        else if (o instanceof LogRecord)
                        {
                            System.out.println("Orphaned log message: " + ((LogRecord)o).getMessage());
                        }
                    }
                }
                catch (Throwable t)
                {}
            }
            catch (Throwable t)
            {
                // A publish failure leaves the loop running; the entry in hand has already been
                // removed and is dropped after printing.
                try
                {
                    t.printStackTrace();
                    
                    if (o != null)
                    {
                        if (o instanceof CSRLoggingMessage)
                        {
                            System.out.println("Orphaned log message: " + ((CSRLoggingMessage)o).getMessage());
                        }
                        else if (o instanceof LogRecord)
                        {
                            System.out.println("Orphaned log message: " + ((LogRecord)o).getMessage());
                        }
                    }   
                }
                catch (Throwable tr)
                {}
            }
        }
    }
    
    /**
     * Holds both entry types together; run treats anything that is not a CSRLoggingMessage as a
     * LogRecord.
     */
    protected List                  buffer;
    private CSRLoggingService		loggingService;
    private Object                  mutex;
    private int                     bufferLimit;
    private volatile boolean        bStop = false;
}
