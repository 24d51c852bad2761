/*
 * Forwards every ResultSet call unchanged to a wrapped driver result set, so cursor movement,
 * getters, updates, warnings and closing all act on that one object. Its only behaviour of its own
 * is getStatement, which answers the statement given at construction instead of asking the wrapped
 * set. The constructor fixes both references and nothing changes them, so a wrapper always stands
 * for one query's result.
 */
package com.selravia.ics.j2ee.db.rac;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

// ##################################################################################################################
//
// Real Application Clustering (RAC) aware JDBC ResultSet class, returned by RACStatement.executeQuery and
// RACPreparedStatement.executeQuery. It wraps the live JDBC ResultSet of the query and hands every call on to
// it; getStatement() answers the JDBC Statement that ran the query.
//
// ##################################################################################################################
//
public class RACResultSet implements ResultSet {
	/**
	 * The driver's result set that every method forwards to. The constructor does not check it, so
	 * a null here makes every call except getStatement fail with a NullPointerException.
	 */
	private ResultSet rs = null;
	/**
	 * Only getStatement reads this. Closing this wrapper closes the wrapped result set alone and
	 * leaves this statement open, so its owner must still close it.
	 */
	private Statement stmt = null;
	//
	// Constructors
	//
	/**
	 * @param rs the JDBC ResultSet of the query
	 * @param stmt the JDBC Statement that ran the query
	 */
	public RACResultSet(ResultSet rs,Statement stmt) {
		// Both arguments are kept as given, with no check and no cursor move, so the wrapper
		// starts wherever the passed result set's cursor already is.
		this.rs = rs;
		this.stmt = stmt;
	}
	//
	public Statement getStatement() throws SQLException {
		// Returns the constructor argument rather than rs.getStatement(), so a caller gets the
		// same statement object that created this wrapper, or null if null was passed.
		return this.stmt;
	}
	//
	// Target Method Overrides
	//
	public boolean absolute(int row) throws SQLException { return this.rs.absolute(row); }
	/**
	 * Moves the cursor after the last row; like the other scrolling calls it needs a scrollable
	 * result set, which depends on how the statement was created.
	 */
	public void afterLast() throws SQLException { this.rs.afterLast(); }
	/**
	 * After this, next moves to the first row again, which lets a scrollable set be read a second
	 * time.
	 */
	public void beforeFirst() throws SQLException { this.rs.beforeFirst(); }
	/**
	 * Discards the update calls made on the current row since the last updateRow; it has no effect
	 * once updateRow has run.
	 */
	public void cancelRowUpdates() throws SQLException { this.rs.cancelRowUpdates(); }
	/**
	 * After this, getWarnings answers null until the driver reports a new warning.
	 */
	public void clearWarnings() throws SQLException { this.rs.clearWarnings(); }
	/**
	 * Releases only the wrapped result set; calls made afterwards throw SQLException, except
	 * isClosed and a repeated close.
	 */
	public void close() throws SQLException { this.rs.close(); }
	/**
	 * Removes the current row from the result set and from the database; it throws while the
	 * cursor is on the insert row.
	 */
	public void deleteRow() throws SQLException { this.rs.deleteRow(); }
	/**
	 * Maps a label to its 1-based column index; when labels repeat, the first matching column is
	 * used.
	 */
	public int findColumn(String columnLabel) throws SQLException { return this.rs.findColumn(columnLabel); }
	public boolean first() throws SQLException { return this.rs.first(); }
	public Array getArray(int columnIndex) throws SQLException { return this.rs.getArray(columnIndex); }
	public Array getArray(String columnLabel) throws SQLException { return this.rs.getArray(columnLabel); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { return this.rs.getAsciiStream(columnIndex); }
	public InputStream getAsciiStream(String columnLabel) throws SQLException { return this.rs.getAsciiStream(columnLabel); }
	/**
	 * SQL NULL gives null here, unlike the primitive getters, which give zero or false.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return this.rs.getBigDecimal(columnIndex); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return this.rs.getBigDecimal(columnLabel); }
	/**
	 * The scale overloads are deprecated in JDBC; they still forward, so the driver's rounding
	 * applies.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return this.rs.getBigDecimal(columnIndex, scale); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return this.rs.getBigDecimal(columnLabel, scale); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException { return this.rs.getBinaryStream(columnIndex); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException { return this.rs.getBinaryStream(columnLabel); }
	public Blob getBlob(int columnIndex) throws SQLException { return this.rs.getBlob(columnIndex); }
	public Blob getBlob(String columnLabel) throws SQLException { return this.rs.getBlob(columnLabel); }
	/**
	 * For SQL NULL this answers false, so wasNull is the only way to tell NULL apart from a stored
	 * false.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException { return this.rs.getBoolean(columnIndex); }
	public boolean getBoolean(String columnLabel) throws SQLException { return this.rs.getBoolean(columnLabel); }
	public byte getByte(int columnIndex) throws SQLException { return this.rs.getByte(columnIndex); }
	public byte getByte(String columnLabel) throws SQLException { return this.rs.getByte(columnLabel); }
	/**
	 * SQL NULL gives null; otherwise the array holds the column's raw bytes as the driver returns
	 * them.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException { return this.rs.getBytes(columnIndex); }
	public byte[] getBytes(String columnLabel) throws SQLException { return this.rs.getBytes(columnLabel); }
	/**
	 * A stream obtained here is valid only until the next getter on this row or the next cursor
	 * move, because JDBC lets drivers reuse it.
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException { return this.rs.getCharacterStream(columnIndex); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { return this.rs.getCharacterStream(columnLabel); }
	public Clob getClob(int columnIndex) throws SQLException { return this.rs.getClob(columnIndex); }
	public Clob getClob(String columnLabel) throws SQLException { return this.rs.getClob(columnLabel); }
	/**
	 * Answers CONCUR_READ_ONLY or CONCUR_UPDATABLE for the wrapped set; the update methods below
	 * throw on a read-only set.
	 */
	public int getConcurrency() throws SQLException { return this.rs.getConcurrency(); }
	public String getCursorName() throws SQLException { return this.rs.getCursorName(); }
	public Date getDate(int columnIndex) throws SQLException { return this.rs.getDate(columnIndex); }
	public Date getDate(String columnLabel) throws SQLException { return this.rs.getDate(columnLabel); }
	/**
	 * The calendar supplies the time zone used to build the millisecond value when the database
	 * value carries none.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { return this.rs.getDate(columnIndex, cal); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return this.rs.getDate(columnLabel, cal); }
	public double getDouble(int columnIndex) throws SQLException { return this.rs.getDouble(columnIndex); }
	public double getDouble(String columnLabel) throws SQLException { return this.rs.getDouble(columnLabel); }
	public int getFetchDirection() throws SQLException { return this.rs.getFetchDirection(); }
	/**
	 * The fetch size is only a hint to the driver; 0 means the driver chooses.
	 */
	public int getFetchSize() throws SQLException { return this.rs.getFetchSize(); }
	public float getFloat(int columnIndex) throws SQLException { return this.rs.getFloat(columnIndex); }
	public float getFloat(String columnLabel) throws SQLException { return this.rs.getFloat(columnLabel); }
	public int getHoldability() throws SQLException { return this.rs.getHoldability(); }
	/**
	 * SQL NULL gives 0, so call wasNull right after this to tell NULL apart from a stored zero.
	 */
	public int getInt(int columnIndex) throws SQLException { return this.rs.getInt(columnIndex); }
	public int getInt(String columnLabel) throws SQLException { return this.rs.getInt(columnLabel); }
	public long getLong(int columnIndex) throws SQLException { return this.rs.getLong(columnIndex); }
	public long getLong(String columnLabel) throws SQLException { return this.rs.getLong(columnLabel); }
	/**
	 * Describes the wrapped set's columns, which are also this wrapper's columns, since nothing is
	 * added or hidden.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return this.rs.getMetaData(); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return this.rs.getNCharacterStream(columnIndex); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return this.rs.getNCharacterStream(columnLabel); }
	public NClob getNClob(int columnIndex) throws SQLException { return this.rs.getNClob(columnIndex); }
	public NClob getNClob(String columnLabel) throws SQLException { return this.rs.getNClob(columnLabel); }
	public String getNString(int columnIndex) throws SQLException { return this.rs.getNString(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return this.rs.getNString(columnLabel); }
	/**
	 * The Java type of the result follows the driver's mapping of the column's SQL type.
	 */
	public Object getObject(int columnIndex) throws SQLException { return this.rs.getObject(columnIndex); }
	public Object getObject(String columnLabel) throws SQLException { return this.rs.getObject(columnLabel); }
	/**
	 * Converts the value to the requested class and throws SQLException when the driver cannot do
	 * the conversion.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return this.rs.getObject(columnIndex, type); }
	public Object getObject(int columnIndex, Map<String,Class<?>> map) throws SQLException { return this.rs.getObject(columnIndex, map); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return this.rs.getObject(columnLabel, type); }
	public Object getObject(String columnLabel, Map<String,Class<?>> map) throws SQLException { return this.rs.getObject(columnLabel, map); }
	public Ref getRef(int columnIndex) throws SQLException { return this.rs.getRef(columnIndex); }
	public Ref getRef(String columnLabel) throws SQLException { return this.rs.getRef(columnLabel); }
	/**
	 * Answers 0 when there is no current row, for example before the first row or after the last
	 * one.
	 */
	public int getRow() throws SQLException { return this.rs.getRow(); }
	public RowId getRowId(int columnIndex) throws SQLException { return this.rs.getRowId(columnIndex); }
	public RowId getRowId(String columnLabel) throws SQLException { return this.rs.getRowId(columnLabel); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { return this.rs.getSQLXML(columnIndex); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { return this.rs.getSQLXML(columnLabel); }
	public short getShort(int columnIndex) throws SQLException { return this.rs.getShort(columnIndex); }
	public short getShort(String columnLabel) throws SQLException { return this.rs.getShort(columnLabel); }
	/**
	 * SQL NULL gives null here, so strings need no wasNull check.
	 */
	public String getString(int columnIndex) throws SQLException { return this.rs.getString(columnIndex); }
	public String getString(String columnLabel) throws SQLException { return this.rs.getString(columnLabel); }
	public Time getTime(int columnIndex) throws SQLException { return this.rs.getTime(columnIndex); }
	public Time getTime(String columnLabel) throws SQLException { return this.rs.getTime(columnLabel); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { return this.rs.getTime(columnIndex, cal); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return this.rs.getTime(columnLabel, cal); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { return this.rs.getTimestamp(columnIndex); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return this.rs.getTimestamp(columnLabel); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return this.rs.getTimestamp(columnIndex, cal); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return this.rs.getTimestamp(columnLabel, cal); }
	/**
	 * Answers TYPE_FORWARD_ONLY or a scrollable type; the scrolling calls throw on a forward-only
	 * set.
	 */
	public int getType() throws SQLException { return this.rs.getType(); }
	public URL getURL(int columnIndex) throws SQLException { return this.rs.getURL(columnIndex); }
	public URL getURL(String columnLabel) throws SQLException { return this.rs.getURL(columnLabel); }
	/**
	 * Deprecated in JDBC, with getCharacterStream as the replacement; a driver may throw here.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { return this.rs.getUnicodeStream(columnIndex); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { return this.rs.getUnicodeStream(columnLabel); }
	/**
	 * Further warnings are chained through SQLWarning.getNextWarning, and the driver clears the
	 * chain each time a new row is read.
	 */
	public SQLWarning getWarnings() throws SQLException { return this.rs.getWarnings(); }
	/**
	 * Only valid while the cursor is on the insert row, after moveToInsertRow and the update calls
	 * that fill it.
	 */
	public void insertRow() throws SQLException { this.rs.insertRow(); }
	public boolean isAfterLast() throws SQLException { return this.rs.isAfterLast(); }
	public boolean isBeforeFirst() throws SQLException { return this.rs.isBeforeFirst(); }
	/**
	 * Reports the wrapped set's state, which also becomes true when the driver closes the set
	 * because its statement was closed or run again.
	 */
	public boolean isClosed() throws SQLException { return this.rs.isClosed(); }
	public boolean isFirst() throws SQLException { return this.rs.isFirst(); }
	public boolean isLast() throws SQLException { return this.rs.isLast(); }
	/**
	 * The wrapped set answers, so the result concerns it and what it wraps, not this class.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return this.rs.isWrapperFor(iface); }
	public boolean last() throws SQLException { return this.rs.last(); }
	public void moveToCurrentRow() throws SQLException { this.rs.moveToCurrentRow(); }
	/**
	 * The driver remembers the current row here, and moveToCurrentRow returns to it after
	 * insertRow.
	 */
	public void moveToInsertRow() throws SQLException { this.rs.moveToInsertRow(); }
	/**
	 * Answers false once past the last row; a new result set starts before the first row, so next
	 * must be called before the first getter.
	 */
	public boolean next() throws SQLException { return this.rs.next(); }
	public boolean previous() throws SQLException { return this.rs.previous(); }
	/**
	 * Reloads the current row from the database and drops its pending updates; it is not valid on
	 * the insert row.
	 */
	public void refreshRow() throws SQLException { this.rs.refreshRow(); }
	/**
	 * Moves by the given count from the current row, for example -1 goes one row back; 0 leaves
	 * the cursor where it is.
	 */
	public boolean relative(int rows) throws SQLException { return this.rs.relative(rows); }
	/**
	 * The answer can only be true if the driver detects deletes, as
	 * DatabaseMetaData.deletesAreDetected reports.
	 */
	public boolean rowDeleted() throws SQLException { return this.rs.rowDeleted(); }
	public boolean rowInserted() throws SQLException { return this.rs.rowInserted(); }
	public boolean rowUpdated() throws SQLException { return this.rs.rowUpdated(); }
	public void setFetchDirection(int direction) throws SQLException { this.rs.setFetchDirection(direction); }
	/**
	 * A negative size makes the driver throw SQLException.
	 */
	public void setFetchSize(int rows) throws SQLException { this.rs.setFetchSize(rows); }
	/**
	 * The wrapped set answers, so asking for an interface that only this wrapper implements fails
	 * instead of returning the wrapper.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return this.rs.unwrap(iface); }
	/**
	 * Like every update method, this changes only the current row or the insert row in memory;
	 * updateRow or insertRow writes the change.
	 */
	public void updateArray(int columnIndex, Array x) throws SQLException { this.rs.updateArray(columnIndex, x); }
	public void updateArray(String columnLabel, Array x) throws SQLException { this.rs.updateArray(columnLabel, x); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { this.rs.updateAsciiStream(columnIndex, x); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { this.rs.updateAsciiStream(columnLabel, x); }
	/**
	 * The int and long length overloads are separate JDBC methods and both forward unchanged; the
	 * length is the number of bytes the driver reads.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { this.rs.updateAsciiStream(columnIndex, x, length); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { this.rs.updateAsciiStream(columnIndex, x, length); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { this.rs.updateAsciiStream(columnLabel, x, length); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { this.rs.updateAsciiStream(columnLabel, x, length); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { this.rs.updateBigDecimal(columnIndex, x); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { this.rs.updateBigDecimal(columnLabel, x); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { this.rs.updateBinaryStream(columnIndex, x); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { this.rs.updateBinaryStream(columnLabel, x); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { this.rs.updateBinaryStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { this.rs.updateBinaryStream(columnIndex, x, length); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { this.rs.updateBinaryStream(columnLabel, x, length); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { this.rs.updateBinaryStream(columnLabel, x, length); }
	/**
	 * Without a length the driver reads the stream to its end.
	 */
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { this.rs.updateBlob(columnIndex, inputStream); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { this.rs.updateBlob(columnIndex, x); }
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { this.rs.updateBlob(columnLabel, inputStream); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { this.rs.updateBlob(columnLabel, x); }
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { this.rs.updateBlob(columnIndex, inputStream, length); }
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { this.rs.updateBlob(columnLabel, inputStream, length); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { this.rs.updateBoolean(columnIndex, x); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { this.rs.updateBoolean(columnLabel, x); }
	public void updateByte(int columnIndex, byte x) throws SQLException { this.rs.updateByte(columnIndex, x); }
	public void updateByte(String columnLabel, byte x) throws SQLException { this.rs.updateByte(columnLabel, x); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { this.rs.updateBytes(columnIndex, x); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { this.rs.updateBytes(columnLabel, x); }
	public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { this.rs.updateCharacterStream(columnIndex, reader); }
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { this.rs.updateCharacterStream(columnLabel, reader); }
	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { this.rs.updateCharacterStream(columnIndex, reader, length); }
	public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { this.rs.updateCharacterStream(columnIndex, reader, length); }
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { this.rs.updateCharacterStream(columnLabel, reader, length); }
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { this.rs.updateCharacterStream(columnLabel, reader, length); }
	public void updateClob(int columnIndex, Reader reader) throws SQLException { this.rs.updateClob(columnIndex, reader); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { this.rs.updateClob(columnIndex, x); }
	public void updateClob(String columnLabel, Reader reader) throws SQLException { this.rs.updateClob(columnLabel, reader); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { this.rs.updateClob(columnLabel, x); }
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { this.rs.updateClob(columnIndex, reader, length); }
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { this.rs.updateClob(columnLabel, reader, length); }
	public void updateDate(int columnIndex, Date x) throws SQLException { this.rs.updateDate(columnIndex, x); }
	public void updateDate(String columnLabel, Date x) throws SQLException { this.rs.updateDate(columnLabel, x); }
	public void updateDouble(int columnIndex, double x) throws SQLException { this.rs.updateDouble(columnIndex, x); }
	public void updateDouble(String columnLabel, double x) throws SQLException { this.rs.updateDouble(columnLabel, x); }
	public void updateFloat(int columnIndex, float x) throws SQLException { this.rs.updateFloat(columnIndex, x); }
	public void updateFloat(String columnLabel, float x) throws SQLException { this.rs.updateFloat(columnLabel, x); }
	public void updateInt(int columnIndex, int x) throws SQLException { this.rs.updateInt(columnIndex, x); }
	public void updateInt(String columnLabel, int x) throws SQLException { this.rs.updateInt(columnLabel, x); }
	public void updateLong(int columnIndex, long x) throws SQLException { this.rs.updateLong(columnIndex, x); }
	public void updateLong(String columnLabel, long x) throws SQLException { this.rs.updateLong(columnLabel, x); }
	public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { this.rs.updateNCharacterStream(columnIndex, reader); }
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { this.rs.updateNCharacterStream(columnLabel, reader); }
	public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { this.rs.updateNCharacterStream(columnIndex, reader, length); }
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { this.rs.updateNCharacterStream(columnLabel, reader, length); }
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { this.rs.updateNClob(columnIndex, reader); }
	public void updateNClob(int columnIndex, NClob value) throws SQLException { this.rs.updateNClob(columnIndex, value); }
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { this.rs.updateNClob(columnLabel, reader); }
	public void updateNClob(String columnLabel, NClob value) throws SQLException { this.rs.updateNClob(columnLabel, value); }
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { this.rs.updateNClob(columnIndex, reader, length); }
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { this.rs.updateNClob(columnLabel, reader, length); }
	public void updateNString(int columnIndex, String value) throws SQLException { this.rs.updateNString(columnIndex, value); }
	public void updateNString(String columnLabel, String value) throws SQLException { this.rs.updateNString(columnLabel, value); }
	/**
	 * Sets the column to SQL NULL for the next updateRow or insertRow.
	 */
	public void updateNull(int columnIndex) throws SQLException { this.rs.updateNull(columnIndex); }
	public void updateNull(String columnLabel) throws SQLException { this.rs.updateNull(columnLabel); }
	public void updateObject(int columnIndex, Object x) throws SQLException { this.rs.updateObject(columnIndex, x); }
	public void updateObject(String columnLabel, Object x) throws SQLException { this.rs.updateObject(columnLabel, x); }
	/**
	 * For DECIMAL and NUMERIC values this is the number of digits after the point, and for stream
	 * or reader values it is the length; other types ignore it.
	 */
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { this.rs.updateObject(columnIndex, x, scaleOrLength); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { this.rs.updateObject(columnLabel, x, scaleOrLength); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { this.rs.updateRef(columnIndex, x); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { this.rs.updateRef(columnLabel, x); }
	/**
	 * Writes the current row's pending updates to the database; it throws while the cursor is on
	 * the insert row.
	 */
	public void updateRow() throws SQLException { this.rs.updateRow(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { this.rs.updateRowId(columnIndex, x); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { this.rs.updateRowId(columnLabel, x); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { this.rs.updateSQLXML(columnIndex, x); }
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { this.rs.updateSQLXML(columnLabel, x); }
	public void updateShort(int columnIndex, short x) throws SQLException { this.rs.updateShort(columnIndex, x); }
	public void updateShort(String columnLabel, short x) throws SQLException { this.rs.updateShort(columnLabel, x); }
	public void updateString(int columnIndex, String x) throws SQLException { this.rs.updateString(columnIndex, x); }
	public void updateString(String columnLabel, String x) throws SQLException { this.rs.updateString(columnLabel, x); }
	public void updateTime(int columnIndex, Time x) throws SQLException { this.rs.updateTime(columnIndex, x); }
	public void updateTime(String columnLabel, Time x) throws SQLException { this.rs.updateTime(columnLabel, x); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { this.rs.updateTimestamp(columnIndex, x); }
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { this.rs.updateTimestamp(columnLabel, x); }
	/**
	 * Refers to the last column read through this wrapper, since every getter goes to the same
	 * wrapped set; reading another column in between changes the answer.
	 */
	public boolean wasNull() throws SQLException { return this.rs.wasNull(); }
}
