package com.selravia.ics.exceptions;

/**
 * Exception to throw when a translit table does not exist.
 */
public class TranslitTableDoesNotExistException extends Exception
{
   /**
    * A message is required, and there is no cause constructor.
    */
   public TranslitTableDoesNotExistException(String sMessage) 
   {
      super(sMessage);
   }
}
