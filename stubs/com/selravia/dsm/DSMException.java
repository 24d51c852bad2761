/*
 * Stand-in for the checked exception of the outside Data Storage Manager (DSM) client library,
 * which no registry serves. The DSM service stand-in (com.selravia.ejb3.remote) throws it when an
 * item cannot be created, found, read, written or deleted.
 */
package com.selravia.dsm;

/**
 * A failure of the DSM service or of one of its items.
 */
public class DSMException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param sMessage what failed
	 */
	public DSMException(String sMessage)
	{
		super(sMessage);
	}

	/**
	 * @param sMessage what failed
	 * @param cause the error underneath
	 */
	public DSMException(String sMessage, Throwable cause)
	{
		super(sMessage, cause);
	}
}
