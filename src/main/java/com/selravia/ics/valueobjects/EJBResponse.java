package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * Codes 0, 1 and 100 have the same meaning as in IBResponse.
 */
public class EJBResponse implements Serializable {

	/** 
	 * EJB no error status 
	 */
	public static final int C_RESP_NOERROR = 0;
	
	/** 
	 * EJB general error
	 */
	public static final int C_RESP_ERROR = 1;
	
	/** 
	 * EJB did not run 
	 */
	public static final int C_RESP_FAILED = 100;
	
	
	/**
	 * Sets the response message
	 * @param sMessage message
	 */
	public void setMessage ( String sMessage ) {
		this.sMessage = sMessage;
	}
	
	/**
	 * Retrieves the response message
	 * @return message as String
	 */
	public String getMessage () {
		return sMessage;
	}
	
	/**
	 * Sets the response code
	 * @param nResponse code
	 */
	public void setResponse( int nResponse ) {
		this.nResponse = nResponse;
	}
	
	/**
	 * Retrieves the response code
	 * @return int response code
	 */
	public int getResponse() {
		return nResponse;
	}

	protected String sMessage = null;
	/**
	 * Starts as C_RESP_FAILED, so a response never set reads as "did not run" rather than success.
	 */
	protected int nResponse = C_RESP_FAILED;
}
