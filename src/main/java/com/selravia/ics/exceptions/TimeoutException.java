/*
 * Checked exception separate from java.util.concurrent.TimeoutException; its message is optional.
 */
package com.selravia.ics.exceptions;

public class TimeoutException extends Exception
{
    public TimeoutException()
    {
    }

    public TimeoutException(String s)
    {
        super(s);
    }
}
