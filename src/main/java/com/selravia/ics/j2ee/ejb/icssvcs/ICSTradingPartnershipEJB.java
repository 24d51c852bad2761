/*
 * Answers remote checks of whether a sender address may trade with a receiver address.
 * checkPartnership splits each address into an address part and a qualifier part. It passes those
 * four parts, plus two empty strings, to the shared TradingAuthority instance and returns its
 * TradeAuthorization unchanged. Any failure, checked or not, is logged and rethrown as a
 * RemoteException that names both addresses.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.tp.TradeAuthorization;
import com.selravia.ics.tp.TradingAuthority;
import com.selravia.ics.util.AddressUtilities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session Bean that checks the trading relationship between two addresses.
 *
 */
public class ICSTradingPartnershipEJB
implements SessionBean {
    private SessionContext sessionContext;
    /**
     * Created in ejbCreate and used at the start of every checkPartnership call, so that call
     * needs ejbCreate to have run first.
     */
    private ThreadSessionContext threadSessionContext;
    
    public ICSTradingPartnershipEJB() {
    	super();
    }
    public void ejbActivate() throws EJBException,
        java.rmi.RemoteException {
    }
    public void ejbPassivate() throws EJBException,
        java.rmi.RemoteException {
    }
    public void ejbRemove() throws EJBException,
        java.rmi.RemoteException {
    }
    public void setSessionContext(SessionContext sc) throws EJBException,
        java.rmi.RemoteException {
        sessionContext = sc;
    }
    public void ejbCreate() {
    	threadSessionContext = new ThreadSessionContext();
    }
    public TradeAuthorization checkPartnership
        (String sSenderAddress, String sReceiveAddress)
        throws RemoteException {
        // Obtained outside the try, so a failure here is neither logged nor wrapped by the catch
        // below.
        TradingAuthority tradingAuthority = TradingAuthority.getInstance();
        TradeAuthorization ta = null;
        try {
        	threadSessionContext.setThreadSessionContext(null);
            ICSLogger.debug
                ("Received external call to check relationship for sender [" +
                    sSenderAddress + "] receiver [" + sReceiveAddress + "]");
            // splitAddress fills these buffers as output parameters; they start empty, so only its
            // output is used.
            StringBuffer strbufSenderAddr = new StringBuffer();
            StringBuffer strbufSenderQual = new StringBuffer();
            StringBuffer strbufReceiverAddr = new StringBuffer();
            StringBuffer strbufReceiverQual = new StringBuffer();
            AddressUtilities.splitAddress(sSenderAddress,
                    strbufSenderAddr, strbufSenderQual);
            AddressUtilities.splitAddress(sReceiveAddress,
                    strbufReceiverAddr, strbufReceiverQual);
            ta = tradingAuthority.authorizeTrade
                (strbufSenderAddr.toString(), strbufSenderQual.toString(),
                 strbufReceiverAddr.toString(), strbufReceiverQual.toString(), "", "");
            ICSLogger.debug("Completed external call to check relationship for sender [" +
                sSenderAddress + "] receiver [" + sReceiveAddress + "]");
        }
        catch(Throwable t) {
            // Catches Throwable, so runtime errors also reach the remote caller as a
            // RemoteException, with the original kept as the cause.
            ICSLogger.error("Failed to complete call to check relationship for sender [" + sSenderAddress + "] receiver [" + sReceiveAddress + "]");
            throw new RemoteException("Failed to complete call to check relationship for sender [" + sSenderAddress + "] receiver [" + sReceiveAddress + "]", t);
        }
        // Whatever authorizeTrade returned; no failure path reaches this return.
        return ta;
    }
}
