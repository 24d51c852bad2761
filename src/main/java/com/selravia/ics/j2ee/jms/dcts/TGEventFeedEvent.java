package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Top level class to represent an monitor event
 * 
 *
 */
public class TGEventFeedEvent extends BaseQueueEvent {
	static final long serialVersionUID = 2003070200000000000L;

	/**
	 * Construct a new queue event for the specified originator
	 * @param originator
	 * @param bevo
	 */
	public TGEventFeedEvent (String originator, BasicEventValueObject bevo) {
		super(bevo);
		this.bevo = bevo;
		this.originator = originator;
	}

  /**
   * Shared by every event, and displayNames returns this same list, so changing it alters the
   * columns for all events. The order must match displayValues.
   */
  private static ArrayList displayNames = new ArrayList();	
	static {
		displayNames.add("Originator");
		displayNames.add("Status");		
		displayNames.add("Alive Time");
		displayNames.add("Reference");
	}
	/**
	 * Abstracted version of an array list needed to define the column names
	 * for an event derivitive
	 * @return the column names
	 */
	public ArrayList displayNames() {
		return displayNames;
	}	
	/**
	 * Abstracted version of an array list needed to display a table
	 * row of a value.
	 * @return the row values
	 */
	public ArrayList displayValues() {
    ArrayList arrListVals = new ArrayList();
		arrListVals.add(originator);
    arrListVals.add(getStatusDescription());
		// The difference is in milliseconds; for example, 125000 gives "2 Min. 5 Sec.".
		long lSeconds = new Date().getTime() - dtCreated.getTime();
		arrListVals.add("" + (lSeconds / 60000) + " Min. " + ((lSeconds % 60000) / 1000)
							+ " Sec.");
		// Fourth column, matching "Reference".
		arrListVals.add(getEventUID());
		return arrListVals;		
	}

	protected BasicEventValueObject 	bevo = null;
	protected String								  		originator = null;

	/**
	 * Return originator string
	 * @return Origination object that creates the event
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString());
		sb.append(" originator: " + originator);
		return sb.toString();
	}
}
