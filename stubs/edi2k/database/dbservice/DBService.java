/*
 * Stand-in for edi2k.database.dbservice.DBService (outside edi2k database jar, no registry): the
 * plain-JDBC access to the Oracle database that TGEventPublishDelegate hands its ORACLE_*
 * properties to, for BlobErrorCodesService and ICErrors. It reads ORACLE_JDBC_URL, ORACLE_USER
 * and ORACLE_PASS (the callers also pass ORACLE_HOST, ORACLE_PORT and ORACLE_SID, which the URL
 * already holds) and loads the Oracle driver class oracle.jdbc.OracleDriver.
 */
package edi2k.database.dbservice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens connections to the database its properties name.
 */
public class DBService
{
    /** Driver class of the database. */
    public static final String C_DRIVER_CLASS = "oracle.jdbc.OracleDriver";

    private final String sURL;
    private final String sUser;
    private final String sPassword;

    /**
     * Takes the connection properties and loads the driver.
     *
     * @throws DBServiceDriverClassNotFound when the driver class is missing
     * @throws DBServiceGeneralFailure when ORACLE_JDBC_URL is not set
     */
    public DBService(Properties props)
                    throws DBServiceDriverClassNotFound, DBServiceGeneralFailure
    {
        sURL = props.getProperty("ORACLE_JDBC_URL");
        sUser = props.getProperty("ORACLE_USER");
        sPassword = props.getProperty("ORACLE_PASS");
        if (sURL == null)
        {
            throw new DBServiceGeneralFailure("ORACLE_JDBC_URL is not set");
        }
        try
        {
            Class.forName(C_DRIVER_CLASS);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new DBServiceDriverClassNotFound(C_DRIVER_CLASS + " not found");
        }
    }

    /**
     * Opens a new connection; the caller closes it.
     */
    public Connection getConnection()
                    throws SQLException
    {
        return DriverManager.getConnection(sURL, sUser, sPassword);
    }
}
