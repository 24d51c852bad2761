/*
 * Stands in for the Oracle stored procedures gen_logno and gen_mfile of the ICS database, which
 * can't be had here. H2 has no procedures with OUT parameters, so schema/ics.sql declares each as
 * an H2 function (CREATE ALIAS) of its IN parameter, and standin.oracle.Driver hands the value out
 * as the OUT parameter of {call gen_logno(?,?)} and {call gen_mfile(?,?)}.
 */
package standin.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

public class Procedures
{
	private Procedures()
	{
	}

	/**
	 * gen_logno: the next log number (ILOG/LOGNO) for the user, from the sequence LOGNOSEQ. The
	 * numbers are unique over all users, and so for each.
	 */
	public static long genLogNo(Connection con, long lUserNo) throws SQLException
	{
		return nextValue(con, "LOGNOSEQ");
	}

	/**
	 * gen_mfile: the next mail file name for the user, eight digits from the sequence MFILESEQ.
	 */
	public static String genMFile(Connection con, long lUserNo) throws SQLException
	{
		return new DecimalFormat("00000000").format(nextValue(con, "MFILESEQ"));
	}

	private static long nextValue(Connection con, String sSequence) throws SQLException
	{
		Statement stmt = con.createStatement();
		try
		{
			ResultSet rs = stmt.executeQuery("SELECT " + sSequence + ".NEXTVAL FROM DUAL");
			rs.next();
			return rs.getLong(1);
		}
		finally
		{
			stmt.close();
		}
	}
}
