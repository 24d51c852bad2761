/*
 * Checked exception exposing an rlogID field; the constructors here leave it zero.
 */
package com.selravia.ics.exceptions;

public class ReceiveException extends Exception
{
    public ReceiveException()
    {
    }

    public ReceiveException(String msg)
    {
        super(msg);
    }

    public long getRlogID()
    {
        return rlogID;
    }

    /**
     * Protected so subclasses can set it.
     */
    protected long rlogID;
}
