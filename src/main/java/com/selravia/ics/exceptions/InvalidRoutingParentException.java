/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class InvalidRoutingParentException extends Exception
{
    public InvalidRoutingParentException()
    {
    }

    public InvalidRoutingParentException(String message)
    {
        super(message);
    }
}
