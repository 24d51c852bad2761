/*
 * Sends files stored in the data store through ICSService and checks the outcome in the XLOG and
 * IC tables. Each test signs the shared sender on, stores a file, sends it with express priority
 * and waits for the XLOG row to reach C. The asynchronous test expects two IC rows per send and a
 * fresh ILOG for the second send. The synchronous test listens on the SynchronousSendEventsTopic
 * for one message per interchange and then an end message. The last test expects a single IC row
 * with status E and receiver 0.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

import standin.ICSHost;

/**
 * The send of a stored file: a client that has stored a file in the data store sends it into the
 * mailbox through ICSService: asynchronously (the send queue mailboxes each interchange, with an IC
 * row each and the XLOG row completed; a second send on the same session has an ILOG of its own),
 * and synchronously (the SynchronousSendEventsTopic observer is told of each interchange, then of
 * the end). A file with no interchange in it is mailboxed to no one.
 */
public class ICSServiceSendTest {

    /**
     * Joins STATUS and R_USERNO of each IC row of a send, ordered by position, so two interchanges
     * to receiver number 1234 read C1234,C1234.
     */
    private static final String C_SELECT_IC = "SELECT LISTAGG(STATUS || R_USERNO, ',') WITHIN GROUP (ORDER BY S_ICPOSITION) FROM IC WHERE S_USERNO = ? AND S_LOGNO = ?";

    private static final User SENDER = MailboxTestUsers.SENDER;

    private static final User RECEIVER = MailboxTestUsers.user(7);

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void asyncSendMailboxesEachInterchangeOfTheStoredFile() throws Exception {
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, SENDER);
        SendOptionData sod = new SendOptionData(MailboxTestUsers.store(SENDER.sUserNumber, twoInterchanges("71")),
                        SendOptionData.C_PRIORITY_EXPRESS, false, null);

        // The mailboxing is asynchronous, so the IC rows are read only after the XLOG status wait.
        long lILog = ics.send(session, sod).getLogNumber();

        MailboxTestUsers.awaitSendStatus(SENDER, lILog, "C");
        long lReceiverNo = RECEIVER.getInternalUserNumber();
        assertEquals("C" + lReceiverNo + ",C" + lReceiverNo, HostTests.query(C_SELECT_IC, SENDER.getInternalUserNumber(), lILog));

        long lILog2 = ics.send(session, new SendOptionData(MailboxTestUsers.store(SENDER.sUserNumber, twoInterchanges("73")),
                        SendOptionData.C_PRIORITY_EXPRESS, false, null)).getLogNumber();

        // The second send on the same session must get its own ILOG, so its IC rows are counted
        // apart from the first send's.
        assertNotEquals(lILog, lILog2);
        MailboxTestUsers.awaitSendStatus(SENDER, lILog2, "C");
        assertEquals("C" + lReceiverNo + ",C" + lReceiverNo, HostTests.query(C_SELECT_IC, SENDER.getInternalUserNumber(), lILog2));
    }

    @Test
    public void synchronousSendTellsTheObserverOfEachInterchange() throws Exception {
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, SENDER);
        // The third constructor argument is true here and false in the other tests. The DSM key is
        // supplied through setDSMKey instead of the constructor.
        SendOptionData sod = new SendOptionData(null, SendOptionData.C_PRIORITY_EXPRESS, true, null);
        sod.setDSMKey(MailboxTestUsers.store(SENDER.sUserNumber, twoInterchanges("72")));
        sod.setBlockingSynchronousSend(false);
        InitialContext ctx = new InitialContext();
        TopicConnection con = ((TopicConnectionFactory) ctx.lookup("SynchronousSendEventsTopicConnectionFactory")).createTopicConnection();
        try {
            TopicSession tsession = con.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            // The selector passes only events whose SessionID property matches this session, so
            // events from other sessions' sends are not received.
            TopicSubscriber subscriber = tsession.createSubscriber(
                            (Topic) ctx.lookup("com.selravia.ics.j2ee.topics.SynchronousSendEventsTopic"),
                            "SessionID = " + session.getSessionID(), false);
            // The subscriber is created and the connection started before the send, because a
            // non-durable subscriber gets only messages published after it exists.
            con.start();

            long lILog = ics.send(session, sod).getLogNumber();

            // Each event carries one interchange's ICMetaData. The ILOG.position pairs must arrive
            // as <ILOG>.1, then <ILOG>.2.
            for (int nPosition = 1; nPosition <= 2; nPosition++) {
                ICMetaData meta = (ICMetaData) ((ObjectMessage) subscriber.receive(10000L)).getObject();
                assertEquals(lILog + "." + nPosition, meta.getILog() + "." + meta.getICPosition());
            }
            // The end of the send arrives as an ObjectMessage that holds no object.
            assertNull(((ObjectMessage) subscriber.receive(10000L)).getObject());
            MailboxTestUsers.awaitSendStatus(SENDER, lILog, "C");
        } finally {
            // Closing the connection also closes its session and subscriber.
            con.close();
        }
    }

    @Test
    public void fileWithNoInterchangeIsMailboxedToNoOne() throws Exception {
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, SENDER);
        SendOptionData sod = new SendOptionData(MailboxTestUsers.store(SENDER.sUserNumber, "NO INTERCHANGE IN HERE"),
                        SendOptionData.C_PRIORITY_EXPRESS, false, null);

        long lILog = ics.send(session, sod).getLogNumber();

        MailboxTestUsers.awaitSendStatus(SENDER, lILog, "C");
        // A file with no interchange still gets one IC row with status E and R_USERNO 0, which
        // reads as E0.
        assertEquals("E0", HostTests.query(C_SELECT_IC, SENDER.getInternalUserNumber(), lILog));
    }

    private static String twoInterchanges(String sControl) {
        // Appends 1 and 2 to the prefix, so "71" gives control numbers 711 and 712.
        return MailboxTestUsers.interchange(SENDER, RECEIVER, sControl + "1") + MailboxTestUsers.interchange(SENDER, RECEIVER, sControl + "2");
    }
}
