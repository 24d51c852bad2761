/*
 * Calls ICSServiceSupport directly, as returned by SupportDb.support. It works against rows that
 * the tests insert by hand into IC, XLOG, EEEUSERS, INTREF, USERS and TRADANETSERVICE.
 * storeInterchange and fetch go through the data store, so each test stores real data under a DSM
 * key and points its rows at that key. After each support call, the test reads the tables back
 * through HostTests: audit rows, new XLOG rows, reactivated IC rows, the redirect list and the
 * requeue flag.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.ICSTestData;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.RequeueException;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.RecvOptionData;
import com.selravia.ics.valueobjects.ReversionStatus;

import standin.ICSHost;

/**
 * ICSServiceSupport in the started program: its fetch gets a stored interchange raw and formatted,
 * with its metadata and bridge reference, auditing each fetch; its requeue puts it under a new
 * ILOG, reactivates an extracted copy and rolls back a pending transaction; its reversion lists the
 * interchanges of a redirected user for re-mailboxing and requeues what the list names.
 */
public class ICSServiceSupportTest {

    /**
     * A complete EDIFACT interchange whose segments end in ', with control reference E14REF in UNB
     * and UNZ. The outputs are compared against it character for character.
     */
    private static final String C_EDI = "UNB+UNOA:1+SUPPSNDR+SUPPRCVR+260101:1200+E14REF'UNH+1+ORDERS:D:96A:UN'"
                    + "BGM+220+E14ORDER0001+9'DTM+137:20260101:102'UNT+4+1'UNZ+1+E14REF'";

    /**
     * Set once in startHost and shared by every test.
     */
    private static ICSServiceSupport support;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        support = SupportDb.support();
    }

    /** The data stored under the DSM key. */
    private static String fetch(String sUserId, String sKey) throws Exception {
        // Reads the stored data back one byte at a time and closes both the stream and the result.
        DataStorageResult dsr = new ICSDataStore(sUserId).select(sKey);
        InputStream is = dsr.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int n;
        while ((n = is.read()) != -1) {
            bos.write(n);
        }
        is.close();
        dsr.close();
        return bos.toString("ISO-8859-1");
    }

    /**
     * Stores an EDIFACT interchange of support user 14 as mailboxed (IC row, position 1, copy 0),
     * and gives support user 15 the profile that ends each segment with a newline.
     */
    private static void storeInterchange(String sIntServiceRef, String sServiceRef, long lLogNo, String sCtrlNo, String sEDI)
                    throws Exception {
        // The data is stored first, so that S_DATAFN can name its key.
        String sKey = MailboxTestUsers.store(SupportDb.userId(14), sEDI);
        // Deleting by INTSERVICEREF first lets the test run again without a duplicate IC row.
        HostTests.update("DELETE FROM IC WHERE INTSERVICEREF = ?", sIntServiceRef);
        HostTests.update("INSERT INTO IC (INTSERVICEREF, SERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN,"
                        + " DATATYPE, S_EDIADDR, S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, DOCTYPE, CTRLNUMBER, CHARCNT,"
                        + " STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", sIntServiceRef, sServiceRef,
                        SupportDb.user(14), lLogNo, 1, 0, sKey, "E", "SUPPSNDR", "", "SUPPRCVR", "", "ORDERS", sCtrlNo,
                        sEDI.length(), "C");
        HostTests.update("DELETE FROM EEEUSERS WHERE USERNO = ?", SupportDb.user(15));
        // User 15's profile has a newline segment terminator and APPENDSEGTERM Y. The formatted
        // fetch turns this into a newline after each '.
        HostTests.update("INSERT INTO EEEUSERS (USERNO, SEGTERM, APPENDSEGTERM) VALUES (?, ?, ?)", SupportDb.user(15),
                        new byte[] { '\n' }, "Y");
    }

    private static String readAll(ICSInputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] barr;
        // Reads until the stream returns null.
        while ((barr = is.read(4096)) != null) {
            bos.write(barr);
        }
        is.close();
        return bos.toString("ISO-8859-1");
    }

    @Test
    public void storedInterchangeIsFetchedRawAndFormattedWithItsMetaData() throws Exception {
        long lUser = SupportDb.user(14);
        long lProfileUser = SupportDb.user(15);
        storeInterchange("E14000000000000001", "E14SREF", 1401, "E14REF", C_EDI);
        // Old audit rows of this user are removed, so the audit query below finds only the row of
        // this fetch.
        HostTests.update("DELETE FROM SUPPORTRECEIVEHIST WHERE USERNO = ?", lUser);
        HostTests.update("DELETE FROM INTREF WHERE INTREFKEY = ?", 1401);
        StringBuffer sbOut = new StringBuffer();
        // SERVICEREFOUT is stored as 84 spaces followed by the reference, and
        // getBridgeServiceReference must return the reference alone.
        for (int i = 0; i < 84; i++) {
            sbOut.append(' ');
        }
        HostTests.update("INSERT INTO INTREF (INTREFKEY, SERVICEREFOUT) VALUES (?, ?)", 1401, sbOut + "BRIDGE000000001401");

        ICSInputStream raw = support.getInterchangeAsStream(lUser, 1401, 1, 0);
        // The metadata is taken before readAll reads the data and closes the stream.
        ICMetaData meta = raw.getMetaData()[0];
        assertEquals(C_EDI, readAll(raw));
        assertEquals("E14SREF", meta.getServiceRef());
        assertEquals('C', meta.getFileType());
        assertEquals("ORDERS", meta.getAPRF());
        // The audit row for getInterchangeAsStream must hold the first 105 characters of the
        // fetched interchange.
        assertEquals(C_EDI.substring(0, 105),
                        HostTests.query("SELECT AUDIT_BYTES FROM SUPPORTRECEIVEHIST WHERE USERNO = ? AND LOGNO = ? AND METHODNAME = ?",
                                        lUser, 1401, "getInterchangeAsStream"));

        String sFormatted = readAll(support.getFormattedInterchangeAsStream(SupportDb.userId(14), 1401, 1, 0,
                        new RecvOptionData(), lProfileUser));
        // Formatting for profile user 15 adds a newline after every ', so the expected text is
        // C_EDI with each ' replaced by '\n.
        assertEquals(C_EDI.replaceAll("'", "'\n"), sFormatted);

        assertEquals("E14REF", support.getInterchangeMetaData("E14000000000000001").getSNRF());
        assertEquals("BRIDGE000000001401", support.getBridgeServiceReference("1401", 'C'));
        // An ILOG with no INTREF row gives null, not an exception.
        assertNull(support.getBridgeServiceReference("1499", 'C'));

        try {
            support.getInterchangeAsStream(lUser, 1499, 1, 0);
            fail("an ILOG that does not exist was fetched");
        } catch (ReceiveException e) {
            // indexOf > 0 requires the ILOG number to appear inside the message.
            assertTrue(e.getMessage(), e.getMessage().indexOf("1499") > 0);
        }
    }

    /**
     * A released release character ("??", a text ending in '?') releases nothing more: the segment
     * terminator after it is translated like every other.
     */
    @Test
    public void segmentTerminatorAfterAReleasedReleaseCharacterIsTranslated() throws Exception {
        long lProfileUser = SupportDb.user(15);
        String sEDI = "UNB+UNOA:1+SUPPSNDR+SUPPRCVR+260101:1200+E14REF2'UNH+1+ORDERS:D:96A:UN'FTX+AAI+++WHY??'"
                        + "UNT+3+1'UNZ+1+E14REF2'";
        storeInterchange("E14000000000000002", "E14SREF2", 1402, "E14REF2", sEDI);

        String sFormatted = readAll(support.getFormattedInterchangeAsStream(SupportDb.userId(14), 1402, 1, 0,
                        new RecvOptionData(), lProfileUser));
        // All five segments end in ', including the FTX segment after ??, so five newlines are
        // expected.
        assertEquals(sEDI.replaceAll("'", "'\n"), sFormatted);
    }

    @Test
    public void interchangeIsRequeuedReactivatedAndRolledBack() throws Exception {
        long lUser = SupportDb.user(16);
        long lReceiver = SupportDb.user(17);
        String sKey = MailboxTestUsers.store(SupportDb.userId(16), C_EDI);
        HostTests.update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD, CLIENTFN,"
                        + " S_SEGTERM, S_DATATYPE, S_CTRLNO, S_APRF) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", lUser, 1501, 1, "C", "S",
                        "T", sKey, "'", "E", "E15REF", "ORDERS");
        // The IC row starts as P with EXTRACTCOUNT 2 and both dates set, so reactivation has
        // values to reset.
        HostTests.update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN, DATATYPE,"
                        + " R_USERNO, STATUS, EXTRACTCOUNT, SENDDATE, RCVDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "E15000000000000001", lUser, 1501, 1, 0, sKey, "E", lReceiver, "P", 2, Date.valueOf("2026-03-01"),
                        Date.valueOf("2026-03-02"));
        HostTests.update("UPDATE USERS SET TRADANETSERVICE = ? WHERE USERNO = ?", "SUPTN15", lReceiver);
        HostTests.update("DELETE FROM TRADANETSERVICE WHERE SERVICEID = ?", "SUPTN15");
        // MESSAGEAGEINGALL 9 on the receiver's service matches the asserted EXPIRATION_DATE, which
        // lies nine days after SENDDATE.
        HostTests.update("INSERT INTO TRADANETSERVICE (SERVICEID, MESSAGEAGEINGALL) VALUES (?, ?)", "SUPTN15", 9);

        // The requeue returns a new ILOG. Its XLOG row names a new DSM key whose data equals the
        // original and carries the original S_CTRLNO.
        long lNewILog = support.requeueData(SupportDb.userId(16), 1501, 1, 0);
        String sNewKey = HostTests.query("SELECT CLIENTFN FROM XLOG WHERE USERNO = ? AND LOGNO = ?", lUser,
                        lNewILog);
        assertTrue(lNewILog != 1501 && !sKey.equals(sNewKey));
        assertEquals(C_EDI, fetch(SupportDb.userId(16), sNewKey));
        assertEquals("E15REF", HostTests.query("SELECT S_CTRLNO FROM XLOG WHERE USERNO = ? AND LOGNO = ?", lUser,
                        lNewILog));
        try {
            // This overload takes the internal user number. ILOG 1599 has no XLOG row, so the
            // RequeueException names it.
            support.requeueData(lUser, 1599, 1, 0);
            fail("an ILOG that does not exist was requeued");
        } catch (RequeueException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("1599") > 0);
        }

        // Reactivation sets the copy to status C, EXTRACTCOUNT 0 and RCVDATE null.
        assertTrue(support.reactivateInterchange(lUser, 1501, 1, 0));
        String sIC = " FROM IC WHERE INTSERVICEREF = ?";
        assertEquals("C", HostTests.query("SELECT STATUS" + sIC, "E15000000000000001"));
        assertEquals("0", HostTests.query("SELECT EXTRACTCOUNT" + sIC, "E15000000000000001"));
        assertNull(HostTests.query("SELECT RCVDATE" + sIC, "E15000000000000001"));
        assertEquals("2026-03-10", HostTests.query("SELECT TO_CHAR(EXPIRATION_DATE, 'YYYY-MM-DD')" + sIC, "E15000000000000001"));
        // Once the row is D, reactivation is refused and returns false.
        HostTests.update("UPDATE IC SET STATUS = ? WHERE INTSERVICEREF = ?", "D", "E15000000000000001");
        assertTrue(!support.reactivateInterchange(lUser, 1501, 1, 0));

        HostTests.update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD) VALUES (?, ?, ?, ?, ?, ?)",
                        lUser, 1502, 2, "P", "S", "T");
        support.rollback(lUser, 1502);
        // taken from pending ('T'), then rolled back ('R') once the transaction queue runs the event
        String sStatus = HostTests.query("SELECT STATUS FROM XLOG WHERE USERNO = ? AND LOGNO = ?", lUser, 1502);
        assertTrue(sStatus, "TR".indexOf(sStatus) >= 0);
        // The first rollback took the transaction out of pending, so a second one throws
        // NoTransactionException.
        try {
            support.rollback(lUser, 1502);
            fail("a transaction no longer pending was rolled back");
        } catch (NoTransactionException e) {
            // refused
        }
    }

    @Test
    public void redirectedUserIsRevertedThroughItsURETList() throws Exception {
        long lSender = SupportDb.user(34);
        long lReceiver = SupportDb.user(35);
        String sKey = MailboxTestUsers.store(SupportDb.userId(34), C_EDI);
        // REDIRECTNODEID 77 makes the receiver a redirected user, and the IC row below is
        // mailboxed to it with status C.
        HostTests.update("UPDATE USERS SET REDIRECTNODEID = ? WHERE USERNO = ?", 77, lReceiver);
        HostTests.update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD, CLIENTFN, S_DATATYPE)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", lSender, 1601, 1, "C", "S", "T", sKey, "E");
        HostTests.update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN, S_NODEID, DATATYPE,"
                        + " R_USERNO, R_LOGNO, R_NODEID, STATUS, SERVICE_LOC, EXTRACTCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                        + " ?, ?)", "160000000000000001", lSender, 1601, 1, 0, sKey, 1, "E", lReceiver, 1, 1, "C", "I", 0);

        // The receiver number is passed as a string, and the list is read from the first generated
        // file.
        ReversionStatus status = support.generateURETLists("" + lReceiver, true);
        assertTrue(status.getStatusMessage(), status.isSuccessful());
        String sList = (String) status.generatedFiles().get(0);
        // The list names the redirect, then the interchange's INTSERVICEREF on its own line. The
        // listed IC row is set to V.
        assertTrue(sList, sList.indexOf("SET_REDIRECT;077201035;000\n160000000000000001\n") > 0);
        assertEquals("V", HostTests.query("SELECT STATUS FROM IC WHERE INTSERVICEREF = ?", "160000000000000001"));

        // Running the list back requeues the listed interchange, so a new XLOG row of the sender,
        // other than 1601, carries RQFR Y.
        assertTrue(support.runReversionFile(sList.getBytes("ISO-8859-1")));
        assertEquals("Y", HostTests.query("SELECT RQFR FROM XLOG WHERE USERNO = ? AND LOGNO <> ?", lSender, 1601));

        // an interchange held in the receiver's mailbox on the E/S node is named through the row
        // that DCTS keeps of it
        ICSTestData pair = new ICSTestData("9920");
        // This interchange is sent through the service, so DCTS tracks it and the list must find
        // it through that row.
        XLogTable xlog = pair.send("E16HELD", null);
        String sHeld = HostTests.query("SELECT INTSERVICEREF FROM IC WHERE S_USERNO = ? AND S_LOGNO = ?", pair.lSenderUserNo, xlog.lLogNo);
        MailboxTestUsers.awaitDCTSRows(pair.receiver, xlog.lLogNo, 1);
        HostTests.update("UPDATE USERS SET REDIRECTNODEID = ? WHERE USERNO = ?", 77, pair.lReceiverUserNo);
        sList = (String) support.generateURETLists("" + pair.lReceiverUserNo, true).generatedFiles().get(0);
        // The user number is zero-padded to nine digits, so 1234 appears as 000001234.
        assertTrue(sList, sList.indexOf(String.format("SET_REDIRECT;%09d;000\n%s\n", pair.lReceiverUserNo, sHeld)) > 0);

        // A user id that names no user gives an unsuccessful status rather than an exception.
        assertFalse(support.generateURETLists("ASUPP999", true).isSuccessful());
    }
}
