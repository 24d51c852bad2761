/*
 * TransactionException subtype, so a catch for TransactionException also catches it.
 */
package com.selravia.ics.exceptions;

public class NoTransactionException extends TransactionException
{
    public NoTransactionException()
    {
    }

    public NoTransactionException(String msg)
    {
        super(msg);
    }
}
