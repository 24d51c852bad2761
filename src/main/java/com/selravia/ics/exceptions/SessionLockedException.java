/*
 * Checked exception whose message is optional; the no-argument constructor leaves it null.
 */
package com.selravia.ics.exceptions;

public class SessionLockedException extends Exception
{
    public SessionLockedException()
    {
    }

    public SessionLockedException(String msg)
    {
        super(msg);
    }
}
