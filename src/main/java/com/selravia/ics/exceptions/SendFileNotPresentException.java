/*
 * SendException subtype, so a catch for SendException also catches it.
 */
package com.selravia.ics.exceptions;

public class SendFileNotPresentException extends SendException
{
    public SendFileNotPresentException()
    {
    }

    public SendFileNotPresentException(String msg)
    {
        super(msg);
    }
}
