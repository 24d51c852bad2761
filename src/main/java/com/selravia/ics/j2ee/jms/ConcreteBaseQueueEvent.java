/*
 * Wraps a serializable payload as a queue event whose display row holds the status description,
 * the time since dtCreated, the event UID, and then the values added through addStaticDisplayValue
 * or addStaticDisplayValues, in the order they were added.
 */
package com.selravia.ics.j2ee.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ConcreteBaseQueueEvent extends BaseQueueEvent implements Serializable 
{
	private static final long serialVersionUID = 1L;

	public ConcreteBaseQueueEvent(Serializable payload) 
	{
		super(payload);
	}
	
	/**
	 * Returns a new empty list, so no column names go with the values.
	 */
	public ArrayList displayNames() 
	{
		return new ArrayList(); 
	}

	private ArrayList<Object> staticDisplayValues = new ArrayList<>();

	/**
	 * Returns the values for the installed display fields.
	 * 
	 * @return the values for the installed display fields.
	 */
	public ArrayList displayValues() 
	{
		ArrayList<Object> retVal = new ArrayList<Object>();
		
		// setup status id
		retVal.add(getStatusDescription());

		// setup alive time
		long lSeconds = (new Date()).getTime() - dtCreated.getTime();
		// Date.getTime differences are in milliseconds, so 125000 gives 125000/60000 = 2 and
		// (125000 % 60000)/1000 = 5, shown as "2 Min. 5 Sec.".
		retVal.add(lSeconds / (1000 * 60) + " Min. " + (lSeconds % (1000 * 60)) / 1000 + " Sec.");

		retVal.add(getEventUID());

		retVal.addAll(staticDisplayValues);
		return retVal;

	}
	
	public void addStaticDisplayValue(Object obj)
	{
		staticDisplayValues.add(obj);
	}

	public void addStaticDisplayValues(List<Object> objects)
	{
		staticDisplayValues.addAll(objects);
	}
}
