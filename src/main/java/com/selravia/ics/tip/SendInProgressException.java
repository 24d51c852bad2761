/*
 * A checked exception, with or without a message, that carries no extra state.
 */
package com.selravia.ics.tip;

public class SendInProgressException extends Exception {

    public SendInProgressException() {
        super();
    }

    public SendInProgressException(String sMessage) {
        super(sMessage);
    }
}
