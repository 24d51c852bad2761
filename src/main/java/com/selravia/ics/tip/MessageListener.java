/*
 * Listener for messages tagged SENT, INPROGRESS, RECEIVED or DATA; onMessage may throw, and
 * failures arrive through onMessageException.
 */
package com.selravia.ics.tip;

public interface MessageListener
{
        public static int SENT        = 1;
        public static int INPROGRESS  = 2;
        public static int RECEIVED    = 3;
        public static int DATA        = 4;
        
        public void onMessage(final Message msg, int type)
                              throws Exception;

        public void onMessageException(final MessagingException ex);
}
