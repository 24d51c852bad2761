/*
 * Reads, inserts and updates the FILEPOINTER number stored against a FILENAME in the DBQUEUEFILE
 * table, always on a connection the caller passes in. Each public method prepares its statement,
 * wraps it with TimedPreparedStatement, binds its parameters and executes it. freeResources then
 * closes the statement and any result set but leaves the connection open. The class has no
 * instance fields, so any instance can serve any call, and the caller owns transaction scope and
 * connection closing. Failures are logged as fatal and reach the caller as SQLException.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBQueueFileTableHelper
{
    public static final String COL_FILENAME = "FILENAME";
    public static final String COL_FILEPOINTER = "FILEPOINTER";

    private static final String C_SELECT_BY_FILENAME = "SELECT FILEPOINTER FROM DBQUEUEFILE WHERE FILENAME = ?";
    private static final String C_INSERT = "INSERT INTO DBQUEUEFILE (FILENAME, FILEPOINTER) VALUES (?,?)";
    private static final String C_UPDATE = "UPDATE DBQUEUEFILE SET FILEPOINTER = ? WHERE FILENAME = ?";
    
    /**
     * default contructor
     */
    public DBQueueFileTableHelper()
    {
    }
    
    /**
     * Public method to getFilePointer based upon a passed in file name.
     */
    public long getFilePointer( String fileName , Connection conn ) throws SQLException
    {
        // get our preparedstatement
        PreparedStatement pstmt = null ;
        ResultSet rs = null ;
        // -1 is the value returned when no row has this FILENAME, which lets a caller tell a
        // missing row from a found one.
        long retVal = -1l ;
        
        try
        {
            pstmt = conn.prepareStatement( C_SELECT_BY_FILENAME );
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt , C_SELECT_BY_FILENAME );
            pstmt.setString( 1 , fileName );
            rs = pstmt.executeQuery();

            // Only the first matching row is read. A row whose FILEPOINTER is SQL NULL yields 0
            // from getLong, not -1.
            if (rs.next())
                retVal = rs.getLong(COL_FILEPOINTER);
        }
        catch (SQLException sqle)
        {
            ICSLogger.fatal("Query of the DBQUEUEFILEDETAILS table failed with SQLException on getFilePointer method with fileName of ["+fileName+"]" , sqle );
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Query of the DBQUEUEFILEDETAILS table failed with Exception on getFilePointer method with fileName of ["+fileName+"]" , e );
            // Non-SQL exceptions are re-raised as a SQLException with just the message text.
            throw new SQLException( e.getMessage() );
        }
        finally
        {
            // Null is passed for the connection so the caller's connection stays open for further
            // statements.
            freeResources( rs , pstmt , null );
        }

        return retVal;
    }
    
    /**
     * This method is used to free the various jdbc objects.
     */
    private void freeResources(ResultSet rs, Statement stmt, Connection conn)
    {
        /*
         * This method cleans up quietly
         */
        if (rs != null) { try { rs.close(); } catch (Exception e) {} }
        // Each close sits in its own try, so a failure closing the result set still lets the
        // statement and connection close; every exception here is discarded.
        if (stmt != null) { try { stmt.close(); } catch (Exception e) {} }
        // A connection is closed only when one is passed in, and every caller in this class passes
        // null.
        if( conn != null ) { try { conn.close(); } catch (Exception e) {} }
    }
    
    /**
     * insert method which will create the db record in the db queue.
     */
    public void insert( String fileName , long filePointer , Connection conn ) throws SQLException
    {
        // get our preparedstatement
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {
            pstmt = conn.prepareStatement( C_INSERT );
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt , C_INSERT );
            pstmt.setString( 1 , fileName );
            pstmt.setLong( 2 , filePointer );
            // No check for an existing row is made here; a duplicate FILENAME is rejected only if
            // the table itself has a key or constraint on it, and that error then comes back as
            // SQLException.
            pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            ICSLogger.fatal("Insert of the DBQUEUEFILEDETAILS table failed with SQLException on insert method with fileName of ["+fileName+"] and filePointer of ["+filePointer+"]" , sqle );
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Insert of the DBQUEUEFILEDETAILS table failed with SQLException on insert method with fileName of ["+fileName+"] and filePointer of ["+filePointer+"]" , e );
            throw new SQLException( e.getMessage() );
        }
        finally
        {
            freeResources( rs , pstmt , null );
        }
    }
    
    /**
     * update method which will update the db record in the db queue.
     */
    public void update( String fileName , long filePointer , Connection conn ) throws SQLException
    {
        // get our preparedstatement
        PreparedStatement pstmt = null;
        ResultSet rs = null ;
        
        try
        {
            pstmt = conn.prepareStatement( C_UPDATE );
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement( pstmt , C_UPDATE );
            // The binding order is the reverse of insert: the new pointer is bound first (SET) and
            // the file name second (WHERE).
            pstmt.setLong( 1 , filePointer );
            pstmt.setString( 2 , fileName );
            // The row count from executeUpdate is ignored, so updating a FILENAME that has no row
            // changes nothing and raises no error; the row has to exist already.
            pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            ICSLogger.fatal("Update of the DBQUEUEFILEDETAILS table failed with SQLException on insert method with fileName of ["+fileName+"] and filePointer of ["+filePointer+"]" , sqle );
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Update of the DBQUEUEFILEDETAILS table failed with SQLException on insert method with fileName of ["+fileName+"] and filePointer of ["+filePointer+"]" , e );
            throw new SQLException( e.getMessage() );
        }
        finally
        {
            freeResources( rs , pstmt , null );
        }
    }
}
