/*
 * ReportException subtype with an optional message and a fixed serial version.
 */
package com.selravia.ics.exceptions;

public class ReportNotFoundException extends ReportException {
	
	private static final long serialVersionUID = 1L;

	public ReportNotFoundException()
	{
		super();
	}
	
	public ReportNotFoundException(String msg)
	{
		super(msg);
	}
}
