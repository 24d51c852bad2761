package com.selravia.ics.j2ee.jms;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Wrapper class for connections administered via JNDI
 */
class DestinationConnection 
{
	protected static final String C_MUTEX = "DestinationConnection.Mutex";
	protected static final String C_DEFAULT_JMS_QUEUE_CONN_FACT = "javax.jms.QueueConnectionFactory";
	protected static final String C_DEFAULT_JMS_TOPIC_CONN_FACT = "javax.jms.TopicConnectionFactory";

	/**
	 * Default constructor to establish administered objects
	 */
    private DestinationConnection(String sQueueConnectionFactory) throws Exception 
    {
    	// Every instance locks the same interned string, so the shared context and factory are set
    	// up once.
    	synchronized(C_MUTEX)
    	{
	        if(ctx == null)
	        	ctx = new InitialContext();
	        // The factory is looked up only once. A name passed after that lookup does not change
	        // qconFactory.
	        if(qconFactory == null)
	        {
	        	DestinationConnection.sQueueConnectionFactory = sQueueConnectionFactory;
				// A null or empty name falls back to the standard name
				// javax.jms.QueueConnectionFactory.
				if(sQueueConnectionFactory == null || sQueueConnectionFactory.length() == 0)
					qconFactory = (QueueConnectionFactory)ctx.lookup(C_DEFAULT_JMS_QUEUE_CONN_FACT);
				else
					qconFactory = (QueueConnectionFactory)ctx.lookup(sQueueConnectionFactory);
	        }
    	}
    }

	/**
	 * Close the connection
	 * 
	 * @throws Exception 
	 * 		an exception was thrown while closing the administered objects
	 */
    protected static void closeAdministeredObjects() throws Exception 
    {
        // This clears static state for every wrapper; the next constructor call creates a new
        // context and looks up the factory again.
        ctx.close();
        ctx = null;
        qconFactory = null;
    }
    
    /**
     * Closes all connection objects
     * 
     * @throws Exception 
     * 		an exception has been thrown while shutting down the destination listener object
     */
    protected void closeDestinationConnection() throws Exception 
    {
        // Objects are closed in the reverse order of creation: sender and receiver, then session,
        // then connection.
        if(qsender != null)
        	qsender.close();
        if(qreceiver != null)
        	qreceiver.close();
        if(qsession != null)
        	qsession.close();
        if(qcon != null)
        	qcon.close();
        qsender = null;
        qreceiver = null;
        qsession = null;
        qcon = null;
        queue = null;
    }

	/**
	 * Factory method for creating DestinationConnection objects
	 * 
	 * @param sQueueJndiPath
	 * 		path to the JNDI queue to read
	 * 
	 * @return
	 * 		DestinationConnection wrapper that allows access to the queue along with other wrapped
	 * 		data
	 * 
	 * @throws Exception
	 */
    protected static DestinationConnection createSender(String sQueueJndiPath) throws Exception 
    {
        DestinationConnection dc = new DestinationConnection(sQueueConnectionFactory);
        dc.qcon = qconFactory.createQueueConnection();
        dc.queue = (Queue)ctx.lookup(sQueueJndiPath);
        // The session is transacted, so sent messages are delivered only on commit and the
        // acknowledge mode is ignored.
        dc.qsession = dc.qcon.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
        dc.qsender = dc.qsession.createSender(dc.queue);
        return dc;
    }

    /**
     * 
     * @param olddc
     *    DestinationConnection wrapper of connection to an existing queue
     *    
     * @return 
     *      an DestinationConnection of a particular queue 
     *    
     * @throws Exception 
     */
    protected static DestinationConnection createSender(DestinationConnection olddc) throws Exception 
    {
        // The connection, queue and session are shared with the old wrapper and only the sender is
        // new, so closing either wrapper closes the shared session and connection.
        DestinationConnection dc = new DestinationConnection(sQueueConnectionFactory);
        dc.qcon = olddc.qcon;
        dc.queue = olddc.queue;
        dc.qsession = olddc.qsession;
        dc.qsender = dc.qsession.createSender(dc.queue);
        return dc;
    }

    /**
     * 	Creates the DestinationConnection wrapper
     */
    protected static DestinationConnection createReceiver(String sQueueJndiPath, String sMessageSelector, String sQueueConnFact) throws Exception 
    {
    	// The name is stored statically before construction, but it takes effect only if no
    	// factory has been looked up yet.
    	sQueueConnectionFactory = sQueueConnFact;
        DestinationConnection dc = new DestinationConnection(sQueueConnectionFactory);
        dc.qcon = qconFactory.createQueueConnection();
        dc.queue = (Queue)ctx.lookup(sQueueJndiPath);
        dc.qsession = dc.qcon.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
		// A null selector receives every message on the queue.
		if(sMessageSelector != null)
			dc.qreceiver = dc.qsession.createReceiver(dc.queue, sMessageSelector);
		else
			dc.qreceiver = dc.qsession.createReceiver(dc.queue);
        return dc;
    }

    protected QueueConnection getQueueConnection() { return qcon; }

    protected QueueSender getQueueSender() { return qsender; }

    protected QueueReceiver getQueueReceiver() { return qreceiver; }

	protected void setQueueReceiver(QueueReceiver qreceiver) { this.qreceiver = qreceiver; }
	
    protected QueueSession getQueueSession() { return qsession; }

    protected Queue getQueue() { return queue; }
    
	/**
	 * Static fields are shared by all wrappers; instance fields belong to one connection.
	 */
	private static String sQueueConnectionFactory = C_DEFAULT_JMS_QUEUE_CONN_FACT;
	private static QueueConnectionFactory qconFactory;
    private QueueConnection qcon;
    private Queue queue;
    private QueueSession qsession;
    private QueueSender qsender;
    private QueueReceiver qreceiver;
    private static InitialContext ctx;
}
