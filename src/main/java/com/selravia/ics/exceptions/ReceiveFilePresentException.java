/*
 * Exception meaning that a receive would overwrite files already present; the optional message,
 * passed to ReceiveException, names them.
 */
package com.selravia.ics.exceptions;

/**
 * Thrown by a receive when the file(s) it would write already exist in the user's directory.
 */
public class ReceiveFilePresentException extends ReceiveException
{
    public ReceiveFilePresentException()
    {
    }

    /**
     * @param msg names the file(s) already present
     */
    public ReceiveFilePresentException(String msg)
    {
        super(msg);
    }
}
