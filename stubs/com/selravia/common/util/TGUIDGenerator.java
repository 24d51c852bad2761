/*
 * Stand-in for the common utility library (com.selravia.common.util), which no package registry
 * serves. TGEventPublishDelegate takes its event ids from here; the JDK's random UUIDs give ids
 * that are unique across servers and restarts.
 */
package com.selravia.common.util;

import java.util.UUID;

/**
 * Makes unique event ids.
 */
public class TGUIDGenerator
{
	private TGUIDGenerator()
	{
	}

	/**
	 * @return a new unique id, 36 characters, e.g. "3f2b8c1e-0d4a-4c55-9e0b-6a1f2d3c4b5a"
	 */
	public static String getUID()
	{
		return UUID.randomUUID().toString();
	}
}
