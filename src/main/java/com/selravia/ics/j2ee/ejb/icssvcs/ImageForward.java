/*
 * Remote interface whose process call takes user session data, queue properties and an image name,
 * and returns an IBResponse.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.valueobjects.IBResponse;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ImageForward extends EJBObject {
    /**
     * @param usd
     * @param queueProperties
     * @param sImageName
     * @return IBResponse
     * @throws RemoteException
     */
    public IBResponse process
        (ICSUserSessionData usd, QueueProperties queueProperties, String sImageName)
            throws RemoteException;
}
