/*
 * Checked exception whose message is optional; the no-argument constructor leaves it null.
 */
package com.selravia.ics.exceptions;

public class ResourceLockedException extends Exception
{
    public ResourceLockedException()
    {
    }

    public ResourceLockedException(String msg)
    {
        super(msg);
    }
}
