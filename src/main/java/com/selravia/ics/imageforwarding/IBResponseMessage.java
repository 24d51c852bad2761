package com.selravia.ics.imageforwarding;

/**
 * Used as a way to access the information received in the response from Image Broadcast.
 * Doesn't process exceptions but as a gettor is meant to simply pull out the necessary
 * information (or as necessary) convert byte array fragments to primitive datatypes.
 */
public class IBResponseMessage {

	/**
	 * Constructor of this class. Takes a byte array and stores it for sequential access.
	 * @param bytearrMessage
	 */
	public IBResponseMessage(byte[] bytearrMessage)
	{
		// The caller's array is kept as-is, not copied. Layout: bytes 2–5 hold the response value,
		// 6–15 the delay time, and 16–1023 the response text. Each is decoded with the default
		// charset.
		this.bytearrMessage = bytearrMessage;
	}

	/**
	 * Returns an integer value indicating the result of the Image Broadcast request.
	 * @return int
	 */
	public int getResponseVal() throws Exception
	{
		// This may throw an exception back up the to the caller, very generic handling...
		return Integer.parseInt(new String(bytearrMessage,2,4));
	}

	/**
	 * Gets what happened to the IB, the human readable part of it all...
	 * @return String
	 */
	public String getResponseText()
	{
		// This read needs an array of at least 1024 bytes (16 + 1008); a shorter array throws
		// IndexOutOfBoundsException.
		return new String(bytearrMessage,16,1008);
	}

	/**
	 * Gets the delay time value of this image broadcast request.
	 * 
	 * @return long
	 */
	public long getDelayTime() throws Exception
	{
		// This may also throw an exception back up to the caller...
		return Long.parseLong(new String(bytearrMessage,6,10));
	}

	// The byte array received back from having sent the IB.
	protected byte[] bytearrMessage = null;
	
}
