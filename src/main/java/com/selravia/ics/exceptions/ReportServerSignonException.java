/*
 * ReportException subtype whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class ReportServerSignonException extends ReportException
{
	   public ReportServerSignonException(String sMessage) 
	   {
		  super(sMessage);
	   }
}
