/*
 * Stands in for the Oracle database and its JDBC driver, which can't be had here. It hands every
 * connection on to H2 (MODE=Oracle), whose URL follows the prefix jdbc:standin:oracle: in place
 * of jdbc:h2:, and bridges what H2 can't do as Oracle does:
 *  - it rewrites the few statements H2 can't run as written: the (+) outer join, ROWID,
 *    EMPTY_BLOB() and {call name(?,?)} with an OUT parameter 2;
 *  - it reports H2's unique key violation as ORA-00001 and its lock timeout as error 54
 *    (ORA-00054), which the code tests for;
 *  - getBlob gives an oracle.sql.BLOB, which the code casts the value to.
 * Connections, statements and result sets are H2's behind java.lang.reflect.Proxy.
 */
package standin.oracle;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver
{
	/** The URL prefix this driver claims; the rest of the URL is H2's, after jdbc:h2:. */
	public static final String C_URL_PREFIX = "jdbc:standin:oracle:";

	/** H2's error codes for a unique key violation and for a lock timeout. */
	private static final int C_H2_DUPLICATE_KEY = 23505, C_H2_LOCK_TIMEOUT = 50200;

	/** FROM A, B WHERE ... AND A.X = B.Y (+), the outer join of UsersTableHelper. */
	private static final Pattern C_OUTER_JOIN = Pattern.compile(
			"FROM (\\w+), (\\w+) WHERE (.+) AND (\\w+\\.\\w+) = (\\w+\\.\\w+) \\(\\+\\)\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern C_ROWID = Pattern.compile("\\bROWID\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern C_EMPTY_BLOB = Pattern.compile("\\bEMPTY_BLOB\\(\\)",
			Pattern.CASE_INSENSITIVE);
	/** A procedure call whose second parameter is OUT. */
	private static final Pattern C_CALL_OUT = Pattern.compile(
			"\\{\\s*call\\s+(\\w+)\\s*\\(\\s*\\?\\s*,\\s*\\?\\s*\\)\\s*\\}", Pattern.CASE_INSENSITIVE);

	static
	{
		try
		{
			DriverManager.registerDriver(new Driver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Opens the H2 database named by the rest of the URL.
	 */
	public Connection connect(String sUrl, Properties props) throws SQLException
	{
		if (!acceptsURL(sUrl))
			return null;
		String sH2Url = "jdbc:h2:" + sUrl.substring(C_URL_PREFIX.length());
		Connection con = new org.h2.Driver().connect(sH2Url, props);
		return (Connection) wrap(Connection.class, new Handler(con, 0));
	}

	/**
	 * True for URLs that start with C_URL_PREFIX.
	 */
	public boolean acceptsURL(String sUrl)
	{
		return sUrl != null && sUrl.startsWith(C_URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String sUrl, Properties props)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		// Reports version 1.0 whatever driver it fronts, where Oracle's own driver reports the
		// release of its driver jar.
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		// Answers false, where Oracle's driver reports itself JDBC compliant.
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Rewrites the Oracle-only parts of a statement that H2 can't run; other SQL is left as it is.
	 */
	static String rewrite(String sSql)
	{
		Matcher m = C_OUTER_JOIN.matcher(sSql);
		if (m.find())
			sSql = sSql.substring(0, m.start()) + "FROM " + m.group(1) + " LEFT OUTER JOIN " + m.group(2)
					+ " ON " + m.group(4) + " = " + m.group(5) + " WHERE " + m.group(3);
		sSql = C_ROWID.matcher(sSql).replaceAll("_ROWID_");
		return C_EMPTY_BLOB.matcher(sSql).replaceAll("X''");
	}

	private static Object wrap(Class iface, InvocationHandler handler)
	{
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] { iface }, handler);
	}

	/**
	 * Oracle's error for what H2 reports as a unique key violation or a lock timeout; other
	 * errors as they are.
	 */
	private static SQLException toOracle(SQLException e)
	{
		if (e.getErrorCode() == C_H2_DUPLICATE_KEY)
			return new SQLIntegrityConstraintViolationException(
					"ORA-00001: unique constraint violated: " + e.getMessage(), "23000", 1, e);
		if (e.getErrorCode() == C_H2_LOCK_TIMEOUT)
			return new SQLException(
					"ORA-00054: resource busy and acquire with NOWAIT specified or timeout expired", "61000", 54, e);
		return e;
	}

	/**
	 * Hands each call on to the H2 object, rewriting SQL, wrapping the statements and result sets
	 * it returns, and mapping its errors. For a call rewritten from {call name(?,?)}, nOutIndex is
	 * 2: that parameter is read from the one-row result of the H2 function call.
	 */
	private static class Handler implements InvocationHandler
	{
		private final Object target;
		private final int nOutIndex;
		private ResultSet rsOut = null;

		Handler(Object target, int nOutIndex)
		{
			this.target = target;
			this.nOutIndex = nOutIndex;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String sName = method.getName();
			try
			{
				if (nOutIndex > 0 && args != null && Integer.valueOf(nOutIndex).equals(args[0]))
				{
					// Registering the OUT parameter does nothing here, so the SQL type passed in
					// is ignored; Oracle's driver records that type for the OUT value. In this
					// stub the getters for that index read column 1 of the H2 function's one-row
					// result, whatever type was registered.
					if (sName.equals("registerOutParameter"))
						return null;
					if (sName.startsWith("get"))
					{
						Object[] argsRs = args.clone();
						argsRs[0] = Integer.valueOf(1);
						return ResultSet.class.getMethod(sName, method.getParameterTypes())
								.invoke(rsOut, argsRs);
					}
				}
				if (nOutIndex > 0 && sName.equals("execute") && args == null)
				{
					rsOut = ((PreparedStatement) target).executeQuery();
					rsOut.next();
					return Boolean.FALSE;
				}
				if (nOutIndex > 0 && sName.equals("wasNull"))
					return Boolean.valueOf(rsOut.wasNull());
				Matcher m = sName.equals("prepareCall") ? C_CALL_OUT.matcher((String) args[0]) : null;
				if (m != null && m.matches())
				{
					CallableStatement cs = ((Connection) target).prepareCall("CALL " + m.group(1) + "(?)");
					return wrap(CallableStatement.class, new Handler(cs, 2));
				}
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (sName.startsWith("prepare") || sName.startsWith("execute") || sName.equals("addBatch")))
				{
					args = args.clone();
					args[0] = rewrite((String) args[0]);
				}
				if (sName.equals("getBlob"))
				{
					java.sql.Blob blob = (java.sql.Blob) method.invoke(target, args);
					return blob == null ? null : new BLOB(blob);
				}
				Object result = method.invoke(target, args);
				Class type = method.getReturnType();
				if (result != null && (type == Statement.class || type == PreparedStatement.class
						|| type == CallableStatement.class || type == ResultSet.class))
					return wrap(type, new Handler(result, 0));
				return result;
			}
			catch (InvocationTargetException e)
			{
				if (e.getCause() instanceof SQLException)
					throw toOracle((SQLException) e.getCause());
				throw e.getCause();
			}
		}
	}

	/**
	 * An oracle.sql.BLOB reading from H2's Blob, for code that casts getBlob to it.
	 */
	private static class BLOB extends oracle.sql.BLOB
	{
		private final java.sql.Blob blob;

		BLOB(java.sql.Blob blob)
		{
			this.blob = blob;
		}

		public InputStream getBinaryStream() throws SQLException
		{
			return blob.getBinaryStream();
		}

		public long length() throws SQLException
		{
			return blob.length();
		}

		public byte[] getBytes(long lPos, int nLength) throws SQLException
		{
			return blob.getBytes(lPos, nLength);
		}
	}
}
