/*
 * Checks that one receive commit runs through both queue jobs and ends in a bill. It first builds
 * a fixed set of rows: a receiving user, a node, a pending receive log and an interchange
 * mailboxed ten days earlier. It then commits the receive with TransactionHelper and polls until
 * the asynchronous jobs have written CSRBILLINGHIST. Only after that does it check the
 * interchange, the log, the billing row and the bill file. The database and that file are the only
 * state the test shares with the jobs.
 */
package com.selravia.ics.j2ee.threadmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.TransactionHelper;

/**
 * The transaction and billing queue jobs through the started program: a receive commit goes on the
 * TransactionQueue, where TransactionQueueEventJob marks the interchange pulled and the receive log
 * committed in its XA transaction and queues the storage-fee billing event, which
 * BillingQueueEventJob sends to the billing stand-in as the user of its BillServerLogin login and
 * records in CSRBILLINGHIST.
 */
public class TransactionBillingQueueTest {

    /**
     * The same number is the user's USERNO, the XLOG SEQNUM and USERNO, the interchange's R_USERNO
     * and the session's user.
     */
    private static final long C_USER = 77000101L;

    /**
     * The same log number goes into XLOG.LOGNO, IC.R_LOGNO and the session's ILog, so the commit,
     * the log and the interchange all refer to one receive.
     */
    private static final long C_RLOG = 501L;

    private static final String C_ISREF = "770001015010001";

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    @Test
    public void receiveCommitPullsTheInterchangeAndBillsItsStorage() throws Exception {
        // The control number changes on every run, so the bill-file regex can only match the line
        // written by this run and not one left by an earlier run.
        String sCtrl = "C" + System.currentTimeMillis() % 100000000L;
        // The deletes come before the inserts so that a rerun after a failure starts from the same
        // rows. Without them, an old SNDR77 billing row could satisfy the wait below before this
        // run's bill exists.
        HostTests.update("DELETE FROM USERS WHERE USERNO = ?", C_USER);
        HostTests.update("DELETE FROM NODE WHERE NODEID = ?", 77);
        HostTests.update("DELETE FROM XLOG WHERE USERNO = ?", C_USER);
        HostTests.update("DELETE FROM IC WHERE INTSERVICEREF = ?", C_ISREF);
        HostTests.update("DELETE FROM CSRBILLINGHIST WHERE SENDER_ADDR = ?", "SNDR77");
        // A Mark 3 node user who keeps nothing beyond the 3 free days, an interchange mailboxed 10
        // days ago pending commit in receive log 501, the log owned by nobody yet
        HostTests.update("INSERT INTO USERS (USERNO, MAILBOXRETENTION) VALUES (?, ?)", C_USER, 0);
        HostTests.update("INSERT INTO NODE (NODEID, NODETYPE) VALUES (?, ?)", 77, 1);
        HostTests.update("INSERT INTO XLOG (SEQNUM, USERNO, LOGNO, STATUS, SESSIONTYPE) VALUES (?, ?, ?, ?, ?)", C_USER, C_USER, C_RLOG,
                        "P", "R");
        // SENDDATE is ten days and one extra minute back, so the interchange is past ten full days
        // old when the job looks at it. STATUS "B" and EXTRACTCOUNT 0 are the starting values that
        // the assertions expect to change.
        HostTests.update("INSERT INTO IC (INTSERVICEREF, SERVICEREF, R_USERNO, R_LOGNO, STATUS, SENDDATE, CHARCNT, S_STRGBILL, "
                        + "SERVICE_LOC, S_EDIADDR, S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, EXTRACTCOUNT, CTRLNUMBER, DOCTYPE) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", C_ISREF, C_ISREF, C_USER, C_RLOG, "B",
                        new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600 * 1000 - 60000), 1200, "S", "E", "SNDR77", "ZZ",
                        "RCVR77", "ZZ", 0, sCtrl, "INVOIC");

        ICSUserSession session = new ICSUserSession("USR77101", "", 7700010150L, ".", ".", 'U', C_USER);
        session.setILog(C_RLOG);
        // The commit only starts the chain. Both queue jobs run later on other threads, which is
        // why the test has to wait next.
        TransactionHelper.commit(session);

        // The billing row is written last in the chain. Polling for it, up to 20 seconds, means
        // the earlier interchange and log updates should already be in place when the assertions
        // run.
        HostTests.waitFor("the billing history row", 20000,
                        () -> HostTests.query("SELECT RTBS_STATUS FROM CSRBILLINGHIST WHERE SENDER_ADDR = ?", "SNDR77") != null);
        // The interchange moves from STATUS B to P and its EXTRACTCOUNT from 0 to 1. The query
        // returns values as strings.
        assertEquals("P", HostTests.query("SELECT STATUS FROM IC WHERE INTSERVICEREF = ?", C_ISREF));
        assertEquals("1", HostTests.query("SELECT EXTRACTCOUNT FROM IC WHERE INTSERVICEREF = ?", C_ISREF));
        assertEquals("C", HostTests.query("SELECT STATUS FROM XLOG WHERE USERNO = ? AND LOGNO = ?", C_USER, C_RLOG));
        // 10 days mailboxed, 0 retention less 3 free days: 7 days of storage, billed to the sender
        assertEquals("0", HostTests.query("SELECT RTBS_STATUS FROM CSRBILLINGHIST WHERE SENDER_ADDR = ?", "SNDR77"));
        assertEquals("7", HostTests.query("SELECT NUMBEROFEVENTS FROM CSRBILLINGHIST WHERE SENDER_ADDR = ?", "SNDR77"));
        assertEquals("1", HostTests.query("SELECT BILLTO FROM CSRBILLINGHIST WHERE SENDER_ADDR = ?", "SNDR77"));
        // The bill file's path comes from the system property edi2k.bill.file, with
        // data/ics-bills.log as the default. The whole file is read because it collects the bills
        // of every run.
        String sBills = new String(Files.readAllBytes(new File(System.getProperty("edi2k.bill.file", "data/ics-bills.log")).toPath()),
                        StandardCharsets.UTF_8);
        // the bill, sent as the user that BillServerLogin signed on
        assertTrue(sBills, sBills.matches("(?s).*SENDER\\|code=7\\|sender=SNDR77\\|senderQual=ZZ\\|receiver=RCVR77\\|"
                        + "receiverQual=ZZ\\|chars=1200\\|[^\n]*\\|events=7\\|snrf=" + sCtrl + "\\|aprf=INVOIC\\|ilog=0\\|as=\\[billuser\\].*"));
    }
}
