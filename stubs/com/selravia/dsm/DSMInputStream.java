/*
 * Stand-in for the input stream type of the outside DSM client library, which no registry serves.
 * DSMData.getInputStream returns it over the stored data of an item.
 */
package com.selravia.dsm;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads the data of one DSM item.
 */
public class DSMInputStream extends FilterInputStream
{
	/**
	 * @param is the stream over the stored data
	 */
	public DSMInputStream(InputStream is)
	{
		super(is);
	}
}
