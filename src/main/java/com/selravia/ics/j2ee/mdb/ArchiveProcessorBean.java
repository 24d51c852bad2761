package com.selravia.ics.j2ee.mdb;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * A {@link MessageDrivenBean} for consuming archiving requests from the JMS Queue.
 * 
 */
public class ArchiveProcessorBean implements MessageDrivenBean, MessageListener {
	private javax.ejb.MessageDrivenContext ctx;

	/**
	 * Constructor for ArchiveProcessorBean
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
	 * 
	 * @param c A <code>MessageDrivenContext</code> interface for an instance of the Message-Driven Bean Class
	 */
	public void setMessageDrivenContext(MessageDrivenContext c) {
		this.ctx = c;
	}

	/**
	 * This is the one method of MessageListener that consumes the message from the JMS Queue,
	 * extracts the userSession embedded in the message and acknowledges it.
	 * Errors are logged and not rethrown.
	 * 
	 * @param m the JMS message to be processed.
	 */
	public void onMessage(Message m) {
		ICSUserSession userSession = null;
		// The cast sits outside the try, so a message that is not an ObjectMessage throws out of
		// onMessage instead of being logged below.
		ObjectMessage msg = (ObjectMessage) m;
		try {
			userSession = (ICSUserSession) msg.getObject();
			ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(),
					"Archive Processor Queue Consumer MDB received JMS message. ");
			ICSServiceProperties dsProps = new ICSServiceProperties();
			// Acknowledged only after the object was read and logged.
			m.acknowledge();
		} catch (Throwable t) {
			// userSession is still null if getObject or its cast failed, so the error is logged
			// under 0 and "SYSTEM".
			if (userSession != null) {
				ICSLogger
						.error(
								userSession.getSessionID(),
								userSession.getUserNumber(),
								"Archive Processor Queue Consumer MDB failed to process the archive request due to an error during the archiving process. ",
								t);
			} else {
				ICSLogger.error(0, "SYSTEM", "Archive Processor Queue Consumer MDB failed to process the archive request due to an error during the archiving process. ", t);
			}
		}
	}
}
