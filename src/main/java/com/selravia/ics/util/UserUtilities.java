/*
 * Looks up the storage location code for a user from that user's EEEUSERS row, either for the
 * session user or for the receiver held in the session data. The no-argument getStorageLocation
 * takes the user number from the session context and hands it to the String overload, which maps
 * it to the internal number and selects the row. getReceiverStorageLocation resolves the receiver
 * through the address reference table instead. Every failure is logged at warn level and the
 * method returns "I" rather than throwing.
 */
package com.selravia.ics.util;

import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.AddressReferenceTableHelper;
import com.selravia.ics.j2ee.db.EEEUsersTable;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import java.sql.SQLException;

public class UserUtilities
{
	
	/*******************************************************************************
	* @return <code>String</code> the location in which files need to be stored for the session user i.e 'B' or 'I'
	******************************************************************************/
	public String getStorageLocation()
	{       
		// Each call builds the session context afresh, so the result follows whichever user the
		// factory reports for the current session.
		SessionContextFactory sessionCtxFact        = SessionContextFactory.getInstance();
		ICSUserSession icsUserSession				= sessionCtxFact.createICSUserSessionContext();
		String 	sUserNumber							= icsUserSession.getUserNumber();
		return getStorageLocation(sUserNumber);
	}
	/*******************************************************************************
	* @param sUserNumber user number who's EEEUSERS storage location needs to be found out
	* @return <code>String</code> the location in which files need to be stored i.e 'B' or 'I'
	******************************************************************************/
	public String getStorageLocation(String sUserNumber)
	{       
	    long lUserNumber								= 0;
	    UsersTableHelper userHelper						= null;
	    EEEUsersTable eeeUserHelper						= null;
		// "I" is returned whenever any step below throws, so callers get a location even when the
		// user or the row is missing.
		String storageLocation							= "I"; // default when something goes wrong.

		try 
		{
			userHelper = new UsersTableHelper();
			// The EEEUSERS select is keyed by the internal long number, not by the external user
			// number string passed in.
			lUserNumber = userHelper.getInternalUserNumber( sUserNumber );
			eeeUserHelper = new EEEUsersTable();
			eeeUserHelper.select( lUserNumber );
			// The value is taken as-is from the field filled by select; it is not checked against
			// "B" or "I" here.
			storageLocation = eeeUserHelper.sStorageLocation;
		}
		catch (SQLException sqlExp)
		{
            // The specific catches come before Exception only to give distinct log text; every
            // branch falls through to return the current storageLocation.
            ICSLogger.warn("UserUtilities.getStorageLocation - SQLException occured: [" + sUserNumber +
                "] while trying to get EEEUSERS storagelocation ", sqlExp);
		}
		catch (UserAuthenticationException exp)
		{
            ICSLogger.warn("UserUtilities.getStorageLocation - UserAuthenticationException occured: [" + sUserNumber +
                "] while trying to get EEEUSERS storagelocation ", exp);
		} 
		catch (Exception e)
		{
            ICSLogger.warn("UserUtilities.getStorageLocation - Exception occured: [" + sUserNumber +
                "] while trying to get EEEUSERS storagelocation ", e);
		} 
		
		return storageLocation;
	}

	/*******************************************************************************
	* @return <code>String</code> the location in which files need to be stored i.e 'B' or 'I'
	******************************************************************************/
	public String getReceiverStorageLocation()
	{       
		SessionContextFactory 				sessionCtxFact        	= SessionContextFactory.getInstance();
		ICSUserSessionData 					userSessionData			= sessionCtxFact.createICSUserSessionDataContext();
		// -1 is never used for a lookup; if the address lookup throws, select is skipped and the
		// default is returned.
		long								lReceiverUserNo			= -1;
	    EEEUsersTable 						eeeUserHelper			= null;
	    AddressReferenceTableHelper 		addrRefTblHlpr			= null;
		String 								storageLocation			= "I"; // default when something goes wrong.

		try 
		{
			addrRefTblHlpr = new AddressReferenceTableHelper();
			// The receiver address from the session data is turned into a user number; the rest
			// mirrors getStorageLocation(String).
			lReceiverUserNo =
				addrRefTblHlpr.getUserNoByAddressQualifierAddrStru(userSessionData.getReceiver());
			eeeUserHelper = new EEEUsersTable();
			eeeUserHelper.select( lReceiverUserNo );
			storageLocation = eeeUserHelper.sStorageLocation;
		}
		catch (SQLException sqlExp)
		{
            ICSLogger.warn("UserUtilities.getReceiverStorageLocation - SQLException occured: [" +  userSessionData.getReceiver() +
                "] while trying to get EEEUSERS storagelocation ", sqlExp);
		}
		catch (UserAuthenticationException exp)
		{
            ICSLogger.warn("UserUtilities.getReceiverStorageLocation - UserAuthenticationException occured: [" +  userSessionData.getReceiver() +
                "] while trying to get EEEUSERS storagelocation ", exp);
		} 
		catch (Exception e)
		{
            ICSLogger.warn("UserUtilities.getReceiverStorageLocation - Exception occured: [" +  userSessionData.getReceiver() +
				"] while trying to get EEEUSERS storagelocation ", e);
		} 
		
		return storageLocation;
	}

}
