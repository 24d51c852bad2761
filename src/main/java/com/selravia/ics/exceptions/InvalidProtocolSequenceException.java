/*
 * Checked exception whose only constructor takes a message; no no-argument form exists.
 */
package com.selravia.ics.exceptions;

public class InvalidProtocolSequenceException extends Exception
{
   public InvalidProtocolSequenceException(String sMessage)
   {
      super(sMessage);
   }
}
