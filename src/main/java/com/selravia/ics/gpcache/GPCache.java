package com.selravia.ics.gpcache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple, thread-safe cache that will hold a hashmap of name-value pairs.
 * 
 * The cache has an automatic mechanism that will remove cached items
 * after a period of 5 minutes.
 *
 */
public class GPCache extends TimerTask
{
	// Private constants

	/**
	 * The period of time that a cached item will remain in the cache. Once the
	 * period of time has lapsed, the item will be removed from the cache by the built-in timer
	 * sweep mechanism.
	 */
	private static final long S_CACHETIMEOUT = 300000; // 5 minutes
	
	/**
	 * The period of time that determines how often the GPCache automatic cache sweep method
	 * is executed during normal operation.
	 */
	private static final long S_SWEEPPERIOD = S_CACHETIMEOUT; // 5 minutes
	
	// Private static data members

	/**
	 * The backing hash map used to hold GPCacheItem objects.
	 */
	private static HashMap hashMapGPCache;
	
	/**
	 * The timer that will schedule the periodic cache sweep operation.
	 */
	private static Timer timer = new Timer();

	/**
	 * Creates and initializes the static attributes/members of the class.
	 */
	static
	{
		// Create the cache item hashmap collection
		hashMapGPCache = new HashMap();
		
		// Create cache sweep timer task and schedule it to run 5 minutes from now
		GPCache cacheSweep = new GPCache();
		// The first sweep runs one full period after the class loads, then every period after
		// that. A Timer built with the no-argument constructor runs on a non-daemon thread, so it
		// keeps the JVM alive until terminateCacheTimer cancels it.
		timer.scheduleAtFixedRate(cacheSweep, S_SWEEPPERIOD, S_SWEEPPERIOD);
	}

	/**
	 * The run method is executed on a background thread to remove expired items from the cache.
	 */
	public void run()
	{
		// The sweep takes the same lock as put, get, remove and clear, so those calls wait while a
		// sweep is running.
		synchronized (hashMapGPCache)
		{
			try
			{
				// Create an array list to hold keys that may be removed from the cache, rather
				// than removing items from the collection while iterating over it.
				ArrayList arrList = new ArrayList();
				
				// Iterate through the collection's values and determine whether or not each
				// should be kept in the cache.
				Collection colItems = hashMapGPCache.values();
				// The values view is only read here. Removing entries from the map during this
				// loop would make the iterator throw ConcurrentModificationException, which is why
				// keys are collected first and removed afterwards.
				Iterator iter = colItems.iterator();
				while (iter.hasNext())
				{
					GPCacheItem cachedItem = (GPCacheItem)iter.next();
					// Age is checked only when a sweep runs, and the sweep period equals the
					// timeout, so an entry can live almost twice the timeout. For example, an
					// entry put just after a sweep is about 4m59s old at the next sweep and is
					// kept, then removed at the sweep after that, near 10 minutes.
					if (cachedItem.dtCached.getTime() < new Date().getTime() - S_CACHETIMEOUT)
					{
						// If the current cache item has expired, it can be removed from the cache.
						arrList.add(cachedItem.sKey);
					}
				}
				
				// Remove any expired entries from the cache
				colItems = null;
				for (int nIdx = 0; nIdx < arrList.size(); nIdx++)
				{
					String sKey = (String)arrList.get(nIdx);
					hashMapGPCache.remove(sKey);
				}
			}
			catch (Exception e)
			{
				// Any exception is swallowed here because an exception escaping run() would kill
				// the Timer thread and stop all later sweeps.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a new item to the cache. If the key already exists in the cache, the value
	 * will be replaced.
	 * 
	 * @param String[] sarrKeys Array of String types to be used building the cache item unique identifier.
	 * @param HashMap hashMapValues Map of key/value pairs to be cached as the value for the given key.
	 */
	public static void put(String[] sarrKeys, HashMap hashMapValues)
	{
		// The key is built outside the lock; buildHashKey reads only its argument.
		String sKey = buildHashKey(sarrKeys);
		synchronized (hashMapGPCache)
		{
			// Replacing an entry creates a new item with a fresh timestamp, so re-putting a key
			// restarts its expiry.
			hashMapGPCache.put(sKey, new GPCacheItem(sKey, hashMapValues));
		}
	}
	
	/**
	 * Removes an existing cached item from the cache.
	 * 
	 * @param String[] sarrKeys Array of String types to be used building the cache item unique identifier.
	 */
	public static void remove(String[] sarrKeys)
	{
		String sKey = buildHashKey(sarrKeys);
		synchronized (hashMapGPCache)
		{
			hashMapGPCache.remove(sKey);
		}
	}

	/**
	 * Retrieves an existing cached item from the cache.
	 * 
	 * @param String[] sarrKeys Array of String types to be used building the cache item unique identifier.
	 * @return HashMap The value of the cache item if found, otherwise null.
	 */
	public static HashMap get(String[] sarrKeys)
	{
		String sKey = buildHashKey(sarrKeys);
		synchronized (hashMapGPCache)
		{
			GPCacheItem cachedItem = (GPCacheItem) hashMapGPCache.get(sKey);
			// A lookup neither checks age nor refreshes the timestamp, so an expired entry is
			// still returned until the next sweep removes it. The stored map instance itself is
			// returned.
			return (cachedItem != null ? cachedItem.hashMapValues : null);
		}
	}
	
	/**
	 * Retrieves the count of current cached items in the cache.
	 * 
	 * @return int The count of cached items currently in the cache.
	 */
	public static int cachedItemCount()
	{
		synchronized (hashMapGPCache)
		{
			return hashMapGPCache.size();
		}
	}

	/**
	 * Builds a hash key from the specified array of strings.
	 * 
	 * @param String[] sarrKeys Array of String types making up the hash key.
	 * @return String The hashkey built from the given array.
	 */
	public static String buildHashKey(String[] sarrKeys)
	{
		String sKey = "";
		// Parts are joined with no separator, so {"ab","c"} and {"a","bc"} give the same key
		// "abc". A null element adds the text "null", and a null array throws
		// NullPointerException.
		for (int nIdx = 0; nIdx < sarrKeys.length; nIdx++)
		{
			sKey += sarrKeys[nIdx];
		}
		return sKey;
	}
	
	/**
	 * Clears all items from the cache. Typically, won't be needed but if for some reason the cache
	 * needs to be cleared programmatically or during or initialization-uninitialization of a service
	 * that uses it, then this is available for just such a purpose.
	 */
	public static void clearCache()
	{
		synchronized (hashMapGPCache)
		{
			hashMapGPCache.clear();
		}		
	}

	/**
	 * Test scaffolding method. Not to be used in any production scenario.
	 * 
	 * @param String[] args Array of String args.
	 */
	public static void main(String[] args)
	{
		try
		{
			String[] sarr = new String[2];
			sarr[0] = "Cached";
			sarr[1] = "Item #1";
			
			HashMap hashMap = new HashMap();
			hashMap.put("Name1", "Value2");

			put(sarr, hashMap);

			System.err.println("Cached item count: " + GPCache.cachedItemCount());
			
			while(true)
			{
				// 302000 ms is 5 minutes 2 seconds, slightly more than one sweep period, so each
				// print happens after a sweep.
				Thread.sleep(302000);
				System.err.println("Cached item count: " + GPCache.cachedItemCount());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Terminates the cache timer. It should be called when the outer context is shutting
	 * down to allow for a normal/graceful EJB shutdown
	 */
	protected static void terminateCacheTimer()
	{
		try
		{
			if (timer != null)
			{
				// After cancel no sweep ever runs again, and the static timer cannot be
				// rescheduled. Entries are still stored and read but never expire.
				timer.cancel();
			}
		}
		catch (Exception e)
		{
		}
	}

}
