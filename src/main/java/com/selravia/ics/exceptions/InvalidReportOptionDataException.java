/*
 * ReportException subtype whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class InvalidReportOptionDataException extends ReportException
{
	   public InvalidReportOptionDataException(String sMessage) 
	   {
		  super(sMessage);
	   }
}
