/*
 * Runs one remote-service queue event on its own thread. It gets an ICSEventStatusUpdate bean
 * through JNDI, requires this server's integer ICSManagedServerID system property, runs the
 * queue's job on the event and turns the job's IBResponse code into an EEEQueueManager outcome.
 * Hold codes are also recorded locally and broadcast through the bean, tagged with the server ID.
 * The bean and naming context are released in a finally block however run ends.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdateHome;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.IBResponse;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Remote service events occur when a queue must send a request to a special server.
 * 
 * The following steps are taken:
 *  1. pass copy of queue properties.
 *  2. pass copy of queue event
 *  3. invoke process method.
 *  4. report the outcome to the EEEQueueManager and broadcast holds to the cluster.
 */
public class RemoteServiceEventThread extends EEEThread {

	/**
	 * Name of the system property that holds this managed server's numeric ID; run reads it and
	 * sends the ID with each hold broadcast.
	 */
	protected static final String C_MANAGEDSERVERID = "ICSManagedServerID";
	
    public RemoteServiceEventThread(EEEQueue queue, QueueEventJob queueEventJob, BaseQueueEvent event) {
        super(queue, queueEventJob, event);
    }

    /**
     * The bean and context are declared before the try so the finally block can release whatever
     * was created before a failure.
     */
    @Override
    public void run() {
        ICSEventStatusUpdate eventStatusUpdateEJB = null;
        int nManagedServerID = 0;
        InitialContext ctx = null;
        try {
			// Look up the event status update EJB.
			ctx = new InitialContext();
			Object homeRef = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate");
			ICSEventStatusUpdateHome home = (ICSEventStatusUpdateHome) PortableRemoteObject.narrow(homeRef, ICSEventStatusUpdateHome.class);
			eventStatusUpdateEJB = home.create();
			
	        // Determine and record our managedServerID; without it the event is not processed.
			try {
				// A missing, empty or non-numeric value, such as abc, logs a fatal message and
				// returns before the job runs and before any outcome is reported, while the
				// finally block still releases resources. A value of 12 sets nManagedServerID to
				// 12.
				String sServerID = System.getProperty(C_MANAGEDSERVERID);
				if (sServerID == null || sServerID.length() == 0) {
					ICSLogger.fatal(0, "SYSTEM", "ICSManagedServerID was not configured for this managed server. QUEUES WILL NOT WORK!");
					return;
				}
				else {
					nManagedServerID = Integer.parseInt(sServerID);
				}
			}
			catch (Exception e) {
				ICSLogger.fatal(0, "SYSTEM", "ICSManagedServerID was not configured for this managed server. QUEUES WILL NOT WORK!");
				return;
			}
			
			// Proceed with regular processing.
            if (queueEventJob != null) {
                // The job receives the queue's properties before process, so it runs with this
                // queue's settings.
                queueEventJob.setQueueProperties(theQueue.getQueueProperties());
                queueEventJob.process(event);
                // The job must be an ImageForwardQueueEventJob. Any other type throws here, and
                // the catch below then ends the event as failed, as it does for a null response or
                // any other Throwable.
                ImageForwardQueueEventJob imageForwardQueueEventJob = (ImageForwardQueueEventJob)queueEventJob;
                IBResponse response = imageForwardQueueEventJob.getIBResponse();
                // 0 or 99 end the event as successful. 1 or 100 end it as failed so it is retried.
                // 16 moves it to pending remote. 101 to 103 end it as failed and then record the
                // hold. Any other code reports no outcome.
                switch (response.getResponse()) {
                    case 0: case 99:     // Success
                        EEEQueueManager.endEvent(this, true);
                        break;
                    case 1: case 100:    // Failure, retry
                        EEEQueueManager.endEvent(this, false);
                        break;
                    case 16:             // Pending Remote
                        EEEQueueManager.transitionEvent(this, response.getResponse());
                        break;
                    case 101:            // User Level Outbound Hold
                    	EEEQueueManager.endEvent(this, false);
                        // The local update comes after endEvent. The cluster broadcast that
                        // follows repeats the UID, code, message and delay and adds
                        // nManagedServerID.
                        EEEQueueManager.updateEvent(event.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), true);                                                                                                                                                                
        				ICSLogger.debug("Broadcasting send user level hold to cluster...");
        				eventStatusUpdateEJB.updateEvent(event.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), true, nManagedServerID);
        				ICSLogger.debug("Broadcast of send user level hold to cluster has completed.");
                        break;
                    case 102:            // User Level Inbound Hold
                        EEEQueueManager.endEvent(this, false);
                        EEEQueueManager.updateEvent(event.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), false);
        				ICSLogger.debug("Broadcasting receive user level hold to cluster...");
        				eventStatusUpdateEJB.updateEvent(event.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), false, nManagedServerID);
        				ICSLogger.debug("Broadcast of receive user level hold to cluster has completed.");
                        break;
                    case 103:            // Queue Level Hold
                        EEEQueueManager.endEvent(this, false);
                        EEEQueueManager.updateEvent(event.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), false);
        				ICSLogger.debug("Broadcasting queue level hold to cluster...");
        				eventStatusUpdateEJB.updateEvent(event.getEventUID(), response.getResponse(), response.getMessage(), response.getDelay(), true, nManagedServerID);
        				ICSLogger.debug("Broadcast of queue level hold to cluster has completed.");
                        break;
                }
            }
            else {
                // With no job there is nothing to run, so the event is ended as successful.
                EEEQueueManager.endEvent(this, true);
            }
        }
        catch (Throwable t) {
            EEEQueueManager.endEvent(this, false);
        }
        finally {
        	// Runs even after the early return for a missing server ID; errors while removing the
        	// bean or closing the context are ignored.
        	if (eventStatusUpdateEJB != null) {
        		try { eventStatusUpdateEJB.remove();} catch (Exception e) { };
        	}
            if (ctx != null) {
                try { ctx.close(); } catch (NamingException e) { };
            }
        }
    }
}
