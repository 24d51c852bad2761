/*
 * Looks up a single column of the ENT_FILE table through a DCTSDBConnection. It maps a service
 * reference to its remote reference and back, or fetches the sender ILOG number for a reference.
 * Each of the three static methods creates its own DCTSDBConnection, strips leading '0' characters
 * from the input, binds the rest to a timed prepared statement and reads only the first matching
 * row. Every failure is logged and turned into a fallback return value instead of an exception, so
 * callers get null (or 0 for the ILOG number) both when no row matches and when the lookup fails.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Provide helper methods for mapping the private service reference number
 * to/from the public service reference number.
 */
public class MapServiceReferenceHelper
{
    /**
     * Maps SERVICE_REF to REMOTE_SERVICE_REF; used by mapServiceReference.
     */
    private static final String C_QUERY = "select remote_service_ref" +
                                          " from ent_file" +
                                          " where ent_file.service_ref = ?";

    /**
     * The reverse of C_QUERY: maps REMOTE_SERVICE_REF back to SERVICE_REF.
     */
    private static final String C_QUERY_SERVICE_REF = "select service_ref" +
                                          " from ent_file" +
                                          " where ent_file.remote_service_ref = ?";

    private static final String C_QUERY_SENDER_ILOG = "select sender_ilog_no" +
    											" from ent_file" +
    										" where ent_file.service_ref = ?";

    /**
     * Returns the remote service reference for sSrvRef, or null when no row matches or any step
     * throws.
     */
    public static String mapServiceReference(String sSrvRef)
    {
        DCTSDBConnection dctsCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Not trimmed or checked; a null argument throws at the length call in the loop below, and
        // the catch turns that into a logged null result.
        String sServiceReference = sSrvRef;

        try
        {
            dctsCon = new DCTSDBConnection();
            connection = dctsCon.getConnection();
            pstmt = connection.prepareStatement(C_QUERY);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_QUERY);

            // Need to strip off all leading zeros
            int nIdx;
            // The loop body is empty; the condition advances nIdx past leading '0' characters,
            // e.g. "000451" stops at index 3 so "451" is bound.
            for (nIdx = 0;
                 nIdx < sServiceReference.length() &&
                 sServiceReference.charAt(nIdx) == '0';
                 nIdx++)
                ;

            pstmt.setString(1,
                            sServiceReference.substring(nIdx,
                                                        sServiceReference.length()));

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                // Only the first row is read; any further matching rows are ignored.
                return rs.getString(1);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // Logged as fatal but not rethrown, so the caller sees the same null as for a missing
            // row.
            ICSLogger.fatal("Encountered error during lookup of remote service reference in DCTS.",
                            e);
            return null;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dctsCon != null)
                    dctsCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Encountered error during free of DCTS DB connection.",
                                e);
            }
        }
    }

    /**
     * Returns SERVICE_REF for the given remote reference, following the same zero-stripping and
     * null-on-miss-or-error rules as mapServiceReference.
     */
    public static String mapInternalServiceReference(String sIntSrvRef)
    {
        DCTSDBConnection dctsCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sServiceReference = sIntSrvRef;

        try
        {
            dctsCon = new DCTSDBConnection();
            connection = dctsCon.getConnection();
            pstmt = connection.prepareStatement(C_QUERY_SERVICE_REF);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_QUERY_SERVICE_REF);

            // Need to strip off all leading zeros
            int nIdx;
            // Same leading-zero strip as mapServiceReference, here applied to the remote reference
            // before it is matched against REMOTE_SERVICE_REF.
            for (nIdx = 0;
                 nIdx < sServiceReference.length() &&
                 sServiceReference.charAt(nIdx) == '0';
                 nIdx++)
                ;

            pstmt.setString(1,
                            sServiceReference.substring(nIdx,
                                                        sServiceReference.length()));

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                return rs.getString(1);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Encountered error during lookup of service reference in DCTS.",
                            e);
            return null;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dctsCon != null)
                    dctsCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Encountered error during free of DCTS DB connection.",
                                e);
            }
        }
    }

    /**
     * Returns SENDER_ILOG_NO for the service reference, or 0 when no row matches or the lookup
     * throws.
     */
    public static long querySenderILog(String sSrvRef)
    {
        DCTSDBConnection dctsCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sServiceReference = sSrvRef;

        try
        {
            dctsCon = new DCTSDBConnection();
            connection = dctsCon.getConnection();
            pstmt = connection.prepareStatement(C_QUERY_SENDER_ILOG);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_QUERY_SENDER_ILOG);

            // Need to strip off all leading zeros
            int nIdx;
            for (nIdx = 0;
                 nIdx < sServiceReference.length() &&
                 sServiceReference.charAt(nIdx) == '0';
                 nIdx++)
                ;

            pstmt.setString(1,
                            sServiceReference.substring(nIdx,
                                                        sServiceReference.length()));

            rs = pstmt.executeQuery();

            if (!rs.next())
            {
            	return 0L;
            }
            else
            {
                // JDBC getLong returns 0 for an SQL NULL, so a null column, a missing row and a
                // failure all come back as 0.
                return rs.getLong(1);
            }
        }
        catch (Exception e)
        {
            // Unlike the two mapping methods, this one logs at error level rather than fatal
            // before returning the 0 fallback.
            ICSLogger.error("Encountered error during lookup of sender ILOG in DCTS.",
                            e);
            return 0L;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                // The connection goes back to the same DCTSDBConnection instance this call
                // created.
                if (connection != null && dctsCon != null)
                    dctsCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Encountered error during free of DCTS DB connection.",
                                e);
            }
        }
    }

}
