/*
 * Stand-in for the exception of the outside DSM client library that new DSMKey(String) throws on
 * a malformed key; no registry serves that library.
 */
package com.selravia.dsm;

/**
 * Thrown when a string is not a DSM key.
 */
public class DSMKeyFormatException extends DSMException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param sMessage names the refused key
	 */
	public DSMKeyFormatException(String sMessage)
	{
		super(sMessage);
	}
}
