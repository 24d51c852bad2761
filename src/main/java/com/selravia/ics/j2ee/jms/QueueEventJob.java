package com.selravia.ics.j2ee.jms;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Base class for the concrete event job classes that process an event taken
 * off an ICS queue.
 */

public abstract class QueueEventJob {
	protected QueueProperties queueProperties = null;
	/**
	 * Stays -1 until a subclass calls setReturnState, so getReturnState returns -1 for a job that
	 * never set a state.
	 */
	protected int nReturnState = -1;

	/**
	 * This method should be implemented by the concrete classes for the queue
	 * job
	 */
	public abstract boolean process(BaseQueueEvent event);

	/**
	 * Method contains an instance reference to the queue attributes for the
	 * applicable queue job
	 * 
	 * @param cfg
	 *            <code>QueueProperties</code> object reference
	 */
	public void setQueueProperties(QueueProperties cfg) {
		queueProperties = cfg;
	}

	/**
	 * Method sets the return state of the event job
	 * 
	 * @param nState
	 *            <code>int</code> value
	 */
	protected void setReturnState(int nState) {
		nReturnState = nState;
	}

	/**
	 * Method gets the return state of the event job
	 * 
	 * @return <code>int</code> value
	 */
	public int getReturnState() {
		return nReturnState;
	}

	/**
	 * Close a naming context, ignoring any naming errors
	 * 
	 * @param ctx
	 *            <code>javax.naming.Context</code> reference
	 */
	protected void closeContext(Context ctx) {    
		try {
			// A null context is skipped and a NamingException from close is dropped, so this can
			// be called from cleanup code without its own try block.
			if (ctx != null)
				ctx.close();
		} catch (NamingException namingException) {
		}

	}

}
