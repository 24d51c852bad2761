package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class monitors a list of resources that would like to release
 * resources if possible. Each registered resource is asked to release its
 * resources; once it reports its resources released it is removed from the registry.
 */
public class ReleaseResourceMonitor extends TimerTask {
	//Shared monitor instance
	private static ReleaseResourceMonitor instance = null;
	private static Timer timer = null;
	public static synchronized ReleaseResourceMonitor getInstance() {
		if (instance == null) {
			instance = new ReleaseResourceMonitor();
		}
		return instance;
	}

	private List registry = new ArrayList();

	/**
	 * Constructor
	 */
	private ReleaseResourceMonitor() {
		super();
	}

	/**
	 * Register a resource
	 */
	public synchronized void register(IReleaseResources resource) {
		registry.add(resource);
	}

	/**
	 * Unregister a resource
	 */
	public synchronized void unRegister(IReleaseResources resource) {
		registry.remove(resource);
	}

	/**
	 * Overriding the Timer Tasks run method to make a call to 
	 * the release resources method of all the register resources and remove
	 * those that released their resources from the registry
	 * 
	 */
	public void run() {
        int nonNullElements = 0;
        int releaseResourcesElements = 0;
		ICSLogger.debug(0L,"RELRSRCSM","About to start the run method of the ReleaseResourceMonitor at: " + System.currentTimeMillis() + " with no. of resources: " + registry.size());
	    // Removals are collected and applied after the loop, so the list is not changed while it
	    // is indexed.
	    List elementsToBeRemoved = new ArrayList();
		for (int i = 0; i < registry.size(); i++) {
			IReleaseResources resource = (IReleaseResources) registry.get(i);
			try {
				// Null entries are skipped and never removed.
				if(resource != null){
					nonNullElements ++;
					resource.releaseResources();
					// Resources that report still holding resources stay registered and are asked
					// again on the next run.
					if(resource.resourcesReleased()){
						releaseResourcesElements++;
						elementsToBeRemoved.add(resource);
					}
				}
			} catch (Exception ex) {
				// An exception affects only this resource: it stays registered and the loop
				// continues.
				ICSLogger.error(0L,"RELRSRCSM","Exception occured in the ReleaseResourceMonitor run method: " + ex.getMessage(),ex);
			}
		} 
		
		// removeAll deletes every occurrence, so a resource registered twice is removed twice.
		synchronized (this) {
		    //This method call will remove all the elements from the registry which are present in the 
		    //list of elementsToBeRemoved.
            registry.removeAll(elementsToBeRemoved);
        }
		
		ICSLogger.debug(0L,"RELRSRCSM","Completed the run method of the ReleaseResourceMonitor at: " + System.currentTimeMillis() + " with no. of resources: " + registry.size() + " and not null Elements: "+ nonNullElements + " and elements with resource released: "+releaseResourcesElements);
		// For example, 150 non-null resources with 40 released gives 110, which is over 100 and
		// warns. Exactly 100 does not warn.
		int resourcesNotReleased = nonNullElements - releaseResourcesElements;
		//Just checking if there are more than 100 resources not being released . This is just a buffer limit only and can be changed if required.
		if(resourcesNotReleased > 100){
			ICSLogger.warn(0L,"RELRSRCSM","More than 100 resources not released: " + resourcesNotReleased);
		}
		
	}
}
