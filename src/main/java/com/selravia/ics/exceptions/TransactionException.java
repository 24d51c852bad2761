/*
 * Base checked exception for NoTransactionException and NotTransactionOwnerException; optional
 * message.
 */
package com.selravia.ics.exceptions;

public class TransactionException extends Exception
{
    public TransactionException()
    {
    }

    public TransactionException(String msg)
    {
        super(msg);
    }
}
