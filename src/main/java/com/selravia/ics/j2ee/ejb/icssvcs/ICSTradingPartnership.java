package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.tp.TradeAuthorization;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * ICS Trading Partership
 *
 */
public interface ICSTradingPartnership
extends EJBObject
{
    /**
     *
     * @param sSenderAddress
     * @param sReceiverAddress
     * @return the trade authorization for the two addresses
     * @throws RemoteException
     */
    public TradeAuthorization checkPartnership
        (String sSenderAddress, String sReceiverAddress) throws RemoteException;
}
