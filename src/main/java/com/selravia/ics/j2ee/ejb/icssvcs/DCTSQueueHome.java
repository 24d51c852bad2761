/*
 * Remote home that creates DCTSQueue beans, declaring creation and remote call failures.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DCTSQueueHome extends EJBHome
{
    public DCTSQueue create() throws CreateException, RemoteException;
}
