/*
 * TransactionException subtype, so a catch for TransactionException also catches it.
 */
package com.selravia.ics.exceptions;

public class NotTransactionOwnerException extends TransactionException
{
    public NotTransactionOwnerException()
    {
    }

    public NotTransactionOwnerException(String msg)
    {
        super(msg);
    }
}
