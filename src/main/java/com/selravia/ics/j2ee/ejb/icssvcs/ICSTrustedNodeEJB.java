/*
 * Takes a streamed send from a node without asking for a password. open builds an ICSUserSession
 * from the node's user number and opens an ICSServiceStreamingEJB created in-process. write
 * forwards bytes to that bean, close closes it, and commit sends the data and records the status
 * code. The streaming bean, the copied send options, the user session and the status code are
 * fields kept between calls. Calls must therefore follow the order open, write, close, commit on
 * one bean instance, and getStatusCode reads the result afterwards.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.InvalidDataTypeException;
import com.selravia.ics.exceptions.InvalidInternalUserNumberException;
import com.selravia.ics.exceptions.InvalidPriorityException;
import com.selravia.ics.exceptions.InvalidProtocolSequenceException;
import com.selravia.ics.exceptions.SendFileNotPresentException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;
import com.selravia.ics.util.IDGenerator;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ICSTrustedNodeSession;
import com.selravia.ics.valueobjects.SendOptionData;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.naming.InitialContext;

/**
 * Session bean that streams data from a trusted node into the ICS streaming service.
 */
public class ICSTrustedNodeEJB
    implements
    SessionBean,
    SessionSynchronization,
    ICSTrustedNodeOutputStream {
	
	/**
	 * Transient, so it is lost on passivation; ejbActivate rebuilds it when it is null.
	 */
	private transient ThreadSessionContext threadSessionContext;
    public void ejbActivate() throws EJBException,
        java.rmi.RemoteException {
        if(threadSessionContext == null) {
        	threadSessionContext = new ThreadSessionContext();
        }
    }
    public void ejbPassivate() throws EJBException,
        java.rmi.RemoteException {
    }
    public void ejbRemove() throws EJBException,
        java.rmi.RemoteException {
    }
    public void setSessionContext(SessionContext ctx)  {
        this.ctx = ctx;
    }
    public void afterBegin() throws EJBException,
        java.rmi.RemoteException {
    }
    public void beforeCompletion() throws EJBException,
        java.rmi.RemoteException {
    }
    public void afterCompletion(boolean committed) throws EJBException,
        java.rmi.RemoteException {
    }
    public void ejbCreate() {
    	threadSessionContext = new ThreadSessionContext();
    }
    private transient InitialContext initCtx = null;
    private SessionContext ctx;
    private SendOptionData sod = null;
    /**
     * Built by open and reused by commit for the send, and by lookupServiceEJB for context in the
     * fatal log.
     */
    private ICSUserSession userSession = null;
	/**
	 * Null until open succeeds and null again after commit; write checks it to enforce the call
	 * order.
	 */
	private transient ICSServiceStreamingEJB serviceEJB = null;
	/**
	 * -1 means no commit has completed since the latest open.
	 */
	private transient int statusCode = -1;
    /**
     * @param session
     * @param sod
     * @return the result of opening the streaming service
     */
    public long open(ICSTrustedNodeSession session,
            SendOptionData sod)
            throws InvalidPriorityException, InvalidDataTypeException, RemoteException {
        long lInternalUserNumber = 0L;
        // Reset first, so getStatusCode cannot report a previous send's result while this send is
        // under way.
        statusCode = -1;
        try {
        	threadSessionContext.resetThreadSessionContext();
        	ICSServiceProperties serviceProps = new ICSServiceProperties();
            //Ensure that Illegal filename set
            sod.setFileName("");
            try {
            	sod.validate();
            }
            catch(SendFileNotPresentException sfnpe) {
                //This is normal for a streaming process
            }
            // A field-by-field copy kept in the sod field; the serviceEJB.open call below passes
            // the caller's sod parameter, which shadows that field.
            SendOptionData newSod = new SendOptionData();
            newSod.setFileName(sod.getFileName());
            newSod.setPriority(sod.getPriority());
            newSod.setSynchronous(sod.isSynchronous());
            newSod.setSegmentTerminator(sod.getSegmentTerminator());
            newSod.setStripWhitespace(sod.getStripWhitespace());
            newSod.setDataType(sod.getDataType());
            newSod.setServiceReference(sod.getServiceReference());
            newSod.setSendBillingOption(sod.getSendBillingOption());
            newSod.setReceiveBillingOption(sod.getReceiveBillingOption());
            newSod.setStorageBillingOption(sod.getStorageBillingOption());
            newSod.setConnectOutBillingOption(sod.getConnectOutBillingOption());
            newSod.setSenderAddress(sod.getSenderAddress());
            newSod.setReceiverAddress(sod.getReceiverAddress());
            newSod.setApplicationReference(sod.getApplicationReference());
            newSod.setSenderReference(sod.getSenderReference());
            newSod.setLineage(sod.getLineage());
            newSod.setDeleteFileOnSend(sod.getDeleteFileOnSend());
            newSod.setProperties(sod.getProperties());
            newSod.setDisablePostMailboxProcessing(sod.isPostMailboxProcessingDisabled());
            newSod.setIsBillable(sod.isBillable());
            newSod.setElementSeparator(sod.getElementSeparator());
            newSod.setSubElementSeparator(sod.getSubElementSeparator());
            newSod.setIsAsciiCharset(sod.isAsciiCharset());
            newSod.setMessageClass(sod.getMessageClass());
            newSod.setBlockingSynchronousSend(sod.isBlockingSynchronousSend());
            newSod.setLSSWhiteSpace(sod.isLSSWhiteSpace());
            this.sod = newSod;
            // Runs before the user session is built; a failure here already arrives as a
            // RemoteException.
            serviceEJB = lookupServiceEJB();
        	long lSessionID = IDGenerator.getSessionID();
        	String sUserNo = session.getUserNumber();
        	// Get the user's number (from login info)
        	long lUserNo = 0L;
        	// A numeric user number such as "12345" parses to 12345, which becomes the internal
        	// number. sUserNo is then replaced by the external form from buildUserNumber, unless
        	// that throws InvalidInternalUserNumberException, in which case the string stays as
        	// given.
        	try {
        	    lUserNo = Long.parseLong(sUserNo);
        	    // Convert the user number to external format which should
        	    // fail for the A user number entries.
            	try {
            		sUserNo = CatalogTableHelper.buildUserNumber(lUserNo);
            	    lInternalUserNumber = lUserNo;
            	}
            	catch (InvalidInternalUserNumberException e) {
            	    // Keep the parsed number as the internal user number.
            	    lInternalUserNumber = lUserNo;
            	}
        	}
        	catch (NumberFormatException nfe) {
        		// We are dealing with an A number entry
            	if (sUserNo != null && sUserNo.length() > 0 && sUserNo.charAt(0) != 'A') {
            		// We know that the A has been removed and we must put it back
            		sUserNo = "A" + sUserNo;
            	}
            	// Reached only for non-numeric user numbers; once the "A" prefix is restored
            	// above, the internal number comes from the users table. A null or empty sUserNo
            	// reaches this lookup unchanged.
            	UsersTableHelper userTblHlpr = new UsersTableHelper();
        		lInternalUserNumber = userTblHlpr.getInternalUserNumber(sUserNo);
        	}
            String sNFSDir = serviceProps.getProperty("NFSBaseDir");
            // Both home directories are derived from sUserNo, which may have been rewritten above,
            // so its final form decides the paths.
            String sUserDir = UserDirectories.getUserHome(sUserNo, serviceProps);
            // The password is stored as an empty string; the session ID comes from IDGenerator and
            // the access method from the node session.
            userSession =
                new ICSUserSession(sUserNo,
                           "",      // No password needed.
                           lSessionID,
                           sUserDir,
                           sNFSDir,
                           session.getAccessMethod(),
                           lInternalUserNumber);
            userSession.setFullyQualifiedUserHome
                (UserDirectories.getFullyQualifiedUserHome(sUserNo, serviceProps));
            // The long returned to the caller is whatever the streaming bean's open returns.
            return serviceEJB.open
                (userSession, sod);
        }
        catch(Exception e) {
            // Only the two declared checked exceptions pass through unchanged. Everything else,
            // including failures from validate, the table lookups and the streaming open, is
            // wrapped in a RemoteException.
            if (e instanceof InvalidPriorityException) {
                throw (InvalidPriorityException) e;
            }
            if (e instanceof InvalidDataTypeException) {
                throw (InvalidDataTypeException) e;
            }
            throw new RemoteException(e.getMessage(), e);
        }
    }
    /**
     * @param bytearr
     * @param nOffset
     * @param nNumBytes
     */
    public void write(byte[] bytearr, int nOffset, int nNumBytes)
            throws InvalidProtocolSequenceException, RemoteException {
        // serviceEJB is null before open, after a failed open and after commit, so a write in any
        // of these states is rejected.
        if (serviceEJB == null) {
            throw new InvalidProtocolSequenceException
                ("No call to open method was performed, or prior call to open method failed.");
        }
        serviceEJB.write(bytearr, nOffset, nNumBytes);
    }
    public long close()
            throws InvalidProtocolSequenceException, RemoteException {
            // Always returns 0; the log number comes from commit.
            serviceEJB.close();
        return 0L;
    }
    public long commit()
            throws InvalidProtocolSequenceException, RemoteException {
        try {
            // Sends with the session built by open. serviceEJB is cleared only after send returns,
            // so a send that throws leaves it set.
            ICSServiceResult result = serviceEJB.send(userSession);
            serviceEJB = null;
            statusCode = result.getStatusCode();
            return result.getLogNumber();
        }
        catch(UserAuthenticationException uae) {
            // On UserAuthenticationException the result is 0, serviceEJB stays set and statusCode
            // keeps the -1 set by open.
            return 0L;
        }
    }
    /* (non-Javadoc)
 * @see com.selravia.ics.j2ee.ejb.icssvcs.ICSTrustedNodeOutputStream#getStatusCode()
 */
public int getStatusCode() throws RemoteException {
    	// -1 until a commit completes after the latest open.
    	return statusCode;
    }
	/**
	 * Creates the streaming bean as a plain object and calls its ejbCreate directly instead of
	 * using a container lookup; the bean is also stored in serviceEJB.
	 */
	private ICSServiceStreamingEJB lookupServiceEJB()
		throws RemoteException {
   	    try {
   	    	serviceEJB = new ICSServiceStreamingEJB();
   	    	serviceEJB.ejbCreate();
	    	return serviceEJB;
		}
		catch(Throwable t) {
		    // userSession is still the one from an earlier open, if any, because open builds the
		    // new session only after this call; without one, session 0 and "SYSTEM" are logged.
		    if(userSession != null) {
		        ICSLogger.fatal(userSession.getSessionID(), userSession.getUserNumber(),
		        	"Unexpected error occurred in the lookup method of " +
		            "ICSServiceStreamingEJB.", t);
		    }
		    else {
		        ICSLogger.fatal(0L, "SYSTEM",
		            "Unexpected error occurred in the lookup method of " +
		            "ICSServiceStreamingEJB.", t);
		    }
		    throw new RemoteException
		        ("Unexpected error occurred in the lookup method of " +
		        "ICSServiceStreamingEJB.", t);
		}
	}
}
