/*
 * Remote home that creates ArchiveQueue beans, declaring both creation and remote call failures.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ArchiveQueueHome extends EJBHome
{
    public ArchiveQueue create() throws CreateException, RemoteException;
}
