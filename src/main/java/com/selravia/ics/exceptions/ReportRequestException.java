/*
 * ReportException subtype whose message is optional; without one it stays null.
 */
package com.selravia.ics.exceptions;

public class ReportRequestException extends ReportException
{
    public ReportRequestException()
    {
    }

    public ReportRequestException(String msg)
    {
        super(msg);
    }
}
