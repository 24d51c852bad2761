/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class InvalidUserNumberException extends Exception
{
    public InvalidUserNumberException()
    {
    }

    public InvalidUserNumberException(String msg)
    {
        super(msg);
    }
}
