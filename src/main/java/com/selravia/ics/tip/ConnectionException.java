/*
 * Checked exception carrying only a message, declared by DataSource.connect.
 */
package com.selravia.ics.tip;

public class ConnectionException extends Exception 
{
    public ConnectionException(String s)
    {
        super(s);
    }
}
