/*
 * Checked exception whose message is optional; the no-argument constructor leaves it null.
 */
package com.selravia.ics.exceptions;

public class NoLockException extends Exception
{
    public NoLockException()
    {
    }

    public NoLockException(String s)
    {
        super(s);
    }
}
