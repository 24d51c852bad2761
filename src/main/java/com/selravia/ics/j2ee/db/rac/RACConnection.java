/*
 * Wraps a java.sql.Connection so that the physical connection underneath can be swapped mid-use by
 * refreshConnection. The replacement comes either from a DataSource or from the next entry in a
 * list of driver class, URL, user and password records. Nearly every Connection method simply
 * forwards to whichever connection jdbcConn currently holds. Statements created through this
 * wrapper while auto-commit is off are remembered in a list, and apply() is called on each of them
 * after every swap. The nested JDBCConnectionDetail holds one record, and the static main methods
 * run queries, inserts, updates and procedure calls against a list of four such records.
 */
package com.selravia.ics.j2ee.db.rac;

import com.selravia.ics.util.Stopwatch;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

/**
 * The RAC Connection
 * 
 */
public class RACConnection implements Connection
{
	/**
	 * The raw JDBC Connection object.
	 */
	private Connection jdbcConn = null;

	/**
	 * The JDBC DataSource (if one is in play)
	 */
	private DataSource  dataSource;
	
	/**
	 * Should we use the dataSource
	 */
	private boolean useDataSource = true;
	
	/**
	 * The Itertor for the JDBCConnectionDetails
	 */
	Iterator jdbcConnectionDetailsIter = null;
	
	/**
	 * Constructor
	 * @param dataSource - The JDBC Data Source
	 */
	public RACConnection (DataSource dataSource) throws SQLException 	{
		
		// The DataSource is stored before refreshConnection runs because that method reads it to
		// open the first connection. useDataSource keeps its initial value of true, so this
		// constructor never touches the detail iterator.
		this.dataSource = dataSource;
		// percolateAutoCommit is false and jdbcConn is still null here, so the first connection
		// keeps the auto-commit mode it opens with. Field initializers run before the constructor
		// body, so statements is already an empty list and no apply() call happens.
		refreshConnection(false);
		
	
	}	
	
	/**
	 * Constructor
	 * @param jdbcConnectionDetails - A collection of JDBCConnectionDetail objects.
	 */
	public RACConnection (List jdbcConnectionDetails) throws SQLException{
		
		// The DataSource path has to be switched off before refreshConnection runs, because
		// otherwise that method would call getConnection on a null dataSource.
		this.useDataSource = false;		
		// Only the iterator is kept, not the list, so records are used one at a time, in list
		// order, and each at most once.
		jdbcConnectionDetailsIter = jdbcConnectionDetails.iterator();
		// Consumes the first record. With the four-entry list from getJDBCConnectionDetails, three
		// more refreshes are possible before the iterator runs out.
		refreshConnection(false);
	}	
	
	
	/**
	 * refresh the JDBC connection thereby providing an opportunity to switch nodes
	 * on the RAC
	 * 
	 * @param percolateAutoCommit - should the property be transferred to the new connection
	 */
	void refreshConnection(boolean percolateAutoCommit) throws SQLException{
		
		// Stays false on the constructor call, where jdbcConn is null. It only reaches the new
		// connection when percolateAutoCommit is true.
		boolean autoCommit = false;
		
		if (this.jdbcConn != null) {
			
			// Read before the try block, so a failure to read the mode propagates and leaves the
			// old connection in place, unclosed.
			autoCommit = this.getAutoCommit();			
			// Any SQLException from rollback or close is discarded, so trouble with the old
			// connection does not stop a replacement from being opened below.
			try { 
				
				// Uncommitted work on the old connection is rolled back before it is closed. In
				// auto-commit mode each statement has already committed, so no rollback is issued.
				if (!autoCommit) {
					this.jdbcConn.rollback();
				}
				
				this.jdbcConn.close(); 
			}
			catch (SQLException se) {}
		}
		
		// The source of each replacement is fixed at construction. A DataSource-built instance
		// asks the DataSource again on every refresh, and which node it lands on is up to that
		// DataSource.
		if (useDataSource) {

			this.jdbcConn = dataSource.getConnection();
		}
		else {
			
			// Each refresh consumes one record and records are never revisited. Once all are used
			// this throws, and jdbcConn still refers to the old connection object that was closed
			// above.
			if (!jdbcConnectionDetailsIter.hasNext()) {
				throw new SQLException ("JDBCConnectionDetail Iterator exhausted");
			}
			
			// The cast requires every list element to be a JDBCConnectionDetail; any other element
			// fails here with ClassCastException.
			JDBCConnectionDetail jdbcConnectionDetail = (JDBCConnectionDetail) jdbcConnectionDetailsIter.next();			
									
			try {
				
				// Loading the named class runs its static initializer, which is where a JDBC
				// driver registers itself with DriverManager. Any failure, including a wrong class
				// name, is ignored, so a missing driver shows up only as an SQLException from
				// getConnection below.
				Class.forName(jdbcConnectionDetail.getDbClass()).newInstance();
			}
			catch (Exception e) {} 
										
			// If no registered driver accepts the URL, this throws, and the iterator has already
			// advanced past this record.
			this.jdbcConn = DriverManager.getConnection(jdbcConnectionDetail.getDbURL(), 
															jdbcConnectionDetail.getDbUser(), 
															jdbcConnectionDetail.getDbPassword());				
		}

		// With true, the new connection takes the old one's mode; for example, false after
		// setAutoCommit(false), so the check below sees false and replays. With false, the driver
		// default applies, which JDBC defines as auto-commit on.
		if (percolateAutoCommit) {
			this.jdbcConn.setAutoCommit(autoCommit);
		}
		
		/*
		 * If we are not autoCommmit employ each statement
		 */

		if (!this.getAutoCommit() && !statements.isEmpty()) {

			// Replay happens only when the new connection is not in auto-commit mode and at least
			// one statement was recorded. No method in this class removes entries, so the list
			// holds every statement recorded since construction.
			int size = statements.size();
			for (int i = 0; i < size; i++) {
				// Every recorded element is cast to RACStatement, so the prepared and callable
				// wrappers stored by the factory methods must be of that type for the cast to
				// succeed.
				RACStatement stmt = (RACStatement) statements.get(i);
				// apply() runs after jdbcConn has been replaced, so anything it reads from this
				// connection already sees the new one. Calls follow creation order.
				stmt.apply();
			}
		}
				
	}	

	
	/**
	 * Calls jdbcConn.clearWarnings
	 */
	public void clearWarnings() throws SQLException 	{

		this.jdbcConn.clearWarnings();
		
	}


	/**
	 * Calls jdbcConn.close
	 */
	public void close() throws SQLException 	{
		
		// Closes only the current connection. The recorded statements stay in the list and the
		// detail iterator keeps its position.
		this.jdbcConn.close();
		
	}
	
	/**
	 * Calls jdbcConn.commit
	 */
	public void commit() throws SQLException 	{
		
		// Commits only what ran on the current connection; work left uncommitted on earlier
		// connections was rolled back when they were replaced.
		this.jdbcConn.commit();
		
	}
	
	/**
	 * The list of RACStatements that have been generated
	 */
	private List statements = new ArrayList();
	/**
	 * Calls jdbcConn.createStatement
	 */
	public Statement createStatement() throws SQLException 	{
		
		
		// The driver statement comes from the connection current at this moment. The wrapper is
		// recorded only if auto-commit is off now, so a statement created in auto-commit mode is
		// never replayed, even if auto-commit is switched off later.
		RACStatement retVal = new RACStatement(this.jdbcConn.createStatement(), this);		
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
		
		return retVal;
	}
	
	/**
	 * Calls jdbcConn.createStatement
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)	throws SQLException 	{
		
		// Same recording rule as createStatement(), with the result set type and concurrency
		// passed through to the driver.
		RACStatement retVal = new RACStatement(this.jdbcConn.createStatement(resultSetType, resultSetConcurrency),this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
		
		return retVal;
		
	}
	
	/**
	 * Calls jdbcConn.getAutoCommit
	 */
	public boolean getAutoCommit() throws SQLException 	{
		
		// Asked of the current connection on every call, so the answer that the factory methods
		// and refreshConnection act on changes after setAutoCommit or after a refresh that passes
		// a mode on.
		return this.jdbcConn.getAutoCommit();
		
	}
	
	/**
	 * Calls jdbcConn.getCatalog
	 */
	public String getCatalog() throws SQLException 	{
		
		return this.jdbcConn.getCatalog();
		
	}
	
	/**
	 * Calls jdbcConn.getMetaData
	 */
	public DatabaseMetaData getMetaData()	throws SQLException 	{
		
		return this.jdbcConn.getMetaData();
		
	}
	
	/**
	 * Calls jdbcConn.getTransactionIsolation
	 */
	public int getTransactionIsolation() throws SQLException 	{
		
		return this.jdbcConn.getTransactionIsolation();
		
	}
	
	/**
	 * Calls jdbcConn.getTypeMap
	 */
	public Map getTypeMap() throws SQLException {
		
		return this.jdbcConn.getTypeMap();
		
	}
	
	/**
	 * Calls jdbcConn.getWarnings
	 */
	public SQLWarning getWarnings() throws SQLException 	{
		
		return this.jdbcConn.getWarnings();
		
	}
	
	/**
	 * Calls jdbcConn.isClosed
	 */
	public boolean isClosed() throws SQLException 	{
		
		return this.jdbcConn.isClosed();
		
	}
	
	/**
	 * Calls jdbcConn.isReadOnly
	 */
	public boolean isReadOnly() throws SQLException 	{
		
		return this.jdbcConn.isReadOnly();
		
	}
	
	/**
	 * Calls jdbcConn.nativeSQL
	 */
	public String nativeSQL(String sql) throws SQLException	{
		
		return this.jdbcConn.nativeSQL(sql);
		
	}
	
	/**
	 * Calls jdbcConn.prepareCall
	 */
	public CallableStatement prepareCall(String sql) throws SQLException 	{
		
		// Callable wrappers receive the SQL text as well as the driver statement, and are recorded
		// under the same auto-commit rule as plain statements.
		RACCallableStatement retVal = new RACCallableStatement(sql, this.jdbcConn.prepareCall(sql), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
		
		return retVal;
		
	}
	
	/**
	 * Calls jdbcConn.prepareCall
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException 	{
		
		RACCallableStatement retVal = new RACCallableStatement(sql, this.jdbcConn.prepareCall(sql, resultSetType ,resultSetConcurrency), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
				
		return retVal;
	}
	
	/**
	 * Calls jdbcConn.prepareStatement
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException 	{
		
		// Prepared wrappers are given the SQL text alongside the driver statement; the auto-commit
		// check below decides whether this one is recorded for replay.
		RACPreparedStatement retVal = new RACPreparedStatement(sql, this.jdbcConn.prepareStatement(sql), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
				
		return retVal;
		
	}
	
	/**
	 * Calls jdbcConn.prepareStatement
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException 	{
		
		RACPreparedStatement retVal = new RACPreparedStatement(sql, this.jdbcConn.prepareStatement(sql, resultSetType ,resultSetConcurrency), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
		
		return retVal;

		
	}
	
	/**
	 * Calls jdbcConn.rollback
	 */
	public void rollback() throws SQLException 	{
		
		// Rolls back only the current connection; earlier connections were already rolled back and
		// closed by refreshConnection.
		this.jdbcConn.rollback();
		
	}
	
	/**
	 * Calls jdbcConn.setAutoCommit
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException 	{
		
		// The mode set here decides whether statements created afterwards are recorded, and it is
		// what refreshConnection(true) copies to the next connection. It lives only on the current
		// connection, so a refresh with false drops it.
		this.jdbcConn.setAutoCommit(autoCommit);
		
	}
	
	/**
	 * Calls jdbcConn.setCatalog
	 */
	public void setCatalog(String catalog) throws SQLException	{
		
		this.jdbcConn.setCatalog(catalog);
		
	}
	
	/**
	 * Calls jdbcConn.setReadOnly
	 */
	public void setReadOnly(boolean readOnly) throws SQLException	{
		
		this.jdbcConn.setReadOnly(readOnly);
		
	}
	
	/**
	 * Calls jdbcConn.setTransactionIsolation
	 */
	public void setTransactionIsolation(int level) throws SQLException 	{
		
		this.jdbcConn.setTransactionIsolation(level);
		
	}
	
	/**
	 * Calls jdbcConn.setTypeMap
	 */
	public void setTypeMap(Map map) throws SQLException 	{
		
		this.jdbcConn.setTypeMap(map);
		
	}

	/**
	 * Calls jdbcConn.createStatement
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException 	{

		// Holdability variant of createStatement; recording follows the same auto-commit check.
		RACStatement retVal = new RACStatement (this.jdbcConn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		

		return retVal;
		
	}

	/**
	 * Calls jdbcConn.getHoldability
	 */
	public int getHoldability() throws SQLException {

		return this.jdbcConn.getHoldability();
		
	}

	/**
	 * Calls jdbcConn.prepareCall
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		
		RACCallableStatement retVal = new RACCallableStatement(sql, this.jdbcConn.prepareCall(sql, resultSetType ,resultSetConcurrency, resultSetHoldability), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		

		return retVal;
	}

	/**
	 * Calls jdbcConn.prepareStatement
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		
		// The key-generation flag, column-index and column-name overloads below follow one
		// pattern: SQL text plus driver statement go into a RACPreparedStatement, recorded only
		// when auto-commit is off.
		RACPreparedStatement retVal = new RACPreparedStatement(sql, this.jdbcConn.prepareStatement(sql, autoGeneratedKeys), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		
		
		return retVal;
	
	}

	/**
	 * Calls jdbcConn.prepareStatement
	 */
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		
		RACPreparedStatement retVal = new RACPreparedStatement(sql, this.jdbcConn.prepareStatement(sql, columnIndexes), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		

		return retVal;

	}

	/**
	 * Calls jdbcConn.prepareStatement
	 */
	public PreparedStatement prepareStatement(String sql, String[] columnNames)	throws SQLException {
		
		RACPreparedStatement retVal = new RACPreparedStatement(sql, this.jdbcConn.prepareStatement(sql, columnNames), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		

		return retVal;
	}

	/**
	 * Calls jdbcConn.prepareStatement
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		
		RACPreparedStatement retVal = new RACPreparedStatement(sql, this.jdbcConn.prepareStatement(sql, resultSetType ,resultSetConcurrency,	resultSetHoldability), this);
		
		if (!this.getAutoCommit()) {
			statements.add(retVal);
		}		

		return retVal;

	}

	/**
	 * Calls jdbcConn.releaseSavepoint
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		
		this.jdbcConn.releaseSavepoint(savepoint);
		
	}

	/**
	 * Calls jdbcConn.rollback
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		
		this.jdbcConn.rollback(savepoint);
	}

	/**
	 * Calls jdbcConn.setHoldability
	 */
	public void setHoldability(int holdability) throws SQLException {
		
		this.jdbcConn.setHoldability(holdability);
	}

	/**
	 * Calls jdbcConn.setSavepoint
	 */
	public Savepoint setSavepoint() throws SQLException {

		// The savepoint is created on the current connection, which a later refreshConnection
		// closes and replaces.
		return this.jdbcConn.setSavepoint();
	
	}

	/**
	 * Calls jdbcConn.setSavepoint
	 */
	public Savepoint setSavepoint(String name) throws SQLException {

		return this.jdbcConn.setSavepoint(name);			
		
	}

	/**
	 * Calls jdbcConn.createArrayOf
	 */
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return this.jdbcConn.createArrayOf(typeName,elements);
	}

	/**
	 * Calls jdbcConn.createBlob
	 */
	public Blob createBlob() throws SQLException {
		return this.jdbcConn.createBlob();
	}

	/**
	 * Calls jdbcConn.createClob
	 */
	public Clob createClob() throws SQLException {
		return this.jdbcConn.createClob();
	}

	/**
	 * Calls jdbcConn.createNClob
	 */
	public NClob createNClob() throws SQLException {
		return this.jdbcConn.createNClob();
	}

	/**
	 * Calls jdbcConn.createSQLXML
	 */
	public SQLXML createSQLXML() throws SQLException {
		return this.jdbcConn.createSQLXML();
	}

	/**
	 * Calls jdbcConn.createStruct
	 */
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return this.jdbcConn.createStruct(typeName, attributes);
	}

	/**
	 * Calls jdbcConn.getClientInfo
	 */
	public Properties getClientInfo() throws SQLException {
		return this.jdbcConn.getClientInfo();
	}

	/**
	 * Calls jdbcConn.getClientInfo
	 */
	public String getClientInfo(String name) throws SQLException {
		return this.jdbcConn.getClientInfo(name);
	}

	/**
	 * Calls jdbcConn.isValid
	 */
	public boolean isValid(int timeout) throws SQLException {
		return this.jdbcConn.isValid(timeout);
	}

	/**
	 * Calls jdbcConn.setClientInfo
	 */
	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		this.jdbcConn.setClientInfo(properties);

	}

	/**
	 * Calls jdbcConn.setClientInfo
	 */
	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		this.jdbcConn.setClientInfo(name, value);

	}

	/**
	 * Calls jdbcConn.isWrapperFor
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return this.jdbcConn.isWrapperFor(iface);
	}

	/**
	 * Calls jdbcConn.unwrap
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping is answered by the current driver connection, not by this wrapper, so the
		// result depends entirely on the driver.
		return this.jdbcConn.unwrap(iface);
	}

	/**
	 * Calls jdbcConn.abort
	 */
	public void abort(Executor executor) throws SQLException {
		this.jdbcConn.abort(executor);
	}

	/**
	 * Calls jdbcConn.getNetworkTimeout
	 */
	public int getNetworkTimeout() throws SQLException {
		return this.jdbcConn.getNetworkTimeout();
	}

	/**
	 * Calls jdbcConn.getSchema
	 */
	public String getSchema() throws SQLException {
		return this.jdbcConn.getSchema();
	}

	/**
	 * Calls jdbcConn.setNetworkTimeout
	 */
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		this.jdbcConn.setNetworkTimeout(executor, milliseconds);
	}

	/**
	 * Calls jdbcConn.setSchema
	 */
	public void setSchema(String schema) throws SQLException {
		this.jdbcConn.setSchema(schema);
	}

	/**
	 * @return the underlying JDBC Connection
	 */
	protected Connection getJDBCConnection() {
		// Returns the connection current at the time of the call. A reference kept across
		// refreshConnection points at the old connection, which has been closed.
		return jdbcConn;
	}
	
	/**
	 * One connection record read by refreshConnection. The list holds this same object, so a
	 * setter called before the iterator reaches the record affects the connection opened from it.
	 */
	static public class JDBCConnectionDetail{

		public JDBCConnectionDetail(String dbClass, String dbURL, String dbUser, String dbPassword) {

			this.dbClass = dbClass;
			this.dbURL = dbURL;
			this.dbUser = dbUser;
			this.dbPassword = dbPassword;
		
		}
		
		/**
		 * The db class to instantiate.
		 */
		private String dbClass;
		
		/**
		 * @return the dbClass
		 */
		public String getDbClass() {
			return dbClass;
		}

		/**
		 * @param dbClass the dbClass to set
		 */
		public void setDbClass(String dbClass) {
			this.dbClass = dbClass;
		}

		/**
		 * @return the dbPassword
		 */
		public String getDbPassword() {
			return dbPassword;
		}

		/**
		 * @param dbPassword the dbPassword to set
		 */
		public void setDbPassword(String dbPassword) {
			this.dbPassword = dbPassword;
		}

		/**
		 * @return the dbURL
		 */
		public String getDbURL() {
			return dbURL;
		}

		/**
		 * @param dbURL the dbURL to set
		 */
		public void setDbURL(String dbURL) {
			this.dbURL = dbURL;
		}

		/**
		 * @return the dbUser
		 */
		public String getDbUser() {
			return dbUser;
		}

		/**
		 * @param dbUser the dbUser to set
		 */
		public void setDbUser(String dbUser) {
			this.dbUser = dbUser;
		}

		/**
		 * The db URL to instantiate.
		 */		
		private String dbURL;
		
		/**
		 * The db User.
		 */		
		private String dbUser;		
		
		/**
		 * The db Pwd.
		 */		
		private String dbPassword;
		
	}

	
	/**
	 * A little utility to test for a non-DataSource scenario
	 */
	
	private static List getJDBCConnectionDetails() {

		JDBCConnectionDetail jdbcConnectionDetail = new JDBCConnectionDetail ("oracle.jdbc.driver.OracleDriver",
				"jdbc:oracle:thin:@db-node1.example:1521:qics1",
				"edidev","<db-password>");
		
		JDBCConnectionDetail jdbcConnectionDetail1 = new JDBCConnectionDetail ("oracle.jdbc.driver.OracleDriver",
				"jdbc:oracle:thin:@db-node2.example:1521:qics2",
				"edidev","<db-password>");

		// Four entries are built from two objects and alternate first, second, first, second. A
		// RACConnection built from this list can open four connections: the constructor's plus
		// three refreshes.
		List jdbcConnectionDetails = new ArrayList();
		jdbcConnectionDetails.add(jdbcConnectionDetail);
		jdbcConnectionDetails.add(jdbcConnectionDetail1);
		jdbcConnectionDetails.add(jdbcConnectionDetail);
		jdbcConnectionDetails.add(jdbcConnectionDetail1);
		
		return jdbcConnectionDetails;
		
	}

	/**
	 * A little utility to test for a non-DataSource scenario
	 */
	
	public static void main0(String[] args) throws Exception {
		
		// Timing starts before construction, so the elapsed figure includes opening the first
		// connection.
		Stopwatch st = new Stopwatch();
		st.start();

		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		
		String sql = 
		"SELECT USERNO, REPORTTYPE, REPORTFMT, DSMKEY, CREATED, SESSIONID " +
		"FROM CSRUSERREPORTS";
	
		// Auto-commit is left at the driver default, which JDBC defines as on, so this statement
		// is not recorded for replay.
		Statement stmt = racConn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next()) {

			// Columns are read by position, so each index must match the order of the select list.
			System.out.println("USERNO: " + rs.getInt(1));			
			System.out.println("REPORTTYPE: " + rs.getString(2));
			System.out.println("REPORTFMT: " + rs.getString(3));
			System.out.println("DSMKEY: " + rs.getString(4));
			System.out.println("CREATED: " + rs.getDate(5));
			System.out.println("SESSIONID: " + rs.getFloat(6));
			
		}
		
		System.out.println("Elapsed time: " + st.elapsed());

	}

	/**
	 * A little utility to test for a non-DataSource scenario
	 */
	public static void main1(String[] args) throws Exception {
		
		Stopwatch st = new Stopwatch();
		st.start();

		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		
		// The select list has fifty columns; the getters below read positions 1 to 50 in that
		// order, each getter chosen to suit its column.
		String sql = 
			"SELECT USERNO, INITIALIZED, ADMTIMESTMP, COMPANYNAME, ADDRESS1, ADDRESS2, CITY, " +
			"STATE, ZIPCODE, COUNTRYNAME, COUNTRYCODE, CONTACTNAME, PHONENO, BILLINGTZ, " +
			"BILLINGDAYSAVING, CLIENTBILLINGCODE, SHADOWBILLINGID, EDICLIENT, MBOXBILLDATE, " +
			"INTERCONNECTCODE, MBAGREASSIGN, NOLOGONRCVR, OTXQUEUE, THIRDPARTYUSR, DELETED, " +
			"EDISWITCHID, FAXCOUNTRYCODE, FAXAREACODE, FAXNUMBER, ICPUSERID, TPRPTFLAG, " +
			"DOCSTATRPTFLAG, MBSERVICE, TESTUSER, XLITFROME2K, XLITTOE2K, REDIRECTNODEID, " +
			"BILLTYPE, SERVICETYPE, MAILBOXRETENTION, MODIFIED, SNDRMETADATARETENTION, " +
			"REPORTTIMEZONE, REPORTDAYSAVINGS, MBXEVENTQUEUE, RCVEVENTQUEUE, MAXCONCERENCY, " +
			"REDIRECTTIMESTMP, SNDRCR, RCVRCR " +
			"FROM USERS WHERE userno >= 1000 AND userno <= 1100 ";
		
		Statement stmt = racConn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next()) {

			System.out.println("USERNO: " + rs.getInt(1));
			System.out.println("INITIALIZED: " + rs.getDate(2));
			System.out.println("ADMTIMESTMP: " + rs.getDate(3));
			System.out.println("COMPANYNAME: " + rs.getString(4));
			System.out.println("ADDRESS1: " + rs.getString(5));
			System.out.println("ADDRESS2: " + rs.getString(6));
			System.out.println("CITY: " + rs.getString(7));
			System.out.println("STATE: " + rs.getString(8));
			System.out.println("ZIPCODE: " + rs.getString(9));
			System.out.println("COUNTRYNAME: " + rs.getString(10));
			System.out.println("COUNTRYCODE: " + rs.getString(11));
			System.out.println("CONTACTNAME: " + rs.getString(12));
			System.out.println("PHONENO: " + rs.getString(13));
			System.out.println("BILLINGTZ: " + rs.getString(14));
			System.out.println("BILLINGDAYSAVING: " + rs.getString(15));
			System.out.println("CLIENTBILLINGCODE: " + rs.getString(16));
			System.out.println("SHADOWBILLINGID: " + rs.getString(17));
			System.out.println("EDICLIENT: " + rs.getString(18));
			System.out.println("MBOXBILLDATE: " + rs.getDate(19));
			System.out.println("INTERCONNECTCODE: " + rs.getString(20));
			System.out.println("MBAGREASSIGN: " + rs.getString(21));
			System.out.println("NOLOGONRCVR: " + rs.getString(22));
			System.out.println("OTXQUEUE: " + rs.getString(23));
			System.out.println("THIRDPARTYUSR: " + rs.getString(24));
			System.out.println("DELETED: " + rs.getDate(25));
			System.out.println("EDISWITCHID: " + rs.getString(26));
			System.out.println("FAXCOUNTRYCODE: " + rs.getString(27));
			System.out.println("FAXAREACODE: " + rs.getString(28));
			System.out.println("FAXNUMBER: " + rs.getString(29));
			System.out.println("ICPUSERID: " + rs.getString(30));
			System.out.println("TPRPTFLAG: " + rs.getString(31));
			System.out.println("DOCSTATRPTFLAG: " + rs.getString(32));
			System.out.println("MBSERVICE: " + rs.getString(33));
			System.out.println("TESTUSER: " + rs.getString(34));
			System.out.println("XLITFROME2K: " + rs.getString(35));
			System.out.println("XLITTOE2K: " + rs.getString(36));
			System.out.println("REDIRECTNODEID: " + rs.getInt(37));
			System.out.println("BILLTYPE: " + rs.getString(38));
			System.out.println("SERVICETYPE: " + rs.getString(39));
			System.out.println("MAILBOXRETENTION: " + rs.getInt(40));
			System.out.println("MODIFIED: " + rs.getDate(41));
			System.out.println("SNDRMETADATARETENTION: " + rs.getString(42));
			System.out.println("REPORTTIMEZONE: " + rs.getString(43));
			System.out.println("REPORTDAYSAVINGS: " + rs.getString(44));
			System.out.println("MBXEVENTQUEUE: " + rs.getString(45));
			System.out.println("RCVEVENTQUEUE: " + rs.getString(46));
			System.out.println("MAXCONCERENCY: " + rs.getInt(47));
			System.out.println("REDIRECTTIMESTMP: " + rs.getDate(48));
			System.out.println("SNDRCR: " + rs.getString(49));
			System.out.println("RCVRCR: " + rs.getString(50));
			
		
		}
		
		System.out.println("Elapsed time: " + st.elapsed());

	}

	/**
	 * A little utility to test for a non-DataSource scenario
	 */
	public static void mainY(String[] args) throws Exception {
		
		// freeMemory is sampled before and after. The difference is approximate and can be
		// negative if garbage collection runs in between.
		long initialMemory =  Runtime.getRuntime().freeMemory();
		
		Stopwatch st = new Stopwatch();
		st.start();

		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		
		String sql = 
			"SELECT USERNO, INITIALIZED, ADMTIMESTMP, COMPANYNAME, ADDRESS1, ADDRESS2, CITY, " +
			"STATE, ZIPCODE, COUNTRYNAME, COUNTRYCODE, CONTACTNAME, PHONENO, BILLINGTZ, " +
			"BILLINGDAYSAVING, CLIENTBILLINGCODE, SHADOWBILLINGID, EDICLIENT, MBOXBILLDATE, " +
			"INTERCONNECTCODE, MBAGREASSIGN, NOLOGONRCVR, OTXQUEUE, THIRDPARTYUSR, DELETED, " +
			"EDISWITCHID, FAXCOUNTRYCODE, FAXAREACODE, FAXNUMBER, ICPUSERID, TPRPTFLAG, " +
			"DOCSTATRPTFLAG, MBSERVICE, TESTUSER, XLITFROME2K, XLITTOE2K, REDIRECTNODEID, " +
			"BILLTYPE, SERVICETYPE, MAILBOXRETENTION, MODIFIED, SNDRMETADATARETENTION, " +
			"REPORTTIMEZONE, REPORTDAYSAVINGS, MBXEVENTQUEUE, RCVEVENTQUEUE, MAXCONCERENCY, " +
			"REDIRECTTIMESTMP, SNDRCR, RCVRCR " +
			"FROM USERS WHERE userno >= ? AND userno <= ? ";

		// Auto-commit is left at its default, so this prepared statement is not recorded.
		PreparedStatement pstmt = racConn.prepareStatement(sql);
		
		// Both range bounds are bound as strings, leaving conversion to a number to the driver or
		// the database.
		pstmt.setString(1, "1000");
		pstmt.setString(2, "1100");
		
		ResultSet rs = pstmt.executeQuery();
		// Counts fetched rows for the summary printed after the loop.
		int rowCount = 0;
		
		while (rs.next()) {

			rowCount++;
			
			System.out.println("USERNO: " + rs.getInt(1));
			System.out.println("INITIALIZED: " + rs.getDate(2));
			System.out.println("ADMTIMESTMP: " + rs.getDate(3));
			System.out.println("COMPANYNAME: " + rs.getString(4));
			System.out.println("ADDRESS1: " + rs.getString(5));
			System.out.println("ADDRESS2: " + rs.getString(6));
			System.out.println("CITY: " + rs.getString(7));
			System.out.println("STATE: " + rs.getString(8));
			System.out.println("ZIPCODE: " + rs.getString(9));
			System.out.println("COUNTRYNAME: " + rs.getString(10));
			System.out.println("COUNTRYCODE: " + rs.getString(11));
			System.out.println("CONTACTNAME: " + rs.getString(12));
			System.out.println("PHONENO: " + rs.getString(13));
			System.out.println("BILLINGTZ: " + rs.getString(14));
			System.out.println("BILLINGDAYSAVING: " + rs.getString(15));
			System.out.println("CLIENTBILLINGCODE: " + rs.getString(16));
			System.out.println("SHADOWBILLINGID: " + rs.getString(17));
			System.out.println("EDICLIENT: " + rs.getString(18));
			System.out.println("MBOXBILLDATE: " + rs.getDate(19));
			System.out.println("INTERCONNECTCODE: " + rs.getString(20));
			System.out.println("MBAGREASSIGN: " + rs.getString(21));
			System.out.println("NOLOGONRCVR: " + rs.getString(22));
			System.out.println("OTXQUEUE: " + rs.getString(23));
			System.out.println("THIRDPARTYUSR: " + rs.getString(24));
			System.out.println("DELETED: " + rs.getDate(25));
			System.out.println("EDISWITCHID: " + rs.getString(26));
			System.out.println("FAXCOUNTRYCODE: " + rs.getString(27));
			System.out.println("FAXAREACODE: " + rs.getString(28));
			System.out.println("FAXNUMBER: " + rs.getString(29));
			System.out.println("ICPUSERID: " + rs.getString(30));
			System.out.println("TPRPTFLAG: " + rs.getString(31));
			System.out.println("DOCSTATRPTFLAG: " + rs.getString(32));
			System.out.println("MBSERVICE: " + rs.getString(33));
			System.out.println("TESTUSER: " + rs.getString(34));
			System.out.println("XLITFROME2K: " + rs.getString(35));
			System.out.println("XLITTOE2K: " + rs.getString(36));
			System.out.println("REDIRECTNODEID: " + rs.getInt(37));
			System.out.println("BILLTYPE: " + rs.getString(38));
			System.out.println("SERVICETYPE: " + rs.getString(39));
			System.out.println("MAILBOXRETENTION: " + rs.getInt(40));
			System.out.println("MODIFIED: " + rs.getDate(41));
			System.out.println("SNDRMETADATARETENTION: " + rs.getString(42));
			System.out.println("REPORTTIMEZONE: " + rs.getString(43));
			System.out.println("REPORTDAYSAVINGS: " + rs.getString(44));
			System.out.println("MBXEVENTQUEUE: " + rs.getString(45));
			System.out.println("RCVEVENTQUEUE: " + rs.getString(46));
			System.out.println("MAXCONCERENCY: " + rs.getInt(47));
			System.out.println("REDIRECTTIMESTMP: " + rs.getDate(48));
			System.out.println("SNDRCR: " + rs.getString(49));
			System.out.println("RCVRCR: " + rs.getString(50));
			
		
		}
		
		long finalMemory =  Runtime.getRuntime().freeMemory();
		
		System.out.println("consumedMemory: " + (initialMemory - finalMemory));
		System.out.println("rowCount: " + rowCount);
		System.out.println("Elapsed time: " + st.elapsed());

	}
	
	/**
	 * Insert
	 */
	public static void mainX(String[] args) throws Exception {

		long initialMemory =  Runtime.getRuntime().freeMemory();
		
		Stopwatch st = new Stopwatch();
		st.start();

		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		
		
		// The key comes from a sequence in the SQL, so only the two remaining columns are bound.
		String sql = "insert into TEST_RAC values (TEST_RAC_SEQ.nextVal, ?, ?)";
		
		PreparedStatement pstmt = racConn.prepareStatement(sql);
		
		// Runs 100 inserts with identical values, rebinding the same two parameters before each
		// executeUpdate.
		for (int i = 0; i < 100; i++) {

			pstmt.setString(1, "CODE1");
			pstmt.setString(2, "This is RAC Test Code1");			
			pstmt.executeUpdate();
			
		}

	
		long finalMemory =  Runtime.getRuntime().freeMemory();
		
		System.out.println("consumedMemory: " + (initialMemory - finalMemory));
			
		System.out.println("Elapsed time: " + st.elapsed());

	}

	/**
	 * Update
	 */
	public static void main4(String[] args) throws Exception {

		long initialMemory =  Runtime.getRuntime().freeMemory();
		
		Stopwatch st = new Stopwatch();
		st.start();

		Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		DriverManager.getConnection(
				"jdbc:oracle:thin:@db-main.example:1521:ACE9",
		"DEVDBA","<db-password>");
		
		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		
		
		String sql = "UPDATE TEST_RAC SET RAC_CODE = ? WHERE RAC_KEY = ? ";
		
		PreparedStatement pstmt = racConn.prepareStatement(sql);
		
		// i runs from 401 to 500, giving 100 updates; for i = 401 the key is bound as "401" and
		// the code as "CODE401-UPDATED".
		for (int i = 401; i < 501; i++) {

			pstmt.setString(1, "CODE" + i + "-UPDATED");
			pstmt.setString(2, ""+i);			
			pstmt.executeUpdate();
			
		}

	
		long finalMemory =  Runtime.getRuntime().freeMemory();
		
		System.out.println("consumedMemory: " + (initialMemory - finalMemory));
			
		System.out.println("Elapsed time: " + st.elapsed());

	}

	/**
	 * Call sp
	 */
	public static void main5(String[] args) throws Exception {

		long initialMemory =  Runtime.getRuntime().freeMemory();
		
		Stopwatch st = new Stopwatch();
		st.start();

		Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		DriverManager.getConnection(
				"jdbc:oracle:thin:@db-main.example:1521:ACE9",
		"DEVDBA","<db-password>");
						
		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
			
		// The procedure takes an input at position 1 and returns a NUMERIC at position 2.
		CallableStatement cstmt = racConn.prepareCall("{call devdba.gen_logno(?,?)}");
		
		// The bound of 1 runs the body once. The out parameter is registered before execute and
		// read with getLong afterwards.
		for (int i = 0; i < 1; i++) {
		
			cstmt.registerOutParameter(2, Types.NUMERIC);
			cstmt.setLong(1, 1003795);

			cstmt.execute();

			System.out.println("cstmt.getLong(2): " + cstmt.getLong(2));

		}
		
		// Closes the statement first and then the current connection.
		cstmt.close();
		
		racConn.close();
			
		long finalMemory =  Runtime.getRuntime().freeMemory();
		
		System.out.println("consumedMemory: " + (initialMemory - finalMemory));
			
		System.out.println("Elapsed time: " + st.elapsed());
	}
	
	/**
	 * A little utility to test for a non-DataSource scenario
	 */
	public static void mainZ(String[] args) throws Exception {
		
		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		// Auto-commit is switched off before anything is prepared, so the next statement is
		// recorded and later refreshes carry false over.
		racConn.setAutoCommit(false);
		
		String sql = "insert into TEST_RAC values (?, ?, ?)";
		PreparedStatement pstmt = racConn.prepareStatement(sql);
		
		pstmt.setInt(1, 1);
		pstmt.setString(2, "CODE1");
		pstmt.setString(3, "This is test RAC CODE1");
		// Both inserts run on the constructor's connection, opened from the first record.
		pstmt.executeUpdate();
		
		pstmt.setInt(1, 2);
		pstmt.setString(2, "CODE2");
		pstmt.setString(3, "This is test RAC CODE2");
		pstmt.executeUpdate();
		
		// Moves to the second record: the first connection is rolled back and closed, auto-commit
		// false is carried over, and apply() is called on pstmt.
		racConn.refreshConnection(true);
		
		sql = "UPDATE TEST_RAC set RAC_DESC = ? Where RAC_KEY = ?";
		// Created on the second connection while auto-commit is off, so it joins the recorded list
		// after pstmt.
		PreparedStatement pstmt2 = racConn.prepareStatement(sql);
		pstmt2.setString(1, "This is test RAC CODE1 - UPDATED");
		pstmt2.setInt(2, 1);
		pstmt2.executeUpdate();

		// Moves to the third record; apply() is called on pstmt and then pstmt2, in that order,
		// before pstmt2 is rebound and executed again.
		racConn.refreshConnection(true);
		sql = "UPDATE TEST_RAC set RAC_DESC = ? Where RAC_KEY = ?";
		pstmt2.setString(1, "This is test RAC CODE2 - UPDATED");
		pstmt2.setInt(2, 2);
		pstmt2.executeUpdate();
		
		// Commits only what ran on the third connection.
		racConn.commit();
		System.out.println("------------------Done----------------");
		
	}

	/**
	 * A little utility to test for a non-DataSource scenario
	 */
	public static void main(String[] args) throws Exception {
		
		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		racConn.setAutoCommit(false);
		
		// Created with auto-commit off, so it is the single recorded statement and gets apply() at
		// each refresh.
		Statement stmt = racConn.createStatement();
		
		// Moves to the second record before anything has executed.
		racConn.refreshConnection(true);
		
		stmt.executeUpdate("insert into TEST_RAC values (1, 'CODE1', 'This is test RAC CODE1')");

		// Moves to the third record; the second connection is rolled back and closed first.
		racConn.refreshConnection(true);

		stmt.executeUpdate("insert into TEST_RAC values (2, 'CODE2', 'This is test RAC CODE2')");

		stmt.executeUpdate("UPDATE TEST_RAC set RAC_DESC = 'This is test RAC CODE1 - UPDATED' Where RAC_KEY = 1");
		// Moves to the fourth and last record; one more refresh here would throw because the
		// iterator is exhausted.
		racConn.refreshConnection(true);

		stmt.executeUpdate("UPDATE TEST_RAC set RAC_DESC = 'This is test RAC CODE2 - UPDATED' Where RAC_KEY = 2");
				
		// Commits only what ran on the fourth connection.
		racConn.commit();

		System.out.println("------------------Done----------------");
		
	}

	/**
	 * Call Fntest_Rac_Insert
	 */
	public static void mainA(String[] args) throws Exception {

		Stopwatch st = new Stopwatch();
		st.start();

		RACConnection racConn = new RACConnection(getJDBCConnectionDetails());
		// Prepared while auto-commit is at its default, so the statement is not recorded.
		CallableStatement cstmt = racConn.prepareCall("{call Fntest_Rac_Insert(?,?,?)}");
		
		// Calls the procedure twice: i = 0 binds "CODE0" and i = 1 binds "CODE1".
		for (int i = 0; i < 2; i++) {
		
			cstmt.setInt(1, i);
			cstmt.setString(2, "CODE"+i );
			cstmt.setString(3, "This is test RAC CODE" + i);
			
			cstmt.execute();

		}
		
		cstmt.close();
		
		racConn.close();
	}
	
	
	
}
