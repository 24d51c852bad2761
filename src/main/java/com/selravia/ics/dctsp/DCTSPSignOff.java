package com.selravia.ics.dctsp;

import java.text.DecimalFormat;

/**
 * This class represents a DCTSP sign off 
 * message that is sent to the DCTS
 * receiving agent.
 *
 */
public class DCTSPSignOff {

	/**
	 * Creates a sign off message with
	 * all of the data required.
	 * 
	 */
	public DCTSPSignOff() {
		// The size prefix counts every character after the first four, including the template's
		// trailing blanks.
		message = new StringBuffer("    SF01                                                 ");
		DecimalFormat df = new DecimalFormat("0000");
		message.replace(0, 4, df.format(message.length()-4));	// message size
	}
	
	public String toMessage() {
		return message.toString();
	}

	private StringBuffer message = null;
}
