/*
 * Checked exception created either with no message or with a given message.
 */
package com.selravia.ics.exceptions;

public class DeliveryQueueException extends Exception
{
    public DeliveryQueueException()
    {
    }

    public DeliveryQueueException(String msg)
    {
        super(msg);
    }
}
