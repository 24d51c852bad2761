package com.selravia.ics.gpcache;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.service.IService;

/**
 * Simple container-startup service for the GPCache. This will ensure that when the container
 * is started, the service initialization will cause the cache and its automatic sweep mechanism
 * to be started.
 * 
 * At the same time, the implementation of the IService interface allows for the cache and its
 * timer to be shutdown when the EJB container is being shutdown.
 *
 */
public class GPCacheService implements IService
{
	/**
	 * A new String instance gives this service a monitor of its own. Code locking on the interned
	 * literal with the same text does not share it.
	 */
	private String mutex = new String("GPCache Service Mutex");

	/* (non-Javadoc)
	 * @see com.selravia.ics.service.IService#alive()
	 */
	public boolean alive() throws ServiceException
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.selravia.ics.service.IService#initialize(java.lang.String[])
	 */
	public void initialize(String[] args) throws ServiceException
	{
		try
		{
			// Force the GPCache to be statically initialized...
			GPCache.cachedItemCount();
		}
		catch (Exception e)
		{
			ICSLogger.error(0, "GPCHSRVC", "Received error during initialization of GPCacheService.", e);
			// Only the message of the original exception is passed on; the exception itself is
			// logged just above.
			throw new ServiceException(e.getMessage());
		}
		synchronized (mutex)
		{
			// Wait on a mutex to block this service from becoming disabled...
			try
			{
				// The initializing thread stays blocked here until uninitialize calls notify. An
				// interrupt also ends the wait, and initialize then returns normally.
				mutex.wait();
			}
			catch (InterruptedException ie)
			{}
		}
	}

	/* (non-Javadoc)
	 * @see com.selravia.ics.service.IService#uninitialize()
	 */
	public void uninitialize() throws ServiceException
	{
		try
		{
			// Terminate the cache timer and unblock the initialization method...  
			GPCache.terminateCacheTimer();
			synchronized (mutex)
			{
				// notify wakes only one waiting thread, so at most one blocked initialize call is
				// released per uninitialize.
				mutex.notify();
			}
		}
		catch (Exception e)
		{
			ICSLogger.error(0, "GPCHSRVC", "Received error during uninitialization of GPCacheService.", e);
		}
	}
}
