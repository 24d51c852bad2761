package com.selravia.ics.dctsp;

import java.text.DecimalFormat;

/**
 * This class represents a DCTSP sign on message that
 * is sent to the DCTS receiving agent.
 *
 */
public class DCTSPSignOn {

	/**
	 * Creates a sign on message with
	 * the data as specified in the
	 * constructor.
	 *
	 * @param sUserNumber
	 * @param sPassword
	 *
	 */
	public DCTSPSignOn(String sUserNumber, String sPassword) {
		message = new StringBuffer("    SO01                                                 ");
		// The user number starts at 8 and the password at 43. A longer value runs into the next
		// slot or past the end.
		message.replace(8, 8+sUserNumber.length(), sUserNumber);
		message.replace(43, 43+sPassword.length(), sPassword);
		DecimalFormat df = new DecimalFormat("0000");
		// Computed after both writes, so the size covers the full message after the four-character
		// prefix.
		String sFormattedNumber = df.format(message.length()-4);	// message size
		message.replace(0, 4, sFormattedNumber.trim());	// message size
	}
	
	public String toMessage() {
		return message.toString();
	}

	private StringBuffer message = null;
}
