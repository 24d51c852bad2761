/*
 * Drains two fixed remote JMS queues and re-sends their messages to the local queue of the same
 * name, once when the servlet loads and again on every GET or POST. resubmitFromQueues names the
 * queue pairs. resubmitFromQueue reads a message count through the JMX adapter, receives up to
 * that many messages in a transacted session, and hands the ObjectMessages to resubmitToQueue.
 * resubmitToQueue sends them in its own transacted session. The receiving session is committed
 * only when resubmitToQueue returns true, so a message leaves its source queue only after the send
 * side has committed. No request data is read and no response body is written.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.jmx.IJMXAdapter;
import com.selravia.ics.j2ee.jmx.JMXAdapterFactory;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This servlet performs JMS Server Reconfig related tasks for the TGE Application.
 * 
 *
 */

public class JMSReconfigServlet extends HttpServlet {

	
	/**
	 * Serialization UID.
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Overriden init method.  Performs servlet initialization tasks.
	 * 
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// Runs the drain at load time, so messages already on the remote queues are moved without
		// waiting for a request; super.init must come first so the servlet is configured before
		// any work runs.
		resubmitFromQueues();
	}
	
	/**
	 * Overriden destroy method.  Performs servlet destruction tasks.
	 * 
	 */
	public void destroy() {
		
		super.destroy();
		
	}

	/**
	 * @see javax.servlet.Servlet#getServletInfo()
	 */
	public java.lang.String getServletInfo() {
		return "Utility to perform JMS Server Reconfig related tasks for the TGE Application.";
	}
	
	/**
	 * Overriden doGet method.  Redirects to doPost().
	 * 
	 * @param req - HttpServletRequest represents the request the servlet engine
	 *              is making of the servlet
	 * @param resp - HttpServletResponse encapsulates the http output stream
	 * @see #doPost(HttpServletRequest, HttpServletResponse)
	 * 
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
				
		// GET and POST do the same work, so a plain URL hit triggers a drain.
		doPost(req, resp);
	
	} 

	/**
	 * Overriden doPost method.  Performs the servlet activity.
	 * 
	 * @param req - HttpServletRequest represents the request the servlet engine
	 *              is making of the servlet
	 * @param resp - HttpServletResponse encapsulates the http output stream
	 * 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		
		// Each request repeats the full drain of both queues in turn; nothing is read from the
		// request or written to the response.
		resubmitFromQueues();
	}

	/**
	 * Dequeues all messages from both TGE Feed Queue's (on APP1 and APP2),
	 * and re-queues them to the local TGE Feed Queue.
	 * 
	 * @see #resubmitFromQueue(String, String)
	 * 
	 */
	private void resubmitFromQueues(){

        // The two source names are the local queue name with a server suffix appended; theLocal
        // has no suffix.
        String the108 = "com.selravia.ics.j2ee.queues.TradeGridEventFeedQueue@TGJMSServer-APP1";           
        String the109 = "com.selravia.ics.j2ee.queues.TradeGridEventFeedQueue@TGJMSServer-APP2";
        String theLocal = "com.selravia.ics.j2ee.queues.TradeGridEventFeedQueue";
      	      	       
        //Dequeue from APP1 Queue, re-submit to Local Queue
        resubmitFromQueue(the108, theLocal);   
        
        //Dequeue from APP2 Queue, re-submit to Local Queue
        resubmitFromQueue(the109, theLocal);
        
	}
	
	
	/**
	 * Given a dequeue from and re-submit to queue JNDI's, dequeues all messages from the queue,
	 * and re-submits them to the other queue.
	 * 
	 * @param fromQueueJNDI JNDI of queue to dequeue from.
	 * @param toQueueJNDI JNDI of queue to re-submit to.
	 * 
	 */
	private void resubmitFromQueue(String fromQueueJNDI, String toQueueJNDI){

		Context ctx =null;
		QueueConnectionFactory qconFactory = null;
		QueueConnection qcon = null;
		Queue queue = null;
		QueueSession qsession = null;
		QueueReceiver qreceiver = null;
		int processedCount = 0;
		int toProcessedCount = 0;
		List messagesToReSubmit = new ArrayList();
		
		try {
			
		    //Get the current count of messages in the queue so as
		    //not to deque additional messages that are enqued during
		    //this operation
			IJMXAdapter adapter = JMXAdapterFactory.getInstance().getAdpater();
			// The count is read once, before receiving, and caps the receive loop; with a count of
			// 3, receive is called exactly 3 times even if more messages arrive meanwhile.
			toProcessedCount = adapter.getJMSLDQueueMessageCount(fromQueueJNDI, true);
			// A count of zero or less returns before any JNDI or JMS resource is created; the
			// finally block still runs and logs 0 dequeued.
			if(toProcessedCount <= 0)
				return;
					
			ctx = new InitialContext();
		    // The same fixed factory name is used by resubmitToQueue.
		    qconFactory = (QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory");
		    qcon = qconFactory.createQueueConnection();
		    queue = (Queue) ctx.lookup(fromQueueJNDI);
		    // transacted, so what is dequeued leaves the queue only once it is resubmitted
		    qsession = qcon
		            .createQueueSession(true, Session.SESSION_TRANSACTED);
		    qreceiver = qsession.createReceiver(queue);
		    // Under JMS, a connection delivers no messages to receivers until it is started, so
		    // this must come before the receive loop.
		    qcon.start();
		    
		    // processedCount counts receive calls, including calls that time out, so on normal
		    // exit it equals toProcessedCount.
		    for(;processedCount < toProcessedCount;processedCount++){
		    	// Waits at most 5 milliseconds and yields null on timeout.
		    	Object msg = qreceiver.receive(5);
		    	// Messages of other types are received in the same transaction but are not added
		    	// for resubmission.
		    	if(msg!=null && msg instanceof ObjectMessage){
		    		messagesToReSubmit.add(msg);
		    	}
		    }
		    
		    // An empty list still returns true, so the session commits the receives.
		    if(resubmitToQueue(messagesToReSubmit,toQueueJNDI))
		    	qsession.commit();
			
		} catch (Exception e) {
			//failures are logged; messages not committed go back to the queue when it is closed
			ICSLogger.warn(0, "JMSRCFGS", "Failed dequeuing from the queue: " + fromQueueJNDI + " - " + e);
		}finally{
			
			//LOG MESSAGES DEQUED. tell us how many you have dequed.
			ICSLogger.warn(0, "JMSRCFGS", "Dequeued " + processedCount + " messages from the queue: " + fromQueueJNDI);
			// Each close has its own try block, so a failure in one close does not skip the later
			// ones.
			if(qcon != null){
				try{ qcon.close(); } catch (Exception expignore){}
			}
			
			if(qreceiver != null){
				try{ qreceiver.close(); } catch (Exception expignore){}
			}
			
			if(qsession != null){
				try{ qsession.close(); } catch (Exception expignore){}
			}
			
			if(ctx !=null){
				try{ ctx.close();} catch(Exception expignore){}
			}
			
		}
		
	}

	/**
	 * Given a queue JNDI and a list of messages to re-submit to that server, attempts
	 * to re-submit them to that queue.
	 * 
	 * @param messages List of messages to re-submit
	 * @param queueJNDI JNDI name to use to lookup JMS queue.
	 * 
	 */
	private boolean resubmitToQueue(List messages, String queueJNDI){

		// With nothing to send, returns true without any JNDI or JMS work, so the caller still
		// commits.
		if(messages == null || messages.isEmpty())
			return true;
		
		Context ctx = null;
		QueueConnectionFactory qconFactory = null;
		QueueConnection qcon = null;
		Queue queue = null;
		QueueSession qsession = null;
		QueueSender qsender = null;
		int sentCount = 0;
		
		try {
			ctx = new InitialContext();
			qconFactory = (QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory");
			qcon = qconFactory.createQueueConnection();
			queue = (Queue) ctx.lookup(queueJNDI);
			// Transacted, so none of the sends below reach the queue until the commit.
			qsession = qcon
					.createQueueSession(true, Session.SESSION_TRANSACTED);
			qsender = qsession.createSender(queue);
			qcon.start();

			Iterator it = messages.iterator();
			while(it.hasNext()){
				// The cast relies on the caller adding only ObjectMessage instances.
				ObjectMessage msg = (ObjectMessage) it.next();
				// The received message object itself is sent, through this second session.
				qsender.send(msg);
				sentCount++;
			}
			qsession.commit();
			return true;
			
		} catch (Exception e) {
			//failures are logged here; the sends are not committed, so none is resubmitted
			ICSLogger.warn(0, "JMSRCFGS", "Failed resubmitting to the queue: " + queueJNDI + " - " + e);
			// Reset so the finally log reports 0 of N, since the uncommitted sends are not
			// delivered.
			sentCount = 0;
			return false;
		}finally{
			
			//LOG MESSAGES ENQUED. tell us how many you have enqued.
			ICSLogger.warn(0, "JMSRCFGS", "Resubmitted " + sentCount + " of " + messages.size() + " items to the queue: " + queueJNDI);
			
			// Same close pattern as in resubmitFromQueue.
			if(qcon != null){
				try{ qcon.close(); } catch (Exception expignore){}
			}
			
			if(qsender != null){
				try{ qsender.close(); } catch (Exception expignore){}
			}
			
			if(qsession != null){
				try{ qsession.close(); } catch (Exception expignore){}
			}
			
			if(ctx !=null){
				try{ ctx.close();} catch(Exception expignore){}
			}
			
		}
		
	}
	
}
