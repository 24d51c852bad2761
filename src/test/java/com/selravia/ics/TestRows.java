package com.selravia.ics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows a test makes in the host's databases (the URLs of WEB-INF/resources.xml), through plain
 * parameterised JDBC.
 */
public class TestRows {

    /** The ICS database of the host. */
    public static final String C_ICS = "jdbc:standin:oracle:file:./data/db/ics;MODE=Oracle;NON_KEYWORDS=OFFSET;"
                    + "AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema/ics.sql'";

    /** The DCTS database of the host. */
    public static final String C_DCTS = "jdbc:standin:oracle:file:./data/db/dcts;MODE=Oracle;AUTO_SERVER=TRUE;"
                    + "INIT=RUNSCRIPT FROM 'classpath:schema/dcts.sql'";

    /**
     * Runs one statement on a database with its values as parameters.
     *
     * @return the update count
     */
    public static int exec(String sURL, String sSQL, Object... values) throws SQLException {
        try (Connection con = DriverManager.getConnection(sURL, "ICS", "ics");
             PreparedStatement ps = con.prepareStatement(sSQL)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    /**
     * @return the first column of the first row the query finds, or null
     */
    public static Object value(String sURL, String sSQL, Object... values) throws SQLException {
        try (Connection con = DriverManager.getConnection(sURL, "ICS", "ics");
             PreparedStatement ps = con.prepareStatement(sSQL)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }
}
