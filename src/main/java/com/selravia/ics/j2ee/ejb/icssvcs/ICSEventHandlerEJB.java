package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.FailedCopyPBForwardException;
import com.selravia.ics.exceptions.InvalidCopyPBException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.otx.OTXDataSource;
import com.selravia.ics.valueobjects.CopyPBEventTO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This remote Enterprise Bean provides a method for processing
 * internal COPYPB events.
 */
public class ICSEventHandlerEJB implements SessionBean {

	/**
	 * Created in ejbCreate. processEvent clears it at the start of every call.
	 */
	private ThreadSessionContext threadSessionContext;

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext arg0) throws EJBException,
			RemoteException {
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

            public void ejbCreate() {
		threadSessionContext = new ThreadSessionContext();
            }

            /**
             * Processes a COPYPB event object.
             */
            public void processEvent( CopyPBEventTO copyPBEventTO ) 
            throws FailedCopyPBForwardException, InvalidCopyPBException, java.rmi.RemoteException {
                
                String logMsg = "Failed to forward COPYPB. Stack trace follows.";
                OTXDataSource otxDS = null;
                
                
                // InvalidCopyPBException and FailedCopyPBForwardException are logged and rethrown
                // unchanged. Any other exception closes the data source and is wrapped in
                // FailedCopyPBForwardException.
                try {
                    
                    // Reset the thread's session context to null
                    threadSessionContext.setThreadSessionContext(null);
                    
                    // First thing we should do is determine who the receiver is
                    // against our address reference table so we know who to
                    // forward the COPYPB event to.

                    long receiverUserNo = 0;
                    // A failed receiver lookup is only logged. receiverUserNo then stays 0, and
                    // the forward is still attempted with that value.
                    try {
                        AddressReferenceTableHelper addrRefTblHlpr = new AddressReferenceTableHelper();
                        receiverUserNo = addrRefTblHlpr.getUserNoByAddressQualifierAddrStru( copyPBEventTO.getReceiverAddress() );
                    } catch (Exception e) {
                        ICSLogger.warn("Failed to determine receiver's E/S node for COPYPB", e );
                    }
                    
                    // Forward the COPYPB event to the receiver
                    otxDS = new OTXDataSource( receiverUserNo );
                    otxDS.connect();
                    otxDS.sendCopyPB( copyPBEventTO );
                    otxDS.close();
                    
                } catch ( InvalidCopyPBException icopypbe ) {
                    ICSLogger.error( logMsg, icopypbe );
                    otxDS.close();
                    throw icopypbe;
                } catch ( FailedCopyPBForwardException fcopypbe ) {
                    ICSLogger.error( logMsg, fcopypbe );
                    otxDS.close();
                    throw fcopypbe;
                } catch ( Exception e ) {
                    ICSLogger.error( logMsg, e );
                    try {
                        // otxDS is still null if the failure came before it was constructed.
                        // Errors from close are swallowed so that the wrapped exception is always
                        // the one thrown.
                        if ( otxDS != null)
                            otxDS.close();
                    } catch ( Throwable t ) {}
                    throw new FailedCopyPBForwardException( "Failed to process COPYPB.", e );
                } 
                
                // Try to update the IC record to make it reflect the fact that its been received.
                // Failures here are only logged.
                try {

                    // Runs only after a successful forward. Failures here are logged and never
                    // reach the caller.
                    ICTable icTbl = new ICTable();
                    // If no IC record matches the service reference, nothing is updated and no
                    // error is raised.
                    if ( icTbl.selectByInternalServiceRef( copyPBEventTO.getServiceReference() ) ) {
                        icTbl.cStatus = 'P';
                        // Both received dates are set to the event's own timestamp, not to the
                        // current time.
                        icTbl.dtReceived = copyPBEventTO.getDateTime();
                        icTbl.dtFirstReceived = copyPBEventTO.getDateTime();
                        icTbl.update();
                    }
                    
                } catch ( Exception e ) {
                    ICSLogger.error("Failed to update IC record for COPYPB event.", e );
                } 
                
                ICSLogger.debug("COPYPB forwarded successfully by ICSEventHandler.");
                
            }
}
