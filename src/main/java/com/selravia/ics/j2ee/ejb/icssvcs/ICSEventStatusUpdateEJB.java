/*
 * Records an acknowledgement status for an event UID in the ImageBroadcastHistoryTable and relays
 * it to each managed server listed in ManagedServersProperties. Each updateEvent overload first
 * checks whether the stored record already holds status 0 or 99. If it does, a different incoming
 * status is replaced by the stored one. updateIBHistoryRecord then writes the record, and a 'U'
 * QueueBrowserAction is serialized over a new socket to each server's QueueBrowserService port.
 * The three overloads differ only in which fields the action carries and whether one server index
 * is skipped. Each call resets the per-thread session context before any database work.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.j2ee.db.ImageBroadcastHistoryTable;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.ManagedServersProperties;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * ICSEventStatusUpdateEJB is a remote bean used to relay IB acknowledgment events
 * (successful and failure) to the managed servers hosting
 * the QueueBrowserService where the status will update.
 */
public class ICSEventStatusUpdateEJB implements SessionBean
{
    /**
     * Transient, so passivation drops it; ejbActivate rebuilds it when it is null, and each
     * updateEvent resets it before touching the database.
     */
    private transient ThreadSessionContext threadSessionContext;
	private SessionContext ctx;

	/**
	 * Restores the transient session-context helper after activation, because ejbCreate does not
	 * run again at that point.
	 */
	public void ejbActivate() throws EJBException, RemoteException
	{
		if ( threadSessionContext == null )
		{
			threadSessionContext = new ThreadSessionContext();
		}
	}

	public void ejbPassivate() throws EJBException, RemoteException
	{
	}

	public void ejbRemove() throws EJBException, RemoteException
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
		this.ctx = ctx;
	}

    public void ejbCreate()
    {
        threadSessionContext = new ThreadSessionContext();
    }

    public int updateEvent ( String sEventUID, int nStatus ) throws RemoteException
	{
		// Returns 0 on success -1 on failure

		try
		{
			// Stays 0 unless a peer send or the history update fails. A failed peer does not stop
			// the sends to the remaining servers.
			int nRetVal = 0;

			if ( sEventUID != null )
				sEventUID = sEventUID.trim();
	        threadSessionContext.resetThreadSessionContext();

	        ICSLogger.info ( "ICSEventStatusUpdateEJB: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]." );

	        try
	        {
	        	// Update the IB History record
	        	ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
	        	
	        	// hasAlreadyBeenAcknowledged loads the record into ibHistTbl, so nTrxnStatus below
	        	// is the stored value. Example: with 99 stored, an incoming 5 becomes 99 and peers
	        	// are told 99; an incoming 0 or 99 is left as it is.
	        	if ( hasAlreadyBeenAcknowledged ( sEventUID, ibHistTbl ) && ( nStatus != 0 && nStatus != 99 ) )
	        	{
		            ICSLogger.warn ( "ICSEventStatusUpdateEJB: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]. However this EventUID has already been previously acknowledged with status of ["+ibHistTbl.nTrxnStatus+"]." );
	        		nStatus = ibHistTbl.nTrxnStatus;
	        	}
	        	
	        	// Writes null info, zero delay and a false by-sender flag. If the stored status is
	        	// already 0 or 99, this call only logs and leaves the record unchanged.
	        	updateIBHistoryRecord ( sEventUID, nStatus, null, 0L, false );

	        	ManagedServersProperties managedServerProps = new ManagedServersProperties();
	        	ICSServiceProperties svcProps = new ICSServiceProperties();

	        	// Read timeout in milliseconds for peer sockets; an unset or zero property falls
	        	// back to 15000.
	        	int sockTimeOut = svcProps.getIntegerProperty("IBPeerSockTimeout");
	        	if ( sockTimeOut == 0 )
	        		sockTimeOut = 1000 * 15;

	    		// Walks the property keys "1", "2", ... and stops at the first missing key, so a
	    		// gap ends the relay: with keys 1, 2 and 4, only servers 1 and 2 are sent to. nIdx
	    		// is also used when resolving the port.
	    		for ( int nIdx = 1; true; nIdx++ )
	    		{
	    			String sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

	    			if ( sServerHost == null )
	    				break;

	    			try
	    			{
	    				QueueBrowserAction action = new QueueBrowserAction();
	                    action.setAction ( 'U' );
	                    action.setEventUIDStatus ( sEventUID, nStatus );
	
	                    // Opens a new connection per server on every call; the port is resolved
	                    // from the host, its index and the QueueBrowserService class name.
	                    Socket sock = new Socket( sServerHost, managedServerProps.getManagedServerServicePort(sServerHost,nIdx,"com.selravia.ics.j2ee.threadmanagement.QueueBrowserService") );
	                    sock.setSoTimeout ( sockTimeOut );
                        // Disables lingering, so close returns without waiting for unsent data to
                        // drain.
                        sock.setSoLinger ( false, 0 );
                        ObjectOutputStream os = new java.io.ObjectOutputStream ( sock.getOutputStream() );
                        os.writeObject ( action );
                        // Closing the object stream flushes the serialized action and closes the
                        // socket's output stream before the socket itself is closed.
                        os.close();
                        sock.close();
	    			}
	    			catch ( IOException ioe )
	    			{
				    	ICSLogger.error ( "ICSEventStatusUpdateEJB: Received exception in updateEvent call.", ioe );
				    	// Marks the whole call as failed but goes on to the next server.
				    	nRetVal = -1;
	    			}
	    		}

	        }
	        catch ( Exception e )
	        {
		    	// Catches failures from the history lookup or update, from property loading, or
		    	// from non-IO errors inside the loop. Sends already made are not undone, and any
		    	// servers not yet reached are skipped.
		    	ICSLogger.fatal ( "ICSEventStatusUpdateEJB: Received exception in updateEvent call.", e );
		    	nRetVal = -1;
	        }

	        return ( nRetVal );
		}
		catch ( Exception e )
		{
			// Reached only when something outside the inner try fails, such as the context reset;
			// only the message is kept, not the cause.
			throw new RemoteException ( e.getMessage() );
		}
	}

	/**
	 * Same flow as the two-argument form, but the additional information, delay and by-sender flag
	 * are stored in the history record and carried in the relayed action.
	 */
	public int updateEvent ( String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender ) throws RemoteException
	{
		// Returns 0 on success -1 on failure

		try
		{
			int nRetVal = 0;

			if ( sEventUID != null )
				sEventUID = sEventUID.trim();
			
			// Trimmed before it is logged, stored and relayed.
			if ( sAdditionalInformation != null )
				sAdditionalInformation = sAdditionalInformation.trim();
	        threadSessionContext.resetThreadSessionContext();

	        ICSLogger.info ( "ICSEventStatusUpdateEJB: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]  Add. Info ["+sAdditionalInformation+"]  Delay ["+lDelay+"]  Delay by Sender ["+bDelayBasedOnSender+"]" );

	        try
	        {
	        	// Update the IB History record
	        	ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
	        	
	        	// Same rule as above: a stored 0 or 99 overrides any other incoming status, while
	        	// the other fields still reach the peers unchanged.
	        	if ( hasAlreadyBeenAcknowledged ( sEventUID, ibHistTbl ) && ( nStatus != 0 && nStatus != 99 ) )
	        	{
		            ICSLogger.warn ( "ICSEventStatusUpdateEJB: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]. However this EventUID has already been previously acknowledged with status of ["+ibHistTbl.nTrxnStatus+"]." );
	        		nStatus = ibHistTbl.nTrxnStatus;
	        	}
	        	
	        	updateIBHistoryRecord ( sEventUID, nStatus, sAdditionalInformation, lDelay, bDelayBasedOnSender );

	        	ManagedServersProperties managedServerProps = new ManagedServersProperties();
	        	ICSServiceProperties svcProps = new ICSServiceProperties();

	        	int sockTimeOut = svcProps.getIntegerProperty("IBPeerSockTimeout");
	        	if ( sockTimeOut == 0 )
	        		sockTimeOut = 1000 * 15;

	    		for ( int nIdx = 1; true; nIdx++ )
	    		{
	    			String sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

	    			if ( sServerHost == null )
	    				break;

	    			try
	    			{
	    				QueueBrowserAction action = new QueueBrowserAction();
	                    action.setAction ( 'U' );
	                    action.setEventUIDStatus ( sEventUID, nStatus );
	                    action.setAdditionalInformation ( sAdditionalInformation );
	                    action.setDelay ( lDelay );
	                    action.setBasedOnSender ( bDelayBasedOnSender );
	
	                    Socket sock = new Socket( sServerHost, managedServerProps.getManagedServerServicePort(sServerHost,nIdx,"com.selravia.ics.j2ee.threadmanagement.QueueBrowserService") );
	                    sock.setSoTimeout ( sockTimeOut );
                        sock.setSoLinger ( false, 0 );
                        ObjectOutputStream os = new java.io.ObjectOutputStream ( sock.getOutputStream() );
                        os.writeObject ( action );
                        os.close();
                        sock.close();
	    			}
	    			catch ( IOException ioe )
	    			{
				    	ICSLogger.error ( "ICSEventStatusUpdateEJB: Received exception in updateEvent call.", ioe );
				    	nRetVal = -1;
	    			}
	    		}

	        }
	        catch ( Exception e )
	        {
		    	ICSLogger.fatal ( "ICSEventStatusUpdateEJB: Received exception in updateEvent call.", e );
		    	nRetVal = -1;
	        }

	        return ( nRetVal );
		}
		catch ( Exception e )
		{
			throw new RemoteException ( e.getMessage() );
		}
	}

	/**
	 * Same as the five-argument form, except that the server at index nExcludeServerID gets no
	 * relay and sAdditionalInformation is passed untrimmed.
	 */
	public int updateEvent ( String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender, int nExcludeServerID ) throws RemoteException
	{
		// Returns 0 on success -1 on failure

		try
		{
			int nRetVal = 0;

			if ( sEventUID != null )
				sEventUID = sEventUID.trim();
	        threadSessionContext.resetThreadSessionContext();

	        ICSLogger.info ( "ICSEventStatusUpdateEJB: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]  Add. Info ["+sAdditionalInformation+"]  Delay ["+lDelay+"]  Delay by Sender ["+bDelayBasedOnSender+"]" );

	        try
	        {
	        	// Update the IB History record
	        	ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
	        	
	        	if ( hasAlreadyBeenAcknowledged ( sEventUID, ibHistTbl ) && ( nStatus != 0 && nStatus != 99 ) )
	        	{
		            ICSLogger.warn ( "ICSEventStatusUpdateEJB: Received updateEvent call with parms: Event ID ["+sEventUID+"]  Status ["+nStatus+"]. However this EventUID has already been previously acknowledged with status of ["+ibHistTbl.nTrxnStatus+"]." );
	        		nStatus = ibHistTbl.nTrxnStatus;
	        	}
	        	
	        	updateIBHistoryRecord ( sEventUID, nStatus, sAdditionalInformation, lDelay, bDelayBasedOnSender );

	        	ManagedServersProperties managedServerProps = new ManagedServersProperties();
	        	ICSServiceProperties svcProps = new ICSServiceProperties();

	        	int sockTimeOut = svcProps.getIntegerProperty("IBPeerSockTimeout");
	        	if ( sockTimeOut == 0 )
	        		sockTimeOut = 1000 * 15;

	    		for ( int nIdx = 1; true; nIdx++ )
	    		{
	    			// Checked before the lookup, so the excluded index never ends the loop even if
	    			// its key is missing. Example: nExcludeServerID 2 with keys 1 and 3 sends to
	    			// servers 1 and 3.
	    			if ( nIdx == nExcludeServerID )
	    				continue;
	    			
	    			String sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

	    			if ( sServerHost == null )
	    				break;

	    			try
	    			{
	    				QueueBrowserAction action = new QueueBrowserAction();
	                    action.setAction ( 'U' );
	                    action.setEventUIDStatus ( sEventUID, nStatus );
	                    action.setAdditionalInformation ( sAdditionalInformation );
	                    action.setDelay ( lDelay );
	                    action.setBasedOnSender ( bDelayBasedOnSender );
	
	                    Socket sock = new Socket( sServerHost, managedServerProps.getManagedServerServicePort(sServerHost,nIdx,"com.selravia.ics.j2ee.threadmanagement.QueueBrowserService") );
	                    sock.setSoTimeout ( sockTimeOut );
                        sock.setSoLinger ( false, 0 );
                        ObjectOutputStream os = new java.io.ObjectOutputStream ( sock.getOutputStream() );
                        os.writeObject ( action );
                        os.close();
                        sock.close();
	    			}
	    			catch ( IOException ioe )
	    			{
				    	ICSLogger.error ( "ICSEventStatusUpdateEJB: Received exception in updateEvent call.", ioe );
				    	nRetVal = -1;
	    			}
	    		}

	        }
	        catch ( Exception e )
	        {
		    	ICSLogger.fatal ( "ICSEventStatusUpdateEJB: Received exception in updateEvent call.", e );
		    	nRetVal = -1;
	        }

	        return ( nRetVal );
		}
		catch ( Exception e )
		{
			throw new RemoteException ( e.getMessage() );
		}
	}

	/**
	 * Reloads the record by event UID into a new table object and overwrites the status, info,
	 * delay, by-sender flag and end time. A record already at 0 or 99 is never overwritten, and an
	 * unknown UID is only logged; no row is inserted.
	 */
	private void updateIBHistoryRecord ( String sEventUID, int nStatus, String sAdditionalInformation, long lDelay, boolean bDelayBasedOnSender ) throws Exception
	{
    	ImageBroadcastHistoryTable ibHistTbl = new ImageBroadcastHistoryTable();
    	if ( ibHistTbl.selectByEventUID ( sEventUID ) )
		{
    		if ( ibHistTbl.nTrxnStatus == 0 || ibHistTbl.nTrxnStatus == 99 )
    		{
        		ICSLogger.warn ( "Received IB status update for event UID ["+sEventUID+"] but that event UID had been priorly acknowledged by the service. Additional information was :"+nStatus+"|"+sAdditionalInformation+"|"+lDelay+"|"+bDelayBasedOnSender );
    			return;
    		}
    		
			// We have an entry for this event UID!
			ibHistTbl.nTrxnStatus = nStatus;
			ibHistTbl.sAdditionalInfo = sAdditionalInformation;
			ibHistTbl.lDelay = lDelay;
			ibHistTbl.bDelayBasedOnSender = bDelayBasedOnSender;
			// End time is the server's current clock at the moment of this update.
			ibHistTbl.dtTrxnEnd = new Date();
			ibHistTbl.update();
		}
    	else
    	{
    		ICSLogger.warn ( "Received IB status update for event UID ["+sEventUID+"] but that event UID was not known by the service. Additional information was :"+nStatus+"|"+sAdditionalInformation+"|"+lDelay+"|"+bDelayBasedOnSender );
    	}
	}
	
	/**
	 * True only when a record exists and its status is 0 or 99. The select fills the caller's
	 * ibHistTbl, which is how the caller reads the stored status afterward.
	 */
	private boolean hasAlreadyBeenAcknowledged ( String sEventUID, ImageBroadcastHistoryTable ibHistTbl ) throws Exception
	{
    	if ( ibHistTbl.selectByEventUID ( sEventUID ) && ( ibHistTbl.nTrxnStatus == 0 || ibHistTbl.nTrxnStatus == 99 ) )
    	{
    		return ( true );
    	}
    	else
    		return ( false );
	}

}
