/*
 * Wraps a JDBC Statement so that execute and executeUpdate calls run inside a retry loop. Each
 * such call records its variant and arguments, builds an anonymous RACSQLLoop whose sqlOperation
 * makes the driver call, and returns the unboxed result. When RACUtil judges a failure retryable,
 * the loop refreshes the RACConnection, replaces stmt through refreshStatement and reapplies
 * recorded setXXX values through setState before trying again. apply rebuilds the statement and
 * replays either the numbered parameter snapshots in order or, without snapshots, the latest
 * recorded execute call. Other Statement methods go straight to the current driver statement.
 */
package com.selravia.ics.j2ee.db.rac;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

// ##################################################################################################################
//
// Real Application Clustering (RAC) aware JDBC Statement interface class. This is an intermediate class
// wrapping a JDBC Statement. Normal use of this class would be to override the sqlOperation method of the
// RACSQLLoop (see comments below) in order to implement JDBC/RAC aware functionality.
//
// ##################################################################################################################
//
public class RACStatement implements Statement {
	/**
	 * Replaced by refreshStatement during retries and apply, so every delegating method reads it
	 * at call time rather than keeping its own copy.
	 */
	protected Statement stmt = null;
	private ResultSet rs = null;
	/**
	 * Wrapper connection: getJDBCConnection supplies fresh driver statements, and the retry loop
	 * calls refreshConnection on it.
	 */
	protected RACConnection conn = null;
	/**
	 * Set only by the three-argument constructor; otherwise it stays empty.
	 */
	protected String sql = "";
	//
	// Constructors
	//
	RACStatement(Statement stmt,RACConnection conn) {
		this.stmt = stmt;
		this.conn = conn;
		this.rs = null;
	}
	//
	RACStatement(String sql,Statement stmt,RACConnection conn) {
		this.stmt = stmt;
		this.conn = conn;
		this.rs = null;
		this.sql = sql;
	}
	//
	// Target Method Overrides
	//
	public void addBatch(String sql) throws SQLException {
	    // Batch calls go straight to the driver statement, outside the retry loop, and are not
	    // recorded for apply.
	    this.stmt.addBatch(sql);
	}
	//
	public void cancel() throws SQLException {
	    this.stmt.cancel();
	}
	//
	public void clearBatch() throws SQLException {
	    this.stmt.clearBatch();
	}
	//
	public void clearWarnings() throws SQLException {
	    this.stmt.clearWarnings();
	}
	//
	public void close() throws SQLException {
	    this.stmt.close();
	}
	//
	private int snapshotCount = 0;
	private Map snapshotHolder = null; // snapshot maps keyed by sequence number (1..snapshotCount), replayed by apply()
	//
	protected void snapshotParameters(Map snapshot) throws SQLException {
	    // Pre-increment makes keys consecutive from 1, matching the loop bounds in apply; the
	    // third snapshot taken gets key 3. The holder is created lazily, and apply reads it only
	    // when snapshotCount is above zero.
	    Integer snapshotKey = new Integer(++snapshotCount);
	    if (snapshotHolder == null) {
	        snapshotHolder = new HashMap();
	    }
	    snapshotHolder.put(snapshotKey,snapshot);
	}
	//
	private boolean execute1Called = false;
	/**
	 * Arguments for replaying execute(String); apply reads them only while execute1Called is set.
	 */
	private String execute1SQL = null;
	//
    public boolean execute(final String sql) throws SQLException {
    	// Every variant flag is cleared first so that only this call's flag is set. apply replays
    	// the first set flag in order 1 to 8, so a stale lower-numbered flag would otherwise win
    	// over this call.
    	this.clearExecuteFlags();
    	this.execute1Called = true;
    	this.execute1SQL = sql;
		RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
			protected Object sqlOperation() throws SQLException {
				// stmt here resolves to the enclosing RACStatement field, because the loop's
				// private field is not inherited by this subclass. A retry after refreshStatement
				// therefore runs on the new driver statement.
				return new Boolean(stmt.execute(sql));
			}
		};
		return this.executeSQLLoopBool(loop);
	}
	//
	public int[] executeBatch() throws SQLException {
		return this.stmt.executeBatch();
	}
	//
	public ResultSet executeQuery(final String sql) throws SQLException {
		// executeQuery records no flags, so apply does not replay queries. Its result is wrapped
		// in RACResultSet together with the statement that produced it.
		RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
			protected Object sqlOperation() throws SQLException {
				return new RACResultSet(stmt.executeQuery(sql),stmt);
			}
		};
		return (ResultSet) loop.sqlLoop();
	}
	//
	private boolean execute5Called = false;
	private String execute5SQL = null;
	//
	public int executeUpdate(final String sql) throws SQLException {
		this.clearExecuteFlags();
		this.execute5Called = true;
		this.execute5SQL = sql;
		RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
			protected Object sqlOperation() throws SQLException {
				return new Integer(stmt.executeUpdate(sql));
			}
		};
		return this.executeSQLLoopInt(loop);
	}
	//	
	protected void refreshStatement() throws SQLException {
		// Uses the no-argument createStatement on the current driver connection, so the fresh
		// statement has driver defaults until setState reapplies recorded settings. In sqlLoop
		// this runs after refreshConnection, so it draws from the re-instantiated connection.
		this.stmt = this.conn.getJDBCConnection().createStatement();
	}
	//
	protected void setState() throws SQLException {
	    // Reapplies only settings whose setter was called on this wrapper, each with its last
	    // value. The order is fixed and does not follow the original call order. Settings never
	    // set keep the new statement's defaults.
	    if (this.setCursorNameCalled) {
	    	this.stmt.setCursorName(this.cursorName);
	    }
	    if (this.setEscapeProcessingCalled) {
	    	this.stmt.setEscapeProcessing(this.escapeProcessing);
	    }
	    if (this.setFetchDirectionCalled) {
	    	this.stmt.setFetchDirection(this.fetchDirection);
	    }
	    if (this.setFetchSizeCalled) {
	    	this.stmt.setFetchSize(this.fetchSize);
	    }
	    if (this.setMaxFieldSizeCalled) {
	    	this.stmt.setMaxFieldSize(this.maxFieldSize);
	    }
	    if (this.setMaxRowsCalled) {
	    	this.stmt.setMaxRows(this.maxRows);
	    }
	    if (this.setQueryTimeoutCalled) {
	    	this.stmt.setQueryTimeout(this.queryTimeout);
	    }
	}
	//
	public Connection getConnection() throws SQLException {
		// Returns the RACConnection wrapper rather than the driver connection behind it.
		return this.conn;
	}
	//
	public int getFetchDirection() throws SQLException {
		return this.stmt.getFetchDirection();
	}
	//
	public int getFetchSize() throws SQLException {
		return this.stmt.getFetchSize();
	}
	//
	public int getMaxFieldSize() throws SQLException {
		return this.stmt.getMaxFieldSize();
	}
	//
	public int getMaxRows() throws SQLException {
		return this.stmt.getMaxRows();
	}
	//
	public boolean getMoreResults() throws SQLException {
		return this.stmt.getMoreResults();
	}
	//
	public int getQueryTimeout() throws SQLException {
		return this.stmt.getQueryTimeout();
	}
	//
	public ResultSet getResultSet() throws SQLException {
		// Returns the driver result set directly, unlike executeQuery, which wraps its result in
		// RACResultSet.
		return this.stmt.getResultSet();
	}
	//
	public int getResultSetConcurrency() throws SQLException {
		return this.stmt.getResultSetConcurrency();
	}
	//
	public int getResultSetType() throws SQLException {
		return this.stmt.getResultSetType();
	}
	//
	public int getUpdateCount() throws SQLException {
		return this.stmt.getUpdateCount();
	}
	//
	public SQLWarning getWarnings() throws SQLException {
		return this.stmt.getWarnings();
	}
	//
	private boolean setCursorNameCalled = false;
	private String cursorName = null;
	//
	public void setCursorName(String name) throws SQLException {
		// The driver call comes first, so if it throws, the flag and value stay unrecorded and
		// setState will not repeat a rejected setting; every setter below follows the same order.
		this.stmt.setCursorName(name);
		this.setCursorNameCalled = true;
		this.cursorName = name;
	}
	//
	private boolean setEscapeProcessingCalled = false;
	private boolean escapeProcessing;
	//
	public void setEscapeProcessing(boolean enable) throws SQLException {
		this.stmt.setEscapeProcessing(enable);
		this.setEscapeProcessingCalled = true;
		this.escapeProcessing = enable;
	}
	//
	private boolean setFetchDirectionCalled = false;
	/**
	 * -1 is only a placeholder, because setState reads these values only when the matching flag is
	 * true.
	 */
	private int fetchDirection = -1;
	//
	public void setFetchDirection(int direction) throws SQLException {
		this.stmt.setFetchDirection(direction);
		this.setFetchDirectionCalled = true;
		this.fetchDirection = direction;
	}
	//
	private boolean setFetchSizeCalled = false;
	private int fetchSize = -1;
	//
	public void setFetchSize(int rows) throws SQLException {
		this.stmt.setFetchSize(rows);
		this.setFetchSizeCalled = true;
		this.fetchSize = rows;
	}
	//
	private boolean setMaxFieldSizeCalled = false;
	private int maxFieldSize = -1;
	//
	public void setMaxFieldSize(int max) throws SQLException {
		this.stmt.setMaxFieldSize(max);
		this.setMaxFieldSizeCalled = true;
		this.maxFieldSize = max;
	}
	//
	private boolean setMaxRowsCalled = false;
	private int maxRows = -1;
	//
	public void setMaxRows(int max) throws SQLException {
		this.stmt.setMaxRows(max);
		this.setMaxRowsCalled = true;
		this.maxRows = max;
	}
	//
	private boolean setQueryTimeoutCalled = false;
	private int queryTimeout = -1;
	//
	public void setQueryTimeout(int seconds) throws SQLException {
		this.stmt.setQueryTimeout(seconds);
		this.setQueryTimeoutCalled = true;
		this.queryTimeout = seconds;
	}
	//
	private boolean execute2Called = false;
	private String execute2SQL = null;
	private int execute2AutoGeneratedKeys = -1;
	//
	public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {
		this.clearExecuteFlags();
		this.execute2Called = true;
		this.execute2SQL = sql;
		this.execute2AutoGeneratedKeys = autoGeneratedKeys;
		RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
			protected Object sqlOperation() throws SQLException {
				return new Boolean(stmt.execute(sql,autoGeneratedKeys));
			}
		};
		return this.executeSQLLoopBool(loop);
	}	
	//
	private boolean execute3Called = false;
	private String execute3SQL = null;
	private int[] execute3ColumnIndexes = null;
	//
	public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
	    this.clearExecuteFlags();
	    this.execute3Called = true;
	    this.execute3SQL = sql;
	    // The array reference is stored as given, so apply sees any later changes the caller makes
	    // to that array.
	    this.execute3ColumnIndexes = columnIndexes;
	    RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
	    	protected Object sqlOperation() throws SQLException {
	    		return new Boolean(stmt.execute(sql,columnIndexes));
	    	}
	    };
	    return this.executeSQLLoopBool(loop);
	}
	//
	private boolean execute4Called = false;
	private String execute4SQL = null;
	private String[] execute4ColumnNames = null;
	//
	public boolean execute(final String sql, final String[] columnNames) throws SQLException {
	    this.clearExecuteFlags();
	    this.execute4Called = true;
	    this.execute4SQL = sql;
	    this.execute4ColumnNames = columnNames;
	    RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
	    	protected Object sqlOperation() throws SQLException {
	    		return new Boolean(stmt.execute(sql,columnNames));
	    	}
	    };
	    return this.executeSQLLoopBool(loop);
	}
	//
	private boolean execute6Called = false;
	private String execute6SQL = null;
	private int execute6AutoGeneratedKeys = -1;
	//
	public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
	    this.clearExecuteFlags();
	    this.execute6Called = true;
	    this.execute6SQL = sql;
	    this.execute6AutoGeneratedKeys = autoGeneratedKeys;
	    RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
	    	protected Object sqlOperation() throws SQLException {
	    		return new Integer(stmt.executeUpdate(sql,autoGeneratedKeys));
	    	}
	    };
	    return this.executeSQLLoopInt(loop);
	}
	//
	private boolean execute7Called = false;
	private String execute7SQL = null;
	private int[] execute7columnIndexes = null;
	//
	public int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {
	    this.clearExecuteFlags();
	    this.execute7Called = true;
	    this.execute7SQL = sql;
	    this.execute7columnIndexes = columnIndexes;
	    RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
	    	protected Object sqlOperation() throws SQLException {
	    		return new Integer(stmt.executeUpdate(sql,columnIndexes));
	    	}
	    };
	    return this.executeSQLLoopInt(loop);
	}
	//
	private boolean execute8Called = false;
	private String execute8SQL = null;
	private String[] execute8ColumnNames = null;
	//
	public int executeUpdate(final String sql, final String[] columnNames) throws SQLException {
	    this.clearExecuteFlags();
	    this.execute8Called = true;
	    this.execute8SQL = sql;
	    this.execute8ColumnNames = columnNames;
	    RACSQLLoop loop = new RACSQLLoop(this.conn,this.stmt) {
	    	protected Object sqlOperation() throws SQLException {
	    		return new Integer(stmt.executeUpdate(sql,columnNames));
	    	}
	    };
	    return this.executeSQLLoopInt(loop);
    }
	//
	public ResultSet getGeneratedKeys() throws SQLException {
		// Keys come from whichever driver statement is current, which after a retry is the
		// replacement statement.
		return this.stmt.getGeneratedKeys();
	}
	//
	public boolean getMoreResults(int current) throws SQLException {
		return this.stmt.getMoreResults(current);
	}
	//
	public int getResultSetHoldability() throws SQLException {
		return this.stmt.getResultSetHoldability();
	}
	
	  /**
	   * Helper function for executeXXX() methods returning a Boolean object
	   * @param loop the retry loop wrapping the operation
	   * @return the operation's result, or false if it returned null
	   * @throws SQLException
	   */
	  protected boolean executeSQLLoopBool (RACSQLLoop loop) throws SQLException {
		  Boolean retVal = (Boolean) loop.sqlLoop();
		  if (retVal != null) {
			  return retVal;
		  } else {
			  return false;
		  }
	  }
	  
	  /**
	   * Helper function for executeXXX() methods returning an Integer object
	   * @param loop the retry loop wrapping the operation
	   * @return the operation's result, or -1 if it returned null
	   * @throws SQLException
	   */
	  protected int executeSQLLoopInt (RACSQLLoop loop)  throws SQLException {
		  Integer retVal = (Integer) loop.sqlLoop();
		  if (retVal != null) {
			  return retVal;
		  } else {
			  return -1;
		  }
	  }
	//
	private void clearExecuteFlags() {
	    // executeQuery never calls this, so after a query the previous execute or executeUpdate
	    // flag stays set.
	    this.execute1Called = false;
	    this.execute2Called = false;
	    this.execute3Called = false;
	    this.execute4Called = false;
	    this.execute5Called = false;
	    this.execute6Called = false;
	    this.execute7Called = false;
	    this.execute8Called = false;
	}
	//
	// Replay the method calls on the current JDBC Statement object
	//
	protected void apply() throws SQLException {
	    // Errors from closing the old statement are ignored, so replay still proceeds on the fresh
	    // statement from refreshStatement.
	    if (stmt != null) {
		    try {
		    	stmt.close();
		    } catch (SQLException se) {}
	    }
	    refreshStatement();
	    Map snapshot = null;
	    // In snapshot mode each snapshot, in key order 1 to snapshotCount, replays one call.
	    // Within a snapshot the first executeNCalled key present, tested from 1 to 8, picks the
	    // variant, and a snapshot with none of these keys replays nothing. Keys are tested for
	    // presence, not truth, so any non-null value counts. setState is not called on this path.
	    if (this.snapshotCount > 0) {
		    for (int i = 1;i <= this.snapshotCount;i++) {
		    	snapshot = (Map) this.snapshotHolder.get(new Integer(i));
		    	if (snapshot.get("execute1Called") != null) {
					String sql = (String) snapshot.get("execute1SQL");
		    		stmt.execute(sql);
		    	} else if (snapshot.get("execute2Called") != null) {
					String sql = (String) snapshot.get("execute2SQL");
					int autoGeneratedKeys = ((Integer) snapshot.get("execute2AutoGeneratedKeys")).intValue();
		    		stmt.execute(sql,autoGeneratedKeys);
		    	} else if (snapshot.get("execute3Called") != null) {
					String sql = (String) snapshot.get("execute3SQL");
					int[] columnIndexes = (int[]) snapshot.get("execute3ColumnIndexes");
		    		stmt.execute(sql,columnIndexes);
		    	} else if (snapshot.get("execute4Called") != null) {
					String sql = (String) snapshot.get("execute4SQL");
					String[] columnNames = (String[]) snapshot.get("execute4ColumnNames");
		    		stmt.execute(sql,columnNames);
		    	} else if (snapshot.get("execute5Called") != null) {
					String sql = (String) snapshot.get("execute5SQL");
		    		stmt.executeUpdate(sql);
		    	} else if (snapshot.get("execute6Called") != null) {
					String sql = (String) snapshot.get("execute6SQL");
					int autoGeneratedKeys = ((Integer) snapshot.get("execute6AutoGeneratedKeys")).intValue();
		    		stmt.executeUpdate(sql,autoGeneratedKeys);
		    	} else if (snapshot.get("execute7Called") != null) {
					String sql = (String) snapshot.get("execute7SQL");
					int[] columnIndexes = (int[]) snapshot.get("execute7columnIndexes");
		    		stmt.executeUpdate(sql,columnIndexes);
		       	} else if (snapshot.get("execute8Called") != null) {
					String sql = (String) snapshot.get("execute8SQL");
					String[] columnNames = (String[]) snapshot.get("execute8ColumnNames");
		    		stmt.executeUpdate(sql,columnNames);
		    	}
		    }  // end for
	    } else {
	    	// Without snapshots, only one call is replayed: the first executeNCalled flag that is
	    	// set, tested from 1 to 8. Each executeN call clears the other flags, so the most
	    	// recent variant used on this object is the one repeated.
	    	setState(); // repeat setXXX calls
	    	if (this.execute1Called) {
	    		stmt.execute(this.execute1SQL);
	    	} else if (this.execute2Called) {
	    		stmt.execute(this.execute2SQL,this.execute2AutoGeneratedKeys);
	    	} else if (this.execute3Called) {
	    		stmt.execute(this.execute3SQL,this.execute3ColumnIndexes);
	    	} else if (this.execute4Called) {
	    		stmt.execute(this.execute4SQL,this.execute4ColumnNames);
	    	} else if (this.execute5Called) {
	    		stmt.executeUpdate(this.execute5SQL);
	    	} else if (this.execute6Called) {
	    		stmt.executeUpdate(this.execute6SQL,this.execute6AutoGeneratedKeys);
	    	} else if (this.execute7Called) {
	    		stmt.executeUpdate(this.execute7SQL,this.execute7columnIndexes);
	    	} else if (this.execute8Called) {
	    		stmt.executeUpdate(this.execute8SQL,this.execute8ColumnNames);
	    	}
	    }
	}	
	//
	// Inner Class RACSQLLoop - basic retry loop. Runs sqlOperation and, on a retryable failure,
	// refreshes the connection and statement, repeats the setXXX calls and tries again.
	//
	protected class RACSQLLoop {
		/**
		 * Set once at construction: conn is refreshed in place on failure, while stmt, the
		 * statement closed on failure, stays the one captured when the loop was built.
		 */
		private RACConnection conn = null;
		private Statement stmt = null;
		//
		protected RACSQLLoop(RACConnection conn,Statement stmt) {
		    this.conn = conn;
		    this.stmt = stmt;
		}
		//
		protected RACSQLLoop() {}
		//
		//	
		protected Object sqlOperation() throws SQLException {
		    // The default does no work and returns null, which executeSQLLoopBool turns into false
		    // and executeSQLLoopInt into -1.
		    return null;
		}
		//
		protected Object sqlLoop() throws SQLException {
		    // tryNo counts failures, not attempts, and RACUtil allows a retry only while it is
		    // below the configured node count. With three nodes, failures 1 and 2 retry and
		    // failure 3 is rethrown, so there are at most three attempts.
		    int tryNo = 0;
		    boolean tryAgain = false;
		    Object retVal = null;
		    do {
			// Reset on each pass so that a successful sqlOperation ends the loop.
			tryAgain = false;
			try {
			    retVal = sqlOperation();
			} catch (SQLException se) {
			    ++tryNo;
			    tryAgain = RACUtil.getRetrySQLException(se,tryNo);
			    //
			    // Typical causes of failure are connection failure or network glitch.
			    // There is nothing the application can do about this, except for retrying the operation.
			    //
			    if (!tryAgain) {
			    	throw se;
			    }
			    //
			    conn.refreshConnection(true); // force the conn to be re-instantiated
			    // Close errors are swallowed, so a failing close does not stop the retry.
			    try {
			    	if (stmt != null) {
			    		stmt.close(); // kill the broken statement
			    	}
			    } catch (Exception e) {}
			    // The connection is refreshed before a new statement is drawn from it, and
			    // settings are reapplied before the next sqlOperation uses that statement.
			    refreshStatement();
			    setState(); // repeat setXXX calls
			    tryAgain = true;
			}
		    } while (tryAgain == true); // retry until success or a non-retryable failure
		    //
		    return retVal;
		}
	} // class RACSQLLoop

	// JDBC 4.0/4.1 methods: handed on to the JDBC statement.
	public void closeOnCompletion() throws SQLException { this.stmt.closeOnCompletion(); }
	public boolean isCloseOnCompletion() throws SQLException { return this.stmt.isCloseOnCompletion(); }
	public boolean isClosed() throws SQLException { return this.stmt.isClosed(); }
	public boolean isPoolable() throws SQLException { return this.stmt.isPoolable(); }
	/**
	 * These are answered by the driver statement alone; this wrapper's own class is not
	 * considered.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return this.stmt.isWrapperFor(iface); }
	public void setPoolable(boolean poolable) throws SQLException { this.stmt.setPoolable(poolable); }
	public <T> T unwrap(Class<T> iface) throws SQLException { return this.stmt.unwrap(iface); }
}
