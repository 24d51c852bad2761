/*
 * Wraps a JDBC CallableStatement so the call can be prepared again on the connection and have its
 * named inputs and out-parameter registrations restored. Getters go straight to the wrapped
 * statement. The named setters for scalar, date/time, object, null and URL values, and all six
 * registerOutParameter overloads, first store their arguments in a map created on first use for
 * that overload, then delegate. refreshStatement prepares the same SQL again through the
 * connection's JDBC connection. setState writes the superclass state and then the stored maps onto
 * whatever statement stmt holds, so it restores a freshly prepared call only when run after
 * refreshStatement. clearParameters drops the named-value maps; snapshotParameters, outside
 * auto-commit, moves every map into a numbered snapshot so the next round starts empty.
 */
package com.selravia.ics.j2ee.db.rac;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The getters carry no state of their own. The only state is the recording maps, each declared
 * beside the method that fills it, plus the snapshot store and its counter near the end.
 */
public class RACCallableStatement extends RACPreparedStatement implements
		CallableStatement {

	/**
	 * Package-private, so only classes in this package can create one. The sql text is what
	 * refreshStatement later passes to prepareCall, so it must be the complete call string.
	 */
	RACCallableStatement(String sql, CallableStatement cstmt,
			RACConnection conn) {
		super(sql, cstmt, conn);
	}

	/**
	 * Reads go to whatever statement stmt holds at the time, so after refreshStatement they see
	 * the new statement, not the one the call first ran on. Nothing is recorded for reads.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getArray(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getBigDecimal(parameterIndex);
	}

	/**
	 * @deprecated
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		// The deprecated scale form is passed on unchanged, and applying the scale is left to the
		// driver.
		return this.getJDBCCallableStatement().getBigDecimal(parameterIndex,
				scale);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getBlob(parameterIndex);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getBoolean(parameterIndex);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getByte(parameterIndex);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getBytes(parameterIndex);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getClob(parameterIndex);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getDate(parameterIndex);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return this.getJDBCCallableStatement().getDate(parameterIndex, cal);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getDouble(parameterIndex);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getFloat(parameterIndex);
	}

	public int getInt(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getInt(parameterIndex);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getLong(parameterIndex);
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getObject(parameterIndex);
	}

	/**
	 * The type map is handed on for this call only and is not stored, so a later read gets no map
	 * unless the caller passes one again.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return this.getJDBCCallableStatement().getObject(parameterIndex, map);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getRef(parameterIndex);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getShort(parameterIndex);
	}

	public String getString(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getString(parameterIndex);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getTime(parameterIndex);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return this.getJDBCCallableStatement().getTime(parameterIndex, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getTimestamp(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return this.getJDBCCallableStatement().getTimestamp(parameterIndex, cal);
	}

	/**
	 * Records, by parameter index, the SQL type of each registration made with a scale. It is
	 * created together with outParamScaleHolder3 and always receives the same keys, so setState
	 * finds a scale for every index it reads here.
	 */
	private Map /* <Integer, Integer> */outParamHolder3 = null;

	private Map /* <Integer, Integer> */outParamScaleHolder3 = null;

	/**
	 * Records first, then registers on the wrapped statement. Because the put comes before the
	 * delegate call, an index whose registration throws stays recorded and is registered again by
	 * setState.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		// Both maps are created only together, on first use, so neither is null while the other
		// holds entries.
		if (outParamHolder3 == null) {
			outParamHolder3 = new HashMap();
			outParamScaleHolder3 = new HashMap();
		}

		// Indexes are boxed as keys. Registering index 2 with scale 2 and then with scale 4 leaves
		// the single entry {2→4} in the scale map, so only the latest registration is replayed.
		outParamHolder3.put(new Integer(parameterIndex), new Integer(sqlType));
		outParamScaleHolder3
				.put(new Integer(parameterIndex), new Integer(scale));

		this.getJDBCCallableStatement().registerOutParameter(parameterIndex,
				sqlType, scale);
	}

	/**
	 * Index to SQL type for registrations that name a user-defined type. It is paired key for key
	 * with outParamTypeNameHolder2.
	 */
	private Map /* <Integer, Integer> */outParamHolder2 = null;

	private Map /* <Integer, String> */outParamTypeNameHolder2 = null;

	/**
	 * Same record-then-delegate order as the scale overload, but it keeps the type name instead of
	 * a scale.
	 */
	public void registerOutParameter(int paramIndex, int sqlType,
			String typeName) throws SQLException {
		if (outParamHolder2 == null) {
			outParamHolder2 = new HashMap();
			outParamTypeNameHolder2 = new HashMap();
		}

		outParamHolder2.put(new Integer(paramIndex), new Integer(sqlType));
		outParamTypeNameHolder2.put(new Integer(paramIndex), typeName);

		this.getJDBCCallableStatement().registerOutParameter(paramIndex,
				sqlType, typeName);
	}

	/**
	 * Index to SQL type for the plain two-argument registration; it has no partner map.
	 */
	private Map /* <Integer, Integer> */outParamHolder1 = null;

	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		if (outParamHolder1 == null) {
			outParamHolder1 = new HashMap();
		}

		// An index registered through this overload and also through another one keeps an entry in
		// each map. setState then replays both: the plain form first, then the type-name form,
		// then the scale form.
		outParamHolder1.put(new Integer(parameterIndex), new Integer(sqlType));

		this.getJDBCCallableStatement().registerOutParameter(parameterIndex,
				sqlType);
	}

	/**
	 * wasNull answers for the last value read from the current statement. It is meaningful only
	 * after a getter call on that same statement.
	 */
	public boolean wasNull() throws SQLException {
		return this.getJDBCCallableStatement().wasNull();
	}

	/**
	 * Name-based reads mirror the index-based ones above and likewise go straight to the current
	 * statement.
	 */
	public Array getArray(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getArray(parameterName);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getBigDecimal(parameterName);
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getBlob(parameterName);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getBoolean(parameterName);
	}

	public byte getByte(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getByte(parameterName);
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getBytes(parameterName);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getClob(parameterName);
	}

	public Date getDate(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getDate(parameterName);
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return this.getJDBCCallableStatement().getDate(parameterName, cal);
	}

	public double getDouble(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getDouble(parameterName);
	}

	public float getFloat(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getFloat(parameterName);
	}

	public int getInt(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getInt(parameterName);
	}

	public long getLong(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getLong(parameterName);
	}

	public Object getObject(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getObject(parameterName);
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return this.getJDBCCallableStatement().getObject(parameterName, map);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getRef(parameterName);
	}

	public short getShort(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getShort(parameterName);
	}

	public String getString(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getString(parameterName);
	}

	public Time getTime(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getTime(parameterName);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return this.getJDBCCallableStatement().getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getTimestamp(parameterName);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return this.getJDBCCallableStatement().getTimestamp(parameterName, cal);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return this.getJDBCCallableStatement().getURL(parameterIndex);
	}

	public URL getURL(String parameterName) throws SQLException {
		return this.getJDBCCallableStatement().getURL(parameterName);
	}

	/**
	 * Keyed by parameter name rather than by index; holds the SQL type of each name registered
	 * with the two-argument form.
	 */
	private Map /* <String, Integer> */outParamHolder4 = null;

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		if (outParamHolder4 == null) {
			outParamHolder4 = new HashMap();
		}

		// A repeat registration of the same name replaces the earlier type, so setState registers
		// each name once for this overload.
		outParamHolder4.put(parameterName, new Integer(sqlType));

		this.getJDBCCallableStatement()
				.registerOutParameter(parameterName, sqlType);
	}

	/**
	 * Name to SQL type for registrations with a scale. It is created and filled together with
	 * outParamScaleHolder6.
	 */
	private Map /* <String, Integer> */outParamHolder6 = null;

	private Map /* <String, Integer> */outParamScaleHolder6 = null;

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		if (outParamHolder6 == null) {
			outParamHolder6 = new HashMap();
			outParamScaleHolder6 = new HashMap();
		}

		outParamHolder6.put(parameterName, new Integer(sqlType));
		outParamScaleHolder6.put(parameterName, new Integer(scale));

		this.getJDBCCallableStatement().registerOutParameter(parameterName,
				sqlType, scale);
	}

	/**
	 * Name to SQL type for registrations that carry a type name. outParamTypeNameHolder5 holds the
	 * matching type names under the same keys.
	 */
	private Map /* <String, Integer> */outParamHolder5 = null;

	private Map /* <String, String> */outParamTypeNameHolder5 = null;

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		if (outParamHolder5 == null) {
			outParamHolder5 = new HashMap();
			outParamTypeNameHolder5 = new HashMap();
		}

		outParamHolder5.put(parameterName, new Integer(sqlType));
		outParamTypeNameHolder5.put(parameterName, typeName);

		this.getJDBCCallableStatement().registerOutParameter(parameterName,
				sqlType, typeName);
	}

	/**
	 * Stream setters are only delegated. Nothing is recorded, so setState does not give this
	 * stream back to a refreshed statement.
	 */
	public void setAsciiStream(String parameterName, InputStream stream,
			int length) throws SQLException {
		this.getJDBCCallableStatement().setAsciiStream(parameterName, stream,
				length);
	}

	/**
	 * Name to value for setBigDecimal. The value is stored by reference, and since BigDecimal is
	 * immutable, the replayed value is exactly the one passed here.
	 */
	private Map /* <String, BigDecimal> */bigDecimalHolder = null;

	public void setBigDecimal(String parameterName, BigDecimal value)
			throws SQLException {
		if (bigDecimalHolder == null) {
			bigDecimalHolder = new HashMap();
		}

		// Setting the same name again overwrites the entry. If the delegate throws, the value has
		// already been stored and is still replayed later.
		bigDecimalHolder.put(parameterName, value);

		this.getJDBCCallableStatement().setBigDecimal(parameterName, value);
	}

	/**
	 * Not recorded, like setAsciiStream above.
	 */
	public void setBinaryStream(String parameterName, InputStream stream,
			int length) throws SQLException {
		this.getJDBCCallableStatement().setBinaryStream(parameterName, stream,
				length);
	}

	/**
	 * Primitives are boxed so they can be stored in the map. setState unboxes them again before
	 * calling the matching setter.
	 */
	private Map /* <String, Boolean> */booleanHolder = null;

	public void setBoolean(String parameterName, boolean value)
			throws SQLException {
		if (booleanHolder == null) {
			booleanHolder = new HashMap();
		}

		booleanHolder.put(parameterName, new Boolean(value));

		this.getJDBCCallableStatement().setBoolean(parameterName, value);
	}

	private Map /* <String, Byte> */byteHolder = null;

	public void setByte(String parameterName, byte value) throws SQLException {
		if (byteHolder == null) {
			byteHolder = new HashMap();
		}

		byteHolder.put(parameterName, new Byte(value));

		this.getJDBCCallableStatement().setByte(parameterName, value);
	}

	/**
	 * Holds the caller's array itself, not a copy. Any change made to the array after setBytes is
	 * what setState replays.
	 */
	private Map /* <String, byte[]> */bytesHolder = null;

	public void setBytes(String parameterName, byte[] value)
			throws SQLException {
		if (bytesHolder == null) {
			bytesHolder = new HashMap();
		}

		bytesHolder.put(parameterName, value);

		this.getJDBCCallableStatement().setBytes(parameterName, value);
	}

	/**
	 * Reader input is delegated without recording.
	 */
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		this.getJDBCCallableStatement().setCharacterStream(parameterName,
				reader, length);
	}

	/**
	 * Dates set without a calendar. They are kept apart from dateHolder2 so setState can call the
	 * matching setDate overload.
	 */
	private Map /* <String, Date> */dateHolder1 = null;

	public void setDate(String parameterName, Date value) throws SQLException {
		if (dateHolder1 == null) {
			dateHolder1 = new HashMap();
		}

		dateHolder1.put(parameterName, value);

		this.getJDBCCallableStatement().setDate(parameterName, value);

	}

	/**
	 * Dates set with a calendar, paired with dateCalHolder2 under the same names.
	 */
	private Map /* <String, Date> */dateHolder2 = null;

	private Map /* <String, Calendar> */dateCalHolder2 = null;

	public void setDate(String parameterName, Date value, Calendar cal)
			throws SQLException {
		if (dateHolder2 == null) {
			dateHolder2 = new HashMap();
			dateCalHolder2 = new HashMap();
		}

		// The Calendar is stored by reference, so changes the caller makes to it later affect the
		// replay.
		dateHolder2.put(parameterName, value);
		dateCalHolder2.put(parameterName, cal);

		this.getJDBCCallableStatement().setDate(parameterName, value, cal);
	}

	private Map /* <String, Double> */doubleHolder = null;

	public void setDouble(String parameterName, double value)
			throws SQLException {
		if (doubleHolder == null) {
			doubleHolder = new HashMap();
		}

		doubleHolder.put(parameterName, new Double(value));

		this.getJDBCCallableStatement().setDouble(parameterName, value);
	}

	private Map /* <String, Float> */floatHolder = null;

	public void setFloat(String parameterName, float value) throws SQLException {
		if (floatHolder == null) {
			floatHolder = new HashMap();
		}

		floatHolder.put(parameterName, new Float(value));

		this.getJDBCCallableStatement().setFloat(parameterName, value);
	}

	/**
	 * Name to boxed int for setInt.
	 */
	private Map /* <String, Integer> */intHolder = null;

	public void setInt(String parameterName, int value) throws SQLException {
		if (intHolder == null) {
			intHolder = new HashMap();
		}

		// Worked case: setInt("n", 5) followed by setInt("n", 7) leaves {n→7}, and setState issues
		// a single setInt("n", 7).
		intHolder.put(parameterName, new Integer(value));

		this.getJDBCCallableStatement().setInt(parameterName, value);
	}

	private Map /* <String, Long> */longHolder = null;

	public void setLong(String parameterName, long value) throws SQLException {
		if (longHolder == null) {
			longHolder = new HashMap();
		}

		longHolder.put(parameterName, new Long(value));

		this.getJDBCCallableStatement().setLong(parameterName, value);
	}

	/**
	 * Name to SQL type for setNull without a type name. There is no value to keep, so the type is
	 * all that is recorded.
	 */
	private Map /* <String, Integer> */nullHolder1 = null;

	public void setNull(String parameterName, int sqlType) throws SQLException {
		if (nullHolder1 == null) {
			nullHolder1 = new HashMap();
		}

		// A name nulled here and also given a value through another setter has entries in both
		// maps. setState replays the setNull group after the groups from bigDecimal through long
		// and before the object, short, string, time, timestamp and URL groups. The outcome
		// follows that fixed order, not the order of the calls.
		nullHolder1.put(parameterName, new Integer(sqlType));

		this.getJDBCCallableStatement().setNull(parameterName, sqlType);
	}

	/**
	 * Name to SQL type for setNull with a type name; nullTypeNameHolder2 holds the type names
	 * under matching keys.
	 */
	private Map /* <String, Integer> */nullHolder2 = null;

	private Map /* <String, String> */nullTypeNameHolder2 = null;

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		if (nullHolder2 == null) {
			nullHolder2 = new HashMap();
			nullTypeNameHolder2 = new HashMap();
		}

		nullHolder2.put(parameterName, new Integer(sqlType));
		nullTypeNameHolder2.put(parameterName, typeName);

		this.getJDBCCallableStatement().setNull(parameterName, sqlType,
				typeName);
	}

	/**
	 * Name to value for the one-argument setObject. The object is kept by reference and passed
	 * back unchanged on replay.
	 */
	private Map /* <String, Object> */objectHolder1 = null;

	public void setObject(String parameterName, Object value)
			throws SQLException {
		if (objectHolder1 == null) {
			objectHolder1 = new HashMap();
		}

		objectHolder1.put(parameterName, value);

		this.getJDBCCallableStatement().setObject(parameterName, value);
	}

	/**
	 * setObject with a target type keeps the value and the type in two maps with the same keys.
	 */
	private Map /* <String, Object> */objectHolder2 = null;

	private Map /* <String, Integer> */objectTargetSqlTypeHolder2 = null;

	public void setObject(String parameterName, Object value, int targetSqlType)
			throws SQLException {
		if (objectHolder2 == null) {
			objectHolder2 = new HashMap();
			objectTargetSqlTypeHolder2 = new HashMap();
		}

		objectHolder2.put(parameterName, value);
		objectTargetSqlTypeHolder2.put(parameterName, new Integer(targetSqlType));

		this.getJDBCCallableStatement().setObject(parameterName, value,
				targetSqlType);
	}

	/**
	 * The three maps for setObject with type and scale are all created in one step below. For any
	 * key found in objectHolder3, setState can therefore read the other two.
	 */
	private Map /* <String, Object> */objectHolder3 = null;

	private Map /* <String, Integer> */objectTargetSqlTypeHolder3 = null;

	private Map /* <String, Integer> */objectScaleHolder3 = null;

	public void setObject(String parameterName, Object value,
			int targetSqlType, int scale) throws SQLException {
		if (objectHolder3 == null) {
			objectHolder3 = new HashMap();
			objectTargetSqlTypeHolder3 = new HashMap();
			objectScaleHolder3 = new HashMap();
		}

		objectHolder3.put(parameterName, value);
		objectTargetSqlTypeHolder3.put(parameterName, new Integer(targetSqlType));
		objectScaleHolder3.put(parameterName, new Integer(scale));

		this.getJDBCCallableStatement().setObject(parameterName, value,
				targetSqlType, scale);
	}

	private Map /* <String, Short> */shortHolder = null;

	public void setShort(String parameterName, short value) throws SQLException {
		if (shortHolder == null) {
			shortHolder = new HashMap();
		}

		shortHolder.put(parameterName, new Short(value));

		this.getJDBCCallableStatement().setShort(parameterName, value);
	}

	/**
	 * Name to string. A null string is stored as a null value, which HashMap accepts, so setState
	 * passes null back to setString.
	 */
	private Map /* <String, String> */stringHolder = null;

	public void setString(String parameterName, String value)
			throws SQLException {
		if (stringHolder == null) {
			stringHolder = new HashMap();
		}

		stringHolder.put(parameterName, value);

		this.getJDBCCallableStatement().setString(parameterName, value);
	}

	/**
	 * Times set without a calendar.
	 */
	private Map /* <String, Time> */timeHolder1 = null;

	public void setTime(String parameterName, Time value) throws SQLException {
		if (timeHolder1 == null) {
			timeHolder1 = new HashMap();
		}

		timeHolder1.put(parameterName, value);

		this.getJDBCCallableStatement().setTime(parameterName, value);
	}

	/**
	 * Times set with a calendar, paired with timeCalHolder2 and created together with it.
	 */
	private Map /* <String, Time> */timeHolder2 = null;

	private Map /* <String, Calendar> */timeCalHolder2 = null;

	public void setTime(String parameterName, Time value, Calendar cal)
			throws SQLException {
		if (timeHolder2 == null) {
			timeHolder2 = new HashMap();
			timeCalHolder2 = new HashMap();
		}

		timeHolder2.put(parameterName, value);
		timeCalHolder2.put(parameterName, cal);

		this.getJDBCCallableStatement().setTime(parameterName, value, cal);
	}

	/**
	 * Timestamps set without a calendar.
	 */
	private Map /* <String, Timestamp> */timestampHolder1 = null;

	public void setTimestamp(String parameterName, Timestamp value)
			throws SQLException {
		if (timestampHolder1 == null) {
			timestampHolder1 = new HashMap();
		}

		timestampHolder1.put(parameterName, value);

		this.getJDBCCallableStatement().setTimestamp(parameterName, value);
	}

	/**
	 * Timestamps set with a calendar. The two maps are created, filled, cleared and moved
	 * together.
	 */
	private Map /* <String, Timestamp> */timestampHolder2 = null;

	private Map /* <String, Calendar> */timestampCalHolder2 = null;

	public void setTimestamp(String parameterName, Timestamp value,
			Calendar cal) throws SQLException {
		if (timestampHolder2 == null) {
			timestampHolder2 = new HashMap();
			timestampCalHolder2 = new HashMap();
		}

		timestampHolder2.put(parameterName, value);
		timestampCalHolder2.put(parameterName, cal);

		this.getJDBCCallableStatement()
				.setTimestamp(parameterName, value, cal);
	}

	/**
	 * Name to URL for setURL. It is the last named-value group replayed by setState.
	 */
	private Map /* <String, URL> */urlHolder = null;

	public void setURL(String parameterName, URL value) throws SQLException {
		if (urlHolder == null) {
			urlHolder = new HashMap();
		}

		urlHolder.put(parameterName, value);

		this.getJDBCCallableStatement().setURL(parameterName, value);
	}

	/**
	 * Metadata comes from the current statement, so after a refresh it describes the newly
	 * prepared call.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return this.getJDBCCallableStatement().getParameterMetaData();
	}

	/**
	 * Casts stmt on each call, so it always sees the statement most recently put there by
	 * refreshStatement. It throws ClassCastException if stmt does not hold a CallableStatement.
	 */
	private CallableStatement getJDBCCallableStatement() {
		return (CallableStatement) this.stmt;
	}

	/**
	 * Replaces stmt with a new CallableStatement prepared from the same sql on the connection's
	 * JDBC connection. Recorded values are not applied here; that happens in setState.
	 */
	@Override
	protected void refreshStatement() throws SQLException {
		this.stmt = this.conn.getJDBCConnection().prepareCall(this.sql);
	}

	@Override
	public void clearParameters() throws SQLException {
		// The named values are cleared with the indexed ones, so setState does not replay them.
		super.clearParameters();
		// Out-parameter maps are not reset here, so registrations made before clearParameters are
		// still replayed by setState.
		bigDecimalHolder = booleanHolder = byteHolder = bytesHolder = dateHolder1 = dateHolder2 = null;
		dateCalHolder2 = doubleHolder = floatHolder = intHolder = longHolder = nullHolder1 = null;
		nullHolder2 = nullTypeNameHolder2 = objectHolder1 = objectHolder2 = objectTargetSqlTypeHolder2 = null;
		objectHolder3 = objectTargetSqlTypeHolder3 = objectScaleHolder3 = shortHolder = stringHolder = null;
		timeHolder1 = timeHolder2 = timeCalHolder2 = timestampHolder1 = timestampHolder2 = null;
		timestampCalHolder2 = urlHolder = null;
	}

	/**
	 * The order matters: superclass state first, then named values group by group, then
	 * out-parameter registrations, all written to whatever stmt now holds.
	 */
	@Override
	protected void setState() throws SQLException {
		super.setState();

		// Cast once for all replay calls. If any setter throws, the remaining groups are not
		// applied.
		CallableStatement cstmt = (CallableStatement) this.stmt;

		// Each group is skipped when its map was never created, or was cleared by clearParameters,
		// or was moved by snapshotParameters.
		if (bigDecimalHolder != null) {
			for (Iterator it = bigDecimalHolder.keySet().iterator(); it
					.hasNext();) {
				String key = (String) it.next();
				cstmt.setBigDecimal(key, (BigDecimal) bigDecimalHolder.get(key));
			}
		}

		if (booleanHolder != null) {
			for (Iterator it = booleanHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setBoolean(key, ((Boolean) booleanHolder.get(key))
						.booleanValue());
			}
		}

		if (byteHolder != null) {
			for (Iterator it = byteHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setByte(key, ((Byte) byteHolder.get(key)).byteValue());
			}
		}

		if (bytesHolder != null) {
			for (Iterator it = bytesHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setBytes(key, (byte[]) bytesHolder.get(key));
			}
		}

		if (dateHolder1 != null) {
			for (Iterator it = dateHolder1.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setDate(key, (Date) dateHolder1.get(key));
			}
		}

		if (dateHolder2 != null) {
			for (Iterator it = dateHolder2.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// The partner lookup relies on dateCalHolder2 having the same keys as dateHolder2,
				// which setDate with a calendar guarantees by filling both.
				cstmt.setDate(key, (Date) dateHolder2.get(key),
						(Calendar) dateCalHolder2.get(key));
			}
		}

		if (doubleHolder != null) {
			for (Iterator it = doubleHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setDouble(key, ((Double) doubleHolder.get(key))
						.doubleValue());
			}
		}

		if (floatHolder != null) {
			for (Iterator it = floatHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setFloat(key, ((Float) floatHolder.get(key)).floatValue());
			}
		}

		if (intHolder != null) {
			for (Iterator it = intHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setInt(key, ((Integer) intHolder.get(key)).intValue());
			}
		}

		if (longHolder != null) {
			for (Iterator it = longHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setLong(key, ((Long) longHolder.get(key)).longValue());
			}
		}

		// The stored sqlType is unboxed and used as the null's type.
		if (nullHolder1 != null) {
			for (Iterator it = nullHolder1.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setNull(key, ((Integer) nullHolder1.get(key)).intValue());
			}
		}

		if (nullHolder2 != null) {
			for (Iterator it = nullHolder2.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setNull(key, ((Integer) nullHolder2.get(key)).intValue(),
						(String) nullTypeNameHolder2.get(key));
			}
		}

		if (objectHolder1 != null) {
			for (Iterator it = objectHolder1.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setObject(key, objectHolder1.get(key));
			}
		}

		if (objectHolder2 != null) {
			for (Iterator it = objectHolder2.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setObject(key, objectHolder2.get(key),
						((Integer) objectTargetSqlTypeHolder2.get(key))
								.intValue());
			}
		}

		if (objectHolder3 != null) {
			for (Iterator it = objectHolder3.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setObject(key, objectHolder3.get(key),
						((Integer) objectTargetSqlTypeHolder3.get(key))
								.intValue(),
						((Integer) objectScaleHolder3.get(key)).intValue());
			}
		}

		if (shortHolder != null) {
			for (Iterator it = shortHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setShort(key, ((Short) shortHolder.get(key)).shortValue());
			}
		}

		// Within one group, HashMap order is unspecified, but the keys there are unique, so that
		// order does not change the result.
		if (stringHolder != null) {
			for (Iterator it = stringHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setString(key, (String) stringHolder.get(key));
			}
		}

		if (timeHolder1 != null) {
			for (Iterator it = timeHolder1.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setTime(key, (Time) timeHolder1.get(key));
			}
		}

		if (timeHolder2 != null) {
			for (Iterator it = timeHolder2.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setTime(key, (Time) timeHolder2.get(key),
						(Calendar) timeCalHolder2.get(key));
			}
		}

		if (timestampHolder1 != null) {
			for (Iterator it = timestampHolder1.keySet().iterator(); it
					.hasNext();) {
				String key = (String) it.next();
				cstmt.setTimestamp(key, (Timestamp) timestampHolder1.get(key));
			}
		}

		if (timestampHolder2 != null) {
			for (Iterator it = timestampHolder2.keySet().iterator(); it
					.hasNext();) {
				String key = (String) it.next();
				cstmt.setTimestamp(key, (Timestamp) timestampHolder2.get(key),
						(Calendar) timestampCalHolder2.get(key));
			}
		}

		if (urlHolder != null) {
			for (Iterator it = urlHolder.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				cstmt.setURL(key, (URL) urlHolder.get(key));
			}
		}

		// Out parameters are registered after all input values, the indexed overloads before the
		// named ones.
		if (outParamHolder1 != null) {
			for (Iterator it = outParamHolder1.keySet().iterator(); it
					.hasNext();) {
				Integer key = (Integer) it.next();
				cstmt.registerOutParameter(key.intValue(),
						((Integer) outParamHolder1.get(key)).intValue());
			}
		}

		if (outParamHolder2 != null) {
			for (Iterator it = outParamHolder2.keySet().iterator(); it
					.hasNext();) {
				Integer key = (Integer) it.next();
				cstmt.registerOutParameter(key.intValue(),
						((Integer) outParamHolder2.get(key)).intValue(),
						(String) outParamTypeNameHolder2.get(key));
			}
		}

		if (outParamHolder3 != null) {
			for (Iterator it = outParamHolder3.keySet().iterator(); it
					.hasNext();) {
				Integer key = (Integer) it.next();
				cstmt.registerOutParameter(key.intValue(),
						((Integer) outParamHolder3.get(key)).intValue(),
						((Integer) outParamScaleHolder3.get(key)).intValue());
			}
		}

		if (outParamHolder4 != null) {
			for (Iterator it = outParamHolder4.keySet().iterator(); it
					.hasNext();) {
				String key = (String) it.next();
				cstmt.registerOutParameter(key, ((Integer) outParamHolder4
						.get(key)).intValue());
			}
		}

		if (outParamHolder5 != null) {
			for (Iterator it = outParamHolder5.keySet().iterator(); it
					.hasNext();) {
				String key = (String) it.next();
				cstmt.registerOutParameter(key, ((Integer) outParamHolder5
						.get(key)).intValue(),
						(String) outParamTypeNameHolder5.get(key));
			}
		}

		if (outParamHolder6 != null) {
			for (Iterator it = outParamHolder6.keySet().iterator(); it
					.hasNext();) {
				String key = (String) it.next();
				cstmt.registerOutParameter(key, ((Integer) outParamHolder6
						.get(key)).intValue(),
						((Integer) outParamScaleHolder6.get(key)).intValue());
			}
		}
	}

	/**
	 * Snapshot store: maps each snapshot number to a map from a holder label to the holder map
	 * moved out of its field.
	 */
	private Map /* <Integer, Map> */snapshotHolder = null;

	/**
	 * Counter for snapshot keys. It is pre-incremented, so the first snapshot is stored under 1.
	 */
	private int snapshotCount = 0;

	/**
	 * Moves the current recording maps into a new snapshot rather than copying them, and leaves
	 * the fields null. Values set afterwards go into fresh maps, and the snapshot stays as it was.
	 */
	@Override
	protected void snapshotParameters() throws SQLException {
		//Only for non autoCommit mode
		if (conn.getAutoCommit()) {
			// With auto-commit on, nothing is moved, the fields keep their values, and
			// snapshotCount does not advance.
			return;
		}

		// The superclass snapshot runs before this class empties its own fields.
		super.snapshotParameters();

		// Only maps that exist are added. A statement with no named values still produces an empty
		// snapshot, which is numbered and stored.
		Map snapshot = new HashMap();

		// Each block hands the field's map to the snapshot and then nulls the field, so a later
		// set call cannot write into the map the snapshot holds.
		if (bigDecimalHolder != null) {
			snapshot.put("bigDecimalHolder", bigDecimalHolder);
			bigDecimalHolder = null;
		}

		if (booleanHolder != null) {
			snapshot.put("booleanHolder", booleanHolder);
			booleanHolder = null;
		}

		if (byteHolder != null) {
			snapshot.put("byteHolder", byteHolder);
			byteHolder = null;
		}

		if (bytesHolder != null) {
			snapshot.put("bytesHolder", bytesHolder);
			bytesHolder = null;
		}

		if (dateCalHolder2 != null) {
			snapshot.put("byteArrayHolder", dateCalHolder2);
			dateCalHolder2 = null;
		}

		if (dateHolder1 != null) {
			snapshot.put("dateHolder1", dateHolder1);
			dateHolder1 = null;
		}

		if (dateHolder2 != null) {
			snapshot.put("dateHolder2", dateHolder2);
			dateHolder2 = null;
		}

		if (doubleHolder != null) {
			snapshot.put("doubleHolder", doubleHolder);
			doubleHolder = null;
		}

		if (floatHolder != null) {
			snapshot.put("floatHolder", floatHolder);
			floatHolder = null;
		}

		if (intHolder != null) {
			snapshot.put("intHolder", intHolder);
			intHolder = null;
		}

		if (longHolder != null) {
			snapshot.put("longHolder", longHolder);
			longHolder = null;
		}

		if (nullHolder1 != null) {
			snapshot.put("nullHolder1", nullHolder1);
			nullHolder1 = null;
		}

		if (nullHolder2 != null) {
			snapshot.put("nullHolder2", nullHolder2);
			nullHolder2 = null;
		}

		if (nullTypeNameHolder2 != null) {
			snapshot.put("nullTypeNameHolder2", nullTypeNameHolder2);
			nullTypeNameHolder2 = null;
		}

		if (objectHolder1 != null) {
			snapshot.put("objectHolder1", objectHolder1);
			objectHolder1 = null;
		}

		if (objectHolder2 != null) {
			snapshot.put("objectHolder2", objectHolder2);
			objectHolder2 = null;
		}

		if (objectHolder3 != null) {
			snapshot.put("objectHolder3", objectHolder3);
			objectHolder3 = null;
		}

		if (objectScaleHolder3 != null) {
			snapshot.put("objectScaleHolder3", objectScaleHolder3);
			objectScaleHolder3 = null;
		}

		if (objectTargetSqlTypeHolder2 != null) {
			snapshot.put("objectTargetSqlTypeHolder2",
					objectTargetSqlTypeHolder2);
			objectTargetSqlTypeHolder2 = null;
		}

		if (objectTargetSqlTypeHolder3 != null) {
			snapshot.put("objectTargetSqlTypeHolder3",
					objectTargetSqlTypeHolder3);
			objectTargetSqlTypeHolder3 = null;
		}

		// Out-parameter maps move too. After a snapshot, setState no longer re-registers them
		// until registerOutParameter is called again.
		if (outParamHolder1 != null) {
			snapshot.put("outParamHolder1", outParamHolder1);
			outParamHolder1 = null;
		}

		if (outParamHolder2 != null) {
			snapshot.put("outParamHolder2", outParamHolder2);
			outParamHolder2 = null;
		}

		if (outParamHolder3 != null) {
			snapshot.put("outParamHolder3", outParamHolder3);
			outParamHolder3 = null;
		}

		if (outParamHolder4 != null) {
			snapshot.put("outParamHolder4", outParamHolder4);
			outParamHolder4 = null;
		}

		if (outParamHolder5 != null) {
			snapshot.put("outParamHolder5", outParamHolder5);
			outParamHolder5 = null;
		}

		if (outParamHolder6 != null) {
			snapshot.put("outParamHolder6", outParamHolder6);
			outParamHolder6 = null;
		}

		if (outParamScaleHolder3 != null) {
			snapshot.put("outParamScaleHolder3", outParamScaleHolder3);
			outParamScaleHolder3 = null;
		}

		if (outParamScaleHolder6 != null) {
			snapshot.put("outParamScaleHolder6", outParamScaleHolder6);
			outParamScaleHolder6 = null;
		}

		if (outParamTypeNameHolder2 != null) {
			snapshot.put("outParamTypeNameHolder2", outParamTypeNameHolder2);
			outParamTypeNameHolder2 = null;
		}

		if (outParamTypeNameHolder5 != null) {
			snapshot.put("outParamTypeNameHolder5", outParamTypeNameHolder5);
			outParamTypeNameHolder5 = null;
		}

		if (shortHolder != null) {
			snapshot.put("shortHolder", shortHolder);
			shortHolder = null;
		}

		if (stringHolder != null) {
			snapshot.put("stringHolder", stringHolder);
			stringHolder = null;
		}

		if (timeCalHolder2 != null) {
			snapshot.put("timeCalHolder2", timeCalHolder2);
			timeCalHolder2 = null;
		}

		if (timeHolder1 != null) {
			snapshot.put("timeHolder1", timeHolder1);
			timeHolder1 = null;
		}

		if (timeHolder2 != null) {
			snapshot.put("timeHolder2", timeHolder2);
			timeHolder2 = null;
		}

		if (timestampCalHolder2 != null) {
			snapshot.put("timestampCalHolder2", timestampCalHolder2);
			timestampCalHolder2 = null;
		}

		if (timestampHolder1 != null) {
			snapshot.put("timestampHolder1", timestampHolder1);
			timestampHolder1 = null;
		}

		if (timestampHolder2 != null) {
			snapshot.put("timestampHolder2", timestampHolder2);
			timestampHolder2 = null;
		}

		if (urlHolder != null) {
			snapshot.put("urlHolder", urlHolder);
			urlHolder = null;
		}

		// Worked case: after two snapshots, snapshotCount is 2 and the store holds keys 1 and 2; a
		// third call stores under 3.
		Integer snapshotKey = new Integer(++snapshotCount);
		// The outer map is created on first use and kept, so earlier snapshots remain beside new
		// ones.
		if (snapshotHolder == null) {
			snapshotHolder = new HashMap();
		}
		snapshotHolder.put(snapshotKey, snapshot);
	}

	// JDBC 4.0/4.1 methods: handed on to the JDBC statement. Unlike the setters above, these
	// values are not recorded, so setState() does not replay them on a refreshed statement.
	public Reader getCharacterStream(int parameterIndex) throws SQLException { return this.getJDBCCallableStatement().getCharacterStream(parameterIndex); }
	public Reader getCharacterStream(String parameterName) throws SQLException { return this.getJDBCCallableStatement().getCharacterStream(parameterName); }
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { return this.getJDBCCallableStatement().getNCharacterStream(parameterIndex); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { return this.getJDBCCallableStatement().getNCharacterStream(parameterName); }
	public java.sql.NClob getNClob(int parameterIndex) throws SQLException { return this.getJDBCCallableStatement().getNClob(parameterIndex); }
	public java.sql.NClob getNClob(String parameterName) throws SQLException { return this.getJDBCCallableStatement().getNClob(parameterName); }
	public String getNString(int parameterIndex) throws SQLException { return this.getJDBCCallableStatement().getNString(parameterIndex); }
	public String getNString(String parameterName) throws SQLException { return this.getJDBCCallableStatement().getNString(parameterName); }
	/**
	 * Conversion to the requested class is left to the driver's statement.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return this.getJDBCCallableStatement().getObject(parameterIndex, type); }
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return this.getJDBCCallableStatement().getObject(parameterName, type); }
	public java.sql.RowId getRowId(int parameterIndex) throws SQLException { return this.getJDBCCallableStatement().getRowId(parameterIndex); }
	public java.sql.RowId getRowId(String parameterName) throws SQLException { return this.getJDBCCallableStatement().getRowId(parameterName); }
	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException { return this.getJDBCCallableStatement().getSQLXML(parameterIndex); }
	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException { return this.getJDBCCallableStatement().getSQLXML(parameterName); }
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { this.getJDBCCallableStatement().setAsciiStream(parameterName, x); }
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { this.getJDBCCallableStatement().setAsciiStream(parameterName, x, length); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { this.getJDBCCallableStatement().setBinaryStream(parameterName, x); }
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { this.getJDBCCallableStatement().setBinaryStream(parameterName, x, length); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { this.getJDBCCallableStatement().setBlob(parameterName, inputStream); }
	/**
	 * A Blob passed here is not kept, so a refreshed statement lacks it unless the caller sets it
	 * again.
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException { this.getJDBCCallableStatement().setBlob(parameterName, x); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { this.getJDBCCallableStatement().setBlob(parameterName, inputStream, length); }
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { this.getJDBCCallableStatement().setCharacterStream(parameterName, reader); }
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { this.getJDBCCallableStatement().setCharacterStream(parameterName, reader, length); }
	public void setClob(String parameterName, Reader reader) throws SQLException { this.getJDBCCallableStatement().setClob(parameterName, reader); }
	/**
	 * The same holds for a Clob: it reaches only the statement current at the time of the call.
	 */
	public void setClob(String parameterName, Clob x) throws SQLException { this.getJDBCCallableStatement().setClob(parameterName, x); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { this.getJDBCCallableStatement().setClob(parameterName, reader, length); }
	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException { this.getJDBCCallableStatement().setNCharacterStream(parameterName, reader); }
	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException { this.getJDBCCallableStatement().setNCharacterStream(parameterName, reader, length); }
	public void setNClob(String parameterName, Reader reader) throws SQLException { this.getJDBCCallableStatement().setNClob(parameterName, reader); }
	public void setNClob(String parameterName, java.sql.NClob value) throws SQLException { this.getJDBCCallableStatement().setNClob(parameterName, value); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { this.getJDBCCallableStatement().setNClob(parameterName, reader, length); }
	/**
	 * If the same name was also set through setString, that stringHolder entry remains, and
	 * setState replays the older string instead of this value.
	 */
	public void setNString(String parameterName, String value) throws SQLException { this.getJDBCCallableStatement().setNString(parameterName, value); }
	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException { this.getJDBCCallableStatement().setRowId(parameterName, x); }
	public void setSQLXML(String parameterName, java.sql.SQLXML x) throws SQLException { this.getJDBCCallableStatement().setSQLXML(parameterName, x); }
}
