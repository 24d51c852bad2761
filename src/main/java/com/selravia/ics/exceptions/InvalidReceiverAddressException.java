/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class InvalidReceiverAddressException extends Exception
{
    public InvalidReceiverAddressException()
    {
    }

    public InvalidReceiverAddressException(String msg)
    {
        super(msg);
    }
}
