package com.selravia.ics.tip;

import java.text.DecimalFormat;

/**
 * <p>Title: Enterprise FTP</p>
 * <p>Description: This class is used by the client or server program to convert the contents
 * of a data block into a data message for the Enterprise EDI service.</p>
 * <p>The message is <code>D</code>, followed by the data length as four digits, followed by
 * the data, padded with tabs to the block size and ended by a newline.</p>
 */
public class TIPDataMessage implements TIP {
	
	/**
	 * Construct a data message.
	 * @param nBlockSize	The text block size as per the current protocol.
	 */
	public TIPDataMessage(int nBlockSize) {
		this.nBlockSize = nBlockSize;
	}

	/**
	 * Supply the data used by the toMessage method.
	 * 
	 * @param barrData		The byte array containing a block of data.
	 * @param nLength 		The length of the data block.
	 */
	public void setData(byte[] barrData, int nLength) {
		this.barrData=barrData;
		this.nLength = nLength;
	}

	/**
	 * Returns a Message for data transmission.
	 */
	public String toMessage() {
		int n;
		try
		{
			// This is the temporary buffer containing string data.
			strBuf = new StringBuffer(new String(barrData, 0, nLength));

			// We pad the message data block as required for the block size
			// known to the client / server software.
			//
			// We also insert the data block length, so the client / server knows how
			// long the real text is.
			int nInitialLength = strBuf.length(); 
			// The length written is the character count after decoding with the platform default
			// charset. Values up to 9999 fill the four digits, e.g. 37 gives 0037.
			DecimalFormat df = new DecimalFormat("0000");
			
			String output = df.format(nInitialLength);
			
			strBuf.insert(0,'D');
				
			nInitialLength++;
			
			// This goes right after the D, so the message reads D, four digits, then the data.
			strBuf.insert(1,output);
			
			int nLen = strBuf.length();
			// The minus one leaves room for the newline added below, so the message is exactly
			// nBlockSize characters. Example: block size 10 with data abc gives D0003abc, one tab,
			// then the newline. Data that already fills the block gets no tabs.
			for (n=0; n<(nBlockSize-nLen-1); n++) {
				strBuf.append('\t');
			}
			
			return (strBuf.toString()+"\n");
		}
		catch (Exception oe)
		{
			// Any failure, such as no data set or a length beyond the array, is printed and
			// returns null.
			oe.printStackTrace();
			System.out.println(oe.getMessage());
			return null;
		}
	}

	/**
	 * The buffer holding the message built from the data block.
	 */
	public StringBuffer strBuf=null;
	
	/**
	 * The byte array created from the data block supplied. 
	 */
	private byte[] barrData=null;
	
	/**
	 * The length of the data in the data block. We add padding if required to supply
	 * all messages as a consistent block size.
	 */
	private int nLength=0;
	
	/**
	 * The data block size as per the protocol we are adhering to.
	 */
	private int nBlockSize=0;	
}
