package com.selravia.ics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import standin.ICSHost;

/**
 * What the tests of the started program share: the host, the ICS database as a plain JDBC client
 * sees it (for the rows a test makes and the rows the program writes), and polling with a deadline.
 */
public final class HostTests {

    /** The ICS database of the host's DataSources (WEB-INF/resources.xml). */
    public static final String C_ICS_URL = "jdbc:standin:oracle:file:./data/db/ics;MODE=Oracle;NON_KEYWORDS=OFFSET;"
                    + "AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema/ics.sql'";

    private HostTests() {
    }

    /** Starts the host (once per JVM). */
    public static void start() throws Exception {
        ICSHost.start();
        Class.forName("standin.oracle.Driver");
    }

    /** Runs one parameterised INSERT, UPDATE or DELETE on the ICS database. */
    public static int update(String sSql, Object... arrValues) throws Exception {
        Connection con = DriverManager.getConnection(C_ICS_URL, "ICS", "ics");
        try {
            PreparedStatement ps = con.prepareStatement(sSql);
            for (int i = 0; i < arrValues.length; i++) {
                ps.setObject(i + 1, arrValues[i]);
            }
            return ps.executeUpdate();
        } finally {
            con.close();
        }
    }

    /** @return the first column of the first row of a parameterised query, as text, or null if no row */
    public static String query(String sSql, Object... arrValues) throws Exception {
        Connection con = DriverManager.getConnection(C_ICS_URL, "ICS", "ics");
        try {
            PreparedStatement ps = con.prepareStatement(sSql);
            for (int i = 0; i < arrValues.length; i++) {
                ps.setObject(i + 1, arrValues[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            con.close();
        }
    }

    /** Polls until the condition holds; fails when it does not within lTimeoutMs. */
    public static void waitFor(String sWhat, long lTimeoutMs, Callable<Boolean> condition) throws Exception {
        long lDeadline = System.currentTimeMillis() + lTimeoutMs;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > lDeadline) {
                throw new AssertionError("Timed out waiting for " + sWhat);
            }
            Thread.sleep(100);
        }
    }
}
