/*
 * Checked exception whose only constructor takes a message; no no-argument form exists.
 */
package com.selravia.ics.exceptions;

public class InvalidInternalUserNumberException extends Exception
{
	   public InvalidInternalUserNumberException(String sMessage) 
	   {
		  super(sMessage);
	   }
}
