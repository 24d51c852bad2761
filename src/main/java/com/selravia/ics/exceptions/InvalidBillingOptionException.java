/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class InvalidBillingOptionException extends Exception
{
    public InvalidBillingOptionException()
    {
    }

    public InvalidBillingOptionException(String msg)
    {
        super(msg);
    }
}
