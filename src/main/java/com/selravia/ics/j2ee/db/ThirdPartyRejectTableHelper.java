/*
 * Records one rejected EDI interchange as a THIRDPARTYREJECT row. saveThirdPartyReject fills the
 * public fields from an EdiInterchange and the current session's status code. It resolves user
 * numbers and address references through AddressReferenceTableHelper, storing 0 for any lookup
 * that throws, and then calls insert(). insert(boolean) can also be called directly after setting
 * the fields by hand. It draws a fresh service reference, opens its own ICSDBConnection, pads each
 * text value to a fixed width with padString, and frees the connection in finally. Both methods
 * communicate only through the instance's public fields.
 */
package com.selravia.ics.j2ee.db;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.AddressUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ThirdPartyRejectTableHelper 
{
    public ThirdPartyRejectTableHelper () 
    {
    }

    /**
     * Only the session's status code is used from userSessionData. sEdiSegment and tsRejected are
     * not touched here, so they keep whatever values the instance already held.
     */
    public void saveThirdPartyReject(EdiInterchange interchange)
    	throws SQLException, Exception
    {
		SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
		ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();

		AddressReferenceTableHelper addrRefTbl = new AddressReferenceTableHelper();

        // A null qualifier becomes an empty string before it is used in the lookups and when
        // building the sender address.
        String sSenderQual = 
    		interchange.getSenderQual() != null ? interchange.getSenderQual() : ""; 
        String sReceiverQual = 
        	interchange.getRecipientQual() != null ? interchange.getRecipientQual() : "";

	    // Each of the four lookups has its own try block, so one failure does not stop the others.
	    // A failed lookup stores 0 instead of aborting the save.
	    try 
	    {
	        lSenderUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(interchange.getSender(), 
                			sSenderQual, "ANY");
	    }
	    catch (Exception e) 
	    {
	        lSenderUserNo = 0;
	    }
	    
	    try 
	    {
	        lReceiverUserNo = addrRefTbl.getUserNoByAddressQualifierAddrStru(interchange.getRecipient(),
                			sReceiverQual, "ANY");
	    }
	    catch (Exception e) 
	    {
	        lReceiverUserNo = 0;
	    }
	    
	    try 
	    {
	        lSenderAddrRef = addrRefTbl.getAddrRefByAddressQualifierAddrStru(interchange.getSender(), 
                			 sSenderQual, "ANY");
	    }
	    catch (Exception e) 
	    {
	        lSenderAddrRef = 0;
	    }
	    
	    try 
	    {
	        lReceiverAddrRef = addrRefTbl.getAddrRefByAddressQualifierAddrStru(interchange.getRecipient(), 
                	 		sReceiverQual, "ANY");
	    }
	    catch (Exception e) 
	    {
	        lReceiverAddrRef = 0;
	    }
	    
	    // The qualifier is placed in front of the address, limited to 35; insert pads
	    // SENDERADDRESS to the same width.
	    sSenderAddress = AddressUtilities.combineAddressForceLeadingQualifier(interchange.getSender(), sSenderQual, 35);
	    
	    sEdiStandard = getEDIStandard(interchange.getEDIstandard());
    	sEdiFormat = interchange.getStandardCode();
    	sEdiVersion = interchange.getStandardVersion();
    	sICControlNumber = interchange.getControlNumber();
    	sICControlDate = interchange.getDate();
    	sICControlTime = interchange.getTime();
		
        // The code is left-padded with zeros and the last three characters kept. For example,
        // status 7 gives "007" → "007", and status 1234 gives "001234" → "234".
        sErrorCode = "00" + userSessionData.getStatusCode();	        
        sErrorCode = sErrorCode.substring(
			sErrorCode.length()-3, sErrorCode.length());
			
		sErrorCodeQual = "ES";
		nSegmentNo = 0;
		nFieldNo = 0;

		// The no-argument insert() uses the current time for REJECTED.
		insert();
    }
    
    /**
     * Return only a single character (actually, the first character if more than
     * one was passed in) represtnting the type of EDI data in the interchange.
     * 
     * @param ediStandard
     * @return the first character, or a single space if none was passed in
     */
    private String getEDIStandard(String ediStandard) 
    {
        // Example: "X12" gives "X", while null or "" gives " ".
        String retVal = " ";
        if (ediStandard != null && ediStandard.length() > 0) 
        {
            retVal = ediStandard.substring(0, 1);
        }
        return retVal;
    }

    /** Create the THIRDPARTYREJECT row in the database with
     *  the properties as specifed.
     *  @param generateRejected  use the current time instead of tsRejected
     *  @exception SQLException  if creation of the row fails
     */
    public void insert(boolean generateRejected) 
    	throws SQLException 
    {
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;

        try 
        {
            // A new reference is taken on every call, before connecting, so it appears in the
            // failure logs. Calling insert twice on the same instance writes two rows with
            // different ICREF values.
            sICReference = ServiceReferenceHelper.getNextServiceReferenceAsString();
            
            dbCon = new ICSDBConnection();
            connection = dbCon.getConnection();
            
            pstmt = connection.prepareStatement(C_INSERT);
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_INSERT);
 
            // The parameter order follows the column list in C_INSERT, where the receiver's user
            // number comes first.
            pstmt.setLong(1, lReceiverUserNo);
            pstmt.setString(2, sICReference);
            pstmt.setLong(3, lSenderUserNo);
            // tsRejected is used only when generateRejected is false and tsRejected is set; in
            // every other case the row gets the current time.
            if (!generateRejected && tsRejected != null)
            	pstmt.setTimestamp(4, tsRejected);
            else
            {
            	java.sql.Timestamp ts = new java.sql.Timestamp(new java.util.Date().getTime());
            	pstmt.setTimestamp(4, ts);
            }
            pstmt.setLong(5, lSenderAddrRef);
            pstmt.setLong(6, lReceiverAddrRef);
        	pstmt.setString(7, sEdiStandard);
        	// Every text column gets a fixed width. For example, a version of "004010" is stored
        	// as "004010" followed by six spaces, and a null segment as four spaces.
        	pstmt.setString(8, padString(sEdiSegment, 4));
        	pstmt.setString(9, padString(sEdiFormat, 4));
        	pstmt.setString(10, padString(sEdiVersion, 12));
        	pstmt.setString(11, padString(sICControlNumber, 14));
        	pstmt.setString(12, padString(sICControlDate, 6));
        	pstmt.setString(13, padString(sICControlTime, 4));
        	pstmt.setString(14, padString(sErrorCode, 3));
        	pstmt.setString(15, padString(sErrorCodeQual, 2));
        	pstmt.setInt(16, nSegmentNo);
        	pstmt.setInt(17, nFieldNo);
        	pstmt.setString(18, padString(sSenderAddress, 35));
               
            pstmt.execute();
        } 
        catch (SQLException sqle) 
        {
        	ICSLogger.fatal("Insert into THIRDPARTYREJECT table failed with SQLException " +
        		   "with sender user number of [" + lSenderUserNo + "] " +
        		   "and receiver user number [" + lReceiverUserNo + "] " +
        		   "and IC reference of [" + sICReference + "].", sqle);
        	throw sqle;
        } 
        catch (Exception e) 
        {
        	ICSLogger.fatal("Insert into THIRDPARTYREJECT table failed with Exception " +
        		   "with sender user number of [" + lSenderUserNo + "] " +
        		   "and receiver user number [" + lReceiverUserNo + "] " +
        		   "and IC reference of [" + sICReference + "].", e);
            // Exceptions that are not SQL exceptions are logged and then rethrown as an
            // SQLException carrying only their message.
            throw new SQLException(e.getMessage());
        } 
        finally 
        {
            // Errors during cleanup are logged and not thrown, so a successful insert still
            // returns normally.
            try 
            {
                if (pstmt != null )
                    pstmt.close();
                    
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            } 
            catch (Exception e) 
            {
            	ICSLogger.error("Freeing connection to the THIRDPARTYREJECT table failed with Exception " +
	             		   "with sender user number of [" + lSenderUserNo + "] " +
	             		   "and receiver user number [" + lReceiverUserNo + "] " +
	             		   "and IC reference of [" + sICReference + "].", e);
            }
	    }
	}
	
	public void insert() 
		 throws SQLException
	{
		insert(true);
	}

	/**
	 * Pad the value with trailing spaces, or cut it, to exactly nLength characters.
	 */
	protected String padString(String sVal, int nLength) 
	{
		// Examples: padString("AB", 4) gives "AB  ", padString("ABCDE", 4) gives "ABCD", and
		// padString(null, 3) gives three spaces.
		String sRetVal="";
		if (sVal != null)
			sRetVal += sVal;
			
		for (int nIdx = sRetVal.length(); nIdx < nLength; nIdx++)
			sRetVal += " ";
		
		if  (sRetVal.length() > nLength)
			return sRetVal.substring(0, nLength);
		else			
			return sRetVal;
	}
	    
    /**
     * The receiver's user number
     */
    public long lReceiverUserNo = 0;

    /** 
     * The sender's user number
     */
    public long lSenderUserNo = 0;

    /** 
     * The sender's address reference
     */
    public long lSenderAddrRef = 0;
    
    /** 
     * The receiver's address reference
     */
    public long lReceiverAddrRef = 0;
    
    /**
     * The ICS reference number
     */ 
    public String sICReference = null;

    /**
     * The type of EDI data contained 
     */
    public String sEdiStandard = null;
    
    /** 
     * The EDI segment
     */
    public String sEdiSegment = null;
    
    /**
     * The format of the EDI data contained
     */
    public String sEdiFormat = null;
    
    /** 
     * The version of the EDI data contained
     */
    public String sEdiVersion = null;
    
    /**
     * The interchange's control number 
     */
    public String sICControlNumber = null;
    
    /**
     * The interchange's control date
     */   
    public String sICControlDate = null;
    
    /**
     * The interchange's control time
     */   
    public String sICControlTime = null;
    
    /**
     * The specific EDI error code
     */
    public String sErrorCode = null;

    /**
     * The qualifier applied to the error code
     */
    public String sErrorCodeQual = null;
    
    /**
     * The segment number 
     */
    public int nSegmentNo = 0;
    
    /**
     * The field number
     */
    public int nFieldNo = 0;

	/**
	 * The sender's address of the interchange, with the qualifier leading
	 */
	public String sSenderAddress = null;

	/**
	 * The Rejected timestamp
	 */
	public java.sql.Timestamp tsRejected = null;
	   
	// THIRDPARTYREJECT table's Column Names 
    private final String C_RCVRUSERNO = "RCVRUSERNO";
    private final String C_ICREF = "ICREF";
    private final String C_SNDRUSERNO = "SNDRUSERNO";
    private final String C_REJECTED = "REJECTED";
    private final String C_SNDRAREF = "SNDRAREF";
    private final String C_RCVRAREF = "RCVRAREF";
    private final String C_EDISTD = "EDISTD";
    private final String C_EDISEGMENT = "EDISEGMENT";
    private final String C_EDIFORMAT = "EDIFORMAT";
    private final String C_EDIVERSION = "EDIVERSION";
    private final String C_ICCTRLNO = "ICCTRLNO";
    private final String C_ICCTRLDATE = "ICCTRLDATE";
    private final String C_ICCTRLTIME = "ICCTRLTIME";
    private final String C_ERRCODE = "ERRCODE";
    private final String C_ERRCODEQUAL = "ERRCODEQUAL";
    private final String C_SEGMENTNO = "SEGMENTNO";
    private final String C_FIELDNO = "FIELDNO";
    private final String C_SENDERADDRESS = "SENDERADDRESS";

	/**
	 * The 18 placeholders follow this column order, which the numbered setters in insert(boolean)
	 * must match.
	 */
	private final String C_INSERT = "INSERT INTO THIRDPARTYREJECT " +
		"(RCVRUSERNO,ICREF,SNDRUSERNO,REJECTED,SNDRAREF,RCVRAREF," +
    	"EDISTD,EDISEGMENT,EDIFORMAT,EDIVERSION,ICCTRLNO," +
    	"ICCTRLDATE,ICCTRLTIME,ERRCODE,ERRCODEQUAL,SEGMENTNO," +
    	"FIELDNO,SENDERADDRESS) " +
		"VALUES " +
		"(?,?,?,?,?,?," +
		"?,?,?,?,?," +
		"?,?,?,?,?," +
		"?,?)";

}
