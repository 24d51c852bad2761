/*
 * Checked exception whose only constructor requires a message argument.
 */
package com.selravia.ics.exceptions;

public class UserAuthenticationException extends Exception
{
    public UserAuthenticationException(String sMessage)
    {
        super(sMessage);
    }
}
