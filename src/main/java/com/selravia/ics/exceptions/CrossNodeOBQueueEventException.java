/*
 * Checked exception with the four usual constructors, each passing message and cause straight to
 * Exception, so getMessage and getCause behave as in Exception.
 */
package com.selravia.ics.exceptions;

/**
 * Exception thrown when any error occurs in OBQueueEvent processing.
 */
public class CrossNodeOBQueueEventException extends Exception {
    /**
     * Fixed serial version so serialized instances stay readable after recompiling.
     */
    private static final long serialVersionUID = 1L;

    public CrossNodeOBQueueEventException() {
        super();
    }

    public CrossNodeOBQueueEventException(String message) {
        super(message);
    }

    public CrossNodeOBQueueEventException(Throwable cause) {
        super(cause);
    }

    public CrossNodeOBQueueEventException(String message, Throwable cause) {
        super(message, cause);
    }

}
