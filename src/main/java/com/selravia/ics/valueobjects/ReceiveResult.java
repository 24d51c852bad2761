package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * This class returns the results of a mailbox receive operation.
 */
public class ReceiveResult implements Serializable {
	
	static final long serialVersionUID = 2003070200000000000L;
	
	/**
	 * Both values stay 0 with the no-argument constructor. There are no setters, so the values are
	 * fixed once constructed.
	 */
	private long logNumber;
	private int icsReceived;
	
	/**
	 * Constructor for ReceiveResult
	 */
	public ReceiveResult() {
	}
	
	/**
	 * Constructor for ReceiveResult
	 * 
	 * @param logNumber  Log number for this invocation
	 * @param icsRec  Number of interchanges received
	 */
	public ReceiveResult( long logNumber, int icsRec ) {
		this.logNumber = logNumber;
		icsReceived = icsRec;
	}
	
	/**
	 * Get the log number for this receive.
	 * @return logNumber
	 */
	public long getLogNumber() {
		return logNumber;
	}
	
	/**
	 * Get the number of interchanges received.
	 * @return icsReceived
	 */
	public int getInterchangesReceived() {
		return icsReceived;
	}
	
}
