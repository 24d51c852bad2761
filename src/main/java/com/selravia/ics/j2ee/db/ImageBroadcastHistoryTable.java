/*
 * Maps one row of the IBHIST table onto public fields and moves it to and from the database.
 * select and selectByEventUID fill the fields from a matching row. insert and update write the
 * current field values back. Each of these four methods opens its own connection, wraps the
 * statement in TimedPreparedStatement, and frees the statement and connection in a finally block.
 * update's WHERE clause binds the five key fields the object currently holds, so those fields must
 * name the target row, as they do after either select. The constructor fetches a JDBCUtilities
 * instance shared through GPCache, and every string column is passed through its trunc before
 * binding.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

//*******************************
// Database CRUD logic for the
// IBHIST table.
//*******************************
public class ImageBroadcastHistoryTable
{

    //Public columns
    public long lUserNo = 0;
    /**
     * Together with lUserNo, nICPos, nCopyNo and sMbxEventQueue, this field makes up the five-part
     * key that both select and the WHERE clause of update match on.
     */
    public long lLogNo = 0;
    public int nICPos = 0;
    public int nCopyNo = 0;
    public int nTrxnStatus = 0;
    /**
     * A null date is written as SQL NULL, and a NULL column is read back as null, so null
     * round-trips in both directions.
     */
    public Date dtTrxnStart = null;
    public Date dtTrxnEnd = null;
    /**
     * Part of the key; insert, update and select all pass it through utils.trunc, so stored and
     * queried values are shortened the same way.
     */
    public String sMbxEventQueue = null;
    public String sEventUID = null;
    public String sAdditionalInfo = null;
    /**
     * update cuts anything longer than one character down to its first character before binding.
     */
    public String sIBBasedOn = null;
    /**
     * update replaces any value outside 0 to 999999999999 with 30000 before binding.
     */
    public long lDelay = 0;
    public boolean bDelayBasedOnSender = false;

    //Private variables.
    private JDBCUtilities utils = null;

    //SQL statements.
    private static final String C_UPDATE = "UPDATE IBHIST SET TRXNSTART = ?,TRXNEND = ?, TRXNSTATUS = ?, EVENTUID = ?, ADDINFO = ?, DELAY = ?, DELAYONSENDER = ?, IBBASEDON = ? WHERE USERNO = ? AND LOGNO = ? AND ICPOSITION = ? AND COPYNO = ? AND MBXEVENTQUEUE = ?";    
    /**
     * The placeholder order here (key columns first, then data columns) must match the setter
     * indexes 1 to 13 in insert.
     */
    private static final String C_INSERT = "INSERT INTO IBHIST (USERNO,LOGNO,ICPOSITION,COPYNO,MBXEVENTQUEUE,TRXNSTART,TRXNEND,TRXNSTATUS,EVENTUID,ADDINFO,DELAY,DELAYONSENDER, IBBASEDON) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";    
    /**
     * Returns only the non-key columns, because select already knows the key and stores it in the
     * fields before querying.
     */
    private static final String C_SELECT = "SELECT TRXNSTART,TRXNEND,TRXNSTATUS,EVENTUID,ADDINFO,DELAY,DELAYONSENDER,IBBASEDON FROM IBHIST WHERE USERNO = ? AND LOGNO = ? AND ICPOSITION = ? AND COPYNO = ? AND MBXEVENTQUEUE = ?";    
    /**
     * SELECT * lets selectByEventUID read the key columns by name as well. If several rows share
     * an EVENTUID, only the first one returned is loaded.
     */
    private static final String C_SELECT_BY_EVENTUID = "SELECT * FROM IBHIST WHERE EVENTUID = ?";

    //Columns names.
    public static final String COL_USERNO               = "USERNO";
    /**
     * These names serve both as ResultSet column labels when reading and as the column argument
     * that utils.trunc receives when binding.
     */
    public static final String COL_LOGNO                = "LOGNO";
    public static final String COL_ICPOSITION           = "ICPOSITION";
    public static final String COL_COPYNO               = "COPYNO";
    public static final String COL_MBXEVENTQUEUE        = "MBXEVENTQUEUE";
    public static final String COL_TRXNSTART            = "TRXNSTART";
    public static final String COL_TRXNEND              = "TRXNEND";
    public static final String COL_TRXNSTATUS           = "TRXNSTATUS";
    public static final String COL_EVENTUID             = "EVENTUID";
    public static final String COL_ADDINFO              = "ADDINFO";
    public static final String COL_DELAY                = "DELAY";
    public static final String COL_DELAY_BASED_ON_SENDER = "DELAYONSENDER";
    public static final String COL_IBBASEDON 			= "IBBASEDON";

    //Table name.
    private static final String C_TABLE_NAME = "IBHIST";

    //*********************************************
    // Constructor for the ImageBroadcastHistoryTable class.
    //*********************************************
    public ImageBroadcastHistoryTable() throws Exception
    {
        //Get JDBC utility class instance.
        utils = getJDBCUtilities();
    }

    //*********************************************
    // This method is used to load an existing record from the IBHIST table.
    //*********************************************
    public boolean select(long lUserNo, long lLogNo, int nICPos, int nCopyNo, String sMbxEventQueue) throws SQLException
    {
        //Local variables.
        boolean bRecordFound = false;
        // The locals start as null so the finally block can tell which resources were actually
        // opened before a failure.
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {
        	//Set object variables.
        	this.lUserNo = lUserNo;
        	// The key fields are assigned before the query runs. After a miss, the object holds
        	// the requested key, while its other fields keep whatever values they had before; they
        	// are not cleared.
        	this.lLogNo = lLogNo;
        	this.nICPos = nICPos;
        	this.nCopyNo = nCopyNo;
        	this.sMbxEventQueue = sMbxEventQueue;
        	
            //Create DB connection.
            dbCon = new ICSDBConnection();
            // The connection comes from ICSDBConnection and is handed back through freeConnection
            // in the finally block rather than closed directly.
            connection = dbCon.getConnection();

            //Initialize the prepared statement to read an image broadcast hist record.
            pstmt = connection.prepareStatement(C_SELECT);
            // The wrapper replaces the raw statement reference, so binding, execution and close
            // all go through the timed wrapper.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT);

            //Populate prepared statement.
            pstmt.setLong(1,lUserNo);
            pstmt.setLong(2,lLogNo);
            pstmt.setInt(3,nICPos);
            pstmt.setInt(4,nCopyNo);
            // The key value is truncated the same way insert truncates it, so the lookup compares
            // against the form actually stored.
            pstmt.setString(5,utils.trunc(COL_MBXEVENTQUEUE, sMbxEventQueue));

            //Run the query.
            rs = pstmt.executeQuery();
            
            //Process row.
            if (rs.next())
            {
            	//Set record found flag.
                bRecordFound = true;
                
                //Process returned values.
                sEventUID = rs.getString(COL_EVENTUID);
                // Only the first row is read. Under standard JDBC, getLong returns 0 and
                // getBoolean returns false when the column is SQL NULL.
                sAdditionalInfo = rs.getString(COL_ADDINFO);
                lDelay = rs.getLong(COL_DELAY);
                bDelayBasedOnSender = rs.getBoolean(COL_DELAY_BASED_ON_SENDER);

                //Process transaction start datetime.
                Timestamp ts = rs.getTimestamp(COL_TRXNSTART);
                // A NULL column sets the field to null.
                if (ts != null)
                    dtTrxnStart = new Date(ts.getTime());
                else
                    dtTrxnStart = null;

                //Process transaction end datetime.
                ts = rs.getTimestamp(COL_TRXNEND);
                // The end timestamp gets the same NULL-to-null handling as the start timestamp.
                if (ts != null)
                    dtTrxnEnd = new Date(ts.getTime());
                else
                    dtTrxnEnd = null;

                //Process transaction status.
                nTrxnStatus = rs.getInt(COL_TRXNSTATUS);
                
                //Process the IBBasedOn value.
                sIBBasedOn = rs.getString( COL_IBBASEDON );
            }
        }
        
        //Process exceptions.
        catch (SQLException sqle)
        {
            // The log entry records four of the five key values; the mailbox event queue is not
            // included.
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException on select method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "]", sqle);
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "]", e);
            // Any other exception is rethrown as an SQLException carrying only the message, so
            // callers only ever need to handle SQLException.
            throw new SQLException(e.getMessage());
        }
        finally
        {
            try
            {
                // Resources are released in reverse order of creation. Close errors are logged
                // rather than thrown, so they cannot replace the return value or an exception
                // already propagating.
                if (rs != null) rs.close();
                if (pstmt != null) pstmt.close();
                if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the "+ C_TABLE_NAME + " table failed with Exception on select method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "]", e);
            }
        }
        
        //Return the found status.
        return bRecordFound;
    }
    
    //*******************************************************************
    // This method is used to load an existing record from the IBHIST table by
    // event UID.
    //
    // This is the same as select() except it queries on event UID.
    //*******************************************************************
    public boolean selectByEventUID( String sEventUID ) throws SQLException
    {
        //Local variables.
        boolean bRecordFound = false;
        // Follows the same resource pattern as select, but the only input is the event UID.
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {
        	//Set object variables.
        	this.sEventUID = sEventUID;
        	
            //Create DB connection.
            dbCon = new ICSDBConnection();
            // Every call takes a fresh connection, so loading and then updating a row uses two
            // separate connections.
            connection = dbCon.getConnection();

            //Initialize the prepared statement to read an image broadcast hist record.
            pstmt = connection.prepareStatement(C_SELECT_BY_EVENTUID);
            // The statement is wrapped in the timer, just as in the other three methods.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_BY_EVENTUID);

            //Populate prepared statement.
            pstmt.setString(1, utils.trunc( COL_EVENTUID, sEventUID) );

            //Run the query.
            rs = pstmt.executeQuery();
            
            //Process row.
            if (rs.next())
            {
            	//Set record found flag.
                bRecordFound = true;
                
                //Process returned values.
                lUserNo = rs.getLong(COL_USERNO);
                // Unlike select, this overwrites all five key fields from the row. A following
                // update therefore targets exactly the row that was found.
                lLogNo = rs.getLong(COL_LOGNO);
                nICPos = rs.getInt(COL_ICPOSITION);
                nCopyNo = rs.getInt(COL_COPYNO);
                sMbxEventQueue = rs.getString(COL_MBXEVENTQUEUE);
                // This replaces the argument stored before the query with the value held in the
                // column.
                sEventUID = rs.getString(COL_EVENTUID);
                sAdditionalInfo = rs.getString(COL_ADDINFO);
                lDelay = rs.getLong(COL_DELAY);
                bDelayBasedOnSender = rs.getBoolean(COL_DELAY_BASED_ON_SENDER);

                //Process transaction start datetime.
                Timestamp ts = rs.getTimestamp(COL_TRXNSTART);
                // As in select(), a NULL timestamp sets the field to null.
                if (ts != null)
                    dtTrxnStart = new Date(ts.getTime());
                else
                    dtTrxnStart = null;

                //Process transaction end datetime.
                ts = rs.getTimestamp(COL_TRXNEND);
                // A NULL end time clears dtTrxnEnd rather than leaving an earlier value in place.
                if (ts != null)
                    dtTrxnEnd = new Date(ts.getTime());
                else
                    dtTrxnEnd = null;

                //Process transaction status.
                nTrxnStatus = rs.getInt(COL_TRXNSTATUS);
                
                //Process the IBBasedOn value.
                sIBBasedOn = rs.getString( COL_IBBASEDON );
            }
        }
        
        //Process exceptions.
        catch (SQLException sqle)
        {
            // Only the event UID is logged, because the key fields may still hold values from
            // earlier use of the object.
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with SQLException on selectByEventUID method with event UID of [" + sEventUID + "]", sqle);
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Query of the " + C_TABLE_NAME + " table failed with Exception on select selectByEventUID with event UID of [" + sEventUID + "]", e);
            // As in select, non-SQL failures reach the caller as an SQLException that carries only
            // the message.
            throw new SQLException(e.getMessage());
        }
        finally
        {
            try
            {
                // The cleanup is identical to select: errors are logged and swallowed.
                if (rs != null) rs.close();
                if (pstmt != null) pstmt.close();
                if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the "+ C_TABLE_NAME + " table failed with Exception on select selectByEventUID with event UID of [" + sEventUID + "]", e);
            }
        }
        
        //Return the found status.
        return bRecordFound;        
    }

    //********************************************************
    // This method is used to insert a new record into the table.
    //********************************************************
    public void insert() throws SQLException
    {
        //Local variables.
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;

        // Writes all thirteen fields as a new row. No existence check is made, so a duplicate key
        // is left to the database to reject.
        try
        {
            //Create DB connection.
            dbCon = new ICSDBConnection();
            // insert uses its own connection, separate from any used by an earlier select.
            connection = dbCon.getConnection();

            //Initialize the prepared statement.
            pstmt = connection.prepareStatement(C_INSERT);
            // Statements are wrapped so that the insert's execution is timed like the queries.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_INSERT);

            //Populate prepared statement.
            pstmt.setLong(1,lUserNo);
            pstmt.setLong(2,lLogNo);
            pstmt.setInt(3,nICPos);
            pstmt.setInt(4,nCopyNo);
            // The key string is truncated here exactly as in select and update, keeping lookups
            // consistent.
            pstmt.setString(5,utils.trunc(COL_MBXEVENTQUEUE, sMbxEventQueue));
            // ts stays null when the date field is null, so setTimestamp writes SQL NULL for that
            // column.
            Timestamp ts = null;
            if (dtTrxnStart != null)
                ts = new Timestamp(dtTrxnStart.getTime());
            pstmt.setTimestamp(6,ts);
            // Resetting ts to null keeps the start time from being bound as the end time when
            // dtTrxnEnd is null.
            ts = null;
            if (dtTrxnEnd != null)
                ts = new Timestamp(dtTrxnEnd.getTime());
            pstmt.setTimestamp(7,ts);
            // Unlike update, insert applies no range checks to status, delay or string lengths;
            // only utils.trunc is applied.
            pstmt.setInt(8,nTrxnStatus);
            pstmt.setString(9,utils.trunc(COL_EVENTUID, sEventUID));
            pstmt.setString(10,utils.trunc(COL_ADDINFO, sAdditionalInfo));
            pstmt.setLong(11,lDelay);
            pstmt.setBoolean(12,bDelayBasedOnSender);
            // IBBASEDON goes through trunc here, but insert does not apply update's explicit
            // one-character cut.
            pstmt.setString(13,utils.trunc(COL_IBBASEDON, sIBBasedOn));

            //Run the insert.
            pstmt.execute();
        }
        catch (SQLException sqle)
        {
            ICSLogger.fatal("Insert into the "+ C_TABLE_NAME + " table failed with SQLException on insert method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "]", sqle);
            // After the fatal message, every field value is logged so the failing row can be
            // reconstructed.
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Insert into the "+ C_TABLE_NAME + " table failed with SQLException on insert method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "]", e);
            ICSLogger.error(buildDumpString());
            // Callers see an SQLException whatever kind of exception actually occurred.
            throw new SQLException(e.getMessage());
        }
        finally
        {
            try
            {
                // insert opens no ResultSet, so only the statement and the connection need
                // releasing.
                if (pstmt != null) pstmt.close();
                if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the "+ C_TABLE_NAME + " table failed with Exception on insert method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "]", e);
            }
        }
    }

    //********************************************************
    // This method is used to update an existing record in the table.
    //********************************************************
    public void update() throws SQLException
    {
        //Local variables.
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;

        // Rewrites the eight data columns of the row whose five key columns match the current
        // fields.
        try
        {
            //Create DB connection.
            dbCon = new ICSDBConnection();
            connection = dbCon.getConnection();

            //Initialize the prepared statement.
            pstmt = connection.prepareStatement(C_UPDATE);
            // Wrapping happens before any bind calls, so every bind goes to the timed statement.
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_UPDATE);

            //Populate prepared statement.
            Timestamp ts = null;
            if (dtTrxnStart != null)
                ts = new Timestamp(dtTrxnStart.getTime());
            // The null handling for both timestamps is the same as in insert.
            pstmt.setTimestamp(1,ts);
            ts = null;
            if (dtTrxnEnd != null)
                ts = new Timestamp(dtTrxnEnd.getTime());
            pstmt.setTimestamp(2,ts);
            // Out-of-range statuses are replaced, not rejected. For example, -5 or 10000 becomes
            // 100, and the field itself keeps 100 after the call.
            if (nTrxnStatus < 0 || nTrxnStatus > 9999 /*check for < min, > max*/ )
            {
            	ICSLogger.error("IBHIST.update: nTrxnStatus was out of range, will default. User number [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "]. Bad value was " + nTrxnStatus );
            	nTrxnStatus = 100;	// default value
            }
            pstmt.setInt(3,nTrxnStatus);
            // An event UID over 15 characters is cut to its first 15, and the field keeps the
            // shortened value. A 20-character UID keeps characters 0 to 14.
            if ( sEventUID != null && sEventUID.length() > 15 )
            {
            	ICSLogger.error("IBHIST.update: sEventUID was out of range, will truncate. User number [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "]. Bad value was " + sEventUID );
            	sEventUID = sEventUID.substring( 0, 15 );

            }
            // trunc is still applied after the explicit cut, so both limits apply.
            pstmt.setString(4,utils.trunc(COL_EVENTUID, sEventUID));
            // Additional info over 255 characters is cut to the first 255. The full original value
            // is logged first.
            if ( sAdditionalInfo != null && sAdditionalInfo.length() > 255 )
            {
            	ICSLogger.error("IBHIST.update: sAdditionalInfo was out of range, will truncate. User number [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "]. Bad value was " + sAdditionalInfo );
            	sAdditionalInfo = sAdditionalInfo.substring( 0, 255 );
            }            
            pstmt.setString(5,utils.trunc(COL_ADDINFO, sAdditionalInfo));
            // For example, a delay of -1, or 1000000000000 (thirteen digits), is replaced with 30
            // * 1000 = 30000, and the field keeps that value.
            if (lDelay < 0 || lDelay > 999999999999L )
            {
            	ICSLogger.error("IBHIST.update: lDelay was out of range, will default. User number [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "]. Bad value was " + lDelay );
            	lDelay = 30 * 1000;	// default delay
            }
            pstmt.setLong(6,lDelay);
            pstmt.setBoolean(7,bDelayBasedOnSender);
            // Only one character is allowed: "AB" becomes "A". A null value passes through
            // unchanged.
            if ( sIBBasedOn != null && sIBBasedOn.length() > 1 )
            {
            	ICSLogger.error("IBHIST.update: sIBBasedOn was out of range, will truncate. User number [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "]. Bad value was " + sIBBasedOn );
            	sIBBasedOn = sIBBasedOn.substring( 0, 1 );
            }
            // The data columns occupy indexes 1 to 8 and the key occupies 9 to 13, matching
            // C_UPDATE's SET-then-WHERE order.
            pstmt.setString(8,utils.trunc(COL_IBBASEDON, sIBBasedOn));
            // The key fields are bound unchecked. The count from executeUpdate is ignored, so a
            // key matching no row finishes without error.
            pstmt.setLong(9,lUserNo);
            pstmt.setLong(10,lLogNo);
            pstmt.setInt(11,nICPos);
            pstmt.setInt(12,nCopyNo);
            pstmt.setString(13,utils.trunc(COL_MBXEVENTQUEUE, sMbxEventQueue));

            //Log debug information.
            ICSLogger.info("Preparing to update " + C_TABLE_NAME + " with TRXNSTATUS [" + nTrxnStatus + "] EVENTUID [" + sEventUID + "] ADDINFO [" + sAdditionalInfo + "] DELAY [" + lDelay + "] BDELAYBASEDONSENDER [" + bDelayBasedOnSender + "] IBBASEDON [" + sIBBasedOn + "] USERNO [" + lUserNo + "] LOGNO [" + lLogNo + "] ICPOS [" + nICPos + "] COPYNO [" + nCopyNo + "] MBXEVENTQUEUE [" + sMbxEventQueue + "].");

            //Run the update.
            pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            // This log entry includes the event UID as well as the four numeric key values.
            ICSLogger.fatal("Update of " + C_TABLE_NAME + " table failed with SQLException on update method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "].", sqle);
            ICSLogger.error(buildDumpString());
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Update of " + C_TABLE_NAME + " table failed with SQLException on update method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "].", e);
            // The dump shows the values after the update-time adjustments, not the values the
            // caller originally set.
            ICSLogger.error(buildDumpString());
            throw new SQLException(e.getMessage());
        }
        finally
        {
            try
            {
                // Release order and error handling match insert.
                if (pstmt != null) pstmt.close();
                if ((connection != null) && (dbCon != null)) dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the "+ C_TABLE_NAME + " table failed with Exception on update method with user number of [" + lUserNo + "] and LOG number of [" + lLogNo + "] and IC POS of [" + nICPos + "] and copy number of [" + nCopyNo + "] and event UID of [" + sEventUID + "].", e);
            }
        }
    }

    //********************************************************
    // This method is used to abstract caching of the JDBC utilities class.
    //********************************************************
    private JDBCUtilities getJDBCUtilities() throws SQLException, Exception
    {
        //Local variables.
        JDBCUtilities jdbcUtils = null;
        // The cache key is a one-element array whose value is the table name plus
        // ".JDBCUtilities".
        String[] sarrKeys = new String[1];
        sarrKeys[0] = C_TABLE_NAME + ".JDBCUtilities";

        //Attempt to get cached item.
        HashMap hashMapCachedVals = GPCache.get(sarrKeys);
        // A non-null map means an earlier instance put the utilities there, and the instance is
        // read back from that map.
        if (hashMapCachedVals != null)
        {
            // The inner map is keyed by GPCache.buildHashKey of the same array, both when stored
            // and when read.
            String sKey = GPCache.buildHashKey(sarrKeys);
            jdbcUtils = (JDBCUtilities)hashMapCachedVals.get(sKey);
        }
        else
        {
            //Cached item is empty, so initialize the JDBC utilities class.
            jdbcUtils = new JDBCUtilities(C_TABLE_NAME);

            //Load value into cache.
            hashMapCachedVals = new HashMap();
            // On a miss, a new JDBCUtilities is created for the table, placed in a fresh map under
            // the hash key, and the map is stored in GPCache. Later constructors then reuse that
            // one instance.
            String sKey = GPCache.buildHashKey(sarrKeys);
            hashMapCachedVals.put(sKey, jdbcUtils);
            GPCache.put(sarrKeys, hashMapCachedVals);
        }

        //Return the cached value.
        return jdbcUtils;
    }

    //********************************************************
    // This method is used to create a dump listing of the row being processed.
    //********************************************************
    private String buildDumpString()
    {
        //Local variables.
        StringBuffer sb = new StringBuffer();

        //Build dump string.
        sb.append("IBHist DAO contents: ");
        // Fields are appended back to back without separators, each enclosed in brackets.
        sb.append("User No [" + lUserNo + "]");
        sb.append("Log No [" + lLogNo + "]");
        sb.append("ICPos [" + nICPos + "]");
        sb.append("Copy No [" + nCopyNo + "]");
        sb.append("TX Status [" + nTrxnStatus + "]");
        // Dates print through Date.toString, and a null field prints as "null".
        sb.append("TX Start Date [" + dtTrxnStart + "]");
        sb.append("TX End Date [" + dtTrxnEnd + "]");
        sb.append("MBX Event Queue Name [" + sMbxEventQueue + "]");
        sb.append("Event UID [" + sEventUID + "]");
        sb.append("Additional Info [" + sAdditionalInfo + "]");
        sb.append("IB Based On [" + sIBBasedOn + "]" );
        sb.append("Delay [" + lDelay + "]");
        sb.append("Delay Based On Sender [" + bDelayBasedOnSender + "]" );
        
        //Return the dump string.
        return sb.toString();
    }
}
