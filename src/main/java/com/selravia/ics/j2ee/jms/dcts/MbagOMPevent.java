/*
 * Carries one outbound mailbag event: an IC being queued or added to a mailbag, or a mailbag chunk
 * file being sent or resent, each with success and failure constants. Fields hold the individual
 * IC's addressing, size and file data, then the mailbag it joined and that mailbag's own routing
 * values. toString prints the parent's text first, then the IC lines and the mailbag lines, in
 * that order.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class MbagOMPevent extends MbagEventValue
{
	/**
	 * Same value as in MbagEventValue; this static field hides the parent's and sets serialization
	 * compatibility for this class only.
	 */
	static final long serialVersionUID = 2008121700000000000L;
	
	public static final String EVT_MBAG_IC_QUEUED = "mailbagicqueued"; 
	public static final String EVT_MBAG_IC_QUEUE_FAILED = "mailbagicqueuefailed";
	
	// IC added into a mailbag queue
	public static final String EVT_MBAG_IC_ADDED = "mailbagicadded"; 
	public static final String EVT_MBAG_IC_ADD_FAILED = "mailbagicaddfailed"; 

	// mailbag chunk file/s sent to Mailbag Service
	public static final String EVT_MBAG_FILE_SENT = "mailbagfilesent"; 
	public static final String EVT_MBAG_FILE_SEND_FAILED = "mailbagfilesendfailed";

	// mailbag chunk file/s resent to Mailbag Service
	public static final String EVT_MBAG_FILE_RESENT = "mailbagfileresent"; 
	public static final String EVT_MBAG_FILE_RESEND_FAILED = "mailbagfileresendfailed";
	
	/**
	 * Declared separately from MbagIMPevent.sEventType; a free String that nothing here checks
	 * against the EVT_ constants.
	 */
	public String sEventType;
	
	// individual IC info
	public String sICfilename;
	public String sICsndr;
	public String sICsndrQual;
	public String sICrcvr;
	public String sICrcvrQual;
	public String sICsvrf;
	public String sICsnrf;
	public String sICaprf;
	public String sICfileType;
	/**
	 * Size, IC count, sequence number and delivery timestamp are Strings, printed as given with no
	 * parsing or arithmetic, so any format is accepted.
	 */
	public String sICsize;
	public String sMbagID;
	public String sMbagStatus;
	public String sMbagDeliveryTimestamp;
	public String sMbagICcount;
	public String sMbagErrorCode;
	public String sMbagDsmKey;
	
	// Mailbag IC info
	public String sMbagICseqNo;
	public String sMbagFilename;
	public String sMbagRcvr;
	public String sMbagSndr;
	public String sMbagAprf;
	public String sMbagSnrf;
	public String sMbagSvrf;
	
	@Override
	public String toString() 
	{
		// Each value is joined to its label by string concatenation, so an unset field prints as
		// null. The IC sender and receiver each share a line with their qualifier.
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());

		sb.append("com.selravia.ics.j2ee.jms.dcts.MbagOMPevent: " + lineSeparator);
		
		sb.append("OMP Event Type: " + sEventType	+ lineSeparator);
		sb.append("IC Sender: " + sICsndr + " / Qualifier: " + sICsndrQual	+ lineSeparator);
		sb.append("IC receiver: " + sICrcvr + " / Qualifier: " + sICrcvrQual	+ lineSeparator);
		sb.append("IC snrf: " + sICsnrf	+ lineSeparator);
		sb.append("IC svrf: " + sICsvrf	+ lineSeparator);
		sb.append("IC aprf: " + sICaprf	+ lineSeparator);
		sb.append("IC filename: " + sICfilename	+ lineSeparator);
		sb.append("IC file type: " + sICfileType	+ lineSeparator);
		sb.append("IC size: " + sICsize	+ lineSeparator);

		sb.append("IC Mailbag Seq No: " + sMbagICseqNo	+ lineSeparator);

		sb.append("Mailbag ID: " + sMbagID	+ lineSeparator);
		sb.append("Mailbag Status: " + sMbagStatus	+ lineSeparator);
		sb.append("Mailbag IC count: " + sMbagICcount	+ lineSeparator);
		sb.append("Mailbag Delivery Timestamp " + sMbagDeliveryTimestamp	+ lineSeparator);
		sb.append("Mailbag Error Code: " + sMbagErrorCode	+ lineSeparator);
		sb.append("Mailbag DSM key: " + sMbagDsmKey	+ lineSeparator);
		
		sb.append("Mailbag IC Seq Num: " + sMbagICseqNo	+ lineSeparator);
		
		sb.append("Mailbag filename: " + sMbagFilename	+ lineSeparator);
		sb.append("Mailbag Sender: " + sMbagSndr	+ lineSeparator);
		sb.append("Mailbag receiver: " + sMbagRcvr	+ lineSeparator);
		sb.append("Mailbag snrf: " + sMbagSnrf	+ lineSeparator);
		sb.append("Mailbag svrf: " + sMbagSvrf	+ lineSeparator);
		sb.append("Mailbag aprf: " + sMbagAprf	+ lineSeparator);
		
		return sb.toString();
	}	
}
