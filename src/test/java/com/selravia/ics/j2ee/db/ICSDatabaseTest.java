/*
 * Tests the program's DAO classes against the started program's DataSources by writing rows and
 * reading them back. Each test first deletes the rows an earlier run may have left, so reruns
 * start clean. The receive test goes from an IC row through log numbers and an XLOG row to row
 * locks taken in two JTA transactions on different threads. The later tests cover the
 * service-reference maps in the DCTS and ICS databases, and a duplicate send that SendEngine must
 * absorb.
 */
package com.selravia.ics.j2ee.db;

import static com.selravia.ics.HostTests.C_DCTS_URL;
import static com.selravia.ics.HostTests.exec;
import static com.selravia.ics.HostTests.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.transaction.TransactionManager;

import org.apache.openejb.OpenEJB;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.ICSTestData;
import com.selravia.ics.exceptions.ResourceLockedException;
import com.selravia.ics.util.ILogHelper;

import standin.ICSHost;

/**
 * The database access every job shares: the program's own DAO classes in the started program, on
 * the DataSources that config/ICSServices.properties names, each writing rows and reading back what
 * it wrote.
 */
public class ICSDatabaseTest {

    /** Internal user numbers of this test. */
    private static final long C_USER_WITH_SERVICE = 98100001L, C_USER_WITHOUT_SERVICE = 98100002L, C_RECEIVER = 98100003L;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
    }

    /**
     * The profile select joins USERS to TRADANETSERVICE with (+): a user without a service is
     * found too, with its own mailbox retention.
     */
    @Test
    public void profileSelectKeepsAUserWithoutATradanetService() throws Exception {
        update("DELETE FROM USERS WHERE USERNO IN (?, ?)", C_USER_WITH_SERVICE, C_USER_WITHOUT_SERVICE);
        update("DELETE FROM TRADANETSERVICE WHERE SERVICEID = ?", "T98SVC");
        // The service carries its own retention of 7, which the user with the service is expected
        // to report instead of its own 30.
        update("INSERT INTO TRADANETSERVICE (SERVICEID, MESSAGEAGEINGEXTRACTED) VALUES (?, ?)", "T98SVC", 7);
        String sInsert = "INSERT INTO USERS (USERNO, SERVICETYPE, MAILBOXRETENTION, TRADANETSERVICE) VALUES (?, ?, ?, ?)";
        update(sInsert, C_USER_WITH_SERVICE, "T", 30, "T98SVC");
        // A null TRADANETSERVICE is the case the outer join must keep.
        update(sInsert, C_USER_WITHOUT_SERVICE, "G", 30, null);

        UsersTableHelper helper = new UsersTableHelper();
        assertTrue(helper.selectUserProfileData(C_USER_WITH_SERVICE));
        assertEquals("T98SVC", helper.sTradanetService);
        // The retention comes from the service row (7), not from the user's own 30.
        assertEquals(7, helper.nMailboxRetention);

        helper = new UsersTableHelper();
        assertTrue(helper.selectUserProfileData(C_USER_WITHOUT_SERVICE));
        assertNull(helper.sTradanetService);
        assertEquals("G", helper.sServiceType);
        // With no service row, the user's own retention of 30 is reported.
        assertEquals(30, helper.nMailboxRetention);
    }

    /**
     * A receive: the IC row is taken for receive (ICTable.selectAvailable for update, as
     * ICSDataSource does), the receive session's XLOG row is written with a log number from
     * gen_logno, and at commit only one transaction gets its lock (TransactionQueueEventJob).
     */
    @Test
    public void receiveTakesTheICRowAndItsXLOGIsLockedByOneTransaction() throws Exception {
        // Used as both the service reference and the internal service reference.
        String sIntRef = "981000000000000001";
        update("DELETE FROM IC WHERE R_USERNO = ?", C_RECEIVER);

        ICTable ic = new ICTable();
        ic.sServiceRef = sIntRef;
        ic.sIntServiceRef = sIntRef;
        ic.lSenderUserNo = C_USER_WITH_SERVICE;
        ic.lReceiverUserNo = C_RECEIVER;
        ic.sSenderEDIAddress = "T98SENDER";
        ic.sReceiverEDIAddress = "T98RECEIVER";
        // The row starts as a completed send, the state that selectAvailable picks up for the
        // receiver.
        ic.cStatus = ICTable.C_STATUS_SEND_COMPLETE;
        ic.cServiceLocation = ICTable.C_SERVICE_LOC_ICS;
        ic.sDocType = "T98APRF";
        ic.lCharCount = 42;
        ic.insert();

        final List<ICTable> lstFetched = new ArrayList<ICTable>();
        // Collects every row that selectAvailable hands over, returning true for each.
        ICTableListener listener = new ICTableListener() {
            public boolean onFetched(ICTable itable) {
                lstFetched.add(itable);
                return true;
            }
        };
        // Filtered on the receiver and document type T98APRF, with the last argument true; exactly
        // one row must come back.
        assertTrue(new ICTable().selectAvailable(C_RECEIVER, null, null, null, null, "T98APRF", listener, true));
        assertEquals(1, lstFetched.size());
        assertEquals(sIntRef, lstFetched.get(0).sIntServiceRef);
        assertEquals(42, lstFetched.get(0).lCharCount);

        // Taken for receive: the row is in progress and no longer available.
        ICTable icRead = new ICTable();
        assertTrue(icRead.select(sIntRef));
        assertEquals(ICTable.C_STATUS_RECEIVE_IN_PROGRESS, icRead.cStatus);
        // With no document type filter and the last argument false, nothing is found, because the
        // one row is now in progress.
        assertFalse(new ICTable().selectAvailable(C_RECEIVER, null, null, null, null, null, listener, false));

        long lLogNo = ILogHelper.getILog(C_USER_WITH_SERVICE);
        assertTrue(lLogNo > 0);
        // A second call gives a larger number, so each call takes a new log number.
        assertTrue(ILogHelper.getILog(C_USER_WITH_SERVICE) > lLogNo);

        XLogTable xlog = new XLogTable();
        xlog.lUserNo = C_USER_WITH_SERVICE;
        xlog.lLogNo = lLogNo;
        xlog.lSessionID = 981L;
        xlog.cStatus = XLogTable.C_STATUS_TRANS;
        xlog.cSessionType = XLogTable.C_SESSIONTYPE_RECEIVE;
        xlog.sClientFileName = "T98.EDI";
        xlog.dtSessionStart = new Date();
        xlog.insert();

        XLogTable xlogRead = new XLogTable();
        assertTrue(xlogRead.select(C_USER_WITH_SERVICE, lLogNo));
        assertEquals(XLogTable.C_STATUS_TRANS, xlogRead.cStatus);
        assertEquals("T98.EDI", xlogRead.sClientFileName);
        assertEquals(981L, xlogRead.lSessionID);

        // The lock as TransactionQueueEventJob takes it: in a transaction of the host, on the XA
        // DataSource, which sees the row the ICS DataSource wrote.
        final TransactionManager tm = OpenEJB.getTransactionManager();
        tm.begin();
        try {
            // The lock is taken through the XA DataSource inside that transaction.
            assertTrue(new XLogTable(new ICSXADBConnection()).selectWithLock(C_USER_WITH_SERVICE, lLogNo));
            final List<Object> lstSecond = new ArrayList<Object>();
            // Final copy for the anonymous thread.
            final long lLocked = lLogNo;
            // Transactions are bound to threads, so this thread's begin opens a second, separate
            // transaction that competes for the same row.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        tm.begin();
                        try {
                            lstSecond.add(new XLogTable(new ICSXADBConnection()).selectWithLock(C_USER_WITH_SERVICE, lLocked));
                        } finally {
                            // Rolled back whether or not the lock was got, so the second
                            // transaction always ends.
                            tm.rollback();
                        }
                    } catch (Exception e) {
                        // The outcome is recorded, not thrown, so the main thread can check its
                        // type.
                        lstSecond.add(e);
                    }
                }
            };
            thread.start();
            // Waits up to 20 s; if the second locker still blocks, the list stays empty and the
            // size check fails.
            thread.join(20000);
            assertEquals(1, lstSecond.size());
            assertTrue("second locker got " + lstSecond.get(0), lstSecond.get(0) instanceof ResourceLockedException);
        } finally {
            // Ending the first transaction releases the lock and throws away its work.
            tm.rollback();
        }
    }

    /**
     * The maps of service references: ENT_FILE in the DCTS database gives an E/S service
     * reference's internal one (EntFileHelper), DFMAP gives its data file and OFFSET.
     */
    @Test
    public void serviceReferenceMapsAreReadBack() throws Exception {
        // These rows live in the DCTS database, so exec is given its URL.
        exec(C_DCTS_URL, "DELETE FROM ENT_FILE WHERE RECIP_USER_NO = ?", C_RECEIVER);
        exec(C_DCTS_URL, "INSERT INTO ENT_FILE (SERVICE_REF, REMOTE_SERVICE_REF, RECIP_USER_NO) VALUES (?, ?, ?)",
                        "98123", "981000000000000003", C_RECEIVER);
        // The row is stored as "98123" but is looked up as "00098123", for receiver C_RECEIVER.
        String sIntRef = EntFileHelper.getIntServiceRefByReceiverUserNo("00098123", C_RECEIVER, null);
        assertEquals("981000000000000003", sIntRef);

        // Removes any DFMAP row left by an earlier run, so the insert below cannot collide.
        new DataFileMapTable().delete(sIntRef);

        DataFileMapTable dfmap = new DataFileMapTable();
        dfmap.sIntServiceRef = sIntRef;
        dfmap.sFileName = "T98.dat";
        dfmap.sRetentionPolicy = "T98";
        dfmap.dtCreated = new Date();
        dfmap.lOffset = 4096;
        dfmap.insert();

        DataFileMapTable read = new DataFileMapTable();
        assertTrue(read.select(sIntRef));
        assertEquals(4096, read.lOffset);
        assertEquals("T98.dat", read.sFileName);

        read.lOffset = 8192;
        // Read back into a fresh object, so the assertion sees the stored offset and not the one
        // set in memory.
        read.update();
        read = new DataFileMapTable();
        assertTrue(read.select(sIntRef));
        assertEquals(8192, read.lOffset);
    }

    /**
     * A second send of interchange 1 under the service reference of a completed send: its IC row
     * can't be inserted (ORA-00001), and SendEngine.send takes that for a duplicate of the
     * completed send: it marks the second send's XLOG row in error and ends normally.
     */
    @Test
    public void sendEngineTakesAUniqueConstraintErrorForADuplicateSend() throws Exception {
        // ICSTestData is built with "9810", and both sends below go through this pair.
        ICSTestData pair = new ICSTestData("9810");
        String sServiceRef = "981000000000000010";
        // Makes the first send the one that inserts the IC row.
        update("DELETE FROM IC WHERE INTSERVICEREF = ?", sServiceRef);

        XLogTable first = pair.send("T98C1", sServiceRef);
        assertEquals(XLogTable.C_STATUS_COMPLETED, first.cStatus);
        ICTable ic = new ICTable();
        assertTrue(ic.selectByInternalServiceRef(sServiceRef));
        assertEquals(ICTable.C_STATUS_SEND_COMPLETE, ic.cStatus);

        // Same interchange under the same reference: the send ends without an exception, and only
        // its XLOG row shows the error.
        XLogTable second = pair.send("T98C1", sServiceRef);
        assertEquals(XLogTable.C_STATUS_ERROR, second.cStatus);
        ic = new ICTable();
        assertTrue(ic.selectByInternalServiceRef(sServiceRef));
        // The IC row still names the first send's log number, so the duplicate changed nothing in
        // it.
        assertEquals(first.lLogNo, ic.lSenderLogNo);
    }
}
