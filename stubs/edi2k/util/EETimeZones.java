/*
 * Stand-in for edi2k.util.EETimeZones of the outside edi2k library (no registry serves it): turns
 * the billing time zone of a user row (UsersTableHelper.getBillingTimeZone) into a TimeZone. The
 * code is a Java time zone ID; a user without daylight saving gets the zone's fixed standard
 * offset, as BatchAdminReportingEJB does for report time zones.
 */
package edi2k.util;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time zones by billing time zone code.
 */
public class EETimeZones
{
	private EETimeZones()
	{
	}

	/**
	 * @param sZoneCode the time zone ID, e.g. "Europe/London" or "EST"
	 * @param bDaylightSaving false gives the standard offset all year
	 * @return the time zone, null when the code names none
	 */
	public static TimeZone getTimeZone(String sZoneCode, boolean bDaylightSaving)
	{
		if ( sZoneCode == null || sZoneCode.trim().length() == 0 )
			return null;

		TimeZone tz = TimeZone.getTimeZone(sZoneCode.trim());

		// TimeZone answers GMT for an ID it does not know
		if ( tz.getID().equals("GMT") && ! sZoneCode.trim().equals("GMT") )
			return null;

		if ( ! bDaylightSaving && tz.useDaylightTime() )
			tz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());

		return tz;
	}
}
