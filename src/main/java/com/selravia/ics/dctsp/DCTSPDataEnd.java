package com.selravia.ics.dctsp;

import java.text.DecimalFormat;

public class DCTSPDataEnd
{
	public DCTSPDataEnd()
	{
		message = new StringBuffer("    DE01");

		// Write the payload length into the 4-character header
		DecimalFormat df = new DecimalFormat("0000");
		// "    DE01" has length 8. Subtracting 4 gives "0004", so the message becomes "0004DE01".
		message.replace(0, 4, df.format(message.length()-4));

	}

	public String toMessage()
	{
		return message.toString();
	}

	private StringBuffer message = null;
}
