package com.selravia.ics.dctsp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents a DCTSP data message that
 * is sent to the DCTS receiving agent. The fields
 * are written at fixed offsets into a blank-padded
 * buffer, prefixed with the message size.
 *
 */
public class DCTSPDataMessage {

	/**
	 * Creates the data message with the specified
	 * session data.
	 *
	 */
	public DCTSPDataMessage(DCTSPSessionData sd) {
		// The 650 zero bytes only size the buffer; the loop below turns every character into a
		// blank, so any field never written goes out as spaces.
		byte[] barr = new byte[650];		
		message = new StringBuffer(new String(barr));
		
		for(int i=0; i<650; i++) {	// clear out the message
			message.setCharAt(i, ' ');
		}
		sessionData = sd;	
	}
	
	/**
	 * Generate the message using the session data
	 * provided in the constructor.
	 * 
	 * @return DCTSP data message as a string
	 *
	 */
	public String toMessage() {
		DecimalFormat df = new DecimalFormat("000000000000000000");
		message.replace(4, 5, "PB");	
		String sTmp = getTimeStamp();
		// Each field is written with replace from its fixed offset to offset plus value length. A
		// value longer than its slot runs into the following field, and a write past the end
		// lengthens the buffer.
		message.replace(8, 8+sTmp.length(), sTmp);	// timestamp - time data sent to receiving agent
		message.setCharAt(26, '1');	// Connection Type
		message.replace(35, 35+sessionData.getUserNumber().length(), sessionData.getUserNumber());
		message.setCharAt(93,'C');	// sender identifier code qualifier - hard code to 'C'
		message.replace(94, 94+sessionData.getSenderEDIAddress().length(), sessionData.getSenderEDIAddress()); // sender identifier
		message.replace(134, 134+sessionData.getReceiverEDIAddress().length(), sessionData.getReceiverEDIAddress()); // receiver identifier
		message.replace(190, 190+sessionData.getSNRF().length(), sessionData.getSNRF());	// SNRF
		message.replace(204, 204+sessionData.getAPRF().length(), sessionData.getAPRF());	// APRF
		df.applyPattern("00");
		// these data standards are all reported as data standard 3
		switch(sessionData.getDataStandard()) {
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				sTmp = df.format(3);
				break;
			default:
				sTmp = df.format(sessionData.getDataStandard()); // Data Standard
		}
		message.replace(218, 218+sTmp.length(), sTmp);
		df.applyPattern("000000000000000000");
		// fall back to a timestamp when there is no service reference
		if(sessionData.getServiceRef() != 0) {
			sTmp = df.format(sessionData.getServiceRef());
		} else {
			sTmp = getTimeStamp();
		}
		message.replace(220, 220+sTmp.length(), sTmp);	// client reference
		sTmp = df.format(sessionData.getRemoteServiceReference());
		message.replace(238, 238+sTmp.length(), sTmp);	// remote service reference
		df.applyPattern("00000000");
		sTmp = df.format(sessionData.getFileSize());
		message.replace(256, 256+sTmp.length(), sTmp);	// file size
		// put a Y in place to indicate that we are reporting on a data extract
		// any other case should be indicated by a blank.
		if(sessionData.getExtractDate() != null) {
			message.replace(285, 285, "Y");	// client data
		}
		message.replace(288, 288, "D");	// data
		df.applyPattern("0000");
		sTmp = df.format(sessionData.getStatus());
		message.replace(298, 298+sTmp.length(), sTmp);	// status
		// Each date is split into an eight-digit yyyyMMdd date and an HHmmss time padded with
		// "00", so 14:30:05 is written as "14300500". A null date leaves both slots blank.
		if(sessionData.getAcceptedDate() != null) {
			//accepted date and time
			sTmp = formatDate(sessionData.getAcceptedDate());
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(318, 318+sTmp.length(), sTmp);	// accepted date
			}
			sTmp = formatTime(sessionData.getAcceptedDate());
			sTmp += "00";
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(326, 326+sTmp.length(), sTmp);	// accepted time
			}
		}
		if(sessionData.getDeliverDate() != null) {
			//deliver date and time
			sTmp = formatDate(sessionData.getDeliverDate());
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(334, 334+sTmp.length(), sTmp);	// delivered date
			}
			sTmp = formatTime(sessionData.getDeliverDate());
			sTmp += "00";
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(342, 342+sTmp.length(), sTmp);	// delivered time
			}
		}
		// The extract date fills both the current and the last update date and time slots.
		if(sessionData.getExtractDate() != null) {
			sTmp = formatDate(sessionData.getExtractDate());
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(350, 350+sTmp.length(), sTmp);	// Current date
			}
			sTmp = formatTime(sessionData.getExtractDate());
			sTmp += "00";
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(358, 358+sTmp.length(), sTmp);	// Current time
			}
		}
		if(sessionData.getExtractDate() != null) {
			sTmp = formatDate(sessionData.getExtractDate());
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(366, 366+sTmp.length(), sTmp);	// Last update date
			}
			sTmp = formatTime(sessionData.getExtractDate());
			sTmp += "00";
			if((sTmp != null) && (sTmp.length() > 0)) {
				message.replace(374, 374+sTmp.length(), sTmp);	// Last update time
			}
		}
		if(sessionData.getExtractDate() != null) {
			// The extract count is two digits, so 7 becomes "07". Zero or a negative count is sent
			// as "01" whenever an extract date is present.
			if(sessionData.getExtractCount() > 0) {
				df.applyPattern("00");
				sTmp = df.format(sessionData.getExtractCount());
				message.replace(382, 383, sTmp);	// Extract count
			} else {	// we have to send at least 1 if all the other fields are there
				message.replace(382, 383, "01");	// Extract count
			}
		}
		df.applyPattern("00000000");
		sTmp = df.format(sessionData.getFileSize());
		// The same file size is written a second time, at this slot.
		message.replace(514, 514+sTmp.length(), sTmp);	// ProSharp file size
		df.applyPattern("00000000000");
		sTmp = df.format(sessionData.getILog());
		message.replace(526, 526+sTmp.length(), sTmp);	// iLog
		if (sessionData.getMFile() != null) {
			message.replace(548, 555, sessionData.getMFile());	// MFile
		} else {
			message.replace(548, 555, "");
		}
		sTmp = sessionData.getInterchangeControlDateString();
		if((sTmp != null) && (sTmp.length() > 0)) {
			message.replace(556, 556+sTmp.length(), sTmp);	// interchange control date header
		}
		sTmp = sessionData.getInterchangeControlTimeString();
		if((sTmp != null) && (sTmp.length() > 0)) {
			message.replace(564, 564+sTmp.length(), sTmp);	// interchange control time header
		}
		sTmp = "V1";
		message.replace(572, 572+sTmp.length(), sTmp);	// interchange version indicator
		df.applyPattern("000000000000");
		sTmp = df.format(sessionData.getInterchangePosition());
		message.replace(596, 596+sTmp.length(), sTmp);	// interchange position
		// This switch uses the raw data standard code, not the value mapped above. So 4 still
		// gives "BG" while being reported as standard "03", and codes not listed, including 9
		// through 22, get "BIN".
		switch(sessionData.getDataStandard()) {
			case 0:
				sTmp = "UNA";	// ProSharp SYNTAX INDENTIFIER
			break;
			case 3:
				sTmp = "ISA";	// ProSharp SYNTAX INDENTIFIER
			break;
			case 1:
				sTmp = "STX";	// ProSharp SYNTAX INDENTIFIER
			break;
			case 4:
				sTmp = "BG";	// ProSharp SYNTAX INDENTIFIER
			break;
			case 5:
				sTmp = "GES";	// ProSharp SYNTAX INDENTIFIER
			break;
			case 7:
				sTmp = "GS";	// ProSharp SYNTAX INDENTIFIER
			break;
			case 8:
				sTmp = "ICS";	// ProSharp SYNTAX INDENTIFIER
			break;
			default:
				sTmp = "BIN";	// ProSharp SYNTAX INDENTIFIER
		}
		message.replace(608, 608+sTmp.length(), sTmp);
		message.replace(612, 612+sessionData.getStandardName().length(), sessionData.getStandardName());	// ProSharp STANDARD NAME
		message.replace(616, 616+sessionData.getStandardVersion().length(), sessionData.getStandardVersion());	// ProSharp STANDARD VERSION
		df.applyPattern("0000");
		// The size must be written last so it counts every character after the four-digit prefix,
		// including anything added by earlier writes.
		message.replace(0, 4, df.format(message.length()-4));	// message size
		return message.toString();
	}
	
	/**
	 * Build the GMT timestamp used in the message
	 * 
	 */
	private String getTimeStamp() {
		// Returns "00", then the current millisecond count plus a fixed offset, then the
		// millisecond within the second padded to three digits (7 becomes "007").
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Date dt = cal.getTime();
		long lTime = dt.getTime() + 2208988000000L;
		int millis = cal.get(Calendar.MILLISECOND);
		DecimalFormat df = new DecimalFormat("000");
		return "00" + Long.toString(lTime) + df.format(millis);
	}
	
	/**
	 * Format the date to a DCTS format for transmission
	 * 
	 */
	private String formatDate(Date dt) {
		// Both formatters use the JVM default time zone, not GMT. A null date yields an empty
		// string, which callers skip.
		if(dt == null) return "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(dt);
	}
	
	/**
	 * Format the time to a DCTS format for transmission
	 * 
	 */
	private String formatTime(Date dt) {
		if(dt == null) return "";
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
		return formatter.format(dt);
	}
	
	private StringBuffer message = null;	// message to return
	private DCTSPSessionData sessionData = null;	// all of the session data used to build the message
}
