/*
 * Reads, inserts and deletes a user's event-queue rows in the MBXEVENTQUEUELIST table. Each row
 * holds a user number, a queue name and a one-character broadcast type. Every method takes the
 * same path: borrow a connection from the ICSDBConnection held in dbConn, prepare the SQL, swap
 * the statement for its TimedPreparedStatement wrapper, bind the user number as the first
 * parameter and run it. In finally it closes the result set and statement and hands the connection
 * back. SQL failures are logged and rethrown; failures during cleanup are only logged, so they
 * cannot replace the method's own result or exception.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.MBXEventQueueData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MailboxEventQueueListHelper
{
    /**
     * Connection source used by every method; each call gets and frees its own connection from it,
     * so this class holds no JDBC connection between calls.
     */
    private ICSDBConnection dbConn = null;

    private static final String C_SELECT_MBXEVENTQUEUELIST =
        "SELECT MBXEVENTQUEUE, BROADCASTTYPE FROM MBXEVENTQUEUELIST WHERE USERNO = ?";

    /**
     * There is no column list, so the three bound values must follow the table's column order:
     * user number, queue name, broadcast type.
     */
    private static final String C_ADDQUEUE =
        "INSERT INTO MBXEVENTQUEUELIST VALUES (?, ?, ?)";

    private static final String C_REMQUEUE =
        "DELETE FROM MBXEVENTQUEUELIST WHERE USERNO = ? AND MBXEVENTQUEUE = ?";

    private static final String C_REMALLQUEUES =
        "DELETE FROM MBXEVENTQUEUELIST WHERE USERNO = ?";

    /**
     * Using this constructor will force this cache to use the ICSDBConnection class
     * to obtain a db connection.
     * @throws Exception
     */
    public MailboxEventQueueListHelper()
        throws Exception
    {
        dbConn = new ICSDBConnection();
    }

    /**
     * Using this constructor will force this cache to use the given db connection
     * to reach the MBXEVENTQUEUELIST table.
     * @param conn
     */
    public MailboxEventQueueListHelper(ICSDBConnection conn)
    {
        dbConn = conn;
    }

    /**
     * Obtains all of the MBXEVENTQUEUELIST records for a particular user.
     * @throws SQLException
     * @param lUserNumber
     */
    public List getMailboxEventQueueList(long lUserNumber)
        throws SQLException
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        List lstQueueData = null;

        try
        {
            connection = dbConn.getConnection();

            // Prepared from the raw connection first and wrapped on the next step; from then on
            // pstmt refers to the wrapper, which is what the finally block closes.
            pstmt = connection.prepareStatement(C_SELECT_MBXEVENTQUEUELIST);

            // Enforce query dot execution time w/ sql string
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_SELECT_MBXEVENTQUEUELIST);

            pstmt.setLong(1, lUserNumber);

            // A user with no usable rows gets this empty list back rather than null; on any
            // failure the method throws instead of returning.
            lstQueueData = new ArrayList();

            rs = pstmt.executeQuery();

            while (rs.next())
            {
                String queue = rs.getString(1);
                String broadcastType = rs.getString(2);
                
                // Rows whose queue name is null or empty are dropped, so the list can hold fewer
                // entries than the user has rows.
                if( queue != null && queue.length() > 0){
                	MBXEventQueueData data = new MBXEventQueueData();
                	data.setEventQueue(queue);
                	
                	// Only the first character of BROADCASTTYPE is kept, e.g. a stored "AB" yields
                	// 'A'; a null or empty value leaves setBroadcastType uncalled for that entry.
                	if( broadcastType != null && broadcastType.length() > 0) {
                		data.setBroadcastType(broadcastType.charAt(0));
                	}

                	lstQueueData.add(data);
                }
            }
        }
        catch (SQLException exSQL)
        {
            ICSLogger.error("Failed to get the MBXEVENTQUEUELIST from MBXEVENTQUEUELIST table for user [" + lUserNumber + "], failed with SQLException.", exSQL);
            throw exSQL;
        }
        catch (Exception ex)
        {
            ICSLogger.error("Failed to get the MBXEVENTQUEUELIST from MBXEVENTQUEUELIST table for user [" + lUserNumber + "], failed with Exception.", ex);
            // Any other exception is rethrown as an SQLException carrying only its message, so
            // callers handle just the declared type.
            throw new SQLException(ex.getMessage());
        }
        finally
        {
            try
            {
                // Closed in reverse order of creation, and each step is skipped when an earlier
                // failure left that resource null.
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbConn != null)
                    dbConn.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the MBXEVENTQUEUELIST table failed with Exception.", e);
            }
        }

        return lstQueueData;
    }

    /**
     * Adds a record to the MBXEVENTQUEUELIST table.
     * @param lUserNumber
     * @param eventQueue
     * @param broadcastType
     */
    public void addEventQeuue(long lUserNumber, String eventQueue, char broadcastType)
            throws SQLException
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
        
        try
        {
        	connection = dbConn.getConnection();

        	pstmt = connection.prepareStatement(C_ADDQUEUE);

        	// Enforce query dot execution time w/ sql string
        	pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_ADDQUEUE);

        	pstmt.setLong(1, lUserNumber);
        	pstmt.setString(2, eventQueue);
        	// Appending to an empty string turns the char into a one-character string, e.g. 'X'
        	// becomes "X", which is then bound as a string.
        	pstmt.setString(3, broadcastType + "");

        	// The update count is not read; an insert the database rejects reaches the caller as
        	// the SQLException rethrown below.
        	pstmt.executeUpdate();
 
        }
        catch (SQLException exSQL)
        {
            ICSLogger.error("Failed to add eventQueue [" + eventQueue +
                            "] to the MBXEVENTQUEUELIST table for user [" + lUserNumber +
                            "], failed with SQLException.", exSQL);
            throw exSQL;
        }
        finally
        {
            try
            {
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbConn != null)
                    dbConn.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the MBXEVENTQUEUELIST table failed with Exception.", e);
            }
        }
    }

    /**
     * Removes a record from the MBXEVENTQUEUELIST table.
     * @param lUserNumber
     * @param eventQueue
     */
    public void removeEventQueue(long lUserNumber, String eventQueue)
            throws SQLException
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
 
        try
        {
        	connection = dbConn.getConnection();
	       
        	pstmt = connection.prepareStatement(C_REMQUEUE);
	      
        	// Enforce query dot execution time w/ sql string
        	pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_REMQUEUE);
	      
        	pstmt.setLong(1, lUserNumber);
        	// Deletes every row matching both the user and the queue name, so duplicate rows all
        	// go at once.
        	pstmt.setString(2, eventQueue);
	      
        	// The update count is ignored, so removing a queue the user does not have is not an
        	// error.
        	pstmt.executeUpdate();
 
        }
        catch (SQLException exSQL)
        {
            ICSLogger.error("Failed to remove eventQueue [" + eventQueue +
                            "] from the MBXEVENTQUEUELIST table for user [" + lUserNumber +
                            "], failed with SQLException.", exSQL);
            throw exSQL;
        }
        finally
        {
            try
            {
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbConn != null)
                    dbConn.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the MBXEVENTQUEUELIST table failed with Exception.", e);
            }
        }
    }

    /**
     * Removes ALL of the MBXEVENTQUEUELIST records for a particular user.
     * @throws SQLException
     * @param lUserNumber
     */
    public void removeAllQueues(long lUserNumber)
            throws SQLException
    {
        Connection connection = null;
        PreparedStatement pstmt = null;

        try
        {
        	connection = dbConn.getConnection();

        	pstmt = connection.prepareStatement(C_REMALLQUEUES);

        	// Enforce query dot execution time w/ sql string
        	pstmt = TimedPreparedStatement.encapsulatePreparedStatement(pstmt, C_REMALLQUEUES);

        	// The user number is the only filter, so this one statement removes every queue row
        	// for the user.
        	pstmt.setLong(1, lUserNumber);

        	// A user with no rows simply deletes nothing and the call returns normally.
        	pstmt.executeUpdate();
        }
        catch (SQLException exSQL)
        {
            ICSLogger.error("Failed to remove all event queues from the MBXEVENTQUEUELIST table for user [" + lUserNumber + "], failed with SQLException.", exSQL);
            throw exSQL;
        }
        finally
        {
            try
            {
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbConn != null)
                    dbConn.freeConnection(connection);
            }
            catch(Exception e)
            {
                ICSLogger.error("Freeing connection to the MBXEVENTQUEUELIST table failed with Exception.", e);
            }
        }
    }
}
