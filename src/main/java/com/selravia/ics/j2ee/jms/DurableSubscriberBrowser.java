/*
 * Fetches the JMS topic durable subscribers through the JMX adapter and returns them sorted. A
 * javax.naming.CommunicationException gets one retry after the adapter is reset. Any other
 * exception, or a failure on the retry, is logged and then rethrown.
 */
package com.selravia.ics.j2ee.jms;

import com.selravia.ics.j2ee.jmx.JMXAdapterFactory;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.CommunicationException;

public class DurableSubscriberBrowser {

    public List getDurableSubscribers() throws Exception 
    {
	    List durableSubscribers = new ArrayList(); 
		try 
		{
			//Try to get JMSTopic Durable Subscribers
			durableSubscribers = JMXAdapterFactory.getInstance().getAdpater().getJMSTopicDurableSubscribers();
		}
		catch (Exception e) 
		{	
			//$JL-EXC$
			try
			{
					// Other exception types skip the retry and go straight to
					// logAndReThrowException.
					if (e instanceof javax.naming.CommunicationException)	
					{	
						//Try to get JMSTopic Durable Subscribers again after Resetting Adapater
						JMXAdapterFactory.getInstance().resetAdapter();
						durableSubscribers = JMXAdapterFactory.getInstance().getAdpater().getJMSTopicDurableSubscribers();
					}
					else
					{
						logAndReThrowException(e);
					}
			}
			catch (Exception ee)
			{
					logAndReThrowException(ee);
			}
		}

		// Sorts in place by natural ordering, so the elements must be mutually Comparable or a
		// ClassCastException is thrown.
		Collections.sort(durableSubscribers);

		return durableSubscribers;        
    }
    /**
     * Rethrows the same exception object, so callers see its original type.
     */
    private void logAndReThrowException(Exception ee) throws Exception{
    	String errormsg = "Exception occurred during DurableSubscriberBrowser getJMSTopicDurableSubscribers: " + ee.getMessage();
		ICSLogger.error(0L, "DSBROWSER", errormsg,ee);
		throw ee;}
}
