/*
 * Hands an image-forward event to the ImageForward EJB and, when the EJB's response asks for a
 * hold with a positive delay, tells the other managed servers about it. process calls
 * processImageBroadcast, keeps the IBResponse in the inherited response field and turns it into a
 * success flag; processImageBroadcast calls broadcastDelayToPeers, which writes one
 * QueueBrowserAction per peer over a socket. The inherited queueProperties must be set before
 * process runs, because it is passed to the EJB.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.ejb.icssvcs.ImageForward;
import com.selravia.ics.j2ee.ejb.icssvcs.ImageForwardHome;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ManagedServersProperties;
import com.selravia.ics.valueobjects.IBResponse;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class ImageForwardQueueEventJob extends IBQueueEventJob {

	@Override
	public boolean process(BaseQueueEvent event) {
        // A null response means processImageBroadcast caught a Throwable, so only that case
        // reports failure; any non-null response counts as success and its code becomes the return
        // state.
        response = processImageBroadcast(event);
        if( response != null ) {
        	setReturnState(response.getResponse());
            return true;
        }
        else
            return false;
	}

	@Override
	public IBResponse processImageBroadcast(BaseQueueEvent event) {
		InitialContext ctx = null;
        try
        {
		    String sEventUID = event.getEventUID();
		
		    ICSUserSessionData userSessionData = (ICSUserSessionData)event.getSerializableObject();

		    ctx = new InitialContext();

		    // The EJB home is looked up by name through JNDI on each call, and the bean is
		    // created, used once and removed.
		    Object h = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ImageForward");
		    
			ImageForwardHome home =
				(ImageForwardHome) PortableRemoteObject.narrow(h, ImageForwardHome.class);

			ImageForward imageForwardEJB = home.create();
			IBResponse resp = imageForwardEJB.process( userSessionData, queueProperties, sEventUID);
			imageForwardEJB.remove();

            // Per the log messages, 101 is a sending-user hold, 102 a receiving-user hold and 103
            // a queue hold; peers are told only when the delay is above zero, and any other code
            // is returned unchanged.
            if( resp != null )            	
            	switch(resp.getResponse()) {
	                case 101:
	                	ICSLogger.debug(0L, "IMGFWDQU", "ImageForwardQueueEventJob: case was send user hold.");
		                if(resp.getDelay() > 0) {
		               		userSessionData.getUserSession().getUserNumber();
		                    ICSLogger.debug(0L, "IMGFWDQU", "ImageForwardQueueEventJob: User level DELAY initiated by client application. Total delay time is " + resp.getDelay()/1000 + " seconds.");
		
		                    broadcastDelayToPeers(sEventUID, resp);
		                } // if
	                    break;
	                	
	                case 102:
	                	ICSLogger.debug(0L, "IMGFWDQU", "ImageForwardQueueEventJob: case was receive user hold.");
		                if(resp.getDelay() > 0) {
		               		userSessionData.getUserSession().getUserNumber();
		                    ICSLogger.debug(0L, "IMGFWDQU", "ImageForwardQueueEventJob: Receiver user level DELAY initiated by client application. Total delay time is " + resp.getDelay()/1000 + " seconds.");
		
		                    broadcastDelayToPeers(sEventUID, resp);
		                } // if
	                	break;
	                	
	                case 103:
	                	ICSLogger.debug(0L, "IMGFWDQU", "ImageForwardQueueEventJob: case was hold queue events.");
		                if(resp.getDelay() > 0) {
		                    ICSLogger.debug(0L, "IMGFWDQU", "ImageForwardQueueEventJob: Queue level DELAY initiated by client application. Total delay time is " + resp.getDelay()/1000 + " seconds.");
		                    broadcastDelayToPeers(sEventUID, resp);
		                } // if
	                	break;
	                default:
	                	break;
            	}
            // The response is returned even if it is null or has an unlisted code; process decides
            // success only on null.
            return resp;
        } // try
        catch(Throwable t){
            ICSLogger.error("Error occurred during the process method of the ImageForwardQueueEventJob.", t);
            return null;
        } // catch
        finally {
            // Runs on both paths; ctx is still null if the InitialContext constructor failed.
            closeContext(ctx);
	}

	} // processImageBroadcast
	
    /**
     * Server IDs are tried from 1 upward, skipping this server's own ID, until one has no host
     * entry. For example, with own ID 2 and hosts listed for 1, 2 and 3, actions go to 1 and 3 and
     * the loop stops at 4. A missing or non-numeric ICSManagedServerID makes parseInt throw, which
     * the outer catch logs, so nothing is sent.
     */
    protected void broadcastDelayToPeers(String sEventUID, IBResponse resp) {
        try {
            ManagedServersProperties managedServerProps = new ManagedServersProperties();
            String sManagedServerID = System.getProperty("ICSManagedServerID");
            int nManagedServerID = Integer.parseInt(sManagedServerID);

            for (int nIdx = 1; ; nIdx++) {
                if (nIdx != nManagedServerID) {
                    String sServerHost = managedServerProps.getProperty(Integer.toString(nIdx));

                    if (sServerHost == null)
                        break;

                    try {
                        Socket sock;
                        ObjectOutputStream os;

                        // Action 'U' carries the same values updateEvent takes: event UID, status
                        // code, message, delay, and a sender-based flag that is true only for code
                        // 101.
                        QueueBrowserAction action = new QueueBrowserAction();
                        action.setAction('U');
                        action.setEventUIDStatus(sEventUID, resp.getResponse());
                        action.setAdditionalInformation(resp.getMessage());
                        action.setDelay(resp.getDelay());
                        action.setBasedOnSender((resp.getResponse() == 101));

                        // A new connection is opened per peer, on the port looked up for that
                        // host, index and service name.
                        sock = new Socket(sServerHost, managedServerProps.getManagedServerServicePort(sServerHost, nIdx, "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService"));
                        os = new ObjectOutputStream(sock.getOutputStream());
                        os.writeObject(action);
                        os.close();
                        sock.close();
                    }

                    // In the case of all IO exceptions, log this occurrence.
                    catch(IOException ioe) {
                        ICSLogger.fatal("ICSEventStatusUpdateEJB: Received exception in updateEvent call.", ioe);
                    }
                }
            }
        }
        catch(Exception e) {
            ICSLogger.error("Error occurred during the broadcastDelayToPeers method of the ImageForwardQueueEventJob.", e);
        }
    }

} // ImageForwardQueueEventJob
