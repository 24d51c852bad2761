/*
 * Serves stored data for one DSM key to a remote client as a stateful session bean, handing it out
 * in bounded chunks through read, skip and available while counting every byte consumed. Creation
 * opens the stream from ICSDataStore, either under a bare user number or under a copied user
 * session that carries a log number. Only the session form can be committed or rolled back, and
 * each acknowledgement happens at most once, through a locally built ICSServiceEJB. Passivation
 * drops the stream and may roll back idle unacknowledged data; activation reopens the stream and
 * skips past the bytes already read, or refuses service if that rollback happened.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.NotTransactionOwnerException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.threadmanagement.ThreadSessionContext;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * ICSInputStreamEJB provides methods for retrieving stored data through a stream.
 * 
 * This stateful bean wraps an input stream obtained from the data store for a DSM key and tracks how much
 * of it has been read.  If a user session with a log number is passed at creation time, the data can be
 * acknowledged through commit() or rollback().  Data that is not acknowledged is rolled back when the bean
 * is removed, or when it passivates after at least 10 minutes without activity.
 *  
 * @see com.selravia.ics.j2ee.db.datastorage.DataStorageResult */
public class ICSInputStreamEJB implements SessionBean {	
	/**
	 * Fixed serial version, since the bean's non-transient state (counters, flags, session copy,
	 * metadata) is what survives passivation.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Largest buffer allocated for a single read from the stream */
	private static final int READ_BUFFER_SIZE = 8192;
	
	/** The session context */
    private SessionContext  sessionContext;
    
	/** input stream object	 */
    private transient InputStream istream = null;
    
	/** User session object. */
    private ICSUserSession userSession;
    
    /** message content and attachment Meta Data */
    private ICMetaData[] arrICMetaData;

	/** String describing why stream is closed */
    private String streamCloseReason = null;

	/** DSM key corresponding to stored opaque data */
    private String dsmKey = null;

	/** User number passed at creation when no user session is given */
    private String userNumber = null;
    
	/** Tracks last invocation timestamp */
    private long beanLastInvocation = 0;
    
    /** Tracks total bytes read from stream, used to skip data after passivation */
    private long ttlBytesRead = 0;
    
    /** this flag is true if the stream was null prior to passivation */
    private boolean streamNullOnPassivation;
    
    /** this flag is true if a rollback was attempted during deactivation */
    private boolean rollbackPerformedOnPassivation;
    
    /** This flag is true once the data has been acknowledged through commit or rollback */
    private boolean streamDataAcknowledged;
    
    /** Used for managing session context properties and user session data */
    private transient ThreadSessionContext threadSessionContext;
    
	/** Creates an ICSInputStreamEJB. */
    public ICSInputStreamEJB() {	
	}
	
	/**
	 * Called when the bean is activated.  If a stream was open at passivation, a new input stream is obtained for the
	 * current dsm key and the bytes already read are skipped.
	 * 
	 * If the data was rolled back during passivation, an exception is thrown to the caller.
	 * 
	 * An exception is thrown if a problem occurs obtaining a new input stream for the incoming dsm key.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
        // threadSessionContext is transient, so it can be missing after activation and is rebuilt
        // before any later passivation or removal uses it.
        if(this.threadSessionContext == null) {
        	this.threadSessionContext = new ThreadSessionContext();
        }

        // Restarts the idle clock so time spent passivated does not count toward the 10-minute
        // check at the next passivation.
        this.beanLastInvocation = System.currentTimeMillis();
        
		// check flag - if rollback performed on passivate, throw exception
		if(this.rollbackPerformedOnPassivation) {
            // userSession is never null here, because the rollback flag is only ever set inside a
            // block that requires a session with a non-zero log number.
            ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                    "ICSInputStreamEJB.ejbActivate: Bean is activating but data was already rolled back for DSMKey: [" + this.dsmKey + "]. " +
                    "Returning exception to caller.");
			
			throw new EJBException("Data associated with rlog number [" + this.userSession.getILog() + "] was already rolled back " +
					"due to no activity for more than 10 minutes.");
		}

        // True when the client had already closed the stream before passivation, so nothing is
        // reopened and later reads keep failing with the earlier close reason.
        if(this.streamNullOnPassivation == true) {
            return;
        }

        // Beans created by user number have no session, so logging falls back to session 0 and the
        // label SUPPORT; the same pattern recurs throughout the class.
        ICSLogger.info(this.userSession != null ? this.userSession.getSessionID() : 0, this.userSession != null ? this.userSession.getUserNumber() : "SUPPORT", 
                "ICSInputStreamEJB.ejbActivate: Bean is activating, attempting to reopen data stream for DSMKey: [" + 
                this.dsmKey + "].");

        try {
            // Uses the same user number the stream was first opened with: the session's one, or
            // the one passed to the user-number create method.
            ICSDataStore ids = new ICSDataStore(this.userSession != null ? this.userSession.getUserNumber() : this.userNumber);
            DataStorageResult dsr = ids.select(this.dsmKey);
            this.istream = dsr.getInputStream();
            // Only the result is closed here; the stream it handed out is kept in istream and read
            // from afterwards.
            dsr.close();
            
            // A null stream is turned into an exception so it surfaces as an EJBException below,
            // rather than as a bean that fails on its first read.
            if(this.istream == null) {
                throw new Exception("Unexpected null input stream obtained from DSM.");
            }

            // The counter is cleared first because skip() adds every byte it consumes back into
            // it. Example: 5000 bytes read before passivation, so skip(5000) brings ttlBytesRead
            // back to 5000 on a stream of at least that length.
            long ttlBytesToSkip = this.ttlBytesRead;
            this.ttlBytesRead = 0; // set this to total skipped
            this.skip(ttlBytesToSkip);

        } catch (Exception e) {
            // Any failure, including an IOException raised while skipping, aborts activation with
            // an EJBException carrying this message.
            String errMsg = "ICSInputStreamEJB.ejbActivate(): Error occurred requesting dsmkey [" + this.dsmKey 
                + "] for user number [" + (this.userSession != null ? this.userSession.getUserNumber() : this.userNumber) + "]. Error: " + e;
            
            ICSLogger.error(this.userSession != null ? this.userSession.getSessionID() : 0, this.userSession != null ? this.userSession.getUserNumber() : "SUPPORT", errMsg, e);
            throw new EJBException(errMsg);
        }
	}

	/**
	 * Called when the bean is passivated.  If a stream is open, it is closed and a warning is logged when its data has not
	 * been acknowledged.  If the data has not been acknowledged and there was no activity for at least 10 minutes, the data
	 * is rolled back.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {	
		// Only the stream close sits in this try, so an IOException while closing is logged and
		// the idle-rollback check below still runs.
		try {
			if (this.istream != null) {
                // Set before close() so that, even if close throws, activation still treats the
                // stream as having been open and reopens it.
                this.streamNullOnPassivation = false;
				this.istream.close();
				this.istream = null;
                this.streamCloseReason = "Bean Passivation";
				
                // A warning is logged only for session-created beans whose data still awaits
                // commit or rollback; beans without a log number never hold a transaction here.
                if(this.userSession != null && this.userSession.getILog() != 0 && this.streamDataAcknowledged == false) {
                    ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                            "ICSInputStreamEJB.ejbPassivate: Bean is passivating and found data stream still open for data associated " +
                            "with rlog number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].");
                }
			} else {
                // Records that the stream was already closed or absent, so ejbActivate skips the
                // reopen and skip steps.
                this.streamNullOnPassivation = true;
            }
		} catch (IOException ex) {
            ICSLogger.warn(0, "SUPPORT", "ICSInputStreamEJB.ejbPassivate: Bean is passivating, exception caught closing stream data " +
                                      "for item associated with DSMKey: [" + this.dsmKey + "].", ex);
        }

        // Milliseconds since the last business call or activation; 600000 is 10 minutes. Example:
        // a last call 11 minutes ago gives 660000, which meets the limit.
        long msAliveTime = System.currentTimeMillis() - this.beanLastInvocation;

        // The flag below is set whatever the rollback outcome, including NoTransactionException or
        // a logged failure, so every later activation throws to the caller.
        if(this.userSession != null && this.userSession.getILog() != 0 && this.streamDataAcknowledged == false 
                && msAliveTime >= 600000) {
            
            // The copied session is placed on the thread context before rollback(), since this
            // runs from a container callback rather than from a client call.
            this.threadSessionContext.setThreadSessionContext(this.userSession);
            
            ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                    "ICSInputStreamEJB.ejbPassivate: Bean is passivating and due to no activity for the past ["
                    + msAliveTime + "] milliseconds an attempt is being made to rollback the data " +
                    "associated with rlog number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].");

            // rollback() marks the data acknowledged only when the service call returns, so a
            // failed attempt here leaves it unacknowledged.
            try {
                this.rollback();
            } catch (NoTransactionException ex) {
                // Do nothing, there is no transaction left to roll back
            } catch (Exception ex) {
                ICSLogger.error(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                        "ICSInputStreamEJB.ejbPassivate: Bean is passivating, failed rollback data " +
                        "associated with log number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].", ex);
            }
            
            // checked on activation so the caller is told the data was rolled back
            this.rollbackPerformedOnPassivation = true;
        }
	}

	/**
	 * Invoked on bean removal, closes out stream data (if required).  If the data was not yet acknowledged and this was created
     * with an originating user session object, an attempt is made to rollback the transaction with this bean.
	 */
	public void ejbRemove() throws EJBException, RemoteException {

		// An IOException on close is logged only, so removal always goes on to the rollback check.
		try {
			if (this.istream != null) {
				this.istream.close();
				this.istream = null;
                this.streamCloseReason = "Bean Removal";
				
                // Same warning rule as passivation: only session-created beans with a log number
                // and unacknowledged data.
                if(this.userSession != null && this.userSession.getILog() != 0 && this.streamDataAcknowledged == false) {
    				ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
	                        "ICSInputStreamEJB.ejbRemove: Bean is being removed and found data stream still open for data associated " +
	                        "with rlog number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].");
	            }
			}
		} catch (IOException ex) {
			ICSLogger.warn(0, "SUPPORT", "ICSInputStreamEJB.ejbRemove: Bean is being removed, exception caught closing stream data " +
                                      "for data associated with DSMKey: [" + this.dsmKey + "].", ex);
		}

        // perfom rollback if we have a log number and data was not yet acknowledged
        if(this.userSession != null && this.userSession.getILog() != 0 && 
                this.streamDataAcknowledged == false) {
                                         
            // As in passivation, the session is placed on the thread context before the
            // container-driven rollback.
            this.threadSessionContext.setThreadSessionContext(this.userSession);
            
            ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                    "ICSInputStreamEJB.ejbRemove: Bean is being removed, attempting to rollback data " +
                    "associated with rlog number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "] because this data was not acknowledged by client.");

            // NoTransactionException means nothing is left to undo; any other failure is logged
            // and removal still completes without throwing.
            try {
                this.rollback();
            } catch (NoTransactionException ex) {
                // Do nothing, there is no transaction left to roll back
            } catch (Exception ex) {
                ICSLogger.error(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                        "ICSInputStreamEJB.ejbRemove: Bean is being removed, failed rollback data " +
                        "associated with log number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].", ex);
            }
        }
	}

	/** Set the EJB session context */
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
		// Kept as the container supplies it; no other method shown reads it.
		this.sessionContext = sessionContext;	
	}

	/** Create the EJB for a user number.
	 * @param userNumber  - user number associated with data being retrieved
     * @param dsmKey  - DSM key associated with storage data
     * @param arrICMetaData  - Array of ICMetaDatas (body and all attachments)
	 * @throws CreateException if EJB cannot be created */
    public void ejbCreateByDSMKey(String userNumber, String dsmKey, ICMetaData[] arrICMetaData) throws CreateException {	
        // This form stores no session, so getLogNum returns 0, commit and rollback do nothing, and
        // removal never rolls back.
        this.threadSessionContext = new ThreadSessionContext();
        this.userSession = null;
        this.userNumber = userNumber;
        this.arrICMetaData = arrICMetaData;
        this.dsmKey = dsmKey;
        this.beanLastInvocation = System.currentTimeMillis();

		try {
			// The stream is opened during creation, so a bean that is created successfully always
			// starts with a non-null stream.
			ICSDataStore ids = new ICSDataStore(userNumber);
			DataStorageResult dsr = ids.select(dsmKey);
			this.istream = dsr.getInputStream();
			dsr.close();

            // Any failure, including a null stream, becomes a CreateException, so the client never
            // receives a bean without a stream.
            if(this.istream == null) {
                throw new Exception("Unexpected null input stream obtained from DSM.");
            }

        } catch (Exception e) {
            String errMsg = "ICSInputStreamEJB.ejbCreateByDSMKey(): Error occurred requesting dsmkey [" + dsmKey 
                + "] for user number [" + userNumber + "]. Error: " + e;
            
            ICSLogger.error(0, "SUPPORT", errMsg, e);				
            throw new CreateException(errMsg);
        }
	}

	/** Create the EJB for a user session.  A copy of the session is kept.
     * @param dsmKey  - DSM key associated with storage data
	 * @param session  - user session associated with data being retrieved
     * @param arrICMetaData  - Array of ICMetaDatas (body and all attachments)
	 * @throws CreateException if EJB cannot be created */
    public void ejbCreateByDSMKey(String dsmKey, ICSUserSessionInterface session, ICMetaData[] arrICMetaData) throws CreateException {	
        // Unlike the user-number form, userNumber stays null and the session supplies the user
        // number for opening and reopening the stream.
        this.threadSessionContext = new ThreadSessionContext();
        this.dsmKey = dsmKey;
        this.beanLastInvocation = System.currentTimeMillis();
        // The cast requires the caller's session to be an ICSUserSession; any other implementation
        // fails here with ClassCastException before any data is opened.
        this.userSession = (ICSUserSession)((ICSUserSession)session).clone();
        this.arrICMetaData = arrICMetaData;

		try {
			// The stored session copy provides both the user number for the data store and the log
			// number that commit and rollback use later.
			ICSDataStore ids = new ICSDataStore(this.userSession.getUserNumber());
			DataStorageResult dsr = ids.select(dsmKey);
			this.istream = dsr.getInputStream();
			dsr.close();

            if(this.istream == null) {
                throw new Exception("Unexpected null input stream obtained from DSM.");
            }

        } catch (Exception e) {
            String errMsg = "ICSInputStreamEJB.ejbCreateByDSMKey(): Error occurred requesting dsmkey [" + dsmKey 
                + "] for user number [" + this.userSession.getUserNumber() + "]. Error: " + e;
            
            ICSLogger.error(this.userSession.getSessionID(), this.userSession.getUserNumber(), errMsg, e);				
			throw new CreateException(errMsg);
        }
	}

	/** Read data from the client stream, up to maxBytes in length.
	 * @param maxBytes - maximum number of bytes to read from the input stream
	 * @return array of bytes read from the input stream, or null if none were read
	 * @throws IOException if an I/O error occurs */
	public byte[] read(int maxBytes) throws IOException {
        // Every business method refreshes this timestamp, which is what keeps the passivation
        // rollback from firing while a client is active.
        this.beanLastInvocation = System.currentTimeMillis();
		byte[] barrOut = null;

		// Rejected up front because a negative size would otherwise reach the array allocation
		// below.
		if(maxBytes < 0) {
			throw new IllegalArgumentException("maxBytes must not be negative: " + maxBytes);
		}

		if(this.istream != null) {
			// The chunk is capped at READ_BUFFER_SIZE. Example: read(20000) returns at most 8192
			// bytes, and read(0) always returns null.
			byte[] barrTmp = new byte[Math.min(maxBytes, READ_BUFFER_SIZE)];

            // A single read may return fewer bytes than requested; clients loop until null.
            int bytesRead = this.istream.read(barrTmp);
            
            // Both end of stream (-1) and a zero-byte read leave barrOut null, so null is the
            // caller's only end or empty signal.
            if( bytesRead > 0 ) {
                barrOut = new byte[bytesRead];
                            
                // Copies into an array of exactly bytesRead length, so the caller never sees
                // unused buffer bytes.
                for(int i = 0; i < bytesRead; i++) {
                    barrOut[i] = barrTmp[i];
                }

                // Counted so ejbActivate can skip back to this position after the stream is
                // reopened.
                this.ttlBytesRead += bytesRead;
            }								
		} else {
            String msg = "ICSInputStreamEJB.read(int maxBytes): Method was called on a previously closed stream. " +
                    "Stream close reason: " + this.streamCloseReason;
                    
            ICSLogger.warn(this.userSession != null ? this.userSession.getSessionID() : 0, this.userSession != null ? this.userSession.getUserNumber() : "SUPPORT", 
                    "ICSInputStreamEJB.read(int maxBytes): Method was called on a previously closed stream for data associated with " +
                    "rlog number [" + (this.userSession != null ? this.userSession.getILog() : 0) + "] and DSMKey: [" + this.dsmKey + "]. " +
                    "Stream close reason: " + this.streamCloseReason);
                    
            throw new IOException(msg);
        }

        return barrOut;
	}

	/** Obtain the number of bytes remaining on the data stream.
	 * @return number of bytes that can be read from the stream
	 * @throws IOException if an I/O error occurs */
	public int available() throws IOException {
        this.beanLastInvocation = System.currentTimeMillis();
		int avail = 0;

		if(this.istream != null) {
			// Returns whatever the underlying stream reports; this is only an estimate and does
			// not promise how much one read will return.
			avail = this.istream.available();
		} else {
            String msg = "ICSInputStreamEJB.available(): Method was called on a previously closed stream. " +
                    "Stream close reason: " + this.streamCloseReason;
                    
            ICSLogger.warn(this.userSession != null ? this.userSession.getSessionID() : 0, this.userSession != null ? this.userSession.getUserNumber() : "SUPPORT", 
                    "ICSInputStreamEJB.available(): Method was called on a previously closed stream for data associated with " +
                    "rlog number [" + (this.userSession != null ? this.userSession.getILog() : 0) + "] and DSMKey: [" + this.dsmKey + "]. " +
                    "Stream close reason: " + this.streamCloseReason);
                    
            throw new IOException(msg);
        }

		return avail;
	}

	/** Skip n-bytes of data from the client input stream.
	 @param toSkip - number of bytes to skip
	 @return number of bytes skipped 
	 @throws IOException if an I/O error occurs
	 */
	public long skip(long toSkip) throws IOException {
        // Consumes bytes by reading them rather than by calling InputStream.skip, so ttlBytesRead
        // stays exact for the reopen in ejbActivate.
        this.beanLastInvocation = System.currentTimeMillis();
		long skipped = 0;
        
		if (this.istream != null) {
            int bytesRead = -1;
            
            do {
                
                // Chunks are at most 8192 bytes, the same as READ_BUFFER_SIZE. Example: toSkip
                // 20000 reads 8192, 8192, then 3616.
                int bufSize = (int)(((toSkip - skipped) > 8192) ? 8192 : (toSkip - skipped)); 
                byte[]buf = new byte[bufSize];

                // For toSkip 0 the do-while still runs once with an empty buffer, reads 0 bytes
                // and exits with 0 skipped.
                bytesRead = this.istream.read(buf);
            
                if(bytesRead > 0) {
                    // At end of stream the loop stops early, so the return value can be less than
                    // toSkip.
                    skipped += bytesRead;
                    this.ttlBytesRead += bytesRead;
                }   

            } while(skipped < toSkip && bytesRead != -1);            
		} else {
            String msg = "ICSInputStreamEJB.skip(long toSkip): Method was called on a previously closed stream. " +
                    "Stream close reason: " + this.streamCloseReason;
                    
            ICSLogger.warn(this.userSession != null ? this.userSession.getSessionID() : 0, this.userSession != null ? this.userSession.getUserNumber() : "SUPPORT", 
                    "ICSInputStreamEJB.skip(long n): Method was called on a previously closed stream for data associated with " +
                    "rlog number [" + (this.userSession != null ? this.userSession.getILog() : 0) + "] and DSMKey: [" + this.dsmKey + "]. " +
                    "Stream close reason: " + this.streamCloseReason);
                    
            throw new IOException(msg);
        }

		return skipped;
	}

	/** Close the stream.  Closing does not acknowledge the data; use commit or rollback for that.
	 * @throws IOException if an I/O error occurs */
	public void close() throws IOException {
        // Closing leaves streamDataAcknowledged unchanged, so an uncommitted session bean is still
        // rolled back at removal or after going idle.
        this.beanLastInvocation = System.currentTimeMillis();

		if (this.istream != null) {
			this.istream.close();
			this.istream = null; // set null so we can verify available and read are not used once closed
            // This reason is reported by later read, available and skip calls, and by the
            // IOException they throw.
            this.streamCloseReason = "Client Initiated";
		}
	}

    /** Gets the log number associated with the data currently retrieved through the stream.
     * @return log number 
     */
	public long getLogNum() {
        this.beanLastInvocation = System.currentTimeMillis();
        // Stays 0 for beans created by user number, which is also the value that stops commit and
        // rollback from acting.
        long logNum = 0;

        if(this.userSession != null) {
            logNum = this.userSession.getILog();
        }

        return logNum;
	}

    /** Returns an array of the messages ICMetaData
     * @return array of metadata 
     */
	public ICMetaData[] getMetaData() {		
        this.beanLastInvocation = System.currentTimeMillis();

		// Returns the array passed at creation, as is.
		return this.arrICMetaData;
	}   
    
    /**
     * Commits data associated with this stream.
     */
    public void commit() throws NoTransactionException, NotTransactionOwnerException, TransactionException {
        this.beanLastInvocation = System.currentTimeMillis();
        
        // Acts only once: after a commit or rollback succeeds, the flag turns further calls into
        // no-ops, and beans without a session or log number never act.
        if(this.userSession != null && this.userSession.getILog() != 0 && 
                this.streamDataAcknowledged == false) {
     
            ICSLogger.info(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                    "ICSInputStreamEJB.commit: Attempting to commit data associated " +
                    "with rlog number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].");
            
            // The service bean is built and initialised directly in this process instead of being
            // obtained through its home interface.
            ICSServiceEJB ejb = new ICSServiceEJB();
            ejb.ejbCreate(); 
            ejb.commit(userSession, this.userSession.getILog());
            
            // Set only after the service call returns, so if commit throws, the data stays
            // unacknowledged and removal will still try a rollback.
            this.streamDataAcknowledged = true;
        } 	
    }

    /**
     * Rolls back data associated with this stream.
     */
    public void rollback() throws NoTransactionException, NotTransactionOwnerException, TransactionException {
        this.beanLastInvocation = System.currentTimeMillis();
        
        // Shares commit's once-only guard, so a rollback after a successful commit does nothing.
        if(this.userSession != null && this.userSession.getILog() != 0 && 
                this.streamDataAcknowledged == false) {

            ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
                    "ICSInputStreamEJB.rollback: Attempting to rollback data associated " +
                    "with rlog number [" + this.userSession.getILog() + "] and DSMKey: [" + this.dsmKey + "].");

            ICSServiceEJB ejb = new ICSServiceEJB();
            ejb.ejbCreate(); 
            ejb.rollback(userSession, this.userSession.getILog());
            
            // Marks the data acknowledged so that later removal or passivation does not attempt a
            // second rollback.
            this.streamDataAcknowledged = true;
        }
    }
}
