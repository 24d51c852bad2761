/*
 * Looks up the message class for a document type in the MSGCLSXREF table and keeps both values on
 * the instance. select stores the doc type in sDocType, then queries through a freshly created
 * ICSDBConnection and a timed statement. On a hit it copies the MSGCLASS column into
 * sMessageClass, so callers run select first and then read the public fields.
 */
package com.selravia.ics.j2ee.db;

import com.selravia.ics.j2ee.util.ICSLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MessageClassXRefTable
{
    public boolean select(String docType)
            throws SQLException
    {
        ICSDBConnection dbCon = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // Set before the query, so sDocType holds the requested type even when no row matches
            // or the query throws.
            this.sDocType = docType;

            dbCon = new ICSDBConnection();

            connection = dbCon.getConnection();

            pstmt = connection.prepareStatement(C_SELECT);

            // Enforce query dot execution time w/ sql string
            pstmt =
                TimedPreparedStatement.encapsulatePreparedStatement(pstmt,
                                                                    C_SELECT);

            pstmt.setString(1, this.sDocType);

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                // Read by column name from the SELECT * result, and only from the first matching
                // row. On a miss this field is left unchanged, which on a reused instance is the
                // previous hit's class.
                this.sMessageClass = rs.getString(COL_MSGCLASS);

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (SQLException sqle)
        {
            ICSLogger.fatal("Query of the MSGCLSXREF table failed with SQLException on select method with doc type of [" +
                            docType +
                            "]", sqle);
            throw sqle;
        }
        catch (Exception e)
        {
            ICSLogger.fatal("Query of the MSGCLSXREF table failed with Exception on select method with doc type of [" +
                            docType +
                            "]", e);
            // Non-SQL exceptions are rethrown as an SQLException carrying only the message.
            throw new SQLException(e.getMessage());
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
                if (connection != null && dbCon != null)
                    dbCon.freeConnection(connection);
            }
            catch (Exception e)
            {
                ICSLogger.error("Freeing connection to the MSGCLSXREF table failed with Exception on select method with doc type of [" +
                                docType + "]", e);
            }
        }
    }

    public String sDocType = null;

    public String sMessageClass = null;

    private static final String C_SELECT =
        "SELECT * FROM MSGCLSXREF WHERE DOCTYPE = ?";

    private static final String COL_MSGCLASS = "MSGCLASS";

}
