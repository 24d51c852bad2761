/*
 * Drives a batch-admin report request end to end through the rebroadcast path. startHost makes
 * requester user 31 with address SUPREQ31 and user 33, owner of the batch-admin address SUPBAR31.
 * request stores the request text, writes its IC row from SUPREQ31 to SUPBAR31, has
 * SupportDb.rebroadcast send it again on queue SUPBAR and returns the TRXNSTATUS that
 * BatchAdminReporting left in IBHIST. Each test uses its own log number, 3101 or 3102, so their
 * rows do not collide.
 */
package com.selravia.ics.ibconsumer.bar;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;

import standin.ICSHost;

/**
 * The batch-admin reporting: a batch-admin report request, an interchange sent to the batch-admin
 * address, is broadcast on the batch-admin mailbox event queue (config/SUPBARQ.properties) to
 * BatchAdminReporting, which reads the request, gets each report from the report server, sends it
 * back to the requester and returns its code to the broadcast (IBHIST): 0 when the request was
 * served, 99 when it is not in a GES envelope.
 */
public class BatchAdminReportingTest {

    private static long lUser;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        lUser = SupportDb.user(31);
        MailboxTestUsers.createAddress(773101, lUser, "SUPREQ31", "ZZ", null);
        // User 33 owns SUPBAR31, the address the reply is later sent from.
        MailboxTestUsers.createAddress(773102, SupportDb.user(33), "SUPBAR31", "ZZ", null);
    }

    /**
     * Makes the request interchange, broadcasts it again and gives BatchAdminReporting's code.
     */
    private static int request(long lILog, String sRequest) throws Exception {
        // The stored key becomes the IC row's S_DATAFN, which links the row to the request text.
        String sKey = MailboxTestUsers.store(SupportDb.userId(31), sRequest);
        // Both service references are "31000000000000" plus the log number, so 3101 gives
        // "310000000000003101"; CHARCNT is the request's length in characters.
        HostTests.update("INSERT INTO IC (INTSERVICEREF, SERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN,"
                        + " DATATYPE, S_EDIADDR, S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, CTRLNUMBER, DOCTYPE, CHARCNT,"
                        + " ERRNUMBER, STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "31000000000000" + lILog,
                        "31000000000000" + lILog, lUser, lILog, 1, 0, sKey, "B", "SUPREQ31", "ZZ", "SUPBAR31", "ZZ", "BAR31", "BAR",
                        sRequest.length(), 0, "C");
        SupportDb.rebroadcast(lUser, lILog, "SUPBAR");
        // Read only after rebroadcast has waited for the transaction to end, so the code is final
        // here.
        return Integer.parseInt(HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE USERNO = ? AND LOGNO = ?", lUser, lILog));
    }

    @Test
    public void reportRequestIsServed() throws Exception {
        // 77201000 + 33 = 77201033, the number SupportDb gave user 33.
        long lAdmin = SupportDb.C_USER_BASE + 33;
        // Clears user 33's earlier sessions, so the query below finds at most the reply made by
        // this run.
        HostTests.update("DELETE FROM XLOG WHERE USERNO = ?", lAdmin);
        // The request sits between the "GES" and "GEE" lines, and the expected code is 0.
        assertEquals(0, request(3101, "GES GEIS\nREP INFO=ODETSUPP31\n/EDXSSTA EF2\nGEE\n"));
        // the report went back from the batch-admin address to the requester, in its mailbox
        assertEquals("C", HostTests.query("SELECT STATUS FROM XLOG WHERE USERNO = ? AND S_APRF = ? AND S_SNDRADDR = ?"
                        + " AND S_RCVRADDR = ?", lAdmin, "*BINARY", "SUPBAR31:ZZ", "SUPREQ31:ZZ"));
    }

    @Test
    public void requestOutsideAnEnvelopeIsRefused() throws Exception {
        // The same report line without the GES/GEE lines must give 99.
        assertEquals(99, request(3102, "/EDXSSTA EF2\n"));
    }
}
