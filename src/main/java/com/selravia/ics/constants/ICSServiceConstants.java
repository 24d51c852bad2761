/*
 * Declares one service-wide constant, a maximum virtual interchange size of 10000.
 */
package com.selravia.ics.constants;

public class ICSServiceConstants 
{
	public static final long C_MAX_VIRTUAL_INTERCHANGE_SIZE = 10000;
}
