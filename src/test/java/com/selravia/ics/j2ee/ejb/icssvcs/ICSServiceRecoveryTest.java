/*
 * Simulates a stalled asynchronous send and checks that recovery completes it. The test stores a
 * file of two interchanges and inserts by hand an XLOG row that points at the stored file. It then
 * calls checkForRecoverableItems and waits for that row to reach C, after which both IC rows must
 * name the receiver with status C.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;

import standin.ICSHost;

/**
 * The recovery of stalled sends: an asynchronous send that stalled (its XLOG row still in progress,
 * older than the recovery window) is found by checkForRecoverableItems and sent again from its
 * stored file: the send queue mailboxes its interchanges and completes the row.
 */
public class ICSServiceRecoveryTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void stalledAsyncSendIsSentAgain() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(12);
        String sKey = MailboxTestUsers.store(sender.sUserNumber, MailboxTestUsers.interchange(sender, receiver, "121")
                        + MailboxTestUsers.interchange(sender, receiver, "122"));
        // Drawing the ILOG from LOGNOSEQ gives the hand-made row a fresh log number.
        long lILog = Long.parseLong(HostTests.query("SELECT LOGNOSEQ.NEXTVAL FROM DUAL"));
        HostTests.update("INSERT INTO XLOG (SEQNUM, USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, S_SESSIONTYPE, ACCESSMETHOD, "
                        + "SESSIONSTART, CLIENTFN, S_DATATYPE, PRIORITY) VALUES (XLOGSEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        sender.getInternalUserNumber(), lILog, 1, "I", "S", "A", "U",
                        new Timestamp(System.currentTimeMillis() - 3L * 24 * 3600 * 1000), sKey, "E", "S");

        MailboxTestUsers.lookupService().checkForRecoverableItems("RECOVERY_AUTHORIZATION_PLACEHOLDER");

        MailboxTestUsers.awaitSendStatus(sender, lILog, "C");
        long lReceiverNo = receiver.getInternalUserNumber();
        // Status and receiver number are joined per IC row in position order. They read C<n>,C<n>
        // when both interchanges were mailboxed to user 12's internal number n.
        assertEquals("C" + lReceiverNo + ",C" + lReceiverNo, HostTests.query(
                        "SELECT LISTAGG(STATUS || R_USERNO, ',') WITHIN GROUP (ORDER BY S_ICPOSITION) FROM IC WHERE S_USERNO = ? AND S_LOGNO = ?",
                        sender.getInternalUserNumber(), lILog));
    }
}
