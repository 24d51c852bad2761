/*
 * ReportException subtype with only a no-argument constructor, so no message.
 */
package com.selravia.ics.exceptions;

public class InvalidILogException extends ReportException
{
   public InvalidILogException()
   {
      super();
   }
}
