/*
 * The constructor appends trailing spaces to every text field. toMessage() then cuts each field to
 * a fixed width and concatenates them with constant filler blocks, the eleven-digit IL= log number
 * and the eight-digit IC position. The numeric fields stay numbers until toMessage formats them.
 */
package com.selravia.ics.tip;

import java.text.DecimalFormat;

/*
 * Builds the fixed-width H1 header record for a TIP data file.
 */

public class TIPDataFileHeader implements TIP {
	String senderId;  
	String receiverId;
	String snrf;
	String aprf;
	String password; 
	String sInterchangeDate;  
	String sInterchangeTime;
	long lILog = 0;
	long lOurServiceReference = 0;
	int nICPos =0;
	char dataType; 
	/**
	 * The chosen code becomes the fourth character of the record, right after "H1N".
	 */
	public static final char BINARY = 'B'; 
	public static final char EDI = 'C'; 
	public static final char XML = 'X'; 
	
	public TIPDataFileHeader(
			   String senderId,
		       String receiverId,
		       String snrf,
		       String aprf,
		       String password, 
		       char dataType, 
		       long lILog, 
		       String sInterchangeDate,
		       String sInterchangeTime,
		       int nICPos,
		       long lOurServiceReference
   ){
		  // Appending enough spaces and later taking substring(0, 35) yields exactly 35
		  // characters. For example, "ABC" becomes ABC followed by 32 spaces, and a longer id is
		  // cut at 35.
		  this.senderId = senderId + "                                   ";
		  this.receiverId = receiverId + "                                   ";
		  this.snrf = snrf + "              ";
		  this.aprf = aprf + "              ";
		  this.password = password + "              ";
		  this.dataType = dataType; 
		  this.lILog	= lILog;
		  this.sInterchangeDate	= sInterchangeDate + "        ";
		  this.sInterchangeTime	= sInterchangeTime + "      ";
		  this.nICPos = nICPos;
		  this.lOurServiceReference = lOurServiceReference;
	  }
	  public String toMessage(){
	  // The service reference is written in decimal and left-aligned in an 18-character field.
	  String sOurServiceReference = Long.toString(this.lOurServiceReference);
	  sOurServiceReference = sOurServiceReference + "                  ";
      String tipMessage = "H1N" + this.dataType + this.senderId.substring(0, 35) + this.receiverId.substring(0, 35);
		tipMessage += this.snrf.substring(0, 14);
		tipMessage += this.aprf.substring(0, 14);
		tipMessage += this.password.substring(0, 14);
		tipMessage += sOurServiceReference.substring(0, 18); 
		tipMessage += "        ";
		tipMessage += sInterchangeDate.substring(0, 8);
		tipMessage += sInterchangeTime.substring(0, 6);
		tipMessage += "        ";
		tipMessage += "        ";
		tipMessage += "            ";
		tipMessage += "            ";
		tipMessage += "NS  ";
	  
		for (int nIdx = 0; nIdx < 46; nIdx++) {
			tipMessage +=  ' ';
		}
		tipMessage += "Y";
		tipMessage += "IL=";
		// Zero-pads the log number to at least eleven digits, so 42 becomes "00000000042".
		DecimalFormat df = new DecimalFormat("00000000000");
		String sILog = df.format(this.lILog);
		tipMessage += sILog;
	   	// Keeps "IL=" plus digits plus padding at 50 characters. With 11 digits this gives 26 - 14
	   	// + 24 = 36 spaces.
	   	int nPadCount =	26 - (3 + sILog.length()) + 24;
		for (int nIdx = 0; nIdx < nPadCount; nIdx++) {
			tipMessage +=  ' ';
		}		
		// IC position, zero-padded to eight digits
		df.applyPattern("00000000");
		sILog = df.format(this.nICPos);
		tipMessage += sILog;
		// With a position of up to eight digits, the record is 305 characters: 247 before "IL=",
		// 50 for the log block and 8 for the position.
		return tipMessage;
	  }
}
