/*
 * Computes the signed whole-day difference between two calendars from their year and day-of-year
 * fields only, ignoring the time of day. A main method prints one sample.
 */
package com.selravia.ics.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateHelper {
	
	/**
	 * Returns the number of days from c2 to c1.
	 */
	public static int diff(Calendar c1, Calendar c2) {
		int c1Julian = c1.get(GregorianCalendar.DAY_OF_YEAR);
		int c2Julian = c2.get(GregorianCalendar.DAY_OF_YEAR);
		
		// Each whole year between the two years shifts c2's day number by that year's actual
		// length, 365 or 366. For c1 = 2 Jan 2005 and c2 = 31 Dec 2004, c2's 366 drops by 2004's
		// 366 to 0, giving 2.
		if(c1.get(GregorianCalendar.YEAR) < c2.get(GregorianCalendar.YEAR)) {
			//add the lengths of the years from c1's year up to c2's year
			for(int i = c1.get(GregorianCalendar.YEAR);i < c2.get(GregorianCalendar.YEAR); i++) {
				Calendar calTmp = new GregorianCalendar();
				calTmp.set(GregorianCalendar.YEAR, i);
				c2Julian += calTmp.getActualMaximum(GregorianCalendar.DAY_OF_YEAR);
			}
		} else {
			//subtract the lengths of the years from c2's year up to c1's year
			for(int i = c2.get(GregorianCalendar.YEAR);i < c1.get(GregorianCalendar.YEAR); i++) {
				Calendar calTmp = new GregorianCalendar();
				calTmp.set(GregorianCalendar.YEAR, i);
				c2Julian -= calTmp.getActualMaximum(GregorianCalendar.DAY_OF_YEAR);
			}
		}
		
		return (c1Julian - c2Julian);
	}
	
	public static void main(String[] args){
		// Months are zero-based, so this is 31 June, which the lenient calendar rolls to 1 July.
		// The program prints 30 (day 183 minus day 153).
		Calendar c1 = new GregorianCalendar(2004,5,31);
		Calendar c2 = new GregorianCalendar(2004,5,1);
		
		System.out.println("There are [" + diff(c1, c2) + "] Days diff between [" + c1.getTime() + "] and [" + c2.getTime() + "]");
	
	}
}
