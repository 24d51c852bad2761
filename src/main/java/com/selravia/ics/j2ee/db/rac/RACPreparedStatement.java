/*
 * Wraps a driver PreparedStatement so that it can be rebuilt on a fresh connection and brought
 * back to the parameter values it carried. Each recording setter stores its value in a map for
 * that setter overload, keyed by parameter index, and then hands the value to the live statement.
 * setState() writes those maps onto whatever statement stmt holds. When auto-commit is off,
 * snapshotParameters() moves the current maps into a numbered snapshot and lets later setters
 * start fresh ones. apply() closes and re-prepares the statement, replays each snapshot with a
 * re-execution after it, then replays the current maps; flags set by the three execute methods
 * choose which execute call that replay uses.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class to buffer all the stateful information associated with the PreparedStatement.
 * If any SQLException is caught this class will attempt to obtain a new JDBCConnection 
 * from the physical connection and reapply all SQL operations appropriately.
 * In addition, RACResultSet is returned for executeQuery(). 
 *
 */
public class RACPreparedStatement extends RACStatement implements PreparedStatement{    
    /**
     * The SQL text goes to the superclass together with the driver statement; refreshStatement()
     * prepares this same text again, so a rebuilt statement only matches the original when the
     * text is the one stmt was prepared from.
     */
    RACPreparedStatement (String pstmt, PreparedStatement stmt, RACConnection conn){
        super(pstmt, stmt, conn);
    }
    
    /**
     * Goes straight to the live statement. This class keeps no record of batched parameter sets,
     * so apply() has nothing to rebuild a batch from.
     */
    public void addBatch() throws SQLException{
        getJDBCPreparedStatement().addBatch();
    }

    /**
     * Reads stmt on every call instead of caching it, so once refreshStatement() swaps in a new
     * driver statement, every caller, the execute loops included, reaches the new one. The cast
     * relies on stmt holding a PreparedStatement, which both the constructor argument and
     * refreshStatement() supply.
     */
    private PreparedStatement getJDBCPreparedStatement(){
        return (PreparedStatement) stmt;
    }

    /**
     * The live statement is cleared, and the recorded maps with it, so setState() does not
     * replay the old values.
     */
    public void clearParameters() throws SQLException
    {
        getJDBCPreparedStatement().clearParameters();
        // Only the live maps are dropped; snapshotHolder and snapshotCount are left as they are,
        // so snapshots taken before this call are still replayed by apply(). Paired maps such as
        // dateHolder2 and dateCalHolder2 are nulled together, which keeps the setters' rule of
        // creating both at once.
        arrayHolder = bigDecimalHolder = blobHolder = booleanHolder = byteHolder = byteArrayHolder = null;
        clobHolder = dateHolder1 = dateHolder2 = dateCalHolder2 = doubleHolder = floatHolder = null;
        intHolder = longHolder = nullHolder1 = nullHolder2 = nullTypeNameHolder2 = objectHolder1 = null;
        objectHolder2 = objectTargetSqlTypeHolder2 = objectHolder3 = objectTargetSqlTypeHolder3 = null;
        objectScaleHolder3 = refHolder = shortHolder = stringHolder = timeHolder1 = timeHolder2 = null;
        timeCalHolder2 = timestampHolder1 = timestampHolder2 = timestampCalHolder2 = urlHolder = null;
    }

    protected void refreshStatement() throws SQLException
    {
        // Prepares the saved SQL on whatever JDBC connection conn hands out now and replaces stmt.
        // The new statement has no parameters bound until setState() or the snapshot replay in
        // apply() runs, and the old statement is not closed here; apply() closes it first.
        stmt = conn.getJDBCConnection().prepareStatement(sql);
    }
    
    /**
     * Replays the current maps onto the live statement, one type after another in the fixed order
     * below, not in the order the setters were called. Each map holds one value per index, so
     * calling the same setter twice for an index keeps only the later value: setInt(1, 4) then
     * setInt(1, 9) replays as setInt(1, 9).
     */
    protected void setState() throws SQLException    
    {
        // Runs the superclass replay first, so its state is on the statement before any parameter
        // value is bound.
        super.setState();
        
        // Fetched once, so every set call below goes to the statement stmt held when setState()
        // began.
        PreparedStatement pstmt = getJDBCPreparedStatement();
                
        Integer key;
                
        // A block is skipped while its map is null, meaning its setter has not been called since
        // the last clearParameters() or snapshot. Map keys are the parameter indexes exactly as
        // the caller passed them.
        if (arrayHolder != null) {
            for(Iterator it = arrayHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setArray(key.intValue(), (Array) arrayHolder.get(key));
            }
        }
        if (bigDecimalHolder != null) {
            for(Iterator it = bigDecimalHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setBigDecimal(key.intValue(), (BigDecimal) bigDecimalHolder.get(key));
            }
        }
        if (blobHolder != null) {
            for(Iterator it = blobHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setBlob(key.intValue(), (Blob) blobHolder.get(key));
            }
        }        
        if (booleanHolder != null) {
            for(Iterator it = booleanHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                // Primitive values were boxed when recorded and are unboxed here. For example,
                // setBoolean(2, true) stored a Boolean holding true under key 2, and it comes back
                // as setBoolean(2, true).
                pstmt.setBoolean(key.intValue(), ((Boolean) booleanHolder.get(key)).booleanValue());
            }
        }
        if (byteHolder != null) {
            for(Iterator it = byteHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setByte(key.intValue(), ((Byte) byteHolder.get(key)).byteValue());
            }
        }
        if (byteArrayHolder != null) {
            for(Iterator it = byteArrayHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setBytes(key.intValue(), (byte[]) byteArrayHolder.get(key));
            }
        }
        if (clobHolder != null) {
            for(Iterator it = clobHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setClob(key.intValue(), (Clob) clobHolder.get(key));
            }
        }        
        if (dateHolder1 != null) {
            for(Iterator it = dateHolder1.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setDate(key.intValue(), (Date) dateHolder1.get(key));
            }
        }
        // dateHolder2 and dateCalHolder2 are created together and filled with the same key by one
        // setDate call, so each key found here also has its Calendar entry. That entry is null if
        // the caller passed a null Calendar.
        if (dateHolder2 != null) {
            for(Iterator it = dateHolder2.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setDate(key.intValue(), (Date) dateHolder2.get(key),
                              (Calendar) dateCalHolder2.get(key));
            }
        }
        if (doubleHolder != null) {
            for(Iterator it = doubleHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setDouble(key.intValue(), ((Double) doubleHolder.get(key)).doubleValue());
            }
        }
        if (floatHolder != null) {
            for(Iterator it = floatHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setFloat(key.intValue(), ((Float) floatHolder.get(key)).floatValue());
            }
        }
        if (intHolder != null) {
            for(Iterator it = intHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setInt(key.intValue(), ((Integer) intHolder.get(key)).intValue());
            }
        }
        if (longHolder != null) {
            for(Iterator it = longHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setLong(key.intValue(), ((Long) longHolder.get(key)).longValue());
            }
        }
        if (nullHolder1 != null) {
            for(Iterator it = nullHolder1.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                // The value in nullHolder1 is the SQL type code given to setNull. For example,
                // setNull(3, Types.VARCHAR) is replayed as setNull(3, Types.VARCHAR).
                pstmt.setNull(key.intValue(), ((Integer) nullHolder1.get(key)).intValue());
            }
        }
        // The type name comes from the companion map written in the same setNull call, so the key
        // resolves there as well.
        if (nullHolder2 != null) {
            for(Iterator it = nullHolder2.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setNull(key.intValue(), ((Integer) nullHolder2.get(key)).intValue(),
                              (String) nullTypeNameHolder2.get(key));
            }
        }
        if (objectHolder1 != null) {
            for(Iterator it = objectHolder1.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setObject(key.intValue(), objectHolder1.get(key));
            }
        }              
        // objectTargetSqlTypeHolder2 was written with the same key, so the Integer cast and
        // unboxing find a value.
        if (objectHolder2 != null) {
            for(Iterator it = objectHolder2.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setObject(key.intValue(), objectHolder2.get(key),
                                ((Integer) objectTargetSqlTypeHolder2.get(key)).intValue());
            }
        }                                         
        // Three maps share keys here (value, target SQL type and scale), and one setObject(int,
        // Object, int, int) call writes all three.
        if (objectHolder3 != null) {
            for(Iterator it = objectHolder3.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setObject(key.intValue(), objectHolder3.get(key),
                                ((Integer) objectTargetSqlTypeHolder3.get(key)).intValue(),
                                ((Integer) objectScaleHolder3.get(key)).intValue());
            }
        }  
                               
        if (refHolder != null) {
            for(Iterator it = refHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setRef(key.intValue(), (Ref) refHolder.get(key));
            }
        }
        if (shortHolder != null) {
            for(Iterator it = shortHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setShort(key.intValue(), ((Short) shortHolder.get(key)).shortValue());
            }
        }
        // A null String passed to setString is recorded as a mapping to null, because HashMap
        // accepts null values, and is replayed as setString(index, null).
        if (stringHolder != null) {
            for(Iterator it = stringHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setString(key.intValue(), (String) stringHolder.get(key));
            }
        }
        if (timeHolder1 != null) {
            for(Iterator it = timeHolder1.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setTime(key.intValue(), (Time) timeHolder1.get(key));
            }
        }
        if (timeHolder2 != null) {
            for(Iterator it = timeHolder2.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setTime(key.intValue(), (Time) timeHolder2.get(key),
                              (Calendar) timeCalHolder2.get(key));
            }
        }
        if (timestampHolder1 != null) {
            for(Iterator it = timestampHolder1.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setTimestamp(key.intValue(), (Timestamp) timestampHolder1.get(key));
            }
        }
        if (timestampHolder2 != null) {
            for(Iterator it = timestampHolder2.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setTimestamp(key.intValue(), (Timestamp) timestampHolder2.get(key),
                                   (Calendar) timestampCalHolder2.get(key));
            }
        }
        if (urlHolder != null) {
            for(Iterator it = urlHolder.keySet().iterator();it.hasNext();) {
                key = (Integer) it.next();
                pstmt.setURL(key.intValue(), (URL) urlHolder.get(key));
            }
        }    
    }
    
		/**
		 * Numbered snapshots from snapshotParameters(). Keys run from Integer 1 to snapshotCount,
		 * and each value maps a holder field's name to the map that field held at that moment. The
		 * map is created on the first snapshot, and nothing in this class removes entries.
		 */
		private Map snapshotHolder = null;
		/**
		 * Count of snapshots taken, which is also the highest key in snapshotHolder; apply() walks
		 * keys 1 to this number.
		 */
		private int snapshotCount = 0;
    /**
     * Freezes the values bound so far by moving each non-null holder map into a new snapshot and
     * nulling the field. The next setter call then starts a fresh map, and later values do not mix
     * with frozen ones. Nothing is copied: the snapshot keeps the very map objects the setters
     * filled. The driver statement is not touched and keeps its bound values.
     */
    protected void snapshotParameters() throws SQLException{
    	// With auto-commit on, no snapshot is taken and the holders keep accumulating, so apply()
    	// finds snapshotCount at zero and replays only current values.
    	if ( conn.getAutoCommit() ) return;
    	
    	// Keys are the holder field names as strings, and apply() reads them back with the same
    	// literals. Renaming one side without the other means that type is not found and not
    	// replayed.
    	Map snapshot = new HashMap();
    	
    	// Only non-null holders are stored. A type not used since the last snapshot has no entry,
    	// snapshot.get() in apply() returns null for it, and its block is skipped.
    	if (arrayHolder != null) {
    		snapshot.put("arrayHolder",arrayHolder);
    		arrayHolder = null;
    	}
    	if (bigDecimalHolder != null) {
    		snapshot.put("bigDecimalHolder",bigDecimalHolder);
    		bigDecimalHolder = null;
    	}
    	if (blobHolder != null) {
    		snapshot.put("blobHolder",blobHolder);
    		blobHolder = null;
    	}
    	if (booleanHolder != null) {
    		snapshot.put("booleanHolder",booleanHolder);
    		booleanHolder = null;
    	}
    	if (byteArrayHolder != null) {
    		snapshot.put("byteArrayHolder",byteArrayHolder);
    		byteArrayHolder = null;
    	}
    	if (byteHolder != null) {
    		snapshot.put("byteHolder",byteHolder);
    		byteHolder = null;
    	}
    	if (clobHolder != null) {
    		snapshot.put("clobHolder",clobHolder);
    		clobHolder = null;
    	}
    	// Calendar maps move along with their value maps. The two are created and nulled together,
    	// so apply() finds both in the same snapshot.
    	if (dateCalHolder2 != null) {
    		snapshot.put("dateCalHolder2",dateCalHolder2);
    		dateCalHolder2 = null;
    	}
    	if (dateHolder1 != null) {
    		snapshot.put("dateHolder1",dateHolder1);
    		dateHolder1 = null;
    	}
    	if (dateHolder2 != null) {
    		snapshot.put("dateHolder2",dateHolder2);
    		dateHolder2 = null;
    	}
    	if (doubleHolder != null) {
    		snapshot.put("doubleHolder",doubleHolder);
    		doubleHolder = null;
    	}
    	if (floatHolder != null) {
    		snapshot.put("floatHolder",floatHolder);
    		floatHolder = null;
    	}
    	if (intHolder != null) {
    		snapshot.put("intHolder",intHolder);
    		intHolder = null;
    	}
    	if (longHolder != null) {
    		snapshot.put("longHolder",longHolder);
    		longHolder = null;
    	}
    	if (nullHolder1 != null) {
    		snapshot.put("nullHolder1",nullHolder1);
    		nullHolder1 = null;
    	}
    	if (nullHolder2 != null) {
    		snapshot.put("nullHolder2",nullHolder2);
    		nullHolder2 = null;
    	}
    	if (nullTypeNameHolder2 != null) {
    		snapshot.put("nullTypeNameHolder2",nullTypeNameHolder2);
    		nullTypeNameHolder2 = null;
    	}
    	if (objectHolder1 != null) {
    		snapshot.put("objectHolder1",objectHolder1);
    		objectHolder1 = null;
    	}
    	if (objectHolder2 != null) {
    		snapshot.put("objectHolder2",objectHolder2);
    		objectHolder2 = null;
    	}
    	if (objectHolder3 != null) {
    		snapshot.put("objectHolder3",objectHolder3);
    		objectHolder3 = null;
    	}
    	if (objectScaleHolder3 != null) {
    		snapshot.put("objectScaleHolder3",objectScaleHolder3);
    		objectScaleHolder3 = null;
    	}
    	if (objectTargetSqlTypeHolder2 != null) {
    		snapshot.put("objectTargetSqlTypeHolder2",objectTargetSqlTypeHolder2);
    		objectTargetSqlTypeHolder2 = null;
    	}
    	if (objectTargetSqlTypeHolder3 != null) {
    		snapshot.put("objectTargetSqlTypeHolder3",objectTargetSqlTypeHolder3);
    		objectTargetSqlTypeHolder3 = null;
    	}
    	if (refHolder != null) {
    		snapshot.put("refHolder",refHolder);
    		refHolder = null;
    	}
    	if (shortHolder != null) {
    		snapshot.put("shortHolder",shortHolder);
    		shortHolder = null;
    	}
    	if (stringHolder != null) {
    		snapshot.put("stringHolder",stringHolder);
    		stringHolder = null;
    	}
    	if (timeCalHolder2 != null) {
    		snapshot.put("timeCalHolder2",timeCalHolder2);
    		timeCalHolder2 = null;
    	}
    	if (timeHolder1 != null) {
    		snapshot.put("timeHolder1",timeHolder1);
    		timeHolder1 = null;
    	}
    	if (timeHolder2 != null) {
    		snapshot.put("timeHolder2",timeHolder2);
    		timeHolder2 = null;
    	}
    	if (timestampCalHolder2 != null) {
    		snapshot.put("timestampCalHolder2",timestampCalHolder2);
    		timestampCalHolder2 = null;
    	}
    	if (timestampHolder1 != null) {
    		snapshot.put("timestampHolder1",timestampHolder1);
    		timestampHolder1 = null;
    	}
    	if (timestampHolder2 != null) {
    		snapshot.put("timestampHolder2",timestampHolder2);
    		timestampHolder2 = null;
    	}
    	if (urlHolder != null) {
    		snapshot.put("urlHolder",urlHolder);
    		urlHolder = null;
    	}
    		
    	// Pre-increment makes the first key 1, matching the loop in apply() that starts at 1.
    	// After three snapshots the keys are 1, 2 and 3 and snapshotCount is 3. A snapshot is
    	// stored even when no holder was set and its map is empty.
    	Integer snapshotKey = new Integer(++snapshotCount);
    	
    	// Created lazily on the first snapshot, so it stays null when auto-commit is on
    	// throughout.
    	if ( snapshotHolder == null ) snapshotHolder = new HashMap();
    	snapshotHolder.put(snapshotKey,snapshot);
    }

    /**
     * Set by execute() and never reset in this class. apply() checks it before the other two
     * flags, so once execute() has run, it is the call apply() repeats.
     */
    private boolean execute1Called = false;    
    /**
     * The flag is set before the attempt, so apply() picks execute() even when this first attempt
     * fails.
     */
    public boolean execute() throws SQLException
    {
        execute1Called = true;
        // The anonymous loop receives conn and the statement current at this call; the operation
        // itself is defined in sqlOperation().
        RACSQLLoop loop = new RACSQLLoop(conn, stmt)
        {
            protected Object sqlOperation()  throws SQLException
            {
                // getJDBCPreparedStatement() is called inside sqlOperation(), not when the loop is
                // built, so each run uses the statement stmt holds at that moment, including one
                // rebuilt by apply(). The result is boxed because sqlOperation() returns Object.
                return new Boolean(getJDBCPreparedStatement().execute());
            }
        };

        return executeSQLLoopBool(loop);

    }

    private boolean execute2Called = false;
    /**
     * Sets execute2Called, which apply() consults only when execute1Called is false.
     */
    public ResultSet executeQuery() throws SQLException
    {
        execute2Called = true;
        RACSQLLoop loop = new RACSQLLoop(conn,stmt)
        {
            protected Object sqlOperation()  throws SQLException
            {
                // The driver result set is wrapped in RACResultSet together with the driver
                // statement current at this run. The qualified name reads the outer class's stmt
                // field explicitly from inside the anonymous class.
                return new RACResultSet(getJDBCPreparedStatement().executeQuery(),RACPreparedStatement.this.stmt);
            }
        };

        // Unlike the other two execute methods, this one returns the loop's result directly, cast
        // to ResultSet.
        return (ResultSet) loop.sqlLoop();

    }    

    private boolean execute3Called = false;
    /**
     * Sets execute3Called, which apply() uses only when neither of the other two flags is set.
     */
    public int executeUpdate() throws SQLException
    {
        execute3Called = true;
        RACSQLLoop loop = new RACSQLLoop(conn,stmt)
        {
            protected Object sqlOperation()  throws SQLException
            {
                // The update count is boxed into an Integer because sqlOperation() returns Object.
                return new Integer(getJDBCPreparedStatement().executeUpdate());
            }
        };

        return executeSQLLoopInt(loop);
        
    }        
    
    /**
     * Not recorded; it asks whichever driver statement stmt holds now.
     */
    public ResultSetMetaData getMetaData()  throws SQLException
    {
        return getJDBCPreparedStatement().getMetaData();
    }

    /**
     * Each holder maps an Integer parameter index to the last value passed for that index through
     * one setter overload. A holder is null until that overload is first called, and
     * clearParameters() and snapshotParameters() set it back to null.
     */
    private Map arrayHolder = null;
    public void setArray(int i, Array x) throws SQLException
    {
        // Created on first use; the null check elsewhere relies on this to tell an unused type
        // from a used one.
        if (arrayHolder == null) arrayHolder = new HashMap();
        // The value is recorded before the driver call, so it stays recorded even if the driver
        // rejects it and throws.
        arrayHolder.put(new Integer(i), x);
        getJDBCPreparedStatement().setArray(i, x);
    }

    /**
     * Not recorded. A statement rebuilt by apply() lacks this stream parameter unless the caller
     * sets it again.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        getJDBCPreparedStatement().setAsciiStream(parameterIndex, x, length);
    }
    
    private Map bigDecimalHolder = null;
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        if (bigDecimalHolder == null) bigDecimalHolder = new HashMap();
        bigDecimalHolder.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setBigDecimal(parameterIndex, x);
    }


    /**
     * Not recorded, like the other stream setters, so a replay does not restore it.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        getJDBCPreparedStatement().setBinaryStream(parameterIndex, x, length);
    }

    private Map blobHolder = null;
    public void setBlob(int i, Blob x) throws SQLException
    {
        if (blobHolder == null) blobHolder = new HashMap();
        blobHolder.put(new Integer(i), x);
        getJDBCPreparedStatement().setBlob(i, x);
    }

    
    private Map booleanHolder = null;
    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        if (booleanHolder == null) booleanHolder = new HashMap();
        // Boxed because the map holds objects; setState() and apply() unbox it again.
        booleanHolder.put(new Integer(parameterIndex), new Boolean(x));
        getJDBCPreparedStatement().setBoolean(parameterIndex, x);
    }

    private Map byteHolder = null;
    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        if (byteHolder == null) byteHolder = new HashMap();
        byteHolder.put(new Integer(parameterIndex), new Byte(x));
        getJDBCPreparedStatement().setByte(parameterIndex, x);
    }
    
    private Map byteArrayHolder = null;
    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        if (byteArrayHolder == null) byteArrayHolder = new HashMap();
        byteArrayHolder.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setBytes(parameterIndex, x);
    }


    /**
     * Not recorded; a reader passed here is not replayed on a rebuilt statement.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        getJDBCPreparedStatement().setCharacterStream(parameterIndex, reader, length);
    }

    private Map clobHolder = null;
    public void setClob(int i, Clob x) throws SQLException
    {
        if (clobHolder == null) clobHolder = new HashMap();
        clobHolder.put(new Integer(i), x);
        getJDBCPreparedStatement().setClob(i, x);
    }


    private Map dateHolder1 = null;
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        if (dateHolder1 == null) dateHolder1 = new HashMap();
        dateHolder1.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setDate(parameterIndex, x);
    }

    /**
     * A value map and its Calendar map for the three-argument setDate, kept under the same keys.
     */
    private Map dateHolder2 = null;
    private Map dateCalHolder2 = null;    
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        // Only dateHolder2 is tested. dateCalHolder2 is created in the same branch and nulled at
        // the same points elsewhere, so the two are created and dropped as a pair.
        if (dateHolder2 == null) {
            dateHolder2 = new HashMap();
            dateCalHolder2 = new HashMap();
        }
        dateHolder2.put(new Integer(parameterIndex), x);
        // The Calendar is stored as given under the same key, null included.
        dateCalHolder2.put(new Integer(parameterIndex), cal);
        getJDBCPreparedStatement().setDate(parameterIndex, x, cal);
    }

    private Map doubleHolder = null;
    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        if (doubleHolder == null) doubleHolder = new HashMap();
        doubleHolder.put(new Integer(parameterIndex), new Double(x));
        getJDBCPreparedStatement().setDouble(parameterIndex, x);
    }


    private Map floatHolder = null;    
    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        if (floatHolder == null) floatHolder = new HashMap();
        floatHolder.put(new Integer(parameterIndex), new Float(x));
        getJDBCPreparedStatement().setFloat(parameterIndex, x);
    }


    private Map intHolder = null;
    public void setInt(int parameterIndex, int x) throws SQLException
    {
        if (intHolder == null) intHolder = new HashMap();
        intHolder.put(new Integer(parameterIndex), new Integer(x));
        getJDBCPreparedStatement().setInt(parameterIndex, x);
    }

    private Map longHolder = null;
    public void setLong(int parameterIndex, long x) throws SQLException
    {
        if (longHolder == null) longHolder = new HashMap();
        longHolder.put(new Integer(parameterIndex), new Long(x));
        getJDBCPreparedStatement().setLong(parameterIndex, x);
    }


    /**
     * Maps index to the SQL type code passed to the two-argument setNull.
     */
    private Map nullHolder1 = null;
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        if (nullHolder1 == null) nullHolder1 = new HashMap();
        nullHolder1.put(new Integer(parameterIndex), new Integer(sqlType));
        getJDBCPreparedStatement().setNull(parameterIndex, sqlType);
    }
    
    /**
     * The three-argument setNull records its type code here and its type name in
     * nullTypeNameHolder2, under the same key.
     */
    private Map nullHolder2 = null;
    private Map nullTypeNameHolder2 = null;    
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
    {
        if (nullHolder2 == null) {
           nullHolder2 = new HashMap(); 
           nullTypeNameHolder2 = new HashMap();
        }
        nullHolder2.put(new Integer(paramIndex), new Integer(sqlType));
        nullTypeNameHolder2.put(new Integer(paramIndex), typeName);
        getJDBCPreparedStatement().setNull(paramIndex, sqlType, typeName);
    }



    private Map objectHolder1 = null;
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        if (objectHolder1 == null) objectHolder1 = new HashMap();
        objectHolder1.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setObject(parameterIndex, x);
    }
    
    
    /**
     * Value and target SQL type for the three-argument setObject, kept under the same keys.
     */
    private Map objectHolder2 = null;
    private Map objectTargetSqlTypeHolder2 = null;
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        if (objectHolder2 == null) {
            objectHolder2 = new HashMap();
            objectTargetSqlTypeHolder2 = new HashMap();
        }
        objectHolder2.put(new Integer(parameterIndex), x);
        objectTargetSqlTypeHolder2.put(new Integer(parameterIndex), new Integer(targetSqlType));        
        getJDBCPreparedStatement().setObject(parameterIndex, x, targetSqlType);
    }


    /**
     * Value, target SQL type and scale for the four-argument setObject; one call writes all three
     * maps.
     */
    private Map objectHolder3 = null;
    private Map objectTargetSqlTypeHolder3 = null;
    private Map objectScaleHolder3 = null;        
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
    {
        if (objectHolder3 == null) {
            objectHolder3 = new HashMap();
            objectTargetSqlTypeHolder3 = new HashMap();
            objectScaleHolder3 = new HashMap();                        
        }        
        objectHolder3.put(new Integer(parameterIndex), x);
        objectTargetSqlTypeHolder3.put(new Integer(parameterIndex), new Integer(targetSqlType));
        objectScaleHolder3.put(new Integer(parameterIndex), new Integer(scale));        
        getJDBCPreparedStatement().setObject(parameterIndex, x, targetSqlType, scale);
    }


    private Map refHolder = null;
    public void setRef(int i, Ref x) throws SQLException
    {
        if (refHolder == null) refHolder = new HashMap();
        refHolder.put(new Integer(i), x);
        getJDBCPreparedStatement().setRef(i, x);
    }

    private Map shortHolder = null;
    public void setShort(int parameterIndex, short x) throws SQLException
    {
        if (shortHolder == null) shortHolder = new HashMap();
        shortHolder.put(new Integer(parameterIndex), new Short(x));
        getJDBCPreparedStatement().setShort(parameterIndex, x);
    }

    private Map stringHolder = null;
    public void setString(int parameterIndex, String x) throws SQLException
    {
        if (stringHolder == null) stringHolder = new HashMap();
        // Overwrites any earlier string for this index, so only the latest one is replayed.
        stringHolder.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setString(parameterIndex, x);
    }

    private Map timeHolder1 = null;
    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        if (timeHolder1 == null) timeHolder1 = new HashMap();
        timeHolder1.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setTime(parameterIndex, x);
    }
    
    
    private Map timeHolder2 = null;
    private Map timeCalHolder2 = null;    
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        if (timeHolder2 == null) {
            timeHolder2 = new HashMap();
            timeCalHolder2 = new HashMap();
        }
        timeHolder2.put(new Integer(parameterIndex), x);
        timeCalHolder2.put(new Integer(parameterIndex), cal);        
        getJDBCPreparedStatement().setTime(parameterIndex, x, cal);
    }

    private Map timestampHolder1 = null;
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        // Created lazily like the other holders; it has no companion map because this overload
        // takes no Calendar.
        if (timestampHolder1 == null) {
            timestampHolder1 = new HashMap();
        }
        timestampHolder1.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setTimestamp(parameterIndex, x);
    }    

    private Map timestampHolder2 = null;
    private Map timestampCalHolder2 = null;
    /**
     * Value and Calendar are stored under the same key in two maps that are created together.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        if (timestampHolder2 == null) {
            timestampHolder2 = new HashMap();
            timestampCalHolder2 = new HashMap();                                    
        }
        timestampHolder2.put(new Integer(parameterIndex), x);
        timestampCalHolder2.put(new Integer(parameterIndex), cal);        
        getJDBCPreparedStatement().setTimestamp(parameterIndex, x, cal);
    }

    /**
     * Not recorded; apply() does not restore this parameter.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        getJDBCPreparedStatement().setUnicodeStream(parameterIndex, x, length);
    }

    /**
     * Read from whichever driver statement stmt holds now, so after a rebuild it describes the new
     * one.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        return getJDBCPreparedStatement().getParameterMetaData();
    }

    private Map urlHolder = null;
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        if (urlHolder == null) urlHolder = new HashMap();
        urlHolder.put(new Integer(parameterIndex), x);
        getJDBCPreparedStatement().setURL(parameterIndex, x);
    }

    /**
     * Read from the current driver statement, so after apply() it answers for the rebuilt
     * statement.
     */
    public ResultSet getGeneratedKeys() throws SQLException{        
        return getJDBCPreparedStatement().getGeneratedKeys();
    }

    /**
     * Handed on unchanged; the current result position is not recorded.
     */
    public boolean getMoreResults(int current) throws SQLException{        
        return getJDBCPreparedStatement().getMoreResults(current);
    }

    /**
     * Handed on to the current driver statement.
     */
    public int getResultSetHoldability() throws SQLException{        
        return getJDBCPreparedStatement().getResultSetHoldability();
    }    

    /**
     * Rebuilds the driver statement and brings it back to its recorded state, re-running
     * executions along the way and discarding every result they produce. An error from closing the
     * old statement is swallowed so that a statement on a failed connection does not stop the
     * rebuild; errors from prepareStatement, the setters or the re-executions reach the caller.
     */
    protected void apply() throws SQLException{
        
        //close original statement                        
        if (stmt != null) try {stmt.close(); } catch(SQLException se) {}
        
        //refresh it
        refreshStatement();


        // This branch replays the snapshots first, then calls setState() so that parameter values
        // set since the last snapshot, and the state applied by super.setState(), are restored.
        if ( snapshotCount > 0 ) {
        	
        	// Walks snapshots in the order they were taken. A driver keeps bound values across
        	// executions until they are changed or cleared, so each snapshot only has to carry
        	// values changed since the one before. Example: setInt(1, 7), setString(2, "x"),
        	// execute, snapshot 1; setInt(1, 8), execute, snapshot 2. The replay binds 7 and "x",
        	// runs, binds 8 with 2 still "x", and runs again.
        	for (int i=1; i<=snapshotCount; i++) {
        	
        	//set state
        	PreparedStatement pstmt = getJDBCPreparedStatement();
        	
        	// new Integer(i) equals the stored key of the same value, so the lookup finds snapshot
        	// i.
        	Map snapshot = (Map) snapshotHolder.get(new Integer(i));

        	// These locals shadow the fields of the same names, so inside this loop arrayHolder
        	// and the others mean the snapshot's maps. The fields hold values set since the last
        	// snapshot, and setState() replays them afterwards.
        	Map arrayHolder = (Map) snapshot.get("arrayHolder");
		        Integer key;
		        
		        if (arrayHolder != null) {
		            for(Iterator it = arrayHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setArray(key.intValue(), (Array) arrayHolder.get(key));
		            }
		        }
		        Map bigDecimalHolder = (Map) snapshot.get("bigDecimalHolder");
		        if (bigDecimalHolder != null) {
		            for(Iterator it = bigDecimalHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setBigDecimal(key.intValue(), (BigDecimal) bigDecimalHolder.get(key));
		            }
		        }
		        Map blobHolder = (Map) snapshot.get("blobHolder");
		        if (blobHolder != null) {
		            for(Iterator it = blobHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setBlob(key.intValue(), (Blob) blobHolder.get(key));
		            }
		        }        
		        Map booleanHolder = (Map) snapshot.get("booleanHolder");
		        if (booleanHolder != null) {
		            for(Iterator it = booleanHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setBoolean(key.intValue(), ((Boolean) booleanHolder.get(key)).booleanValue());
		            }
		        }
		        Map byteHolder = (Map) snapshot.get("byteHolder");
		        if (byteHolder != null) {
		            for(Iterator it = byteHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setByte(key.intValue(), ((Byte) byteHolder.get(key)).byteValue());
		            }
		        }
		        Map byteArrayHolder = (Map) snapshot.get("byteArrayHolder");
		        if (byteArrayHolder != null) {
		            for(Iterator it = byteArrayHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setBytes(key.intValue(), (byte[]) byteArrayHolder.get(key));
		            }
		        }
		        Map clobHolder = (Map) snapshot.get("clobHolder");
		        if (clobHolder != null) {
		            for(Iterator it = clobHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setClob(key.intValue(), (Clob) clobHolder.get(key));
		            }
		        }        
		        Map dateHolder1 = (Map) snapshot.get("dateHolder1");
		        if (dateHolder1 != null) {
		            for(Iterator it = dateHolder1.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setDate(key.intValue(), (Date) dateHolder1.get(key));
		            }
		        }
		        // The Calendar map comes from the same snapshot as its value map; both were moved
		        // there together.
		        Map dateHolder2 = (Map) snapshot.get("dateHolder2");
		        Map dateCalHolder2 = (Map) snapshot.get("dateCalHolder2");
		        if (dateHolder2 != null) {
		            for(Iterator it = dateHolder2.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setDate(key.intValue(), (Date) dateHolder2.get(key),
		                              (Calendar) dateCalHolder2.get(key));
		            }
		        }
		        Map doubleHolder = (Map) snapshot.get("doubleHolder");
		        if (doubleHolder != null) {
		            for(Iterator it = doubleHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setDouble(key.intValue(), ((Double) doubleHolder.get(key)).doubleValue());
		            }
		        }
		        Map floatHolder = (Map) snapshot.get("floatHolder");
		        if (floatHolder != null) {
		            for(Iterator it = floatHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setFloat(key.intValue(), ((Float) floatHolder.get(key)).floatValue());
		            }
		        }
		        Map intHolder = (Map) snapshot.get("intHolder");
		        if (intHolder != null) {
		            for(Iterator it = intHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setInt(key.intValue(), ((Integer) intHolder.get(key)).intValue());
		            }
		        }
		        Map longHolder = (Map) snapshot.get("longHolder");
		        if (longHolder != null) {
		            for(Iterator it = longHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setLong(key.intValue(), ((Long) longHolder.get(key)).longValue());
		            }
		        }
		        Map nullHolder1 = (Map) snapshot.get("nullHolder1");
		        if (nullHolder1 != null) {
		            for(Iterator it = nullHolder1.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setNull(key.intValue(), ((Integer) nullHolder1.get(key)).intValue());
		            }
		        }
		        Map nullHolder2 = (Map) snapshot.get("nullHolder2");
		        Map nullTypeNameHolder2 = (Map) snapshot.get("nullTypeNameHolder2");
		        if (nullHolder2 != null) {
		            for(Iterator it = nullHolder2.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setNull(key.intValue(), ((Integer) nullHolder2.get(key)).intValue(),
		                              (String) nullTypeNameHolder2.get(key));
		            }
		        }
		        Map objectHolder1 = (Map) snapshot.get("objectHolder1");
		        if (objectHolder1 != null) {
		            for(Iterator it = objectHolder1.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setObject(key.intValue(), objectHolder1.get(key));
		            }
		        }              
		        Map objectHolder2 = (Map) snapshot.get("objectHolder2");
		        Map objectTargetSqlTypeHolder2 = (Map) snapshot.get("objectTargetSqlTypeHolder2");		        
		        if (objectHolder2 != null) {
		            for(Iterator it = objectHolder2.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setObject(key.intValue(), objectHolder2.get(key),
		                                ((Integer) objectTargetSqlTypeHolder2.get(key)).intValue());
		            }
		        }                                         
		        Map objectHolder3 = (Map) snapshot.get("objectHolder3");
		        Map objectTargetSqlTypeHolder3 = (Map) snapshot.get("objectTargetSqlTypeHolder3");		        
		        Map objectScaleHolder3 = (Map) snapshot.get("objectScaleHolder3");
		        if (objectHolder3 != null) {
		            for(Iterator it = objectHolder3.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setObject(key.intValue(), objectHolder3.get(key),
		                                ((Integer) objectTargetSqlTypeHolder3.get(key)).intValue(),
		                                ((Integer) objectScaleHolder3.get(key)).intValue());
		            }
		        }  		        
		        Map refHolder = (Map) snapshot.get("refHolder");
		        if (refHolder != null) {
		            for(Iterator it = refHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setRef(key.intValue(), (Ref) refHolder.get(key));
		            }
		        }
		        Map shortHolder = (Map) snapshot.get("shortHolder");
		        if (shortHolder != null) {
		            for(Iterator it = shortHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setShort(key.intValue(), ((Short) shortHolder.get(key)).shortValue());
		            }
		        }
		        Map stringHolder = (Map) snapshot.get("stringHolder");
		        if (stringHolder != null) {
		            for(Iterator it = stringHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setString(key.intValue(), (String) stringHolder.get(key));
		            }
		        }
		        Map timeHolder1 = (Map) snapshot.get("timeHolder1");
		        if (timeHolder1 != null) {
		            for(Iterator it = timeHolder1.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setTime(key.intValue(), (Time) timeHolder1.get(key));
		            }
		        }
		        Map timeHolder2 = (Map) snapshot.get("timeHolder2");
		        Map timeCalHolder2 = (Map) snapshot.get("timeCalHolder2");		        
		        if (timeHolder2 != null) {
		            for(Iterator it = timeHolder2.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setTime(key.intValue(), (Time) timeHolder2.get(key),
		                              (Calendar) timeCalHolder2.get(key));
		            }
		        }
		        Map timestampHolder1 = (Map) snapshot.get("timestampHolder1");
		        if (timestampHolder1 != null) {
		            for(Iterator it = timestampHolder1.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setTimestamp(key.intValue(), (Timestamp) timestampHolder1.get(key));
		            }
		        }
		        Map timestampHolder2 = (Map) snapshot.get("timestampHolder2");
		        Map timestampCalHolder2 = (Map) snapshot.get("timestampCalHolder2");		        		        
		        if (timestampHolder2 != null) {
		            for(Iterator it = timestampHolder2.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setTimestamp(key.intValue(), (Timestamp) timestampHolder2.get(key),
		                                   (Calendar) timestampCalHolder2.get(key));
		            }
		        }
		        Map urlHolder = (Map) snapshot.get("urlHolder");
		        if (urlHolder != null) {
		            for(Iterator it = urlHolder.keySet().iterator();it.hasNext();) {
		                key = (Integer) it.next();
		                pstmt.setURL(key.intValue(), (URL) urlHolder.get(key));
		            }
		        }
		        
		        // Re-runs the statement with this snapshot's values bound, following the flag
		        // order execute, executeQuery, executeUpdate. Results are discarded, and if no
		        // flag is set, the values are bound but nothing runs.
		        if ( execute1Called ) getJDBCPreparedStatement().execute();
		        else if ( execute2Called ) getJDBCPreparedStatement().executeQuery();
		        else if ( execute3Called ) getJDBCPreparedStatement().executeUpdate();

        	}

        	// In this branch no execute call follows setState(): the statement is left holding the
        	// current values, and only the snapshot loop above runs it.
        	setState();

        } else {
	        
	        //set state
	        setState();
	        
	        // Without snapshots the statement is run once with the current values; if no execute
	        // method has been called yet, it is only prepared and bound.
	        if ( execute1Called ) {
	            getJDBCPreparedStatement().execute();
	        } else if ( execute2Called ) {
	            getJDBCPreparedStatement().executeQuery();            
	        } else if ( execute3Called ) {
	            getJDBCPreparedStatement().executeUpdate();                        
	        }

        }
        
  
    }

    // JDBC 4.0/4.1 methods: handed on to the JDBC statement. Unlike the setters above, these
    // values are not recorded, so apply() does not replay them on a refreshed statement.
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { getJDBCPreparedStatement().setAsciiStream(parameterIndex, x); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { getJDBCPreparedStatement().setAsciiStream(parameterIndex, x, length); }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { getJDBCPreparedStatement().setBinaryStream(parameterIndex, x); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { getJDBCPreparedStatement().setBinaryStream(parameterIndex, x, length); }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { getJDBCPreparedStatement().setBlob(parameterIndex, inputStream); }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { getJDBCPreparedStatement().setBlob(parameterIndex, inputStream, length); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { getJDBCPreparedStatement().setCharacterStream(parameterIndex, reader); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { getJDBCPreparedStatement().setCharacterStream(parameterIndex, reader, length); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { getJDBCPreparedStatement().setClob(parameterIndex, reader); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { getJDBCPreparedStatement().setClob(parameterIndex, reader, length); }
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { getJDBCPreparedStatement().setNCharacterStream(parameterIndex, reader); }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { getJDBCPreparedStatement().setNCharacterStream(parameterIndex, reader, length); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { getJDBCPreparedStatement().setNClob(parameterIndex, reader); }
    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException { getJDBCPreparedStatement().setNClob(parameterIndex, value); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { getJDBCPreparedStatement().setNClob(parameterIndex, reader, length); }
    public void setNString(int parameterIndex, String value) throws SQLException { getJDBCPreparedStatement().setNString(parameterIndex, value); }
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException { getJDBCPreparedStatement().setRowId(parameterIndex, x); }
    public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException { getJDBCPreparedStatement().setSQLXML(parameterIndex, x); }
}
