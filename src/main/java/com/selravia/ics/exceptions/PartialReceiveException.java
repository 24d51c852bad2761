/*
 * ReceiveException subtype that can also record an rlogID.
 */
package com.selravia.ics.exceptions;

public class PartialReceiveException extends ReceiveException
{
    public PartialReceiveException()
    {
    }

    public PartialReceiveException(String msg)
    {
        super(msg);
    }

    /**
     * Only this constructor sets rlogID; the other two leave it zero.
     */
    public PartialReceiveException(String msg, long rlogID)
    {
        super(msg);
        this.rlogID = rlogID;
    }
}
