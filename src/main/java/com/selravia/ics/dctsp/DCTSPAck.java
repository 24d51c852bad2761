/*
 * Checks a DCTS acknowledgment: the constructor overwrites its first four characters with the
 * string's own length as four digits, and getResponse parses everything after the first character
 * as a status number. Only 0 or 10000000 counts as success; a non-number, another value or a
 * string of one character or fewer is logged and fails.
 */
package com.selravia.ics.dctsp;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.text.DecimalFormat;

public class DCTSPAck
{
	public DCTSPAck(String sData)
	{
		message = new StringBuffer(sData);

		// Set length properly
		DecimalFormat df = new DecimalFormat("0000");
		// For a 10-character reply ending in six zeros, message becomes "0010000000", whose text
		// after index 0 parses as 10000000, which is accepted.
		message.replace(0, 4, df.format(message.length()));
	}

	public boolean getResponse()
	{
		String sResponse = message.toString();
		int nLen = sResponse.length();
		if (nLen > 1)
		{
			String sStatusCode = sResponse.substring(1, nLen);
			sStatusCode = sStatusCode.trim();
			try
			{
				long lStatus = Long.parseLong(sStatusCode);
				if (lStatus == 0 || lStatus == 10000000)	// 10000000 is also accepted as success
					return true;
				else {
					ICSLogger.error(0L, "SYSTEM", "Received non-zero status from DCTS (DBQUEUE) listener of [" + lStatus + "].");
					return false;
				}
			}
			catch(NumberFormatException nfe)
			{
				ICSLogger.error(0L, "SYSTEM", "Received non-zero status from DCTS (DBQUEUE) listener of [" + sStatusCode + "].");
				return false;
			}
		}
		else {
			ICSLogger.error(0L, "SYSTEM", "Received an acknowledgment from DCTS (DBQUEUE) listener of length not greater than one.");
			return false;
		}
	}

	private StringBuffer message = null;
}
