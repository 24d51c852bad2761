/*
 * Shared plumbing for tests of the running host. It starts the host and loads its JDBC driver, and
 * it runs single SQL statements against the ICS and DCTS databases, each on a fresh connection. It
 * also browses JMS queues, invokes the ServiceInitializer MBean, talks to the program's socket
 * services, and polls for a condition with a deadline. The waits are built from waitFor with a
 * condition that queries a database, a queue or an in-memory map. start has to run before any
 * database call so that DriverManager can find the driver.
 */
package com.selravia.ics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import com.selravia.ics.j2ee.util.UserLogLevelMap;
import com.selravia.ics.util.IDGenerator;

import standin.ICSHost;

/**
 * What the tests of the started program share: the host, the ICS database as a plain JDBC client
 * sees it (for the rows a test makes and the rows the program writes), and polling with a deadline.
 */
public final class HostTests {

    /** The ICS database of the host's DataSources (WEB-INF/resources.xml). */
    public static final String C_ICS_URL = "jdbc:standin:oracle:file:./data/db/ics;MODE=Oracle;NON_KEYWORDS=OFFSET;"
                    + "AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema/ics.sql'";

    /** The DCTS database of the host's DataSources. */
    public static final String C_DCTS_URL = "jdbc:standin:oracle:file:./data/db/dcts;MODE=Oracle;AUTO_SERVER=TRUE;"
                    + "INIT=RUNSCRIPT FROM 'classpath:schema/dcts.sql'";

    private HostTests() {
    }

    /** Starts the host (once per JVM). */
    public static void start() throws Exception {
        ICSHost.start();
        // Loading the driver class lets DriverManager resolve the jdbc:standin URLs that exec and
        // select use.
        Class.forName("standin.oracle.Driver");
    }

    /** Runs one parameterised INSERT, UPDATE or DELETE on a database of the host (C_ICS_URL, C_DCTS_URL). */
    public static int exec(String sUrl, String sSql, Object... arrValues) throws Exception {
        // Each call opens its own connection and closes it along with the statement. Under JDBC's
        // default auto-commit, a change is therefore visible to the program as soon as the call
        // returns. The result is the affected row count.
        try (Connection con = DriverManager.getConnection(sUrl, "ICS", "ics");
             PreparedStatement ps = statement(con, sSql, arrValues)) {
            return ps.executeUpdate();
        }
    }

    /** Runs one parameterised INSERT, UPDATE or DELETE on the ICS database. */
    public static int update(String sSql, Object... arrValues) throws Exception {
        return exec(C_ICS_URL, sSql, arrValues);
    }

    /** @return the first column of the first row of a parameterised query on the ICS database, as text, or null if no row */
    public static String query(String sSql, Object... arrValues) throws Exception {
        return select(C_ICS_URL, sSql, arrValues);
    }

    /** @return the first column of the first row of a parameterised query on a database of the host, as text, or null if no row */
    public static String select(String sUrl, String sSql, Object... arrValues) throws Exception {
        try (Connection con = DriverManager.getConnection(sUrl, "ICS", "ics");
             PreparedStatement ps = statement(con, sSql, arrValues);
             ResultSet rs = ps.executeQuery()) {
            // Only the first column of the first row is read, as text. COUNT(*) therefore comes
            // back as a string such as "0", and callers compare it as a string. Any later rows are
            // ignored.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static PreparedStatement statement(Connection con, String sSql, Object... arrValues) throws Exception {
        PreparedStatement ps = con.prepareStatement(sSql);
        for (int i = 0; i < arrValues.length; i++) {
            // JDBC parameters are numbered from 1, so the value at index i binds placeholder i+1.
            // The number of values must match the number of placeholders.
            ps.setObject(i + 1, arrValues[i]);
        }
        return ps;
    }

    /** @return a new session of the user, with its log row, as the LogBrowserService looks a session up */
    public static long newSession(long lUserNo) throws Exception {
        long lSession = IDGenerator.getSessionID();
        // One generated ID fills SEQNUM, LOGNO and SESSIONID, and the status is C.
        update("INSERT INTO XLOG (SEQNUM, USERNO, LOGNO, SESSIONID, SESSIONSTART, STATUS) VALUES (?, ?, ?, ?, ?, ?)",
                        lSession, lUserNo, lSession, lSession, new Timestamp(System.currentTimeMillis()), "C");
        return lSession;
    }

    /** Waits until DCTS has the row of the service reference in ENT_FILE: "ILOG sender receiver APRF SNRF". */
    public static void awaitDCTSRow(long lServiceRef, String sRow) throws Exception {
        // The five columns are joined with single spaces and compared whole with sRow, so every
        // field must match. The service reference is bound as text, and the wait fails after 15
        // seconds.
        waitFor("the interchange's row in ENT_FILE", 15000, () -> sRow.equals(select(C_DCTS_URL,
                        "SELECT SENDER_ILOG_NO || ' ' || SENDER_ROUTING_ADDR || ' ' || RECIP_ROUTING_ADDR || ' ' || APRF || ' ' || SNRF "
                        + "FROM ENT_FILE WHERE SERVICE_REF = ?", String.valueOf(lServiceRef))));
    }

    /** Makes the program log the user's debug lines too (a LOGLEVEL override, loaded by restarting UserLogLevel). */
    public static void logAtDebug(String sUserNo) throws Exception {
        logAtDebug(sUserNo, () -> {
            serviceInitializer("reloadService", "com.selravia.ics.j2ee.util.UserLogLevel");
            return null;
        });
    }

    /** Makes the program log the user's debug lines too: a LOGLEVEL override, held once reload has restarted UserLogLevel. */
    public static void logAtDebug(String sUserNo, Callable<?> reload) throws Exception {
        // Deleting first makes the call repeatable for the same user. Level 4 is the override
        // inserted.
        update("DELETE FROM LOGLEVEL WHERE USERID = ?", sUserNo);
        update("INSERT INTO LOGLEVEL (USERID, LOGLEVEL) VALUES (?, ?)", sUserNo, 4);
        reload.call();
        // The wait checks only that the map holds some entry for the user, not its value, and it
        // fails after 5 seconds.
        waitFor("the level of " + sUserNo, 5000, () -> UserLogLevelMap.getUserLogLevelMap().get(sUserNo) != null);
    }

    /** @return the event's message on the queue (as a JMS client browses it), or null */
    public static Message browse(String sQueueJndi, String sEventUID) throws Exception {
        InitialContext ctx = new InitialContext();
        QueueConnection con = ((QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory")).createQueueConnection();
        try {
            QueueBrowser browser = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)
                            .createBrowser((Queue) ctx.lookup(sQueueJndi), "EventUID = '" + sEventUID + "'");
            con.start();
            Enumeration e = browser.getEnumeration();
            return e.hasMoreElements() ? (Message) e.nextElement() : null;
        } finally {
            con.close();
        }
    }

    /** Waits until the event is on the queue in the status; returns its message. */
    public static Message waitForStatus(final String sQueueJndi, final String sEventUID, final String sStatus) throws Exception {
        waitFor("event " + sEventUID + " in status " + sStatus, 15000, () -> {
            Message msg = browse(sQueueJndi, sEventUID);
            return msg != null && sStatus.equals(msg.getStringProperty("Status"));
        });
        // Once the status is seen, the queue is browsed once more, so the message returned comes
        // from that second read.
        return browse(sQueueJndi, sEventUID);
    }

    /** Runs an operation of the ServiceInitializer MBean on a service class, as ServiceInitializerHelper does. */
    public static void serviceInitializer(String sOperation, String sClassName) throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // The MBean is named in the platform server's default domain. The one-String signature
        // selects the operation that takes a single class name.
        mbs.invoke(new ObjectName(mbs.getDefaultDomain() + ":Name=ServiceInitializerMBean"), sOperation,
                        new Object[] { sClassName }, new String[] { String.class.getName() });
    }

    /** @return what the LogBrowserService (port 17012) answers for the session: its lines of the program's log */
    public static String logLines(long lSessionID) throws Exception {
        // The request is SESSIONID followed by the ID left-justified in 17 characters. For
        // example, 1234 becomes SESSIONID, then 1234, then 13 spaces: 26 characters in all.
        return ask(17012, String.format("SESSIONID%-17s", lSessionID));
    }

    /** @return what the DSMDaemon (port 17013) answers a peer's request, padded to its 64 bytes */
    public static String dsmDaemon(String sRequest) throws Exception {
        // Shorter requests are padded with spaces to 64 characters. A longer request is sent
        // whole, because the format never truncates.
        return ask(17013, String.format("%-64s", sRequest));
    }

    /** @return all that a socket service of the program answers the request, as ISO-8859-1 text */
    private static String ask(int nPort, String sRequest) throws Exception {
        try (Socket sock = new Socket("127.0.0.1", nPort)) {
            OutputStream os = sock.getOutputStream();
            os.write(sRequest.getBytes(StandardCharsets.ISO_8859_1));
            os.flush();
            InputStream in = sock.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The answer is read until the service closes the connection. No read timeout is set,
            // so the call blocks for as long as the service keeps the connection open.
            for (int n; (n = in.read()) != -1;) {
                out.write(n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Polls until the condition holds; fails when it does not within lTimeoutMs. */
    public static void waitFor(String sWhat, long lTimeoutMs, Callable<Boolean> condition) throws Exception {
        long lDeadline = System.currentTimeMillis() + lTimeoutMs;
        // The condition is tried before the deadline is checked, so a condition that is already
        // true returns at once, and even a zero timeout tries it once. A null result counts as
        // false, and an exception thrown by the condition ends the wait at once.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > lDeadline) {
                throw new AssertionError("Timed out waiting for " + sWhat);
            }
            // Polls every 100 ms, so a timeout is reported up to about one interval, plus one
            // condition call, after the deadline.
            Thread.sleep(100);
        }
    }
}
