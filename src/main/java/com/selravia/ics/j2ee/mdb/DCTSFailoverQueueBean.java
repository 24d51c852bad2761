package com.selravia.ics.j2ee.mdb;

import com.selravia.ics.dctsp.DCTSPDataSource;
import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * A {@link MessageDrivenBean} for consuming DCTS requests from the JMS Queue.
 * 
 */
public class DCTSFailoverQueueBean implements MessageDrivenBean, MessageListener {
	private javax.ejb.MessageDrivenContext ctx;
	
	/**
	 * Constructor for DCTSFailoverQueueBean.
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
	 * This is the one method of MessageListener that consumes the message from the JMS Queue, 
	 * extracts the sessionData embedded in the message and sends it.
	 * On errors the transaction is marked for rollback.
	 * @param m the JMS message to be processed.
	 */
	public void onMessage(Message m) {
		
		DCTSPSessionData sessionData = null;
		
		try {
			
			// The cast is inside the try, so a wrong message type is logged and rolled back like
			// any other failure.
			ObjectMessage msg = (ObjectMessage) m;
			sessionData = (DCTSPSessionData) msg.getObject();
			ICSLogger.debug(sessionData.getSessionID(), sessionData.getUserNumber(),"DCTS Failover Processor Queue Consumer MDB received JMS message. ");
			DCTSPDataSource session = new DCTSPDataSource(sessionData);
			session.send();
			// Acknowledged only after send succeeds.
			m.acknowledge();
		} catch (Throwable t) {
			// sessionData is null if reading or casting the payload failed, so the error falls
			// back to 0 and "SYSTEM".
			if (sessionData != null) {
				ICSLogger.error(sessionData.getSessionID(), sessionData.getUserNumber(),
						"DCTS Failover Processor Queue Consumer MDB failed to process the DCTS ping request due to an error during the DCTS ping process. ",
						t);
			} else {
				ICSLogger.error(0, "SYSTEM", "DCTS Failover Processor Queue Consumer MDB failed to process the DCTS ping request due to an error during the DCTS ping process. ", t);
			}
			// In a container-managed transaction this rolls back the receive, so the message can
			// be delivered again. It relies on the context stored in setMessageDrivenContext.
			this.ctx.setRollbackOnly();
		}
	}
}
