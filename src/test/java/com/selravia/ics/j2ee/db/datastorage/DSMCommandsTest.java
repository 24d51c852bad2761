/*
 * Runs the DSM command-line tools in-process through CommandSupport.run, which returns what they
 * print. The daemon test starts DSMDaemon on a fixed port, polls with socket connects until it
 * listens, has DSMDaemonTestDriver send a request, then stops it and checks that the port is
 * closed. The reversion test marks the program's log before running DSMReversionUtility and then
 * looks only at log lines written after that mark.
 */
package com.selravia.ics.j2ee.db.datastorage;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;

import standin.ICSHost;

/**
 * The DSM commands, run as a user runs them: DSMDaemon -start and -stop, and DSMReversionUtility
 * against the running program.
 */
public class DSMCommandsTest {

    /** The port DSMDaemonTestDriver sends its request to. */
    private static final String C_PORT = "37521";

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
    }

    /**
     * DSMDaemon -start serves DSM requests on the port (a deletion of a key that is not stored is
     * answered "no record found"), -stop shuts it; without a port it only shows its usage.
     */
    @Test
    public void dsmDaemonStartsServesAndStops() throws Exception {
        // The start command returns before the port is surely open, so the test polls for up to
        // 5000 ms.
        CommandSupport.run(() -> DSMDaemon.main(new String[] {"-start", C_PORT}));
        HostTests.waitFor("the daemon listening", 5000, () -> listening());
        // The driver's whole output is kept as the assertion message.
        String sOut = CommandSupport.run(() -> DSMDaemonTestDriver.main(new String[0]));
        assertTrue(sOut, sOut.contains("No record found."));

        CommandSupport.run(() -> DSMDaemon.main(new String[] {"-stop", C_PORT}));
        // Waits for the port to close before the direct connect below, which must fail with
        // ConnectException.
        HostTests.waitFor("the daemon stopped", 5000, () -> !listening());
        try {
            new Socket("localhost", Integer.parseInt(C_PORT)).close();
            fail("the daemon still listens after -stop");
        } catch (ConnectException e) {
            // stopped
        }

        // Without a port argument, the output must be the usage text.
        sOut = CommandSupport.run(() -> DSMDaemon.main(new String[] {"-start"}));
        assertTrue(sOut, sOut.contains("Usage:"));
    }

    /**
     * Opens and at once closes a connection; any failure, not only a refused connection, counts as
     * not listening.
     */
    private static boolean listening() {
        try {
            new Socket("localhost", Integer.parseInt(C_PORT)).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** DSMReversionUtility runs the reversion in the program's DSMReversion bean. */
    @Test
    public void dsmReversionUtilityRunsTheReversion() throws Exception {
        // Taken before the run, so awaitLog skips log lines from earlier runs.
        long lMark = CommandSupport.icsLogMark();
        String sOut = CommandSupport.run(() -> DSMReversionUtility.main(new String[0]));
        // The command's own output must not contain "Encountered".
        assertTrue(sOut, !sOut.contains("Encountered"));
        // Waits for the completion line after the mark, and the text it returns must also hold the
        // start line.
        String sLog = CommandSupport.awaitLog(lMark, "COMPLETED DSM REVERSION.", 5);
        assertTrue(sLog, sLog.contains("DSMREVRT    01.00.01.00 STARTING DSM REVERSION..."));
    }
}
