/*
 * Checked messaging failure with an optional numeric error code, -1 unless given, and an optional
 * root cause; each constructor sets at most one of the two, so the other keeps its default.
 */
package com.selravia.ics.tip;

public class MessagingException extends Exception
{
        private int nErrorCode = -1;
        private Exception rootCause;

        public MessagingException(String message)
        {
            super(message);
        }

        public MessagingException(String message, int nErrorCode)
        {
            super(message);
            this.nErrorCode = nErrorCode;
        }

        public MessagingException(String message, Exception rootCause)
        {
            super(message);
            this.rootCause = rootCause;
        }

        public int getErrorCode()
        {
            return (nErrorCode);
        }

        public Exception getRootCause()
        {
            return (rootCause);
        }
}
