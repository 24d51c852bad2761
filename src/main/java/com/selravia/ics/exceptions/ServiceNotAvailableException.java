/*
 * Checked exception whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class ServiceNotAvailableException extends Exception
{
   public ServiceNotAvailableException(String sMessage) 
   {
      super(sMessage);
   }
}
