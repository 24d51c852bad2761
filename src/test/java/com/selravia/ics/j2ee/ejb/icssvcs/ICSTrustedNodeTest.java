/*
 * Starts the host and test users once, then builds two interchanges from SENDER to user 6, joins
 * them into one ISO-8859-1 byte array and streams it through a remote ICSTrustedNode. The node
 * needs its calls in the order open, write, close, commit, and commit returns the log number used
 * to find the IC rows. The send completes on its own, so the test waits for send status C before
 * reading the database.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.exceptions.InvalidProtocolSequenceException;
import com.selravia.ics.valueobjects.ICSTrustedNodeSession;
import com.selravia.ics.valueobjects.SendOptionData;

import standin.ICSHost;

/**
 * The trusted node's streamed send: a trusted node streams a file of two interchanges for a user it
 * names by internal user number, with no password (open, write, close, commit); the send queue
 * mailboxes each to the receiver. Writing before open is refused.
 */
public class ICSTrustedNodeTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void trustedNodeSendMailboxesEachInterchange() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(6);
        String sIC1 = MailboxTestUsers.interchange(sender, receiver, "61");
        String sIC2 = MailboxTestUsers.interchange(sender, receiver, "62");
        // ISO-8859-1 maps each char to one byte, so each interchange's byte count equals its
        // String length, which the CHARCNT check below relies on.
        byte[] barrData = (sIC1 + sIC2).getBytes(StandardCharsets.ISO_8859_1);
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSTrustedNode");
        ICSTrustedNode node = ((ICSTrustedNodeHome) PortableRemoteObject.narrow(ref, ICSTrustedNodeHome.class)).create();

        try {
            // Called on a fresh node before open, so it must throw; the same data is written again
            // once the node is open.
            node.write(barrData, 0, barrData.length);
            fail("write before open");
        } catch (InvalidProtocolSequenceException e) {
            // refused
        }
        // The session names the user only by internal user number, as a string, and carries no
        // password.
        node.open(new ICSTrustedNodeSession("TESTNODE", "" + sender.getInternalUserNumber()),
                        new SendOptionData(null, SendOptionData.C_PRIORITY_EXPRESS, false, null));
        node.write(barrData, 0, barrData.length);
        node.close();
        long lILog = node.commit();
        assertEquals(0, node.getStatusCode());

        MailboxTestUsers.awaitSendStatus(sender, lILog, "C");
        // LISTAGG ordered by S_ICPOSITION yields the rows in file order, e.g. C followed by sIC1's
        // length, a comma, then C followed by sIC2's length.
        assertEquals("C" + sIC1.length() + ",C" + sIC2.length(), HostTests.query(
                        "SELECT LISTAGG(STATUS || CHARCNT, ',') WITHIN GROUP (ORDER BY S_ICPOSITION) FROM IC WHERE S_USERNO = ? AND S_LOGNO = ? AND R_USERNO = ?",
                        sender.getInternalUserNumber(), lILog, receiver.getInternalUserNumber()));
    }
}
