package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.tip.ECAddress;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of one mailslot, each joined to its sender and receiver addresses, as
 * MailSlotDetail objects.
 */
public class MailSlotList {

	private ICSDBConnection dbCon = null;
	public final static String C_ANYBODY= "*ANYBODY";
	public final static String C_ANY = 	"*ANY";
	
    /**
     * MailSlotList constructor.
     * @throws SQLException If creating the database connection failed with Exception.
     */
    public MailSlotList() throws SQLException{
    	super();
		try{
   			// Any failure while creating the connection source is rethrown as an SQLException that
   			// keeps only the message, not the cause.
   			dbCon = new ICSDBConnection();
		}catch (Exception ex){
   			throw new SQLException(ex.getMessage());
		}
    }

    /**
     * MailSlotList constructor. Pass the ICSDBConnection object to use when creating the MailSlotList object.
     * @param dbCon ICSDBConnection object to use when creating the MailSlotList object.
     */
    public MailSlotList(ICSDBConnection dbCon) throws SQLException{
    	super();
		// Connections taken in getMailSlotDetails are handed back to this same dbCon.
		this.dbCon = dbCon;
    }
    
    
    ///  --------------------------------------------------------------------------------
    ///  Bring in the select statement
    ///  --------------------------------------------------------------------------------	
    private static String C_SELECT =
		"SELECT MS.MAILSLOTNO, " +
		"TRIM(ADS.ADDRESS) AS SADDR, TRIM(ADS.QUALIFIER) AS SADDRQUAL, " +
		"TRIM(ADR.ADDRESS) AS RADDR, TRIM(ADR.QUALIFIER) AS RADDRQUAL, " +
		"MS.DOCTYPE " +
		"FROM MAILSLOTLIST MS, ADDRREF ADS, ADDRREF ADR " +
		"WHERE MAILSLOTNO = ? " +
		"AND ADS.ADDRREF = MS.SENDERADDRREF " +
    	"AND ADR.ADDRREF = MS.RECEIVERADDRREF";

    
    /** --------------------------------------------------------------------------------
     * This method will read the entries of the given mailslot from the mailslotlist
     * table and return them to the caller.  
     * @param mailSlotNumber number of the mailslot to return.
     * @return List containing a MailSlotDetail for the mailslotno specified
     * @throws SQLException If the SELECT on the MAILSLOTLIST table failed with Exception.
     *  --------------------------------------------------------------------------------
     */
    public List<MailSlotDetail> getMailSlotDetails(long mailSlotNumber) throws SQLException{
    	// Returned as is, so an unknown mailslot number yields an empty list, never null.
    	List<MailSlotDetail> mailSlotDetails = new ArrayList<MailSlotDetail>();

    	Connection connection = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;

    	try {
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement(C_SELECT);
			// The wrapper replaces pstmt, so the finally block closes the wrapper and not the raw
			// statement.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
			pstmt.setLong(1, mailSlotNumber);
			rs = pstmt.executeQuery();
			
			while (rs.next()){
				MailSlotDetail msDetail = new MailSlotDetail();
				String saddr = rs.getString("SADDR");
				String saddrqual = rs.getString("SADDRQUAL");
				ECAddress	senderAddress = new ECAddress(saddr, saddrqual);
				msDetail.senderAddress = senderAddress.toString();
				
				String raddr = rs.getString("RADDR");
				String raddrqual = rs.getString("RADDRQUAL");
				ECAddress	receiverAddress = new ECAddress(raddr, raddrqual);
				msDetail.receiverAddress = receiverAddress.toString();
				
				msDetail.docType = rs.getString("DOCTYPE");
				// Taken from the argument, not the row, because the WHERE clause fixes MAILSLOTNO
				// to this value.
				msDetail.mailSlotNumber = mailSlotNumber;
				mailSlotDetails.add(msDetail);
			}
    	}catch(SQLException sqle){
        	Object[] params = {mailSlotNumber};
            ICSLogger.error("Failed to query MAILSLOTLIST table for MAILSLOTNO ["+params[0]+"], " +
            		"failed with SQLException.", sqle);
    		throw sqle;
        }finally {
        	// Result set, then statement, then connection. Errors here are logged and swallowed,
        	// so an SQLException from the query still reaches the caller.
        	try{
        		if (rs != null)			  rs.close();
        		if (pstmt != null)		  pstmt.close();
        	    if (connection != null && dbCon != null) dbCon.freeConnection(connection);
        	}catch (Exception e){
        	   	ICSLogger.error("Freeing connection to the MAILSLOTLIST table failed with Exception.", e);
        	}
        }

		
    	return mailSlotDetails;
    }

    
    /**
     * Plain holder filled by getMailSlotDetails. Both addresses hold ECAddress.toString() of the
     * trimmed address and qualifier.
     */
    public static class MailSlotDetail {
    	public long mailSlotNumber;
    	public String senderAddress;
    	public String receiverAddress;
    	public String docType;

    	@Override
    	public String toString() {
    		StringBuffer sb = new StringBuffer();
    		sb.append("[MailSlotNumber=");
    		sb.append(mailSlotNumber);
    		sb.append(", SenderAddress=");
    		sb.append(senderAddress);
    		sb.append(", receiverAddress=");
    		sb.append(receiverAddress);
    		sb.append(", docType=");
    		sb.append(docType);
    		sb.append("]");
    		return sb.toString();
    	}
    }
}
