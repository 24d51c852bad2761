package com.selravia.ics.valueobjects;

import com.selravia.ics.exceptions.InvalidRoutingParentException;

import java.io.Serializable;

/**
 * Parent detail for a child datastream which will be routed to its receiver based on parents content
 */
public class SendOptionRoutingParent implements Serializable {
	private static final long	serialVersionUID	= 7529314451224719731l;
	
	private long	sessionId																	= 0;
	private long	ilog																			= 0;
	/**
	 * COMPLETE is the default, and setStatus keeps only the two status constants, so a status set
	 * through the setters always passes the check in validate. Using the constant before its
	 * declaration compiles because it is a compile-time constant.
	 */
	private char	cStatus																		= C_ROUTINGSTATUS_COMPLETE;
	private int 	errorCode																	= 0;
	private String sInternalServiceReference														= null;
	
	/**
	 * status indicating a successful processing of parent message on routing server
	 */
	public static final char C_ROUTINGSTATUS_COMPLETE 	= 'O';
	
	/**
	 * Status indicating a parent message routing failure on routing server
	 */
	public static final char C_ROUTINGSTATUS_ERROR 		= 'W';

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getIlog() {
		return ilog;
	}

	public void setIlog(long ilog) {
		this.ilog = ilog;
	}

	public char getStatus() {
		return cStatus;
	}

	/**
	 * Sets routing processing status of parent message
	 * @param status
	 * 			valid values are <b>C_ROUTINGSTATUS_COMPLETE</b> <b>C_ROUTINGSTATUS_ERROR</b>
	 */
	public void setStatus(char status) {
		// Other values are ignored without error, and the previous status stays.
		if(status == C_ROUTINGSTATUS_COMPLETE || status == C_ROUTINGSTATUS_ERROR)
			this.cStatus = status;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getInternalServiceReference() {
		return sInternalServiceReference;
	}

	public void setInternalServiceReference(String internalServiceReference) {
		this.sInternalServiceReference = internalServiceReference;
	}

	/**
	 * Validates SendOptionRoutingParent object
	 * @throws InvalidRoutingParentException
	 * 			if any parameter value in this detail is not set correctly.
	 */
	public void validate() throws InvalidRoutingParentException{
		// Zero is the unset default for both session id and log number, so validate fails until
		// both are non-zero. Negative numbers pass.
		if(this.sessionId == 0)
			throw new InvalidRoutingParentException("Invalid Parent session id value set : "+sessionId);
		
		if(this.ilog == 0)
			throw new InvalidRoutingParentException("Invalid Parent log number value set : "+ilog);
		
		if(this.cStatus != C_ROUTINGSTATUS_COMPLETE &&
				this.cStatus !=	C_ROUTINGSTATUS_ERROR)
			throw new InvalidRoutingParentException("Parent status is not set one of " +
					" C_ROUTINGSTATUS_COMPLETE or C_ROUTINGSTATUS_ERROR");
	}
	
}
