package com.selravia.ics.j2ee.mdb;

import com.selravia.ics.j2ee.jms.dcts.TGEventFeedEvent;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceActivator;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceActivatorHome;
import com.selravia.ics.j2ee.util.ICSLogger;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * A {@link MessageDrivenBean} for consuming TGEvent requests from the JMS Queue.
 * 
 */
public class TGEventPublishBean implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = 8761950761899742945L;
	private TGEventFeedServiceActivatorHome home = null;
	
	/**
	 * Constructor for TGEventPublishBean.
	 */
	public void ejbCreate() {
		// Looks up the service activator home once per bean instance. If the lookup fails, home
		// stays null and every onMessage call fails at create().
		InitialContext ctx = null;
		try {
			ctx = new InitialContext();
			Object h = ctx.lookup("com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceActivator");
			this.home = (TGEventFeedServiceActivatorHome) PortableRemoteObject.narrow(h,TGEventFeedServiceActivatorHome.class);
		}catch(Exception e){
			ICSLogger.error(0, "SYSTEM", "Error initializing the TGEventPublishBean.", e);
		}finally {
			// The naming context is closed whether or not the lookup succeeded. A failure while
			// closing is ignored.
			if(ctx != null){
				try {
					ctx.close();
				} catch (Exception ignore) { }
			}
		}
		
	}

	/**
	 * The remove method removes the MDB
	 *
	 */	
	public void ejbRemove() {

	}

	/**
	 * Set the associated context. The container calls this method after the instance creation.
	 * <p>
	 * This method is called with no transaction context.
	 * @param c A <code>MessageDrivenContext</code> interface for an instance of the Message-Driven Bean Class
	 */
	public void setMessageDrivenContext(MessageDrivenContext c) {
	}

	/**
	 * This is the one method of MessageListener that consumes the message from the JMS Queue, 
	 * extracts the event embedded in the message and passes it to the service activator.
	 * @param m the JMS message to be processed.
	 */
	public void onMessage(Message m) {
		
		// The cast is outside the try, so a message that is not an ObjectMessage throws out of
		// onMessage.
		ObjectMessage msg = (ObjectMessage) m;
		
		try {
			TGEventFeedEvent tgfe = (TGEventFeedEvent) msg.getObject();
			TGEventFeedServiceActivator serviceActivatorEJB = this.home.create();
			serviceActivatorEJB.process(tgfe);
			// Acknowledged only after process returns.
			m.acknowledge();
		} catch (Throwable t) {
            // Failures are printed to standard error and rethrown so the container rolls back and
            // redelivers. The message is not acknowledged.
            t.printStackTrace();
            throw new RuntimeException("Error processing the TGEvent message.", t);
		}
	}
}
