/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class DeleteException extends Exception
{
    public DeleteException()
    {
    }

    public DeleteException(String msg)
    {
        super(msg);
    }
}
