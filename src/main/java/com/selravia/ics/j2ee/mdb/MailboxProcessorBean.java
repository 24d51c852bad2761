package com.selravia.ics.j2ee.mdb;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * MailboxProcessorBean is a Message Driven Bean.  This is 
 * the JMS client for receiving messages out of the JMS queue.
 */
public class MailboxProcessorBean implements MessageDrivenBean, MessageListener {
	private javax.ejb.MessageDrivenContext ctx;


	/**
	 * Constructor for MailboxProcessorBean
	 */
	public void ejbCreate() {
	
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
	 * The enterprise Bean instance should store the reference to the context object in an instance variable.
	 * <p>
	 * This method is called with no transaction context.
	 * @param c A <code>MessageDrivenContext</code> interface for an instance of the Message-Driven Bean Class
	 */
	public void setMessageDrivenContext(MessageDrivenContext c) {
        this.ctx = c;
	}


	/**
	 * This is the one method of MessageListener.
	 * @param m
	 */
	public void onMessage(Message m) {
		ICSUserSession userSession = null;
		ObjectMessage msg = null;
		try {
			// The cast is inside the try, so a wrong message type is caught and logged.
			msg = (ObjectMessage) m;
			userSession = (ICSUserSession) msg.getObject();
			ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(),"Mailbox Processor Queue Consumer MDB received JMS message. ");
			m.acknowledge();
		} catch (Exception e) {
			// userSession is null when reading the payload failed, so the error is logged under 0
			// and "SYSTEM".
			if (userSession != null) {
				ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(), "MailboxProcessor Queue Consumer MDB failed to consume the send message.", e);
			} else {
				ICSLogger.fatal(0, "SYSTEM", "MailboxProcessor Queue Consumer MDB failed to consume the send message.", e);
			}
		}
	}

}
