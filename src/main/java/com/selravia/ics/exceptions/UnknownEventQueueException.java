/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class UnknownEventQueueException extends Exception
{
    public UnknownEventQueueException()
    {
    }

    public UnknownEventQueueException(String msg)
    {
        super(msg);
    }
}
