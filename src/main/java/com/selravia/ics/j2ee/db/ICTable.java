/*
 * Maps one row of the IC table onto public fields and runs all of the SQL for that table.
 * Single-row reads (the select overloads, selectByInternalServiceRef,
 * findByParentServiceReference, getCharCount) fill the calling instance through fetchData. insert,
 * update and the narrower status updates write those same fields back with positional parameters.
 * The listing methods instead build one fresh ICTable per row on the same connection source and
 * pass it to an ICTableListener, whose false return ends the scan. Every method borrows a
 * connection from dbCon and, in finally, closes its statement and frees the connection, logging
 * rather than rethrowing any release error.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.util.AddressUtilities;
import com.selravia.ics.valueobjects.DeleteOptionData;
import com.selravia.ics.valueobjects.MailBoxFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class ICTable
{
	/**
	 * Status codes stored in the one-character STATUS column. The SQL strings at the bottom of the
	 * class repeat 'C', 'R', 'P', 'L', 'B', 'E' and 'D' as literals rather than using these
	 * constants, so changing a letter here means changing those queries too.
	 */
	public static final char  C_STATUS_SEND_IN_PROGRESS        = 'I';
	public static final char  C_STATUS_SEND_COMPLETE           = 'C';
	
	/**
	 * The receive-side codes drive the receive queries: 'L' is set when selectAvailable claims a
	 * row under lock, 'B' is what selectPendingReceived looks for, and 'P' or a positive
	 * EXTRACTCOUNT marks a row as received in the extraction and deletion queries.
	 */
	public static final char  C_STATUS_RECEIVE_IN_PROGRESS     = 'L';
	public static final char  C_STATUS_RECEIVE_PENDING_COMMIT  = 'B';
	public static final char  C_STATUS_RECEIVE_COMPLETE        = 'P';
	public static final char  C_STATUS_RECEIVE_ROLLBACK        = 'R';
	
	/**
	 * 'V' is written by updateStatusForReversion and 'D' by updateDeleted when bUpdateStatus is
	 * true; C_SELECT_FOR_CLEANUP skips rows whose status is 'E'.
	 */
	public static final char  C_STATUS_ERROR                   = 'E';
	public static final char  C_STATUS_NOT_ON_SERVICE          = 'N';
	public static final char  C_STATUS_REVERTED                = 'V';
	public static final char  C_STATUS_DUPLICATE               = 'H';
	public static final char  C_STATUS_DELETED                 = 'D';

	/**
	 * Routing status codes; they are declared for callers, and none of the shown SQL refers to
	 * them.
	 */
	public static final char  C_ROUTINGSTATUS_INPROGRESS = 'T';
	public static final char  C_ROUTINGSTATUS_COMPLETE   = 'O';
	public static final char  C_ROUTINGSTATUS_ERROR      = 'W';

	/**
	 * C_ROUTINGTYPE_EVENT is the literal 'E' that C_UPDATE_EVENTDATA_STATUS_ERRORCODE requires,
	 * and C_ROUTINGTYPE_DATA is the default for chRoutingType, so new rows are data rows unless a
	 * caller changes the field.
	 */
	public static final char  C_ROUTINGTYPE_DATA         = 'D';
	public static final char  C_ROUTINGTYPE_EVENT        = 'E';

	/**
	 * Service location decides which statuses make a row receivable: the receive queries accept
	 * 'I' rows in 'C' or 'R' (plus 'P' for the MFile and service-ref lookups) but 'E' rows only in
	 * 'R'.
	 */
	public static final char  C_SERVICE_LOC_ENTERPRISE   = 'E';
	public static final char  C_SERVICE_LOC_ICS          = 'I';

	/**
	 * Data type codes; cDataType defaults to C_DATATYPE_EDI.
	 */
	public static final char  C_DATATYPE_EDI             = 'E';
	public static final char  C_DATATYPE_BINARY          = 'B';
	public static final char  C_DATATYPE_XML             = 'X';

	/**
	 * Trading-partner verification codes written to TPVERIFTYPE; cTPVerifType defaults to '\0'
	 * rather than one of these.
	 */
	public static final char  C_TPVERIFTYPE_EXPLICIT     = 'E';
	public static final char  C_TPVERIFTYPE_NONE         = 'N';
	public static final char  C_TPVERIFTYPE_OPEN         = 'O';
	public static final char  C_TPVERIFTYPE_GROUP        = 'G';

	/**
	 * Both cBillSwitch and cReceiveBillSwitch default to C_BILLSWITCH_DO_BILL, so a new row is
	 * billed on both sides unless a caller sets 'N'.
	 */
	public static final char  C_BILLSWITCH_DO_NOT_BILL   = 'N';
	public static final char  C_BILLSWITCH_DO_BILL       = 'Y';
	
	/**
	 * Value for a performed RQFR; the cRqfr field defaults to the literal 'N', which has no
	 * constant here.
	 */
	public static final char  C_RQFR_PERFORMED           = 'Y';
	
	/**
	 * Stored in S_DISABLEPMP; cDisablePostMailboxProcessing defaults to the FALSE value 'N'.
	 */
	public static final char  C_DISABLE_POSTMAILBOX_PROCESSING_TRUE  = 'Y';
	public static final char  C_DISABLE_POSTMAILBOX_PROCESSING_FALSE = 'N';

	// Add the standard constructor.
	//
	public ICTable() throws SQLException
	{
		super();
		
		try
		{
			// An instance made through this constructor gets its own ICSDBConnection; the rows
			// produced by the listing methods reuse their creator's connection source through the
			// ICSDBConnection constructor instead.
			dbCon = new ICSDBConnection();
			// utils must be in place before insert or any update runs, because every string
			// parameter there passes through utils.trunc; it comes from the shared cache, so all
			// instances use the same JDBCUtilities object.
			utils = getJDBCUtilities();
		}
		catch (Exception ex)
		{
			// Since we may have a class cast exception, always
			// create a new SQLException Object.
			throw new SQLException (ex.getMessage());
		}
	}
	
	/**
	 * Shares an existing connection source instead of creating one; every listing method builds
	 * its per-row ICTable objects this way, so they free connections back to the same dbCon.
	 */
	public ICTable (ICSDBConnection dbCon) throws SQLException
	{
		super();
		this.dbCon = dbCon;
		
		try
		{
			// Only the JDBCUtilities lookup can fail here, and any failure, including a bad cast
			// from the cache, reaches the caller as a SQLException carrying just the message.
			utils = getJDBCUtilities();
		}
		catch (Exception ex)
		{
			// Since we may have a class cast exception, always
			// create a new SQLException Object.
			throw new SQLException (ex.getMessage());
		}
	}
	
	/**
	 * Chains to the default constructor, so a new ICSDBConnection is made, and then records
	 * sServiceRef. When bSelect is true the row is loaded at once, but select's boolean is
	 * dropped: a missing row leaves every field at its default apart from sServiceRef, and the
	 * caller cannot tell from the constructor.
	 */
	public ICTable (String sServiceRef, boolean bSelect) throws SQLException
	{
		this();
		this.sServiceRef = sServiceRef;
		
		if (bSelect)
		{
			select(sServiceRef);
		}
	}
	
	/**
	 * Loads the row whose SERVICEREF equals sServRef into this instance and returns true, or
	 * returns false without changing any field. If several rows share the reference, only the
	 * first one the database returns is read.
	 */
	public boolean select(String sServRef) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet		  rs		 = null;
		
		try
		{
			connection = dbCon.getConnection();
			
			// create the statement
			pstmt	= connection.prepareStatement( C_SELECT );
			// The returned wrapper replaces the raw statement and is the object bound, executed
			// and closed; the SQL text is handed over with it, and every method in this class
			// repeats this step.
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
			pstmt.setString(1,sServRef);
			rs		= pstmt.executeQuery();
			
			// if data was not found then return false
			if(!rs.next())
				return false;
				
			// we have the data of the row - fill the table records
			fetchData(rs);
			
			// The finally block runs after this return as well, so the result set, statement and
			// connection are released before the caller receives true.
			return true;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on select method with service reference of [" + sServRef + "].", sqle);
			// SQLExceptions are logged as fatal and rethrown unchanged; anything else is caught
			// below and replaced by a new SQLException that keeps the message but is not chained
			// to the original cause.
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on select method with service reference of [" + sServRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					// The connection goes back through dbCon.freeConnection, the counterpart of
					// dbCon.getConnection, rather than through Connection.close.
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				// A release failure is only logged, so it never replaces the result or exception
				// already leaving the try block.
				ICSLogger.error("Freeing connection to the IC table failed with Exception on select method with service reference of [" + sServRef + "].", e);
			}
		}
	}
	
	/**
	 * Writes every data field as a new IC row using the 68 placeholders of C_INSERT. Parameter n
	 * must match the nth column in that column list, so adding a column means renumbering every
	 * later index. Null dates are written as NULL except the expiration date, and a zero separator
	 * byte is written as NULL.
	 */
	public void insert() throws SQLException
	{
		Connection  		connection	= null;
		PreparedStatement	pstmt		= null;
	    ResultSet		  	rs		 	= null;
		
		
	    try
		{
			connection = dbCon.getConnection();
			
			// create the statement
			pstmt = connection.prepareStatement( C_INSERT );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_INSERT);
			
			// Strings and one-character codes pass through utils.trunc keyed by their column name;
			// char fields are first turned into one-character strings with "" + c, so a '\0' code
			// is still bound as a string.
			pstmt.setString	(1 , utils.trunc(COL_SERVICEREF             , sServiceRef));
			pstmt.setString	(2 , utils.trunc(COL_INTSERVICEREF          , sIntServiceRef));
			pstmt.setLong	(3 , lSenderUserNo);
			pstmt.setLong	(4 , lSenderLogNo); 
			pstmt.setInt    (5 , nSenderICPosition);
			pstmt.setLong	(6 , lSenderSessionID);
			pstmt.setString	(7 , utils.trunc(COL_S_EDIADDR              , sSenderEDIAddress));
			pstmt.setString	(8 , utils.trunc(COL_S_EDIADDRQUAL          , sSenderEDIAddressQual));
			pstmt.setLong	(9 , lReceiverUserNo);
			pstmt.setLong	(10, lReceiverLogNo);
			pstmt.setInt    (11, nReceiverICPosition);
			pstmt.setLong	(12, lReceiverSessionID);
			pstmt.setString	(13, utils.trunc(COL_R_EDIADDR              , sReceiverEDIAddress));
			pstmt.setString	(14, utils.trunc(COL_R_EDIADDRQUAL          , sReceiverEDIAddressQual));
			pstmt.setString	(15, utils.trunc(COL_STATUS                 , "" + cStatus));
			
			java.sql.Timestamp ts = null;

			if ( dtSent != null )
				ts = new java.sql.Timestamp(dtSent.getTime());
			pstmt.setTimestamp		(16, ts);

			// Reset so that a null dtReceived binds NULL instead of repeating the send timestamp
			// still held in ts.
			ts = null;
			
			if ( dtReceived != null )
				ts = new java.sql.Timestamp(dtReceived.getTime());
			pstmt.setTimestamp		(17, ts);

			pstmt.setLong	(18, lCharCount);
			pstmt.setInt	(19, nArchiveOffset);
			pstmt.setString	(20, utils.trunc(COL_ENVTYPE                , sEnvelopeType));
			// DOCTYPE is trimmed after utils.trunc, so it is stored without surrounding spaces;
			// selectForLogicalDelete trims the application reference it compares against this
			// column in the same way.
			pstmt.setString	(21, trim(utils.trunc(COL_DOCTYPE           , sDocType)));
			pstmt.setString	(22, utils.trunc(COL_CTRLNUMBER             , sControlNumber));
			pstmt.setString	(23, utils.trunc(COL_CTRLDATE               , sControlDate));
			pstmt.setString	(24, utils.trunc(COL_CTRLTIME               , sControlTime));
			pstmt.setInt	(25, nErrorCode);
			pstmt.setString	(26, utils.trunc(COL_SEGTERM                , sSegTerm));
			pstmt.setLong	(27, lCopyNo);
			pstmt.setString	(28, utils.trunc(COL_P_INTSERVICEREF        , sParentIntServiceRef));
			pstmt.setString	(29, utils.trunc(COL_S_DATAFN               , sSendDataFileName));
			pstmt.setString	(30, utils.trunc(COL_SERVICE_LOC            , "" + cServiceLocation));
			pstmt.setString	(31, utils.trunc(COL_MFILE                  , sMFile));
			pstmt.setLong	(32, lExtractCount);

			// FIRSTRCVDATE follows the same rule as the other optional dates: a null field binds
			// NULL.
			if(dtFirstReceived != null)
			{
				ts = new java.sql.Timestamp(dtFirstReceived.getTime());
			}
			else
			{
				ts = null;
			}
			
			pstmt.setTimestamp (33, ts);
			pstmt.setString    (34, utils.trunc(COL_DATATYPE             , "" + cDataType));
			pstmt.setString    (35, utils.trunc(COL_S_BILLSWITCH            , "" + cBillSwitch));
			pstmt.setString    (36, utils.trunc(COL_S_SNDBILL               , "" + cSendBillingSplit));
			pstmt.setString    (37, utils.trunc(COL_S_RCVBILL               , "" + cReceiveBillingSplit));
			pstmt.setString    (38, utils.trunc(COL_S_STRGBILL              , "" + cStorageBillingSplit));
			pstmt.setString    (39, utils.trunc(COL_S_CNCTBILL              , "" + cConnectBillingSplit));                                        
			pstmt.setString    (40, utils.trunc(COL_TPVERIFTYPE          , "" + cTPVerifType));                                            
			pstmt.setInt       (41, nSenderNodeID);
			pstmt.setInt       (42, nReceiverNodeID);
			pstmt.setString    (43, utils.trunc(COL_TESTIND              , "" + cTestIndicator));                                      
			pstmt.setString    (44, utils.trunc(COL_RQFR                 , "" + cRqfr));   
			pstmt.setString    (45, utils.trunc(COL_S_DISABLEPMP    , "" + cDisablePostMailboxProcessing));   
			pstmt.setString    (46, utils.trunc(COL_R_DATAFN        , sReceiveDataFileName));   
			
			// A separator byte of 0 means none and is stored as NULL; any other value is stored as
			// a one-byte array. fetchData reads NULL or an empty array back as 0, so both states
			// survive a write and a read.
			byte[] barrElementSeparator = null;
			
			if (byteElementSeparator != 0)
			{
				barrElementSeparator = new byte[1];
				barrElementSeparator[0] = byteElementSeparator;
				pstmt.setBytes(47, barrElementSeparator);
			}
			else
			{
				pstmt.setBytes(47, null);
			}

			byte[] barrSubelementSeparator = null;
			
			if (byteSubelementSeparator != 0)
			{
				barrSubelementSeparator = new byte[1];
				barrSubelementSeparator[0] = byteSubelementSeparator;
				pstmt.setBytes(48, barrSubelementSeparator);
			}
			else
			{
				pstmt.setBytes(48, null);
			}

			pstmt.setString    (49, utils.trunc(COL_FORMAT_NAME     , sFormatName));   
			pstmt.setString    (50, utils.trunc(COL_FORMAT_VERSION  , sFormatVersion));   
			pstmt.setString    (51, utils.trunc(COL_S_XLITKEY       , sSendXLITKey));   
			pstmt.setString    (52, utils.trunc(COL_R_XLITKEY       , sReceiveXLITKey));
			pstmt.setString    (53, utils.trunc(COL_R_BILLSWITCH    , "" + cReceiveBillSwitch));   
			pstmt.setString    (54, utils.trunc(COL_MSGCLASS   , sMsgClass));
			pstmt.setString    (55, utils.trunc(COL_S_ESNODEID, sSendESNodeID));
			pstmt.setString    (56, utils.trunc(COL_R_ESNODEID, sReceiveESNodeID));
			pstmt.setString    (57, utils.trunc(COL_S_CORRELATIONID  , sSendCorrelationID));   
			pstmt.setString    (58, utils.trunc(COL_S_PARENTEVENTID  , sSendParentEventID));   
			pstmt.setString    (59, utils.trunc(COL_R_CORRELATIONID  , sReceiveCorrelationID));   
			pstmt.setString    (60, utils.trunc(COL_R_PARENTEVENTID  , sReceiveParentEventID));   

			// GregorianCalendar counts months from 0, so (1980,0,1) is midnight on the first day
			// of that year in the JVM default time zone. update and updateInterchangeSendStatus
			// use the same fallback, so every write path stores a non-null EXPIRATION_DATE.
			if ( dtExpirationDate != null )
				ts = new java.sql.Timestamp(dtExpirationDate.getTime());
			else
			{
				// Set Expiration year to 1980 , if Expiration date is null 
				java.util.GregorianCalendar cal = new java.util.GregorianCalendar(1980,0,1);  		
				ts = new java.sql.Timestamp(cal.getTimeInMillis());
			}
			pstmt.setTimestamp(61,ts);
			// The four type codes, the two mail slot numbers and the routing type complete the 68
			// values; chRoutingType defaults to C_ROUTINGTYPE_DATA.
			pstmt.setString    (62, utils.trunc(COL_S_SENDERTYPE, "" + chSenderType));   
			pstmt.setString    (63, utils.trunc(COL_S_RECEIVERTYPE, "" + chReceiverType));   
			pstmt.setString    (64, utils.trunc(COL_S_SENDTRTYPE, "" + chSendTRType));   
			pstmt.setString    (65, utils.trunc(COL_S_RECEIVETRTYPE, "" + chReceiveTRType));   
			pstmt.setLong      (66, lSendMailSlotNo);
			pstmt.setLong      (67, lReceiveMailSlotNo);
			pstmt.setString    (68, utils.trunc(COL_ROUTINGTYPE   , "" + chRoutingType));   

			// execute
			pstmt.execute();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Insert into the IC table failed with SQLException on insert method with service reference of [" + sServiceRef + "].", sqle);
			// Only the SQL failure path logs the full field dump from buildDumpString, so a
			// constraint or type error can be matched against the values that were sent.
			ICSLogger.error(this.buildDumpString());
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Insert into the IC table failed with Exception on insert method with service reference of [" + sServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on insert method with service reference of [" + sServiceRef + "].", e);
			}
		}
  	}

	/**
	 * Updates the send-side status fields of the row whose INTSERVICEREF equals sIntServiceRef,
	 * including SERVICEREF itself, so a service reference assigned after the insert can be stored
	 * here. Unlike update, the number of rows changed is not checked, so a missing row raises no
	 * error.
	 */
	public void updateInterchangeSendStatus() throws SQLException
	{
		Connection  		connection  = null;
		PreparedStatement	pstmt		= null;
		
		try
		{
			connection = dbCon.getConnection();
			
			// create the statement
			pstmt = connection.prepareStatement( C_UPDATESENDSTATUS );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
														C_UPDATESENDSTATUS);
			pstmt.setString	(1 , utils.trunc(COL_STATUS                 , "" + cStatus));
			pstmt.setInt	(2 , nErrorCode);
			// Parameter 3 sets SERVICEREF in the SET list; it is not the key, which is bound last
			// as parameter 16.
			pstmt.setString	(3 , utils.trunc(COL_SERVICEREF             , sServiceRef));
			
			java.sql.Timestamp ts = null;

			if ( dtSent != null )
				ts = new java.sql.Timestamp(dtSent.getTime());
			pstmt.setTimestamp(4 , ts);

			pstmt.setString(5,utils.trunc(COL_S_BILLSWITCH,""+ cBillSwitch));
			pstmt.setString(6,utils.trunc(COL_S_SNDBILL, ""+ cSendBillingSplit));
			pstmt.setString(7,utils.trunc(COL_S_RCVBILL, ""+ cReceiveBillingSplit));
			pstmt.setString(8,utils.trunc(COL_S_STRGBILL, ""+ cStorageBillingSplit));
			pstmt.setString(9,utils.trunc(COL_S_CNCTBILL, ""+ cConnectBillingSplit));
			pstmt.setString(10,utils.trunc(COL_S_ESNODEID,sSendESNodeID));
			pstmt.setString(11,utils.trunc(COL_R_ESNODEID,sReceiveESNodeID));
			pstmt.setString(12,utils.trunc(COL_MFILE,sMFile));
			pstmt.setString(13,utils.trunc(COL_SERVICE_LOC,""+ cServiceLocation));
			pstmt.setString(14,utils.trunc(COL_S_DATAFN , sSendDataFileName));
			
			// The same null-expiration fallback as insert, bound to parameter 15 just before the
			// key.
			if ( dtExpirationDate != null )
				ts = new java.sql.Timestamp(dtExpirationDate.getTime());
			else
			{
				// Set Expiration year to 1980 , if Expiration date is null 
				java.util.GregorianCalendar cal = new java.util.GregorianCalendar(1980,0,1);  		
				ts = new java.sql.Timestamp(cal.getTimeInMillis());
			}
			
			pstmt.setTimestamp(15 , ts);
			pstmt.setString(16, utils.trunc(COL_INTSERVICEREF, sIntServiceRef));
			
			// execute
			pstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Status update of the IC table failed with SQLException on update method with service reference of [" + sServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Status update of the IC table failed with Exception on update method with service reference of [" + sServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on update method with service reference of [" + sServiceRef + "].", e);
			}
		}
	}
	
	/**
	 * Rewrites every column of C_UPDATE for the row keyed by sIntServiceRef: 67 SET values
	 * followed by the key as parameter 68. INTSERVICEREF and TN_DELETED are not in the SET list,
	 * so update never changes the key or clears a deletion mark. Exactly one row must change, or
	 * the method fails.
	 */
	public void update() throws SQLException
	{
		Connection  		connection	= null;
		PreparedStatement	pstmt		= null;
		
		
		try
		{
			connection = dbCon.getConnection();
			
			// create the statement
			pstmt = connection.prepareStatement( C_UPDATE );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_UPDATE);
			
			pstmt.setLong	(1 , lSenderUserNo);
			pstmt.setLong	(2 , lSenderLogNo); 
			pstmt.setInt    (3 , nSenderICPosition);
			pstmt.setLong	(4 , lSenderSessionID);
			pstmt.setString	(5 , utils.trunc(COL_S_EDIADDR              , sSenderEDIAddress));

			// A null or empty sender qualifier is replaced by four spaces before binding, and the
			// field keeps that value after the call; fetchData trims it back to an empty string on
			// the next read.
			if (sSenderEDIAddressQual == null || sSenderEDIAddressQual.length() == 0)
			{
				sSenderEDIAddressQual = "    ";
			}
			pstmt.setString	(6 , utils.trunc(COL_S_EDIADDRQUAL          , sSenderEDIAddressQual));

			pstmt.setLong	(7 , lReceiverUserNo);
			pstmt.setLong	(8, lReceiverLogNo);
			pstmt.setInt    (9, nReceiverICPosition);
			pstmt.setLong	(10, lReceiverSessionID);
			pstmt.setString	(11, utils.trunc(COL_R_EDIADDR              , sReceiverEDIAddress));

			// Same four-space substitution for the receiver qualifier, again changing the field
			// itself.
			if (sReceiverEDIAddressQual == null || sReceiverEDIAddressQual.length() == 0)
			{
				sReceiverEDIAddressQual = "    ";
			}
			pstmt.setString	(12, utils.trunc(COL_R_EDIADDRQUAL          , sReceiverEDIAddressQual));

			pstmt.setString	(13, utils.trunc(COL_STATUS                 , "" + cStatus));
			
			java.sql.Timestamp ts = null;

			if ( dtSent != null )
				ts = new java.sql.Timestamp(dtSent.getTime());
			pstmt.setTimestamp	(14, ts);

			ts = null;
			
			if ( dtReceived != null )
				ts = new java.sql.Timestamp(dtReceived.getTime());
			pstmt.setTimestamp	(15, ts);

			pstmt.setLong	(16, lCharCount);
			pstmt.setInt	(17, nArchiveOffset);
			pstmt.setString	(18, utils.trunc    (COL_ENVTYPE            , sEnvelopeType));
			pstmt.setString	(19, trim(utils.trunc    (COL_DOCTYPE                 , sDocType)));
			pstmt.setString	(20, utils.trunc    (COL_CTRLNUMBER         , sControlNumber));
			pstmt.setString	(21, utils.trunc    (COL_CTRLDATE           , sControlDate));
			pstmt.setString	(22, utils.trunc    (COL_CTRLTIME           , sControlTime));
			pstmt.setInt	(23, nErrorCode);
			pstmt.setString	(24, utils.trunc    (COL_SEGTERM             , sSegTerm));
			
			// SERVICEREF is SET value 25 here, between SEGTERM and COPYNO, whereas in insert it is
			// the first column; the two statements number their parameters differently.
			pstmt.setString	(25, utils.trunc    (COL_SERVICEREF          , sServiceRef));
			
			pstmt.setLong	(26, lCopyNo);
			pstmt.setString	(27, utils.trunc    (COL_P_INTSERVICEREF     , sParentIntServiceRef));
			pstmt.setString	(28, utils.trunc    (COL_S_DATAFN            , sSendDataFileName));
			pstmt.setString	(29, utils.trunc    (COL_SERVICE_LOC         , "" + cServiceLocation));
			pstmt.setString	(30, utils.trunc    (COL_MFILE               , sMFile));
			pstmt.setLong	(31, lExtractCount);

			if(dtFirstReceived != null)
			{
				ts = new java.sql.Timestamp(dtFirstReceived.getTime());
			}
			else
			{
				ts = null;
			}
			
			pstmt.setTimestamp (32, ts);
			pstmt.setString    (33, utils.trunc(COL_DATATYPE             , "" + cDataType));
			pstmt.setString    (34, utils.trunc(COL_S_BILLSWITCH            , "" + cBillSwitch));
			pstmt.setString    (35, utils.trunc(COL_S_SNDBILL               , "" + cSendBillingSplit));
			pstmt.setString    (36, utils.trunc(COL_S_RCVBILL               , "" + cReceiveBillingSplit));
			pstmt.setString    (37, utils.trunc(COL_S_STRGBILL              , "" + cStorageBillingSplit));
			pstmt.setString    (38, utils.trunc(COL_S_CNCTBILL              , "" + cConnectBillingSplit));                                        
			pstmt.setString    (39, utils.trunc(COL_TPVERIFTYPE          , "" + cTPVerifType));                                            
			pstmt.setInt       (40, nSenderNodeID);
			pstmt.setInt       (41, nReceiverNodeID);
			pstmt.setString    (42, utils.trunc(COL_TESTIND              , "" + cTestIndicator));                                      
			pstmt.setString    (43, utils.trunc(COL_RQFR                 , "" + cRqfr));
			pstmt.setString    (44, utils.trunc(COL_S_DISABLEPMP    , "" + cDisablePostMailboxProcessing));   
			pstmt.setString    (45, utils.trunc(COL_R_DATAFN        , sReceiveDataFileName));   
			
			// Separators follow the insert rule, 0 becoming NULL, but at positions 46 and 47
			// because update has no SERVICEREF or INTSERVICEREF at the front.
			byte[] barrElementSeparator = null;
			
			if (byteElementSeparator != 0)
			{
				barrElementSeparator = new byte[1];
				barrElementSeparator[0] = byteElementSeparator;
				pstmt.setBytes(46, barrElementSeparator);
			}
			else
			{
				pstmt.setBytes(46, null);
			}
			
			byte[] barrSubelementSeparator = null;
			
			if (byteSubelementSeparator != 0)
			{
				barrSubelementSeparator = new byte[1];
				barrSubelementSeparator[0] = byteSubelementSeparator;
				pstmt.setBytes(47, barrSubelementSeparator);
			}
			else
			{
				pstmt.setBytes(47, null);
			}
			pstmt.setString    (48, utils.trunc(COL_FORMAT_NAME     , sFormatName));   
			pstmt.setString    (49, utils.trunc(COL_FORMAT_VERSION  , sFormatVersion));   
			pstmt.setString    (50, utils.trunc(COL_S_XLITKEY       , sSendXLITKey));   
			pstmt.setString    (51, utils.trunc(COL_R_XLITKEY       , sReceiveXLITKey));   
			pstmt.setString   (52 , utils.trunc(COL_R_BILLSWITCH    , "" + cReceiveBillSwitch));   
			pstmt.setString(53, utils.trunc(COL_MSGCLASS   , sMsgClass));
			pstmt.setString(54, utils.trunc(COL_S_ESNODEID, sSendESNodeID));
			pstmt.setString(55, utils.trunc(COL_R_ESNODEID, sReceiveESNodeID));
			pstmt.setString(56, utils.trunc(COL_S_CORRELATIONID  , sSendCorrelationID));   
			pstmt.setString(57, utils.trunc(COL_S_PARENTEVENTID  , sSendParentEventID));   
			pstmt.setString(58, utils.trunc(COL_R_CORRELATIONID  , sReceiveCorrelationID));   
			pstmt.setString(59, utils.trunc(COL_R_PARENTEVENTID  , sReceiveParentEventID));   

			// Expiration fallback as in insert, bound to position 60.
			if ( dtExpirationDate != null )
				ts = new java.sql.Timestamp(dtExpirationDate.getTime());
			else
			{
				// Set Expiration year to 1980 , if Expiration date is null 
				java.util.GregorianCalendar cal = new java.util.GregorianCalendar(1980,0,1);
				ts = new java.sql.Timestamp(cal.getTimeInMillis());
			}
			pstmt.setTimestamp	(60, ts);
			
			pstmt.setString    (61, utils.trunc(COL_S_SENDERTYPE, "" + chSenderType));   
			pstmt.setString    (62, utils.trunc(COL_S_RECEIVERTYPE, "" + chReceiverType));   
			pstmt.setString    (63, utils.trunc(COL_S_SENDTRTYPE, "" + chSendTRType));   
			pstmt.setString    (64, utils.trunc(COL_S_RECEIVETRTYPE, "" + chReceiveTRType));   
			pstmt.setLong      (65, lSendMailSlotNo);
			pstmt.setLong      (66, lReceiveMailSlotNo);
			pstmt.setString    (67, utils.trunc(COL_ROUTINGTYPE   , "" + chRoutingType));   

			// The key is bound last because the WHERE clause follows all 67 SET placeholders in
			// C_UPDATE.
			pstmt.setString	(68, utils.trunc    (COL_INTSERVICEREF      , sIntServiceRef));
			
			// execute
			int rowsAffected = pstmt.executeUpdate();
			
			// Zero rows means no row has this INTSERVICEREF; any count other than 1 is treated as
			// failure, and the generic catch below turns the thrown Exception into a SQLException
			// whose message names the count and the query.
			if (rowsAffected != 1)
			{
				throw new Exception("ICTable.update() - Rows affected [" + rowsAffected + "] for query [" + C_UPDATE + "] not as expected.");
			}
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Update of the IC table failed with SQLException on update method with service reference of [" + sServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Update of the IC table failed with Exception on update method with service reference of [" + sServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on update method with service reference of [" + sServiceRef + "].", e);
			}
		}
	}

	/**
	 * Reads a one-character code column: NULL becomes '\0', otherwise only the first character is
	 * kept, so a stored "YN" would read as 'Y'.
	 */
	private char getChar(ResultSet rs, String colName) throws SQLException
	{
		char val = '\0';
		String tmp = rs.getString(colName);

		if(tmp != null)
			val = tmp.charAt(0);

		return val;
	}

	/**
	 * Builds a string of exactly length characters: s is copied from the left, the rest is filled
	 * with spaces, and anything past length is dropped. For example, makeLength("ABC", 4) gives
	 * "ABC " (one trailing space), makeLength("ABCDEF", 4) gives "ABCD", and a null s gives four
	 * spaces.
	 */
	private String makeLength( String s, int length )
	{
		StringBuffer sb = new StringBuffer( length );

		for ( int i = 0; i < length; ++i )
			sb.append( ' ' );

		if ( s != null )
		{
			for ( int i = 0; i < s.length() && i < length; ++i )
				sb.setCharAt( i, s.charAt( i ) );
		}

		return sb.toString();
	}

	/**
	 * Loads the row identified by sender user number, sender log number, interchange position and
	 * copy number, returning false and leaving the fields unchanged when none matches. The log
	 * messages leave out nCopyNo, so failures for two copies of one interchange log identically.
	 */
	public boolean select( long lSenderUserNumber, long lSenderILogNumber, int nICPosition, int nCopyNo ) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();

			// create the statement
			pstmt	= connection.prepareStatement( C_SELECTBYSNDIDX_PLUS_COPYNO );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, 
															C_SELECTBYSNDIDX_PLUS_COPYNO);
			pstmt.setLong( 1, lSenderUserNumber );
			pstmt.setLong( 2, lSenderILogNumber );
			pstmt.setInt( 3, nICPosition );
			pstmt.setInt( 4, nCopyNo );

			rs = pstmt.executeQuery();
			
			// if data was not found then return false
			if(!rs.next())
				return false;
			
			// fetchData needs every IC column, which the SELECT * in C_SELECTBYSNDIDX_PLUS_COPYNO
			// provides.
			fetchData( rs );
			
			return true;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on select method " +
				"with sender user number of [" + lSenderUserNumber + "] sender ILOG number of [" + 
				lSenderILogNumber + "] and IC position of [" + nICPosition + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on select method " + 
				"with sender user number of [" + lSenderUserNumber + "] sender ILOG number of [" + 
				lSenderILogNumber + "] and IC position of [" + nICPosition + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on select method " + 
					"with sender user number of [" + lSenderUserNumber + "] sender ILOG number of [" + 
					lSenderILogNumber + "] and IC position of [" + nICPosition + "].", e);
			}
		}
	}
	
	/**
	 * Same contract as select(String) but keyed on INTSERVICEREF, the column that update and all
	 * the status updates use as their WHERE key.
	 */
	public boolean selectByInternalServiceRef(String internalServiceRef) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();

			// create the statement
			pstmt    = connection.prepareStatement( C_SELECTBYINTSERVREF);
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, 
															C_SELECTBYINTSERVREF);
															
			pstmt.setString(1, internalServiceRef);
			
			rs = pstmt.executeQuery();

			if (rs.next())
			{
				fetchData(rs);
				
				return true;
			}
			
			return false;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectByInternalServiceRef method with service reference of [" + internalServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on selectByInternalServiceRef method with service reference of [" + internalServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectByInternalServiceRef method with service reference of [" + internalServiceRef + "].", e);
			}
		}
	}
	
	/**
	 * Tries SERVICEREF first and falls back to INTSERVICEREF only when the first query returns no
	 * row. Nothing is returned, so a caller can detect a miss only by finding the fields
	 * unchanged.
	 */
	public void selectByServiceRefOrIntServiceRef(String serviceRef, String internalServiceRef) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();

			// create the statement
			pstmt    = connection.prepareStatement( C_SELECT );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
			pstmt.setString(1, serviceRef);
			
			rs = pstmt.executeQuery();

			if (rs.next())
			{
				fetchData(rs);
			}
			else
			{
				// release the first query before running the fallback
				rs.close();
				// Closing here is needed because pstmt and rs are reassigned next; the finally
				// block can close only the second statement and result set.
				pstmt.close();

				pstmt    = connection.prepareStatement( C_SELECTBYINTSERVREF);
				pstmt.setString(1, internalServiceRef);
			
				rs = pstmt.executeQuery();

				if (rs.next())
				{
					fetchData(rs);
				}
			}
		}
		catch (SQLException sqle)
		{ 
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectByServiceRefOrIntServiceRef method with service reference of [" + serviceRef + "] and internal service reference of [" + internalServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on selectByServiceRefOrIntServiceRef method with service reference of [" + serviceRef + "] and internal service reference of [" + internalServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectByServiceRefOrIntServiceRef method with service reference of [" + serviceRef + "] and internal service reference of [" + internalServiceRef + "].", e);
			}
		}
	}
	
	
	/**
	 * Finds a row from the given sender session whose P_INTSERVICEREF names the parent, loads the
	 * first match into this instance and returns true, or returns false without changing any
	 * field.
	 */
	public boolean findByParentServiceReference( long lSessionID, String sParentIntServRef ) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();

			// create the statement
			pstmt    = connection.prepareStatement( C_SELECT_BY_SESSIONID_PSERVREF );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, 
																C_SELECT_BY_SESSIONID_PSERVREF);
			pstmt.setLong( 1, lSessionID );
			pstmt.setString( 2, sParentIntServRef );

			rs = pstmt.executeQuery();
			
			if(rs.next())
			{
				fetchData( rs );
				
				return true;
			}
			
			return false;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on findByParentServiceReference method with session ID of [" + lSessionID + "] and parent service reference of [" + sParentIntServRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on findByParentServiceReference method with session ID of [" + lSessionID + "] and parent service reference of [" + sParentIntServRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on findByParentServiceReference method with session ID of [" + lSessionID + "] and parent service reference of [" + sParentIntServRef + "].", e);
			}
		}
	}
	
	
	/**
	 * Reads only S_DATAFN for the sender index plus copy number and returns it without touching
	 * any field of this instance; null comes back both when no row matches and when the column
	 * itself is NULL.
	 */
	public String getInterchangeFileName(long lSenderUserNumber, long lSenderILogNumber, int nICPosition, int nCopyNo) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();

			// create the statement
			pstmt	= connection.prepareStatement( C_SELECT_FOR_IC_FILENAME );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
														C_SELECT_FOR_IC_FILENAME);
			pstmt.setLong( 1, lSenderUserNumber );
			pstmt.setLong( 2, lSenderILogNumber );
			pstmt.setInt( 3, nICPosition );
			pstmt.setInt( 4, nCopyNo );
			rs = pstmt.executeQuery();
			
			if(rs.next())
				return rs.getString( 1 ); // 1 = S_DATAFN
			else
				return null;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on getInterchangeFileName method " + 
				"with sender user number of [" + lSenderUserNumber + "] sender ILOG number of [" + 
				lSenderILogNumber + "] and IC position of [" + nICPosition + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on getInterchangeFileName method " + 
				"with sender user number of [" + lSenderUserNumber + "] sender ILOG number of [" + 
				lSenderILogNumber + "] and IC position of [" + nICPosition + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on getInterchangeFileName method " + 
				"with sender user number of [" + lSenderUserNumber + "] sender ILOG number of [" + 
				lSenderILogNumber + "] and IC position of [" + nICPosition + "].", e);
			}
		}
	}
	
	/**
	 * Finds rows waiting for receiverUserNo that are neither extracted nor deleted, optionally
	 * narrowed by sender, receiver and DOCTYPE. Without forUpdate, every match goes to listener in
	 * turn until it returns false. With forUpdate, one row is locked, set to 'L' and committed
	 * before listener sees it, and the row lock from FOR UPDATE is held until that commit.
	 */
	public boolean selectAvailable( long receiverUserNo, 
										 String senderAddress,
										 String senderAddressQualifier,
										 String receiverAddress,
										 String receiverAddressQualifier,
										 String APRF,
										 ICTableListener listener,
										 boolean forUpdate )
										 throws SQLException
	{
		Connection        connection = null;
		PreparedStatement ps         = null;
		PreparedStatement psUpdate   = null;
		ResultSet rs                 = null;
		
		boolean dataReturned         = false;
		
		try
		{
			connection = dbCon.getConnection();
			
			if (forUpdate)
			{
				// Auto-commit is switched off so that the FOR UPDATE lock and the status change
				// form one transaction, ended by the commit or rollback below.
				connection.setAutoCommit( false );
			}
			
			// Clauses are appended in a fixed order, and the parameters are later bound in that
			// same order; a null senderAddress, receiverAddress or APRF drops both the clause and
			// its placeholders.
			StringBuffer sbQuery = new StringBuffer(C_SELECT_FORRECV_NEXT);
			
			if ( senderAddress != null )
			{
				sbQuery.append( C_WHERE_SENDER );
			}
			
			if ( receiverAddress != null )
			{
				sbQuery.append( C_WHERE_RECEIVER );
			}
			
			if ( APRF != null )
			{
				sbQuery.append( C_WHERE_APRF );	
			}
			
			// C_FORUPDATE must come last because FOR UPDATE ends the statement; its ROWNUM <= 1
			// limits the lock to a single row.
			if ( forUpdate )
			{
				sbQuery.append( C_FORUPDATE );
			}
			
			// Example: sender given, receiver null, APRF "INV". The query is C_SELECT_FORRECV_NEXT
			// + C_WHERE_SENDER + C_WHERE_APRF, and the parameters are 1 = receiverUserNo, 2 = the
			// sender address padded to 35, 3 = the qualifier padded to 4, and 4 = "INV".
			int parameterIdx = 1;
			
			ps = connection.prepareStatement( sbQuery.toString() );
			ps   = TimedPreparedStatement.encapsulatePreparedStatement(ps, 
														sbQuery.toString());
			ps.setLong( parameterIdx++, receiverUserNo );
			
			if (forUpdate)
			{
				// The claim statement is prepared only when locking, before the query runs, so it
				// is ready on the same connection and inside the same transaction.
				psUpdate = connection.prepareStatement( C_UPDATE_STATUS_RECEIVE_IN_PROGRESS );
				psUpdate   = TimedPreparedStatement.encapsulatePreparedStatement(psUpdate,
															C_UPDATE_STATUS_RECEIVE_IN_PROGRESS);
			}
			
			if ( senderAddress != null )
			{
				// Addresses and qualifiers are bound padded or cut to 35 and 4 characters, the
				// reverse of the trim fetchData applies when reading these columns.
				ps.setString( parameterIdx++, makeLength( senderAddress, 35 ) );
				ps.setString( parameterIdx++, makeLength( senderAddressQualifier, 4 ) );
			}
			
			if ( receiverAddress != null )
			{
				ps.setString( parameterIdx++, makeLength( receiverAddress, 35 ) );
				ps.setString( parameterIdx++, makeLength( receiverAddressQualifier, 4 ) );
			}
			
			if ( APRF != null )
			{
				// APRF is bound to DOCTYPE exactly as given, with no padding or trimming.
				ps.setString( parameterIdx++, APRF );
			}
			
			rs = ps.executeQuery();
			
			ICTable ic = null;
			
			// The listener's false return stops the loop, so rows after it are never built.
			if (!forUpdate)
			{
				while (rs.next())
				{
					dataReturned = true;
					
					ic = new ICTable(dbCon);
					ic.fetchData( rs );
					if (!listener.onFetched( ic )) break; 
				}
			}
			else
			{
				// Only one row is read; the ROWNUM <= 1 in the query already limits the result to
				// one.
				if ( rs.next() )
				{
					dataReturned = true;
					
					ic = new ICTable(dbCon);
					ic.fetchData( rs );
					
					if (psUpdate != null)
					{
						// The claimed row is identified by its SERVICEREF and set to 'L', which
						// takes it out of C_SELECT_FORRECV_NEXT's status filter on later calls.
						psUpdate.setString( 1, rs.getString("SERVICEREF") );
						psUpdate.executeUpdate();
					}
				} 
				
				// The commit runs even when no row was found, ending the transaction opened by
				// setAutoCommit(false).
				connection.commit();
			
				if (ic != null)                      
				{
					// The listener runs after the commit, so its work is outside the locking
					// transaction, and its boolean result is ignored here.
					listener.onFetched( ic );
				}
			}
		}
		catch (Exception e)
		{
			// This single catch handles SQL and other exceptions alike and logs at error level,
			// unlike the fatal logging in the other methods.
			ICSLogger.error("Query of the IC table failed in selectAvailable method " + 
			"with receiver user number of [" + receiverUserNo + "].", e);
			
			if (forUpdate)
			{
				if (connection != null)
				{
					ICSLogger.error("Issuing rollback of update query due to Query of the IC table failed in selectAvailable method " + 
						"with receiver user number of [" + receiverUserNo + "].", e);
					
					// Rollback undoes the 'L' update and drops the lock when anything between
					// locking and committing fails; if the rollback itself throws, that
					// SQLException leaves the method instead of the wrapped one.
					connection.rollback();
				}
			}
			
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (ps != null) ps.close();
				if (psUpdate != null) psUpdate.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectAvailable method " + 
				"with receiver user number of [" + receiverUserNo + "].", e);
			}
		}
		
		// True once any row was read, even if the listener then stopped the scan.
		return dataReturned;
	}                                                     
	
	/**
	 * Passes at most one receivable row for receiverUserNo with the given MFILE to listener, and
	 * ignores its result. Unlike selectAvailable, 'I' rows in status 'P' also qualify and
	 * EXTRACTCOUNT is not tested, so an interchange that was already received can be fetched
	 * again.
	 */
	public void selectAvailableByMFile( long receiverUserNo,
											  String MFile,
											  ICTableListener listener )
											  throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();
			
			pstmt	= connection.prepareStatement( C_SELECT_FORRECV_BYMFILE );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
														C_SELECT_FORRECV_BYMFILE);
			pstmt.setLong( 1, receiverUserNo );
			pstmt.setString( 2, MFile );
			
			rs = pstmt.executeQuery();
			
			if(rs.next())
			{
				ICTable ic = new ICTable(dbCon);
				ic.fetchData( rs );
				listener.onFetched( ic );
			}
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectAvailableByMFile method " + 
				"with receiver user number of [" + receiverUserNo + "] and MFile of [" + 
				MFile + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on selectAvailableByMFile method " + 
				"with receiver user number of [" + receiverUserNo + "] and MFile of [" + 
				MFile + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectAvailableByMFile method " + 
				"with receiver user number of [" + receiverUserNo + "].", e);
			}
		}
	}       
	
	/**
	 * Same as selectAvailableByMFile but matched on SERVICEREF alone, with no receiver user test.
	 * At most one row reaches listener and nothing is returned, so a miss shows only as onFetched
	 * never being called.
	 */
	public void selectAvailableByServiceRef ( String serviceRef,
											    	   ICTableListener listener )
											    	   throws SQLException
	{
		Connection        connection = null;
		PreparedStatement pstmt      = null;
		ResultSet         rs 		 = null;
		
		try
		{
			connection = dbCon.getConnection();
			
			pstmt = connection.prepareStatement( C_SELECT_FORRECV_BYSERVICEREF );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
														C_SELECT_FORRECV_BYSERVICEREF);
			pstmt.setString( 1, serviceRef );
			
			rs = pstmt.executeQuery();
			
			if(rs.next()) 
			{
				ICTable ic = new ICTable(dbCon);
				ic.fetchData( rs );
				listener.onFetched( ic );
			}
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectAvailableByServiceRef method " +
				"with service ref of [" + serviceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on selectAvailableByServiceRef method " + 
				"with service ref of [" + serviceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectAvailableByServiceRef method " +
					"with service ref of [" + serviceRef + "].", e);
			} 
		}                                        
	}
	
	/**
	 * Streams every undeleted row for receiverUserNo that is in status 'P' or has been extracted
	 * at least once, stopping when listener returns false; returns whether any row was read.
	 */
	public boolean selectExtracted(long receiverUserNo, ICTableListener listener) throws SQLException
	{
		Connection          connection = null;
		PreparedStatement   ps         = null;
		PreparedStatement   psUpdate   = null;
		ResultSet rs                   = null;
		
		boolean dataReturned           = false;
		
		try
		{
			connection = dbCon.getConnection();
		
			ps = connection.prepareStatement(C_SELECT_EXTRACTED);
			ps   = TimedPreparedStatement.encapsulatePreparedStatement(ps, 
														C_SELECT_EXTRACTED);
			ps.setLong( 1, receiverUserNo );
			
			rs = ps.executeQuery();
			
			ICTable ic;
			
			while (rs.next()) 
			{
				dataReturned = true;
				
				ic = new ICTable(dbCon);
				ic.fetchData( rs );
				if (!listener.onFetched( ic )) break;
			}
		} 
		catch (Exception e)
		{
			ICSLogger.error("Query of the IC table failed in selectExtracted method " + 
			"with receiver user number of [" + receiverUserNo + "].", e);
			
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (ps != null) ps.close();
				if (psUpdate != null) psUpdate.close();

				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectExtracted method " + 
				"with receiver user number of [" + receiverUserNo + "].", e);
			}
		}

		return dataReturned;
	} 
	
	/**
	 * Streams the rows of one receive log (R_USERNO plus R_LOGNO) still in status 'B', stopping
	 * early if listener returns false; the status is bound from C_STATUS_RECEIVE_PENDING_COMMIT
	 * rather than written into the SQL.
	 */
	public void selectPendingReceived( long receiverUserNo,    
											 long rlog,
											 ICTableListener listener )
											 throws SQLException
	{
		Connection        connection = null;
		PreparedStatement ps         = null;
		ResultSet rs = null;
		
		try
		{
			connection = dbCon.getConnection();
			
			ps = connection.prepareStatement( C_SELECTBYRLOG );
			ps   = TimedPreparedStatement.encapsulatePreparedStatement(ps,
														C_SELECTBYRLOG);
			ps.setLong( 1, receiverUserNo );
			ps.setLong( 2, rlog );
			ps.setString( 3, "" + C_STATUS_RECEIVE_PENDING_COMMIT );
			
			rs = ps.executeQuery();
			
			ICTable ic;
			
			while (rs.next()) 
			{
				ic = new ICTable(dbCon);
				ic.fetchData( rs );
				if (!listener.onFetched( ic )) break;
			}
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectPendingReceived method " +
			"with rlog of [" + rlog + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectPendingReceived method " +
				"with rlog of [" + rlog + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (ps != null) ps.close();

				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection); 
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectPendingReceived method " +
				"with rlog of [" + rlog + "].", e);
			}
		}
	}

	/**
	 * Lists rows sent by senderUserNo in session sessionid, widened to any of the filter's sender
	 * ILOG numbers and narrowed to one mail slot when mailSlotNo is positive. A null filter, a
	 * null ILOG array or an empty array all give the session-only query.
	 */
	public void selectSentItemsBySession( long        senderUserNo,
		long        sessionid,
		MailBoxFilter filter,
		ICTableListener listener,
		long mailSlotNo )
		throws SQLException
	{
		Connection        connection = null;
		PreparedStatement stmt       = null;
		ResultSet rs = null;

		try
		{                              
			String[] senderIlogs = filter != null ? filter.getSenderILog() : null;

			connection = dbCon.getConnection();

			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append ("SELECT * FROM IC WHERE S_USERNO = '");
			sbSQL.append (senderUserNo);
			sbSQL.append ("'");           
			// A mailSlotNo of 0 or below leaves the mail slot unrestricted.
			if (mailSlotNo > 0)
			{
				sbSQL.append (" AND S_MAILSLOTNO = '");
				sbSQL.append (mailSlotNo);
				sbSQL.append ("'");
			}                                    
			// The parenthesis opened here groups the session test with the optional ILOG list, so
			// the OR cannot escape the user and slot conditions.
			sbSQL.append (" AND (S_SESSIONID = '");
			sbSQL.append (sessionid);
			sbSQL.append ("'");
			// Example: ILOGs {"5","9"}, mailSlotNo 0 and session 77 give "... AND (S_SESSIONID =
			// '77' OR S_LOGNO IN (?, ?))", with "5" and "9" bound as parameters 1 and 2.
			if (senderIlogs != null && senderIlogs.length > 0)
			{
				// lognoAdded puts a comma before every placeholder except the first.
				boolean lognoAdded = false;

				sbSQL.append (" OR S_LOGNO IN (");
				for (String ilog: senderIlogs)
				{
					if (lognoAdded)
						sbSQL.append (", ");
					// each ILOG value is bound as a parameter below
					sbSQL.append ("?");
					lognoAdded = true;
				}
				sbSQL.append (")");    
			}  
			sbSQL.append (")");

			ICSLogger.debug("ICTable.selectSentItemsBySession - Database query being used is ["+sbSQL.toString()+"]");
			stmt = connection.prepareStatement( sbSQL.toString() );

			// Numbering starts at 1 because the ILOG placeholders are the only ones in the
			// statement; for an empty array the loop binds nothing, matching the query built
			// above.
			if (senderIlogs != null)
			{
				int parameterIdx = 1;
				for (String ilog: senderIlogs)
					stmt.setString( parameterIdx++, ilog );
			}

			rs = stmt.executeQuery();

			ICTable ic;

			while (rs.next()) 
			{
				ic = new ICTable(dbCon);
				ic.fetchData( rs );
				if (!listener.onFetched( ic )) break; 
			}    
		}
		catch (SQLException sqle)       
		{                          
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectSentItemsBySession method " + 
				"with senderUserNo of [" + senderUserNo + "] and sessionid of [" + sessionid + "].", sqle);
			throw sqle;
		}
		catch (Exception e)       
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on selectSentItemsBySession method " + 
				"with senderUserNo of [" + senderUserNo + "] and sessionid of [" + sessionid + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on selectSentItemsBySession method " + 
				"with senderUserNo of [" + senderUserNo + "] and sessionid of [" + sessionid + "].", e);
			}
		}
	}
	
	/**
	 * Sets the row with INTSERVICEREF sIntSrvcRef to 'V' and stamps RCVDATE with the current JVM
	 * time. No data field of this instance is read, and the number of rows changed is not checked,
	 * so an unknown reference passes silently.
	 */
	public void updateStatusForReversion(String sIntSrvcRef) throws SQLException
	{
		Connection  		connection = null;
		PreparedStatement	pstmt      = null;
		
		try
		{
			connection = dbCon.getConnection();
			
			// create the statement
			pstmt = connection.prepareStatement( C_UPDATE_STATUS_FOR_REVERSION );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
														C_UPDATE_STATUS_FOR_REVERSION);
			pstmt.setString	(1, C_STATUS_REVERTED+""); 
			
			//update RCVDATE also
			java.util.Date dtCurrent = new java.util.Date();
			java.sql.Timestamp ts = new java.sql.Timestamp(dtCurrent.getTime()); 
			pstmt.setTimestamp(2,ts);
			
			pstmt.setString	(3, utils.trunc(COL_INTSERVICEREF, sIntSrvcRef));
			
			// execute
			pstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("(Reversion) Status update of the IC table failed with SQLException on update method with service reference of [" + sIntSrvcRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("(Reversion) Status update of the IC table failed with Exception on update method with service reference of [" + sIntSrvcRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("(Reversion) Freeing connection to the IC table failed with Exception on update method with service reference of [" + sIntSrvcRef + "].", e);
			}
		}
	}

	/**
	 * Streams candidates for logical deletion for receiverUserNo to icConsumer and returns whether
	 * any were read. The query is assembled from a base chosen by whether a service reference was
	 * given, a retention clause, and at most one filter taken from deleteOption.
	 */
	public boolean selectForLogicalDelete(long receiverUserNo, DeleteOptionData deleteOption, int mailboxRetention, boolean bTradanetUser,
		ICTableListener icConsumer) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement ps         = null;
		ResultSet          rs = null;

		boolean bDataReturned = false;

		try
		{
			connection = dbCon.getConnection();
			// Retention by receive date applies except for a Tradanet user with retention 0; that
			// case keeps rows while EXPIRATION_DATE is still ahead of sysdate, and no date
			// parameter is bound.
			boolean bConsiderMailboxRetention = true;
			if(bTradanetUser && mailboxRetention == 0)
				bConsiderMailboxRetention = false;

			StringBuffer sbQuery = null;
			// The service-reference base also admits 'C' or 'R' rows that have not expired, and
			// requires ERRNUMBER 0; it leaves two parentheses open, which both of its retention
			// suffixes close.
			if(deleteOption != null && deleteOption.getServiceReference() != null)
			{
				sbQuery = new StringBuffer(C_SELECT_FOR_DELETEDBY_SERVICEREF); 
				if( bConsiderMailboxRetention)
					sbQuery.append(C_WHERE_DELETEDBY_SERVICEREF_RECV_RETENTION);
				else
					sbQuery.append(C_WHERE_DELETEDBY_SERVICEREF_SEND_RETENTION);	
			}
			else
			{
				sbQuery = new StringBuffer(C_SELECT_FOR_DELETED);
				if( bConsiderMailboxRetention)
					sbQuery.append(C_WHERE_DELETED_RECV_RETENTION);
				else
					sbQuery.append(C_WHERE_DELETED_SEND_RETENTION);		

			}			
			// Only the first non-null option is applied, checked as sender address, then
			// application reference, then extracted-before date, then service reference. An option
			// holding both a sender address and a service reference therefore uses the
			// service-reference base but filters by sender only.
			if(deleteOption != null)
			{
				if(deleteOption.getSenderAddress() != null)
					sbQuery.append(C_WHERE_SENDER);
				else if(deleteOption.getApplicationReference() != null)
					sbQuery.append(C_WHERE_APRF);
				else if(deleteOption.getExtractedBeforeDate() != null)
					sbQuery.append(C_WHERE_SENDDATE);
				else if(deleteOption.getServiceReference() != null)
					sbQuery.append(C_WHERE_INTSERVICEREF_OR_SERVICEREF);
			}
				
			int parameterIdx = 1;
		
			ps = connection.prepareStatement( sbQuery.toString() );
			ps   = com.selravia.ics.j2ee.db.TimedPreparedStatement.encapsulatePreparedStatement(ps, 
														sbQuery.toString());
			ps.setLong( parameterIdx++, receiverUserNo );

			// The cutoff is midnight GMT today minus mailboxRetention days, because HOUR, AM_PM
			// and the smaller fields are zeroed. With a retention of 7 the parameter is
			// 00:00:00.000 GMT seven days back, and RCVDATE >= ? keeps rows received from that
			// moment on.
			if( bConsiderMailboxRetention)
			{
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.set(Calendar.HOUR,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);
				cal.set(Calendar.AM_PM,0);
		
				cal.add(Calendar.DATE,-mailboxRetention);
		
				java.sql.Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
				ps.setTimestamp(parameterIdx++, ts);
			}
			
				
			// This chain mirrors the one that built the query, so the placeholders line up; the
			// application reference is trimmed before it is matched against DOCTYPE, which insert
			// and update store trimmed.
			if(deleteOption != null)
			{
				if(deleteOption.getSenderAddress() != null)
				{
					StringBuffer address = new StringBuffer();
					StringBuffer qualifier = new StringBuffer();
					// The qualified address is split into address and qualifier for the two
					// placeholders of C_WHERE_SENDER; unlike selectAvailable, these are not
					// padded.
					AddressUtilities.splitAddress(deleteOption.getSenderAddress(),address,qualifier);
					ps.setString(parameterIdx++,address.toString());
					ps.setString(parameterIdx++,qualifier.toString());
				}
					
				else if(deleteOption.getApplicationReference() != null)
					ps.setString(parameterIdx++,trim(deleteOption.getApplicationReference()));
				else if(deleteOption.getExtractedBeforeDate() != null)
				{
					// The extracted-before date is compared with SENDDATE through
					// C_WHERE_SENDDATE, so it admits rows whose send date is strictly earlier.
					java.sql.Date rcvDate = new java.sql.Date(deleteOption.getExtractedBeforeDate().getTime());
	
					ps.setDate(parameterIdx++,rcvDate);
				}
				else if(deleteOption.getServiceReference() != null)		
				{
					// The same reference fills both placeholders, so it matches either
					// INTSERVICEREF or SERVICEREF.
					ps.setString(parameterIdx++,deleteOption.getServiceReference());
					ps.setString(parameterIdx++,deleteOption.getServiceReference());	
				}	
			}	
			rs = ps.executeQuery();
	
			ICTable ic;
	
			while (rs.next()) 
			{
				bDataReturned = true;
			
				ic = new ICTable(dbCon);
				ic.fetchData( rs );
				if (!icConsumer.onFetched( ic )) break; 
			}
		}	catch (SQLException sqle)
		{
			ICSLogger.fatal("(selectForLogicalDelete) Status update of the IC table failed with SQLException for UserNo [" + receiverUserNo + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("(selectForLogicalDelete) Status update of the IC table failed with Exception for UserNo [" + receiverUserNo + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (ps != null) ps.close();
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("(selectForLogicalDelete) Freeing connection to the IC table failed with Exception with UserNo [" + receiverUserNo + "].", e);
			}
		}
		return bDataReturned;
	}
	
	/**
	 * Streams every undeleted row of receiverUserNo whose status is not 'E' and whose ERRNUMBER is
	 * 0 or 16, with no retention or date filter; returns whether any row was read.
	 */
	public boolean selectForLogicalCleanup(long receiverUserNo, 
					ICTableListener icConsumer) throws SQLException
	{
		Connection        connection = null;
		PreparedStatement ps         = null;
		ResultSet          rs = null;

		boolean bDataReturned = false;

		try
		{
			connection = dbCon.getConnection();
			
			StringBuffer sbQuery = new StringBuffer(C_SELECT_FOR_CLEANUP); 
			
			ps = connection.prepareStatement( sbQuery.toString() );
			ps   = TimedPreparedStatement.encapsulatePreparedStatement(ps, sbQuery.toString());
			ps.setLong( 1, receiverUserNo );

			rs = ps.executeQuery();
	
			ICTable ic;
	
			while (rs.next()) 
			{
				bDataReturned = true;
			
				ic = new ICTable(dbCon);
				ic.fetchData( rs );
				if (!icConsumer.onFetched( ic )) break; 
			}
		}	catch (SQLException sqle)
		{
			ICSLogger.fatal("(selectForLogicalCleanup) Status update of the IC table failed with SQLException on update method for UserNo [" + receiverUserNo + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("(selectForLogicalCleanup) Status update of the IC table failed with Exception on update method for UserNo [" + receiverUserNo + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (ps != null) ps.close();
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("(selectForLogicalCleanup) Freeing connection to the IC table failed with Exception on update method with UserNo [" + receiverUserNo + "].", e);
			}
		}
		return bDataReturned;
	}

	/**
	 * Sets EXPIRATION_DATE to expirationDate and TN_DELETED to the database clock for one
	 * INTSERVICEREF, and also sets STATUS to 'D' when bUpdateStatus is true. After this, every
	 * query here that tests TN_DELETED IS NULL skips the row.
	 */
	public void updateDeleted(String sIntServiceRef, Date expirationDate, boolean bUpdateStatus) throws SQLException
	{
		Connection  		connection = null;
		PreparedStatement	pstmt      = null;
		
		try
		{
			connection = dbCon.getConnection();
			// Both statements bind the same two parameters, so the choice only decides whether
			// STATUS changes.
			String query = C_UPDATE_STATUS_EXPIRATION_DELETED ;
			if(!bUpdateStatus)
				query = C_UPDATE_EXPIRATION_DELETED;
			pstmt = connection.prepareStatement( query );
			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, query);
			
			// expirationDate must not be null: getTime would throw, and the generic catch would
			// report it as a SQLException.
			java.sql.Timestamp ts = new java.sql.Timestamp(expirationDate.getTime()); 
			pstmt.setTimestamp(1,ts);
			pstmt.setString	(2, utils.trunc(COL_INTSERVICEREF, sIntServiceRef));
			
			// execute
			pstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("(updateDeleted) Expiration date & Deleted date update of the IC table failed with SQLException on update method with internal service reference of [" + sIntServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("(updateDeleted) Expiration date & Deleted date update of the IC table failed with Exception on update method with internal service reference of [" + sIntServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("(updateDeleted) Freeing connection to the IC table failed with Exception on update method with internal service reference of [" + sIntServiceRef + "].", e);
			}
		}
	}

	/**
	 * Returns how many undeleted rows of receiverUserNo share the sender address, receiver address
	 * and control number and have ERRNUMBER 0 or 16. Sent, in-progress, pending and rolled-back
	 * rows count until they expire; received or extracted rows count within the retention window,
	 * or until expiry for a Tradanet user with retention 0.
	 */
	public long getCountForDuplicateCheck(long receiverUserNo,String senderQualifiedAddress, String receiverQualifiedAddress, String controlNumber,
		int receiverMailboxRetention, boolean bTradanetUser) throws SQLException
	{
		Connection       	connection = null;
		PreparedStatement	pstmt      = null;
		ResultSet			rs = null;
		long lCount = 0;

		try
		{
			connection = dbCon.getConnection();
			// The retention rule is the same as in selectForLogicalDelete: only a Tradanet user
			// with zero retention switches to the expiration test.
			boolean bConsiderMailboxRetention = true;
			if(bTradanetUser && receiverMailboxRetention == 0)
				bConsiderMailboxRetention = false;

			StringBuffer  query = new StringBuffer(C_SELECT_FOR_DUPCHECK);
			if(bConsiderMailboxRetention)
				query.append(C_WHERE_DUPCHECK_RECV_RETENTION);
			else
				query.append(C_WHERE_DUPCHECK_SEND_RETENTION);
			pstmt = connection.prepareStatement( query.toString() );

			pstmt   = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, query.toString());
			
			pstmt.setLong(1, receiverUserNo);
			StringBuffer senderAddress = new StringBuffer();
			StringBuffer senderQualifier = new StringBuffer();
			// Positions 2 to 5 come from splitting each qualified address into address and
			// qualifier; position 6 is the control number after utils.trunc.
			AddressUtilities.splitAddress(senderQualifiedAddress,senderAddress,senderQualifier);
			pstmt.setString(2, senderAddress.toString());
			pstmt.setString(3, senderQualifier.toString());
			
			StringBuffer receiverAddress = new StringBuffer();
			StringBuffer receiverQualifier = new StringBuffer();
			AddressUtilities.splitAddress(receiverQualifiedAddress,receiverAddress,receiverQualifier);
			pstmt.setString(4, receiverAddress.toString());
			pstmt.setString(5, receiverQualifier.toString());
			pstmt.setString	(6, utils.trunc(COL_CTRLNUMBER , controlNumber));

			// Position 7 exists only in the receive-date suffix; the expiration suffix compares
			// against sysdate and has no placeholder.
			if(bConsiderMailboxRetention)
			{
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.set(Calendar.HOUR,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);
				cal.set(Calendar.AM_PM,0);
		
				cal.add(Calendar.DATE,-receiverMailboxRetention);
		
				java.sql.Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
				pstmt.setTimestamp(7, ts);
			}
			rs = pstmt.executeQuery();
			// A COUNT query without GROUP BY returns one row, so this zero return is only a
			// fallback.
			if(!rs.next())
				return lCount;
			else
			{
				lCount = rs.getLong(1);
				return lCount;
			}

		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on getCountForDuplicateCheck method with receiver userno of [" + receiverUserNo +
			"] Sender address ["+senderQualifiedAddress+"] "+"Receiver address ["+receiverQualifiedAddress+"] Control Number ["+controlNumber+"] " 
			+ "Receiver mailbox retention ["+receiverMailboxRetention+"] Tradanet User ["+bTradanetUser+"]",sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on getCountForDuplicateCheck method with receiver userno of [" + receiverUserNo
			+ "] Sender address ["+senderQualifiedAddress+"] "+"Receiver address ["+
			receiverQualifiedAddress+"] Control Number ["+controlNumber+"] " 
			+ "Receiver mailbox retention ["+receiverMailboxRetention+"] Tradanet User ["+bTradanetUser+"]",e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on getCountForDuplicateCheck method with receiver userno of [" + receiverUserNo +
				"] Sender address ["+senderQualifiedAddress+"] "+"Receiver address ["+receiverQualifiedAddress+"] Control Number ["+controlNumber+"] " 
				+ "Receiver mailbox retention ["+receiverMailboxRetention+"] Tradanet User ["+bTradanetUser+"]",e);
			}
		}
	}

	/**
	 * Sets STATUS and ERRNUMBER on the row for internalServiceReference, but only when its
	 * ROUTINGTYPE is 'E'. Returns false when no such row exists, including when the row is a data
	 * row; fields of this instance are not touched.
	 */
	public boolean updateStatusOfRoutingEvent(char status, int errorNumber, String internalServiceReference) throws SQLException
	{
		Connection  		connection = null;
		PreparedStatement	pstmt      = null;

		try
		{
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_UPDATE_EVENTDATA_STATUS_ERRORCODE);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, 
										C_UPDATE_EVENTDATA_STATUS_ERRORCODE);
			pstmt.setString	(1, status+"");
			pstmt.setInt	(2, errorNumber);
			pstmt.setString(3, internalServiceReference);
			int noOfUpdate = pstmt.executeUpdate();
			if(noOfUpdate > 0)
				return true;
			else 
				return false;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("(updateStatusOfRoutingEvent) Status [" + status + "] & Error number ["+errorNumber+
				"] update of the IC table failed with SQLException on update method with internal service reference of [" + 
				internalServiceReference + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("(updateStatusOfRoutingEvent) Status [" + status + "] & Error number ["+errorNumber+
				"] update of the IC table failed with Exception on update method with internal service reference of [" + 
				internalServiceReference + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (pstmt != null) pstmt.close();
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("(updateStatusOfRoutingEvent) Freeing connection to the IC table failed with Exception on update method with internal service reference of [" + 
					internalServiceReference + "].", e);
			}
		}
	}
	
	/**
	 * Reads CHARCNT for one INTSERVICEREF into lCharCount and returns true; when no row matches it
	 * returns false and lCharCount keeps its previous value. A NULL CHARCNT reads as 0 through
	 * getLong.
	 */
	public boolean getCharCount(String intServiceRef) throws SQLException
	{
		Connection  		connection = null;
		PreparedStatement	pstmt      = null;
		ResultSet			rs = null;

		try
		{
			connection = dbCon.getConnection();
			pstmt = connection.prepareStatement( C_SELECT_FOR_CHAR_COUNT);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, 
										C_SELECT_FOR_CHAR_COUNT);
			pstmt.setString	(1, intServiceRef);
			
			rs = pstmt.executeQuery();
			
			if(!rs.next())
				return false;
				
			// we have the data of the row - fill the table records
			lCharCount		= rs.getLong("CHARCNT");
			
			return true;
		}
		catch (SQLException sqle)
		{
			ICSLogger.fatal("Query of the IC table failed with SQLException on getCharCount method " +
				"with service reference of [" + intServiceRef + "].", sqle);
			throw sqle;
		}
		catch (Exception e)
		{
			ICSLogger.fatal("Query of the IC table failed with Exception on getCharCount method " + 
				"with service reference of [" + intServiceRef + "].", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			// release all jdbc resources that were active in this method
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
	
				if (connection != null)
				{
					if (dbCon != null) dbCon.freeConnection(connection);
				}
			}
			catch (Exception e)
			{
				ICSLogger.error("Freeing connection to the IC table failed with Exception on getCharCount method " + 
					"with service reference of [" + intServiceRef + "].", e);
			} 
		}   
	}
	
	///////////////////////////////////////////////////////////////////
	/////////////                             /////////////////////////
	////////        H E L P E R   C O D E      //////////////////////////////
	/////////////                             /////////////////////////
	///////////////////////////////////////////////////////////////////
    
	private void fetchData( ResultSet rs ) throws SQLException
	{
		// Copies the current row into every field by column name, so any query feeding it must
		// return all IC columns, as the SELECT * and IC.* queries here do. NULL numeric columns
		// read as 0, and NULL code columns read as '\0' through getChar.
		sServiceRef             = rs.getString( COL_SERVICEREF );
		sIntServiceRef          = rs.getString( COL_INTSERVICEREF );
		lSenderUserNo           = rs.getLong( COL_S_USERNO );
		lSenderLogNo            = rs.getLong( COL_S_LOGNO );
		nSenderICPosition       = rs.getInt( COL_S_ICPOSITION );
		lSenderSessionID        = rs.getLong( COL_S_SESSIONID );
		sSenderEDIAddress       = rs.getString( COL_S_EDIADDR );
		sSenderEDIAddressQual   = rs.getString( COL_S_EDIADDRQUAL );
		lReceiverUserNo         = rs.getLong( COL_R_USERNO );
		lReceiverLogNo          = rs.getLong( COL_R_LOGNO );
		nReceiverICPosition     = rs.getInt( COL_R_ICPOSITION );
		lReceiverSessionID      = rs.getLong( COL_R_SESSIONID );
		sReceiverEDIAddress     = rs.getString( COL_R_EDIADDR );
		sReceiverEDIAddressQual = rs.getString( COL_R_EDIADDRQUAL );
		cStatus                 = getChar(rs, COL_STATUS);
		
		java.sql.Timestamp ts = null;
		
		// Each timestamp becomes a java.util.Date with the same millisecond value; NULL sets the
		// field to null rather than leaving an older date in place.
		ts = rs.getTimestamp( COL_SENDDATE );
		
		if( ts != null )
			dtSent = new java.util.Date( ts.getTime() );
		else
			dtSent = null;

		ts = rs.getTimestamp( COL_RECEIVEDDATE );

		if( ts != null )
			dtReceived = new java.util.Date( ts.getTime() );
		else
			dtReceived = null;
		
		lCharCount              = rs.getLong( COL_CHARCNT );
		nArchiveOffset          = rs.getInt( COL_ARCOFFSET );
		sEnvelopeType           = rs.getString( COL_ENVTYPE );
		sDocType                = rs.getString( COL_DOCTYPE );
		sControlNumber          = rs.getString( COL_CTRLNUMBER );
		sControlDate            = rs.getString( COL_CTRLDATE );
		sControlTime            = rs.getString( COL_CTRLTIME );
		nErrorCode              = rs.getInt( COL_ERRNUMBER );
		sSegTerm                = rs.getString( COL_SEGTERM );
		lCopyNo                 = rs.getLong( COL_COPYNO );
		sParentIntServiceRef    = rs.getString( COL_P_INTSERVICEREF );
		sSendDataFileName       = rs.getString( COL_S_DATAFN );
		cServiceLocation        = getChar(rs, COL_SERVICE_LOC);
		sMFile                  = rs.getString( COL_MFILE );
		lExtractCount           = rs.getLong( COL_EXTRACTCOUNT );

		ts = rs.getTimestamp( COL_FIRSTRCVDATE );
		if( ts != null )
			dtFirstReceived = new java.util.Date( ts.getTime() );
		else
			dtFirstReceived = null;
			
		cDataType               = getChar(rs, COL_DATATYPE);
		cBillSwitch             = getChar(rs, COL_S_BILLSWITCH);
		cSendBillingSplit       = getChar(rs, COL_S_SNDBILL);
		cReceiveBillingSplit    = getChar(rs, COL_S_RCVBILL);
		cStorageBillingSplit    = getChar(rs, COL_S_STRGBILL);
		cConnectBillingSplit    = getChar(rs, COL_S_CNCTBILL);
		// The four address fields are trimmed after reading, undoing any padding; update later
		// re-pads an empty qualifier to four spaces.
		if( sSenderEDIAddress != null )
			sSenderEDIAddress = sSenderEDIAddress.trim();
		if( sSenderEDIAddressQual != null )
			sSenderEDIAddressQual = sSenderEDIAddressQual.trim();
		if( sReceiverEDIAddress != null )
			sReceiverEDIAddress = sReceiverEDIAddress.trim();
		if( sReceiverEDIAddressQual != null )
			sReceiverEDIAddressQual = sReceiverEDIAddressQual.trim();
		cTPVerifType            = getChar(rs, COL_TPVERIFTYPE);
		nSenderNodeID           = rs.getInt( COL_S_NODEID );
		nReceiverNodeID         = rs.getInt( COL_R_NODEID );
		cTestIndicator          = getChar(rs, COL_TESTIND);
		cRqfr                   = getChar(rs, COL_RQFR);
		cDisablePostMailboxProcessing = getChar(rs, COL_S_DISABLEPMP);
		sReceiveDataFileName    = rs.getString( COL_R_DATAFN );
		
		// Only the first byte of each separator column is kept; NULL or empty becomes 0, which
		// insert and update write back as NULL.
		byte barr[] = rs.getBytes( COL_S_ELEMSEP );
		byteElementSeparator = (barr == null || barr.length == 0) ? 0 : barr[0];
		
		barr = rs.getBytes( COL_S_SUBELEMSEP );
		byteSubelementSeparator = (barr == null || barr.length == 0) ? 0 : barr[0];
		
		sFormatName = rs.getString (COL_FORMAT_NAME);
		sFormatVersion = rs.getString(COL_FORMAT_VERSION);
		sSendXLITKey = rs.getString(COL_S_XLITKEY);
		sReceiveXLITKey = rs.getString(COL_R_XLITKEY);
		cReceiveBillSwitch = getChar(rs ,COL_R_BILLSWITCH);
		sMsgClass       = rs.getString (COL_MSGCLASS); 
		sSendESNodeID = rs.getString(COL_S_ESNODEID); 
		sReceiveESNodeID = rs.getString(COL_R_ESNODEID);	
		sSendCorrelationID = rs.getString(COL_S_CORRELATIONID); 
		sSendParentEventID = rs.getString(COL_S_PARENTEVENTID);	
		sReceiveCorrelationID = rs.getString(COL_R_CORRELATIONID); 
		sReceiveParentEventID = rs.getString(COL_R_PARENTEVENTID);	

		ts = rs.getTimestamp(COL_EXPIRATION_DATE);	
		if( ts != null )
			dtExpirationDate = new java.util.Date( ts.getTime() );
		else
			dtExpirationDate = null;

		// dtTNDeleted is read here but written by no insert or update in this class; TN_DELETED
		// changes only through updateDeleted, which sets it from sysdate.
		ts = rs.getTimestamp(COL_TN_DELETED);		
		if( ts != null )
			dtTNDeleted = new java.util.Date( ts.getTime() );
		else
			dtTNDeleted = null;
		
		chSenderType = getChar(rs, COL_S_SENDERTYPE);
		chReceiverType = getChar(rs, COL_S_RECEIVERTYPE);
		chSendTRType = getChar(rs, COL_S_SENDTRTYPE);
		chReceiveTRType = getChar(rs, COL_S_RECEIVETRTYPE);
		lSendMailSlotNo = rs.getLong(COL_S_MAILSLOTNO);
		lReceiveMailSlotNo = rs.getLong(COL_R_MAILSLOTNO);
		chRoutingType = getChar(rs, COL_ROUTINGTYPE);
	}
	
	
	/**
	 * Builds one string listing every field for the insert failure log. The first dozen entries
	 * are joined with no separator, and from the receiver EDI address onward each entry is
	 * followed by a carriage return.
	 */
	private String buildDumpString()
	{
		String sDumpString = "";
		
		sDumpString += "The record contents follow:\r";
		sDumpString += "Service Reference [" + sServiceRef + "]";
		sDumpString += "Int Service Reference [" + sIntServiceRef + "]";
		sDumpString += "Sender User # [" + lSenderUserNo + "]";
		sDumpString += "Sender ILOG [" + lSenderLogNo + "]";
		sDumpString += "Sender IC Pos [" + nSenderICPosition + "]";
		sDumpString += "Sender Session # [" + lSenderSessionID + "]";
		sDumpString += "Sender EDI Addr [" + sSenderEDIAddress + "]";
		sDumpString += "Sender EDI Addr Qual [" + sSenderEDIAddressQual + "]";
		sDumpString += "Receiver User # [" + lReceiverUserNo + "]";
		sDumpString += "Receiver RLOG [" + lReceiverLogNo + "]";
		sDumpString += "Receiver IC Pos [" + nReceiverICPosition + "]";
		sDumpString += "Receiver Session # [" + lReceiverSessionID + "]";
		sDumpString += "\r";
		sDumpString += "Receiver EDI Addr [" + sReceiverEDIAddress + "]";
		sDumpString += "\r";
		sDumpString += "Receiver EDI Addr Qual [" + sReceiverEDIAddressQual + "]";
		sDumpString += "\r";
		sDumpString += "Status [" + cStatus + "]";
		sDumpString += "\r";
		sDumpString += "Date Sent [" + dtSent + "]";
		sDumpString += "\r";
		sDumpString += "Date Received [" + dtReceived + "]";
		sDumpString += "\r";
		sDumpString += "Char Count [" + lCharCount + "]";
		sDumpString += "\r";
		sDumpString += "ARC Offset [" + nArchiveOffset + "]";
		sDumpString += "\r";
		sDumpString += "Envelope Type [" + sEnvelopeType + "]";
		sDumpString += "\r";
		sDumpString += "Document Type [" + sDocType + "]";
		sDumpString += "\r";
		sDumpString += "Control No. [" + sControlNumber + "]";
		sDumpString += "\r";
		sDumpString += "Control Date [" + sControlDate + "]";
		sDumpString += "\r";
		sDumpString += "Control Time [" + sControlTime + "]";
		sDumpString += "\r";
		sDumpString += "Error Code [" + nErrorCode + "]";
		sDumpString += "\r";
		sDumpString += "Copy No. [" + lCopyNo + "]";
		sDumpString += "\r";
		sDumpString += "Parent Int Service Ref [" + sParentIntServiceRef + "]";
		sDumpString += "\r";
		sDumpString += "Send Data File Name [" + sSendDataFileName + "]";
		sDumpString += "\r";
		sDumpString += "Service Location [" + cServiceLocation + "]";
		sDumpString += "\r";
		sDumpString += "MFile [" + sMFile + "]";
		sDumpString += "\r";
		sDumpString += "ExtractCount [" + lExtractCount + "]";
		sDumpString += "\r";
		sDumpString += "First Received [" + dtFirstReceived + "]";
		sDumpString += "\r";
		sDumpString += "DataType [" + cDataType + "]";
		sDumpString += "\r";
		sDumpString += "Billing Switch [" + cBillSwitch + "]";
		sDumpString += "\r";
		sDumpString += "Send Billing Split [" + cSendBillingSplit + "]";
		sDumpString += "\r";
		sDumpString += "Receive Billing Split [" + cReceiveBillingSplit + "]";
		sDumpString += "\r";
		sDumpString += "Storage Billing Split [" + cStorageBillingSplit + "]";
		sDumpString += "\r";
		sDumpString += "Connect Billing Split [" + cConnectBillingSplit + "]";
		sDumpString += "\r";
		sDumpString += "TP Verification Type [" + cTPVerifType + "]";
		sDumpString += "\r";
		sDumpString += "Sender Node ID [" + nSenderNodeID + "]";
		sDumpString += "\r";
		sDumpString += "Receiver Node ID [" + nReceiverNodeID + "]";
		sDumpString += "\r";
		sDumpString += "Test Indicator [" + cTestIndicator + "]";
		sDumpString += "\r";
		sDumpString += "RQFR [" + cRqfr + "]";
		sDumpString += "\r";
		sDumpString += "Disable PMP [" + cDisablePostMailboxProcessing + "]";
		sDumpString += "\r";
		sDumpString += "Receive Data FN [" + sReceiveDataFileName + "]";
		sDumpString += "\r";
		sDumpString += "Element Sep [" + byteElementSeparator + "]";
		sDumpString += "\r";
		sDumpString += "Subelement Sep [" + byteSubelementSeparator + "]";
		sDumpString += "\r";
		sDumpString += "Format Name [" + sFormatName + "]";
		sDumpString += "\r";
		sDumpString += "Format Version [" + sFormatVersion + "]";
		sDumpString += "\r";
		sDumpString += "Send XLIT Key [" + sSendXLITKey + "]";
		sDumpString += "\r";
		sDumpString += "Receive XLIT Key [" + sReceiveXLITKey + "]";
		sDumpString += "\r";
		sDumpString += "Receive Billing Switch [" + cReceiveBillSwitch + "]";
		sDumpString += "\r";
		sDumpString += "Message Class [" + sMsgClass + "]";
		sDumpString += "\r";
		sDumpString += "Send ESNODEID [" + sSendESNodeID + "]";
		sDumpString += "\r";
		sDumpString += "Receive ESNODEID [" + sReceiveESNodeID + "]";
		sDumpString += "\r";
		sDumpString += "SendCorrelationID [" + sSendCorrelationID + "]";
		sDumpString += "\r";
		sDumpString += "SendParentEventID [" + sSendParentEventID + "]";
		sDumpString += "\r";
		sDumpString += "ReceiveCorrelationID [" + sReceiveCorrelationID + "]";
		sDumpString += "\r";
		sDumpString += "ReceiveParentEventID [" + sReceiveParentEventID + "]";
		sDumpString += "\r";
		sDumpString += "ExpirationDate [" + dtExpirationDate + "]";
		sDumpString += "\r";
		sDumpString += "Tradanet Deleted [" + dtTNDeleted + "]";
		sDumpString += "\r";
		sDumpString += "Sender Type [" + chSenderType + "]";
		sDumpString += "\r";
		sDumpString += "Receiver Type [" + chReceiverType + "]";
		sDumpString += "\r";
		sDumpString += "Send TR Type [" + chSendTRType + "]";
		sDumpString += "\r";
		sDumpString += "Receive TR Type [" + chReceiveTRType + "]";
		sDumpString += "\r";
		sDumpString += "Send Mail Slot # [" + lSendMailSlotNo + "]";
		sDumpString += "\r";
		sDumpString += "Receive Mail Slot # [" + lReceiveMailSlotNo + "]";
		sDumpString += "\r";
		sDumpString += "Routing Type [" + chRoutingType + "]";
		sDumpString += "\r";
		
		return sDumpString;
	}
	
	/**
	 * Returns one JDBCUtilities for the IC table, shared through GPCache under the key array
	 * {"IC.JDBCUtilities"}. On a miss it builds one for C_TABLE_NAME, stores it in a new map under
	 * GPCache.buildHashKey of the same keys, and caches that map, so later constructors reuse the
	 * same object.
	 */
	private JDBCUtilities getJDBCUtilities() throws SQLException, Exception
	{
		JDBCUtilities jdbcUtils = null;
		String [] sarrKeys = new String[1];
		sarrKeys[0]        = "IC.JDBCUtilities";

		HashMap hashMapCachedVals = GPCache.get(sarrKeys);

		if (hashMapCachedVals != null)
		{
			String sKey = GPCache.buildHashKey(sarrKeys);
			// The instance is looked up in the cached map by the same built key that was used when
			// it was stored below.
			jdbcUtils = (JDBCUtilities) hashMapCachedVals.get(sKey);
		}
		else
		{
			jdbcUtils = new JDBCUtilities(C_TABLE_NAME);

			hashMapCachedVals = new HashMap<String, Object>();

			String sKey = GPCache.buildHashKey(sarrKeys);

			hashMapCachedVals.put(sKey, jdbcUtils);

			GPCache.put(sarrKeys, hashMapCachedVals);
		}

		return jdbcUtils;
	}

	/**
	 * Null-safe trim: null is returned unchanged.
	 */
	private String trim (String str)
	{
		if (str != null)
		{
			return str.trim(); 
		}
		return str;
	}
	
	// Data
	
	public String			sServiceRef                = null;
	/**
	 * INTSERVICEREF is the WHERE key for update, updateInterchangeSendStatus and the single-row
	 * status updates, so it must be set before update runs; sServiceRef is the key only for select
	 * and the receive lookups.
	 */
	public String			sIntServiceRef             = null;
	public long             lSenderUserNo              = 0;
	public long             lSenderLogNo               = 0;
	public int              nSenderICPosition          = 0;
	public long             lSenderSessionID           = 0;
	public String			sSenderEDIAddress          = null;
	public String			sSenderEDIAddressQual      = null;
	public long             lReceiverUserNo            = 0;
	public long             lReceiverLogNo             = 0;
	public int              nReceiverICPosition        = 0;
	public long             lReceiverSessionID         = 0;
	public String			sReceiverEDIAddress        = null;
	public String			sReceiverEDIAddressQual    = null;
	/**
	 * cStatus starts as '\0', which insert would store as is unless one of the status constants is
	 * assigned first.
	 */
	public char             cStatus                    = '\0';
	public Date				dtSent                     = null;
	public Date				dtReceived                 = null;
	public long             lCharCount                 = 0;
	public int              nArchiveOffset             = 0;
	public String			sEnvelopeType              = null;
	public String			sDocType                   = null;
	public String			sControlNumber             = null;
	public String			sControlDate               = null;
	public String			sControlTime               = null;
	public int              nErrorCode                 = 0;
	public String			sSegTerm                   = null;
	public long             lCopyNo                    = 0;
	public String			sParentIntServiceRef       = null;
	public String			sSendDataFileName          = null;
	/**
	 * These defaults are what a new row receives when the caller leaves them unset: service
	 * location 'E', data type EDI, and billing 'Y'.
	 */
	public char             cServiceLocation           = C_SERVICE_LOC_ENTERPRISE;
	public String			sMFile                     = null;
	public long             lExtractCount              = 0;
	public Date				dtFirstReceived            = null;
	public char             cDataType                  = C_DATATYPE_EDI;
	public char             cBillSwitch                = C_BILLSWITCH_DO_BILL;
	public char             cSendBillingSplit          = ' ';
	public char             cReceiveBillingSplit       = ' ';
	public char             cStorageBillingSplit       = ' ';
	public char             cConnectBillingSplit       = ' ';
	/**
	 * cTPVerifType starts as '\0' rather than one of the C_TPVERIFTYPE codes.
	 */
	public char             cTPVerifType               = '\0';
	public int              nSenderNodeID              = 0;
	public int              nReceiverNodeID            = 0;
	public char             cTestIndicator             = ' ';
	/**
	 * cRqfr starts as 'N'; C_RQFR_PERFORMED is the 'Y' value.
	 */
	public char             cRqfr                      = 'N';
	public char				cDisablePostMailboxProcessing = C_DISABLE_POSTMAILBOX_PROCESSING_FALSE;
	public String			sReceiveDataFileName       = null;
	/**
	 * A separator of 0 means none and is stored as NULL by insert and update.
	 */
	public byte             byteElementSeparator       = 0;
	public byte             byteSubelementSeparator    = 0;
	public String			sFormatName				   = null;
	public String			sFormatVersion			   = null;
	public String			sSendXLITKey			   = null;
	public String			sReceiveXLITKey			   = null;
	public char				cReceiveBillSwitch		   = C_BILLSWITCH_DO_BILL;
	public String			sMsgClass				   = null;
	public String			sSendESNodeID			   = null;
	public String			sReceiveESNodeID		   = null;
	public String 		sSendCorrelationID = null;
	public String 		sSendParentEventID = null;
	public String 		sReceiveCorrelationID = null;
	public String 		sReceiveParentEventID = null;
	/**
	 * A null dtExpirationDate is written as the 1980 fallback by insert and both updates, so after
	 * a write and a re-read the field holds that date instead of null.
	 */
	public Date		dtExpirationDate           = null;
	/**
	 * Set only by fetchData from TN_DELETED; no write path here stores it.
	 */
	public Date		dtTNDeleted           = null;
	public char chSenderType                  = ' ';
	public char chReceiverType                  = ' ';
	public char chSendTRType                  = ' ';
	public char chReceiveTRType                  = ' ';
	/**
	 * Mail slot numbers default to 0; selectSentItemsBySession treats a mailSlotNo of 0 or less as
	 * no slot restriction.
	 */
	public long lSendMailSlotNo = 0;
	public long lReceiveMailSlotNo = 0;
	/**
	 * New rows default to data routing, which excludes them from updateStatusOfRoutingEvent.
	 */
	public char chRoutingType = C_ROUTINGTYPE_DATA;
	
	/**
	 * Source of connections for every query; each method borrows one and frees it in finally, so
	 * no connection is held between calls.
	 */
	private ICSDBConnection dbCon = null;
	/**
	 * Taken from the GPCache entry in the constructors, so all instances share one JDBCUtilities
	 * for the IC table.
	 */
	private JDBCUtilities utils = null;
	/**
	 * 67 SET placeholders followed by the INTSERVICEREF key; update binds them in exactly this
	 * order, so moving a line here means renumbering update().
	 */
	private static final String C_UPDATE   =  
	"UPDATE IC "
	+ "SET S_USERNO = ?,"
	+ "S_LOGNO = ?,"
	+ "S_ICPOSITION = ?, "
	+ "S_SESSIONID = ?,"
	+ "S_EDIADDR = ?,"
	+ "S_EDIADDRQUAL = ?,"
	+ "R_USERNO = ?, "
	+ "R_LOGNO = ?,"
	+ "R_ICPOSITION = ?,"
	+ "R_SESSIONID= ?,"
	+ "R_EDIADDR = ?, "
	+ "R_EDIADDRQUAL = ?,"
	+ "STATUS = ?,"
	+ "SENDDATE = ?,"
	+ "RCVDATE = ?, "
	+ "CHARCNT = ?, "
	+ "ARCOFFSET = ?, "
	+ "ENVTYPE = ?, "
	+ "DOCTYPE = ?, "
	+ "CTRLNUMBER = ?,"
	+ "CTRLDATE = ?, "
	+ "CTRLTIME = ?, "
	+ "ERRNUMBER = ?, "
	+ "SEGTERM = ?, "
	+ "SERVICEREF = ?, "
	+ "COPYNO = ?, "
	+ "P_INTSERVICEREF = ?, "
	+ "S_DATAFN = ?, "
	+ "SERVICE_LOC = ?, "
	+ "MFILE = ?, "
	+ "EXTRACTCOUNT = ?, "
	+ "FIRSTRCVDATE = ?, "
	+ "DATATYPE = ?, "
	+ "S_BILLSWITCH = ?, "
	+ "S_SNDBILL = ?, "
	+ "S_RCVBILL = ?, "
	+ "S_STRGBILL = ?, "
	+ "S_CNCTBILL = ?, "
	+ "TPVERIFTYPE = ?, "
	+ "S_NODEID = ?, "
	+ "R_NODEID = ?, "
	+ "TESTIND = ?, "
	+ "RQFR = ?, "
	+ "S_DISABLEPMP = ?, "
	+ "R_DATAFN = ?, "
	+ "S_ELEMSEP = ?, "
	+ "S_SUBELEMSEP = ?, "
	+ "FORMAT_NAME = ?, "
	+ "FORMAT_VERSION = ?, "
	+ "S_XLITKEY = ?, "
	+ "R_XLITKEY = ?, "
	+ "R_BILLSWITCH = ?, "
	+ "MSGCLASS = ?, "
	+ "S_ESNODEID = ?, "
	+ "R_ESNODEID = ?, "
	+ "S_CORRELATIONID = ?, "
	+ "S_PARENTEVENTID = ?, "
	+ "R_CORRELATIONID = ?, "
	+ "R_PARENTEVENTID = ?, "
	+ "EXPIRATION_DATE = ?, "
	+ "S_SENDERTYPE = ?, "
	+ "S_RECEIVERTYPE = ?, "
	+ "S_SENDTRTYPE = ?, "
	+ "S_RECEIVETRTYPE = ?, "
	+ "S_MAILSLOTNO = ?, "
	+ "R_MAILSLOTNO = ?, "
	+ "ROUTINGTYPE = ? "
	+ "WHERE INTSERVICEREF = ?";
	/**
	 * Six groups of ten placeholders plus eight give the 68 that insert binds; the order of the
	 * column list defines each parameter number.
	 */
	private static final String C_INSERT =
	"INSERT INTO IC (SERVICEREF,INTSERVICEREF,"
	+ "S_USERNO,S_LOGNO,S_ICPOSITION,"
	+ " S_SESSIONID,S_EDIADDR,S_EDIADDRQUAL,"
	+ "R_USERNO, R_LOGNO,R_ICPOSITION,R_SESSIONID,"
	+ "R_EDIADDR, R_EDIADDRQUAL,STATUS,SENDDATE,"
	+ "RCVDATE, CHARCNT,ARCOFFSET, ENVTYPE, DOCTYPE, "
	+ "CTRLNUMBER, CTRLDATE, CTRLTIME,ERRNUMBER,"
	+ "SEGTERM,COPYNO,P_INTSERVICEREF,S_DATAFN,"
	+ " SERVICE_LOC,"
	+ " MFILE,"
	+ " EXTRACTCOUNT,"
	+ " FIRSTRCVDATE,"
	+ " DATATYPE,"
	+ "S_BILLSWITCH,S_SNDBILL,S_RCVBILL,S_STRGBILL,S_CNCTBILL,"
	+ "TPVERIFTYPE,S_NODEID,R_NODEID,TESTIND,RQFR,S_DISABLEPMP,R_DATAFN,"
	+ "S_ELEMSEP,S_SUBELEMSEP,FORMAT_NAME,FORMAT_VERSION,S_XLITKEY,R_XLITKEY,"
	+ "R_BILLSWITCH,MSGCLASS,S_ESNODEID,R_ESNODEID,"
	+ "S_CORRELATIONID, S_PARENTEVENTID, R_CORRELATIONID,R_PARENTEVENTID, "
	+ "EXPIRATION_DATE,S_SENDERTYPE,S_RECEIVERTYPE,S_SENDTRTYPE,S_RECEIVETRTYPE,S_MAILSLOTNO, R_MAILSLOTNO, ROUTINGTYPE ) "
	+ "VALUES "
	+ "(?,?,?,?,?,?,?,?,?,?,"
	+ "?,?,?,?,?,?,?,?,?,?,"
	+ "?,?,?,?,?,?,?,?,?,?,"
	+ "?,?,?,?,?,?,?,?,?,?,"
	+ "?,?,?,?,?,?,?,?,?,?,"
	+ "?,?,?,?,?,?,?,?,?,?,"
	+ "?,?,?,?,?,?,?,?)";
	/**
	 * Shared by select(String) and by the first attempt of selectByServiceRefOrIntServiceRef.
	 */
	private static final String C_SELECT    =  
	"SELECT * FROM IC WHERE SERVICEREF = ?"; 
	private static final String C_SELECTBYINTSERVREF =
	"SELECT * FROM IC WHERE INTSERVICEREF = ?";
	private static final String C_SELECTBYSNDIDX =
	"SELECT * FROM IC WHERE S_USERNO = ? AND S_LOGNO = ? AND S_ICPOSITION = ?";
	/**
	 * Keyed by sender user, sender log, position and copy number; getInterchangeFileName uses the
	 * same key with C_SELECT_FOR_IC_FILENAME.
	 */
	private static final String C_SELECTBYSNDIDX_PLUS_COPYNO =
	"SELECT * FROM IC WHERE S_USERNO = ? AND S_LOGNO = ? AND S_ICPOSITION = ? AND COPYNO = ?";
	/**
	 * Reads the one column S_DATAFN; the tab before WHERE is ordinary whitespace in the SQL text.
	 */
	private static final String C_SELECT_FOR_IC_FILENAME =
	"SELECT S_DATAFN FROM IC" +
	"\tWHERE S_USERNO = ? AND S_LOGNO = ? AND S_ICPOSITION = ? AND COPYNO = ?"; 
	private static final String C_SELECT_BY_SESSIONID_PSERVREF =
	"SELECT * FROM IC WHERE S_SESSIONID = ? AND P_INTSERVICEREF = ?";
	/**
	 * 15 SET values and the INTSERVICEREF key, bound by updateInterchangeSendStatus as parameters
	 * 1 to 16 in this order.
	 */
	private static final String C_UPDATESENDSTATUS =
	"UPDATE IC SET STATUS = ?,"
	+ "ERRNUMBER = ?,"
	+ "SERVICEREF = ?,"
	+ "SENDDATE = ?,"
	+ "S_BILLSWITCH = ?, "
	+ "S_SNDBILL = ?, "
	+ "S_RCVBILL = ?, "  
	+ "S_STRGBILL = ?, "
	+ "S_CNCTBILL = ?, "
	+ "S_ESNODEID = ?, "
	+ "R_ESNODEID = ?, "
	+ "MFILE = ?, "
	+ "SERVICE_LOC = ?,"
	+ "S_DATAFN = ?, "
	+ "EXPIRATION_DATE = ? "
	+ "WHERE INTSERVICEREF = ?";
	/**
	 * Selecting ROWNUM with IC.* still returns every column for fetchData. A row is available when
	 * it has not been extracted or deleted and has status 'C' or 'R' at location 'I', or 'R' at
	 * location 'E'.
	 */
	private static final String C_SELECT_FORRECV_NEXT =
	"SELECT ROWNUM, IC.* FROM IC WHERE R_USERNO = ? AND EXTRACTCOUNT = 0  AND TN_DELETED IS NULL "
	+ "AND ((SERVICE_LOC = 'I' AND STATUS IN ('C', 'R')) OR "
	+ "(STATUS = 'R' AND SERVICE_LOC = 'E'))";
	/**
	 * Appended last by selectAvailable when locking; it limits the result to one row and locks it.
	 */
	private static final String C_FORUPDATE =
	" AND ROWNUM <= 1 FOR UPDATE";
	/**
	 * Optional filters appended after a base query; each starts with AND, so the base must already
	 * end in a complete condition.
	 */
	private static final String C_WHERE_SENDER =
	" AND S_EDIADDR = ? AND S_EDIADDRQUAL = ?";
	private static final String C_WHERE_RECEIVER =
	" AND R_EDIADDR = ? AND R_EDIADDRQUAL = ?";
	private static final String C_WHERE_APRF =
	" AND DOCTYPE = ?";
	/**
	 * Unlike C_SELECT_FORRECV_NEXT, this accepts status 'P' at location 'I' and has no
	 * EXTRACTCOUNT test.
	 */
	private static final String C_SELECT_FORRECV_BYMFILE =
	"SELECT * FROM IC WHERE R_USERNO = ? AND MFILE = ?  AND TN_DELETED IS NULL "
	+ "AND ((SERVICE_LOC = 'I' AND STATUS IN ('C', 'R', 'P')) OR "
	+ "(SERVICE_LOC = 'E' AND STATUS = 'R'))";
	private static final String C_SELECT_FORRECV_BYSERVICEREF =
	"SELECT * FROM IC WHERE SERVICEREF = ?  AND TN_DELETED IS NULL "
	+ "AND ((SERVICE_LOC = 'I' AND STATUS IN ('C', 'R', 'P')) OR "
	+ "(SERVICE_LOC = 'E' AND STATUS = 'R'))";
	/**
	 * The status is a placeholder here; selectPendingReceived binds 'B'.
	 */
	private static final String C_SELECTBYRLOG =
	"SELECT * FROM IC WHERE R_USERNO = ? AND R_LOGNO = ? AND STATUS = ?";
	private static final String C_LOCKBYRLOG =
	"UPDATE IC SET IC.STATUS = IC.STATUS WHERE R_USERNO = ? AND R_LOGNO = ? AND STATUS = ?";
	private static final String C_UPDATE_STATUS_FOR_REVERSION =
	"UPDATE IC SET STATUS = ?, RCVDATE = ? WHERE INTSERVICEREF = ?";
	private static final String C_SELECT_FOR_CHAR_COUNT =
	"SELECT CHARCNT FROM IC WHERE INTSERVICEREF = ?";
	/**
	 * Hard-codes 'L', the value of C_STATUS_RECEIVE_IN_PROGRESS, and targets the row by
	 * SERVICEREF.
	 */
	private static final String C_UPDATE_STATUS_RECEIVE_IN_PROGRESS =
	"UPDATE IC SET STATUS = 'L' WHERE SERVICEREF = ?";
	/**
	 * Ends with a dangling AND that one of the two retention suffixes below must complete before
	 * any filter is appended; rows in 'L' or 'B' are never candidates.
	 */
	private static final String C_SELECT_FOR_DELETED =
	"SELECT * FROM IC  WHERE R_USERNO = ? AND TN_DELETED IS NULL AND ( STATUS = 'P' OR EXTRACTCOUNT > 0 ) AND STATUS NOT IN ('L','B') AND " ;
	/**
	 * Receive-date suffix with one placeholder, bound to the GMT-midnight cutoff.
	 */
	private static final String C_WHERE_DELETED_RECV_RETENTION =
	"RCVDATE >= ? ";
	/**
	 * Expiration suffix with no placeholder, compared against the database clock.
	 */
	private static final String C_WHERE_DELETED_SEND_RETENTION =
	"EXPIRATION_DATE > sysdate ";
	private static final String C_WHERE_SENDDATE =
	" AND SENDDATE < ? ";
	/**
	 * Opens two parentheses that are closed by the ") ) " at the end of each DELETEDBY_SERVICEREF
	 * suffix.
	 */
	private static final String C_SELECT_FOR_DELETEDBY_SERVICEREF =
	"SELECT * FROM IC  WHERE R_USERNO = ? AND TN_DELETED IS NULL AND ERRNUMBER = 0 AND " +
	"(   (STATUS IN ( 'C','R') AND EXPIRATION_DATE > sysdate) OR   ( (STATUS = 'P' OR EXTRACTCOUNT > 0 ) AND " +
	"     STATUS NOT IN ('L','B') AND " ;
	private static final String C_WHERE_DELETEDBY_SERVICEREF_RECV_RETENTION =
	"RCVDATE >= ? ) ) ";
	private static final String C_WHERE_DELETEDBY_SERVICEREF_SEND_RETENTION =
	"EXPIRATION_DATE > sysdate ) ) ";
	/**
	 * Two placeholders, both bound to the same service reference.
	 */
	private static final String C_WHERE_INTSERVICEREF_OR_SERVICEREF =
	"  AND (INTSERVICEREF = ? OR SERVICEREF = ?) ";
	/**
	 * TN_DELETED takes the database clock through sysdate rather than a bound value; only the
	 * expiration date and the key are parameters.
	 */
	private static final String C_UPDATE_STATUS_EXPIRATION_DELETED =
	"UPDATE IC SET STATUS = 'D' , EXPIRATION_DATE = ? , TN_DELETED = sysdate  WHERE INTSERVICEREF = ?";
	private static final String C_UPDATE_EXPIRATION_DELETED =
	"UPDATE IC SET EXPIRATION_DATE = ? , TN_DELETED = sysdate  WHERE INTSERVICEREF = ?";
	/**
	 * Like C_SELECT_FOR_DELETEDBY_SERVICEREF, this stops inside two open parentheses after AND,
	 * which the DUPCHECK suffixes complete.
	 */
	private static final String C_SELECT_FOR_DUPCHECK =
	"SELECT COUNT(STATUS) FROM IC  WHERE R_USERNO = ? AND ERRNUMBER IN (0,16) AND S_EDIADDR = ? AND S_EDIADDRQUAL = ? AND"
	+ " R_EDIADDR = ? AND R_EDIADDRQUAL = ? AND CTRLNUMBER = ? AND TN_DELETED IS NULL AND " +
	"(   (STATUS IN ( 'C', 'L','B','R') AND EXPIRATION_DATE > sysdate) OR   ( (STATUS = 'P' OR EXTRACTCOUNT > 0 ) AND " ;
	private static final String C_WHERE_DUPCHECK_RECV_RETENTION =
	"RCVDATE >= ? ) ) ";
	private static final String C_WHERE_DUPCHECK_SEND_RETENTION =
	"EXPIRATION_DATE > sysdate ) ) ";
	/**
	 * No retention or date filter, unlike the delete and duplicate-check queries.
	 */
	private static final String C_SELECT_FOR_CLEANUP =
	"SELECT * FROM IC  WHERE R_USERNO = ? AND TN_DELETED IS NULL AND STATUS != 'E' AND ERRNUMBER IN (0,16) ";
	private static final String C_SELECT_EXTRACTED =
	"SELECT * FROM IC WHERE R_USERNO = ? AND (STATUS = 'P' OR EXTRACTCOUNT > 0) AND TN_DELETED IS NULL";
	/**
	 * The ROUTINGTYPE = 'E' test means only event rows change, however the key matches.
	 */
	private static final String C_UPDATE_EVENTDATA_STATUS_ERRORCODE = 
	"UPDATE IC SET STATUS = ?, ERRNUMBER = ? WHERE INTSERVICEREF = ? AND ROUTINGTYPE = 'E'";
	
	/**
	 * Column names used for fetchData's lookups and as the keys passed to utils.trunc.
	 */
	private static final String COL_SERVICEREF = "SERVICEREF";
	private static final String COL_INTSERVICEREF = "INTSERVICEREF";
	private static final String COL_S_USERNO = "S_USERNO";
	private static final String COL_S_LOGNO = "S_LOGNO";
	private static final String COL_S_ICPOSITION = "S_ICPOSITION";
	private static final String COL_S_SESSIONID = "S_SESSIONID";
	private static final String COL_S_EDIADDR = "S_EDIADDR";
	private static final String COL_S_EDIADDRQUAL = "S_EDIADDRQUAL";
	private static final String COL_R_USERNO = "R_USERNO";
	private static final String COL_R_LOGNO = "R_LOGNO";
	private static final String COL_R_ICPOSITION = "R_ICPOSITION";
	private static final String COL_R_SESSIONID = "R_SESSIONID";
	private static final String COL_R_EDIADDR = "R_EDIADDR";
	private static final String COL_R_EDIADDRQUAL = "R_EDIADDRQUAL";
	private static final String COL_STATUS = "STATUS";
	private static final String COL_SENDDATE = "SENDDATE";
	private static final String COL_RECEIVEDDATE = "RCVDATE";
	private static final String COL_CHARCNT = "CHARCNT";
	private static final String COL_ARCOFFSET = "ARCOFFSET";
	private static final String COL_ENVTYPE = "ENVTYPE";
	private static final String COL_DOCTYPE = "DOCTYPE";
	private static final String COL_CTRLNUMBER = "CTRLNUMBER";
	private static final String COL_CTRLDATE = "CTRLDATE";
	private static final String COL_CTRLTIME = "CTRLTIME";
	private static final String COL_ERRNUMBER = "ERRNUMBER";
	private static final String COL_SEGTERM = "SEGTERM";
	private static final String COL_COPYNO = "COPYNO";
	private static final String COL_P_INTSERVICEREF = "P_INTSERVICEREF";
	private static final String COL_S_DATAFN = "S_DATAFN";
	private static final String COL_SERVICE_LOC = "SERVICE_LOC";
	private static final String COL_MFILE = "MFILE";
	private static final String COL_EXTRACTCOUNT = "EXTRACTCOUNT";
	private static final String COL_FIRSTRCVDATE = "FIRSTRCVDATE";
	private static final String COL_DATATYPE = "DATATYPE";
	private static final String COL_S_BILLSWITCH = "S_BILLSWITCH";
	private static final String COL_S_SNDBILL = "S_SNDBILL";
	private static final String COL_S_RCVBILL = "S_RCVBILL";
	private static final String COL_S_STRGBILL = "S_STRGBILL";
	private static final String COL_S_CNCTBILL = "S_CNCTBILL";
	private static final String COL_TPVERIFTYPE = "TPVERIFTYPE";
	private static final String COL_S_NODEID = "S_NODEID";
	private static final String COL_R_NODEID = "R_NODEID";
	private static final String COL_TESTIND = "TESTIND";
	private static final String COL_RQFR = "RQFR";
	private static final String COL_S_DISABLEPMP = "S_DISABLEPMP";
	private static final String COL_R_DATAFN = "R_DATAFN";
	private static final String COL_S_ELEMSEP = "S_ELEMSEP";
	private static final String COL_S_SUBELEMSEP = "S_SUBELEMSEP";
	private static final String COL_FORMAT_NAME = "FORMAT_NAME";
	private static final String COL_FORMAT_VERSION = "FORMAT_VERSION";
	private static final String COL_S_XLITKEY = "S_XLITKEY";
	private static final String COL_R_XLITKEY = "R_XLITKEY";
	private static final String COL_R_BILLSWITCH = "R_BILLSWITCH";
	private static final String COL_MSGCLASS = "MSGCLASS";
	private static final String COL_S_ESNODEID = "S_ESNODEID";
	private static final String COL_R_ESNODEID = "R_ESNODEID";
	private static final String COL_S_CORRELATIONID = "S_CORRELATIONID";
	private static final String COL_S_PARENTEVENTID = "S_PARENTEVENTID";
	private static final String COL_R_CORRELATIONID = "R_CORRELATIONID";
	private static final String COL_R_PARENTEVENTID = "R_PARENTEVENTID";
	private static final String COL_EXPIRATION_DATE = "EXPIRATION_DATE";
	private static final String COL_TN_DELETED = "TN_DELETED";
	private static final String COL_S_SENDERTYPE = "S_SENDERTYPE";
	private static final String COL_S_RECEIVERTYPE = "S_RECEIVERTYPE";
	private static final String COL_S_SENDTRTYPE = "S_SENDTRTYPE";
	private static final String COL_S_RECEIVETRTYPE = "S_RECEIVETRTYPE";
	private static final String COL_S_MAILSLOTNO = "S_MAILSLOTNO";
	private static final String COL_R_MAILSLOTNO = "R_MAILSLOTNO";
	private static final String COL_ROUTINGTYPE = "ROUTINGTYPE";
	
	

	/**
	 * Table name passed to JDBCUtilities when the shared instance is first built.
	 */
	private static final String C_TABLE_NAME = "IC";
}
