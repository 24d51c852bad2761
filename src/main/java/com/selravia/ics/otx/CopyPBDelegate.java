package com.selravia.ics.otx;

import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.NodeTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.CopyPBQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sendengine.CloneHelper;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.AddressUtilities;

import java.sql.SQLException;

/**
 * Queues a COPYPB event for the current transaction when
 * - the sender belongs to a remote node, or
 * - the sender is a local user with a remote Control Flow service, or
 * - the document failed and was sent by a local Tradanet service user
 *   without a remote service.
 **/

public class CopyPBDelegate
{
	/**
	 * Nothing is queued for auto-forward copies or status 16; otherwise the three cases below are
	 * tried in order.
	 */
	public void copyPostBox() throws Exception
	{
	    boolean bBroadcastCopyPB = false;
	    boolean bTradanetPBList = false;
	
	    AddressReferenceTableHelper addrRef = new AddressReferenceTableHelper();
	    UsersTableHelper usersTbl = new UsersTableHelper();
	
	    SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
	    ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
	    ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();
	
	    if (userSessionData.isAutoForwardCopy())
	    {
	      return;
	    }
		else
	    {
		   // Status 16 skips every check, so no COPYPB is queued.
		   if (userSessionData.getStatusCode() != 16)
	 	   {
	      		//get user number from alias
		     	long lSenderUserNo = 0;
		     	try {  
			lSenderUserNo = addrRef.getUserNoByAddressQualifierAddrStru(userSessionData.getSender());
			int nNode = usersTbl.getUserNode(lSenderUserNo);         
			NodeTableHelper nodeTbl = new NodeTableHelper();
			if(!nodeTbl.isLocalNode(nNode))
			{
				bBroadcastCopyPB = true;	
			}									
		     } catch(SQLException sqle){}				
    	
 		     if (bBroadcastCopyPB == false)	
		     {
			     //Is this user a local user with remote service Control Flow ?
			     try
			{
				lSenderUserNo = addrRef.getUserNoByAddressQualifierAddrStru(userSessionData.getSender());
				if (usersTbl.isLocalUserWithRemoteService(lSenderUserNo))
				{
					//if the user is a COntrol Flow user, then generate a COPPB for him
					bBroadcastCopyPB = true;
			         }
		     	} catch (SQLException sqle) {}						
	      	     }
	
		   	// The third case applies only to failed documents not errored by the EDI switch, and
		   	// it uses the session's internal user number rather than the sender address.
		   	if(	bBroadcastCopyPB == false &&
		    		userSessionData.getStatusCode() != 0 &&
	   	         	!userSessionData.isErroredByEdiSwitch())
		   	{
			         	UsersTableHelper usersTableHelper = new UsersTableHelper();
		
			         	long userNo = userSession.getInternalUserNumber();
			         	int nNode = usersTableHelper.getUserNode(userNo);
		
			         	NodeTableHelper nodeTbl = new NodeTableHelper();
			         	if( usersTableHelper.isTradanetServiceUser(userNo) &&
			            	nodeTbl.isLocalNode(nNode) &&
			            	!usersTableHelper.isLocalUserWithRemoteService(userNo))
				{
			             		bBroadcastCopyPB = true;
			             		// This flag skips the ownership check below and travels with the
			             		// queued session data.
			             		bTradanetPBList = true;
				}
	 	   	}  	
	   }		
	}
	
	    if (bBroadcastCopyPB)
	    {
	      try
	      {
	    // A remote or Control Flow sender must own the sending address under the session user,
	    // otherwise the transaction gets only a warning.
	    if(!bTradanetPBList &&
	       !AddressUtilities.isOwnedAddress(userSessionData.getSender(),userSession.getUserNumber()))
	    {
		ICSLogger.warn("The sending address [" + userSessionData.getSender() + "] was not owned " +
		    "by the user number [" + userSession.getUserNumber() + "]. No COPYPB was sent for this transaction.");
	    }
	    else
	    {
		ICSUserSessionData clonedSessionData = CloneHelper.cloneUserSessionForQueueEvent();
		clonedSessionData.setTradanetPBList(bTradanetPBList);
		CopyPBQueueEvent copyPBQueueEvent = new CopyPBQueueEvent(clonedSessionData);
	
		EEEQueueManager.startEvent(EEEQueueManager.getDefaultCopyPBQueue(),copyPBQueueEvent);
	      }
	     }
	    catch(Throwable t)
	    {
	  ICSLogger.fatal("Received error during check to see if COPYPB should be generated.",t);
	  // Only the message survives in the rethrown Exception; the stack trace is in the log.
	  throw new Exception(t.getMessage());
	   }
	  }
	}
}
