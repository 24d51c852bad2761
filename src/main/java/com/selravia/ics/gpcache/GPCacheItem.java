package com.selravia.ics.gpcache;

import java.util.Date;
import java.util.HashMap;

/**
 * Holds an individual cache item that is stored in GPCache.
 */
public class GPCacheItem {
	public GPCacheItem(String sKey, HashMap hashVals)
	{
		// The sweep measures an item's age from this timestamp.
		dtCached = new Date();
		this.sKey = sKey;
		hashMapValues = hashVals;
	}
	
	HashMap hashMapValues = null;
	Date dtCached = null;
	String sKey = null;
}
