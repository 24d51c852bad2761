/*
 * Base checked exception that several exceptions in this package extend.
 */
package com.selravia.ics.exceptions;

public class ReportException extends Exception
{
    public ReportException()
    {
    }

    public ReportException(String msg)
    {
        super(msg);
    }
}
