/*
 * Wraps a JDBC PreparedStatement so that every call is passed to the wrapped statement and,
 * depending on two boolean service properties, the elapsed wall-clock milliseconds of the call are
 * written through ICSLogger.database. The static factory reads the properties first and hands back
 * the caller's own statement unchanged when both flags are off; otherwise it builds a wrapper
 * whose constructor reads the properties again into its own fields. Execution methods (execute,
 * executeQuery, executeUpdate, executeBatch) log when either flag is set, while parameter setters,
 * getters and housekeeping calls log only under ProfileStatements. Every timed method takes a
 * start time, calls the wrapped statement, then logs, so a call that throws writes no log line.
 * The JDBC 4 methods at the end pass straight through with no timing.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.sql.PreparedStatement;
import java.sql.Time;
import java.util.Date;

/**
 * This class will profile the function calls made on any class
 * that implements the java.sql.PreparedStatement interface. To use it,
 * simply wrap your PreparedStatement in this one, using the 
 * encapsulatePreparedStatement static method. Execution timings are logged
 * when ProfileQueries or ProfileStatements is turned on; all other calls
 * are only timed when ProfileStatements is turned on.
 *
 */
public class TimedPreparedStatement implements PreparedStatement
{
        /**
         * Use this method to wrap your PreparedStatement to profile it.
         * The statement is returned unwrapped if neither ProfileQueries
         * nor ProfileStatements is on.
         */        
        public static PreparedStatement encapsulatePreparedStatement(PreparedStatement pstmt, String sLogTagName)
        {
                // The try covers both creating the properties object and reading both flags. Any
                // exception skips the early return and falls through to building a wrapper, so a
                // failed load still yields a TimedPreparedStatement rather than the bare
                // statement.
                try
                {
                        ICSServiceProperties serviceProps = new ICSServiceProperties();
                        if(serviceProps != null)
                        {
                                // ProfileQueries alone turns on timing for execution calls only;
                                // ProfileStatements turns on timing for every timed method,
                                // execution calls included.
                                boolean bProfileQueriesOnly = serviceProps.getBooleanProperty("ProfileQueries");
                                boolean bProfileAll = serviceProps.getBooleanProperty("ProfileStatements");

                                // Only when both flags read false is the caller's own object
                                // returned, so no wrapper sits in the call path. Example:
                                // ProfileQueries=false and ProfileStatements=false returns pstmt
                                // itself; either one true goes on to wrap it.
                                if(!(bProfileQueriesOnly || bProfileAll))
                                {
                                        return(pstmt);
                                }
                        }
                }                        
                catch(Exception e)
                {
                        // The failure is reported on standard error, not through ICSLogger, and
                        // execution continues to the wrapping step below.
                        System.err.println("Could not load ICSService.properties.");
                }

                // Reached when at least one flag is on or when loading failed. The tag given here
                // is the label that later appears in the log lines of the execute, executeQuery
                // and executeUpdate calls that take no SQL argument.
                return(new TimedPreparedStatement(pstmt, sLogTagName));
        }
        
        /**
         * Constructor. Only callable from inside this class
         *
         */
        private TimedPreparedStatement(PreparedStatement pstmt, String sLogTagName)
        {
                // Both fields are stored before the properties are loaded, so they are set even if
                // loading throws.
                this.pstmt = pstmt;
                this.sLogTagName = sLogTagName;

                // The flags are read again here instead of being passed in from the factory, so
                // the instance's behaviour comes from this second read alone.
                try
                {
                        serviceProps = new ICSServiceProperties();
                        if(serviceProps != null)
                        {
                                // These assignments replace the field defaults. If an exception is
                                // thrown before they run, the defaults stay: bProfileQueriesOnly
                                // true and bProfileAll false, which means only execution calls are
                                // logged.
                                bProfileQueriesOnly = serviceProps.getBooleanProperty("ProfileQueries");
                                bProfileAll = serviceProps.getBooleanProperty("ProfileStatements");
                        }
                }
                catch(Exception e)
                {
                        // The object is still fully usable after this message; it simply runs with
                        // whatever flag values were set before the failure.
                        System.err.println("Could not load ICSService.properties.");
                }                        
        }
        
        /**
         * Batch-building calls count as statement housekeeping, so they are timed only under
         * ProfileStatements, not under ProfileQueries alone.
         */
        public void addBatch() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.addBatch();

                if(bProfileAll)
                {
                        // Elapsed time is end getTime minus start getTime, both in milliseconds.
                        // Example: a start at 5000 ms and an end at 5003 ms logs "addBatch(): 3".
                        ICSLogger.database("addBatch(): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
        
    /**
     * Adds a raw SQL string to the batch. The log label is the fixed text "addBatch(str)" and does
     * not include the SQL.
     */
    public void addBatch(String sql) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.addBatch(sql);

                if(bProfileAll)
                {
                        ICSLogger.database("addBatch(str): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
    
    /**
     * The measured span covers only the time until the wrapped cancel returns, not how long the
     * driver takes to stop the running statement.
     */
    public void cancel() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.cancel();

                if(bProfileAll)
                {
                        ICSLogger.database("cancel(): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
    
        /**
         * Same pattern as addBatch: delegate, then log under ProfileStatements only.
         */
        public void clearBatch() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.clearBatch();

                if(bProfileAll)
                {
                        ICSLogger.database("clearBatch(): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
    
        /**
         * Clears bound parameter values on the wrapped statement; the wrapper itself keeps no
         * parameter state that would need clearing.
         */
        public void clearParameters() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.clearParameters();

                if(bProfileAll)
                {
                        ICSLogger.database("clearParameters(): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
    
        /**
         * Timed under ProfileStatements only, like the other housekeeping calls.
         */
        public void clearWarnings() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.clearWarnings();

                if(bProfileAll)
                {
                        ICSLogger.database("clearWarnings(): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
        
        /**
         * Closes the wrapped statement. After this, isClosed below passes the question to the same
         * wrapped object, so it reports that statement's state.
         */
        public void close() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                pstmt.close();

                if(bProfileAll)
                {
                        ICSLogger.database("close(): " + (new Date().getTime() - dtStart.getTime()));
                }                
        }
        
    /**
     * Parameterless execute runs the SQL the wrapped statement was prepared with; the log label
     * uses sLogTagName because the wrapper has no SQL text of its own.
     */
    public boolean execute() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                // The start time is taken before the call, so the logged value includes the
                // driver's whole round trip. If the call throws, the log step below is never
                // reached.
                boolean bRetVal = pstmt.execute();

                if(bProfileQueriesOnly || bProfileAll)
                {
                        // Example: tag "orders" and a 120 ms call log "execute(orders): 120". A
                        // null tag is concatenated as the text "null".
                        ICSLogger.database("execute(" + sLogTagName + "): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(bRetVal);
        }
    
    /**
     * Although a SQL string is supplied here, the label still shows sLogTagName, not the SQL.
     */
    public boolean execute(String sql) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                boolean bRetVal = pstmt.execute(sql);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("execute(" + sLogTagName + "): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(bRetVal);
        }
        
    public boolean execute(String sql, int autoGeneratedKeys) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                boolean bRetVal = pstmt.execute(sql, autoGeneratedKeys);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("execute(" + sLogTagName + ",autoGeneratedKeys): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(bRetVal);
        }
    
        /**
         * Logs the tag with the literal suffix ",columnIndexes"; the index values are not written
         * out.
         */
        public boolean execute(String sql, int[] columnIndexes) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                boolean bRetVal = pstmt.execute(sql, columnIndexes);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("execute(" + sLogTagName + ",columnIndexes): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(bRetVal);
        }
    
        /**
         * Logs the tag with the literal suffix ",columnNames"; the names are not written out.
         */
        public boolean execute(String sql, String[] columnNames) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                boolean bRetVal = pstmt.execute(sql, columnNames);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("execute(" + sLogTagName + ",columnNames): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(bRetVal);
        }
        
    /**
     * Timed under either flag like the other execution calls, but its label carries no tag.
     */
    public int[] executeBatch() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                // The update counts array from the driver is returned as is, one entry per batched
                // command as the wrapped statement reports them.
                int[] updateCounts = pstmt.executeBatch();

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("executeBatch(): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(updateCounts);
        }    
        
    /**
     * Only the executeQuery call itself is timed; reading rows from the returned ResultSet happens
     * later in the caller and is not included.
     */
    public java.sql.ResultSet executeQuery() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                // The ResultSet handed back is the wrapped statement's own object, so calls made
                // on it are not timed by this class.
                java.sql.ResultSet rs = pstmt.executeQuery();

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("executeQuery(" + sLogTagName + "): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(rs);
        }
    
    /**
     * Unlike the parameterless form, this overload labels the log line with the SQL text itself.
     */
    public java.sql.ResultSet executeQuery(String sql) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                java.sql.ResultSet rs = pstmt.executeQuery(sql);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        // Example: executeQuery("SELECT 1") taking 4 ms logs "executeQuery(SELECT
                        // 1): 4". Long SQL makes a long log line.
                        ICSLogger.database("executeQuery(" + sql + "): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(rs);
        }
        
    /**
     * The label uses the tag; the returned count is passed back unchanged.
     */
    public int executeUpdate() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                int nRetVal = pstmt.executeUpdate();

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("executeUpdate(" + sLogTagName + "): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(nRetVal);
        }
    
    /**
     * The SQL text, not the tag, appears in the log label, as in executeQuery(String).
     */
    public int executeUpdate(String sql) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                int nRetVal = pstmt.executeUpdate(sql);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        // Example: a 15 ms update with SQL "DELETE FROM t" logs
                        // "executeUpdate(DELETE FROM t): 15".
                        ICSLogger.database("executeUpdate(" + sql + "): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(nRetVal);
        }
        
    /**
     * The label holds the SQL and the literal word "nAutoGeneratedKeys", not the flag's value.
     */
    public int executeUpdate(String sql, int nAutoGeneratedKeys) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                int nRetVal = pstmt.executeUpdate(sql, nAutoGeneratedKeys);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("executeUpdate(" + sql + ",nAutoGeneratedKeys): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(nRetVal);
        }   
        
    /**
     * The label holds the SQL and the literal word "narrColumnIndexes"; the array contents are not
     * logged.
     */
    public int executeUpdate(String sql, int[] narrColumnIndexes) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                int nRetVal = pstmt.executeUpdate(sql, narrColumnIndexes);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("executeUpdate(" + sql + ",narrColumnIndexes): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(nRetVal);
        }
        
    /**
     * The label holds the SQL and the literal word "sColumnNames"; the names are not logged.
     */
    public int executeUpdate(String sql, String[] sColumnNames) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                
                int nRetVal = pstmt.executeUpdate(sql, sColumnNames);

                if(bProfileQueriesOnly || bProfileAll)
                {
                        ICSLogger.database("executeUpdate(" + sql + ",sColumnNames): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(nRetVal);
        }
        
    /**
     * Getters, like setters, are timed only under ProfileStatements. The Connection returned is
     * whatever the wrapped statement reports; the wrapper does not replace it.
     */
    public java.sql.Connection getConnection() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                java.sql.Connection con = pstmt.getConnection();

                if(bProfileAll)
                {
                        ICSLogger.database("getConnection(): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(con);
        }
        
    /**
     * Delegates and logs under ProfileStatements only; the direction value is passed back
     * unchanged.
     */
    public int getFetchDirection() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getFetchDirection();

                if(bProfileAll)
                {
                        ICSLogger.database("getFetchDirection(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * Same pattern; the fetch size reported is the wrapped statement's setting.
     */
    public int getFetchSize() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getFetchSize();

                if(bProfileAll)
                {
                        ICSLogger.database("getFetchSize(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
        /**
         * Returns the wrapped statement's limit unchanged.
         */
        public int getMaxFieldSize() throws java.sql.SQLException
    {
                Date dtStart = new Date();
                int nRetVal = pstmt.getMaxFieldSize();

                if(bProfileAll)
                {
                        ICSLogger.database("getMaxFieldSize(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * Returns the wrapped statement's row limit unchanged.
     */
    public int getMaxRows() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getMaxRows();

                if(bProfileAll)
                {
                        ICSLogger.database("getMaxRows(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * The metadata object comes straight from the driver and is not wrapped.
     */
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                java.sql.ResultSetMetaData metaData = pstmt.getMetaData();

                if(bProfileAll)
                {
                        ICSLogger.database("getMetaData(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(metaData);
        }
    
    /**
     * Timed under ProfileStatements only, even though it can move the statement to its next
     * result.
     */
    public boolean getMoreResults() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                boolean bRetVal = pstmt.getMoreResults();

                if(bProfileAll)
                {
                        ICSLogger.database("getMoreResults(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(bRetVal);
        }
    
    /**
     * The current argument is passed through untouched; the label's "(current)" is literal text,
     * not its value.
     */
    public boolean getMoreResults(int current) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                boolean bRetVal = pstmt.getMoreResults(current);

                if(bProfileAll)
                {
                        ICSLogger.database("getMoreResults(current): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(bRetVal);
        }
    
    /**
     * Returns the wrapped statement's timeout unchanged.
     */
    public int getQueryTimeout() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getQueryTimeout();

                if(bProfileAll)
                {
                        ICSLogger.database("getQueryTimeout(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * Returns the driver's ResultSet directly, so access through it bypasses this wrapper's
     * timing.
     */
    public java.sql.ResultSet getResultSet() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                java.sql.ResultSet rs = pstmt.getResultSet();

                if(bProfileAll)
                {
                        ICSLogger.database("getResultSet(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(rs);
        }
    
    /**
     * Returns the wrapped statement's concurrency mode unchanged.
     */
    public int getResultSetConcurrency() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getResultSetConcurrency();

                if(bProfileAll)
                {
                        ICSLogger.database("getResultSetConcurrency(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * Returns the wrapped statement's holdability unchanged.
     */
    public int getResultSetHoldability() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getResultSetHoldability();

                if(bProfileAll)
                {
                        ICSLogger.database("getResultSetHoldability(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * Returns the wrapped statement's result-set type unchanged.
     */
    public int getResultSetType() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getResultSetType();

                if(bProfileAll)
                {
                        ICSLogger.database("getResultSetType(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
    /**
     * Returns the wrapped statement's update count unchanged.
     */
    public int getUpdateCount() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                int nRetVal = pstmt.getUpdateCount();

                if(bProfileAll)
                {
                        ICSLogger.database("getUpdateCount(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(nRetVal);
        }
    
        /**
         * The warning chain is the wrapped statement's own; clearWarnings above clears the same
         * chain.
         */
        public java.sql.SQLWarning getWarnings() throws java.sql.SQLException
    {
                Date dtStart = new Date();
                java.sql.SQLWarning sqlwarn = pstmt.getWarnings();

                if(bProfileAll)
                {
                        ICSLogger.database("getWarnings(): " + (new Date().getTime() - dtStart.getTime()));
                }
        
                return(sqlwarn);
        }
    
    /**
     * Parameter setters are timed only under ProfileStatements. The index and value go to the
     * wrapped statement unchanged, and the label records neither.
     */
    public void setArray(int parameterIndex, java.sql.Array array) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setArray(parameterIndex, array);

                if(bProfileAll)
                {
                        ICSLogger.database("setArray(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * This int-length form is timed; the long-length and no-length forms near the end are not.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream inputStream, int length) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setAsciiStream(parameterIndex, inputStream, length);

                if(bProfileAll)
                {
                        ICSLogger.database("setAsciiStream(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern: delegate, then log elapsed milliseconds if ProfileStatements is on.
     */
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal bigDecimal) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setBigDecimal(parameterIndex, bigDecimal);

                if(bProfileAll)
                {
                        ICSLogger.database("setBigDecimal(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The stream is handed on as given; any reading of it is up to the wrapped statement and falls
     * inside the timed span only if it happens during this call.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream inputStream, int param)
                                                                                                                    throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setBinaryStream(parameterIndex, inputStream, param);

                if(bProfileAll)
                {
                        ICSLogger.database("setBinaryStream(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * This Blob-object form is timed; the InputStream-based setBlob overloads near the end pass
     * through untimed.
     */
    public void setBlob(int parameterIndex, java.sql.Blob blob) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setBlob(parameterIndex, blob);

                if(bProfileAll)
                {
                        ICSLogger.database("setBlob(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setBoolean(int parameterIndex, boolean x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setBoolean(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setBoolean(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setByte(int parameterIndex, byte x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setByte(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setByte(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The byte array is handed on as the same reference; the label does not show its length.
     */
    public void setBytes(int parameterIndex, byte[] values) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setBytes(parameterIndex, values);

                if(bProfileAll)
                {
                        ICSLogger.database("setBytes(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * This int-length form is timed; the Reader forms without a length or with a long length are
     * not.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int param)
                                                                                                                    throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setCharacterStream(parameterIndex, reader, param);

                if(bProfileAll)
                {
                        ICSLogger.database("setCharacterStream(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * This Clob-object form is timed; the Reader-based setClob overloads near the end are not.
     */
    public void setClob(int parameterIndex, java.sql.Clob clob) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setClob(parameterIndex, clob);

                if(bProfileAll)
                {
                        ICSLogger.database("setClob(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }

    /**
     * Not tied to a parameter index, so only the cursor name goes through; the label reads
     * "setCursorName(str)".
     */
    public void setCursorName(String name) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setCursorName(name);

                if(bProfileAll)
                {
                        ICSLogger.database("setCursorName(str): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Both setDate overloads log the same "setDate()" label, so their log lines cannot be told
     * apart.
     */
    public void setDate(int parameterIndex, java.sql.Date date) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setDate(parameterIndex, date);

                if(bProfileAll)
                {
                        ICSLogger.database("setDate(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The calendar is handed to the wrapped statement unchanged; the label matches the
     * two-argument form.
     */
    public void setDate(int parameterIndex, java.sql.Date date, java.util.Calendar calendar)
                                                                                                                        throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setDate(parameterIndex, date, calendar);

                if(bProfileAll)
                {
                        ICSLogger.database("setDate(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setDouble(int parameterIndex, double x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setDouble(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setDouble(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Statement-level setting, timed under ProfileStatements only.
     */
    public void setEscapeProcessing(boolean enable) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setEscapeProcessing(enable);

                if(bProfileAll)
                {
                        ICSLogger.database("setEscapeProcessing(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Statement-level setting; getFetchDirection above reads it back from the same wrapped object.
     */
    public void setFetchDirection(int direction) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setFetchDirection(direction);

                if(bProfileAll)
                {
                        ICSLogger.database("setFetchDirection(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Statement-level setting; getFetchSize above reads it back from the same wrapped object.
     */
    public void setFetchSize(int rows) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setFetchSize(rows);

                if(bProfileAll)
                {
                        ICSLogger.database("setFetchSize(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setFloat(int parameterIndex, float x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setFloat(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setFloat(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setInt(int parameterIndex, int x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setInt(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setInt(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setLong(int parameterIndex, long x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setLong(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setLong(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }

    /**
     * Statement-level limit, passed to the wrapped statement unchanged.
     */
    public void setMaxFieldSize(int max) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setMaxFieldSize(max);

                if(bProfileAll)
                {
                        ICSLogger.database("setMaxFieldSize(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Statement-level row limit, passed to the wrapped statement unchanged.
     */
    public void setMaxRows(int max) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setMaxRows(max);

                if(bProfileAll)
                {
                        ICSLogger.database("setMaxRows(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Both setNull overloads log the label "setNull()", so their log lines look alike.
     */
    public void setNull(int parameterIndex, int sqlType) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setNull(parameterIndex, sqlType);

                if(bProfileAll)
                {
                        ICSLogger.database("setNull(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The type name goes through unchanged; the label matches the two-argument form.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setNull(parameterIndex, sqlType, typeName);

                if(bProfileAll)
                {
                        ICSLogger.database("setNull(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Each of the three setObject overloads has its own label, so these, unlike setDate and
     * setNull, can be told apart in the log.
     */
    public void setObject(int parameterIndex, Object value) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setObject(parameterIndex, value);

                if(bProfileAll)
                {
                        ICSLogger.database("setObject(param, obj): " + (new Date().getTime() - dtStart.getTime()));
                }
        }

    /**
     * The label names its arguments generically as "param,obj,param2"; no values are logged.
     */
    public void setObject(int parameterIndex, Object value, int targetSqlType)
                                                                                                            throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setObject(parameterIndex, value, targetSqlType);

                if(bProfileAll)
                {
                        ICSLogger.database("setObject(param,obj,param2): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The fourth argument is passed on unchanged; the label adds "param3".
     */
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength)
                                                                                                                                                    throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setObject(parameterIndex, value, targetSqlType, scaleOrLength);

                if(bProfileAll)
                {
                        ICSLogger.database("setObject(param,obj,param2,param3): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Statement-level timeout, timed under ProfileStatements only; getQueryTimeout above reads
     * back the same value.
     */
    public void setQueryTimeout(int seconds) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setQueryTimeout(seconds);

                if(bProfileAll)
                {
                        ICSLogger.database("setQueryTimeout(param): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setRef(int parameterIndex, java.sql.Ref ref) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setRef(parameterIndex, ref);

                if(bProfileAll)
                {
                        ICSLogger.database("setRef(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Same setter pattern as setArray.
     */
    public void setShort(int parameterIndex, short x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setShort(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setShort(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The string value is not logged, only the call name and elapsed time.
     */
    public void setString(int parameterIndex, String x) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setString(parameterIndex, x);

                if(bProfileAll)
                {
                        ICSLogger.database("setString(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The two setTime overloads use different labels, so each can be found in the log.
     */
    public void setTime(int parameterIndex, Time time) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setTime(parameterIndex, time);

                if(bProfileAll)
                {
                        ICSLogger.database("setTime(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The calendar is handed through unchanged to the wrapped statement.
     */
    public void setTime(int parameterIndex, Time time, java.util.Calendar calendar)
                                                                                                            throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setTime(parameterIndex, time, calendar);

                if(bProfileAll)
                {
                        ICSLogger.database("setTime(param, time, calendar): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The two setTimestamp overloads carry distinct labels.
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp timestamp)
                                                                                                            throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setTimestamp(parameterIndex, timestamp);

                if(bProfileAll)
                {
                        ICSLogger.database("setTimestamp(param, timestamp): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * The calendar is handed through unchanged; the label lists all three argument roles.
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp timestamp, java.util.Calendar calendar)
                                                                                                                                                    throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setTimestamp(parameterIndex, timestamp, calendar);

                if(bProfileAll)
                {
                        ICSLogger.database("setTimestamp(param,timestamp,calendar): " + (new Date().getTime() - dtStart.getTime()));
                }
        }
    
    /**
     * Timed like the other int-length stream setters under ProfileStatements.
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream inputStream, int length)
                                                                                                                                                    throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setUnicodeStream(parameterIndex, inputStream, length);

                if(bProfileAll)
                {
                        ICSLogger.database("setUnicodeStream(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }

    /**
     * Although it is read after an execution call, this getter is timed only under
     * ProfileStatements, not under ProfileQueries alone.
     */
    public java.sql.ResultSet getGeneratedKeys() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                java.sql.ResultSet rs = pstmt.getGeneratedKeys();

                if(bProfileAll)
                {
                        ICSLogger.database("getGeneratedKeys(): " + (new Date().getTime() - dtStart.getTime()));
                }

                return(rs);
        }  

    /**
     * Same setter pattern as setArray.
     */
    public void setURL(int parameterIndex, java.net.URL url) throws java.sql.SQLException
        {
                Date dtStart = new Date();
                pstmt.setURL(parameterIndex, url);

                if(bProfileAll)
                {
                        ICSLogger.database("setURL(): " + (new Date().getTime() - dtStart.getTime()));
                }
        }

    /**
     * The parameter metadata comes straight from the driver and is not wrapped.
     */
    public java.sql.ParameterMetaData getParameterMetaData() throws java.sql.SQLException
        {
                Date dtStart = new Date();
                java.sql.ParameterMetaData retVal = pstmt.getParameterMetaData();

                if(bProfileAll)
                {
                        ICSLogger.database("getParameterMetaData(): " + (new Date().getTime() - dtStart.getTime()));
                } 
                
                return(retVal);
        }
        
        /**
         * Internal state
         *
         */
        protected java.sql.PreparedStatement pstmt = null;
        /**
         * Label set once at construction and inserted into the log lines of the execution calls
         * that do not print their SQL text.
         */
        protected String sLogTagName = null;
        /**
         * Defaults to true, so a wrapper whose properties fail to load in the constructor still
         * logs execution calls.
         */
        protected boolean bProfileQueriesOnly = true;
        /**
         * Defaults to false; only a successful read of ProfileStatements turns on timing for
         * setters, getters and housekeeping calls.
         */
        protected boolean bProfileAll = false;
        
        protected ICSServiceProperties serviceProps = null;

        // JDBC 4.0/4.1 methods: handed on to the wrapped statement, not timed.
        public void closeOnCompletion() throws java.sql.SQLException { pstmt.closeOnCompletion(); }
        /**
         * Passes straight to the wrapped statement, so it reports that statement's own setting.
         */
        public boolean isCloseOnCompletion() throws java.sql.SQLException { return pstmt.isCloseOnCompletion(); }
        /**
         * The answer comes from the wrapped statement, so it turns true after close above has
         * closed that statement.
         */
        public boolean isClosed() throws java.sql.SQLException { return pstmt.isClosed(); }
        public boolean isPoolable() throws java.sql.SQLException { return pstmt.isPoolable(); }
        /**
         * Delegates directly, so the answer is about the wrapped statement's class chain, not
         * about TimedPreparedStatement.
         */
        public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException { return pstmt.isWrapperFor(iface); }
        /**
         * The no-length and long-length stream and reader setters from here on are not timed,
         * unlike the int-length versions above.
         */
        public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException { pstmt.setAsciiStream(parameterIndex, x); }
        public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException { pstmt.setAsciiStream(parameterIndex, x, length); }
        public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException { pstmt.setBinaryStream(parameterIndex, x); }
        public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException { pstmt.setBinaryStream(parameterIndex, x, length); }
        public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws java.sql.SQLException { pstmt.setBlob(parameterIndex, inputStream); }
        public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException { pstmt.setBlob(parameterIndex, inputStream, length); }
        public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException { pstmt.setCharacterStream(parameterIndex, reader); }
        public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException { pstmt.setCharacterStream(parameterIndex, reader, length); }
        public void setClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException { pstmt.setClob(parameterIndex, reader); }
        public void setClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException { pstmt.setClob(parameterIndex, reader, length); }
        /**
         * National-character setters exist only in this untimed group; no timed versions of them
         * appear above.
         */
        public void setNCharacterStream(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException { pstmt.setNCharacterStream(parameterIndex, reader); }
        public void setNCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException { pstmt.setNCharacterStream(parameterIndex, reader, length); }
        public void setNClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException { pstmt.setNClob(parameterIndex, reader); }
        public void setNClob(int parameterIndex, java.sql.NClob value) throws java.sql.SQLException { pstmt.setNClob(parameterIndex, value); }
        public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException { pstmt.setNClob(parameterIndex, reader, length); }
        /**
         * Untimed, unlike setString above, so string parameters bound this way do not appear in
         * the log.
         */
        public void setNString(int parameterIndex, String value) throws java.sql.SQLException { pstmt.setNString(parameterIndex, value); }
        public void setPoolable(boolean poolable) throws java.sql.SQLException { pstmt.setPoolable(poolable); }
        /**
         * Untimed pass-through; the RowId goes to the wrapped statement unchanged.
         */
        public void setRowId(int parameterIndex, java.sql.RowId x) throws java.sql.SQLException { pstmt.setRowId(parameterIndex, x); }
        public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws java.sql.SQLException { pstmt.setSQLXML(parameterIndex, x); }
        /**
         * Returns what the wrapped statement yields, so calls made on the unwrapped object go
         * straight to the driver and are never timed.
         */
        public <T> T unwrap(Class<T> iface) throws java.sql.SQLException { return pstmt.unwrap(iface); }
}
