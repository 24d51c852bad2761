/*
 * Checked exception that keeps its cause in its own field rather than passing it to Exception.
 */
package com.selravia.ics.exceptions;

public class ServiceException extends Exception
{
   public ServiceException()
   {
   }

   public ServiceException(String msg, Throwable ex)
   {
      super(msg);
      detail = ex;
   }

   public ServiceException(String msg)
   {
      super(msg);
   }

   @Override
   public Throwable getCause() {
      return detail;
   }

   @Override
   public String getMessage() {
      // Appends the cause's message with no separator: "Lookup failed: " plus "timeout" gives
      // "Lookup failed: timeout"; a null message appears as "null".
      return super.getMessage() + ((detail != null) ? detail.getMessage() : "");
   }

   protected Throwable detail;
}
