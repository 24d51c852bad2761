/*
 * Checked exception whose message is optional; the no-argument constructor leaves it null.
 */
package com.selravia.ics.exceptions;

public class ConnectionException extends Exception
{
    public ConnectionException()
    {
    }

    public ConnectionException(String msg)
    {
        super(msg);
    }
}
