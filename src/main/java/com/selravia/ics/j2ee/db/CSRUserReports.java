/*
 * Maps one row of the CSRUSERREPORTS table onto public fields and runs insert, update, select and
 * delete statements built from them. Callers set userNo, reportType, reportFormat and mailSlotNo,
 * plus any data fields, then call a method. select copies the columns back into the fields, and
 * selectAvailableByUser returns new instances for the user and mail slot whose AVAILABLE flag is
 * 'Y'. Each method borrows a connection from dbCon and passes its statement through
 * TimedPreparedStatement. On SQLException it logs the error and a field dump, and it frees the
 * connection in finally. String values go through a JDBCUtilities instance kept in GPCache under a
 * key specific to this table.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>Description: Data access class for the CSRUSERREPORTS table. </p>
 */

public class CSRUserReports
{
    /**
     * Source of connections, either created by the no-argument constructor or supplied by the
     * caller; selectAvailableByUser hands the same object to every instance it builds.
     */
    private ICSDBConnection dbCon;
    /**
     * Helper whose trunc method is applied to every string value bound to a statement; it is
     * obtained through getJDBCUtilities.
     */
    private JDBCUtilities utils;

    /**
     * userNo, reportType, reportFormat and mailSlotNo together pick the row for the updates,
     * select and delete; selectAvailableByUser filters on userNo and mailSlotNo only.
     */
    public long userNo;
    public long sessionId;
    public String reportType;
    public String reportFormat;
    public String dsmKey;
    public char available;
    public long mailSlotNo;
    /**
     * Set to the current time by insert, updateDSMKey and updateAvailable before their statements
     * run, so a value set by the caller is replaced.
     */
    public java.util.Date created;

    private static final String C_TABLE_NAME = "CSRUSERREPORTS";
    /** CSRUSERREPORTS table insert. */
    private static final String C_INSERT = "INSERT INTO " + C_TABLE_NAME + " (USERNO, REPORTTYPE, REPORTFMT, DSMKEY, CREATED, SESSIONID, AVAILABLE, MAILSLOTNO)" +
        " VALUES(?,?,?,?,?,?,?,?)";
    /** CSRUSERREPORTS table update on DSMKEY. */
    private static final String C_UPDATEDSMKEY = "UPDATE " + C_TABLE_NAME + " SET DSMKEY = ?, CREATED = ?, SESSIONID = ? WHERE USERNO = ?" +
        " AND REPORTTYPE = ? AND REPORTFMT = ? AND MAILSLOTNO = ?";
    /** CSRUSERREPORTS table update on AVAILABLE. */
    private static final String C_UPDATEAVAILABLE = "UPDATE " + C_TABLE_NAME + " SET AVAILABLE = ? WHERE USERNO = ?" +
        " AND REPORTTYPE = ? AND REPORTFMT = ? AND MAILSLOTNO = ?";
    /** CSRUSERREPORTS table select. */
    private static final String C_SELECT = "SELECT DSMKEY, CREATED, SESSIONID, AVAILABLE FROM " + C_TABLE_NAME + " WHERE USERNO = ? AND REPORTTYPE = ?" +
        " AND REPORTFMT = ? AND MAILSLOTNO = ?";
    /** CSRUSERREPORTS table delete. */
    private static final String C_DELETE = "DELETE FROM " + C_TABLE_NAME + " WHERE USERNO = ? AND REPORTTYPE = ?" +
        " AND REPORTFMT = ? AND MAILSLOTNO = ?";
    /**
     * Unlike the other statements, this reads every column by name and does not filter on
     * AVAILABLE; selectAvailableByUser does that filtering in Java.
     */
    private static final String C_SELECT_USER_REPORTS = "SELECT * FROM " + C_TABLE_NAME + " WHERE USERNO = ? AND MAILSLOTNO = ?";

    /**
     * Constructor.
     * @throws SQLException
     */
    public CSRUserReports()
        throws SQLException
    {
        this.dbCon = null;
        // A row inserted without setting available is stored with 'N'.
        this.available = 'N';
        try
        {
            this.dbCon = new ICSDBConnection();
            this.utils = getJDBCUtilities();
        }
        catch(Exception ex)
        {
            // Any failure while building the connection or the utilities is rethrown as an
            // SQLException that carries only the message, not the original exception.
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Constructor with a specified connection pool.
     * @throws SQLException
     */
    public CSRUserReports(ICSDBConnection dbCon)
        throws SQLException
    {
        // No connection is taken here; each data method borrows one from this object when it runs.
        this.dbCon = dbCon;
        this.available = 'N';
        try
        {
            this.utils = getJDBCUtilities();
        }
        catch(Exception e)
        {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Insert the user's report info.
     * @throws SQLException
     */
    public boolean insert()
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement ps = null;
        try
        {
            // Refreshed on every insert, so the CREATED column holds the time of the insert.
            created = new java.util.Date();
            connection = this.dbCon.getConnection();
            ps = connection.prepareStatement(C_INSERT);
            // The object returned by the wrapper replaces ps, so the parameters, the execution and
            // the close in finally all go through it.
            ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,C_INSERT);
            ps.setLong(1,this.userNo);
            // Key strings pass through the same trunc call with the same column name in every
            // statement, so lookups match the values that insert stored.
            ps.setString(2,this.utils.trunc("REPORTTYPE",this.reportType));
            ps.setString(3,this.utils.trunc("REPORTFMT",this.reportFormat));
            ps.setString(4,this.utils.trunc("DSMKEY",this.dsmKey));
            ps.setTimestamp(5,new Timestamp(this.created.getTime()));
            ps.setLong(6,this.sessionId);
            // Concatenating with an empty string turns the char into a one-character string for
            // the AVAILABLE column.
            ps.setString(7,"" + this.available);
            ps.setLong(8,this.mailSlotNo);
            // A row count other than one is reported as false, not as an exception.
            if(ps.executeUpdate() != 1)
                return false;
            return true;
        }
        catch(SQLException sqle)
        {
            ICSLogger.error("Insert into the " + C_TABLE_NAME + " table failed with SQLException on insert method with userNo of [" + this.userNo + "].",sqle);
            // The field dump goes into a separate log entry after the error, so the values that
            // were bound can be seen.
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        finally
        {
            // Cleanup errors are only logged, so they cannot replace the returned result or the
            // SQLException being rethrown.
            try
            {
                if(ps != null)
                    ps.close();
                if(connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on insert method with userNo of [" + this.userNo + "].",e);
            }
        }
    }

    /**
     * Update the dsm key.
     * @throws SQLException
     */
    public boolean updateDSMKey()
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement ps = null;
        try
        {
            // The new time is also bound to CREATED, so replacing the key restamps the row.
            created = new java.util.Date();
            connection = this.dbCon.getConnection();
            ps = connection.prepareStatement(C_UPDATEDSMKEY);
            ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,C_UPDATEDSMKEY);
            ps.setString(1,this.utils.trunc("DSMKEY",this.dsmKey));
            ps.setTimestamp(2,new Timestamp(this.created.getTime()));
            ps.setLong(3,sessionId);
            ps.setLong(4,this.userNo);
            ps.setString(5,this.utils.trunc("REPORTTYPE",this.reportType));
            ps.setString(6,this.utils.trunc("REPORTFMT",this.reportFormat));
            ps.setLong(7,this.mailSlotNo);
            // false means that no row, or more than one row, matched the four key columns.
            if(ps.executeUpdate() != 1)
                return false;
            return true;
        }
        catch(SQLException sqle)
        {
            ICSLogger.error("Update of the " + C_TABLE_NAME + " table failed with SQLException on updateDSMKey method with userNo of [" + this.userNo + "].",sqle);
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        finally
        {
            try
            {
                if(ps != null)
                    ps.close();
                if(connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on insert method with userNo of [" + this.userNo + "].",e);
            }
        }
    }

    /**
     * Update availability.
     * @throws SQLException
     */
    public boolean updateAvailable()
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement ps = null;
        try
        {
            // Only AVAILABLE is written by this statement; the time taken here stays in the
            // object.
            created = new java.util.Date();
            connection = this.dbCon.getConnection();
            ps = connection.prepareStatement(C_UPDATEAVAILABLE);
            ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,C_UPDATEAVAILABLE);
            ps.setString(1,"" + this.available);
            ps.setLong(2,this.userNo);
            ps.setString(3,this.utils.trunc("REPORTTYPE",this.reportType));
            ps.setString(4,this.utils.trunc("REPORTFMT",this.reportFormat));
            ps.setLong(5,this.mailSlotNo);
            if(ps.executeUpdate() != 1)
                return false;
            return true;
        }
        catch(SQLException sqle)
        {
            ICSLogger.error("Update of the " + C_TABLE_NAME + " table failed with SQLException on updateAvailable method with userNo of [" + this.userNo + "].",sqle);
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        finally
        {
            try
            {
                if(ps != null)
                    ps.close();
                if(connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on insert method with userNo of [" + this.userNo + "].",e);
            }
        }
    }

    /**
     * Select the user's report info.
     * @throws SQLException
     */
    public boolean select()
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            connection = this.dbCon.getConnection();
            ps = connection.prepareStatement(C_SELECT);
            ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,C_SELECT);
            ps.setLong(1,this.userNo);
            ps.setString(2,this.utils.trunc("REPORTTYPE",this.reportType));
            ps.setString(3,this.utils.trunc("REPORTFMT",this.reportFormat));
            ps.setLong(4, this.mailSlotNo);
            rs = ps.executeQuery();
            // When no row matches, every field keeps its current value.
            if(!rs.next())
                return false;
            // Columns are read by position, which must follow the column order in C_SELECT.
            this.dsmKey = rs.getString(1);
            Timestamp ts = rs.getTimestamp(2);
            // A null CREATED column clears created rather than keeping the earlier value.
            if(ts != null)
                this.created  = new java.util.Date(ts.getTime());
            else
                this.created = null;
            this.sessionId = rs.getLong(3);
            this.available = getChar(rs,"AVAILABLE");
            return true;
        }
        catch(SQLException sqle)
        {
            ICSLogger.error("Select from the " + C_TABLE_NAME + " table failed with SQLException on updateDSMKey method with userNo of [" + this.userNo + "].",sqle);
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        finally
        {
            try
            {
                if(ps != null)
                    ps.close();
                if(connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on insert method with userNo of [" + this.userNo + "].",e);
            }
        }
    }

    /**
     * Delete the record.
     * @throws SQLException
     */
    public boolean delete()
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement ps = null;
        try
        {
            connection = this.dbCon.getConnection();
            ps = connection.prepareStatement(C_DELETE);
            ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,C_DELETE);
            ps.setLong(1,this.userNo);
            ps.setString(2,this.utils.trunc("REPORTTYPE",this.reportType));
            ps.setString(3,this.utils.trunc("REPORTFMT",this.reportFormat));
            ps.setLong(4, this.mailSlotNo);
            if(ps.executeUpdate() != 1)
                return false;
            return true;
        }
        catch(SQLException sqle)
        {
            ICSLogger.error("Delete from the " + C_TABLE_NAME + " table failed with SQLException on delete method with userNo of [" + this.userNo + "].",sqle);
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        finally
        {
            try
            {
                if(ps != null)
                    ps.close();
                if(connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on delete method with userNo of [" + this.userNo + "].",e);
            }
        }
    }

    /**
     * Select the reports of this user and mail slot that are available.
     * @return the available reports, empty if there are none
     * @throws SQLException
     */
    public CSRUserReports[] selectAvailableByUser()
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        CSRUserReports urpt = null;
        ArrayList<CSRUserReports> listUserReportObjs = new ArrayList<CSRUserReports>();
        try
        {
            connection = this.dbCon.getConnection();
            ps = connection.prepareStatement(C_SELECT_USER_REPORTS);
            ps = TimedPreparedStatement.encapsulatePreparedStatement(ps,C_SELECT_USER_REPORTS);
            ps.setLong(1,this.userNo);
            ps.setLong(2,this.mailSlotNo);
            rs = ps.executeQuery();
            while(rs.next()) {
                // Each row becomes a new instance that shares this object's dbCon; its constructor
                // fetches the utilities again through the cache.
                urpt = new CSRUserReports(this.dbCon);
                urpt.userNo = rs.getLong("USERNO");
                urpt.reportType = rs.getString("REPORTTYPE");
                urpt.reportFormat = rs.getString("REPORTFMT");
                urpt.dsmKey = rs.getString("DSMKEY");
                Timestamp ts = rs.getTimestamp("CREATED");
                // A null CREATED column leaves created null, because the instance is new.
                if(ts != null)
                    urpt.created = new java.util.Date(ts.getTime());
                urpt.sessionId = rs.getLong("SESSIONID");
                urpt.available = getChar(rs,"AVAILABLE");
                // Copied from this object, since the query already filtered on this mail slot.
                urpt.mailSlotNo = this.mailSlotNo;
                // Only rows flagged 'Y' are kept; 'N', a null column (read as 0) and any other
                // value are dropped. For example, rows flagged Y, N and Y give an array of two.
                if(urpt.available == 'Y')
                    listUserReportObjs.add(urpt);
            }
        }
        catch(SQLException sqle)
        {
            ICSLogger.error("Select from the " + C_TABLE_NAME + " table failed with SQLException on selectAvailableByUser method with userNo of [" + this.userNo + "].",sqle);
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        finally
        {
            try
            {
                if(ps != null)
                    ps.close();
                if(connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the " + C_TABLE_NAME + " table failed with SQLException on selectAvailableByUser method with userNo of [" + this.userNo + "].",e);
            }
        }
        // The array is sized to the list, so when nothing matches the caller gets a zero-length
        // array, not null.
        CSRUserReports[] userReports = new CSRUserReports[listUserReportObjs.size()];
        if(!listUserReportObjs.isEmpty())
        {
            listUserReportObjs.toArray(userReports);
        }
        return userReports;
    }

    /**
     * Builds a single line holding every field for the error log; null strings show as null, and
     * created uses the default text of Date.
     */
    private String buildDumpString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CSRReportHist DAO Object contents: ");
        sb.append("UserNo = [");
        sb.append(this.userNo);
        sb.append("], SessionId = [");
        sb.append(this.sessionId);
        sb.append("], ReportType = [");
        sb.append(this.reportType);
        sb.append("], ReportFormat = [");
        sb.append(this.reportFormat);
        sb.append("], DSMKey = [");
        sb.append(this.dsmKey);
        sb.append("], Created = [");
        sb.append(this.created);
        sb.append("], Available = [");
        sb.append(this.available);
        sb.append("], MailSlotNo = [");
        sb.append(this.mailSlotNo);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Looks up the cache entry keyed by the table name plus ".JDBCUtilities". On a miss it creates
     * a JDBCUtilities for the table and stores it in a new map under the same hash key, so later
     * instances reuse it.
     */
    private JDBCUtilities getJDBCUtilities() throws SQLException, Exception {
        JDBCUtilities jdbcUtils = null;
        String[] sarrKeys = new String[1];
        sarrKeys[0] = C_TABLE_NAME + ".JDBCUtilities";
        HashMap hashMapCachedVals = GPCache.get(sarrKeys);
        if (hashMapCachedVals != null) {
            String sKey = GPCache.buildHashKey(sarrKeys);
            jdbcUtils = (JDBCUtilities)hashMapCachedVals.get(sKey);
        } else {
            jdbcUtils = new JDBCUtilities(C_TABLE_NAME);
            hashMapCachedVals = new HashMap();
            String sKey = GPCache.buildHashKey(sarrKeys);
            hashMapCachedVals.put(sKey,jdbcUtils);
            GPCache.put(sarrKeys,hashMapCachedVals);
        }
        return jdbcUtils;
    }

    //
    // Private helpers
    //

    private char getChar(ResultSet rs, String colName)
        throws SQLException
    {
        // Returns the first character of the column, or the char 0 when the column is SQL NULL.
        char val = 0;
        String tmp = rs.getString(colName);
        if(tmp != null)
           val = tmp.charAt(0);
        return val;
    }
}
