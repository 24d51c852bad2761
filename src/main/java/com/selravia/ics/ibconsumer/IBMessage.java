package com.selravia.ics.ibconsumer;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Encapsulates the data for image broadcast queue events. Knows nothing about session
 * context or any other related information but will provide access to the EDI related
 * information extracted from the CORVU image broadcasts. 
 * 
 * Actual size of image broadcast messages may vary but the minimum size contains all
 * essential information that is required by the IBConsumer session EJBs that consume
 * image broadcast messages.
 * 
 * Please refer to comments about each method for information pertaining to the position, length
 * and offset within the image broadcast message. The exception method is the isValid() method that
 * will either state that the message was not properly read from the CORVU queue or it will state
 * that the message was properly read from the CORVU queue. It will be the responsibility of the
 * image broadcast consumer to invoke and test message.isValid() before it assumes that the
 * message is good to process.
 */
public class IBMessage
{
	// Private constants

	/**
	 * The expected minimum length of the image broadcast message that originates from
	 * the CORVU message queue.
	 */
	private static final int C_EXPECTED_IBMSG_LENGTH = 384;  

	// Private data members
	
	/**
	 * The string value of the IB message as read from the CORVU message queue.
	 */
	private String sIBMessage;
	
	/**
	 * The one and only constructor for the class.
	 * 
	 * @param ibdata Byte array of the image broadcast data as it originates from the CORVU message queue.
	 */
	public IBMessage(byte[] ibdata)
	{
		// The bytes are decoded with the platform default charset. The field offsets below are
		// character offsets, so they match byte positions only when that charset uses one byte per
		// character.
		if ((ibdata != null) && (ibdata.length >= C_EXPECTED_IBMSG_LENGTH))
		{
			sIBMessage = new String(ibdata);	
		}
		else
		{
			// On null or short input sIBMessage stays null, isValid returns false, and every
			// getter returns 0, null or a zero byte.
			String errorMsg = "Unexpected length of image broadcast message data. Data length of supplied message was [" + (ibdata != null ? ibdata.length : 0) + "]";
			ICSLogger.debug(0, "IBMessage", errorMsg);
		}
	}

	/**
	 * Determines whether this image broadcast message is valid for consumption.
	 * 
	 * @return boolean True if the image broadcast data was properly read from CORVU, false if not.
	 */
	public boolean isValid()
	{
		return (sIBMessage != null);
	}
	
	/**
	 * Retrieves the length of the image broadcast message.
	 * 
	 * @return int The length of the image broadcast message as it originates from the CORVU message queue.
	 */
	public int getMessageLength()
	{
		// The fields are contiguous from offset 0. The last one, the event name, ends at 271 + 8 =
		// 279, within the 384-character minimum, so no getter reads past the end of a valid
		// message.
		return getIntValue(0, 4);
	}

	/**
	 * Retrieves the image broadcast message type.
	 * 
	 * @return String The image broadcast message type.
	 */
	public String getMessageType()
	{
		return getStringValue(4, 2);
	}

	/**
	 * Retrieves the image broadcast tracking reference.
	 * 
	 * @return String The image broadcast tracking reference.
	 */
	public String getTrackingRef()
	{
		return getStringValue(6, 18);
	}
	
	/**
	 * Retrieves the user ID.
	 * 
	 * @return String The user id.
	 */
	public String getUserID()
	{
		return getStringValue(24, 8);
	}

	/**
	 * Retrieves the extended address for the message sender.
	 * 
	 * @return String The extended address of the message sender.
	 */
	public String getSenderAddress()
	{
		return getStringValue(32, 40);
	}
	
	/**
	 * Retrieves the extended address for the message receiver.
	 * 
	 * @return String The extended address of the message receiver.
	 */
	public String getReceiverAddress()
	{
		return getStringValue(72, 40);
	}
	
	/**
	 * Retrieves the content type of the message.
	 * 
	 * @return String
	 */
	public String getContentType()
	{
		return getStringValue(112, 1);
	}

	/**
	 * Retrieves the ordinal number that will be used as part of the sender's internal reference for the message.
	 * 
	 * @return long
	 */
	public long getILog()
	{
		// This field and the 15-character session ID can exceed int range, hence long. For
		// example, 15 nines is about 1e15, well below Long.MAX_VALUE of about 9.2e18.
		return getLongValue(113, 11);
	}

	/**
	 * Retrieves the position of the interchange (envelope) within the log.
	 * 
	 * @return int
	 */
	public int getICPos()
	{
		// A 9-digit field is at most 999,999,999, which fits below Integer.MAX_VALUE of
		// 2,147,483,647.
		return getIntValue(124, 9);
	}
	
	/**
	 * Retrieves the interchange control number, also known as the interchange reference number.
	 * 
	 * @return String
	 */
	public String getControlNumber()
	{
		return getStringValue(133, 14);
	}
	
	/**
	 * Retrieves the application reference number.
	 * 
	 * @return String
	 */
	public String getApplicationRef()
	{
		return getStringValue(147, 14);
	}
	
	/**
	 * Retrieves the character count of the message.
	 * 
	 * @return int
	 */
	public int getCharCount()
	{
		return getIntValue(161, 9);
	}

	/**
	 * Retrieves the copy number of the message.
	 * 
	 * @return int
	 */
	public int getCopyNum()
	{
		return getIntValue(170, 9);
	}

	/**
	 * Specifies the type of envelope that the image represents.
	 * 
	 * @return String
	 */
	public String getEnvelopeType()
	{
		return getStringValue(179, 3);
	}
	
	/**
	 * Retrieves the IC delivery status code.
	 * 
	 * @return int
	 */
	public int getStatusCode()
	{
		return getIntValue(182, 3);
	}
	
	/**
	 * The time stamp reflecting the date and time of the image broadcast message,
	 * parsed from the yyyyMMddHHmmss format.
	 * 
	 * @return Date
	 */
	public Date getIBMessagePingTime()
	{
		return getDateValue(185, 14);
	}

	/**
	 * Retrieves the event ID of the message.
	 * 
	 * @return String
	 */
	public String getEventID()
	{
		return getStringValue(199, 15);
	}
	
	/**
	 * Retrieves the message session ID with which the given image broadcast message is associated.
	 * 
	 * @return long
	 */
	public long getSessionID()
	{
		return getLongValue(214, 15);
	}
	
	/**
	 * Retrieves the receiver broadcast type associated to the mailbox by which the image was received.
	 * 
	 * @return String
	 */
	public String getBroadcastType()
	{
		return getStringValue(229, 1);
	}

	/**
	 * Retrieves the receiver UID associated with the mailbox by which the image was received.
	 * 
	 * @return String
	 */
	public String getReceiverUID()
	{
		return getStringValue(230, 8);
	}
	
	/**
	 * Retrieves the sender user number.
	 * 
	 * @return long
	 */
	public long getSenderUserNumber()
	{
		return getLongValue(238, 9);
	}
	
	/**
	 * Retrieves the receiver user number.
	 * 
	 * @return long
	 */
	public long getReceiverUserNumber()
	{
		return getLongValue(247, 9);
	}

	/**
	 * The segment terminator of the message, 0 if not present.
	 * 
	 * @return byte
	 */
	public byte getSegTerm()
	{
		byte[] bytes = null;
		String sSegTerm = getStringValue(256, 1);
		if (sSegTerm != null && sSegTerm.length() > 0)
		{
			bytes = sSegTerm.getBytes();
		}
		// For a valid message the 1-character substring is never empty, so 0 is returned only when
		// the message is invalid. The result is the first byte of that character in the default
		// charset.
		return (bytes!=null?bytes[0]:0);
	}
	
	/**
	 * The requested receiver block size, this setting identifies the size at which the receiver's mailbox
	 * is setup to receive delivered envelopes.
	 * 
	 * @return int
	 */
	public int ReceiverRequestedBlockSize()
	{
		// The 6-character field parses to at most 999,999.
		return getIntValue(257, 6);
	}
	
	/**
	 * This tells the sender IS whether the receiver has delivery related protocol prefixes and/or suffixes
	 * set up within their service selection table.
	 * 
	 * @return String
	 */
	public String getDataWrap()
	{
		return getStringValue(263, 1);
	}

	/**
	 * This indicates to the IS whether or not to wrap the envelope.
	 * 
	 * @return String
	 */
	public String getICWrap()
	{
		return getStringValue(264, 1);
	}
	
	/**
	 * Sender Charge To Determine which account gets charges for sending envelope.
	 * 
	 * Valid Values:
	 * N - default sender account should be charged with any applicable costs.
	 * B - bill the sender's account with the costs of sending the envelope.
	 * R - bill the receiver's account with the costs of sending the envelope.
	 * 
	 * @return String
	 */
	public String getSendBillingSplit()
	{
		return getStringValue(265, 1);
	}
	
	/**
	 * Valid Values:
	 * N - default receiver account should be charged with any applicable costs.
	 * B - bill the sender's account with the costs of receiving the envelope.
	 * R - bill the receiver's account with the costs of receiving the envelope.
	 * 
	 * @return String
	 */
	public String getReceiveBillingSplit()
	{
		return getStringValue(266, 1);
	}

	/**
	 * Valid Values:
	 * N - default receiver account should be charged with any applicable costs.
	 * B - bill the sender's account with the costs of storing the envelope.
	 * R - bill the receiver's account with the costs of storing the envelope.
	 * 
	 * @return String
	 */
	public String getStorageChargeBillingSplit()
	{
		return getStringValue(267, 1);
	}

	/**
	 * Valid Values:
	 * N - default sender account should be charged with any applicable costs.
	 * B - bill the sender's account with the costs of connecting the inbound interchange.
	 * R - bill the receiver's account with the costs of connecting the inbound interchange.
	 * 
	 * @return String
	 */
	public String getConnectBillingSplit()
	{
		return getStringValue(268, 1);
	}

	/**
	 * This indicates whether or not any additional properties are available for the
	 * inbound image broadcast messages.
	 * 
	 * @return String
	 */
	public String getAdditionalPropertiesPresent()
	{
		return getStringValue(269, 1);
	}

	/**
	 * This indicates whether or not the message is for testing purposes only.
	 * 
	 * @return String
	 */
	public String getTestIndicator()
	{
		return getStringValue(270, 1);
	}

	/**
	 * Retrieves the name of the event that has occurred within the system.
	 * 
	 * @return String
	 */
	public String getEventName()
	{
		return getStringValue(271, 8);
	}
	
	// Private helper gettor functions for the above public methods. These
	// are meant to encapsulate the most inner details of the data structure
	// by which image broadcast messages are sent from within CORVU.
	
	// -- These are raw retrieval mechanisms only, message validity is reported by the isValid() method.
	private int getIntValue(int offset, int length)
	{
		int retVal = 0;
		if (sIBMessage != null)
		{
			try
			{
				// parseInt rejects blanks and padding spaces. A blank or space-padded field
				// returns 0 and logs at debug level, so it cannot be told apart from a real 0.
				retVal = Integer.parseInt(sIBMessage.substring(offset,(offset+length)));
			}
			catch (NumberFormatException exNumFormat)
			{
				String errorMsg = "Exception caught parsing int value from IBMessage at offset [" + offset + "] for a length of [" + length + "] bytes.";
				ICSLogger.debug(0,"IBMessage",errorMsg, exNumFormat);
			}
		}
		return retVal;
	}
	
	// -- These are raw retrieval mechanisms only, message validity is reported by the isValid() method.
	private long getLongValue(int offset, int length)
	{
		long retVal = 0;
		if (sIBMessage != null)
		{
			try
			{
				retVal = Long.parseLong(sIBMessage.substring(offset,(offset+length)));
			}
			catch (NumberFormatException exNumFormat)
			{
				String errorMsg = "Exception caught parsing long value from IBMessage at offset [" + offset + "] for a length of [" + length + "] bytes.";
				ICSLogger.debug(0,"IBMessage",errorMsg, exNumFormat);
			}
		}
		return retVal;
	}
	
	// -- These are raw retrieval mechanisms only, message validity is reported by the isValid() method.
	private String getStringValue(int offset, int length)
	{
		String retVal = null;
		if (sIBMessage != null)
		{
			// substring cannot go out of range here, because the constructor keeps only strings of
			// at least 384 characters.
			retVal = sIBMessage.substring(offset,(offset+length));
		}
		return retVal;
	}
	
	// -- These are raw retrieval mechanisms only, message validity is reported by the isValid() method.
	private Date getDateValue(int offset, int length)
	{
		Date retVal = null;
		String sVal = getStringValue(offset, length);
		if (sVal != null)
		{
			try
			{
				// A new SimpleDateFormat is made on each call because the class is not
				// thread-safe. Parsing uses the JVM default time zone and lenient mode, so a value
				// like month 13 rolls over instead of failing.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				retVal = sdf.parse(sVal);
			}
			catch (ParseException exParse)
			{
				String errorMsg = "Exception caught parsing date value from IBMessage at offset [" + offset + "] for a length of [" + length + "] bytes.";
				ICSLogger.debug(0,"IBMessage",errorMsg, exParse);
			}
		}
		return retVal;
	}

}
