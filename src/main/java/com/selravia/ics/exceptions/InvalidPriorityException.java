/*
 * Checked exception whose message is optional; the no-argument constructor leaves it null.
 */
package com.selravia.ics.exceptions;

public class InvalidPriorityException extends Exception
{
    public InvalidPriorityException()
    {
    }

    public InvalidPriorityException(String msg)
    {
        super(msg);
    }
}
