/*
 * Checked exception created either with no message or with a given message.
 */
package com.selravia.ics.exceptions;

public class InvalidDataTypeException extends Exception
{
	   public InvalidDataTypeException()
	   {
		  super();
	   }

	   public InvalidDataTypeException(String sMessage)
	   {
		  super(sMessage);
	   }
	
}
