/*
 * Sets up rows in IC, XLOG, DFMAP and DCTS's ENT_FILE for a fixed sender. It binds sessions for
 * that sender to the test thread and runs the send paths directly. Each ILOG 990701 to 990704
 * selects one scenario through its IC and XLOG rows. Results are read back from the session data
 * and from the IC status. The rows are deleted and made again before each run, so repeated runs
 * start from the same state.
 */
package com.selravia.ics.recovery;

import static com.selravia.ics.HostTests.C_DCTS_URL;
import static com.selravia.ics.HostTests.exec;
import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;
import static com.selravia.ics.HostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.acaf.ACAFModel;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.otx.OTXDataSource;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitterResult;

import standin.ICSHost;

/**
 * The recovery of interrupted sends. Asynchronous: an interchange whose IC record shows it completed
 * is not sent again and takes back the references it was sent with; one still in progress whose data
 * DCTS already reports on the switch is not sent again either, and its IC record is completed with
 * the switch's service reference. Synchronous: a send whose ILOG has an XLOG record left in progress
 * for longer than the recovery window runs as a recovery, so an interchange the earlier session
 * reported as errored is put on hold; a send whose earlier session is still inside the window is not.
 */
public class SendRecoveryTest {

    /** The sender: catalog 9907 on node 99, internal number 99907001. */
    private static final long C_USERNO = 99907001L;
    /**
     * Each internal service reference belongs to one of the ILOGs 990701 to 990704, in order.
     */
    private static final String C_INTREF_DONE = "990700000000000001";
    private static final String C_INTREF_ON_SWITCH = "990700000000000002";
    private static final String C_INTREF_STALE = "990700000000000003";
    private static final String C_INTREF_RECENT = "990700000000000004";

    @BeforeClass
    public static void makeRows() throws Exception {
        ICSHost.start();
        MailboxTestUsers.createCatalog("9907", 99, 907);
        // Clears any rows left by an earlier run: IC, XLOG and DFMAP rows are all keyed on this
        // sender or its reference prefix.
        update("DELETE FROM IC WHERE S_USERNO = ?", C_USERNO);
        update("DELETE FROM XLOG WHERE USERNO = ?", C_USERNO);
        update("DELETE FROM DFMAP WHERE INTSERVICEREF LIKE ?", "9907000000000000%");
        String sInsertIC = "INSERT INTO IC (INTSERVICEREF, SERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, STATUS, "
                        + "ERRNUMBER) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        // Completed, with a switch reference that differs from the internal one; recovery is
        // expected to take that reference back.
        update(sInsertIC, C_INTREF_DONE, "880700000000000001", C_USERNO, 990701, 1, 0, "C", 0);
        // Still in progress, with the internal reference as a placeholder service reference.
        update(sInsertIC, C_INTREF_ON_SWITCH, C_INTREF_ON_SWITCH, C_USERNO, 990702, 1, 0, "I", 0);
        // Errored (number 100). This row belongs to the stale session, and a recovery is expected
        // to put it on hold.
        update(sInsertIC, C_INTREF_STALE, C_INTREF_STALE, C_USERNO, 990703, 1, 0, "E", 100);
        // Errored in the same way, but its session is recent, so it is expected to stay E.
        update(sInsertIC, C_INTREF_RECENT, C_INTREF_RECENT, C_USERNO, 990704, 1, 0, "E", 100);
        // Only 990703 and 990704 get XLOG rows; both stay in progress (I) and differ only in start
        // time.
        String sInsertXLog = "INSERT INTO XLOG (USERNO, LOGNO, STATUS, SESSIONSTART) VALUES (?, ?, ?, ?)";
        // SyncSendRecoveryWindow is 60 hours
        update(sInsertXLog, C_USERNO, 990703, "I", new Timestamp(System.currentTimeMillis() - 61 * 3600000L));
        // 59 hours is inside the 60-hour window, so no recovery.
        update(sInsertXLog, C_USERNO, 990704, "I", new Timestamp(System.currentTimeMillis() - 59 * 3600000L));
        exec(C_DCTS_URL, "DELETE FROM ENT_FILE WHERE REMOTE_SERVICE_REF = ?", C_INTREF_ON_SWITCH);
        // DCTS reports the in-progress interchange on the switch under the switch reference ending
        // 0002, keyed by the internal reference.
        exec(C_DCTS_URL, "INSERT INTO ENT_FILE (SERVICE_REF, REMOTE_SERVICE_REF) VALUES (?, ?)", "880700000000000002",
                        C_INTREF_ON_SWITCH);
    }

    /** Binds a session of the sender with the given ILOG to this thread. */
    private static ICSUserSession bindSession(long lILog, ICSUserSessionData userSessionData) {
        // The session has the sender's internal number and mode S; its ILOG selects the rows
        // above.
        ICSUserSession userSession = new ICSUserSession("A9907001", "", lILog, "", "", 'S', C_USERNO);
        userSession.setILog(lILog);
        // Both the session and its data are bound to this thread. Code running later on the same
        // thread, such as OTXDataSource and SendEngine, reads them from there.
        SessionContextFactory.getInstance().bindUserSession(userSession);
        SessionContextFactory.getInstance().bindUserSessionData(userSession, userSessionData);
        return userSession;
    }

    /** Binds the asynchronous recovery session of the given ILOG, at its first interchange. */
    private static ICSUserSessionData bindRecoverySession(long lILog) {
        ICSUserSessionData userSessionData = new ICSUserSessionData();
        // Position 1 matches S_ICPOSITION 1 of the IC rows, so each run finds its row.
        userSessionData.setPosition(1);
        userSessionData.setSender("RECSEND:ZZ");
        userSessionData.setReceiver("RECRECV:ZZ");
        // The recovery flag is set by hand here, as it would be in the asynchronous recovery of an
        // interrupted send.
        bindSession(lILog, userSessionData).setRecovery(true);
        return userSessionData;
    }

    @Test
    public void asynchronousRecoveryDoesNotSendAgain() throws Throwable {
        // A header-only interchange with no messages. The same splitter result is used for both
        // ILOGs; only the bound session changes.
        InterchangeSplitterResult splitterResult = new InterchangeSplitterResult(null,
                        "UNA:+.? 'UNB+UNOA:3+RECSEND:ZZ+RECRECV:ZZ+240102:1030+R1'UNZ+0+R1'".getBytes(StandardCharsets.ISO_8859_1));

        ICSUserSessionData userSessionData = bindRecoverySession(990701);
        // For the completed interchange, send returns false, and the session data gets back both
        // references from its IC row.
        assertFalse(new OTXDataSource().send(splitterResult));
        assertEquals("880700000000000001", userSessionData.getServiceReference());
        assertEquals(C_INTREF_DONE, userSessionData.getInternalServiceReference());

        userSessionData = bindRecoverySession(990702);
        // For the interchange already on the switch, send returns true. The IC row becomes C with
        // DCTS's reference.
        assertTrue(new OTXDataSource().send(splitterResult));
        assertEquals("880700000000000002", userSessionData.getServiceReference());
        assertEquals("C", query("SELECT STATUS FROM IC WHERE INTSERVICEREF = ?", C_INTREF_ON_SWITCH));
        assertEquals("880700000000000002",
                        query("SELECT SERVICEREF FROM IC WHERE INTSERVICEREF = ?", C_INTREF_ON_SWITCH));
    }

    @Test
    public void synchronousSendAfterStaleSessionRunsAsRecovery() throws Throwable {
        // the send engine needs the ACAF service, which the host starts with the program
        waitFor("the ACAF service", 10000, () -> ACAFModel.getInstance() != null);
        // The loop runs the stale session (990703) and then the recent one (990704) through the
        // same synchronous send.
        long[] larrILogs = { 990703, 990704 };
        for (int i = 0; i < larrILogs.length; i++) {
            ICSUserSession userSession = bindSession(larrILogs[i], new ICSUserSessionData());
            userSession.setSynchronous(true);
            // The data is not a valid interchange; the recovery decision is checked on the
            // session, not from a successful send.
            new SendEngine(new ByteArrayInputStream("NOT AN INTERCHANGE".getBytes(StandardCharsets.ISO_8859_1))).send();
            // Only the first ILOG, whose XLOG row is 61 hours old, runs as a recovery.
            assertEquals(i == 0, userSession.isRecovery());
        }
        // Only the recovery changes the earlier errored interchange to H; the recent one keeps E.
        assertEquals("H", query("SELECT STATUS FROM IC WHERE INTSERVICEREF = ?", C_INTREF_STALE));
        assertEquals("E", query("SELECT STATUS FROM IC WHERE INTSERVICEREF = ?", C_INTREF_RECENT));
    }
}
