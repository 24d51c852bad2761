package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.ReceiveResult;
import com.selravia.ics.valueobjects.RecvOptionData;

import standin.ICSHost;

/**
 * E3 and E4: a receiver takes two interchanges sent to it out of its mailbox, as an ICSInputStream
 * and by callbacks to its ICHandler, and acknowledges the receive; the TransactionQueue job then
 * marks the interchanges received (commit) or returns them (rollback).
 */
public class ICSServiceReceiveTest {

    private static final String C_SELECT_IC = "SELECT LISTAGG(STATUS, '') WITHIN GROUP (ORDER BY INTSERVICEREF) FROM IC WHERE R_USERNO = ? AND R_LOGNO = ?";

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void receivedStreamHoldsTheInterchangesAndCommitMarksThemReceived() throws Exception {
        User receiver = MailboxTestUsers.user(2);
        String sData = send(receiver);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);

        ICSInputStream in = ics.receiveAsInputStream(session, 2, options(receiver));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] barr; (barr = in.read(1000)) != null && barr.length > 0;) {
            bos.write(barr);
        }
        assertEquals(sData, bos.toString("ISO-8859-1"));
        assertEquals(2, in.getMetaData().length);
        long lRLog = in.getLogNum();

        ics.commit(session, lRLog);
        MailboxTestUsers.awaitSendStatus(receiver, lRLog, "C");
        assertEquals("PP", HostTests.query(C_SELECT_IC, receiver.getInternalUserNumber(), lRLog));
        assertNull(ics.receiveAsInputStream(session, 2, options(receiver)));
    }

    @Test
    public void callbacksDeliverEachInterchangeAndRollbackReturnsThem() throws Exception {
        User receiver = MailboxTestUsers.user(3);
        String sData = send(receiver);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);

        MailboxTestUsers.Collector.reset();
        ReceiveResult result = ics.receive(session, 2, options(receiver), new MailboxTestUsers.Collector(), 4096, 0L);
        assertEquals(2, result.getInterchangesReceived());
        assertEquals(sData, MailboxTestUsers.Collector.bos.toString("ISO-8859-1"));
        assertEquals(2, MailboxTestUsers.Collector.nInterchanges);

        ics.rollback(session, result.getLogNumber());
        MailboxTestUsers.awaitSendStatus(receiver, result.getLogNumber(), "R");
        assertEquals("RR", HostTests.query(C_SELECT_IC, receiver.getInternalUserNumber(), result.getLogNumber()));
    }

    /** Sends two interchanges to the receiver; returns the data sent. */
    private static String send(User receiver) throws Exception {
        String sData = MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, "1")
                        + MailboxTestUsers.interchange(MailboxTestUsers.SENDER, receiver, "2");
        MailboxTestUsers.sendStreamed(MailboxTestUsers.SENDER, sData);
        return sData;
    }

    /** Receives what is sent to the receiver's address. */
    private static RecvOptionData options(User receiver) {
        RecvOptionData rod = new RecvOptionData();
        rod.setReceiverAddress(new String[] { receiver.sAddress + ":" + receiver.sQualifier });
        return rod;
    }
}
