/*
 * Drives the mailbox receive end to end against a started host. Most tests send interchanges from
 * MailboxTestUsers.SENDER and wait for their DCTS rows, then sign a receiver on, receive through
 * ICSService and commit or roll back. Afterwards they check the IC, XLOG and DCTS tables with SQL,
 * keyed on the receive log number (RLOG) that the stream or ReceiveResult gives back. Each commit
 * or rollback is followed by a wait for the expected send status before any table is read. The
 * delivery-queue test alone skips ICSService and feeds an ICDeliveryQueue directly.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.j2ee.icssvcs.ICDeliveryQueue;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.ReceiveResult;
import com.selravia.ics.valueobjects.RecvOptionData;

import standin.ICSHost;

/**
 * The receive and its acknowledgement: a receiver takes two interchanges sent to it out of its
 * mailbox, as an ICSInputStream and by callbacks to its ICHandler, and acknowledges the receive;
 * the TransactionQueue job then marks the interchanges received (commit), with their receive date
 * in the rows that DCTS keeps of them, or returns them (rollback).
 */
public class ICSServiceReceiveTest {

    /**
     * Joins the STATUS of every IC row of one receive into a single string, one character per row
     * when each status is one character, ordered by INTSERVICEREF; two interchanges give two
     * characters, "PP" after a commit and "RR" after a rollback in the tests below.
     */
    private static final String C_SELECT_IC = "SELECT LISTAGG(STATUS, '') WITHIN GROUP (ORDER BY INTSERVICEREF) FROM IC WHERE R_USERNO = ? AND R_LOGNO = ?";

    /** The receive dates of the interchanges of a receive, by control number. */
    private static final String C_SELECT_RECEIVED = "SELECT LISTAGG(TO_CHAR(RCVDATE, 'YYYYMMDDHH24MISS'), ',') WITHIN GROUP (ORDER BY CTRLNUMBER) FROM IC "
                    + "WHERE R_USERNO = ? AND R_LOGNO = ?";

    /** The extract dates that DCTS tracks for the interchanges of a send, by SNRF. */
    private static final String C_SELECT_EXTRACTED = "SELECT LISTAGG(TO_CHAR(EXTRACTED_DATE, 'YYYYMMDDHH24MISS'), ',') WITHIN GROUP (ORDER BY SNRF) "
                    + "FROM ENT_FILE WHERE SENDER_ILOG_NO = ? AND RECIP_USER_NO = ?";

    /**
     * Runs once for the class: the host is started first, then the mailbox test users are set up.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void receivedStreamHoldsTheInterchangesAndCommitMarksThemReceived() throws Exception {
        User receiver = MailboxTestUsers.user(2);
        String sData = interchanges(receiver);
        // The ILOG of the send is kept because DCTS rows are found by sender ILOG and receiver
        // user number, not by the receive's RLOG.
        long lILog = send(receiver, sData);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);

        ICSInputStream in = ics.receiveAsInputStream(session, 2, options(receiver));
        // Reading the whole stream must give back exactly the two interchanges sent, byte for
        // byte.
        assertEquals(sData, read(in));
        assertEquals(2, in.getMetaData().length);
        // The RLOG identifies this receive for commit and for the IC queries below.
        long lRLog = in.getLogNum();

        ics.commit(session, lRLog);
        // The tables are read only after the wait for status "C", since the commit's effects may
        // not be visible right after commit returns.
        MailboxTestUsers.awaitSendStatus(receiver, lRLog, "C");
        assertEquals("PP", HostTests.query(C_SELECT_IC, receiver.getInternalUserNumber(), lRLog));
        // The receive dates are read once, then DCTS is polled for up to 10000 ms until its
        // extract dates, in the same YYYYMMDDHH24MISS, comma-joined form, equal this string
        // exactly.
        String sReceived = HostTests.query(C_SELECT_RECEIVED, receiver.getInternalUserNumber(), lRLog);
        HostTests.waitFor("the extract dates " + sReceived + " in DCTS", 10000L, () -> sReceived.equals(
                        HostTests.select(HostTests.C_DCTS_URL, C_SELECT_EXTRACTED, lILog, receiver.getInternalUserNumber())));
        // Once the commit has marked both interchanges, a further receive with the same options
        // finds nothing and returns null.
        assertNull(ics.receiveAsInputStream(session, 2, options(receiver)));
    }

    @Test
    public void callbacksDeliverEachInterchangeAndRollbackReturnsThem() throws Exception {
        User receiver = MailboxTestUsers.user(3);
        String sData = interchanges(receiver);
        send(receiver, sData);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);

        // Collector keeps its byte buffer and interchange count in static fields, so they are
        // cleared before a new Collector is handed to the receive.
        MailboxTestUsers.Collector.reset();
        ReceiveResult result = ics.receive(session, 2, options(receiver), new MailboxTestUsers.Collector(), 4096, 0L);
        assertEquals(2, result.getInterchangesReceived());
        // The callback output is decoded as ISO-8859-1, the same charset that read uses, so it
        // compares with sData byte for byte.
        assertEquals(sData, MailboxTestUsers.Collector.bos.toString("ISO-8859-1"));
        assertEquals(2, MailboxTestUsers.Collector.nInterchanges);

        // Rollback takes the RLOG from the ReceiveResult, because this path has no ICSInputStream.
        ics.rollback(session, result.getLogNumber());
        MailboxTestUsers.awaitSendStatus(receiver, result.getLogNumber(), "R");
        assertEquals("RR", HostTests.query(C_SELECT_IC, receiver.getInternalUserNumber(), result.getLogNumber()));
    }

    @Test
    public void receivePriorTakesTheInterchangesOfEveryRLogGiven() throws Exception {
        User receiver = MailboxTestUsers.user(2);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);
        String[] arrRLogs = new String[2];
        // Each pass sends one interchange, receives it, commits it and keeps its RLOG as a string,
        // so this receiver ends up with two completed receives.
        for (int i = 0; i < arrRLogs.length; i++) {
            long lILog = MailboxTestUsers.sendStreamed(MailboxTestUsers.SENDER,
                            MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, Integer.toString(i + 1)));
            MailboxTestUsers.awaitDCTSRows(receiver, lILog, 1);
            ICSInputStream in = ics.receiveAsInputStream(session, 2, options(receiver));
            long lRLog = in.getLogNum();
            ics.commit(session, lRLog);
            MailboxTestUsers.awaitSendStatus(receiver, lRLog, "C");
            arrRLogs[i] = Long.toString(lRLog);
        }

        RecvOptionData rod = options(receiver);
        // The options list both RLOGs, and the receive below is expected to return one interchange
        // from each.
        rod.setRlog(arrRLogs);
        ICSInputStream in = ics.receiveAsInputStream(session, 4, rod);
        // The count is taken before the commit and asserted after it, so the receive is committed
        // even when the count is wrong.
        int nReceived = in.getMetaData().length;
        ics.commit(session, in.getLogNum());
        assertEquals(2, nReceived);
    }

    @Test
    public void receiveBySenderOrReceiverAddressKeepsTheAddressesInItsLog() throws Exception {
        User receiver = MailboxTestUsers.user(2);
        send(receiver, interchanges(receiver));
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);
        // Uses the same address:qualifier form as options.
        String sAddress = receiver.sAddress + ":" + receiver.sQualifier;
        // These options set only the sender-or-receiver address; no receiver address is given.
        RecvOptionData rod = new RecvOptionData();
        rod.setSenderOrReceiverAddress(new String[] { sAddress });

        long lRLog = ics.receiveAsInputStream(session, 2, rod).getLogNum();
        ics.commit(session, lRLog);
        MailboxTestUsers.awaitSendStatus(receiver, lRLog, "C");
        // XLOG keeps the addresses in brackets, for example "[A:Q]" for a single address A with
        // qualifier Q.
        assertEquals("[" + sAddress + "]", HostTests.query("SELECT R_ADDRESSES FROM XLOG WHERE USERNO = ? AND LOGNO = ?",
                        receiver.getInternalUserNumber(), lRLog));
    }

    @Test
    public void deliveryQueueDeliversAnInterchangeQueuedBeforeItsThreadWaits() throws Exception {
        User receiver = MailboxTestUsers.user(3);
        String sData = MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, "1");
        // The session is built directly rather than by signing on, because this test never calls
        // ICSService.
        ICSUserSession session = new ICSUserSession(receiver.sUserNumber, "", 1L, "", "", 'I', receiver.getInternalUserNumber());

        MailboxTestUsers.Collector.reset();
        ICDeliveryQueue queue = new ICDeliveryQueue(new MailboxTestUsers.Collector(), 4096, session, 0, 0L, 0);
        // The interchange is queued before start, so the delivery thread finds it already waiting,
        // which is the case this test checks.
        queue.deliver(new ByteArrayInputStream(sData.getBytes("ISO-8859-1")), new ICMetaData(), 1L);
        queue.start();
        // The finally block terminates the queue even when a wait times out, so its thread does
        // not outlive the test.
        try {
            HostTests.waitFor("the interchange queued before the delivery thread waited", 10000L,
                            () -> MailboxTestUsers.Collector.nInterchanges == 1);
            HostTests.waitFor("its data", 10000L, () -> sData.equals(MailboxTestUsers.Collector.bos.toString("ISO-8859-1")));
        } finally {
            queue.terminate(true);
        }
    }

    @Test
    public void blockPaddingPadsEachSegmentWhenElementSeparatorsAreTranslated() throws Exception {
        User receiver = MailboxTestUsers.user(2);
        String sData = MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, "3");
        MailboxTestUsers.awaitDCTSRows(receiver, MailboxTestUsers.sendStreamed(MailboxTestUsers.SENDER, sData), 1);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);

        RecvOptionData rod = options(receiver);
        // Each record is 80 bytes, blocks are padded, and the element separator is translated to
        // '*'.
        rod.setMaxRecLength(80);
        rod.setPadBlock(true);
        rod.setElementSeparator(new byte[] { '*' });
        ICSInputStream in = ics.receiveAsInputStream(session, 2, rod);
        String sReceived = read(in);
        ics.commit(session, in.getLogNum());
        MailboxTestUsers.awaitSendStatus(receiver, in.getLogNum(), "C");
        StringBuilder sb = new StringBuilder();
        // Builds the expected output: each segment, split on the ' terminator, has '+' turned to
        // '*', gets its ' back and is left-justified to 80 characters. For example "UNH+1'"
        // becomes "UNH*1'" followed by 74 spaces. split drops the empty string after the final
        // terminator, so no extra padded record is expected.
        for (String sSegment : sData.split("'")) {
            sb.append(String.format("%-80s", sSegment.replace('+', '*') + "'"));
        }
        assertEquals(sb.toString(), sReceived);
    }

    /** Two interchanges to the receiver. */
    private static String interchanges(User receiver) {
        return MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, "1")
                        + MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, "2");
    }

    /** Sends the interchanges to the receiver and waits until DCTS tracks them; returns the send's ILOG. */
    private static long send(User receiver, String sData) throws Exception {
        // The wait is for 2 DCTS rows because every caller passes the two interchanges built by
        // interchanges.
        long lILog = MailboxTestUsers.sendStreamed(MailboxTestUsers.SENDER, sData);
        MailboxTestUsers.awaitDCTSRows(receiver, lILog, 2);
        return lILog;
    }

    /** @return all that the stream holds, read as the client reads it */
    private static String read(ICSInputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads up to 1000 bytes per call until read returns null or an empty array; either one
        // ends the data.
        for (byte[] barr; (barr = in.read(1000)) != null && barr.length > 0;) {
            bos.write(barr);
        }
        // ISO-8859-1 maps each byte to one char, so the result compares with the sent string
        // without loss.
        return bos.toString("ISO-8859-1");
    }

    /** Receives what is sent to the receiver's address. */
    private static RecvOptionData options(User receiver) {
        // Only the receiver address is set, so a receive with these options takes what was sent to
        // receiver.sAddress:receiver.sQualifier.
        RecvOptionData rod = new RecvOptionData();
        rod.setReceiverAddress(new String[] { receiver.sAddress + ":" + receiver.sQualifier });
        return rod;
    }
}
