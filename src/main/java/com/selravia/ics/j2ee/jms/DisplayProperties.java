/*
 * Declares the column names and the row values that an item displays.
 */
package com.selravia.ics.j2ee.jms;

import java.util.ArrayList;

public interface DisplayProperties 
{
	public ArrayList displayNames();

	public ArrayList displayValues();
}
