/*
 * Checked exception whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class RequeueException extends Exception{

public RequeueException(String sMessage) 
{
	super(sMessage);
}
}
