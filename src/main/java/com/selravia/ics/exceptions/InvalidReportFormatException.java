/*
 * ReportException subtype with only a no-argument constructor, so no message.
 */
package com.selravia.ics.exceptions;

public class InvalidReportFormatException extends ReportException
{
   public InvalidReportFormatException()
   {
      super();
   }
}
