package com.selravia.ics.j2ee.jms.dcts;

import java.io.Serializable;

/**
 * Class to hold a block of data in a SRP Event Description
 * 
 *
 */
public class SRPPostboxValueObject extends BasicEventValueObject implements Serializable {
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	static final long serialVersionUID = 2005080500000000000L;		
	public String	sLength = null;			// 'SRP Event Description Block Length
	public String sType = null;				// 'SRP Event Description Type  MB = MailBox  PB = PostBox
	public String sVersion = null; 		// 'SRP Event Description Block Version  (note that for version 1
											//                                                      of this block, these subfields were padded with spaces  
  public String sAction = null;		    // 'SCR Action required if message rejected  Y request notification
	public String sOwnerTUN = null;		  // 'SCR Owner of Record (T.U.N.)
	public String	sTimestamp = null;		// 'SCR Creation Time Stamp                      
	public String	sSenderTUN = null;		// 'SCR Sender                            
	public String	sReceiverTUN = null;		// 'SCR Receiver                        
	public String	sDataStandard = null;	// 'SCR Data Standard            
	public String	sFileID = null;				// 'SCR File Id                       
	public String	sRemoteSessionID = null;		// 'SCR Remote Session Id                 
	public String	sFileSize = null;		          // 'SCR File Size                             
	public String	sLinkNumber = null;		        // 'SCR Link Number                           
	public String	sChainStart = null;		        // 'SCR Chain Start                         
	public String sChainEnd = null;		          // 'SCR Chain End                             
	public String	sSelected = null;		          // 'SCR X'FF' = Selected/Not Extracted        
	public String	sExtracted = null;	    			// 'SCR X'FF' = Extracted                         
  public String	sGoStatus = null;			        // 'SCR X'FF' = File in Go                             
	public String	sPBListed = null;  	        // 'SCR X'FF' = Entry in Postbox List File and Go     
	public String sFileType = null; 	        // 'SCR Blank = Proprietary of SRP                    
                                              //      X'80' = A Notification File                   
	public String	sViaAgent = null;		        // 'SCR Blank = Not via Agent                         
										                    //      Y = Via Agent                                 
	public String	sPboxRequired = null;		    // 'SCR X'00' = Postbox required                      
                                              //      X'FF' = Postbox not required                  
	public String sRemoteStorage = null;		  // 'SCR X'00' = Associated ETR not in storage         
                                              //      X'FF' = Associated ETR in storage             
	public String sDupsAllowed = null;		    // 'SCR X'FF' = Duplicates allowed in postbox         
                                              //      X'00' = Duplicates not allowed in postbox     
	public String	sConnType = null;		        // 'SCR 'TC' = TCP/IP                                 
                                              //      'PM' = Pipeline                               
                                              //      'LU' = LU6.2                                  
                                              //      'LS' = Local Storage                          
	public String	sRecStruct = null;		      // 'SCR Blank = Text Record Structure                 
	public String	sCommandType = null;	      // 'SCR Command Type                                  
                                            //      RJ (Reject) 00   // error code
                                            //      RJ (Reject) 18   // no default for routing instructions
	public String	sErrorDetails = null;		  // 'SCR Error Detail.                           
	public String sAcceptedDate = null;		  // 'SCR Date Accepted                           
	public String	sAcceptedTime = null;		  // 'SCR Time Accepted                           
	public String	sDeliveryDate = null;		  // 'SCR Date Delivered                          
	public String	sDeliveryTime = null;		  // 'SCR Time Delivered                          
	public String	sExtractedDate1 = null;		// 'SCR Date Extracted (First Time)             
	public String	sExtractedTime1 = null;		// 'SCR Time Extracted (First Time)             
	public String	sExtractedDateN = null;		// 'SCR Date Extracted (Last Time)             
	public String	sExtractedTimeN = null;		// 'SCR Time Extracted (Last Time)             
	public String	sExtractionCount = null;		// 'SCR Extraction Count                        
	public String	sDeletionDate = null;		    // 'SCR Deletion Date                           
	public String	sDeletionTime = null;		    // 'SCR Deletion Time                           
	public String	sReactivateDate = null;		  // 'SCR Date Reactivated                        
	public String	sReactivateTime = null;		  // 'SCR Time Reactivated                        
	public String	sReactivateCount = null;		// 'SCR Reactivate Count                        
	public String	sDelayTime = null;			    // 'SCR Transit Delay Time                      
	public String sSFIDDSN = null;	    	    // 'SCR SFID Data Set Name                      
	public String	sSFIDDATE = null;		        // 'SCR SFID Date                               
	public String	sSFIDTIME = null;		        // 'SCR SFID Time                               
	public String	sSFIDDEST = null;		        // 'SCR SFID For Destination                    
	public String	sSFIDORIG = null;		        // 'SCR SFID For Origination                    
	public String sSenderLevel = null;		    // 'SCR Sender Network Level                    
	public String	sReceiverLevel = null;		  // 'SCR Receiver Network Level                 
	public String sEERPSent = null;		        // 'SCR EERP Sent                               
	public String	sPriority = null;		        // 'SCR Delivery priority                      
	public String	sRLOG = null;		            // 'SCR Original Receiver LOG          
	public String	sMFile = null;		            // 'SCR IS used for Mail Files         
                                            // File containing list of Postbox files 
                                            // sent in the Mail File                 
	public String	sServiceSender = null;		    // 'SCR IC Service Provider which sent 
										                            //     this message.                  
	public String	sServiceReceiver = null;		  // 'SCR IC Service Provider for Receiver  
	public String	 sFormatSEGID = null;		      // 'SCR ICP Format SEGID of message on  
										                            //     site                             
	public String	 sFormatName = null;		      // 'SCR ICP Format Name of Message on 
										                            //     site                              
	public String	sFormatVersion = null;		    // 'SCR ICP Format Version of message 
										                            //     on site                            
  
  public SRPPostboxValueObject () {
  }
  
  /**
   * Create a populated object; fields beyond the end of the block stay null.
   * @param barrBlock
   */
  public SRPPostboxValueObject (byte[] barrBlock)
  {
		// The first six bytes are read with no length check, so the block must hold at least the
		// length and type fields or this throws IndexOutOfBoundsException, and a null block throws
		// NullPointerException. Each field is decoded with the platform default charset.
		sLength = new String (barrBlock, 0, 4);	
    // Only the length is trimmed; every other field keeps any padding it was sent with.
    sLength = sLength.trim();   // remove spaces that were added in earlier versions.	
		sType = new String (barrBlock, 4, 2);
		// From here on, each guard tests for the end offset (offset plus width) of the field read
		// next, and returns as soon as the block is too short. For example, the version at offset
		// 6 with width 2 needs 8 bytes. Fields after the return point stay null, so a short block
		// gives a partly filled object rather than an exception.
		if (barrBlock.length < 8) return;
		sVersion = new String (barrBlock, 6, 2);				
		if (barrBlock.length < 26) return; 
		// This assigns a field declared in BasicEventValueObject. The same holds for sSenderID,
		// sDataType, sSender, sReceiver, sSNRF, sAPRF, sStatus, the charge flags, sCharCount,
		// sILOG, sControlDate, sControlTime and sICPosition, and this class's own field list in
		// toString does not include them.
		sServiceReference = new String (barrBlock, 8, 18);
		if (barrBlock.length < 27) return; 
		sAction = new String (barrBlock, 26, 1);
		if (barrBlock.length < 35) return; 
		sOwnerTUN = new String (barrBlock, 27, 8);
		if (barrBlock.length < 75) return; 
		sSenderID = new String (barrBlock, 35, 40);
		if (barrBlock.length < 93) return; 
		sTimestamp = new String (barrBlock, 75, 18);
		if (barrBlock.length < 94) return; 
		sDataType = new String (barrBlock, 93, 1);
			
		if (barrBlock.length < 134) return; 
		sSender = new String (barrBlock, 94, 40);
		if (barrBlock.length < 174) return; 
		sReceiver = new String (barrBlock, 134, 40);
			
		if (barrBlock.length < 182) return; 
		sSenderTUN = new String (barrBlock, 174, 8);
		if (barrBlock.length < 190) return; 
		sReceiverTUN = new String (barrBlock, 182, 8);
		if (barrBlock.length < 204) return; 
		sSNRF = new String (barrBlock, 190, 14);
		if (barrBlock.length < 218) return; 
		sAPRF = new String (barrBlock, 204, 14);
			
		if (barrBlock.length < 220) return; 
		sDataStandard = new String (barrBlock, 218, 2);
		if (barrBlock.length < 238) return; 
		sFileID = new String (barrBlock, 220, 18);
		if (barrBlock.length < 256) return; 
		sRemoteSessionID = new String (barrBlock, 238, 18);
		if (barrBlock.length < 264) return; 
		sFileSize = new String (barrBlock, 256, 8);
		if (barrBlock.length < 268) return; 
		sLinkNumber = new String (barrBlock, 264, 4);
		if (barrBlock.length < 276) return; 
		sChainStart = new String (barrBlock, 268, 8);
		if (barrBlock.length < 285) return; 
		sChainEnd = new String (barrBlock, 276, 8);
	
		if (barrBlock.length < 285) return; 
		// These one-byte flags hold raw values such as X'FF' or X'00', per the field notes. The
		// character they decode to depends on the platform default charset, so compare them by
		// decoding the same way.
		sSelected = new String (barrBlock, 284, 1);
		if (barrBlock.length < 286) return; 
		sExtracted = new String (barrBlock, 285, 1);
		if (barrBlock.length < 287) return; 
		sGoStatus = new String (barrBlock, 286, 1);
		if (barrBlock.length < 288) return; 
		sPBListed = new String (barrBlock, 287, 1);
		if (barrBlock.length < 289) return; 
		sFileType = new String (barrBlock, 288, 1);
		if (barrBlock.length < 290) return; 
		sViaAgent = new String (barrBlock, 289, 1);
		if(barrBlock.length < 291) return; 
		sPboxRequired = new String (barrBlock, 290, 1);
		if(barrBlock.length < 292) return; 
		sRemoteStorage = new String (barrBlock, 291, 1);	
		if(barrBlock.length < 293) return; 
		sDupsAllowed = new String (barrBlock, 292, 1);
		if(barrBlock.length < 295) return; 
		// Two-character connection code, such as TC or LU, as listed at the field.
		sConnType = new String (barrBlock, 293, 2);
		if(barrBlock.length < 296) return; 
		sRecStruct = new String (barrBlock, 295, 1);
			
		if(barrBlock.length < 298) return; 
		// The two-byte command type is followed directly by a four-byte status at 298, which goes
		// to the inherited sStatus.
		sCommandType = new String (barrBlock, 296, 2);
		if(barrBlock.length < 302) return; 
		sStatus = new String (barrBlock, 298, 4);
			
		if(barrBlock.length < 318) return; 
		sErrorDetails = new String (barrBlock, 302, 16);
		if(barrBlock.length < 326) return; 
		// From here to offset 400, dates and times are 8 bytes each; the one exception is the
		// 2-byte extraction count at 382.
		sAcceptedDate = new String (barrBlock, 318, 8);
		if(barrBlock.length < 334) return; 
		sAcceptedTime = new String (barrBlock, 326, 8);
		if(barrBlock.length < 342) return; 
		sDeliveryDate = new String (barrBlock, 334, 8);
		
		if(barrBlock.length < 350) return; 
		sDeliveryTime = new String (barrBlock, 342, 8);
		if(barrBlock.length < 358) return; 
		sExtractedDate1 = new String (barrBlock, 350, 8);
		if(barrBlock.length < 366) return; 
		sExtractedTime1 = new String (barrBlock, 358, 8);
		if(barrBlock.length < 374) return; 
		sExtractedDateN = new String (barrBlock, 366, 8);
		if(barrBlock.length < 382) return; 
		sExtractedTimeN = new String (barrBlock, 374, 8);
		if(barrBlock.length < 384) return; 
		sExtractionCount = new String (barrBlock, 382, 2);
		if(barrBlock.length < 392) return; 
		sDeletionDate = new String (barrBlock, 384, 8);
	
		if(barrBlock.length < 400) return; 
		sDeletionTime = new String (barrBlock, 392, 8);
		if(barrBlock.length < 418) return; 
		// The transit delay takes 18 bytes, 400 to 417, unlike the 8-byte dates and times before
		// it.
		sDelayTime = new String (barrBlock, 400, 18);
		if(barrBlock.length < 444) return; 
		// The SFID data set name is 26 bytes (418 to 443). The SFID destination and origination
		// that follow are 25 bytes each and end at 510.
		sSFIDDSN = new String (barrBlock, 418, 26);
		if(barrBlock.length < 452) return; 
		sSFIDDATE = new String (barrBlock, 444, 8);
		if(barrBlock.length < 460) return; 
		sSFIDTIME = new String (barrBlock, 452, 8);

		if(barrBlock.length < 485) return; 
		sSFIDDEST = new String (barrBlock, 460, 25);
		if(barrBlock.length < 510) return; 
		sSFIDORIG = new String (barrBlock, 485, 25);
	    
		if(barrBlock.length < 511) return; 
		// Four one-byte charge flags sit at 510 to 513, followed by an 8-byte character count at
		// 514, all on inherited fields.
		sSendCharges = new String (barrBlock, 510, 1);	
		if(barrBlock.length < 512) return; 
		sReceiveCharges = new String (barrBlock, 511, 1);
		if(barrBlock.length < 513) return; 
		sStorageCharges = new String (barrBlock, 512, 1);
		if(barrBlock.length < 514) return; 
		sConnectCharges = new String (barrBlock, 513, 1);
			
		if(barrBlock.length < 522) return; 
		sCharCount = new String (barrBlock, 514, 8);
		
		if(barrBlock.length < 523) return; 
		sSenderLevel = new String (barrBlock, 522, 1);
		if(barrBlock.length < 524) return; 
		sReceiverLevel = new String (barrBlock, 523, 1);
		if(barrBlock.length < 525) return; 
		sEERPSent = new String (barrBlock, 524, 1);
		if(barrBlock.length < 526) return; 
		sPriority = new String (barrBlock, 525, 1);
			
		if(barrBlock.length < 537) return; 
		// There are two 11-byte log fields: sILOG is inherited and sRLOG is declared here.
		sILOG  = new String (barrBlock, 526, 11);
		if(barrBlock.length < 548) return; 
		sRLOG = new String (barrBlock, 537, 11);

		if(barrBlock.length < 556) return; 
		sMFile = new String (barrBlock, 548, 8);
		if(barrBlock.length < 564) return; 
		sControlDate = new String (barrBlock, 556, 8);
		if(barrBlock.length < 572) return; 
		sControlTime = new String (barrBlock, 564, 8);
		if(barrBlock.length < 584) return; 
		sServiceSender = new String (barrBlock, 572, 12);
		if(barrBlock.length < 596) return; 
		sServiceReceiver = new String (barrBlock, 584, 12);
		if(barrBlock.length < 608) return; 
		sICPosition = new String (barrBlock, 596, 12);
		if(barrBlock.length < 612) return; 
		sFormatSEGID = new String (barrBlock, 608, 4);
		if(barrBlock.length < 616) return; 
		sFormatName = new String (barrBlock, 612, 4);
		if(barrBlock.length < 628) return; 
		// The last field ends at offset 628, so a 628-byte block fills every field read here, and
		// any bytes beyond that are ignored. sReactivateDate, sReactivateTime and sReactivateCount
		// are never read from the block and stay null unless assigned directly.
		sFormatVersion = new String (barrBlock, 616, 12);      
  }
    
  /**
   * Null-safe. It matches only the exact two characters "MB", so a type with padding or different
   * case counts as neither mailbox nor postbox.
   */
  public boolean isMailboxEvent() {
    return ((sType != null) && (sType.equals(C_TYPE_MB)));
  }
  
  /**
   * Same exact, null-safe match as isMailboxEvent, against "PB".
   */
  public boolean isPostboxEvent() { 
    return ((sType != null) && (sType.equals(C_TYPE_PB)));
  }
  

  /**
   * Type codes are compared with the raw bytes 4 and 5 of the block; no method here tests for RE.
   */
  public static final String C_TYPE_PB = "PB";
  public static final String C_TYPE_MB = "MB";
  public static final String C_TYPE_RE = "RE";
  
  /**
   *
   * @return a listing of all fields, one per line
   */
  public String toString() {
		// Output is the superclass text first, then this class's fields one "name: value" per line
		// in declaration order; unset fields print as null.
		StringBuffer arrStringBuff = new StringBuffer();

    arrStringBuff.append(super.toString());
    arrStringBuff.append(SRPPostboxValueObject.class.getName() + ": " + lineSeparator);    
   	arrStringBuff.append("sLength: " + sLength + lineSeparator);
		arrStringBuff.append("sType: " + sType + lineSeparator);
		arrStringBuff.append("sVersion: " + sVersion + lineSeparator);
		arrStringBuff.append("sAction: " + sAction + lineSeparator);
		arrStringBuff.append("sOwnerTUN: " + sOwnerTUN + lineSeparator);
		arrStringBuff.append("sTimestamp: " + sTimestamp + lineSeparator);
		arrStringBuff.append("sSenderTUN: " + sSenderTUN + lineSeparator);
		arrStringBuff.append("sReceiverTUN: " + sReceiverTUN + lineSeparator);
		arrStringBuff.append("sDataStandard: " + sDataStandard + lineSeparator);
		arrStringBuff.append("sFileID: " + sFileID + lineSeparator);
		arrStringBuff.append("sRemoteSessionID: " + sRemoteSessionID + lineSeparator);
		arrStringBuff.append("sFileSize: " + sFileSize + lineSeparator);
		arrStringBuff.append("sLinkNumber: " + sLinkNumber + lineSeparator);
		arrStringBuff.append("sChainStart: " + sChainStart + lineSeparator);
		arrStringBuff.append("sChainEnd: " + sChainEnd + lineSeparator);
		arrStringBuff.append("sSelected: " + sSelected + lineSeparator);
		arrStringBuff.append("sExtracted: " + sExtracted + lineSeparator);
		arrStringBuff.append("sGoStatus: " + sGoStatus + lineSeparator);
		arrStringBuff.append("sPBListed: " + sPBListed + lineSeparator);
		arrStringBuff.append("sFileType: " + sFileType + lineSeparator);
		arrStringBuff.append("sViaAgent: " + sViaAgent + lineSeparator);
		arrStringBuff.append("sPboxRequired: " + sPboxRequired + lineSeparator);
		arrStringBuff.append("sRemoteStorage: " + sRemoteStorage + lineSeparator);
		arrStringBuff.append("sDupsAllowed: " + sDupsAllowed + lineSeparator);
		arrStringBuff.append("sConnType: " + sConnType + lineSeparator);
		arrStringBuff.append("sRecStruct: " + sRecStruct + lineSeparator);
		arrStringBuff.append("sCommandType: " + sCommandType + lineSeparator);
		arrStringBuff.append("sErrorDetails: " + sErrorDetails + lineSeparator);
		arrStringBuff.append("sAcceptedDate: " + sAcceptedDate + lineSeparator);
		arrStringBuff.append("sAcceptedTime: " + sAcceptedTime + lineSeparator);
		arrStringBuff.append("sDeliveryDate: " + sDeliveryDate + lineSeparator);
		arrStringBuff.append("sDeliveryTime: " + sDeliveryTime + lineSeparator);
		arrStringBuff.append("sExtractedDate1: " + sExtractedDate1 + lineSeparator);
		arrStringBuff.append("sExtractedTime1: " + sExtractedTime1 + lineSeparator);
		arrStringBuff.append("sExtractedDateN: " + sExtractedDateN + lineSeparator);
		arrStringBuff.append("sExtractedTimeN: " + sExtractedTimeN + lineSeparator);
		arrStringBuff.append("sExtractionCount: " + sExtractionCount + lineSeparator);
		arrStringBuff.append("sDeletionDate: " + sDeletionDate + lineSeparator);
		arrStringBuff.append("sDeletionTime: " + sDeletionTime + lineSeparator);
		arrStringBuff.append("sReactivateDate: " + sReactivateDate + lineSeparator);
		arrStringBuff.append("sReactivateTime: " + sReactivateTime + lineSeparator);
		arrStringBuff.append("sReactivateCount: " + sReactivateCount + lineSeparator);
		arrStringBuff.append("sDelayTime: " + sDelayTime + lineSeparator);
		arrStringBuff.append("sSFIDDSN: " + sSFIDDSN + lineSeparator);
		arrStringBuff.append("sSFIDDATE: " + sSFIDDATE + lineSeparator);
		arrStringBuff.append("sSFIDTIME: " + sSFIDTIME + lineSeparator);
		arrStringBuff.append("sSFIDDEST: " + sSFIDDEST + lineSeparator);
		arrStringBuff.append("sSFIDORIG: " + sSFIDORIG + lineSeparator);
		arrStringBuff.append("sSenderLevel: " + sSenderLevel + lineSeparator);
		arrStringBuff.append("sReceiverLevel: " + sReceiverLevel + lineSeparator);
		arrStringBuff.append("sEERPSent: " + sEERPSent + lineSeparator);
		arrStringBuff.append("sPriority: " + sPriority + lineSeparator);
		arrStringBuff.append("sRLOG: " + sRLOG + lineSeparator);
		arrStringBuff.append("sMFile: " + sMFile + lineSeparator);
		arrStringBuff.append("sServiceSender: " + sServiceSender + lineSeparator);
		arrStringBuff.append("sServiceReceiver: " + sServiceReceiver + lineSeparator);
		arrStringBuff.append("sFormatSEGID: " + sFormatSEGID + lineSeparator);
		arrStringBuff.append("sFormatName: " + sFormatName + lineSeparator);	
		arrStringBuff.append("sFormatVersion: " + sFormatVersion + lineSeparator);		
    return arrStringBuff.toString();
  }
}
