/*
 * Carries one inbound mailbag event, holding file, mailbag summary and per-interchange details in
 * flat public fields on top of MbagEventValue. The EVT_ constants name received, failed and done
 * outcomes for files, ICs and whole mailbags, and sEventType holds the kind as a String. toString
 * appends this class's labelled lines after the parent's, grouped by the File, Mailbag and IC
 * prefixes.
 */
package com.selravia.ics.j2ee.jms.dcts;

import java.util.Date;

public class MbagIMPevent extends MbagEventValue
{
	/**
	 * Same value as in MbagEventValue; this static field hides the parent's and governs the
	 * serialization compatibility of this class alone.
	 */
	static final long serialVersionUID = 2008121700000000000L;
	
	public static final String EVT_MBAG_FILE_RCVD = "mailbagfilereceived"; 
	public static final String EVT_MBAG_FILE_RCV_FAILED = "mailbagfilereceivefailed"; 
	public static final String EVT_MBAG_FILE_RCV_DONE = "mailbagfilereceivedone"; 
	
	public static final String EVT_MBAG_IC_RCVD =  "mailbagicreceived";
	public static final String EVT_MBAG_IC_RCV_FAILED =  "mailbagicreceivefailed";
	
	public static final String EVT_MBAG_RCV_FAILED = "mailbagreceivefailed";
	
	/**
	 * A free String: nothing here restricts it to the EVT_ constants, so a mistyped value is
	 * stored and printed as given.
	 */
	public String sEventType;
	
	// part application payload of IMP
	public String sMbagFilename;
	public String sMbagFileType;
	public String sOriginatorCode;
	public String sMbagFilenameLFA;
	public String sMbagFileAprf;
	public String sDsmKey;
	
	// part of error
	public Date dtMbagFileArrivalDate;
	public String sMbagFileReceiveFailureMessage;

	// part of notification
	public String sMbagID;
	public String sMbagStatus;
	public String sMbagDate;
	public String sMbagTime;
	public String sMbagSeqNo;

	/**
	 * The counts and the test indicator are Strings, so they are never parsed or summed here; a
	 * non-numeric value passes through unchanged.
	 */
	public String sMbagTotalICs;
	public String sMbagTotalIAs;
	public String sMbagSvrf;
	public String sMbagTestInd;

	// part of ICs
	public String sMbagPosition;
	public String sICposition;
	public String sICrcvrQual;
	public String sICrcvr;
	public String sICsndrQual;
	public String sICsndr;
	public String sICsnrf;
	public String sICsvrf;
	public String sICcopyPBstat;
	
	public String sIAposition;
	public String sIAmbagID;
	
	
	@Override
	public String toString() 
	{
		// Receiver and sender are each printed with their qualifier on one line, and the mailbag
		// date and time share one line, so those pairs read together; unset fields appear as null.
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());

		sb.append("com.selravia.ics.j2ee.jms.dcts.MbagIMPevent: " + lineSeparator);
		
		sb.append("IMP Event Type: " + sEventType	+ lineSeparator);
		
		sb.append("Mailbag File> filename: " + sMbagFilename	+ lineSeparator);
		sb.append("Mailbag File> File Type: " + sMbagFileType	+ lineSeparator);
		sb.append("Mailbag File> Originator Code: " + sOriginatorCode	+ lineSeparator);
		sb.append("Mailbag File> LFA filename: " + sMbagFilenameLFA	+ lineSeparator);
		sb.append("Mailbag File> Aprf: " + sMbagFileAprf	+ lineSeparator);
		sb.append("Mailbag File> Arrival Date: " + dtMbagFileArrivalDate	+ lineSeparator);
		sb.append("Mailbag File> Failure Message: " + sMbagFileReceiveFailureMessage	+ lineSeparator);
		
		sb.append("Mailbag> ID: " + sMbagID	+ lineSeparator);
		sb.append("Mailbag> Status: " + sMbagStatus	+ lineSeparator);
		sb.append("Mailbag> Date: " + sMbagDate + " / Time: " + sMbagTime	+ lineSeparator);
		sb.append("Mailbag> Sequence No: " + sMbagSeqNo	+ lineSeparator);
		sb.append("Mailbag> Total # of ICs: " + sMbagTotalICs	+ lineSeparator);
		sb.append("Mailbag> Total # of IAs: " + sMbagTotalIAs	+ lineSeparator);
		sb.append("Mailbag> ID: " + sMbagID	+ lineSeparator);
		sb.append("Mailbag> Svrf: " + sMbagSvrf	+ lineSeparator);
		sb.append("Mailbag> ID: " + sMbagID	+ lineSeparator);
		sb.append("Mailbag> Test Indicator: " + sMbagTestInd	+ lineSeparator);

		sb.append("IC> Mailbag position: " + sMbagPosition	+ lineSeparator);
		sb.append("IC> position: " + sICposition	+ lineSeparator);
		sb.append("IC> Receiver: " + sICrcvr + " / Qualifier: " + sICrcvrQual	+ lineSeparator);
		sb.append("IC> Sender: " + sICsndr + " / Qualifier: " + sICsndrQual	+ lineSeparator);
		sb.append("IC> Snrf: " + sICsnrf	+ lineSeparator);
		sb.append("IC> Svrf: " + sICsvrf	+ lineSeparator);
		sb.append("IC> CopyPB status: " + sICcopyPBstat	+ lineSeparator);
		
		return sb.toString();
	}	
}
