/*
 * ReportException subtype whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class ReportServiceNotAvailableException extends ReportException
{
	   public ReportServiceNotAvailableException(String sMessage) 
	   {
		  super(sMessage);
	   }
}
