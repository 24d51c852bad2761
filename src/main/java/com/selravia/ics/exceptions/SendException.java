/*
 * Checked exception extended by SendFileNotPresentException; its message is optional.
 */
package com.selravia.ics.exceptions;

public class SendException extends Exception
{
    public SendException()
    {
    }

    public SendException(String msg)
    {
        super(msg);
    }
}
