/*
 * Maps rows of the XLOG table onto the public fields of an XLogTable object and moves them between
 * that object and an Oracle database through JDBC. The select methods fill the calling instance
 * from the first matching row, getSentAndPending builds one new instance per matching row, and
 * insert, update, updateXLOGStatus and ensureSendStatusComplete bind the instance's current field
 * values as statement parameters. Every method borrows a Connection through getDBConnection, wraps
 * prepared statements with TimedPreparedStatement, and closes the statement and frees the
 * connection in its finally block. The write methods first load the shared utils field from a
 * GPCache entry and pass string values through its trunc method. assumeOwnershipOfPending moves a
 * pending-commit row to trans status inside one transaction and retries failures that RACUtil
 * approves.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.exceptions.ResourceLockedException;
import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.rac.RACUtil;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.MailBoxFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * Each instance is both a row value and its own data-access object: the public fields hold one
 * XLOG row, the select methods overwrite them from the database, and the write methods read them
 * to build parameters. Fields a call does not assign keep whatever they held before, so reusing
 * one instance for several lookups carries earlier values forward.
 */
public class XLogTable {

	// Class constants
	// XLOG SESSIONTYPE column values
	public static final char C_SESSIONTYPE_SEND = 'S', C_SESSIONTYPE_RECEIVE = 'R', C_SESSIONTYPE_SEND_ASYNC = 'A', C_SESSIONTYPE_SEND_SYNC = 'S';

	// XLOG PRIORITY column values
	public static final char C_PRIORITY_STANDARD = 'S', C_PRIORITY_EXPRESS = 'E';

	// XLOG STATUS column values
	public static final char C_STATUS_IN_PROGRESS = 'I', C_STATUS_COMPLETED = 'C', C_STATUS_ERROR = 'E', C_STATUS_PENDING_COMMIT = 'P', C_STATUS_TRANS = 'T',
			C_STATUS_ROLLBACK = 'R';

	// XLOG ROUTING_PARENT_STATUS column values
	public static final char C_ROUTINGSTATUS_INPROGRESS = 'T', C_ROUTINGSTATUS_COMPLETE = 'O', C_ROUTINGSTATUS_ERROR = 'W';

	// XLOG REQUEUE_FOR_REVERSION column values
	public static final char C_REQUEUE_FOR_REVERSION_TRUE = 'Y', C_REQUEUE_FOR_REVERSION_FALSE = 'N';

	// XLOG DISABLE_POSTMAILBOX_PROCESSING column values
	public static final char C_DISABLE_POSTMAILBOX_PROCESSING_TRUE = 'Y', C_DISABLE_POSTMAILBOX_PROCESSING_FALSE = 'N';

	// XLOG BILL_SWITCH column values
	public static final char C_BILL_SWITCH_DO_BILL = 'Y', C_BILL_SWITCH_DO_NOT_BILL = 'N';

	// XLOG table column data attributes
	public long lSeqNum = 0L;
	/**
	 * Together with lLogNo this forms the key used by select, selectWithLock, updateXLOGStatus,
	 * ensureSendStatusComplete and the WHERE clause of update; the key-based selects assign it
	 * from their argument before querying, so it changes even when no row is found.
	 */
	public long lUserNo = 0L;
	/**
	 * Second half of the user/log key; insert binds whatever this holds, 0 by default, whereas
	 * SEQNUM in the same INSERT comes from the XLOGSEQ sequence rather than from a field.
	 */
	public long lLogNo = 0L;
	/**
	 * selectBySessionID(long) looks rows up by this value alone and selectBySessionID(long,long)
	 * by user number plus this value, each taking only the first row the database returns.
	 */
	public long lSessionID = 0L;
	/**
	 * Holds one of the C_STATUS_ letters, with (char)0 meaning unset, which getChar also produces
	 * for a NULL STATUS column. insert and update bind it as a one-character string, so an unset
	 * value is sent as a string holding the NUL character rather than as SQL NULL.
	 */
	public char cStatus = (char) 0;
	/**
	 * Compared with C_SESSIONTYPE_RECEIVE in assumeOwnershipOfPendingLogic and filtered on
	 * C_SESSIONTYPE_SEND in getSentAndPending; since C_SESSIONTYPE_SEND and
	 * C_SESSIONTYPE_SEND_SYNC are both 'S', that filter matches either meaning.
	 */
	public char cSessionType = (char) 0;
	public char cAccessMethod = (char) 0;
	/**
	 * Converted to and from java.sql.Timestamp through getTime, so milliseconds carry over; a null
	 * date binds SQL NULL on write, while a NULL column on read leaves the existing value in place
	 * instead of clearing it.
	 */
	public Date dtSessionStart = null;
	/**
	 * Besides insert and update, updateXLOGStatus and ensureSendStatusComplete both write this
	 * value to SESSIONEND, so its value at call time is what lands in the column; null writes SQL
	 * NULL.
	 */
	public Date dtSessionEnd = null;
	/**
	 * Written by insert, update and updateXLOGStatus; no method here computes it from IC rows, so
	 * it holds whatever the caller assigned or the last select read.
	 */
	public int nNumIcs = 0;
	/**
	 * Written together with nNumIcs by updateXLOGStatus; lOriginalCharCount lives in a separate
	 * column, S_ORIGCHARCNT, which that method leaves alone.
	 */
	public long lCharCnt = 0L;
	public String sClientFileName = null;
	public char cPriority = (char) 0;
	public String sSenderSegTerm = null;
	public String sReceiverEdiAddresses = null;
	public String sEdiAddresses = null;
	public String sSenderEdiAddresses = null;
	/**
	 * Read with getLong from R_PRIOR, so a NULL column comes back as 0.
	 */
	public long lPrior = 0L;
	public String sReceiverSegTerm = null;
	/**
	 * Maps to R_INTWRAP; unlike most char fields, insert and update bind SQL NULL when this is
	 * (char)0, so an unset value is stored as NULL and reads back as (char)0 through getChar.
	 */
	public char cIntWrap = (char) 0;
	/**
	 * Handled like cIntWrap, for R_DATAWRAP: (char)0 is written as SQL NULL and a NULL column
	 * reads back as (char)0.
	 */
	public char cDataWrap = (char) 0;
	public int nRecLength = 0;
	public String sIntSeparator = null;
	public int nReceiveOptionType = 0;
	/**
	 * Defaults to C_PRIORITY_EXPRESS ('E') and is stored in S_DATATYPE; any select replaces it
	 * with the column's first character, or (char)0 when the column is NULL.
	 */
	public char cSendDataType = XLogTable.C_PRIORITY_EXPRESS;
	public String sSendSenderEDIAddress = null;
	public String sSendReceiverEDIAddress = null;
	public String sSendServiceReference = null;
	/**
	 * The four bill-charge letters default to a blank and are bound as one-character strings by
	 * insert and update, so an instance that never set them writes a single space to each column.
	 */
	public char cSendBillCharge = ' ', cReceiveBillCharge = ' ';
	public char cStorageBillCharge = ' ';
	public char cConnectOutBillCharge = ' ';
	/**
	 * Stored with setBoolean and read with getBoolean, so a NULL S_WHTSPACE reads back as false.
	 */
	public boolean bStripWhiteSpace = false;
	public String sControlNumber = null, sApplicationReference = null;
	public String sSenderFileName = null;
	/**
	 * Both default to 'N' and are written as one-character strings to RQFR and S_DISABLEPMP by
	 * insert and update.
	 */
	public char cRequeueForReversion = XLogTable.C_REQUEUE_FOR_REVERSION_FALSE, cDisablePostMailboxProcessing = XLogTable.C_DISABLE_POSTMAILBOX_PROCESSING_FALSE;
	/**
	 * Defaults to C_BILL_SWITCH_DO_BILL and maps to S_BILLSWITCH, a different column from
	 * BILLSWITCH, which none of the select methods read back.
	 */
	public char cSendBillSwitch = XLogTable.C_BILL_SWITCH_DO_BILL;
	public String sSenderElemSep = null;
	public String sSenderSubElemSep = null;
	public String sParentServiceReference = null;
	/**
	 * Maps to S_ORIGCHARCNT and is written only by insert and update, never by updateXLOGStatus.
	 */
	public long lOriginalCharCount = 0L;
	/**
	 * Maps to R_BILLSWITCH, with the same default and the same one-character binding as
	 * cSendBillSwitch.
	 */
	public char cReceiveBillSwitch = XLogTable.C_BILL_SWITCH_DO_BILL;
	/**
	 * Written by insert, update and updateXLOGStatus, each passing it through utils.trunc with the
	 * XLITKEY column name.
	 */
	public String sXLITKey = null;
	public String sMsgClass = null;
	/**
	 * Bound as SQL NULL when it is (char)0; no select reads BILLSWITCH, so after a select this
	 * still holds its default or an earlier value.
	 */
	public char cBillSwitch = XLogTable.C_BILL_SWITCH_DO_BILL; // used in updateXLOGStatus
	/**
	 * Stored in S_ISASCII with setBoolean; the field defaults to true, but a NULL column reads
	 * back as false.
	 */
	public boolean bIsAsciiCharset = true;
	/**
	 * Defaults to C_SESSIONTYPE_SEND_ASYNC ('A') and maps to S_SESSIONTYPE, a column separate from
	 * SESSIONTYPE, which cSessionType holds.
	 */
	public char cSendSessionType = XLogTable.C_SESSIONTYPE_SEND_ASYNC;
	public boolean bLSSWhiteSpace = false;
	public String sCorrelationID = null;
	public String sParentEventID = null;
	/**
	 * Written to S_DUPLICATECHECK as a one-character string, so its blank default is stored as a
	 * space.
	 */
	public char cDuplicateCheck = ' ';
	/**
	 * Stored as "Y" or "N"; the selects set it true only when the column starts with 'Y', so a
	 * NULL or any other value reads back as false even though the field defaults to true.
	 */
	public boolean bCBREnabled = true;
	/**
	 * The C_ROUTINGSTATUS_ constants name letters for this S_P_STATUS column; nothing here checks
	 * the value before writing it.
	 */
	public char cRoutingParentStatus = ' ';
	/**
	 * Read with getInt, so a NULL S_P_ERRORNUMBER reads back as 0.
	 */
	public int nRoutingParentErrorNumber = 0;
	public String sRoutingParentServiceReference = null;
	/**
	 * Map to S_P_ROUTESESSIONID and S_P_ROUTEILOG; both are read with getLong, so NULL comes back
	 * as 0.
	 */
	public long lRoutingParentSessionId = 0, lRoutingParentLogNo = 0;
	/**
	 * Written by insert and update; getSentAndPending adds a MAILSLOTNO condition only when its
	 * mailSlotNo argument is positive, so 0 or a negative value matches any slot.
	 */
	public long lMailSlotNo = 0L;

	// Instance variables
	private ICSDBConnection dbConnection;
	/**
	 * Assigned at the start of insert, update(boolean) and updateXLOGStatus from getJDBCUtilities
	 * and then used for every trunc call; the selects never touch it, so it stays null until one
	 * of those methods runs.
	 */
	private JDBCUtilities utils = null;

	// Transaction SQL
	private static final String C_SELECTNEXTSEQ = "SELECT XLOGSEQ.nextval FROM DUAL",
			C_SELECTLASTSEQ = "SELECT MAX (SEQNUM) FROM XLOG WHERE USERNO = ? AND LOGNO = ?",
			C_UPDATE = "UPDATE XLOG SET " + XLogTable.COL_SESSIONID + " = ?," + XLogTable.COL_STATUS + " = ?," + XLogTable.COL_SESSIONTYPE + " = ?," + XLogTable.COL_ACCESSMETHOD + " = ?, "
					+ XLogTable.COL_SESSIONSTART + " = ?," + XLogTable.COL_SESSIONEND + " = ?," + XLogTable.COL_NUMICS + " = ?," + XLogTable.COL_CHARCNT + " = ?, " + XLogTable.COL_CLIENTFN + " = ?,"
					+ XLogTable.COL_PRIORITY + " = ?," + XLogTable.COL_S_SEGTERM + " = ?," + XLogTable.COL_R_ADDRESSES + " = ?, " + XLogTable.COL_R_PRIOR + " = ?," + XLogTable.COL_R_SEGTERM + " = ?,"
					+ XLogTable.COL_R_INTWRAP + " = ?," + XLogTable.COL_R_DATAWRAP + " = ?, " + XLogTable.COL_R_RECLENGTH + " = ?, " + XLogTable.COL_R_INTSEP + " = ?, " + XLogTable.COL_R_SENDEDIADDRESSES
					+ " = ?, " + XLogTable.COL_R_RECVEDIADDRESSES + " = ?, " + XLogTable.COL_R_OPTION_TYPE + " = ?, " + XLogTable.COL_S_DATATYPE + " = ?, " + XLogTable.COL_S_SNDRADDR + " = ?, "
					+ XLogTable.COL_S_RCVRADDR + " = ?, " + XLogTable.COL_S_SRVCREF + " = ?, " + XLogTable.COL_S_SNDBILL + " = ?, " + XLogTable.COL_S_RCVBILL + " = ?, " + XLogTable.COL_S_STRGBILL + " = ?, "
					+ XLogTable.COL_S_CNCTBILL + " = ?, " + XLogTable.COL_S_WHTSPACE + " = ?, " + XLogTable.COL_S_CTRLNO + " = ?, " + XLogTable.COL_S_APRF + " = ?, " + XLogTable.COL_SNDRFN + " = ?, "
					+ XLogTable.COL_RQFR + " = ?, " + XLogTable.COL_S_DISABLEPMP + " = ?, " + XLogTable.COL_S_BILLSWITCH + " = ?," + XLogTable.COL_S_ELEMSEP + " = ?, " + XLogTable.COL_S_SUBELEMSEP + " = ?, "
					+ XLogTable.COL_PARENTSERVICEREF + " = ?, " + XLogTable.COL_S_ORIGINAL_CHARCNT + " = ?, " + XLogTable.COL_R_BILLSWITCH + " = ?, " + XLogTable.COL_XLITKEY + " = ?, " + XLogTable.COL_MSGCLASS
					+ " = ?, " + XLogTable.COL_S_ISASCII + " = ?, " + XLogTable.COL_S_SESSIONTYPE + " = ?, " + XLogTable.COL_S_LSSWHITESPACE + " = ?, " + XLogTable.COL_CORRELATIONID + " = ?, "
					+ XLogTable.COL_PARENTEVENTID + " = ?, " + XLogTable.COL_S_DUPLICATECHECK + " = ?, " + XLogTable.COL_S_CBRENABLED + " = ?, " + XLogTable.COL_S_P_STATUS + " = ?, "
					+ XLogTable.COL_S_P_ERRORNUMBER + " = ?, " + XLogTable.COL_S_P_ROUTESERVICEREF + " = ?, " + XLogTable.COL_S_P_ROUTESESSIONID + " = ?, " + XLogTable.COL_S_P_ROUTEILOG + " = ?, "
					+ XLogTable.COL_MAILSLOTNO + " = ? " + "WHERE " + XLogTable.COL_SEQNUM + " = ? AND " + XLogTable.COL_USERNO + " = ? AND " + XLogTable.COL_LOGNO + " = ?",
			C_UPDATEXLOGSTATUS = "UPDATE XLOG SET " + XLogTable.COL_STATUS + " = ?, " + XLogTable.COL_NUMICS + " = ?, " + XLogTable.COL_SESSIONEND + " = ?, " + XLogTable.COL_CHARCNT + " = ?, "
					+ XLogTable.COL_XLITKEY + " = ?, BILLSWITCH = ? WHERE " + XLogTable.COL_USERNO + " = ? AND " + XLogTable.COL_LOGNO + " = ?",
			C_UPDATEXLOGSENDSTATUS = "UPDATE XLOG SET " + XLogTable.COL_STATUS + " = ?, " + XLogTable.COL_SESSIONEND + " = ? WHERE " + XLogTable.COL_USERNO + " = ? AND " + XLogTable.COL_LOGNO + " = ?",
			C_INSERT = "INSERT INTO XLOG (" + XLogTable.COL_SESSIONID + "," + XLogTable.COL_STATUS + "," + XLogTable.COL_SESSIONTYPE + "," + XLogTable.COL_ACCESSMETHOD + ", "
					+ XLogTable.COL_SESSIONSTART + "," + XLogTable.COL_SESSIONEND + "," + XLogTable.COL_NUMICS + "," + XLogTable.COL_CHARCNT + ", " + XLogTable.COL_CLIENTFN + "," + XLogTable.COL_PRIORITY
					+ "," + XLogTable.COL_S_SEGTERM + "," + XLogTable.COL_R_ADDRESSES + ", " + XLogTable.COL_R_PRIOR + "," + XLogTable.COL_R_SEGTERM + "," + XLogTable.COL_R_INTWRAP + ","
					+ XLogTable.COL_R_DATAWRAP + ", " + XLogTable.COL_R_RECLENGTH + "," + XLogTable.COL_R_INTSEP + ", " + XLogTable.COL_SEQNUM + ", " + XLogTable.COL_USERNO + ", " + XLogTable.COL_LOGNO
					+ ", " + XLogTable.COL_R_SENDEDIADDRESSES + ", " + XLogTable.COL_R_RECVEDIADDRESSES + ", " + XLogTable.COL_R_OPTION_TYPE + "," + XLogTable.COL_S_DATATYPE + ","
					+ XLogTable.COL_S_SNDRADDR + "," + XLogTable.COL_S_RCVRADDR + "," + XLogTable.COL_S_SRVCREF + "," + XLogTable.COL_S_SNDBILL + "," + XLogTable.COL_S_RCVBILL + ","
					+ XLogTable.COL_S_STRGBILL + "," + XLogTable.COL_S_CNCTBILL + ", " + XLogTable.COL_S_WHTSPACE + ", " + XLogTable.COL_S_CTRLNO + ", " + XLogTable.COL_S_APRF + ", " + XLogTable.COL_SNDRFN
					+ ", " + XLogTable.COL_RQFR + ", " + XLogTable.COL_S_DISABLEPMP + ", " + XLogTable.COL_S_BILLSWITCH + "," + XLogTable.COL_S_ELEMSEP + "," + XLogTable.COL_S_SUBELEMSEP + ", "
					+ XLogTable.COL_PARENTSERVICEREF + "," + XLogTable.COL_S_ORIGINAL_CHARCNT + "," + XLogTable.COL_R_BILLSWITCH + "," + XLogTable.COL_XLITKEY + "," + XLogTable.COL_MSGCLASS + ","
					+ XLogTable.COL_S_ISASCII + "," + XLogTable.COL_S_SESSIONTYPE + ", " + XLogTable.COL_S_LSSWHITESPACE + "," + XLogTable.COL_CORRELATIONID + "," + XLogTable.COL_PARENTEVENTID + ","
					+ XLogTable.COL_S_DUPLICATECHECK + "," + XLogTable.COL_S_CBRENABLED + "," + XLogTable.COL_S_P_STATUS + "," + XLogTable.COL_S_P_ERRORNUMBER + ", " + XLogTable.COL_S_P_ROUTESERVICEREF
					+ ", " + XLogTable.COL_S_P_ROUTESESSIONID + ", " + XLogTable.COL_S_P_ROUTEILOG + ", " + XLogTable.COL_MAILSLOTNO + " " + ") " + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ "XLOGSEQ.nextval" + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
			C_SELECT = "SELECT * FROM XLOG WHERE USERNO = ? AND LOGNO = ?", C_SELECT_FOR_UPDATE = C_SELECT
					+ " FOR UPDATE NOWAIT", /* FOR UPDATE NOWAIT for Oracle */
			C_SELECTBYSESSIONID = "SELECT * FROM XLOG WHERE USERNO = ? AND SESSIONID = ?", C_SELECTBYSESSIONID_ONLY = "SELECT * FROM XLOG WHERE SESSIONID = ?",
			C_SELECTBYINTSERVICEREFERENCE = "SELECT " + XLogTable.C_TABLE_NAME + ".* FROM " + XLogTable.C_TABLE_NAME + ", IC WHERE " + "IC.INTSERVICEREF = ? AND " + XLogTable.C_TABLE_NAME
					+ ".USERNO = IC.S_USERNO AND " + XLogTable.C_TABLE_NAME + ".LOGNO = IC.S_LOGNO",
			C_SELECT_AGGREGATES = "SELECT COUNT(*), SUM(CHARCNT) FROM IC WHERE S_USERNO = ? AND S_LOGNO = ?",
			C_UPDATE_OWNPENDINGTRANS = "UPDATE XLOG SET STATUS = 'T' WHERE USERNO = ? AND LOGNO = ? AND STATUS = 'P'",
			C_SELECT_SESSIONTYPE = "SELECT SESSIONTYPE FROM XLOG WHERE USERNO = ? AND LOGNO = ?";

	// Columns
	public static final String COL_SEQNUM = "SEQNUM", COL_USERNO = "USERNO", COL_LOGNO = "LOGNO", COL_SESSIONID = "SESSIONID", COL_STATUS = "STATUS", COL_SESSIONTYPE = "SESSIONTYPE",
			COL_ACCESSMETHOD = "ACCESSMETHOD", COL_SESSIONSTART = "SESSIONSTART", COL_SESSIONEND = "SESSIONEND", COL_NUMICS = "NUMICS", COL_CHARCNT = "CHARCNT", COL_CLIENTFN = "CLIENTFN",
			COL_PRIORITY = "PRIORITY", COL_S_SEGTERM = "S_SEGTERM", COL_R_ADDRESSES = "R_ADDRESSES", COL_R_SENDEDIADDRESSES = "R_SENDEDIADDRESSES", COL_R_RECVEDIADDRESSES = "R_RECVEDIADDRESSES",
			COL_R_PRIOR = "R_PRIOR", COL_R_SEGTERM = "R_SEGTERM", COL_R_INTWRAP = "R_INTWRAP", COL_R_DATAWRAP = "R_DATAWRAP", COL_R_RECLENGTH = "R_RECLENGTH", COL_R_INTSEP = "R_INTSEP",
			COL_R_OPTION_TYPE = "R_OPTION_TYPE", COL_S_DATATYPE = "S_DATATYPE", COL_S_SNDRADDR = "S_SNDRADDR", COL_S_RCVRADDR = "S_RCVRADDR", COL_S_SRVCREF = "S_SRVCREF",
			COL_S_SNDBILL = "S_SNDBILL", COL_S_RCVBILL = "S_RCVBILL", COL_S_STRGBILL = "S_STRGBILL", COL_S_CNCTBILL = "S_CNCTBILL", COL_S_WHTSPACE = "S_WHTSPACE", COL_S_CTRLNO = "S_CTRLNO",
			COL_S_APRF = "S_APRF", COL_SNDRFN = "SNDRFN", COL_RQFR = "RQFR", COL_S_DISABLEPMP = "S_DISABLEPMP", COL_S_BILLSWITCH = "S_BILLSWITCH", COL_S_ELEMSEP = "S_ELEMSEP",
			COL_S_SUBELEMSEP = "S_SUBELEMSEP", COL_PARENTSERVICEREF = "P_SERVICEREF", COL_S_ORIGINAL_CHARCNT = "S_ORIGCHARCNT", COL_R_BILLSWITCH = "R_BILLSWITCH", COL_XLITKEY = "XLITKEY",
			COL_MSGCLASS = "MSGCLASS", COL_S_ISASCII = "S_ISASCII", COL_S_SESSIONTYPE = "S_SESSIONTYPE", COL_S_LSSWHITESPACE = "S_LSSWS", COL_CORRELATIONID = "CORRELATIONID",
			COL_PARENTEVENTID = "PARENTEVENTID", COL_S_DUPLICATECHECK = "S_DUPLICATECHECK", COL_S_CBRENABLED = "S_CBRENABLED", COL_S_P_STATUS = "S_P_STATUS", COL_S_P_ERRORNUMBER = "S_P_ERRORNUMBER",
			COL_S_P_ROUTESERVICEREF = "S_P_ROUTESERVICEREF", COL_S_P_ROUTESESSIONID = "S_P_ROUTESESSIONID", COL_S_P_ROUTEILOG = "S_P_ROUTEILOG", COL_MAILSLOTNO = "MAILSLOTNO";

	// Internal variables
	private static final String C_TABLE_NAME = "XLOG";

	// Constructors
	public XLogTable() {
	}

	/**
	 * Supplying a connection helper makes getDBConnection return this same object on every call,
	 * and each method hands its Connection back to it through freeConnection; with the no-argument
	 * constructor, and for the instances getSentAndPending creates, each call gets a fresh
	 * ICSDBConnection instead.
	 */
	public XLogTable(ICSDBConnection dbCon) {
		dbConnection = dbCon;
	}

	// Data access methods

	/**
	 * Selects a row with the specified user number and logno, i.e. its PK, from the XLOG table and populates all data
	 * members.
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lLogNo
	 *            Data member lLogNo which is the logno of the record to select
	 * @return a boolean, true if select successful, false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public boolean select(long lUserNo, long lLogNo) throws SQLException {
		// All resources start as null so the finally block can tell which ones were actually
		// obtained and release only those.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// The key fields are overwritten before the query runs, so after a false return the
			// instance carries the requested key together with whatever its other fields held
			// before the call.
			this.lUserNo = lUserNo;
			this.lLogNo = lLogNo;

			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// C_SELECT uses SELECT * and the mapping below reads every column by name, so column
			// order in the table does not matter, but a column missing from the row makes the
			// getter throw SQLException.
			pstmt = connection.prepareStatement(XLogTable.C_SELECT);
			// The raw statement is replaced by the wrapper TimedPreparedStatement returns, and all
			// later binds, the execute and the close in finally go through that wrapper.
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECT);
			pstmt.setLong(1, this.lUserNo);
			pstmt.setLong(2, this.lLogNo);

			rs = pstmt.executeQuery();

			// Only the first row is read; any further rows returned are ignored.
			if (rs.next()) {
				lSeqNum = rs.getLong(XLogTable.COL_SEQNUM);
				// The parameters lUserNo and lLogNo shadow the fields, so these two lines assign
				// the local parameters; the fields already hold the same values from the start of
				// the method because the query filtered on them.
				lUserNo = rs.getLong(XLogTable.COL_USERNO);
				lLogNo = rs.getLong(XLogTable.COL_LOGNO);
				lSessionID = rs.getLong(XLogTable.COL_SESSIONID);
				// getChar turns a NULL column into (char)0 and otherwise keeps only the first
				// character of the stored text.
				cStatus = getChar(rs, XLogTable.COL_STATUS);
				cSessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);
				cAccessMethod = getChar(rs, XLogTable.COL_ACCESSMETHOD);

				// One Timestamp variable serves both date columns; each conversion is guarded
				// separately.
				Timestamp ts = rs.getTimestamp(XLogTable.COL_SESSIONSTART);
				if (ts != null) {
					// Assigned only when the column is non-null; a NULL SESSIONSTART leaves
					// dtSessionStart holding its earlier value.
					dtSessionStart = new Date(ts.getTime());
				}

				ts = rs.getTimestamp(XLogTable.COL_SESSIONEND);
				if (ts != null) {
					dtSessionEnd = new Date(ts.getTime());
				}

				// getInt and getLong return 0 for SQL NULL, so a NULL count is indistinguishable
				// here from a real zero.
				nNumIcs = rs.getInt(XLogTable.COL_NUMICS);
				lCharCnt = rs.getLong(XLogTable.COL_CHARCNT);
				sClientFileName = rs.getString(XLogTable.COL_CLIENTFN);
				cPriority = getChar(rs, XLogTable.COL_PRIORITY);
				sSenderSegTerm = rs.getString(XLogTable.COL_S_SEGTERM);
				// Three address columns feed three fields: R_ADDRESSES fills sEdiAddresses, while
				// R_RECVEDIADDRESSES and R_SENDEDIADDRESSES fill the receiver and sender address
				// fields.
				sEdiAddresses = rs.getString(XLogTable.COL_R_ADDRESSES);
				sReceiverEdiAddresses = rs.getString(XLogTable.COL_R_RECVEDIADDRESSES);
				sSenderEdiAddresses = rs.getString(XLogTable.COL_R_SENDEDIADDRESSES);
				lPrior = rs.getLong(XLogTable.COL_R_PRIOR);
				sReceiverSegTerm = rs.getString(XLogTable.COL_R_SEGTERM);
				cIntWrap = getChar(rs, XLogTable.COL_R_INTWRAP);
				cDataWrap = getChar(rs, XLogTable.COL_R_DATAWRAP);
				nRecLength = rs.getInt(XLogTable.COL_R_RECLENGTH);
				sIntSeparator = rs.getString(XLogTable.COL_R_INTSEP);
				nReceiveOptionType = rs.getInt(XLogTable.COL_R_OPTION_TYPE);
				cSendDataType = getChar(rs, XLogTable.COL_S_DATATYPE);
				sSendSenderEDIAddress = rs.getString(XLogTable.COL_S_SNDRADDR);
				sSendReceiverEDIAddress = rs.getString(XLogTable.COL_S_RCVRADDR);
				sSendServiceReference = rs.getString(XLogTable.COL_S_SRVCREF);
				cSendBillCharge = getChar(rs, XLogTable.COL_S_SNDBILL);
				cReceiveBillCharge = getChar(rs, XLogTable.COL_S_RCVBILL);
				cStorageBillCharge = getChar(rs, XLogTable.COL_S_STRGBILL);
				cConnectOutBillCharge = getChar(rs, XLogTable.COL_S_CNCTBILL);
				// getBoolean converts the stored value according to the JDBC driver's rules and
				// yields false for NULL.
				bStripWhiteSpace = rs.getBoolean(XLogTable.COL_S_WHTSPACE);
				sControlNumber = rs.getString(XLogTable.COL_S_CTRLNO);
				sApplicationReference = rs.getString(XLogTable.COL_S_APRF);
				sSenderFileName = rs.getString(XLogTable.COL_SNDRFN);
				cRequeueForReversion = getChar(rs, XLogTable.COL_RQFR);
				cDisablePostMailboxProcessing = getChar(rs, XLogTable.COL_S_DISABLEPMP);
				cSendBillSwitch = getChar(rs, XLogTable.COL_S_BILLSWITCH);
				sSenderElemSep = rs.getString(XLogTable.COL_S_ELEMSEP);
				sSenderSubElemSep = rs.getString(XLogTable.COL_S_SUBELEMSEP);
				sParentServiceReference = rs.getString(XLogTable.COL_PARENTSERVICEREF);
				lOriginalCharCount = rs.getLong(XLogTable.COL_S_ORIGINAL_CHARCNT);
				cReceiveBillSwitch = getChar(rs, XLogTable.COL_R_BILLSWITCH);
				sXLITKey = rs.getString(XLogTable.COL_XLITKEY);
				sMsgClass = rs.getString(XLogTable.COL_MSGCLASS);
				bIsAsciiCharset = rs.getBoolean(XLogTable.COL_S_ISASCII);
				cSendSessionType = getChar(rs, XLogTable.COL_S_SESSIONTYPE);
				bLSSWhiteSpace = rs.getBoolean(XLogTable.COL_S_LSSWHITESPACE);
				sCorrelationID = rs.getString(XLogTable.COL_CORRELATIONID);
				sParentEventID = rs.getString(XLogTable.COL_PARENTEVENTID);
				cDuplicateCheck = getChar(rs, XLogTable.COL_S_DUPLICATECHECK);
				// Only a leading 'Y' gives true; insert and update write exactly "Y" or "N" for
				// this column.
				bCBREnabled = (getChar(rs, XLogTable.COL_S_CBRENABLED) == 'Y');
				cRoutingParentStatus = getChar(rs, XLogTable.COL_S_P_STATUS);
				nRoutingParentErrorNumber = rs.getInt(XLogTable.COL_S_P_ERRORNUMBER);
				sRoutingParentServiceReference = rs.getString(XLogTable.COL_S_P_ROUTESERVICEREF);
				lRoutingParentSessionId = rs.getLong(XLogTable.COL_S_P_ROUTESESSIONID);
				lRoutingParentLogNo = rs.getLong(XLogTable.COL_S_P_ROUTEILOG);
				lMailSlotNo = rs.getLong(XLogTable.COL_MAILSLOTNO);

				// Returning inside try still runs the finally block, so the result set, statement
				// and connection are released before the caller sees the result.
				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			// SQL failures are logged at fatal level and rethrown unchanged, so callers still see
			// the driver's error code and SQL state.
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException on selectBySessionID method with user number of [" + lUserNo
					+ "] and LOG number of [" + lLogNo + "]", sqle);
			throw sqle;
		} catch (Exception e) {
			// Any other exception, for instance from getDBConnection, is logged and rethrown as a
			// new SQLException carrying only the message text, not the original exception type or
			// cause.
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo
					+ "]", e);
			throw new SQLException(e.getMessage());
		} finally {
			// Cleanup failures are logged at error level and swallowed, so they never replace the
			// method's return value or its exception.
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				// The connection is handed back only when both the helper and the Connection were
				// obtained; if getConnection threw, there is nothing to free.
				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Selects a row with the specified user number and logno, i.e. its PK, from the XLOG table, locks and populates all
	 * data members.
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lLogNo
	 *            Data member lLogNo which is the logno of the record to select
	 * @return a boolean, true if select successful, false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 * @throws ResourceLockedException
	 *             thrown when a lock exception is detected
	 */
	public boolean selectWithLock(long lUserNo, long lLogNo) throws SQLException, ResourceLockedException {
		// Same resource pattern as select; tx is declared here so the transaction check after the
		// lookup can read it.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		UserTransaction tx = null;

		try {
			// As in select, the key fields change before the lock is attempted, even when the row
			// turns out to be missing or locked.
			this.lUserNo = lUserNo;
			this.lLogNo = lLogNo;

			dbCon = getDBConnection();

			/*
			 * Look up the current UserTransaction, if any.
			 */
			Context ctx = null;
			// Looks the UserTransaction up under the name javax.transaction.UserTransaction; any
			// failure, such as a missing naming context, becomes tx = null plus a warning rather
			// than an error for the caller.
			try {
				ctx = new InitialContext();
				tx = (UserTransaction) ctx.lookup("javax.transaction.UserTransaction");
			} catch (Exception exUserTrans) {
				tx = null;
				ICSLogger.warn("Error obtaining UserTransaction, assuming no current transaction in place in method selectWithLock for user number of [" + lUserNo + "] and log number of [" + lLogNo
						+ "]", exUserTrans);
			} finally {
				// The naming context is closed in finally whether or not the lookup succeeded; a
				// NamingException from close is discarded.
				if (ctx != null) {
					try {
						ctx.close();
					} catch (NamingException e) {
					}
				}
			}
			/*
			 * We should always have a valid transaction for this method.
			 */
			if ((tx == null) || (tx.getStatus() == Status.STATUS_NO_TRANSACTION) || ((dbCon instanceof ICSXADBConnection) == false)) {
				// This check only logs: the method goes on to request the row lock even without an
				// active transaction or with a non-XA helper. Short-circuit evaluation calls
				// tx.getStatus() only when tx is non-null.
				ICSLogger.error("XLogTable.selectWithLock: No current transaction or non XA driver in use in method selectWithLock for user number of [" + lUserNo + "] and log number of [" + lLogNo
						+ "]");
			}
			// Passes true, the same argument update(boolean) passes as ignoreRAC when asked to
			// ignore RAC settings.
			connection = dbCon.getConnection(true);

			// C_SELECT_FOR_UPDATE appends FOR UPDATE NOWAIT to C_SELECT, so the row is locked as
			// it is read and, if another session already holds the lock, Oracle fails at once with
			// error 54 instead of waiting.
			pstmt = connection.prepareStatement(XLogTable.C_SELECT_FOR_UPDATE);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECT_FOR_UPDATE);
			pstmt.setLong(1, lUserNo);
			pstmt.setLong(2, lLogNo);

			rs = pstmt.executeQuery();

			// The row mapping matches select field for field; the differences are the lock request
			// and the translation of the lock error.
			if (rs.next()) {
				lSeqNum = rs.getLong(XLogTable.COL_SEQNUM);
				// As in select, these assign the shadowing parameters, not the fields, which were
				// set from the same values at the start.
				lUserNo = rs.getLong(XLogTable.COL_USERNO);
				lLogNo = rs.getLong(XLogTable.COL_LOGNO);
				lSessionID = rs.getLong(XLogTable.COL_SESSIONID);
				cStatus = getChar(rs, XLogTable.COL_STATUS);
				cSessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);
				cAccessMethod = getChar(rs, XLogTable.COL_ACCESSMETHOD);

				Timestamp ts = rs.getTimestamp(XLogTable.COL_SESSIONSTART);
				if (ts != null) {
					dtSessionStart = new Date(ts.getTime());
				}

				ts = rs.getTimestamp(XLogTable.COL_SESSIONEND);
				if (ts != null) {
					dtSessionEnd = new Date(ts.getTime());
				}

				nNumIcs = rs.getInt(XLogTable.COL_NUMICS);
				lCharCnt = rs.getLong(XLogTable.COL_CHARCNT);
				sClientFileName = rs.getString(XLogTable.COL_CLIENTFN);
				cPriority = getChar(rs, XLogTable.COL_PRIORITY);
				sSenderSegTerm = rs.getString(XLogTable.COL_S_SEGTERM);
				sEdiAddresses = rs.getString(XLogTable.COL_R_ADDRESSES);
				sReceiverEdiAddresses = rs.getString(XLogTable.COL_R_RECVEDIADDRESSES);
				sSenderEdiAddresses = rs.getString(XLogTable.COL_R_SENDEDIADDRESSES);
				lPrior = rs.getLong(XLogTable.COL_R_PRIOR);
				sReceiverSegTerm = rs.getString(XLogTable.COL_R_SEGTERM);
				cIntWrap = getChar(rs, XLogTable.COL_R_INTWRAP);
				cDataWrap = getChar(rs, XLogTable.COL_R_DATAWRAP);
				nRecLength = rs.getInt(XLogTable.COL_R_RECLENGTH);
				sIntSeparator = rs.getString(XLogTable.COL_R_INTSEP);
				nReceiveOptionType = rs.getInt(XLogTable.COL_R_OPTION_TYPE);
				cSendDataType = getChar(rs, XLogTable.COL_S_DATATYPE);
				sSendSenderEDIAddress = rs.getString(XLogTable.COL_S_SNDRADDR);
				sSendReceiverEDIAddress = rs.getString(XLogTable.COL_S_RCVRADDR);
				sSendServiceReference = rs.getString(XLogTable.COL_S_SRVCREF);
				cSendBillCharge = getChar(rs, XLogTable.COL_S_SNDBILL);
				cReceiveBillCharge = getChar(rs, XLogTable.COL_S_RCVBILL);
				cStorageBillCharge = getChar(rs, XLogTable.COL_S_STRGBILL);
				cConnectOutBillCharge = getChar(rs, XLogTable.COL_S_CNCTBILL);
				bStripWhiteSpace = rs.getBoolean(XLogTable.COL_S_WHTSPACE);
				sControlNumber = rs.getString(XLogTable.COL_S_CTRLNO);
				sApplicationReference = rs.getString(XLogTable.COL_S_APRF);
				sSenderFileName = rs.getString(XLogTable.COL_SNDRFN);
				cRequeueForReversion = getChar(rs, XLogTable.COL_RQFR);
				cDisablePostMailboxProcessing = getChar(rs, XLogTable.COL_S_DISABLEPMP);
				cSendBillSwitch = getChar(rs, XLogTable.COL_S_BILLSWITCH);
				sSenderElemSep = rs.getString(XLogTable.COL_S_ELEMSEP);
				sSenderSubElemSep = rs.getString(XLogTable.COL_S_SUBELEMSEP);
				sParentServiceReference = rs.getString(XLogTable.COL_PARENTSERVICEREF);
				lOriginalCharCount = rs.getLong(XLogTable.COL_S_ORIGINAL_CHARCNT);
				cReceiveBillSwitch = getChar(rs, XLogTable.COL_R_BILLSWITCH);
				sXLITKey = rs.getString(XLogTable.COL_XLITKEY);
				sMsgClass = rs.getString(XLogTable.COL_MSGCLASS);
				bIsAsciiCharset = rs.getBoolean(XLogTable.COL_S_ISASCII);
				cSendSessionType = getChar(rs, XLogTable.COL_S_SESSIONTYPE);
				bLSSWhiteSpace = rs.getBoolean(XLogTable.COL_S_LSSWHITESPACE);
				sCorrelationID = rs.getString(XLogTable.COL_CORRELATIONID);
				sParentEventID = rs.getString(XLogTable.COL_PARENTEVENTID);
				cDuplicateCheck = getChar(rs, XLogTable.COL_S_DUPLICATECHECK);
				bCBREnabled = (getChar(rs, XLogTable.COL_S_CBRENABLED) == 'Y');
				cRoutingParentStatus = getChar(rs, XLogTable.COL_S_P_STATUS);
				nRoutingParentErrorNumber = rs.getInt(XLogTable.COL_S_P_ERRORNUMBER);
				sRoutingParentServiceReference = rs.getString(XLogTable.COL_S_P_ROUTESERVICEREF);
				lRoutingParentSessionId = rs.getLong(XLogTable.COL_S_P_ROUTESESSIONID);
				lRoutingParentLogNo = rs.getLong(XLogTable.COL_S_P_ROUTEILOG);
				lMailSlotNo = rs.getLong(XLogTable.COL_MAILSLOTNO);

				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			// Lock contention becomes a ResourceLockedException without a fatal log entry, letting
			// callers handle a busy row apart from other database failures; every other
			// SQLException takes the logging path below.
			if (sqle.getErrorCode() == 54) // resource busy
			{
				throw new ResourceLockedException(sqle.getMessage());
			}

			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException on selectWithLock method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo
					+ "]", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with Exception on selectWithLock method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo
					+ "]", e);
			// Non-SQL exceptions are wrapped the same way as in select, keeping only the message.
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on selectWithLock method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Selects a row with the specified session ID from the XLOG table and populates all data members.
	 *
	 * @param lSessionID
	 *            Data member lSessionID which is the session ID of the record to select
	 * @return a boolean, true if select successful, false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public boolean selectBySessionID(long lSessionID) throws SQLException {
		// Unlike the key-based selects, this one filters on SESSIONID alone, so rows of any user
		// can match and the first one returned is used.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Only the session ID is preset; lUserNo and lLogNo keep their old values unless a row
			// is found.
			this.lSessionID = lSessionID;

			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// C_SELECTBYSESSIONID_ONLY has a single placeholder, bound just below.
			pstmt = connection.prepareStatement(XLogTable.C_SELECTBYSESSIONID_ONLY);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECTBYSESSIONID_ONLY);
			pstmt.setLong(1, this.lSessionID);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				lSeqNum = rs.getLong(XLogTable.COL_SEQNUM);
				// The user and log numbers come only from the row here, since they were not
				// inputs; this is how a caller holding just a session ID learns the row's key.
				lUserNo = rs.getLong(XLogTable.COL_USERNO);
				lLogNo = rs.getLong(XLogTable.COL_LOGNO);
				// The parameter lSessionID shadows the field, so this assigns the parameter; the
				// field was set at the start of the method.
				lSessionID = rs.getLong(XLogTable.COL_SESSIONID);
				cStatus = getChar(rs, XLogTable.COL_STATUS);
				cSessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);
				cAccessMethod = getChar(rs, XLogTable.COL_ACCESSMETHOD);

				Timestamp ts = rs.getTimestamp(XLogTable.COL_SESSIONSTART);
				if (ts != null) {
					dtSessionStart = new Date(ts.getTime());
				}

				ts = rs.getTimestamp(XLogTable.COL_SESSIONEND);
				if (ts != null) {
					dtSessionEnd = new Date(ts.getTime());
				}

				nNumIcs = rs.getInt(XLogTable.COL_NUMICS);
				lCharCnt = rs.getLong(XLogTable.COL_CHARCNT);
				sClientFileName = rs.getString(XLogTable.COL_CLIENTFN);
				cPriority = getChar(rs, XLogTable.COL_PRIORITY);
				sSenderSegTerm = rs.getString(XLogTable.COL_S_SEGTERM);
				sEdiAddresses = rs.getString(XLogTable.COL_R_ADDRESSES);
				sReceiverEdiAddresses = rs.getString(XLogTable.COL_R_RECVEDIADDRESSES);
				sSenderEdiAddresses = rs.getString(XLogTable.COL_R_SENDEDIADDRESSES);
				lPrior = rs.getLong(XLogTable.COL_R_PRIOR);
				sReceiverSegTerm = rs.getString(XLogTable.COL_R_SEGTERM);
				cIntWrap = getChar(rs, XLogTable.COL_R_INTWRAP);
				cDataWrap = getChar(rs, XLogTable.COL_R_DATAWRAP);
				nRecLength = rs.getInt(XLogTable.COL_R_RECLENGTH);
				sIntSeparator = rs.getString(XLogTable.COL_R_INTSEP);
				nReceiveOptionType = rs.getInt(XLogTable.COL_R_OPTION_TYPE);
				cSendDataType = getChar(rs, XLogTable.COL_S_DATATYPE);
				sSendSenderEDIAddress = rs.getString(XLogTable.COL_S_SNDRADDR);
				sSendReceiverEDIAddress = rs.getString(XLogTable.COL_S_RCVRADDR);
				sSendServiceReference = rs.getString(XLogTable.COL_S_SRVCREF);
				cSendBillCharge = getChar(rs, XLogTable.COL_S_SNDBILL);
				cReceiveBillCharge = getChar(rs, XLogTable.COL_S_RCVBILL);
				cStorageBillCharge = getChar(rs, XLogTable.COL_S_STRGBILL);
				cConnectOutBillCharge = getChar(rs, XLogTable.COL_S_CNCTBILL);
				bStripWhiteSpace = rs.getBoolean(XLogTable.COL_S_WHTSPACE);
				sControlNumber = rs.getString(XLogTable.COL_S_CTRLNO);
				sApplicationReference = rs.getString(XLogTable.COL_S_APRF);
				sSenderFileName = rs.getString(XLogTable.COL_SNDRFN);
				cRequeueForReversion = getChar(rs, XLogTable.COL_RQFR);
				cDisablePostMailboxProcessing = getChar(rs, XLogTable.COL_S_DISABLEPMP);
				cSendBillSwitch = getChar(rs, XLogTable.COL_S_BILLSWITCH);
				sSenderElemSep = rs.getString(XLogTable.COL_S_ELEMSEP);
				sSenderSubElemSep = rs.getString(XLogTable.COL_S_SUBELEMSEP);
				sParentServiceReference = rs.getString(XLogTable.COL_PARENTSERVICEREF);
				lOriginalCharCount = rs.getLong(XLogTable.COL_S_ORIGINAL_CHARCNT);
				cReceiveBillSwitch = getChar(rs, XLogTable.COL_R_BILLSWITCH);
				sXLITKey = rs.getString(XLogTable.COL_XLITKEY);
				sMsgClass = rs.getString(XLogTable.COL_MSGCLASS);
				bIsAsciiCharset = rs.getBoolean(XLogTable.COL_S_ISASCII);
				cSendSessionType = getChar(rs, XLogTable.COL_S_SESSIONTYPE);
				bLSSWhiteSpace = rs.getBoolean(XLogTable.COL_S_LSSWHITESPACE);
				sCorrelationID = rs.getString(XLogTable.COL_CORRELATIONID);
				sParentEventID = rs.getString(XLogTable.COL_PARENTEVENTID);
				cDuplicateCheck = getChar(rs, XLogTable.COL_S_DUPLICATECHECK);
				bCBREnabled = (getChar(rs, XLogTable.COL_S_CBRENABLED) == 'Y');
				cRoutingParentStatus = getChar(rs, XLogTable.COL_S_P_STATUS);
				nRoutingParentErrorNumber = rs.getInt(XLogTable.COL_S_P_ERRORNUMBER);
				sRoutingParentServiceReference = rs.getString(XLogTable.COL_S_P_ROUTESERVICEREF);
				lRoutingParentSessionId = rs.getLong(XLogTable.COL_S_P_ROUTESESSIONID);
				lRoutingParentLogNo = rs.getLong(XLogTable.COL_S_P_ROUTEILOG);
				lMailSlotNo = rs.getLong(XLogTable.COL_MAILSLOTNO);

				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			// The log message names only the session ID because that is the only input.
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException on select by session ID only method with session ID of [" + lSessionID + "]", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select by session ID only method with session ID of [" + lSessionID + "]", e);
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				// This cleanup message carries no key values, unlike the other methods.
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select by session ID only method.", e);
			}
		}
	}

	/**
	 * Selects a row with the specified user number and session ID from the XLOG table and populates all data members.
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lSessionID
	 *            Data member lSessionID which is the session ID of the record to select
	 * @return a boolean, true if select successful, false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public boolean selectBySessionID(long lUserNo, long lSessionID) throws SQLException {
		// Narrows the session lookup to one user; the first matching row is taken and the result
		// is reported as in the other selects.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// User number and session ID are set on the instance before the query; lLogNo is
			// filled only from a found row.
			this.lUserNo = lUserNo;
			this.lSessionID = lSessionID;

			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			pstmt = connection.prepareStatement(XLogTable.C_SELECTBYSESSIONID);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECTBYSESSIONID);
			pstmt.setLong(1, this.lUserNo);
			pstmt.setLong(2, this.lSessionID);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				lSeqNum = rs.getLong(XLogTable.COL_SEQNUM);
				// lUserNo and lSessionID are shadowed by the parameters, so those two lines write
				// locals, while lLogNo on the next line does update the field.
				lUserNo = rs.getLong(XLogTable.COL_USERNO);
				lLogNo = rs.getLong(XLogTable.COL_LOGNO);
				lSessionID = rs.getLong(XLogTable.COL_SESSIONID);
				cStatus = getChar(rs, XLogTable.COL_STATUS);
				cSessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);
				cAccessMethod = getChar(rs, XLogTable.COL_ACCESSMETHOD);

				Timestamp ts = rs.getTimestamp(XLogTable.COL_SESSIONSTART);
				if (ts != null) {
					dtSessionStart = new Date(ts.getTime());
				}

				ts = rs.getTimestamp(XLogTable.COL_SESSIONEND);
				if (ts != null) {
					dtSessionEnd = new Date(ts.getTime());
				}

				nNumIcs = rs.getInt(XLogTable.COL_NUMICS);
				lCharCnt = rs.getLong(XLogTable.COL_CHARCNT);
				sClientFileName = rs.getString(XLogTable.COL_CLIENTFN);
				cPriority = getChar(rs, XLogTable.COL_PRIORITY);
				sSenderSegTerm = rs.getString(XLogTable.COL_S_SEGTERM);
				sEdiAddresses = rs.getString(XLogTable.COL_R_ADDRESSES);
				sReceiverEdiAddresses = rs.getString(XLogTable.COL_R_RECVEDIADDRESSES);
				sSenderEdiAddresses = rs.getString(XLogTable.COL_R_SENDEDIADDRESSES);
				lPrior = rs.getLong(XLogTable.COL_R_PRIOR);
				sReceiverSegTerm = rs.getString(XLogTable.COL_R_SEGTERM);
				cIntWrap = getChar(rs, XLogTable.COL_R_INTWRAP);
				cDataWrap = getChar(rs, XLogTable.COL_R_DATAWRAP);
				nRecLength = rs.getInt(XLogTable.COL_R_RECLENGTH);
				sIntSeparator = rs.getString(XLogTable.COL_R_INTSEP);
				nReceiveOptionType = rs.getInt(XLogTable.COL_R_OPTION_TYPE);
				cSendDataType = getChar(rs, XLogTable.COL_S_DATATYPE);
				sSendSenderEDIAddress = rs.getString(XLogTable.COL_S_SNDRADDR);
				sSendReceiverEDIAddress = rs.getString(XLogTable.COL_S_RCVRADDR);
				sSendServiceReference = rs.getString(XLogTable.COL_S_SRVCREF);
				cSendBillCharge = getChar(rs, XLogTable.COL_S_SNDBILL);
				cReceiveBillCharge = getChar(rs, XLogTable.COL_S_RCVBILL);
				cStorageBillCharge = getChar(rs, XLogTable.COL_S_STRGBILL);
				cConnectOutBillCharge = getChar(rs, XLogTable.COL_S_CNCTBILL);
				bStripWhiteSpace = rs.getBoolean(XLogTable.COL_S_WHTSPACE);
				sControlNumber = rs.getString(XLogTable.COL_S_CTRLNO);
				sApplicationReference = rs.getString(XLogTable.COL_S_APRF);
				sSenderFileName = rs.getString(XLogTable.COL_SNDRFN);
				cRequeueForReversion = getChar(rs, XLogTable.COL_RQFR);
				cDisablePostMailboxProcessing = getChar(rs, XLogTable.COL_S_DISABLEPMP);
				cSendBillSwitch = getChar(rs, XLogTable.COL_S_BILLSWITCH);
				sSenderElemSep = rs.getString(XLogTable.COL_S_ELEMSEP);
				sSenderSubElemSep = rs.getString(XLogTable.COL_S_SUBELEMSEP);
				sParentServiceReference = rs.getString(XLogTable.COL_PARENTSERVICEREF);
				lOriginalCharCount = rs.getLong(XLogTable.COL_S_ORIGINAL_CHARCNT);
				cReceiveBillSwitch = getChar(rs, XLogTable.COL_R_BILLSWITCH);
				sXLITKey = rs.getString(XLogTable.COL_XLITKEY);
				sMsgClass = rs.getString(XLogTable.COL_MSGCLASS);
				bIsAsciiCharset = rs.getBoolean(XLogTable.COL_S_ISASCII);
				cSendSessionType = getChar(rs, XLogTable.COL_S_SESSIONTYPE);
				bLSSWhiteSpace = rs.getBoolean(XLogTable.COL_S_LSSWHITESPACE);
				sCorrelationID = rs.getString(XLogTable.COL_CORRELATIONID);
				sParentEventID = rs.getString(XLogTable.COL_PARENTEVENTID);
				cDuplicateCheck = getChar(rs, XLogTable.COL_S_DUPLICATECHECK);
				bCBREnabled = (getChar(rs, XLogTable.COL_S_CBRENABLED) == 'Y');
				cRoutingParentStatus = getChar(rs, XLogTable.COL_S_P_STATUS);
				nRoutingParentErrorNumber = rs.getInt(XLogTable.COL_S_P_ERRORNUMBER);
				sRoutingParentServiceReference = rs.getString(XLogTable.COL_S_P_ROUTESERVICEREF);
				lRoutingParentSessionId = rs.getLong(XLogTable.COL_S_P_ROUTESESSIONID);
				lRoutingParentLogNo = rs.getLong(XLogTable.COL_S_P_ROUTEILOG);
				lMailSlotNo = rs.getLong(XLogTable.COL_MAILSLOTNO);

				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			// The log text labels this as the select method but prints the session ID, which is
			// what distinguishes it in the log.
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException on select method with user number of [" + lUserNo + "] and session ID of [" + lSessionID
					+ "]", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and session ID of [" + lSessionID
					+ "]", e);
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				// This message prints the field lLogNo, which by then holds the found row's log
				// number, or its earlier value when nothing matched.
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Selects a row with the specified service reference from the XLOG table and populates all data members.
	 *
	 * @param lServiceReference
	 *            Data member lServiceReference which is the service reference of the record to select
	 * @return a boolean, true if select successful, false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public boolean selectByServiceReference(long lServiceReference) throws SQLException {
		// Converts the number to its decimal text and lets the String overload parse it back with
		// Long.parseLong; for example 12345 becomes "12345" and is bound again as 12345.
		return selectByServiceReference(lServiceReference + "");
	}

	/**
	 * Selects a row with the specified service reference from the XLOG table and populates all data members.
	 *
	 * @param sServiceReference
	 *            the service reference of the record to select
	 * @return a boolean, true if select successful, false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public boolean selectByServiceReference(String sServiceReference) throws SQLException {
		// No key field is set before the query: the user and log numbers are learned from the
		// joined row.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// The query returns XLOG rows whose USERNO and LOGNO equal an IC row's S_USERNO and
			// S_LOGNO where INTSERVICEREF matches; when several rows come back, only the first is
			// mapped.
			pstmt = connection.prepareStatement(XLogTable.C_SELECTBYINTSERVICEREFERENCE);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECTBYINTSERVICEREFERENCE);
			// Long.parseLong throws NumberFormatException for null or non-numeric text; that lands
			// in the generic catch below and reaches the caller as a SQLException with a fixed
			// message.
			pstmt.setLong(1, Long.parseLong(sServiceReference));

			rs = pstmt.executeQuery();

			if (rs.next()) {
				lSeqNum = rs.getLong(XLogTable.COL_SEQNUM);
				// With no parameters of the same name, these assignments go straight to the
				// fields, so lUserNo and lLogNo now identify the found row.
				lUserNo = rs.getLong(XLogTable.COL_USERNO);
				lLogNo = rs.getLong(XLogTable.COL_LOGNO);
				lSessionID = rs.getLong(XLogTable.COL_SESSIONID);
				cStatus = getChar(rs, XLogTable.COL_STATUS);
				cSessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);
				cAccessMethod = getChar(rs, XLogTable.COL_ACCESSMETHOD);

				Timestamp ts = rs.getTimestamp(XLogTable.COL_SESSIONSTART);
				if (ts != null) {
					dtSessionStart = new Date(ts.getTime());
				}

				ts = rs.getTimestamp(XLogTable.COL_SESSIONEND);
				if (ts != null) {
					dtSessionEnd = new Date(ts.getTime());
				}

				nNumIcs = rs.getInt(XLogTable.COL_NUMICS);
				lCharCnt = rs.getLong(XLogTable.COL_CHARCNT);
				sClientFileName = rs.getString(XLogTable.COL_CLIENTFN);
				cPriority = getChar(rs, XLogTable.COL_PRIORITY);
				sSenderSegTerm = rs.getString(XLogTable.COL_S_SEGTERM);
				sEdiAddresses = rs.getString(XLogTable.COL_R_ADDRESSES);
				sReceiverEdiAddresses = rs.getString(XLogTable.COL_R_RECVEDIADDRESSES);
				sSenderEdiAddresses = rs.getString(XLogTable.COL_R_SENDEDIADDRESSES);
				lPrior = rs.getLong(XLogTable.COL_R_PRIOR);
				sReceiverSegTerm = rs.getString(XLogTable.COL_R_SEGTERM);
				cIntWrap = getChar(rs, XLogTable.COL_R_INTWRAP);
				cDataWrap = getChar(rs, XLogTable.COL_R_DATAWRAP);
				nRecLength = rs.getInt(XLogTable.COL_R_RECLENGTH);
				sIntSeparator = rs.getString(XLogTable.COL_R_INTSEP);
				nReceiveOptionType = rs.getInt(XLogTable.COL_R_OPTION_TYPE);
				cSendDataType = getChar(rs, XLogTable.COL_S_DATATYPE);
				sSendSenderEDIAddress = rs.getString(XLogTable.COL_S_SNDRADDR);
				sSendReceiverEDIAddress = rs.getString(XLogTable.COL_S_RCVRADDR);
				sSendServiceReference = rs.getString(XLogTable.COL_S_SRVCREF);
				cSendBillCharge = getChar(rs, XLogTable.COL_S_SNDBILL);
				cReceiveBillCharge = getChar(rs, XLogTable.COL_S_RCVBILL);
				cStorageBillCharge = getChar(rs, XLogTable.COL_S_STRGBILL);
				cConnectOutBillCharge = getChar(rs, XLogTable.COL_S_CNCTBILL);
				bStripWhiteSpace = rs.getBoolean(XLogTable.COL_S_WHTSPACE);
				sControlNumber = rs.getString(XLogTable.COL_S_CTRLNO);
				sApplicationReference = rs.getString(XLogTable.COL_S_APRF);
				sSenderFileName = rs.getString(XLogTable.COL_SNDRFN);
				cRequeueForReversion = getChar(rs, XLogTable.COL_RQFR);
				cDisablePostMailboxProcessing = getChar(rs, XLogTable.COL_S_DISABLEPMP);
				cSendBillSwitch = getChar(rs, XLogTable.COL_S_BILLSWITCH);
				sSenderElemSep = rs.getString(XLogTable.COL_S_ELEMSEP);
				sSenderSubElemSep = rs.getString(XLogTable.COL_S_SUBELEMSEP);
				sParentServiceReference = rs.getString(XLogTable.COL_PARENTSERVICEREF);
				lOriginalCharCount = rs.getLong(XLogTable.COL_S_ORIGINAL_CHARCNT);
				cReceiveBillSwitch = getChar(rs, XLogTable.COL_R_BILLSWITCH);
				sXLITKey = rs.getString(XLogTable.COL_XLITKEY);
				sMsgClass = rs.getString(XLogTable.COL_MSGCLASS);
				bIsAsciiCharset = rs.getBoolean(XLogTable.COL_S_ISASCII);
				cSendSessionType = getChar(rs, XLogTable.COL_S_SESSIONTYPE);
				bLSSWhiteSpace = rs.getBoolean(XLogTable.COL_S_LSSWHITESPACE);
				sCorrelationID = rs.getString(XLogTable.COL_CORRELATIONID);
				sParentEventID = rs.getString(XLogTable.COL_PARENTEVENTID);
				cDuplicateCheck = getChar(rs, XLogTable.COL_S_DUPLICATECHECK);
				bCBREnabled = (getChar(rs, XLogTable.COL_S_CBRENABLED) == 'Y');
				cRoutingParentStatus = getChar(rs, XLogTable.COL_S_P_STATUS);
				nRoutingParentErrorNumber = rs.getInt(XLogTable.COL_S_P_ERRORNUMBER);
				sRoutingParentServiceReference = rs.getString(XLogTable.COL_S_P_ROUTESERVICEREF);
				lRoutingParentSessionId = rs.getLong(XLogTable.COL_S_P_ROUTESESSIONID);
				lRoutingParentLogNo = rs.getLong(XLogTable.COL_S_P_ROUTEILOG);
				lMailSlotNo = rs.getLong(XLogTable.COL_MAILSLOTNO);

				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table via service reference failed with SQLException on selectByServiceReference method.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table via service reference failed with Exception on selectByServiceReference method.", e);
			// Unlike the other methods, this wraps a non-SQL exception in a fixed message, so the
			// original message appears only in the fatal log entry.
			throw new SQLException("Query of the " + C_TABLE_NAME + " table via service reference failed with Exception on selectByServiceReference method.");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				// Prints the user and log numbers, which hold the found row's key after a
				// successful lookup and their earlier values otherwise.
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Populates an XLogTable array with all rows with the specified user number (and mail slot number, if positive),
	 * session type of send and which either have the specified session ID, a status of pending or one of the sender
	 * log numbers of the filter.
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lSessionID
	 *            Data member lSessionID which is the session ID of the session to check
	 * @param filter
	 *            optional filter supplying additional sender log numbers
	 * @param mailSlotNo
	 *            the mail slot number to restrict to, ignored if not positive
	 * @return an XLogTable[] which contains the matching rows
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public XLogTable[] getSentAndPending(long lUserNo, long lSessionID, MailBoxFilter filter, long mailSlotNo) throws SQLException {
		// Rows collect in a raw List and are copied into a correctly sized array after the
		// connection has been released.
		List lstResults = new ArrayList();
		ICSDBConnection dbCon = null;
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// A null filter or a null sender list simply leaves out the LOGNO alternative.
			String[] senderIlogs = (filter != null) ? filter.getSenderILog() : null;

			StringBuilder sbSQL = new StringBuilder();

			// The char constant concatenates as its letter, so this renders as SESSIONTYPE = 'S',
			// the same letter C_SESSIONTYPE_SEND_SYNC uses.
			sbSQL.append("SELECT * FROM " + C_TABLE_NAME + " WHERE " + COL_SESSIONTYPE + " = '" + C_SESSIONTYPE_SEND + "'");
			// Numbers are embedded as quoted literals, not bound as parameters; for lUserNo 42
			// this appends AND USERNO = '42'.
			sbSQL.append(" AND " + COL_USERNO + " = '" + lUserNo + "'");
			// The slot condition is added only for a positive mailSlotNo; 0 or a negative value
			// leaves the query open to all slots.
			if (mailSlotNo > 0) {
				sbSQL.append(" AND " + COL_MAILSLOTNO + " = '" + mailSlotNo + "'");
			}
			// The opening parenthesis groups the OR alternatives under the AND conditions; without
			// it a row with STATUS 'P' would match regardless of user and session type.
			sbSQL.append(" AND (");
			sbSQL.append(COL_SESSIONID + " = '" + lSessionID + "' OR ");
			sbSQL.append(COL_STATUS + " = '" + C_STATUS_PENDING_COMMIT + "'");

			// An empty sender list adds nothing, which avoids emitting an empty IN () list.
			if ((senderIlogs != null) && (senderIlogs.length > 0)) {
				// lognoAdded puts a comma before every value except the first.
				boolean lognoAdded = false;

				sbSQL.append(" OR " + COL_LOGNO + " IN (");
				for (String ilog : senderIlogs) {
					if (lognoAdded) {
						sbSQL.append(", ");
					}
					// quotes are doubled so the value stays inside the SQL literal
					sbSQL.append("'" + String.valueOf(ilog).replace("'", "''") + "'");
					// String.valueOf turns a null array element into the text null, which is then
					// quoted like any other value.
					lognoAdded = true;
				}
				sbSQL.append(")");
			}

			// Closes the OR group. Example: user 42, session 7, slot 0 and sender logs "100" and
			// "101" give SELECT * FROM XLOG WHERE SESSIONTYPE = 'S' AND USERNO = '42' AND
			// (SESSIONID = '7' OR STATUS = 'P' OR LOGNO IN ('100', '101')).
			sbSQL.append(")");

			// Logs the full generated SQL at debug level, including the user number and sender log
			// values.
			ICSLogger.debug("XLogTable.getSentAndPending - Database query being used is [" + sbSQL.toString() + "]");

			// A plain Statement is used because the SQL is complete text; it is not wrapped by
			// TimedPreparedStatement like the other queries.
			stmt = connection.createStatement();

			rs = stmt.executeQuery(sbSQL.toString());

			// Every returned row becomes its own object; nothing here caps the number of rows.
			while (rs.next()) {
				// Built with the no-argument constructor, so each result has no connection helper
				// of its own and later calls on it create a fresh ICSDBConnection.
				XLogTable data = new XLogTable();

				data.lSeqNum = rs.getLong(XLogTable.COL_SEQNUM);
				data.lUserNo = rs.getLong(XLogTable.COL_USERNO);
				data.lLogNo = rs.getLong(XLogTable.COL_LOGNO);
				data.lSessionID = rs.getLong(XLogTable.COL_SESSIONID);
				// getChar is called on this object but writes nothing to it; only data receives
				// the values.
				data.cStatus = getChar(rs, XLogTable.COL_STATUS);
				data.cSessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);
				data.cAccessMethod = getChar(rs, XLogTable.COL_ACCESSMETHOD);

				Timestamp ts = rs.getTimestamp(XLogTable.COL_SESSIONSTART);
				if (ts != null) {
					data.dtSessionStart = new Date(ts.getTime());
				}

				ts = rs.getTimestamp(XLogTable.COL_SESSIONEND);
				if (ts != null) {
					data.dtSessionEnd = new Date(ts.getTime());
				}

				data.nNumIcs = rs.getInt(XLogTable.COL_NUMICS);
				data.lCharCnt = rs.getLong(XLogTable.COL_CHARCNT);
				data.sClientFileName = rs.getString(XLogTable.COL_CLIENTFN);
				data.cPriority = getChar(rs, XLogTable.COL_PRIORITY);
				data.sSenderSegTerm = rs.getString(XLogTable.COL_S_SEGTERM);
				data.sEdiAddresses = rs.getString(XLogTable.COL_R_ADDRESSES);
				data.sReceiverEdiAddresses = rs.getString(XLogTable.COL_R_RECVEDIADDRESSES);
				data.sSenderEdiAddresses = rs.getString(XLogTable.COL_R_SENDEDIADDRESSES);
				data.lPrior = rs.getLong(XLogTable.COL_R_PRIOR);
				data.sReceiverSegTerm = rs.getString(XLogTable.COL_R_SEGTERM);
				data.cIntWrap = getChar(rs, XLogTable.COL_R_INTWRAP);
				data.cDataWrap = getChar(rs, XLogTable.COL_R_DATAWRAP);
				data.nRecLength = rs.getInt(XLogTable.COL_R_RECLENGTH);
				data.sIntSeparator = rs.getString(XLogTable.COL_R_INTSEP);
				data.nReceiveOptionType = rs.getInt(XLogTable.COL_R_OPTION_TYPE);
				data.cSendDataType = getChar(rs, XLogTable.COL_S_DATATYPE);
				data.sSendSenderEDIAddress = rs.getString(XLogTable.COL_S_SNDRADDR);
				data.sSendReceiverEDIAddress = rs.getString(XLogTable.COL_S_RCVRADDR);
				data.sSendServiceReference = rs.getString(XLogTable.COL_S_SRVCREF);
				data.cSendBillCharge = getChar(rs, XLogTable.COL_S_SNDBILL);
				data.cReceiveBillCharge = getChar(rs, XLogTable.COL_S_RCVBILL);
				data.cStorageBillCharge = getChar(rs, XLogTable.COL_S_STRGBILL);
				data.cConnectOutBillCharge = getChar(rs, XLogTable.COL_S_CNCTBILL);
				data.bStripWhiteSpace = rs.getBoolean(XLogTable.COL_S_WHTSPACE);
				data.sControlNumber = rs.getString(XLogTable.COL_S_CTRLNO);
				data.sApplicationReference = rs.getString(XLogTable.COL_S_APRF);
				data.sSenderFileName = rs.getString(XLogTable.COL_SNDRFN);
				data.cRequeueForReversion = getChar(rs, XLogTable.COL_RQFR);
				data.cDisablePostMailboxProcessing = getChar(rs, XLogTable.COL_S_DISABLEPMP);
				data.cSendBillSwitch = getChar(rs, XLogTable.COL_S_BILLSWITCH);
				data.sSenderElemSep = rs.getString(XLogTable.COL_S_ELEMSEP);
				data.sSenderSubElemSep = rs.getString(XLogTable.COL_S_SUBELEMSEP);
				data.sParentServiceReference = rs.getString(XLogTable.COL_PARENTSERVICEREF);
				data.lOriginalCharCount = rs.getLong(XLogTable.COL_S_ORIGINAL_CHARCNT);
				data.cReceiveBillSwitch = getChar(rs, XLogTable.COL_R_BILLSWITCH);
				data.sXLITKey = rs.getString(XLogTable.COL_XLITKEY);
				data.sMsgClass = rs.getString(XLogTable.COL_MSGCLASS);
				data.bIsAsciiCharset = rs.getBoolean(XLogTable.COL_S_ISASCII);
				data.cSendSessionType = getChar(rs, XLogTable.COL_S_SESSIONTYPE);
				data.bLSSWhiteSpace = rs.getBoolean(XLogTable.COL_S_LSSWHITESPACE);
				data.sCorrelationID = rs.getString(XLogTable.COL_CORRELATIONID);
				data.sParentEventID = rs.getString(XLogTable.COL_PARENTEVENTID);
				data.cDuplicateCheck = getChar(rs, XLogTable.COL_S_DUPLICATECHECK);
				data.bCBREnabled = (getChar(rs, XLogTable.COL_S_CBRENABLED) == 'Y');
				data.cRoutingParentStatus = getChar(rs, XLogTable.COL_S_P_STATUS);
				data.nRoutingParentErrorNumber = rs.getInt(XLogTable.COL_S_P_ERRORNUMBER);
				data.sRoutingParentServiceReference = rs.getString(XLogTable.COL_S_P_ROUTESERVICEREF);
				data.lRoutingParentSessionId = rs.getLong(XLogTable.COL_S_P_ROUTESESSIONID);
				data.lRoutingParentLogNo = rs.getLong(XLogTable.COL_S_P_ROUTEILOG);
				data.lMailSlotNo = rs.getLong(XLogTable.COL_MAILSLOTNO);

				// Results keep the order the database returns; the query has no ORDER BY.
				lstResults.add(data);
			}
		} catch (SQLException sqle) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException on getSentAndPending method with user number of [" + lUserNo + "] and session ID of ["
					+ lSessionID + "]", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Query of the " + XLogTable.C_TABLE_NAME + " table failed with Exception on getSentAndPending method with user number of [" + lUserNo + "] and session ID of ["
					+ lSessionID + "]", e);
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on getSentAndPending method with user number of [" + lUserNo
						+ "] and session ID of [" + lSessionID + "]", e);
			}
		}

		// The array always exists; when no rows matched it has length 0 rather than being null.
		XLogTable[] results = new XLogTable[lstResults.size()];

		// Because the array already has the list's size, toArray fills it in place instead of
		// allocating another one.
		if (lstResults.isEmpty() == false) {
			lstResults.toArray(results);
		}

		return results;
	}

	/**
	 * Inserts a new row into the XLOG table using the contents of all data members except for the lSeqNum data member.
	 *
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public void insert() throws SQLException {
		// No ResultSet is needed; the statement and connection are the only resources released in
		// finally.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;

		try {
			// utils is loaded before any connection is taken, so a failure here needs no
			// connection cleanup.
			utils = getJDBCUtilities();

			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// C_INSERT has 58 placeholders around XLOGSEQ.nextval, which fills SEQNUM in the 19th
			// value slot; 18 placeholders come before it and 40 after.
			pstmt = connection.prepareStatement(XLogTable.C_INSERT);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_INSERT);

			// Indexes follow the column list of C_INSERT, not the order of the fields.
			pstmt.setLong(1, lSessionID);
			// Char fields are bound as one-character strings; a (char)0 value becomes a string
			// holding the NUL character.
			pstmt.setString(2, cStatus + "");
			pstmt.setString(3, cSessionType + "");
			pstmt.setString(4, cAccessMethod + "");

			// One Timestamp variable is reused for both session dates.
			Timestamp ts = null;

			if (dtSessionStart != null) {
				ts = new Timestamp(dtSessionStart.getTime());
			}

			pstmt.setTimestamp(5, ts);
			// Resetting ts makes a null dtSessionEnd bind SQL NULL; without it, the end column
			// would receive the start timestamp.
			ts = null;

			if (dtSessionEnd != null) {
				ts = new Timestamp(dtSessionEnd.getTime());
			}

			pstmt.setTimestamp(6, ts);
			pstmt.setInt(7, nNumIcs);
			pstmt.setLong(8, lCharCnt);
			// Each string column value goes through utils.trunc together with its column name.
			pstmt.setString(9, utils.trunc(XLogTable.COL_CLIENTFN, sClientFileName));
			pstmt.setString(10, cPriority + "");
			pstmt.setString(11, utils.trunc(XLogTable.COL_S_SEGTERM, sSenderSegTerm));
			pstmt.setString(12, utils.trunc(XLogTable.COL_R_ADDRESSES, sEdiAddresses));
			pstmt.setLong(13, lPrior);
			pstmt.setString(14, utils.trunc(XLogTable.COL_R_SEGTERM, sReceiverSegTerm));
			// INTWRAP and DATAWRAP are the two chars that bind SQL NULL when unset instead of the
			// NUL character.
			pstmt.setString(15, (cIntWrap == ((char) 0)) ? null : (cIntWrap + ""));
			pstmt.setString(16, (cDataWrap == ((char) 0)) ? null : (cDataWrap + ""));
			pstmt.setInt(17, nRecLength);
			pstmt.setString(18, utils.trunc(XLogTable.COL_R_INTSEP, sIntSeparator));
			// Index 19 binds USERNO, the 20th listed column, because SEQNUM takes the 19th value
			// slot from the sequence; from here on each index is one below its column's position.
			pstmt.setLong(19, lUserNo);
			pstmt.setLong(20, lLogNo);
			pstmt.setString(21, utils.trunc(XLogTable.COL_R_SENDEDIADDRESSES, sSenderEdiAddresses));

			pstmt.setString(22, utils.trunc(XLogTable.COL_R_RECVEDIADDRESSES, sReceiverEdiAddresses));
			pstmt.setInt(23, nReceiveOptionType);
			pstmt.setString(24, cSendDataType + "");
			pstmt.setString(25, utils.trunc(XLogTable.COL_S_SNDRADDR, sSendSenderEDIAddress));
			pstmt.setString(26, utils.trunc(XLogTable.COL_S_RCVRADDR, sSendReceiverEDIAddress));
			pstmt.setString(27, utils.trunc(XLogTable.COL_S_SRVCREF, sSendServiceReference));
			pstmt.setString(28, cSendBillCharge + "");
			pstmt.setString(29, cReceiveBillCharge + "");
			pstmt.setString(30, cStorageBillCharge + "");
			pstmt.setString(31, cConnectOutBillCharge + "");
			pstmt.setBoolean(32, bStripWhiteSpace);
			pstmt.setString(33, utils.trunc(XLogTable.COL_S_CTRLNO, sControlNumber));
			pstmt.setString(34, utils.trunc(XLogTable.COL_S_APRF, sApplicationReference));
			pstmt.setString(35, utils.trunc(XLogTable.COL_SNDRFN, sSenderFileName));
			pstmt.setString(36, cRequeueForReversion + "");
			pstmt.setString(37, cDisablePostMailboxProcessing + "");
			pstmt.setString(38, cSendBillSwitch + "");
			pstmt.setString(39, utils.trunc(XLogTable.COL_S_ELEMSEP, sSenderElemSep));
			pstmt.setString(40, utils.trunc(XLogTable.COL_S_SUBELEMSEP, sSenderSubElemSep));
			pstmt.setString(41, utils.trunc(XLogTable.COL_PARENTSERVICEREF, sParentServiceReference));
			pstmt.setLong(42, lOriginalCharCount);
			pstmt.setString(43, cReceiveBillSwitch + "");
			pstmt.setString(44, utils.trunc(XLogTable.COL_XLITKEY, sXLITKey));
			pstmt.setString(45, utils.trunc(XLogTable.COL_MSGCLASS, sMsgClass));
			pstmt.setBoolean(46, bIsAsciiCharset);
			pstmt.setString(47, cSendSessionType + "");
			pstmt.setBoolean(48, bLSSWhiteSpace);
			pstmt.setString(49, utils.trunc(XLogTable.COL_CORRELATIONID, sCorrelationID));
			pstmt.setString(50, utils.trunc(XLogTable.COL_PARENTEVENTID, sParentEventID));
			pstmt.setString(51, cDuplicateCheck + "");
			// The boolean is stored as "Y" or "N", matching the 'Y' test used when reading it
			// back.
			pstmt.setString(52, (bCBREnabled) ? "Y" : "N");
			pstmt.setString(53, cRoutingParentStatus + "");
			pstmt.setInt(54, nRoutingParentErrorNumber);
			pstmt.setString(55, utils.trunc(XLogTable.COL_S_P_ROUTESERVICEREF, sRoutingParentServiceReference));
			pstmt.setLong(56, lRoutingParentSessionId);
			pstmt.setLong(57, lRoutingParentLogNo);
			// The 58th and last placeholder; the count must match C_INSERT exactly or the driver
			// rejects the statement.
			pstmt.setLong(58, lMailSlotNo);

			// The SEQNUM produced by XLOGSEQ.nextval is not read back, so lSeqNum keeps its prior
			// value after insert.
			pstmt.execute();
		} catch (SQLException sqle) {
			ICSLogger.fatal("Insert into the " + XLogTable.C_TABLE_NAME + " table failed with SQLException with user number of [" + lUserNo + "] and session ID of [" + lSessionID + "]", sqle);
			// After a failure the whole record is logged at fatal level so the offending values
			// can be inspected.
			ICSLogger.fatal(buildDumpString());
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Insert into the " + XLogTable.C_TABLE_NAME + " table failed with Exception with user number of [" + lUserNo + "] and session ID of [" + lSessionID + "]", e);
			ICSLogger.fatal(buildDumpString());
			// Non-SQL failures are rethrown as a SQLException carrying only their message.
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception on insert method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Updates the status, number of ICs, session end, character count, XLIT key and bill switch of the row with the
	 * specified user number and log number.
	 *
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public void updateXLOGStatus() throws SQLException {
		// pstmtAggregates and rsAggregates are declared but never assigned, so only pstmt needs
		// closing.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmtAggregates = null, pstmt = null;
		ResultSet rsAggregates = null;

		try {
			// Loads utils first, since XLITKEY goes through trunc below.
			utils = getJDBCUtilities();

			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// Sets six columns keyed by USERNO and LOGNO only; SEQNUM is not in the WHERE clause,
			// so every row with that user and log number is updated.
			pstmt = connection.prepareStatement(XLogTable.C_UPDATEXLOGSTATUS);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_UPDATEXLOGSTATUS);
			// Writes cStatus exactly as held; this method does not choose a status itself.
			pstmt.setString(1, cStatus + "");
			pstmt.setInt(2, nNumIcs);

			Timestamp ts = null;

			// A null dtSessionEnd clears SESSIONEND rather than leaving it unchanged.
			if (dtSessionEnd != null) {
				ts = new Timestamp(dtSessionEnd.getTime());
			}

			pstmt.setTimestamp(3, ts);
			pstmt.setLong(4, lCharCnt);
			pstmt.setString(5, utils.trunc(XLogTable.COL_XLITKEY, sXLITKey));
			// cBillSwitch is bound to the BILLSWITCH column, with (char)0 becoming SQL NULL.
			pstmt.setString(6, (cBillSwitch == ((char) 0)) ? null : (cBillSwitch + ""));
			pstmt.setLong(7, lUserNo);
			pstmt.setLong(8, lLogNo);
			// The update count is not examined, so a key matching no row returns normally.
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException with user number of [" + lUserNo + "] and session ID of [" + lSessionID + "]", sqle);
			ICSLogger.fatal(buildDumpString());
			// Failures log both the error and the full field dump before rethrowing.
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with Exception with user number of [" + lUserNo + "] and session ID of [" + lSessionID + "]", e);
			ICSLogger.fatal(buildDumpString());
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception in update method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Updates the row with the current sequence number, user number and log number with the contents of all data
	 * members.
	 *
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public void update() throws SQLException {
		// Delegates with ignoreRAC false, so the helper's RAC settings apply when choosing the
		// connection.
		update(false);
	}

	/**
	 * Updates the row with the current sequence number, user number and log number with the contents of all data
	 * members.
	 * 
	 * @param ignoreRAC
	 *            Indicates whether this method should ignore RAC settings when attempting to get a connection.
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public void update(boolean ignoreRAC) throws SQLException {
		// Full-row update; its write path parallels insert but binds by the C_UPDATE order.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;

		try {
			utils = getJDBCUtilities();

			dbCon = getDBConnection();

			// The flag is passed straight to the helper's getConnection;
			// assumeOwnershipOfPendingLogic and selectWithLock pass true the same way.
			connection = dbCon.getConnection(ignoreRAC);

			// C_UPDATE sets 56 columns and matches on SEQNUM, USERNO and LOGNO, giving 59
			// placeholders in all.
			pstmt = connection.prepareStatement(XLogTable.C_UPDATE);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_UPDATE);
			// SET order mirrors insert up to index 18; after that indexes differ because SEQNUM,
			// USERNO and LOGNO are not in the SET list, so sSenderEdiAddresses is index 21 in
			// insert but 19 here.
			pstmt.setLong(1, lSessionID);
			pstmt.setString(2, cStatus + "");
			pstmt.setString(3, cSessionType + "");
			pstmt.setString(4, cAccessMethod + "");

			Timestamp ts = null;

			if (dtSessionStart != null) {
				ts = new Timestamp(dtSessionStart.getTime());
			}

			pstmt.setTimestamp(5, ts);
			// Reset for the same reason as in insert: a null end date must not reuse the start
			// timestamp.
			ts = null;

			if (dtSessionEnd != null) {
				ts = new Timestamp(dtSessionEnd.getTime());
			}

			pstmt.setTimestamp(6, ts);
			pstmt.setInt(7, nNumIcs);
			pstmt.setLong(8, lCharCnt);
			pstmt.setString(9, utils.trunc(XLogTable.COL_CLIENTFN, sClientFileName));
			pstmt.setString(10, cPriority + "");
			pstmt.setString(11, utils.trunc(XLogTable.COL_S_SEGTERM, sSenderSegTerm));
			pstmt.setString(12, utils.trunc(XLogTable.COL_R_ADDRESSES, sEdiAddresses));
			pstmt.setLong(13, lPrior);
			pstmt.setString(14, utils.trunc(XLogTable.COL_R_SEGTERM, sReceiverSegTerm));
			// Same SQL NULL mapping for (char)0 as insert uses for these two columns.
			pstmt.setString(15, (cIntWrap == ((char) 0)) ? null : (cIntWrap + ""));
			pstmt.setString(16, (cDataWrap == ((char) 0)) ? null : (cDataWrap + ""));
			pstmt.setInt(17, nRecLength);
			pstmt.setString(18, utils.trunc(XLogTable.COL_R_INTSEP, sIntSeparator));

			// Shifted two places lower than in insert; the remaining indexes keep that offset up
			// to lMailSlotNo.
			pstmt.setString(19, utils.trunc(XLogTable.COL_R_SENDEDIADDRESSES, sSenderEdiAddresses));
			pstmt.setString(20, utils.trunc(XLogTable.COL_R_RECVEDIADDRESSES, sReceiverEdiAddresses));
			pstmt.setInt(21, nReceiveOptionType);
			pstmt.setString(22, cSendDataType + "");
			pstmt.setString(23, utils.trunc(XLogTable.COL_S_SNDRADDR, sSendSenderEDIAddress));
			pstmt.setString(24, utils.trunc(XLogTable.COL_S_RCVRADDR, sSendReceiverEDIAddress));
			pstmt.setString(25, utils.trunc(XLogTable.COL_S_SRVCREF, sSendServiceReference));
			pstmt.setString(26, cSendBillCharge + "");
			pstmt.setString(27, cReceiveBillCharge + "");
			pstmt.setString(28, cStorageBillCharge + "");
			pstmt.setString(29, cConnectOutBillCharge + "");
			pstmt.setBoolean(30, bStripWhiteSpace);
			pstmt.setString(31, utils.trunc(XLogTable.COL_S_CTRLNO, sControlNumber));
			pstmt.setString(32, utils.trunc(XLogTable.COL_S_APRF, sApplicationReference));
			pstmt.setString(33, utils.trunc(XLogTable.COL_SNDRFN, sSenderFileName));
			pstmt.setString(34, cRequeueForReversion + "");
			pstmt.setString(35, cDisablePostMailboxProcessing + "");
			pstmt.setString(36, cSendBillSwitch + "");
			pstmt.setString(37, utils.trunc(XLogTable.COL_S_ELEMSEP, sSenderElemSep));
			pstmt.setString(38, utils.trunc(XLogTable.COL_S_SUBELEMSEP, sSenderSubElemSep));
			pstmt.setString(39, utils.trunc(XLogTable.COL_PARENTSERVICEREF, sParentServiceReference));
			pstmt.setLong(40, lOriginalCharCount);
			pstmt.setString(41, cReceiveBillSwitch + "");
			pstmt.setString(42, utils.trunc(XLogTable.COL_XLITKEY, sXLITKey));
			pstmt.setString(43, utils.trunc(XLogTable.COL_MSGCLASS, sMsgClass));
			pstmt.setBoolean(44, bIsAsciiCharset);
			pstmt.setString(45, cSendSessionType + "");
			pstmt.setBoolean(46, bLSSWhiteSpace);
			pstmt.setString(47, utils.trunc(XLogTable.COL_CORRELATIONID, sCorrelationID));
			pstmt.setString(48, utils.trunc(XLogTable.COL_PARENTEVENTID, sParentEventID));
			pstmt.setString(49, cDuplicateCheck + "");
			// Stored as "Y" or "N", matching how the selects read the column back.
			pstmt.setString(50, (bCBREnabled) ? "Y" : "N");
			pstmt.setString(51, cRoutingParentStatus + "");
			pstmt.setInt(52, nRoutingParentErrorNumber);
			pstmt.setString(53, utils.trunc(XLogTable.COL_S_P_ROUTESERVICEREF, sRoutingParentServiceReference));
			pstmt.setLong(54, lRoutingParentSessionId);
			pstmt.setLong(55, lRoutingParentLogNo);
			// Index 56 is the last SET value; the three WHERE keys follow.
			pstmt.setLong(56, lMailSlotNo);

			// WHERE clause
			pstmt.setLong(57, lSeqNum);
			// lSeqNum must match the stored row; only the selects assign it, since insert does not
			// read back the sequence value.
			pstmt.setLong(58, lUserNo);
			pstmt.setLong(59, lLogNo);

			// The update count is not examined, so a stale lSeqNum or key updates no row and the
			// method still returns normally.
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException with user number of [" + lUserNo + "] and session ID of [" + lSessionID + "]", sqle);
			ICSLogger.fatal(buildDumpString());
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with Exception with user number of [" + lUserNo + "] and session ID of [" + lSessionID + "]", e);
			ICSLogger.fatal(buildDumpString());
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception in update method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	/**
	 * Assumes the ownership of a pending session by transitioning its status from pending commit to trans. This method
	 * will only operate if the corresponding session is pending.
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lLogNo
	 *            Data member lLogNo which is the logno of the record to select
	 * @return a boolean, true if the action was successful and false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public boolean assumeOwnershipOfPending(long lUserNo, long lLogNo) throws SQLException {
		// tryCount counts failed attempts and is passed to RACUtil, which decides from the
		// exception and that count whether to try again.
		int tryCount = 0;

		// The loop ends only through a return, either with the logic's result or with false.
		do {
			boolean racRetry = false;
			try {
				// Each attempt runs the full logic on a freshly obtained connection; a true or
				// false result returns at once without further tries.
				return assumeOwnershipOfPendingLogic(lUserNo, lLogNo);
			} catch (SQLException se) {
				/*
				 * Determine whether to retry depending on the RAC type being employed.
				 */
				tryCount++;
				// Example: the first attempt throws, tryCount becomes 1 and RACUtil returns true,
				// so the loop runs again; if the second attempt returns true, that is the method's
				// result.
				if (RACUtil.getRetrySQLException(se, tryCount)) {
					racRetry = true;
				}

				// A failure RACUtil does not retry is swallowed and reported as false, the same
				// result as a row that was not pending; the fatal log entry comes from the logic
				// method.
				if (!racRetry) {
					return false;
				}
			}
		} while (true);
	}

	/**
	 * Business logic routine
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lLogNo
	 *            Data member lLogNo which is the logno of the record to select
	 * @return a boolean, true if the action was successful and false otherwise
	 * @throws SQLException
	 *             if there's a database access error
	 */
	private boolean assumeOwnershipOfPendingLogic(long lUserNo, long lLogNo) throws SQLException {
		// Stays false unless the status update changes at least one row.
		boolean ownershipAssumed = false;
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs = null;

		/*
		 * Check if we are in a current transaction.
		 */
		boolean inCurrentTransaction = false;

		// inCurrentTransaction is declared before the try so the catch blocks can decide whether
		// they own the rollback.
		try {
			dbCon = getDBConnection();

			// Passes true like selectWithLock, the value update(boolean) uses to ignore RAC
			// settings.
			connection = dbCon.getConnection(true);

			// Only an XA helper is checked for a container transaction; any other helper always
			// runs its own local transaction below.
			if (dbCon instanceof ICSXADBConnection) {
				Context ctx = null;
				try {
					ctx = new InitialContext();
					// Looked up under the same JNDI name selectWithLock uses.
					javax.transaction.UserTransaction tx = (javax.transaction.UserTransaction) ctx.lookup("javax.transaction.UserTransaction");
					// Any status other than STATUS_NO_TRANSACTION counts as being inside a
					// transaction, including one already marked for rollback.
					if (tx.getStatus() != Status.STATUS_NO_TRANSACTION) {
						inCurrentTransaction = true;
					}
				} catch (Exception exUserTrans) {
					// On lookup failure inCurrentTransaction stays false, so the method manages
					// its own local transaction.
					ICSLogger.warn("Error obtaining UserTransaction, assuming no current transaction in place in method assumeOwnershipOfPending for user number of [" + lUserNo + "] and log number of ["
							+ lLogNo + "]", exUserTrans);
				} finally {
					if (ctx != null) {
						try {
							ctx.close();
						} catch (NamingException e) {
						}
					}
				}
			}

			// With auto-commit off, the status change, the session-type read and the lock removal
			// commit or roll back together; inside a container transaction, commit and rollback
			// are left to that transaction.
			if (inCurrentTransaction == false) {
				connection.setAutoCommit(false);
			}

			// The SQL literals 'T' and 'P' are the letters of C_STATUS_TRANS and
			// C_STATUS_PENDING_COMMIT; because the WHERE clause requires 'P', once the row is 'T'
			// a later call updates nothing.
			pstmt = connection.prepareStatement(XLogTable.C_UPDATE_OWNPENDINGTRANS);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_UPDATE_OWNPENDINGTRANS);
			pstmt.setLong(1, lUserNo);
			pstmt.setLong(2, lLogNo);

			// A positive count means this call made the P-to-T change; 0 means the row was missing
			// or not pending, and the method returns false without error.
			if (pstmt.executeUpdate() > 0) {
				/*
				 * Check if this is a receive session, and remove the corresponding session lock if that is the case.
				 */
				pstmt2 = connection.prepareStatement(XLogTable.C_SELECT_SESSIONTYPE);
				// Uses the same connection, so the query sees this call's own uncommitted status
				// change.
				pstmt2 = TimedPreparedStatement.encapsulatePreparedStatement(pstmt2, XLogTable.C_SELECT_SESSIONTYPE);
				pstmt2.setLong(1, lUserNo);
				pstmt2.setLong(2, lLogNo);

				// The row was just updated, so a result is expected; if none comes back, the lock
				// step is skipped but ownership is still reported.
				rs = pstmt2.executeQuery();

				if (rs.next()) {
					// getChar gives the first letter of SESSIONTYPE, or (char)0 when it is NULL.
					char sessionType = getChar(rs, XLogTable.COL_SESSIONTYPE);

					// Only receive sessions ('R') have a user lock removed; send sessions skip
					// this step.
					if (sessionType == XLogTable.C_SESSIONTYPE_RECEIVE) {
						/*
						 * Remove the user lock held for the receive session.
						 */
						if (SessionLockHelper.removeUserLock(lUserNo, lLogNo, 'R', connection) == false) // No session lock was removed
						{
							// A missing lock produces only a warning; ownership still counts as
							// assumed.
							ICSLogger.warn("XLogTable.assumeOwnershipOfPending - No user session lock was found to remove for user number [" + lUserNo + "]");
						}
					}
				}

				// Set after the update and any lock handling succeed; nothing is committed yet at
				// this point.
				ownershipAssumed = true;
			}

			if (inCurrentTransaction == false) {
				// Commits only the local transaction this method started; a container transaction
				// commits elsewhere.
				connection.commit();
			}
		} catch (SQLException sqle) {
			// Rolls back only a transaction this method owns, undoing the status change and any
			// lock removal together.
			if ((connection != null) && (inCurrentTransaction == false)) {
				connection.rollback();
			}

			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException in method assumeOwnershipOfPending for user number of [" + lUserNo + "] and log number of ["
					+ lLogNo + "]", sqle);
			// The exception goes back to assumeOwnershipOfPending, which decides through RACUtil
			// whether to retry.
			throw sqle;
		} catch (Exception e) {
			if ((connection != null) && (inCurrentTransaction == false)) {
				connection.rollback();
			}

			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with Exception in method assumeOwnershipOfPending for user number of [" + lUserNo + "] and log number of ["
					+ lLogNo + "]", e);
			// Non-SQL failures are wrapped so they also reach the retry decision, which only
			// catches SQLException.
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if (pstmt2 != null) {
					pstmt2.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception in method assumeOwnershipOfPending for user number of [" + lUserNo
						+ "] and log number of [" + lLogNo + "]", e);
			}
		}

		// Reached only when no exception was thrown; true means this call moved the row from
		// pending to trans.
		return ownershipAssumed;
	}

	/**
	 * Updates the status and session end of the send session with the current user number and log number.
	 *
	 * @throws SQLException
	 *             if there's a database access error
	 */
	public void ensureSendStatusComplete() throws SQLException {
		// Two-column status update keyed by user and log number, without SEQNUM.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;

		try {
			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// Sets only STATUS and SESSIONEND; all other columns are left untouched.
			pstmt = connection.prepareStatement(XLogTable.C_UPDATEXLOGSENDSTATUS);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_UPDATEXLOGSENDSTATUS);
			// Writes cStatus as held; the method does not itself assign C_STATUS_COMPLETED, so the
			// caller's value decides the stored status.
			pstmt.setString(1, cStatus + "");

			Timestamp ts = null;

			if (dtSessionEnd != null) {
				ts = new Timestamp(dtSessionEnd.getTime());
			}

			pstmt.setTimestamp(2, ts);
			pstmt.setLong(3, lUserNo);
			pstmt.setLong(4, lLogNo);
			// Like updateXLOGStatus, this ignores the update count, so a missing row is not
			// reported.
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with SQLException with user number of [" + lUserNo + "] and logno of [" + lLogNo + "]", sqle);
			ICSLogger.fatal(buildDumpString());
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Update of the " + XLogTable.C_TABLE_NAME + " table failed with Exception with user number of [" + lUserNo + "] and logno of [" + lLogNo + "]", e);
			ICSLogger.fatal(buildDumpString());
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception in ensureSendStatusComplete method with user number of [" + lUserNo + "] and LOG number of ["
						+ lLogNo + "]", e);
			}
		}
	}

	// Other methods

	/**
	 * Returns the next sequence number from the XLOG table's database sequence.
	 *
	 * @return a long, next sequence number or -1 in case of no next sequence number
	 * @throws SQLException
	 *             if there's a database access error
	 */
	private long getNextSequence() throws SQLException {
		// Reads the next value of the XLOGSEQ sequence directly; insert uses XLOGSEQ.nextval
		// inside its own SQL instead.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// Each call advances the sequence, so a value fetched here and not used is skipped for
			// good.
			pstmt = connection.prepareStatement(XLogTable.C_SELECTNEXTSEQ);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECTNEXTSEQ);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			} else {
				// A SELECT from DUAL returns one row, so the -1 branch covers only an empty result
				// set from the driver.
				return -1L;
			}
		} catch (SQLException sqle) {
			ICSLogger.fatal("Getting the next sequence number for the " + XLogTable.C_TABLE_NAME + " table failed with SQLException.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Getting the next sequence number for the " + XLogTable.C_TABLE_NAME + " table failed with Exception.", e);
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception in getNextSequenceNumber method.", e);
			}
		}
	}

	/**
	 * Retrieves the sequence number of the last row for the specified user number.
	 *
	 * @param lUserNo
	 *            Data member lUserNo which is the user number
	 * @param lLogNo
	 *            Data member lLogNo which is the logno of the record to select
	 * @return a long, sequence number of the last row or -1 in case no sequence number was found
	 * @throws SQLException
	 *             if there's a database access error
	 */
	private long getLastSequence(long lUserNo, long lLogNo) throws SQLException {
		// Queries the highest SEQNUM stored for one user and log number.
		ICSDBConnection dbCon = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			dbCon = getDBConnection();

			connection = dbCon.getConnection();

			// MAX over no matching rows still returns one row holding NULL, which getLong reads as
			// 0, so -1 comes back only when no row is returned at all.
			pstmt = connection.prepareStatement(XLogTable.C_SELECTLASTSEQ);
			pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, XLogTable.C_SELECTLASTSEQ);

			pstmt.setLong(1, lUserNo);
			pstmt.setLong(2, lLogNo);
			pstmt.setLong(3, lUserNo);
			pstmt.setLong(4, lLogNo);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// Reads the single aggregate column by position, since MAX has no column name
				// here.
				return rs.getLong(1);
			} else {
				return -1L;
			}
		} catch (SQLException sqle) {
			ICSLogger.fatal("Getting the last sequence number for the " + XLogTable.C_TABLE_NAME + " table failed with SQLException.", sqle);
			throw sqle;
		} catch (Exception e) {
			ICSLogger.fatal("Getting the last sequence number for the " + XLogTable.C_TABLE_NAME + " table failed with Exception.", e);
			throw new SQLException(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if ((connection != null) && (dbCon != null)) {
					dbCon.freeConnection(connection);
				}
			} catch (Exception e) {
				ICSLogger.error("Freeing connection to the " + XLogTable.C_TABLE_NAME + " table failed with Exception in getLastSequenceNumber method.", e);
			}
		}
	}

	// Helper methods follow

	/**
	 * Returns the first character of the named column in the result set as a char.
	 *
	 * @param rs
	 *            A java.sql.ResultSet collection of rows
	 * @param colName
	 *            A String which is the column name of the value to retrieve
	 * @return a char, first character of the named column in the result set
	 * @throws SQLException
	 *             if there's a database access error
	 */
	private char getChar(ResultSet rs, String colName) throws SQLException {
		// (char)0 is the result for a NULL column, which the write methods treat as unset for
		// INTWRAP, DATAWRAP and BILLSWITCH.
		char val = (char) 0;

		String tmp = rs.getString(colName);

		// Only the first character is kept; any further stored characters are dropped.
		if (tmp != null) {
			val = tmp.charAt(0);
		}

		return val;
	}

	/**
	 * Returns the ICSDBConnection given at construction, or a new one if none was given.
	 *
	 * @return An ICSDBConnection connection helper object
	 * @throws Exception
	 *             if any exception is encountered
	 */
	private ICSDBConnection getDBConnection() throws Exception {
		// Reuses the helper given to the constructor, so every method frees its Connection back to
		// that same object.
		if (dbConnection != null) {
			return dbConnection;
		}

		// Without a stored helper each call creates a new one; the caller keeps it in a local
		// variable so the matching freeConnection uses the same instance.
		return new ICSDBConnection();
	}

	/**
	 * Returns a JDBCUtilities object for this class from the cache if found, otherwise JDBCUtilities object is created,
	 * placed into the cache and returned.
	 *
	 * @return a JDBCUtilities object for this class
	 * @throws SQLException
	 *             if there's a database access error
	 * @throws Exception
	 *             if any exception specific to JDBCUtilities is encountered
	 */
	private JDBCUtilities getJDBCUtilities() throws SQLException, Exception {
		JDBCUtilities jdbcUtils = null;

		// A one-element key array naming the XLOG utilities entry in GPCache.
		String[] sarrKeys = new String[1];
		sarrKeys[0] = "XLOG.JDBCUtilities";

		// GPCache returns a map for the key array or null when nothing is cached yet.
		HashMap hashMapCachedVals = GPCache.get(sarrKeys);

		if (hashMapCachedVals != null) {
			// On a hit the utilities object is fetched from the cached map under the hash key
			// built from the same key array.
			String sKey = GPCache.buildHashKey(sarrKeys);

			jdbcUtils = (JDBCUtilities) hashMapCachedVals.get(sKey);
		} else {
			// On a miss the utilities are built for the XLOG table and wrapped in a new map keyed
			// the same way.
			jdbcUtils = new JDBCUtilities("XLOG");

			hashMapCachedVals = new HashMap();

			String sKey = GPCache.buildHashKey(sarrKeys);

			hashMapCachedVals.put(sKey, jdbcUtils);

			// Stores the map in GPCache, so later calls, from any instance, take the cached path.
			GPCache.put(sarrKeys, hashMapCachedVals);
		}

		return jdbcUtils;
	}

	/**
	 * Builds a string which will contain the contents of all database fields present in this object.
	 *
	 * @return a String with the dump of the contents
	 */
	private String buildDumpString() {
		// Builds the dump by plain string concatenation; it runs only on the failure paths of
		// insert, update, updateXLOGStatus and ensureSendStatusComplete.
		String sDumpString = "";

		// Each entry ends with a carriage return only, so the dump forms one log message with one
		// field per line.
		sDumpString += "The record contents follow:\r";
		sDumpString += "Sequence Number [" + lSeqNum + "]\r";
		sDumpString += "User Number [" + lUserNo + "]\r";
		sDumpString += "Log Number [" + lLogNo + "]\r";
		sDumpString += "Session ID [" + lSessionID + "]\r";
		sDumpString += "Status [" + cStatus + "]\r";
		sDumpString += "Session Type [" + cSessionType + "]\r";
		sDumpString += "AccessMethod [" + cAccessMethod + "]\r";
		sDumpString += "Session Start [" + dtSessionStart + "]\r";
		sDumpString += "Session End [" + dtSessionEnd + "]\r";
		sDumpString += "Num ICs [" + nNumIcs + "]\r";
		sDumpString += "Char Cnt [" + lCharCnt + "]\r";
		sDumpString += "Client File Name [" + sClientFileName + "]\r";
		sDumpString += "Priority [" + cPriority + "]\r";
		sDumpString += "Sender Seg Term [" + sSenderSegTerm + "]\r";
		sDumpString += "Rcvr Edi Addresses [" + sReceiverEdiAddresses + "]\r";
		sDumpString += "Edi Addresses [" + sEdiAddresses + "]\r";
		sDumpString += "Sndr Edi Addresses [" + sSenderEdiAddresses + "]\r";
		sDumpString += "Prior [" + lPrior + "]\r";
		sDumpString += "Rcvr Seg Term [" + sReceiverSegTerm + "]\r";
		sDumpString += "Int Wrap [" + cIntWrap + "]\r";
		sDumpString += "Data Wrap [" + cDataWrap + "]\r";
		sDumpString += "Rec Length [" + nRecLength + "]\r";
		sDumpString += "Int Separator [" + sIntSeparator + "]\r";
		sDumpString += "Rcv Option Type [" + nReceiveOptionType + "]\r";
		sDumpString += "Send Data Type [" + cSendDataType + "]\r";
		sDumpString += "Send Sndr Edi Addr [" + sSendSenderEDIAddress + "]\r";
		sDumpString += "Send Rcvr Edi Addr [" + sSendReceiverEDIAddress + "]\r";
		sDumpString += "Send Service Ref [" + sSendServiceReference + "]\r";
		sDumpString += "Send Bill Charge [" + cSendBillCharge + "]\r";
		sDumpString += "Receive Bill Charge [" + cReceiveBillCharge + "]\r";
		sDumpString += "Storage Bill Charge [" + cStorageBillCharge + "]\r";
		sDumpString += "Connect Bill Charge [" + cConnectOutBillCharge + "]\r";
		sDumpString += "Strip WS [" + bStripWhiteSpace + "]\r";
		sDumpString += "Control # [" + sControlNumber + "]\r";
		sDumpString += "APRF [" + sApplicationReference + "]\r";
		sDumpString += "Sender File Name [" + sSenderFileName + "]\r";
		sDumpString += "RQFR  [" + this.cRequeueForReversion + "]\r";
		sDumpString += "Disable PMP # [" + cDisablePostMailboxProcessing + "]\r";
		sDumpString += "Send Bill Switch [" + cSendBillSwitch + "]\r";
		sDumpString += "Sender Elem Sep [" + sSenderElemSep + "]\r";
		sDumpString += "Sender Subelem Sep [" + sSenderSubElemSep + "]\r";
		sDumpString += "Parent Service Ref [" + sParentServiceReference + "]\r";
		sDumpString += "Original Char Cnt [" + lOriginalCharCount + "]\r";
		sDumpString += "Receive Bill Switch [" + cReceiveBillSwitch + "]\r";
		sDumpString += "XLIT Key [" + sXLITKey + "]\r";
		sDumpString += "Message Class [" + sMsgClass + "]\r";
		sDumpString += "Send Is Ascii [" + bIsAsciiCharset + "]\r";
		sDumpString += "Send Session Type [" + cSendSessionType + "]\r";
		sDumpString += "LSS Whitespace [" + bLSSWhiteSpace + "]\r";
		sDumpString += "CorrelationID [" + sCorrelationID + "]\r";
		sDumpString += "ParentEventID [" + sParentEventID + "]\r";
		sDumpString += "DuplicateCheck [" + this.cDuplicateCheck + "]\r";
		sDumpString += "CBREnabled [" + bCBREnabled + "]\r";
		sDumpString += "RoutingParentStatus [" + cRoutingParentStatus + "]\r";
		sDumpString += "RoutingParentErrorNumber [" + nRoutingParentErrorNumber + "]\r";
		sDumpString += "RoutingParentServiceReference [" + sRoutingParentServiceReference + "]\r";
		sDumpString += "RoutingParentSessionId [" + lRoutingParentSessionId + "]\r";
		sDumpString += "RoutingParentLogNo [" + lRoutingParentLogNo + "]\r";
		sDumpString += "MailSlotNo [" + lMailSlotNo + "]\r";

		// The dump includes every column field in table order; the connection helper and utils are
		// left out.
		return sDumpString;
	}
}
