/*
 * Checked exception that keeps its cause in its own field rather than passing it to Exception.
 */
package com.selravia.ics.exceptions;

public class ArchiveManagerException extends Exception
{
	public ArchiveManagerException()
	{
	}
	
	public ArchiveManagerException(String msg)
	{
	    super(msg);
	}

	public ArchiveManagerException(String msg, Throwable ex)
	{
	    super(msg);
	    detail = ex;
	}
	
	@Override
	public Throwable getCause() {
	       return detail;
	 }
	
	@Override
	public String getMessage() {
	       // Appends the cause's message with no separator: "Copy failed: " plus "disk full" gives
	       // "Copy failed: disk full"; a null message appears as "null".
	       return super.getMessage() + ((detail != null) ? detail.getMessage() : "");
	}
	
	protected Throwable detail;
}
