/*
 * Sends two interchanges from the sender to user 8 in one stream, signs the receiver on and
 * receives them through receiveAsInputStream. The test then walks the stream: available, a skip
 * over the first interchange, a read of the second, close, and a read after close. The log number
 * is taken from the stream before the rollback, and the rollback is awaited through the XLOG
 * status.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.RecvOptionData;

import standin.ICSHost;

/**
 * Reading received data: the ICSInputStream a receive returns tells how much is left, skips and
 * reads the received interchanges, refuses reads once closed, and rolls the receive back, which
 * returns the interchanges (IC and XLOG rows R).
 */
public class ICSInputStreamTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void streamSkipsReadsClosesAndRollsBack() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(8);
        String sIC1 = MailboxTestUsers.interchange(sender, receiver, "81");
        String sIC2 = MailboxTestUsers.interchange(sender, receiver, "82");
        MailboxTestUsers.sendStreamed(sender, sIC1 + sIC2);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);
        RecvOptionData rod = new RecvOptionData();
        rod.setReceiverAddress(new String[] { receiver.sAddress + ":" + receiver.sQualifier });

        ICSInputStream in = ics.receiveAsInputStream(session, 2, rod);
        // available counts the bytes of both interchanges, one byte per character in ISO-8859-1.
        assertEquals(sIC1.length() + sIC2.length(), in.available());
        assertEquals(sIC1.length(), in.skip(sIC1.length()));
        // A read with a limit of 1000 returns only the bytes left, which are exactly the second
        // interchange.
        assertEquals(sIC2, new String(in.read(1000), "ISO-8859-1"));
        in.close();
        try {
            in.read(1000);
            fail("read after close");
        } catch (IOException e) {
            // refused
        }

        // getLogNum still works after close, and the rollback check needs it to find the receive's
        // rows.
        long lRLog = in.getLogNum();
        in.rollback();
        // The XLOG status is awaited before IC is read, so the check does not race the rollback.
        MailboxTestUsers.awaitSendStatus(receiver, lRLog, "R");
        // LISTAGG joins the status of both IC rows, so RR means both were returned.
        assertEquals("RR", HostTests.query("SELECT LISTAGG(STATUS, '') FROM IC WHERE R_USERNO = ? AND R_LOGNO = ?",
                        receiver.getInternalUserNumber(), lRLog));
    }
}
