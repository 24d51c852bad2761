package com.selravia.ics.j2ee.jms.dcts;

/**
 * Structure of configuration that need to be associated with this package
 * 
 *
 */
public class TGEventFeedConstants {
	/**
	 * Changing this value changes every lookup keyed on this constant.
	 */
	public static final String C_CONFIG_FILE = "config";	
}
