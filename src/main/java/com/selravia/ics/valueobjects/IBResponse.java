package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * Response codes are plain ints, so setResponse accepts any value, not only the constants below.
 */
public class IBResponse implements Serializable {
	/** No error 	 */
	public static final int C_RESP_NOERROR = 0;
	/** Error 		 	 */
	public static final int C_RESP_ERROR = 1;
	/** Process not done yet */
	public static final int C_RESP_PENDING = 16;
	/** Remove EJB Message From Queue */
	public static final int C_RESP_ERROR_AND_REMOVE_FROM_QUEUE = 99;
	/** EJB did not run 	 */
	public static final int C_RESP_FAILED = 100;
	/** Hold and raise Send User  User Defined Event */
	public static final int C_RESP_HOLD_SEND_USER_EVENTS = 101;
	/** Hold and raise Receive User User Defined Event */
	public static final int C_RESP_HOLD_RECEIVER_USER_EVENTS = 102;
	/** Hold and raise Queue User Defined Event */
	public static final int C_RESP_HOLD_QUEUE_EVENTS = 103;

	public void setMessage ( String sMessage ) {
		this.sMessage = sMessage;
	}
	
	public String getMessage () {
		return sMessage;
	}
	
	public void setDelay ( long lDelay ) {
		this.lDelay = lDelay;
	}
	
	public long getDelay () {
		return lDelay;
	}
	
	public void setResponse( int nResponse ) {
		this.nResponse = nResponse;
	}
	
	public int getResponse() {
		return nResponse;
	}

	protected String sMessage = null;
	protected long lDelay = 0;
	/**
	 * Starts as C_RESP_FAILED, so an untouched response is never mistaken for C_RESP_NOERROR.
	 */
	protected int nResponse = C_RESP_FAILED;
}
