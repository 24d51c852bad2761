/*
 * Checked exception whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class TradingAuthorityException extends Exception
{
	public TradingAuthorityException(String msg)
	{
		super(msg);
	}
}
