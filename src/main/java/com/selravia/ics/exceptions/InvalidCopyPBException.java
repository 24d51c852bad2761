/*
 * Checked exception whose four constructors pass message and cause unchanged to Exception.
 */
package com.selravia.ics.exceptions;

public class InvalidCopyPBException extends Exception
{

	public InvalidCopyPBException()
	{
		super();
	}

	public InvalidCopyPBException(String message)
	{
		super(message);
	}

	public InvalidCopyPBException(Throwable cause)
	{
		super(cause);
	}

	public InvalidCopyPBException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
