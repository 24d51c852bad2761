/*
 * Removes a Tradanet user's mailbox data from EdiSwitch and marks the matching IC records deleted.
 * Call validate before delete, since validate resolves the session's user number into the internal
 * userNo that delete, the IC selection and the service reference lookup all use; until then userNo
 * stays 0. delete turns the delete option into one MetaData filter, sends it to TIPDataSource and
 * then has ICTable select rows for logical delete under the user's mailbox retention.
 * lookupESServiceRef maps an IC service reference to its EdiSwitch form through the ENT_FILE table
 * on the DCTS connection.
 */
package com.selravia.ics.util;

import com.selravia.ics.exceptions.DeleteException;
import com.selravia.ics.exceptions.InvalidDeleteOptionDataException;
import com.selravia.ics.j2ee.db.DCTSDBConnection;
import com.selravia.ics.j2ee.db.EntFileHelper;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.retention.DeleteDataRetentionConsumer;
import com.selravia.ics.tip.ECAddress;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPDataSource;
import com.selravia.ics.valueobjects.DeleteOptionData;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DeleteHelper is used to delete data from EdiSwitch as well as from IC
 * database. 
 */
public class DeleteHelper
{
    private ICSUserSession session 		= null;
    private DeleteOptionData deleteOption = null;
    /**
     * Internal user number, assigned only inside validate; it is the receiver number for the
     * lookup and the key for the retention and IC selection.
     */
    private long userNo = 0;
    
    /**
     * Instantiates a new delete helper.
     *
     * @param session the session
     */
    public DeleteHelper(ICSUserSession session)
    {
        this.session   = session;      
    }

    /**
     * deleteOption may be null; delete then sends a MetaData with no filter field set and passes
     * null on to the IC selection.
     */
    public DeleteHelper(ICSUserSession session, DeleteOptionData deleteOption)
    {
        this.session   = session;
        this.deleteOption = deleteOption;
    }

    /**
     * Validate.
     *
     * @throws InvalidDeleteOptionDataException the invalid delete option data exception
     * @throws RemoteException the remote exception
     */
    public void validate()        
    throws InvalidDeleteOptionDataException, RemoteException
    {		
    	// The option's own checks run before the session is checked, so a bad option fails first
    	// even with a null session.
    	if (deleteOption != null)
    		deleteOption.validate();
    	
        if(session== null)
        {
            // The new Throwable only puts the caller's stack trace into the log.
            ICSLogger.error("Invalid Session exception", new Throwable());
            throw new RemoteException("Invalid Session");
        }

        String userID ;	
        
        UsersTableHelper usersTableHelper = null;
        
        boolean isTradanetUser = false;
        
        // Any failure while resolving the user is rethrown as a RemoteException that carries only
        // the message, not the cause.
        try
        {
        	userID = session.getUserNumber();
            usersTableHelper = new UsersTableHelper();
            userNo = usersTableHelper.getInternalUserNumber(userID);
            isTradanetUser = usersTableHelper.isTradanetServiceUser(userNo);           
        }
        catch (Exception ex)
        {
            ICSLogger.error("Delete validation exception : ",ex);
            throw new RemoteException (ex.getMessage());
        }

        // userNo is already assigned here, so it keeps the resolved value even when a non-Tradanet
        // user is rejected.
        if(!isTradanetUser)
        {
            throw new InvalidDeleteOptionDataException("Passed user is not TRADANET user, delete opertation is not supported");
        }
    }

    
    /**
     * Delete data from Edi Switch and ICS database. The delete option, if set,
     * selects the data to delete by sender address, extracted date,
     * application reference or service reference. Data is deleted from ES
     * and the corresponding records are marked deleted in the IC database.
     *
     * @return true, if successful
     * @throws DeleteException the delete exception
     */
    public boolean delete()
    throws DeleteException
    {
       	TIPDataSource tip = null;
       	try
    	{
       	    MetaData 	filter = new MetaData();

       	    // At most one criterion reaches the filter, taken in the order sender address,
       	    // extracted-before date, application reference, service reference; with both a sender
       	    // address and a service reference set, only the sender address filters the EdiSwitch
       	    // delete.
       	    if (deleteOption != null){
       	    	if (deleteOption.getSenderAddress() != null){
       	    		filter.setSenderAddress(new ECAddress(deleteOption.getSenderAddress()));
	        	} else if (deleteOption.getExtractedBeforeDate() != null){
	        		filter.setExtractedDateTime(deleteOption.getExtractedBeforeDate());
	        	} else if (deleteOption.getApplicationReference() != null){
	        		filter.setApplicationReference(deleteOption.getApplicationReference());
	        	} else if (deleteOption.getServiceReference() != null){
	    			// The service reference is translated into its EdiSwitch form, with userNo as
	    			// the receiver number.
	    			String esServiceRef = lookupESServiceRef(deleteOption.getServiceReference(), userNo);
	    			ICSLogger.info("Delete operation invoked on EdiSwitch for User No ["+userNo+"] ["+deleteOption+"]" +
	    				" Passed service reference ["+deleteOption.getServiceReference()+"]"+
	    				" DCTS look up service reference ["+esServiceRef+"]");
	        		filter.setServiceReference(esServiceRef);
	        	}
	        }
       	    
        	tip = new TIPDataSource();
       	    boolean esSuccess = tip.delete(filter, session);
       	    
			ICSLogger.info("Delete operation invoked on EdiSwitch for User No ["+userNo+"] ["+deleteOption+"]" +
				" Delete ["+esSuccess+"]");
       	    
        	UsersTableHelper usersTableHelper = new UsersTableHelper();
        	// Retention and the Tradanet flag are read again here and handed to the IC selection
        	// with the whole option.
        	int mailboxRetention = usersTableHelper.getMailboxRetention(userNo);
        	boolean bTradanetUser = usersTableHelper.isTradanetServiceUser(userNo);
        	
        	ICTable icTable = new ICTable();
        	DeleteDataRetentionConsumer retentionConsumer = new DeleteDataRetentionConsumer();
        	
        	boolean icSuccess = icTable.selectForLogicalDelete(
        			userNo, deleteOption, mailboxRetention, bTradanetUser,
        			retentionConsumer);

			ICSLogger.info("Delete operation invoked for User No ["+userNo+"] ["+deleteOption+"]" +
				" mailbox retention: ["+mailboxRetention+"]"+
				" No of rows deleted ["+retentionConsumer.getNoOfRowsProcessed()+"]");

			// Success on either side counts, e.g. EdiSwitch false and IC true returns true.
			return esSuccess || icSuccess;
		}
       	catch(SQLException sql)
       	{
       		// Both catch blocks log the cause with the user and option and throw a DeleteException
       		// that carries only a generic message.
       		ICSLogger.error("SQL Exception: Delete mailbox data operation failed for user [" 
       				+ userNo + "] [" + deleteOption+"]",sql);
       		throw new DeleteException("Unable to delete Data");
       	}    	
       	catch(Exception ex)
		{
       		ICSLogger.error("Exception: Delete mailbox data operation failed for user [" 
       				+ userNo + "] [" + deleteOption+"]",ex);
			throw new DeleteException("Unable to delete Data");
		}
	    finally
    	{
			// Runs on every exit path once the data source was created.
			if(tip != null) tip.close();
    	}
    }
    
    /**
     * Look up EdiSwitch service ref for a given IC service ref.
     * @param intServiceRef IC serice ref
     * @param receiverNo IC receiver no
     * @return Service ref in ES or the IC service ref passed to this method. 
     * @throws Exception on database errors
     */
    public String lookupESServiceRef(String intServiceRef, long receiverNo) 
		throws Exception{
    	Connection connection = null;
        PreparedStatement ps = null;    
        DCTSDBConnection DCTSDBCon      = null;

    	try{
    		// A null reference skips the database and reaches the final return, which gives back
    		// null.
    		if (intServiceRef != null) {
		    	DCTSDBCon = new DCTSDBConnection();
		        connection = DCTSDBCon.getConnection();

				ps = connection.prepareStatement(
						"select SERVICE_REF from ENT_FILE where REMOTE_SERVICE_REF = ? AND RECIP_USER_NO = ? AND SERVICE_REF <> REMOTE_SERVICE_REF");
				// The wrapped statement is given the same SQL text again, so the two strings must
				// be kept identical.
				ps = TimedPreparedStatement.encapsulatePreparedStatement(
						ps, "select SERVICE_REF from ENT_FILE where REMOTE_SERVICE_REF = ? AND RECIP_USER_NO = ? AND SERVICE_REF <> REMOTE_SERVICE_REF");
				// The key is the supplied reference after EntFileHelper.stipLeadingZeroes, matched
				// with the receiver number.
				ps.setString(1, EntFileHelper.stipLeadingZeroes(intServiceRef));
				ps.setLong(2, receiverNo);
				
				ResultSet rs = ps.executeQuery();
				String serviceReference = null;
				// Only the first matching row is used.
				if(rs.next()){				
		        		serviceReference = rs.getString(1);
						
						// Left-pad with zeroes to 18 characters
						if (serviceReference != null){
							String tmp = "000000000000000000" +serviceReference;
							// Left-pads to 18 characters, e.g. "12345" becomes thirteen zeroes
							// then "12345"; a longer value keeps only its last 18 characters.
							serviceReference = tmp.substring(tmp.length() - 18);
						}
				}
				rs.close();
		        
		        if (serviceReference != null){	            
		            ICSLogger.debug(session.getSessionID(),session.getUserNumber(),
		                    "DeleteHelper.lookupESServiceRef - Found serviceRef ["
							+ serviceReference +"] for supplied serviceRef [" 
							+ intServiceRef + "] from DCTS. Using DCTS serviceRef for receive operation.");
		            return serviceReference;
		        }

	            ICSLogger.debug(session.getSessionID(),session.getUserNumber(),
	                    "DeleteHelper.lookupESServiceRef - Could not find DCTS serviceRef for supplied serviceRef ["
						+ intServiceRef + "]. Using supplied serviceRef for receive operation.");
				// With no match, the supplied reference is returned unchanged and unpadded.
				return intServiceRef;
    		}
    	}
    	finally {
    		// The statement is closed first, then the connection is handed back through
    		// freeConnection on the same DCTSDBConnection that supplied it.
    		if(ps != null) ps.close();
    		if(connection != null) DCTSDBCon.freeConnection(connection);
    	}
        return intServiceRef;
    }    
}
