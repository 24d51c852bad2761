/*
 * Publishes text messages to one JMS topic through a pool of reusable elements. Each element holds
 * its own topic connection, session and persistent publisher, built from JNDI lookups with the six
 * settings given to the constructor. publish borrows an element through get, which takes the first
 * idle one or builds a new one, sends the message, and puts the element back at the end of the
 * idle list. The list's lock also guards the closed flag, so an element handed back after close is
 * shut down instead of pooled. A connection error makes the element drop itself from the list and
 * close.
 */
package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TGEventFeedTopicPublisherPool
{
	/**
	 * These values are copied into the JNDI environment each time a new pool element is built, not
	 * just once.
	 */
	private String initialContextFactory;
	private String providerUrl;
	private String securityPrincipal;
	private String securityCredentials;
	private String topicConnectionFactoryJNDIName;
	private String topicJNDIName;
	
	
	/* This is the TopicPublisher that is maintained in the pool */
	private class TGEventFeedTopicPublisherPoolElt implements ExceptionListener
	{
		Context ctx;
		TopicConnectionFactory tcf;
		TopicConnection tc;
		TopicSession tsession;
		TopicPublisher tpublisher;
		Topic topic;
		
		/**
		 * Opens a fresh InitialContext, looks up the connection factory, and opens the connection,
		 * a non-transacted auto-acknowledge session and the publisher, in that order; if any step
		 * throws, ok stays false and close releases whatever was already opened before the
		 * exception propagates.
		 */
		TGEventFeedTopicPublisherPoolElt() throws NamingException, JMSException
		{
			Context ctx=null;
			boolean ok=false;
			try
			{
				Properties prop=new Properties();
				prop.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
				prop.put(Context.PROVIDER_URL, providerUrl);
				prop.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
				prop.put(Context.SECURITY_CREDENTIALS, securityCredentials);
	
				ctx=new InitialContext(prop);
				
				tcf=(TopicConnectionFactory)ctx.lookup(topicConnectionFactoryJNDIName);
				tc=tcf.createTopicConnection();
	
				tsession=tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic=(Topic)ctx.lookup(topicJNDIName);
				
				tpublisher=tsession.createPublisher(topic);
				tpublisher.setDeliveryMode(DeliveryMode.PERSISTENT);
				ok=true;
			}
			finally
			{
				if(!ok)
				{
					close();
				}
				// The naming context is needed only for the two lookups, so it is closed on
				// success and on failure alike; a close error is swallowed so it cannot replace
				// the original exception.
				if(ctx!=null)
				{
					try
					{
						ctx.close();
					}
					catch(Exception ignore)
					{
					}
				}
			}
		}
		
		/**
	* This is a callback that a Connection will call if any JMSException occurs for the Connection.
		* The element is removed from the pool and closed.
	*/
	
	public void onException(JMSException e)
	{
		ICSLogger.error("JMS Exception occurred on TGEventFeedTopicPublisherPoolElt: " + e.getMessage(), e);		
		e.printStackTrace();
		// Taking the element off the idle list before closing it keeps get from handing out an
		// element whose connection is being shut down.
		remove(this);
		close();
	}
	
	/**
	*
	* Call this method to close a pool element.
	*/
	
	void close()
	{
		// Close the Topic Publisher
		if(tpublisher!=null)
		{
			// Each resource is closed in its own try, so a failure on one still lets the next be
			// released; the order runs from publisher through session to connection, innermost
			// first.
			try
			{
				tpublisher.close();
			}
			catch(Exception ignore)
			{
			}
		}
		
		// Close the TopicSession
		if(tsession!=null)
		{
			try
			{
				tsession.close();
			}
			catch(Exception ignore)
			{
			}
		}
		
		// Close the TopicConnection
		if(tc!=null)
		{
			try
			{
				tc.close();
			}
			catch(Exception ignore)
			{
			}
		}
	}
	}
	
	/**
	 * Blocked so that every pool has the JNDI settings that element construction reads.
	 */
	private TGEventFeedTopicPublisherPool()
	{
		// Private constructor.
	}
	
	/**
	 * Only stores the settings; no JNDI or JMS work happens until the first publish calls get.
	 */
	public TGEventFeedTopicPublisherPool(
		String initialContextFactory, 
		String providerUrl,
		String securityPrincipal,
		String securityCredentials,
		String topicConnectionFactoryJNDIName,
		String topicJNDIName)
	{
		this.initialContextFactory=initialContextFactory;
		this.providerUrl=providerUrl;
		this.securityPrincipal=securityPrincipal;
		this.securityCredentials=securityCredentials;
		this.topicConnectionFactoryJNDIName=topicConnectionFactoryJNDIName;
		this.topicJNDIName=topicJNDIName;
	}
	
	/**
	 * Holds idle elements only, because borrowed elements are removed while in use; its monitor
	 * also guards closed.
	 */
	private LinkedList publishers=new LinkedList();
	
	/**
	 * Returns the oldest idle element, or builds a new one outside the lock so that slow JNDI and
	 * connection setup does not block other threads. The pool has no size limit: each concurrent
	 * publish that finds no idle element opens another connection.
	 */
	private TGEventFeedTopicPublisherPoolElt get() throws JMSException, NamingException
	{
		TGEventFeedTopicPublisherPoolElt tgeftpspe;
		
		synchronized(publishers)
		{
			if(publishers.size()>0)
			{
				return (TGEventFeedTopicPublisherPoolElt)publishers.removeFirst();
			}
			else
			{
				tgeftpspe=null;
			}
		}
		
		try
		{
			tgeftpspe=new TGEventFeedTopicPublisherPoolElt();
			// Registering the element as its connection's exception listener lets a broken
			// connection remove and close that element.
			tgeftpspe.tc.setExceptionListener(tgeftpspe);
			return tgeftpspe;
		}
		catch(JMSException je)
		{
			if(tgeftpspe!=null)
			{
				tgeftpspe.close();
			}
			
			throw je;
		}
		catch(NamingException ne)
		{
			if(tgeftpspe!=null)
			{
				tgeftpspe.close();
			}
			
			throw ne;
		}
	}
	
	/**
	 * Removing an element that is not in the list, such as one on loan, leaves the list unchanged.
	 */
	private void remove(TGEventFeedTopicPublisherPoolElt tgefpqspe)
	{
		synchronized(publishers)
		{
			publishers.remove(tgefpqspe);
		}
	}
	
	/**
	* timeToLive must be in milliseconds.
	*/
	
	public void publish(String eventCategory, String theDoc, Map metaInfo, int timeToLive) throws Exception
	{
		// Borrowing gives each concurrent caller its own session, since a JMS session is meant for
		// one thread at a time.
		TGEventFeedTopicPublisherPoolElt tgefptppe=get();
		
		if(tgefptppe!=null)
		{
			try
			{
				// Send the message on the TopicPublisher
			
				TextMessage msg=tgefptppe.tsession.createTextMessage();
			
				// Add the document
			
				msg.setText(theDoc);
				// Add the mandatory properties
			
				msg.setStringProperty("EventCategory", eventCategory);
				// All messages from this pool will go to the same topic
				// Therefore, the eventtype can be a default value
				msg.setStringProperty("EventType", "eventType");
				msg.setIntProperty("Tries", 1);
				msg.setStringProperty("SenderUser", (String)metaInfo.get("SenderUser"));
				msg.setStringProperty("ReceiverUser", (String)metaInfo.get("ReceiverUser"));
				// SenderUserNo and ReceiverUserNo must be Long entries in metaInfo: a missing
				// entry throws NullPointerException and another type throws ClassCastException,
				// and the catch below handles both like any send failure.
				msg.setLongProperty("SenderUserNo", ((Long)metaInfo.get("SenderUserNo")).longValue());
				msg.setLongProperty("ReceiverUserNo", ((Long)metaInfo.get("ReceiverUserNo")).longValue());
			
				// Add the optional properties
				String sTmp = (String)metaInfo.get("SERVICEENDPOINT");
				// The endpoint property is set only when present, so receivers see it absent
				// rather than null.
				if(sTmp != null)
						msg.setStringProperty("SERVICEENDPOINT", sTmp);
			
				tgefptppe.tpublisher.setDeliveryMode(DeliveryMode.PERSISTENT);
				
				// Priority 3 is on the JMS 0 to 9 scale, one below the default of 4; timeToLive is
				// in milliseconds and 0 means the message never expires, so 60000 lets it expire
				// one minute after sending.
				tgefptppe.tpublisher.publish(msg, Message.DEFAULT_DELIVERY_MODE, 3, timeToLive);
			}
			catch(Exception e)
			{
	     			ICSLogger.error("Exception occurred while publishing TG EventFeed Message: " + e.getMessage(), e);
				// A failed element is closed and not returned, so its possibly broken connection
				// is not reused; the next get builds a new one.
				tgefptppe.close();
				
				throw e;
			}
			
			boolean isClosed=false;
			
			// Checking closed under the same lock that close uses means the element either joins
			// the list before close empties it or is seen as closed here, so it is never left open
			// inside a closed pool.
			synchronized(publishers)
			{
				if(closed==true)
				{
					isClosed=true;
				}
				else
				{
					// Elements are added at the end while get takes from the front, so idle
					// elements are reused in turn.
					publishers.add(tgefptppe);
				}
			}
			
			if(isClosed==true)
			{
				tgefptppe.close();
			}
		}
		else
		{
			Exception e = new Exception("Unable to get TGEventFeedTopicPublisherPoolElt instance from TGEventFeedTopicPublisherPool");
			
			ICSLogger.error("JMS Exception occurred on TGEventFeedTopicPublisherPoolElt: " + e.getMessage(), e);
			
			throw e;
		}
	}
	
	/**
	 * Set once by close and never reset; a closed pool still builds elements in get and still
	 * publishes, but closes each element after its send.
	 */
	private boolean closed=false;
	
	/**
	 * A second call returns at once; only idle elements are closed here, and borrowed ones are
	 * closed when publish hands them back.
	 */
	public void close()
	{
		synchronized(publishers)
		{
			if(closed==true)
			{
				return;
			}
			
			closed=true;
			
			while(publishers.size()!=0)
			{
				((TGEventFeedTopicPublisherPoolElt)publishers.removeFirst()).close();
			}
			
			publishers.clear();
		}
	}
}
