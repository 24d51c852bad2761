/*
 * ReceiveException subtype; neither constructor sets rlogID, so getRlogID returns zero.
 */
package com.selravia.ics.exceptions;

public class InvalidReceiveOptionDataException extends ReceiveException
{
    public InvalidReceiveOptionDataException()
    {
    }

    public InvalidReceiveOptionDataException(String msg)
    {
        super(msg);
    }
}
