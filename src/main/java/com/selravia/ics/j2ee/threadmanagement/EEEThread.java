package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;

/**
 * Thread that processes a single queue event with its queue event job.
 * 
 */
public class EEEThread extends Thread {

    /**
     * Creates a thread for the given queue, job and event.
     *
     */
    public EEEThread(EEEQueue queue, QueueEventJob queueEventJob, BaseQueueEvent event) {
        this.event = event;
        theQueue = queue;
        this.queueEventJob = queueEventJob;
    } // EEEThread

    
    /**
     * Returns the EEEQueue that caused the Thread spawning.
     *
     * @return EEEQueue indicates which EEEQueue caused the Thread spawning.
     */
    public EEEQueue getOriginatingQueue() {
        return theQueue;
    } // getOriginatingQueue


    /**
     * Returns the event processed by this thread.
     */
    public Object getSerialObject() {
        return event;
    } // getSerialObject


    // Runs the job for the event and reports the result to the QueueManager.
    @Override
    public void run() {
        // Every path ends by calling QueueManager.endEvent. A null job counts as success, and any
        // Throwable from the job, including an Error, is reported as failure.
        try {
            // Update the queue properties so the queue event job has access to them.
            if (queueEventJob != null) {
                // Set before process so the job sees the queue's current properties.
                queueEventJob.setQueueProperties(theQueue.getQueueProperties());
                boolean bSuccessful = queueEventJob.process(event);
                QueueManager.endEvent(this, bSuccessful);
            }
            else
                QueueManager.endEvent(this, true);
        } // try
        catch ( Throwable t ) {
            QueueManager.endEvent(this, false);
        } // catch
    } // run


    protected BaseQueueEvent event = null;
    protected QueueEventJob queueEventJob = null;
    protected EEEQueue theQueue = null;

} // EEEThread
