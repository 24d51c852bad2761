/*
 * Holds one COPYPBHIST row in public fields and moves it between those fields and the database.
 * select(String) runs a query keyed by INTSERVICEREF and copies the first matching row into the
 * fields, while insert() writes whatever the fields currently hold as a new row. Each call takes a
 * connection from a new ICSDBConnection and wraps its prepared statement with
 * TimedPreparedStatement. The statement and connection are released in finally, and any failure is
 * logged as fatal and reaches the caller as SQLException.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Instances are mutable and not synchronized: select overwrites the public fields and insert reads
 * them and may shorten sControlNumber, so sharing one instance between concurrent calls would mix
 * their values.
 */
public class CopyPBHistoryTable {
    // instance variables
    public String sIntServiceRef = null;

    /**
     * These defaults of zero and null stay until select finds a row or a caller assigns them;
     * insert binds them as they stand, so an unset numeric field is written as 0.
     */
    public long lUserNo = 0l;
    public long lLogNo = 0l;
    public int nICPos = 0;
    public int nCopyNo = 0;
    public String sSenderEDIAddress = null;
    public String sSenderEDIAddressQualifier = null;
    public String sReceiverEDIAddress = null;
    public String sReceiverEDIAddressQualifier = null;
    public String sDocType = null;
    public String sControlNumber = null;
    public int nErrorNumber = 0;
    public String sTransDate = null;
    public String sTransTime = null;
    public long lCharCount = 0l;
    // private constants

    private static final String C_INSERT =
            "INSERT INTO COPYPBHIST(" 
            + "INTSERVICEREF, S_USERNO,S_LOGNO,S_ICPOSITION,COPYNO,S_EDIADDR,S_EDIADDRQUAL,R_EDIADDR,R_EDIADDRQUAL,DOCTYPE,CTRLNUMBER,ERRNUMBER,TRANSDATE,TRANSTIME,CHARCNT"
            + ") VALUES ("
            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * SELECT * returns every column, and select reads each one by its COL_ name, so the column
     * order in the table does not matter to this class.
     */
    private static final String C_SELECT = "SELECT * FROM COPYPBHIST WHERE INTSERVICEREF = ?";

    /**
     * select uses these names to read columns, but insert binds by position against the literal
     * column list in C_INSERT, so a column change has to be made in both places.
     */
    public static final String COL_INTSERVICEREF = "INTSERVICEREF";
    public static final String COL_USERNO = "S_USERNO";
    public static final String COL_LOGNO = "S_LOGNO";
    public static final String COL_ICPOSITION = "S_ICPOSITION";
    public static final String COL_COPYNO = "COPYNO";
    public static final String COL_S_EDIADDR = "S_EDIADDR";
    public static final String COL_S_EDIADDRQUAL = "S_EDIADDRQUAL";
    public static final String COL_R_EDIADDR = "R_EDIADDR";
    public static final String COL_R_EDIADDRQUAL = "R_EDIADDRQUAL";
    public static final String COL_DOCTYPE = "DOCTYPE";
    public static final String COL_CTRLNUMBER = "CTRLNUMBER";
    public static final String COL_ERRNUMBER = "ERRNUMBER";
    public static final String COL_TRANSDATE = "TRANSDATE";
    public static final String COL_TRANSTIME = "TRANSTIME";
    public static final String COL_CHARCNT = "CHARCNT";

    /**
     * default contructor
     */
    public CopyPBHistoryTable() {
    }

    // public methods

    /**
     * 
     * This method retrieves a record from the COPYPBHIST table. An
     * SQLException will be thrown if a connection to Oracle cannot be obtained,
     * or if used improperly.
     * 
     */

    public boolean select(String sIntServRef) throws SQLException {
        // first we need to get a connection

        ICSDBConnection dbCon = null;

        // Declared outside try so that finally can close whatever was opened before a failure.
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {

            dbCon = new ICSDBConnection();
            connection = dbCon.getConnection();

            // second we need to create the statement.
            pstmt = connection.prepareStatement(C_SELECT);
            // The prepared statement is replaced by the object TimedPreparedStatement returns, and
            // all later binding and execution go through that returned object.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);
            pstmt.setString(1, sIntServRef);
            rs = pstmt.executeQuery();

            // Only the first row is read; if several rows share this INTSERVICEREF, the rest are
            // ignored.
            if (rs.next()) {
                // put the fields into our instance variables
                sIntServiceRef = rs.getString(COL_INTSERVICEREF);
                // getLong and getInt return 0 for SQL NULL, so a null numeric column reads the
                // same as a stored zero, while the string columns keep null.
                lUserNo = rs.getLong(COL_USERNO);
                lLogNo = rs.getLong(COL_LOGNO);
                nICPos = rs.getInt(COL_ICPOSITION);
                nCopyNo = rs.getInt(COL_COPYNO);
                sSenderEDIAddress = rs.getString(COL_S_EDIADDR);
                sSenderEDIAddressQualifier = rs.getString(COL_S_EDIADDRQUAL);
                sReceiverEDIAddress = rs.getString(COL_R_EDIADDR);
                sReceiverEDIAddressQualifier = rs.getString(COL_R_EDIADDRQUAL);
                sDocType = rs.getString(COL_DOCTYPE);
                sControlNumber = rs.getString(COL_CTRLNUMBER);
                nErrorNumber = rs.getInt(COL_ERRNUMBER);
                sTransDate = rs.getString(COL_TRANSDATE);
                sTransTime = rs.getString(COL_TRANSTIME);
                lCharCount = rs.getLong(COL_CHARCNT);

                // Returning from inside try still runs finally, so the result set, statement and
                // connection are released before the caller sees true. On false no field is
                // touched, and values from any earlier select remain.
                return true;
            }

            // if we got here, no rows were found
            return false;

        } catch (SQLException sqle) {
            // The numbers logged come from the instance fields, not from sIntServRef, so they show
            // whatever the object held before this query (all zeros on a fresh instance).
            ICSLogger.fatal("Query of the COPYPBHIST table failed with SQLException on select method with user number of ["
                    + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of ["
                    + nCopyNo + "]", sqle);
            throw sqle;
        } catch (Exception e) {
            ICSLogger.fatal("Query of the COPYPBHIST table failed with Exception on select method with user number of ["
                    + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of ["
                    + nCopyNo + "]", e);
            // Any non-SQL exception is re-raised as a SQLException that carries only the message
            // text; the original is logged above but not attached as the cause.
            throw new SQLException(e.getMessage());
        } finally {
            // Problems during cleanup are logged at error level and swallowed, so they never
            // replace the method's return value or the exception already in flight.
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                // The connection is handed back through the same dbCon that supplied it, and only
                // when both were obtained.
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            } catch (Exception e) {
                ICSLogger.error("Freeing connection to the IBHIST table failed with Exception on select method with user number of ["
                        + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of ["
                        + nCopyNo + "]", e);
            }
        }
    }

    /**
     * this method inserts into the COPYPBHIST table. An SQLException
     * will be thrown if a connection to Oracle cannot be obtained, or if used
     * improperly.
     * 
     */

    public void insert() throws SQLException {

        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;

        try {

            dbCon = new ICSDBConnection();
            connection = dbCon.getConnection();

            pstmt = connection.prepareStatement(C_INSERT);
            // As in select, the wrapped statement replaces the raw one for all the calls that
            // follow.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_INSERT);
            // plug in instance variables where needed

            pstmt.setString(1, sIntServiceRef);
            // Parameter indexes 1 to 15 follow the column order written in C_INSERT, so inserting
            // or reordering a column there means renumbering every set call.
            pstmt.setLong(2, lUserNo);
            pstmt.setLong(3, lLogNo);
            pstmt.setInt(4, nICPos);
            pstmt.setInt(5, nCopyNo);
            pstmt.setString(6, sSenderEDIAddress);
            pstmt.setString(7, sSenderEDIAddressQualifier);
            pstmt.setString(8, sReceiverEDIAddress);
            pstmt.setString(9, sReceiverEDIAddressQualifier);
            pstmt.setString(10, sDocType);
            // Control numbers longer than 14 characters are cut to their first 14 before binding,
            // so a 16-character value keeps indexes 0 to 13. The field itself is overwritten, so
            // the object holds the shortened value after insert; null and shorter values pass
            // through unchanged.
            if (sControlNumber != null && sControlNumber.length() > 14) {
                sControlNumber = sControlNumber.substring(0, 14);
            }
            pstmt.setString(11, sControlNumber);
            pstmt.setInt(12, nErrorNumber);
            pstmt.setString(13, sTransDate);
            pstmt.setString(14, sTransTime);
            pstmt.setLong(15, lCharCount);

            // now we can do our insert
            pstmt.execute();

        } catch (SQLException sqle) {
            ICSLogger.fatal("Insert into the COPYPBHIST table failed with SQLException on insert method with user number of ["
                    + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of ["
                    + nCopyNo + "]", sqle);
            throw sqle;
        } catch (Exception e) {
            ICSLogger.fatal("Insert into the COPYPBHIST table failed with Exception on insert method with user number of ["
                    + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of ["
                    + nCopyNo + "]", e);
            // As in select, other exceptions surface as a SQLException with the message only.
            throw new SQLException(e.getMessage());
        } finally {
            // Close failures are logged and discarded, so a successful insert still returns
            // normally and a failed one still reports its own exception.
            try {
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            } catch (Exception e) {
                ICSLogger.error("Freeing connection to the COPYPBHIST table failed with Exception on insert method with user number of ["
                        + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of ["
                        + nCopyNo + "]", e);
            }
        }
    }
}
