/*
 * Checked exception with no-argument, message, cause and message-plus-cause constructors, each
 * passing its arguments unchanged to Exception, so the standard cause chaining applies.
 */
package com.selravia.ics.exceptions;

public class InvalidTransliterationDataException extends Exception
{
    public InvalidTransliterationDataException()
    {
    }

    public InvalidTransliterationDataException(String message)
    {
        super(message);
    }

    public InvalidTransliterationDataException(Throwable cause)
    {
        super(cause);
    }

    public InvalidTransliterationDataException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
