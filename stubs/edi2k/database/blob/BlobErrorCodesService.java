/*
 * Stand-in for edi2k.database.blob.BlobErrorCodesService (outside edi2k database jar, no
 * registry): reads the error texts that TGEventPublishDelegate maps error codes to, from the
 * table
 *     ERRORCODES (ERRORCODE VARCHAR2(10) NOT NULL PRIMARY KEY, ERRORTEXT BLOB)
 * of the database its DBService names. ERRORCODE is the code as text (TGEventPublishDelegate
 * asks for at least 4 digits, zero-filled: "0007"); ERRORTEXT is the message, one byte a char.
 * TGEventPublishDelegate casts ERRORTEXT to oracle.sql.BLOB, so ORACLE_JDBC_URL must name a
 * driver that hands out such blobs (the Oracle stand-in driver).
 */
package edi2k.database.blob;

import edi2k.database.dbservice.DBService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Error-code texts of the ERRORCODES table. loadErrorCodes keeps its connection open for the
 * result set until Connectionclose.
 */
public class BlobErrorCodesService
{
    private static final String C_SELECT_ALL = "SELECT ERRORCODE, ERRORTEXT FROM ERRORCODES";
    private static final String C_SELECT_ONE =
        "SELECT ERRORTEXT FROM ERRORCODES WHERE ERRORCODE = ?";

    private final DBService dbService;
    private Connection connection = null;

    /**
     * @param dbService the database to read
     */
    public BlobErrorCodesService(DBService dbService)
    {
        this.dbService = dbService;
    }

    /**
     * Returns every row as (ERRORCODE, ERRORTEXT); the result set stays usable until
     * Connectionclose.
     */
    public ResultSet loadErrorCodes()
                    throws SQLException
    {
        if (connection == null)
        {
            connection = dbService.getConnection();
        }
        return connection.prepareStatement(C_SELECT_ALL).executeQuery();
    }

    /**
     * Returns the text of one code from byte nPosition (1 is the first) to its end.
     *
     * @throws SQLException also when the code is not in the table
     */
    public InputStream BlobGetInputStream(String sErrorCode, int nPosition)
                    throws SQLException
    {
        Connection conn = dbService.getConnection();
        try
        {
            PreparedStatement stmt = conn.prepareStatement(C_SELECT_ONE);
            stmt.setString(1, sErrorCode);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
            {
                throw new SQLException("Error code " + sErrorCode + " is not in ERRORCODES");
            }
            Blob blob = rs.getBlob(1);
            byte[] barrText = (blob == null) ? new byte[0] : blob.getBytes(1, (int)blob.length());
            int nStart = Math.min(Math.max(nPosition - 1, 0), barrText.length);
            return new ByteArrayInputStream(barrText, nStart, barrText.length - nStart);
        }
        finally
        {
            conn.close();
        }
    }

    /**
     * Closes the connection loadErrorCodes opened, with its result sets.
     */
    public void Connectionclose()
                    throws SQLException
    {
        if (connection != null)
        {
            connection.close();
            connection = null;
        }
    }
}
