/*
 * Streams a file of two interchanges through the ICSServiceStreaming bean. It checks both the call
 * order the bean enforces and the tables it fills. The bean keeps state between calls:
 * authenticateUser gives the session, open takes the send options, write and close carry the
 * bytes, and send starts the mailboxing and returns the ILOG. write before open and send before
 * close each throw RemoteException.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

import standin.ICSHost;

/**
 * The streamed send: a client streams a file of two interchanges into ICSServiceStreaming
 * (authenticate, open, write, close, send); the send queue mailboxes each to the receiver, with an
 * IC row each and the XLOG row completed. Writing before open and sending before close are refused.
 */
public class ICSServiceStreamingTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void streamedSendMailboxesEachInterchangeInTheCallOrder() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(5);
        String sIC1 = MailboxTestUsers.interchange(sender, receiver, "51");
        String sIC2 = MailboxTestUsers.interchange(sender, receiver, "52");
        // ISO-8859-1 gives one byte per character, so each interchange's String length equals its
        // byte count in the CHARCNT checks below.
        byte[] barrData = (sIC1 + sIC2).getBytes(StandardCharsets.ISO_8859_1);
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming");
        ICSServiceStreaming streaming = ((ICSServiceStreamingHome) PortableRemoteObject.narrow(ref, ICSServiceStreamingHome.class)).create();

        ICSUserSessionInterface session = streaming.authenticateUser(sender.sUserNumber, sender.sPassword, 'U');
        try {
            streaming.write(barrData, 0, barrData.length);
            fail("write before open");
        } catch (RemoteException e) {
            // refused
        }
        streaming.open(session, new SendOptionData(null, SendOptionData.C_PRIORITY_EXPRESS, false, null));
        streaming.write(barrData, 0, barrData.length);
        try {
            streaming.send(session);
            fail("send before close");
        } catch (RemoteException e) {
            // refused
        }
        streaming.close();
        long lILog = streaming.send(session).getLogNumber();

        MailboxTestUsers.awaitSendStatus(sender, lILog, "C");
        // The XLOG row must count 2 interchanges and every byte written, read as "2 " followed by
        // barrData.length.
        assertEquals("2 " + barrData.length, HostTests.query("SELECT NUMICS || ' ' || CHARCNT FROM XLOG WHERE USERNO = ? AND LOGNO = ?",
                        sender.getInternalUserNumber(), lILog));
        // Each IC row, in position order, holds status C and that interchange's own character
        // count.
        assertEquals("C" + sIC1.length() + ",C" + sIC2.length(), HostTests.query(
                        "SELECT LISTAGG(STATUS || CHARCNT, ',') WITHIN GROUP (ORDER BY S_ICPOSITION) FROM IC WHERE S_USERNO = ? AND S_LOGNO = ? AND R_USERNO = ?",
                        sender.getInternalUserNumber(), lILog, receiver.getInternalUserNumber()));
    }
}
