/*
 * Reads a text file line by line into a list when constructed; getValues returns that same list.
 */
package com.selravia.ics.j2ee.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class ListReader
{
	/*
	 * Contructor creates a new object of type ListReader, given the filename.
	 */
	public ListReader(String sFileName)
	{
		try
		{
			arrlistValues = new ArrayList<Object>();

			BufferedReader rdr = new BufferedReader(new FileReader(sFileName));
			String sValue = null;

			while ((sValue = rdr.readLine()) != null)
			{
				arrlistValues.add(sValue);
			}

			rdr.close();
		}
		catch (Exception e)
		{
			// A failure is only logged, so the list keeps the lines read before it, or stays empty
			// if the file could not be opened.
			ICSLogger.error("Failed to read file " + sFileName + " in ListReader constructor.", e);
		}
	}

	/**
	 * The method getValues returns the values
	 * 
	 * @return ArrayList containing the values stored.
	 */
	public ArrayList getValues()
	{
		return (arrlistValues);
	}

	protected ArrayList arrlistValues = null;

}
