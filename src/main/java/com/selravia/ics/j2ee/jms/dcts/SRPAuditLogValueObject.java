package com.selravia.ics.j2ee.jms.dcts;

import java.io.Serializable;

/**
 * Audit log data object, parsed from a fixed-layout SRP audit log record.
 */
@SuppressWarnings("serial")
public class SRPAuditLogValueObject implements Serializable {
   	/**
   	 * This value is fixed, so previously serialized objects stay readable. Changing it makes them
   	 * fail to deserialize.
   	 */
   	static final long serialVersionUID = 2005080500000000000L;

	public String sLength = null;
	public String sType = null;
	public String sVersion = null;
	public String sETCTimestamp = null;
	public String sAction = null;

	public String sDate = null;
	public String sTime = null;
	public String sUniqueKey = null;
	public String sMessageType = null;
	public String sMessage = null;

	public String sMessageEDINo = null;
	public String sLinkNo = null;
	public String sSender = null;
	public String sReceiver = null;
	public String sSNRF = null;

	public String sAPRF = null;
	public String sStatus = null;
	public String sServiceReference = null;
	public String sDetail = null;

	/**
	 * Constructor for SRP audit log records
	 */
    public SRPAuditLogValueObject(byte[] barrBlock) {
    	sLength = new String(barrBlock, 0,4);			// Length of the whole record
    	sLength = sLength.trim();						// Remove leading and trailing spaces

    	sType	= new String(barrBlock, 4, 2 );			// Record Type
    	// A 6- or 7-byte record sets only sLength and sType.
    	if (barrBlock.length < 8 ) return;				// Record too short, stop here

    	sVersion = new String(barrBlock, 6, 2 );		// Version of the Audit Log
    	if (barrBlock.length < 26) return;

    	sETCTimestamp = new String(barrBlock, 8,18);	// Date+Time+Process Id in YYYYMMDDHHmmssxxxx format
    	if (barrBlock.length < 27) return;

    	sAction = new String(barrBlock, 26, 1);
    	if (barrBlock.length < 35) return;

    	sDate = new String(barrBlock,27,8);				// Date of the Message processed
    	if (barrBlock.length < 43) return;
    	sTime = new String(barrBlock,35,8);				// Time entered system

    	// Now the "real" data    	
    	if (barrBlock.length < 53) return;
    	sUniqueKey = new String(barrBlock, 43, 10);		// Unique Key of the whole Segment

    	if (barrBlock.length < 54) return;
    	sMessageType = new String(barrBlock,53, 1);		// Message type
    	if (barrBlock.length < 171) return;
    	sMessage = new String (barrBlock,54,117);		// Message text

    	if (barrBlock.length < 206) return;
    	sMessageEDINo = new String ( barrBlock, 171, 35);
    	if (barrBlock.length < 210) return;
    	sLinkNo = new String ( barrBlock, 206, 4);
    	if (barrBlock.length < 245) return;
    	sSender = new String ( barrBlock, 210, 35);
    	if (barrBlock.length < 280) return;
    	sReceiver = new String ( barrBlock, 245, 35);
    	if (barrBlock.length < 294) return;
    	sSNRF = new String ( barrBlock, 280,14);

    	if (barrBlock.length < 308) return;
    	sAPRF = new String ( barrBlock, 294, 14);
    	if (barrBlock.length < 311) return;
    	sStatus = new String ( barrBlock, 308, 3); 		// Technical status
    	// Both fields are set only for records of at least 330 bytes, so a 329-byte record leaves
    	// them null. For a 400-byte record, sDetail holds the last 71 bytes, starting at offset
    	// 329.
    	if (barrBlock.length > 329) {
    		sServiceReference = new String ( barrBlock, 311, 18);
    	}
    	if (barrBlock.length > 329) {
        	sDetail = new String ( barrBlock, 329, barrBlock.length - 329);
    	}
   	}
}
