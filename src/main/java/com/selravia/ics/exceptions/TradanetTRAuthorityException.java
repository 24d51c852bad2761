/*
 * Checked exception that requires a message and has a fixed serial version.
 */
package com.selravia.ics.exceptions;

public class TradanetTRAuthorityException extends Exception
{
	private static final long serialVersionUID = -1895849428840299459L;

	public TradanetTRAuthorityException(String msg)
	{
		super(msg);
	}	
}
