/*
 * Session bean whose only business method, runReversion, hands straight to the static
 * RevertDSM.revert. The lifecycle callbacks do nothing, and the context the container supplies is
 * only stored, so the bean holds no state between calls.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean behind DSMReversion: runs the DSM reversion of RevertDSM.
 *
 * @see DSMReversionUtility
 */
public class DSMReversionEJB implements SessionBean {

	private SessionContext ctx;

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}

	public void ejbCreate() {
	}

	/**
	 * Moves every DFMAP entry into its owner's home and repoints the IC and XLOG rows (see
	 * RevertDSM.revert). A failure is logged by RevertDSM and not thrown.
	 */
	public void runReversion() throws RemoteException {
		RevertDSM.revert();
	}
}
