/*
 * Runs each message-driven bean through a message on its JMS destination. Every test takes a fresh
 * session number from HostTests.newSession and puts it into the payload. waitForLine then polls
 * that session's log lines for the bean's receipt line and checks that they carry C_USER.
 * startHost must raise the user's level before any test, or the debug lines read back would be
 * missing. The failover test further waits for the DCTS row the bean writes.
 */
package com.selravia.ics.j2ee.mdb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.Date;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.tip.ArchiveProcessorQueue;

/**
 * The archive processor, DCTS failover and mailbox processor beans through the started program:
 * each message-driven bean is fed a message on its destination, and what it did is read back from
 * the program's log through the LogBrowserService, by the session of the message, and the DCTS ping
 * from ENT_FILE. Its users log at debug level through their LOGLEVEL override (UserLogLevel), as
 * the program logs at info level.
 */
public class MessageDrivenBeansTest {

    /**
     * Named in every payload and given debug logging; waitForLine expects it in the session's
     * lines.
     */
    private static final String C_USER = "USR79001";

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
        HostTests.logAtDebug(C_USER);
    }

    @Test
    public void theMailboxProcessorTakesAUserSession() throws Exception {
        // A fresh session number per test keeps the lines of an earlier test from matching.
        long lSession = HostTests.newSession(79000001L);
        // The session number is the third constructor argument, so the bean's log lines are filed
        // under it.
        send("com.selravia.ics.j2ee.queues.MailboxProcessorQueue", new ICSUserSession(C_USER, "", lSession, ".", ".", 'U', 79000001L));
        waitForLine(lSession, "Mailbox Processor Queue Consumer MDB received JMS message.");
    }

    @Test
    public void theArchiveProcessorTakesWhatTheArchiveQueueSends() throws Exception {
        long lSession = HostTests.newSession(79000001L);
        // Goes through the program's own ArchiveProcessorQueue producer instead of send().
        new ArchiveProcessorQueue().queueMessage(new ICSUserSession(C_USER, "", lSession, ".", ".", 'U', 79000001L));
        waitForLine(lSession, "Archive Processor Queue Consumer MDB received JMS message.");
        // Checks only the lines that exist once the receipt line has appeared.
        assertFalse(HostTests.logLines(lSession).contains("failed"));
    }

    @Test
    public void theDCTSFailoverBeanSendsThePingToDCTS() throws Exception {
        long lSession = HostTests.newSession(79000001L);
        DCTSPSessionData data = new DCTSPSessionData();
        data.setUserNumber(C_USER);
        // The session number is both the session ID and the service reference.
        data.setSessionID(lSession);
        data.setILog(7901L);
        data.setSenderEDIAddress("SNDR79");
        data.setReceiverEDIAddress("RCVR79");
        data.setSNRF("SNRF79");
        data.setAPRF("INVOIC");
        data.setStandardName("UN");
        data.setStandardVersion("D96A");
        data.setAcceptedDate(new Date());
        data.setServiceRef(lSession);
        send("com.selravia.ics.j2ee.queues.DCTSFailoverQueue", data);
        waitForLine(lSession, "DCTS Failover Processor Queue Consumer MDB received JMS message.");
        // The row reads as log number, sender, receiver, APRF and SNRF, in that order, from the
        // values set above.
        HostTests.awaitDCTSRow(lSession, "7901 SNDR79 RCVR79 INVOIC SNRF79");
    }

    /**
     * A new connection per message; closing it in finally also closes its session and sender.
     * Sending needs no started connection.
     */
    private static void send(String sQueue, Serializable object) throws Exception {
        InitialContext ctx = new InitialContext();
        QueueConnection con = ((QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory")).createQueueConnection();
        try {
            QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            ObjectMessage msg = session.createObjectMessage(object);
            session.createSender((Queue) ctx.lookup(sQueue)).send(msg);
        } finally {
            con.close();
        }
    }

    private static void waitForLine(final long lSession, final String sLine) throws Exception {
        // Polls for up to 15 seconds before failing with the line and session in its message.
        HostTests.waitFor("log line [" + sLine + "] of session " + lSession, 15000,
                        () -> HostTests.logLines(lSession).contains(sLine));
        assertTrue(HostTests.logLines(lSession).contains(C_USER));
    }
}
