package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Contains the information needed to persist the Receive Logs and IntServiceRefs
 * in the ICRLOGHIST table of the ICS schema.
 */
public class ICRLogHist {


    // Class members
    public String  sIntServiceRef = null;
    public long    lReceiverLogNo = 0;
    public long    lUserNo = 0;
    public String  sAuditBytes = null;


    // Class private members
    private ICSDBConnection dbCon = null;
    private JDBCUtilities   utils = null;


    // Class constants
    private static final String C_TABLE_NAME = "ICRLOGHIST";
    /**
     * Parameter indexes 1 to 4 in insert() follow this column order: R_LOGNO, INTSERVICEREF,
     * USERNO, AUDIT_BYTES.
     */
    private static final String C_INSERT     =
        "INSERT INTO " + C_TABLE_NAME + " (R_LOGNO, INTSERVICEREF, USERNO, AUDIT_BYTES) VALUES(?, ?, ?, ?)";
    /**
     * Takes the receiver's completed ('C') receive ('R') XLOG session with ICs and the highest
     * SEQNUM. It returns the SERVICEREF of each IC still at status 'P' that was logged under that
     * session. It has one parameter, the receiver user number.
     */
    private static final String C_SELECTPRIOR  =
        "SELECT IC.SERVICEREF, ICRLOGHIST.R_LOGNO " +
        "FROM IC, ICRLOGHIST, XLOG " +
        "WHERE IC.INTSERVICEREF = ICRLOGHIST.INTSERVICEREF " +
        "AND IC.STATUS = 'P' AND ICRLOGHIST.USERNO = XLOG.USERNO " +
        "AND ICRLOGHIST.R_LOGNO = XLOG.LOGNO " +
        "AND XLOG.LOGNO = (" +
        "SELECT XLOG.LOGNO FROM XLOG " +
        "WHERE XLOG.SEQNUM = (SELECT MAX(XLOG.SEQNUM) FROM XLOG " +
        "WHERE XLOG.USERNO = ? AND XLOG.STATUS = 'C' AND XLOG.SESSIONTYPE = 'R' AND XLOG.NUMICS > 0))";
    /**
     * Three parameters: the user number, then the mail slot twice, once for XLOG.MAILSLOTNO and
     * once for IC.R_MAILSLOTNO.
     */
    private static final String C_SELECTPRIORBYMAILSLOT  =
        "SELECT IC.SERVICEREF, ICRLOGHIST.R_LOGNO " +
        "FROM IC, ICRLOGHIST, XLOG " +
        "WHERE IC.INTSERVICEREF = ICRLOGHIST.INTSERVICEREF " +
        "AND IC.STATUS = 'P' AND ICRLOGHIST.USERNO = XLOG.USERNO " +
        "AND ICRLOGHIST.R_LOGNO = XLOG.LOGNO " +
        "AND XLOG.LOGNO = (" +
        "SELECT XLOG.LOGNO FROM XLOG " +
        "WHERE XLOG.SEQNUM = (SELECT MAX(XLOG.SEQNUM) FROM XLOG " +
        "WHERE XLOG.USERNO = ? AND XLOG.STATUS = 'C' AND XLOG.SESSIONTYPE = 'R' AND XLOG.NUMICS > 0 AND XLOG.MAILSLOTNO = ?)) " +
        "AND IC.R_MAILSLOTNO = ?";
    /**
     * Filters on IC.R_USERNO, not ICRLOGHIST.USERNO. Parameters are the user number, then the log
     * number.
     */
    private static final String C_SELECTPRIORBYRLOG =
        "SELECT IC.SERVICEREF " +
        "FROM IC, ICRLOGHIST " +
        "WHERE IC.INTSERVICEREF = ICRLOGHIST.INTSERVICEREF " +
        "AND IC.STATUS = 'P' AND IC.R_USERNO = ? AND ICRLOGHIST.R_LOGNO = ?";
    /**
     * Same as C_SELECTPRIORBYRLOG with a third parameter for IC.R_MAILSLOTNO.
     */
    private static final String C_SELECTPRIORBYRLOGBYMAILSLOT =
        "SELECT IC.SERVICEREF " +
        "FROM IC, ICRLOGHIST " +
        "WHERE IC.INTSERVICEREF = ICRLOGHIST.INTSERVICEREF " +
        "AND IC.STATUS = 'P' AND IC.R_USERNO = ? AND ICRLOGHIST.R_LOGNO = ? AND IC.R_MAILSLOTNO = ?";


    /**
     * Constructor, no parameters
     */
    public ICRLogHist() throws java.sql.SQLException {
        // Any failure, checked or not, reaches the caller as an SQLException that keeps only the
        // message text.
        try {
            this.dbCon = new ICSDBConnection();
            // Get cached JDBCUtilities object
            this.utils   = this.getJDBCUtilities();
        }
        catch (Exception ex) {
            throw new java.sql.SQLException(ex.getMessage());
        }
    }


    /**
     * Constructor
     *
     * @param dbCon  ICSDBConnection object to use
     */
    public ICRLogHist(ICSDBConnection dbCon) throws java.sql.SQLException {
        // The given connection object is shared, not copied. A null here causes each query method
        // to throw an SQLException wrapping the NullPointerException.
        this.dbCon = dbCon;
        
        try {
        	// Get cached JDBCUtilities object
            this.utils   = this.getJDBCUtilities();
        } catch (Exception e) {
        	throw new java.sql.SQLException(e.getMessage());
        }
    }


    /**
     * Insert this entry into ICRLOGHIST table
     * Returns true upon success, false upon failure
     */
    public boolean insert() throws java.sql.SQLException {
        Connection        conn = null;
        PreparedStatement pstmt = null;

        try {
            conn  = this.dbCon.getConnection();
            pstmt = conn.prepareStatement(C_INSERT);
            // From here on pstmt is the timing wrapper, so the close in finally goes through the
            // wrapper.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_INSERT);

            pstmt.setLong(1, this.lReceiverLogNo);
            // The column-name strings passed to trunc must match the ICRLOGHIST column names.
            pstmt.setString(2, this.utils.trunc("INTSERVICEREF", this.sIntServiceRef));
            pstmt.setLong(3, this.lUserNo);
            pstmt.setString(4, this.utils.trunc("AUDIT_BYTES", this.sAuditBytes));

            // Any update count other than exactly one yields false rather than an exception. The
            // connection is still freed in finally.
            if (pstmt.executeUpdate() != 1) {
                return false;
            }
            else {
                return true;
            }
        }
        catch (java.sql.SQLException sqle) {
            // Only SQLExceptions get the field dump and are rethrown unchanged. Other exceptions
            // are wrapped, keep only their message, and get no dump.
            ICSLogger.fatal("Insert into the " + C_TABLE_NAME + " table failed with SQLException on insert method with rlog " +
                            "of [" + this.lReceiverLogNo + "] and internal service reference of [" + this.sIntServiceRef + "].", sqle);
            ICSLogger.error(this.buildDumpString());
            throw sqle;
        }
        catch (Exception e) {
            ICSLogger.fatal("Insert into the " + C_TABLE_NAME + " table failed with SQLException on insert method with rlog " +
                            "of [" + this.lReceiverLogNo + "] and internal service reference of [" + this.sIntServiceRef + "].", e);
            throw new java.sql.SQLException(e.getMessage());
        }
        finally {
            // A failure while closing or freeing is only logged. It never replaces the return
            // value or the exception already propagating.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null && this.dbCon != null) {
                    this.dbCon.freeConnection(conn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on insert method with rlog " +
                                "of [" + this.lReceiverLogNo + "] and internal service reference of [" + this.sIntServiceRef + "].", e);
            }
        }
    }


    /**
     * Queries the ICRLOGHIST table for the receive log number specified, and
     * returns a list of IntServiceRefs that were processed under this Log.
     *
     * @param receiverUserNo  User number of the receiver
     * @param rlog            Receive log number
     */
    public java.util.List getPriorServiceRefsByRLog(long receiverUserNo, long rlog, long mailSlotNo) throws java.sql.SQLException {
        Connection        conn = null;
        PreparedStatement pstmt = null;
        ResultSet         rs = null;
        // Created before the query, so no matching rows gives an empty list, never null.
        java.util.List    lstServiceRefs = new java.util.ArrayList();

        try {
            conn = this.dbCon.getConnection();

            // A mail slot of zero or less means no mail slot filter.
            if (mailSlotNo > 0) {
                // Get value using mailSlotNo, create PreparedStatement object
                pstmt = conn.prepareStatement(C_SELECTPRIORBYRLOGBYMAILSLOT);
                pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECTPRIORBYRLOGBYMAILSLOT);

                // Add arguments
                pstmt.setLong(1, receiverUserNo);
                pstmt.setLong(2, rlog);
                pstmt.setLong(3, mailSlotNo);
            }
            else {
                // No mailslot, so use no mailslot query
                pstmt = conn.prepareStatement(C_SELECTPRIORBYRLOG);
                pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECTPRIORBYRLOG);

                // Add arguments
                pstmt.setLong(1, receiverUserNo);
                pstmt.setLong(2, rlog);
            }


            // Get results
            rs = pstmt.executeQuery();

            // Fill list
            while(rs.next()) {
                // Column 1 is IC.SERVICEREF, not the internal INTSERVICEREF.
                lstServiceRefs.add(rs.getString(1));
            }
        }
        catch (java.sql.SQLException sqle) {
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException in getPriorServiceRefsByRLog method " +
                            "for receive RLOG number of [" + rlog + "].", sqle);
            ICSLogger.error(this.buildDumpString());
            throw sqle;
        }
        catch (Exception e) {
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException in getPriorServiceRefsByRLog method " +
                            "for receive RLOG number of [" + rlog + "].", e);
            throw new java.sql.SQLException(e.getMessage());
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null && this.dbCon != null) {
                    this.dbCon.freeConnection(conn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException " +
                                "in getPriorServiceRefsByRLog method for receive RLOG number of [" + rlog + "].", e);
            }
        }

        // Return results
        return lstServiceRefs;
    }


    /**
     * Queries the ICRLOGHIST table for the receiver user number specified, and
     * adds the in-process ServiceRefs of the receiver's latest completed receive
     * session with ICs to the given list.
     *
     * Returns receive log number of that session. 0 if none.
     *
     * @param lstServiceRefs  List of ServiceRefs, which will be returned by reference
     * @param receiverUserNo  User number of the receiver
     */
    public long getPriorServiceRefs(java.util.List lstServiceRefs, long receiverUserNo, long mailSlotNo) throws java.sql.SQLException {
        // Rows are appended to the caller's list, which is never cleared first. A null list only
        // fails once a row is found, and then surfaces as an SQLException.
        Connection        conn        = null;
        PreparedStatement pstmt       = null;
        ResultSet         rs          = null;
        long              priorLogNum = 0;

        try {
            conn = this.dbCon.getConnection();

            if (mailSlotNo > 0) {
                // Get value using mailSlotNo, create PreparedStatement object
                pstmt = conn.prepareStatement(C_SELECTPRIORBYMAILSLOT);
                pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECTPRIORBYMAILSLOT);

                // Add arguments
                pstmt.setLong(1, receiverUserNo);
                pstmt.setLong(2, mailSlotNo);
                // The same mail slot is bound twice, for the session filter and for the IC filter.
                pstmt.setLong(3, mailSlotNo);
            }
            else {
                // No mailslot, so use no mailslot query
                pstmt = conn.prepareStatement(C_SELECTPRIOR);
                pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECTPRIOR);

                // Add arguments
                pstmt.setLong(1, receiverUserNo);
            }


            // Get results
            rs = pstmt.executeQuery();

            // Fill list
            while(rs.next()) {
                // Every row carries the same R_LOGNO, because the query pins it to the single
                // session LOGNO. So the first row gives the return value, and no rows leave it at
                // 0.
                lstServiceRefs.add(rs.getString(1));

                // Is this the first run through?
                if (priorLogNum == 0) {
                    // Set prior log number
                    priorLogNum = rs.getLong(2);
                }
            }
        }
        catch (java.sql.SQLException sqle) {
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException in getPriorIntServiceRefs method " +
                            "for receive user number of [" + receiverUserNo + "].", sqle);
            ICSLogger.error(this.buildDumpString());
            throw sqle;
        }
        catch (Exception e) {
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException in getPriorIntServiceRefs method " +
                            "for receive user number of [" + receiverUserNo + "].", e);
            throw new java.sql.SQLException(e.getMessage());
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null && this.dbCon != null) {
                    this.dbCon.freeConnection(conn);
                }
            }
            catch (Exception e) {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException " +
                                "in getPriorIntServiceRefs method for receive user number of [" + receiverUserNo + "].", e);
            }
        }

        // Return results
        return priorLogNum;
    }


    /**
     * Creates a string for logging to dump all of the class variables to the log.
     * Used mainly in exception handling routines.
     *
     * @return String    Contents of this object in a loggable/dumpable format
     */
    private String buildDumpString() {
         // Null string fields are written as "null".
         StringBuffer sbDumpString = new StringBuffer();

         sbDumpString.append("IntServiceRef [");
         sbDumpString.append(this.sIntServiceRef);
         sbDumpString.append("]\n");

         sbDumpString.append("ReceiverLogNo [");
         sbDumpString.append(this.lReceiverLogNo);
         sbDumpString.append("]\n");

         sbDumpString.append("UserNo [");
         sbDumpString.append(this.lUserNo);
         sbDumpString.append("]\n");

         sbDumpString.append("AuditBytes [");
         sbDumpString.append(this.sAuditBytes);
         sbDumpString.append("]\n");

         return sbDumpString.toString();
    }


    /**
     * This method returns the JDBCUtilities object to use.
     * It first attempts to get one from the GPCache, otherwise
     * it creates a new one and caches it.
     *
     */
    private JDBCUtilities getJDBCUtilities() throws java.sql.SQLException, Exception {
        // Check for cached objects, create class to use for JDBCUtilities
        JDBCUtilities jdbcUtils = null;

        // Check cache for value
        String[] sarrKeys = new String[1];
        // A single cache key per table, so every ICRLogHist instance shares one JDBCUtilities.
        sarrKeys[0] = C_TABLE_NAME + ".JDBCUtilities";
        HashMap  hashMapCachedVals = GPCache.get(sarrKeys);


        // Check for cache value
        if (hashMapCachedVals != null) {
            // Get value from HashMap
            String sKey = GPCache.buildHashKey(sarrKeys);
            // The lookup key must be built from the same array used when caching, or the lookup
            // misses.
            jdbcUtils = (JDBCUtilities)hashMapCachedVals.get(sKey);
        }
        else {
            // No cached values, so create a JDBCUtilities object
            jdbcUtils = new JDBCUtilities(C_TABLE_NAME);

            // Add this into a HashMap and cache values
            hashMapCachedVals = new HashMap();
            // Same key derivation as the lookup branch above.
            String sKey = GPCache.buildHashKey(sarrKeys);
            hashMapCachedVals.put(sKey, jdbcUtils);

            // Cache value
            GPCache.put(sarrKeys, hashMapCachedVals);
        }

        return jdbcUtils;
    }


}
