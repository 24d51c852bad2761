/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class InvalidDeleteOptionDataException extends Exception
{
    public InvalidDeleteOptionDataException()
    {
    }

    public InvalidDeleteOptionDataException(String msg)
    {
        super(msg);
    }
}
