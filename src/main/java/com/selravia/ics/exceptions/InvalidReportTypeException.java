/*
 * ReportException subtype with only a no-argument constructor, so no message.
 */
package com.selravia.ics.exceptions;

public class InvalidReportTypeException extends ReportException
{
   public InvalidReportTypeException() 
   {
      super();
   }
}
