/*
 * Checked exception whose message is optional; without one, getMessage returns null.
 */
package com.selravia.ics.exceptions;

public class InvalidSenderAddressException extends Exception {
    public InvalidSenderAddressException()
    {
    }

    public InvalidSenderAddressException(String msg)
    {
        super(msg);
    }
}
