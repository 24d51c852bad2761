/*
 * Copies a JDBC result set into memory and serves forward-only reads from that copy. populate must
 * run first: it walks the source once, records each column's name, type name and type code, fills
 * a case-insensitive name-to-index map, and turns every source row into a Row of typed Cell
 * values. next then moves an iterator over the cached rows. The typed getters take a Cell from the
 * current row by 1-based index, or by name through findColumn, and the Cell converts on read,
 * parsing text when a numeric getter hits a character column. Row keeps the null flag of the last
 * cell read for wasNull, and positioning, updates, streams, LOBs and cursor queries throw
 * UnsupportedOperationException.
 */
package com.selravia.ics.j2ee.db.rac;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cached impl of ResultSet to hold the result-set.
 * 
 */
public class RACCachedResultSet implements ResultSet {

    /**
     * Rows can only be reached by stepping forward with next, so absolute positioning is refused
     * through the shared helper, which throws before the return runs.
     */
    public boolean absolute(int row) throws SQLException {
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#afterLast()
     */
    public void afterLast() throws SQLException {
        // There is no after-last state to move to: the cached rows sit behind a single iterator
        // that only moves forward.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#beforeFirst()
     */
    public void beforeFirst() throws SQLException {
        // Rewinding would need a fresh iterator over rows, which nothing here creates, so this
        // throws and a second pass over the data is not possible.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#cancelRowUpdates()
     */
    public void cancelRowUpdates() throws SQLException {
        // The cache is read-only, so every row-editing call such as this one goes to the
        // unsupported helper.
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#clearWarnings()
     */
    public void clearWarnings() throws SQLException {
        // No warnings are kept here, yet this throws instead of doing nothing, so callers that
        // clear warnings out of habit must not call it on this class.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#close()
     */
    public void close() throws SQLException {
        // no op

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#deleteRow()
     */
    public void deleteRow() throws SQLException {
        // Deleting would change rows while the iterator from populate is walking it, and it is
        // refused like all other edits.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#findColumn(java.lang.String)
     */
    public int findColumn(String columnName) throws SQLException {
        // The map is keyed case-insensitively and holds the 1-based position from populate. When
        // two columns share a name, the later put wins: for columns ID and id, the name "Id" finds
        // 2.
        Integer index = (Integer) columnNameAndIndexMap.get(columnName);
        // An unknown name, or any name before populate has run while the map is still empty, ends
        // here rather than returning a sentinel.
        if (index == null) {
            throw new SQLException("Invalid column name: " + columnName);
        }
        // The stored index is 1-based, matching JDBC, so callers pass it straight to the int
        // getters, which subtract one for the cell array.
        return index.intValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#first()
     */
    public boolean first() throws SQLException {
        // Jumping to the first row is not offered; the first call to next after populate lands on
        // it.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getArray(int)
     */
    public Array getArray(int i) throws SQLException {
        // Array values are never cached, since populate has no branch for ARRAY columns.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getArray(java.lang.String)
     */
    public Array getArray(String colName) throws SQLException {
        // The name overload throws as well, without looking the name up first, so even a valid
        // name gives UnsupportedOperationException.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getAsciiStream(int)
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        // Stream access is not provided; character data is only available as the whole String
        // cached by populate.
        throwUnsupportedException();
        return null;
    }

    /**
     * Shared by every unsupported member. It throws an unchecked exception, so the return
     * statements after each call are never reached but are still required by the compiler.
     */
    private void throwUnsupportedException() {

        // This is an unchecked exception, not a SQLException, so callers that catch only
        // SQLException will not catch it.
        throw new UnsupportedOperationException(
                "This api has not yet been implemented on RACCachedResultSet");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
     */
    public InputStream getAsciiStream(String columnName) throws SQLException {
        // Like the index form, this throws without a column lookup.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(int)
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // bigDecimalValue is filled only for NUMERIC and DECIMAL columns, so for any other type
        // this returns null rather than converting the cached value.
        return this.getCurrentRow().get(columnIndex - 1).getBigDecimalValue();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
     */
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        // A name maps to the index stored by populate, and the lookup ignores case. An unknown
        // name throws SQLException.
        return this.getBigDecimal(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(int,int)
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException {

        // The scale overloads are not served; callers can call setScale on the BigDecimal returned
        // by the one-argument form.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String,int)
     */
    public BigDecimal getBigDecimal(String columnName, int scale)
            throws SQLException {

        // Same as the index form with a scale: rejected before any lookup.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBinaryStream(int)
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // Binary columns are read only as whole arrays through getBytes.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBinaryStream(java.lang.String)
     */
    public InputStream getBinaryStream(String columnName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBlob(int)
     */
    public Blob getBlob(int i) throws SQLException {
        // BLOB columns have no branch in populate, so nothing here could back a Blob.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBlob(java.lang.String)
     */
    public Blob getBlob(String colName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBoolean(int)
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        // For CHAR, VARCHAR and LONGVARCHAR the cell parses its text as an int and any non-zero
        // value is true; for other types it returns boolValue, which populate fills only for BIT
        // and BOOLEAN.
        return this.getCurrentRow().get(columnIndex - 1).isBoolValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String columnName) throws SQLException {
        // Resolves the name through findColumn, so an unknown name gives SQLException before any
        // cell is read.
        return this.getBoolean(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getByte(int)
     */
    public byte getByte(int columnIndex) throws SQLException {
        // Byte reads are refused. TINYINT columns are cached as short values, so getShort or
        // getInt read them.
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getByte(java.lang.String)
     */
    public byte getByte(String columnName) throws SQLException {
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBytes(int)
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        // Returns the cached array itself, not a copy, for BINARY-type columns; for character
        // columns the cell encodes its text instead.
        return this.getCurrentRow().get(columnIndex - 1).getBytesValue();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBytes(java.lang.String)
     */
    public byte[] getBytes(String columnName) throws SQLException {
        // Goes through findColumn, then the index form, so the name lookup and the array fallback
        // both apply.
        return this.getBytes(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getCharacterStream(int)
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        // Text is only kept as a whole String, so Reader access is refused.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
     */
    public Reader getCharacterStream(String columnName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getClob(int)
     */
    public Clob getClob(int i) throws SQLException {
        // CLOB columns are not copied by populate, so there is nothing to wrap.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getClob(java.lang.String)
     */
    public Clob getClob(String colName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getConcurrency()
     */
    public int getConcurrency() throws SQLException {
        // Concurrency mode is not reported, although the object only ever allows reading.
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getCursorName()
     */
    public String getCursorName() throws SQLException {
        // There is no database cursor behind the cached rows to name.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(int)
     */
    public Date getDate(int columnIndex) throws SQLException {
        // dateValue is filled for DATE columns and also for TIMESTAMP columns, where it is made
        // from the timestamp's milliseconds; other types give null.
        return this.getCurrentRow().get(columnIndex - 1).getDateValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(java.lang.String)
     */
    public Date getDate(String columnName) throws SQLException {
        // Resolves the name first, so a misspelled column name gives SQLException, not a null
        // date.
        return this.getDate(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(int,Calendar)
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // Time-zone adjusted reads are refused; only the value cached by populate is returned.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(java.lang.String,Calendar)
     */
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDouble(int)
     */
    public double getDouble(int columnIndex) throws SQLException {
        // On character columns the text is parsed, e.g. "1e3" gives 1000.0; other types use the
        // cached BigDecimal or double as the cell decides.
        return this.getCurrentRow().get(columnIndex - 1).getDoubleValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDouble(java.lang.String)
     */
    public double getDouble(String columnName) throws SQLException {
        // Name lookup via findColumn, then the index form.
        return this.getDouble(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getFetchDirection()
     */
    public int getFetchDirection() throws SQLException {
        // Fetch direction and size have no meaning once every row is already held in memory, so
        // both are refused.
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getFetchSize()
     */
    public int getFetchSize() throws SQLException {
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getFloat(int)
     */
    public float getFloat(int columnIndex) throws SQLException {
        // For REAL and FLOAT columns this gives back exactly the float read in populate, because
        // the widened value narrows back without loss.
        return this.getCurrentRow().get(columnIndex - 1).getFloatValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getFloat(java.lang.String)
     */
    public float getFloat(String columnName) throws SQLException {
        return this.getFloat(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getInt(int)
     */
    public int getInt(int columnIndex) throws SQLException {
        // Integer-family and NUMERIC columns keep their value as a long, and this narrows it: a
        // BIGINT of 4294967297 reads as 1.
        return this.getCurrentRow().get(columnIndex - 1).getIntValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getInt(java.lang.String)
     */
    public int getInt(String columnName) throws SQLException {
        // Same as the index form after findColumn resolves the name.
        return this.getInt(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getLong(int)
     */
    public long getLong(int columnIndex) throws SQLException {
        // For NUMERIC columns the long was taken from the source with getLong during populate,
        // separately from the BigDecimal kept for the same cell.
        return this.getCurrentRow().get(columnIndex - 1).getLongValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getLong(java.lang.String)
     */
    public long getLong(String columnName) throws SQLException {
        return this.getLong(findColumn(columnName));
    }

    /**
     * Set by populate to the source result set's own metadata object, so it stays null until
     * populate runs.
     */
    private ResultSetMetaData resultSetMetaData = null;

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getMetaData()
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // Returns the source's metadata object as populate stored it, or null before populate; no
        // copy of the column list is made.
        return resultSetMetaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int)
     */
    public Object getObject(int columnIndex) throws SQLException {
        // Generic object reads are refused; each value must be read with the getter that matches
        // its cached field.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(java.lang.String)
     */
    public Object getObject(String columnName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int,java.util.Map)
     */
    public Object getObject(int i, Map map) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(java.lang.String,java.util.Map)
     */
    public Object getObject(String colName, Map map) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRef(int)
     */
    public Ref getRef(int i) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRef(java.lang.String)
     */
    public Ref getRef(String colName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRow()
     */
    public int getRow() throws SQLException {
        // Row numbers are not tracked; the iterator keeps no count.
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getShort(int)
     */
    public short getShort(int columnIndex) throws SQLException {
        // TINYINT and SMALLINT columns are cached as short, so this returns them unchanged; wider
        // integers are cut to 16 bits, e.g. 70000 gives 4464.
        return this.getCurrentRow().get(columnIndex - 1).getShortValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getShort(java.lang.String)
     */
    public short getShort(String columnName) throws SQLException {
        // Name lookup first, then the index form.
        return this.getShort(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getStatement()
     */
    public Statement getStatement() throws SQLException {
        // The cache holds no link back to the statement that produced the source rows.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getString(int)
     */
    public String getString(int columnIndex) throws SQLException {
        // strValue is filled only for CHAR, VARCHAR and LONGVARCHAR columns, so other types return
        // null here.
        return this.getCurrentRow().get(columnIndex - 1).getStrValue();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getString(java.lang.String)
     */
    public String getString(String columnName) throws SQLException {
        // Resolves the name through the case-insensitive map, then reads the string at that
        // position.
        return this.getString(findColumn(columnName));

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(int)
     */
    public Time getTime(int columnIndex) throws SQLException {
        // timeValue is filled only for TIME columns; every other type returns null.
        return this.getCurrentRow().get(columnIndex - 1).getTimeValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(java.lang.String)
     */
    public Time getTime(String columnName) throws SQLException {
        // Name lookup, then the index form.
        return this.getTime(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(int,Calendar)
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {

        // Calendar-based reads are refused in every form.
        throwUnsupportedException();
        return null;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(java.lang.String,Calendar)
     */
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(int)
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Non-null for TIMESTAMP columns, and for DATE columns when the source's getTimestamp
        // succeeded during populate.
        return this.getCurrentRow().get(columnIndex - 1).getTimestampValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(java.lang.String)
     */
    public Timestamp getTimestamp(String columnName) throws SQLException {
        // Name lookup, then the index form.
        return this.getTimestamp(findColumn(columnName));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(int,Calendar)
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) {
        // This overload does not declare SQLException, but still throws the unchecked exception
        // from the helper.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(java.lang.String,Calendar)
     */
    public Timestamp getTimestamp(String columnName, Calendar cal)
            throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getType()
     */
    public int getType() throws SQLException {
        // The scroll type is not reported, though the object can only move forward.
        throwUnsupportedException();
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getURL(int)
     */
    public URL getURL(int columnIndex) throws SQLException {
        // URLs are not cached; a DATALINK column has no branch in populate.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getURL(java.lang.String)
     */
    public URL getURL(String columnName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getUnicodeStream(int)
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // The Unicode stream form is refused like the other stream reads.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getWarnings()
     */
    public SQLWarning getWarnings() throws SQLException {
        // No warnings were ever copied from the source, but this throws rather than returning
        // null.
        throwUnsupportedException();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#insertRow()
     */
    public void insertRow() throws SQLException {
        // Inserting is part of the edit family, which the cache does not support.
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isAfterLast()
     */
    public boolean isAfterLast() throws SQLException {
        // Cursor state is not exposed; the only end-of-data signal is next returning false.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isBeforeFirst()
     */
    public boolean isBeforeFirst() throws SQLException {
        // Before the first next, a getter reports the state by throwing "Exhausted Resultset".
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isFirst()
     */
    public boolean isFirst() throws SQLException {
        // There is no row counter to test against, so position checks are refused.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isLast()
     */
    public boolean isLast() throws SQLException {
        // Finding the last row would mean looking ahead in the iterator, which nothing here does.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#last()
     */
    public boolean last() throws SQLException {
        // Moving to the last row is refused; reaching it means calling next until it returns
        // false.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#moveToCurrentRow()
     */
    public void moveToCurrentRow() throws SQLException {
        // There is no insert row, so there is no current row to return to.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#moveToInsertRow()
     */
    public void moveToInsertRow() throws SQLException {
        // The insert row is not supported.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#next()
     */
    public boolean next() throws SQLException {
        // False when populate has not run, since rowIterator is still null, or when every cached
        // row has been returned; an empty source gives false on the first call.
        boolean retVal = (rowIterator != null && rowIterator.hasNext());
        // currentRow changes only on success: after next returns false, the last row stays current
        // and its values can still be read.
        if (retVal) {
            // The raw List and Iterator need the cast; only Row objects are added to rows.
            currentRow = (Row) rowIterator.next();
        }
        return retVal;
    }
    
    
    /**
     * Gate used by every supported getter before it touches a cell.
     */
    private Row getCurrentRow() throws SQLException {
        // null only before the first successful next, since next never clears it afterwards.
        if(currentRow ==null) {
            throw new SQLException("Exhausted Resultset");
        }
        return currentRow;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#previous()
     */
    public boolean previous() throws SQLException {
        // Moving backward is refused; the iterator only goes forward.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#refreshRow()
     */
    public void refreshRow() throws SQLException {
        // The cached rows are a snapshot; nothing can reload a row from the database.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#relative(int)
     */
    public boolean relative(int rows) throws SQLException {
        // Relative moves are refused; use next one row at a time.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#rowDeleted()
     */
    public boolean rowDeleted() throws SQLException {
        // No edit tracking exists for cached rows.
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#rowInserted()
     */
    public boolean rowInserted() throws SQLException {
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#rowUpdated()
     */
    public boolean rowUpdated() throws SQLException {
        throwUnsupportedException();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#setFetchDirection(int)
     */
    public void setFetchDirection(int direction) throws SQLException {
        // Fetch hints are refused, since all rows were fetched when populate ran.
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#setFetchSize(int)
     */
    public void setFetchSize(int rows) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateArray(int,java.sql.Array)
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {

        // Every update method, this one and those below, throws, which keeps the cached rows
        // unchanged after populate.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateArray(java.lang.String,java.sql.Array)
     */
    public void updateArray(String columnName, Array x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(int,java.io.InputStream,int)
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.sql.ResultSet#updateAsciiStream(java.lang.String,java.io.InputStream
     * ,int)
     */
    public void updateAsciiStream(String columnName, InputStream x, int length)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBigDecimal(int,java.math.BigDecimal)
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBigDecimal(java.lang.String,java.math.
     * BigDecimal)
     */
    public void updateBigDecimal(String columnName, BigDecimal x)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(int,java.io.InputStream,int)
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String,java.io.
     * InputStream,int)
     */
    public void updateBinaryStream(String columnName, InputStream x, int length)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(int,java.sql.Blob)
     */
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(java.lang.String,java.sql.Blob)
     */
    public void updateBlob(String columnName, Blob x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBoolean(int,boolean)
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // Edits to typed values are refused like the rest; Cell setters are reached only from
        // populate.
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBoolean(java.lang.String,boolean)
     */
    public void updateBoolean(String columnName, boolean x) throws SQLException {

        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateByte(int,byte)
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateByte(java.lang.String,byte)
     */
    public void updateByte(String columnName, byte x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBytes(int,byte[])
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBytes(java.lang.String,byte[])
     */
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(int,java.io.Reader,int)
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length)
            throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.sql.ResultSet#updateCharacterStream(java.lang.String,java.io.Reader
     * ,int)
     */
    public void updateCharacterStream(String columnName, Reader reader,
            int length) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(int,java.sql.Clob)
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(java.lang.String,java.sql.Clob)
     */
    public void updateClob(String columnName, Clob x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDate(int,java.sql.Date)
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDate(java.lang.String,java.sql.Date)
     */
    public void updateDate(String columnName, Date x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDouble(int,double)
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDouble(java.lang.String,double)
     */
    public void updateDouble(String columnName, double x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateFloat(int,float)
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateFloat(java.lang.String,float)
     */
    public void updateFloat(String columnName, float x) throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateInt(int,int)
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
        // Refused, so longValue in a cell is never changed after populate.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateInt(java.lang.String,int)
     */
    public void updateInt(String columnName, int x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateLong(int,long)
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateLong(java.lang.String,long)
     */
    public void updateLong(String columnName, long x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNull(int)
     */
    public void updateNull(int columnIndex) throws SQLException {
        // Refused; the null flags set during populate cannot be altered.
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNull(java.lang.String)
     */
    public void updateNull(String columnName) throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(int,java.lang.Object)
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(java.lang.String,java.lang.Object)
     */
    public void updateObject(String columnName, Object x) throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(int,java.lang.Object,int)
     */
    public void updateObject(int columnIndex, Object x, int scale)
            throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(java.lang.String,java.lang.Object,int)
     */
    public void updateObject(String columnName, Object x, int scale)
            throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRef(int,java.sql.Ref)
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRef(java.lang.String,java.sql.Ref)
     */
    public void updateRef(String columnName, Ref x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRow()
     */
    public void updateRow() throws SQLException {

        // Even committing pending edits is refused, since no edit can be made.
        throwUnsupportedException();

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateShort(int,short)
     */
    public void updateShort(int columnIndex, short x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateShort(java.lang.String,short)
     */
    public void updateShort(String columnName, short x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateString(int,java.lang.String)
     */
    public void updateString(int columnIndex, String x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateString(java.lang.String,java.lang.String)
     */
    public void updateString(String columnName, String x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTime(int,java.sql.Time)
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
        // Refused like the other updates.
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTime(java.lang.String,java.sql.Time)
     */
    public void updateTime(String columnName, Time x) throws SQLException {

        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTimestamp(int,java.sql.Timestamp)
     */
    public void updateTimestamp(int columnIndex, Timestamp x)
            throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTimestamp(java.lang.String,java.sql.Timestamp)
     */
    public void updateTimestamp(String columnName, Timestamp x)
            throws SQLException {
        throwUnsupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#wasNull()
     */
    public boolean wasNull() throws SQLException {
        // Without a current row, either before populate or before the first next, this reports
        // false instead of throwing.
        if (currentRow == null)
            return false;
        // The flag belongs to the current row and reflects only the last cell read from it; right
        // after next moves to a new row it is false until a getter runs.
        return currentRow.wasNull;
    }

    // Internal variables holding the data
    private List columnMeta = new ArrayList();

    /**
     * One Row per source row, in the order the source returned them.
     */
    private List rows = new ArrayList();

    /**
     * Created once at the end of populate and consumed by next; it is what limits reading to a
     * single forward pass.
     */
    private Iterator rowIterator = null;

    /**
     * Set only by next.
     */
    private Row currentRow;

    /**
     * Package-visible, and ordered with String.CASE_INSENSITIVE_ORDER so lookups ignore case; keys
     * are source column names, values their 1-based positions.
     */
    Map columnNameAndIndexMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    /**
     * Populates the rs with the data.
     */
    public void populate(ResultSet rsOrig) throws SQLException {
        // The source metadata is stored as is and later handed out by getMetaData. Call populate
        // once, before next; it reads the source to its end and leaves it open, so closing it is
        // up to the caller.
        resultSetMetaData = rsOrig.getMetaData();
        // A source with zero columns gives empty Rows, and every indexed getter then fails on the
        // array access.
        int columnCount = resultSetMetaData.getColumnCount();

        // JDBC column positions start at 1, so the loop runs 1 to columnCount inclusive.
        for (int i = 1; i <= columnCount; i++) {

            String columnName = resultSetMetaData.getColumnName(i);
            String columnTypeName = resultSetMetaData.getColumnTypeName(i);
            int columnType = resultSetMetaData.getColumnType(i);
            // The Column keeps the type code that later picks which Cell field to fill, and which
            // conversions its getters use.
            Column column = new Column(columnName, columnTypeName, columnType, i);
            columnMeta.add(column);

            // Registers the name for findColumn; a repeated name, in any case mix, replaces the
            // earlier entry with this position.
            columnNameAndIndexMap.put(columnName, new Integer(i));
        }

        // Each step of the source creates a new Row, so the cache holds every row the source
        // yields.
        while (rsOrig.next()) {
            // Rows are fixed-size arrays sized to the column count; one add per column fills them
            // exactly.
            Row row = new Row(columnMeta.size());

            int columnMetaSize = columnMeta.size();
            for (int i = 1; i <= columnMetaSize; i++) {
                Column column = (Column) columnMeta.get(i - 1);
                int columnType = column.getColumnType();

                // The cell remembers the type so its getters know whether to parse text.
                Cell cell = new Cell(columnType);
                // Only these three character types store text; other getters on such a cell parse
                // that text.
                if (columnType == Types.CHAR || columnType == Types.VARCHAR
                        || columnType == Types.LONGVARCHAR) {
                    cell.setStrValue(rsOrig.getString(i));
                } else if (column.getColumnType() == Types.BIT
                        || column.getColumnType() == Types.BOOLEAN) {
                    // BIT and BOOLEAN are the only types that fill boolValue.
                    cell.setBoolValue(rsOrig.getBoolean(i));
                } else if (column.getColumnType() == Types.TINYINT
                        || column.getColumnType() == Types.SMALLINT) {
                    // TINYINT and SMALLINT are read through getShort and widened into the cell's
                    // long field.
                    cell.setShortValue(rsOrig.getShort(i));
                } else if (column.getColumnType() == Types.INTEGER) {
                    cell.setIntValue(rsOrig.getInt(i));
                } else if (column.getColumnType() == Types.BIGINT) {
                    cell.setLongValue(rsOrig.getLong(i));
                } else if (column.getColumnType() == Types.NUMERIC) {
                    // NUMERIC keeps both forms: the long feeds getInt, getLong and getShort, while
                    // the BigDecimal feeds getBigDecimal, getDouble and getFloat.
                    cell.setLongValue(rsOrig.getLong(i));
                    cell.setBigDecimalValue(rsOrig.getBigDecimal(i));
                } else if (column.getColumnType() == Types.REAL) {
                    // REAL is read as float and stored widened in the double field.
                    cell.setFloatValue(rsOrig.getFloat(i));
                } else if (column.getColumnType() == Types.DOUBLE) {
                    cell.setDoubleValue(rsOrig.getDouble(i));
                } else if (column.getColumnType() == Types.FLOAT) {
                    // FLOAT, like REAL, goes through getFloat, so it carries float precision in
                    // the cache.
                    cell.setFloatValue(rsOrig.getFloat(i));
                } else if (column.getColumnType() == Types.DECIMAL) {
                    // DECIMAL stores only the BigDecimal, so getLong, getInt and getShort on a
                    // DECIMAL column read a long field that was never set.
                    cell.setBigDecimalValue(rsOrig.getBigDecimal(i));
                } else if (column.getColumnType() == Types.TIME) {
                    cell.setTimeValue(rsOrig.getTime(i));
                } else if (column.getColumnType() == Types.TIMESTAMP) {
                    cell.setTimestampValue(rsOrig.getTimestamp(i));
                } else if (column.getColumnType() == Types.DATE) {
                    // DATE gets its own setter, which tries getTimestamp before getDate and so may
                    // also fill timestampValue.
                    cell.setDateValue(rsOrig, i);
                } else if (column.getColumnType() == Types.BINARY
                        || column.getColumnType() == Types.VARBINARY
                        || column.getColumnType() == Types.LONGVARBINARY) {
                    // Any other type code, such as CLOB or OTHER, matches none of these branches
                    // and leaves the cell's value fields at their defaults.
                    cell.setBytesValue(rsOrig.getBytes(i));
                }
                // Read right after the getter above so the flag belongs to this column; for DATE
                // it reflects whichever of getTimestamp or getDate ran last.
                cell.wasNull = rsOrig.wasNull();

                // Cells are added in column order, so cell k-1 holds column k.
                row.add(cell);
            }

            rows.add(row);

        }
        // The iterator is taken only after all rows are added, so next never sees a partly built
        // list.
        rowIterator = rows.iterator();
    }

    /**
     * Fixed array of Cells for one source row, plus a null flag from the last cell read.
     */
    private static final class Row implements Serializable {

        /**
         * Sized once by the constructor and never grown.
         */
        private Cell[] cells = null;

        /**
         * Next free slot for add; it reaches cells.length once every column is stored, and a
         * further add would overflow the array.
         */
        int index = 0;

        public Row(int i) {
            cells = new Cell[i];
        }

        /**
         * No-argument constructor kept private and marked unused; it leaves cells null, so no row
         * built with it can be read.
         */
        @SuppressWarnings("unused")
		private Row() {
            // no op
        }

        /**
         * Post-increment writes slot 0 first, then 1, matching the 0-based reads in get.
         */
        void add(Cell cell) {
            cells[index++] = cell;
        }

        /**
         * Per-row, so moving to a new row starts at false.
         */
        boolean wasNull = false;

        /**
         * index is 0-based; callers pass the JDBC position minus one, and a value out of range,
         * e.g. getInt(0) giving -1, throws ArrayIndexOutOfBoundsException, not SQLException.
         */
        Cell get(int index) {
            Cell retVal = cells[index];
            // Copying the flag on every read is what lets wasNull report the most recently read
            // column.
            wasNull = retVal.wasNull;
            return retVal;
        }
    }

    /**
     * Per-column description built in populate; only the type code is read back by the shown code.
     */
    private static final class Column implements Serializable {

        String columnName;

        String columnTypeName;

        int columnType;

        int index;

        /**
         * index is the 1-based JDBC position of the column.
         */
        Column(String columnName, String columnTypeName, int columnType, int index) {
            this.columnName = columnName;
            this.columnTypeName = columnTypeName;
            this.columnType = columnType;
            this.index = index;
        }

        public String getColumnName() {
            return columnName;
        }

        public int getColumnType() {
            return columnType;
        }

        public String getColumnTypeName() {
            return columnTypeName;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Text is for display only; nothing here parses it back.
         */
        public String toString() {
            return " columnName: " + columnName + " columnTypeName: "
                    + columnTypeName + " columnType: " + columnType + " index: "
                    + index;
        }
    }

    /**
     * One cached value. Only the field that matches the column type is filled, and the getters
     * convert or fall back between fields on read.
     */
    private static final class Cell implements Serializable {

        /**
         * Set only for character columns; the numeric and boolean getters parse it for those
         * types.
         */
        String strValue;

        boolean boolValue;

        /**
         * Shared by the short, int, long, byte and NUMERIC paths; getters narrow it with casts.
         */
        long longValue;

        /**
         * Shared by DOUBLE and by the widened REAL and FLOAT values.
         */
        double doubleValue;

        /**
         * Filled only for NUMERIC and DECIMAL columns; getDouble and getFloat prefer it when
         * present.
         */
        BigDecimal bigDecimalValue;

        byte[] bytesValue;

        Date dateValue;

        Time timeValue;

        Timestamp timestampValue;

        /**
         * Copied from the source's wasNull during populate and then onto the Row whenever the cell
         * is read.
         */
        boolean wasNull = false;

        /**
         * JDBC type code from java.sql.Types, fixed when the cell is created.
         */
        int columnType;

        Cell(int columnType) {
            this.columnType = columnType;
        }

        /**
         * Sets the same flag that populate assigns directly.
         */
        public void setWasNull(boolean b) {
            wasNull = b;
        }

        /**
         * @return Returns the bigDecimalValue.
         */
        public BigDecimal getBigDecimalValue() {
            return bigDecimalValue;
        }

        /**
         * @param bigDecimalValue
         *            The bigDecimalValue to set.
         */
        public void setBigDecimalValue(BigDecimal bigDecimalValue) {
            this.bigDecimalValue = bigDecimalValue;
        }

        /**
         * @return Returns the boolValue.
         */
        public boolean isBoolValue() throws SQLException {
            // Character cells become booleans through the int parse: "1" or "-3" is true, "0" is
            // false, and text such as "abc" ends in SQLException.
            if (isCharDataType()) {
                // Any parse failure surfaces as the SQLException built by getIntValue.
                int nVal = getIntValue();
                if (nVal != 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return boolValue;
        }

        /**
         * The same three types that populate stores as text, so this test and the populate branch
         * must list the same codes.
         */
        private boolean isCharDataType() {
            return columnType == Types.CHAR || columnType == Types.VARCHAR
                    || columnType == Types.LONGVARCHAR;
        }

        /**
         * @param boolValue
         *            The boolValue to set.
         */
        public void setBoolValue(boolean boolValue) {
            this.boolValue = boolValue;
        }

        /**
         * @return Returns the bytesValue.
         */
        public byte[] getBytesValue() {
            // Binary columns return their stored array; character columns fall back to their text.
            if (bytesValue != null) {
                return bytesValue;
            } else if (strValue != null) {
                // String.getBytes with no argument uses the platform default charset, so the bytes
                // for non-ASCII text depend on the JVM's settings.
                return strValue.getBytes();
            } else {
                return null;
            }
        }

        /**
         * @param bytesValue
         *            The bytesValue to set.
         */
        public void setBytesValue(byte[] bytesValue) {
            this.bytesValue = bytesValue;
        }

        /**
         * @return Returns the byteValue.
         */
        public byte getByteValue() {
            // Narrows the long to 8 bits, e.g. 300 gives 44.
            return (byte) longValue;
        }

        /**
         * @param byteValue
         *            The byteValue to set.
         */
        public void setByteValue(byte byteValue) {
            // Widens into the shared long field, the same one used by the int and short setters.
            this.longValue = byteValue;
        }

        /**
         * @return Returns the dateValue.
         */
        public Date getDateValue() {
            // For TIMESTAMP cells this is derived from the timestamp and keeps its time of day,
            // since the java.sql.Date constructor does not clear it.
            return dateValue;
        }

        /**
         * Tries the richer read first so a DATE column whose driver carries time of day keeps it
         * in timestampValue as well.
         */
        public void setDateValue(ResultSet rs, int index) {
            Timestamp ts = null;
            Date dt = null;
            try {
                // A SQL NULL makes this return null without throwing, and then getDate is not
                // tried, so both fields stay null.
                ts = rs.getTimestamp(index);
            } catch (SQLException e) {
                try {
                    // Reached only when getTimestamp threw; if getDate also throws, the cell keeps
                    // no date at all and the error is dropped.
                    dt = rs.getDate(index);
                } catch (SQLException e1) {
                    // no op
                }
            }
            // A non-null timestamp fills both fields, so getTimestamp and getDate both work on
            // this DATE cell.
            if (ts != null) {
                timestampValue = ts;
                // Built from the same milliseconds, so the date includes the timestamp's time of
                // day.
                dateValue = new Date(ts.getTime());
            } else if (dt != null) {
                dateValue = dt;
            }
        }

        /**
         * @return Returns the doubleValue.
         */
        public double getDoubleValue() throws SQLException {
            // Character cells parse their text; Double.parseDouble accepts forms such as "1e3" and
            // trims surrounding blanks.
            if (isCharDataType()) {
                double dVal = 0;
                try {
                    // Text that is not a number, e.g. "12a", goes to the helper, which rethrows as
                    // SQLException.
                    dVal = Double.parseDouble(strValue);
                } catch (NumberFormatException ex) {
                    throwDatatypeConversionSQLEx("String", "Double", ex);
                }
                return dVal;
            } else {
                // Only DOUBLE, REAL and FLOAT columns fill doubleValue; NUMERIC and DECIMAL
                // columns convert their BigDecimal. A REAL value read back
                // here is the widened float, e.g. 0.1f gives 0.10000000149011612.
                if (bigDecimalValue != null) {
                    return bigDecimalValue.doubleValue();
                }
                return doubleValue;
            }
        }

        /**
         * Always throws; callers still return a local after it only because the compiler cannot
         * see that.
         */
        private void throwDatatypeConversionSQLEx(String fromType,
                String toType, NumberFormatException ex) throws SQLException {
            // The message names both types and appends the NumberFormatException's text, e.g.
            // "...from String type to Integer type. java.lang.NumberFormatException: For input
            // string: \"12a\"".
            throw new SQLException("Unable to convert database value from "
                    + fromType + " type to " + toType + " type. " + ex);
        }

        /**
         * @param doubleValue
         *            The doubleValue to set.
         */
        public void setDoubleValue(double doubleValue) {
            // Used only for DOUBLE columns; REAL and FLOAT arrive through setFloatValue.
            this.doubleValue = doubleValue;
        }

        /**
         * @return Returns the floatValue.
         */
        public float getFloatValue() throws SQLException {
            // Same pattern as getDoubleValue, but parsed at float precision: "0.1" gives 0.1f.
            if (isCharDataType()) {
                float fVal = 0;
                try {
                    // Float.parseFloat trims blanks, and text that does not parse becomes
                    // SQLException through the helper.
                    fVal = Float.parseFloat(strValue);
                } catch (NumberFormatException ex) {
                    throwDatatypeConversionSQLEx("String", "Float", ex);
                }
                return fVal;
            }
            // NUMERIC and DECIMAL cells convert their BigDecimal, e.g. 123.456 gives 123.456f.
            if (bigDecimalValue != null) {
                return bigDecimalValue.floatValue();
            }
            // For REAL and FLOAT the double holds a widened float, so this cast returns the
            // original value exactly; for DOUBLE it rounds to the nearest float.
            return (float) doubleValue;
        }

        /**
         * @param floatValue
         *            The floatValue to set.
         */
        public void setFloatValue(float floatValue) {
            // No separate float field exists: the value is widened into doubleValue, so 0.1f is
            // stored as 0.10000000149011612.
            this.doubleValue = floatValue;

        }

        /**
         * @return Returns the intValue.
         */
        public int getIntValue() throws SQLException {
            // Character cells parse their text as a decimal integer, and the text must not carry
            // surrounding blanks.
            if (isCharDataType()) {
                int nVal = 0;
                try {
                    // Values outside the int range, e.g. "3000000000", fail to parse and become
                    // SQLException.
                    nVal = Integer.parseInt(strValue);
                } catch (NumberFormatException ex) {
                    throwDatatypeConversionSQLEx("String", "Integer", ex);
                }
                return nVal;
            }
            // Plain narrowing: 4294967297 becomes 1, since only the low 32 bits remain.
            return (int) longValue;
        }

        /**
         * @param intValue
         *            The intValue to set.
         */
        public void setIntValue(int intValue) {
            // Widens into the shared long field.
            this.longValue = intValue;
        }

        /**
         * @return Returns the longValue.
         */
        public long getLongValue() throws SQLException {
            // Character cells parse with Long.parseLong; other types return the stored long
            // unchanged.
            if (isCharDataType()) {
                long lVal = 0;
                try {
                    // Overflow beyond the long range, or any non-digit text, becomes SQLException
                    // through the helper.
                    lVal = Long.parseLong(strValue);
                } catch (NumberFormatException ex) {
                    throwDatatypeConversionSQLEx("String", "Long", ex);
                }
                return lVal;
            }

            // Holds the short, int, long or NUMERIC value stored by populate.
            return longValue;
        }

        /**
         * @param longValue
         *            The longValue to set.
         */
        public void setLongValue(long longValue) {
            this.longValue = longValue;
        }

        /**
         * @return Returns the shortValue.
         */
        public short getShortValue() throws SQLException {
            // Character cells parse as a short; the allowed range is -32768 to 32767.
            if (isCharDataType()) {
                short iVal = 0;
                try {
                    // "40000" is out of range, so it fails and becomes SQLException.
                    iVal = Short.parseShort(strValue);
                } catch (NumberFormatException ex) {
                    throwDatatypeConversionSQLEx("String", "Short", ex);
                }
                return iVal;
            }
            // Narrowing keeps the low 16 bits: 70000 becomes 4464.
            return (short) longValue;
        }

        /**
         * @param shortValue
         *            The shortValue to set.
         */
        public void setShortValue(short shortValue) {
            // Widens into the shared long field.
            this.longValue = shortValue;
        }

        /**
         * @return Returns the strValue.
         */
        public String getStrValue() {
            // No conversion from other types is done; non-character cells return null.
            return strValue;
        }

        /**
         * @param strValue
         *            The strValue to set.
         */
        public void setStrValue(String strValue) {
            // Stores the text as given, including null for a SQL NULL.
            this.strValue = strValue;
        }

        /**
         * @return Returns the timestampValue.
         */
        public Timestamp getTimestampValue() {
            // Filled for TIMESTAMP cells and for DATE cells whose source getTimestamp call
            // succeeded.
            return timestampValue;
        }

        /**
         * @param timestampValue
         *            The timestampValue to set.
         */
        public void setTimestampValue(Timestamp timestampValue) {
            this.timestampValue = timestampValue;
            // A null timestamp leaves dateValue as it was, which for a fresh cell is null.
            if (timestampValue != null) {
                // Keeps getDate usable on TIMESTAMP columns, with the same milliseconds as the
                // timestamp.
                this.dateValue = new Date(timestampValue.getTime());
            }
        }

        /**
         * @return Returns the timeValue.
         */
        public Time getTimeValue() {
            // Only TIME columns fill this field.
            return timeValue;
        }

        /**
         * @param timeValue
         *            The timeValue to set.
         */
        public void setTimeValue(Time timeValue) {
            // Stored as given; no date part is derived.
            this.timeValue = timeValue;
        }
    }

    // JDBC 4.0/4.1 methods: not implemented on the cache.
    public int getHoldability() throws SQLException { throwUnsupportedException(); return -1; }
    /**
     * National-character and other newer JDBC reads all throw through the shared helper.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throwUnsupportedException(); return null; }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throwUnsupportedException(); return null; }
    public java.sql.NClob getNClob(int columnIndex) throws SQLException { throwUnsupportedException(); return null; }
    public java.sql.NClob getNClob(String columnLabel) throws SQLException { throwUnsupportedException(); return null; }
    public String getNString(int columnIndex) throws SQLException { throwUnsupportedException(); return null; }
    public String getNString(String columnLabel) throws SQLException { throwUnsupportedException(); return null; }
    /**
     * The typed getObject forms are refused like the untyped ones.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throwUnsupportedException(); return null; }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throwUnsupportedException(); return null; }
    public java.sql.RowId getRowId(int columnIndex) throws SQLException { throwUnsupportedException(); return null; }
    public java.sql.RowId getRowId(String columnLabel) throws SQLException { throwUnsupportedException(); return null; }
    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException { throwUnsupportedException(); return null; }
    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException { throwUnsupportedException(); return null; }
    /**
     * The object keeps no closed state, since close does nothing, and even this check throws.
     */
    public boolean isClosed() throws SQLException { throwUnsupportedException(); return false; }
    /**
     * Wrapper queries are refused too, so callers cannot unwrap this object through JDBC.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throwUnsupportedException(); return false; }
    public <T> T unwrap(Class<T> iface) throws SQLException { throwUnsupportedException(); return null; }
    /**
     * The stream and LOB update overloads from below to the end all throw, like the older update
     * methods.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throwUnsupportedException(); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throwUnsupportedException(); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throwUnsupportedException(); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throwUnsupportedException(); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throwUnsupportedException(); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throwUnsupportedException(); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throwUnsupportedException(); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throwUnsupportedException(); }
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throwUnsupportedException(); }
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throwUnsupportedException(); }
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throwUnsupportedException(); }
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throwUnsupportedException(); }
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateNClob(int columnIndex, java.sql.NClob value) throws SQLException { throwUnsupportedException(); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { throwUnsupportedException(); }
    public void updateNClob(String columnLabel, java.sql.NClob value) throws SQLException { throwUnsupportedException(); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throwUnsupportedException(); }
    /**
     * National-string updates are refused as well.
     */
    public void updateNString(int columnIndex, String value) throws SQLException { throwUnsupportedException(); }
    public void updateNString(String columnLabel, String value) throws SQLException { throwUnsupportedException(); }
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { throwUnsupportedException(); }
    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException { throwUnsupportedException(); }
    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException { throwUnsupportedException(); }
    /**
     * Last of the refused updates; no update path writes to a Cell.
     */
    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException { throwUnsupportedException(); }
}
