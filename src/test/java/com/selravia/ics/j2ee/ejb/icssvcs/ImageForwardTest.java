/*
 * Each test inserts a mailboxed IC row for support user 23 under its own log number, has the
 * support bean re-broadcast it on one event queue, then looks where the broadcast landed. For the
 * socket and bean queues that is IBConsumerServer's message list; for the JMS type it is a
 * receiver on the consumer queue. The receiver address SUPRCV23 is created once in setup for user
 * 25 and is shared by every row. Log numbers 2301 to 2305 keep the tests apart, and 2399 is never
 * inserted.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;

import standin.ICSHost;
import standin.IBConsumerServer;

/**
 * Image forwarding, with the support re-broadcast: ICSServiceSupport.requeueImageBroadcast puts an
 * image broadcast on a mailbox event queue, whose dispatcher hands it to ImageForward, which
 * publishes it by the queue's type (config/SUP*Q.properties): over a socket (IB) or through a
 * consumer bean (IBEJB) to the stand-in consumer, or as XML to a JMS queue (IBJMS); MBX-IB-QUEUE
 * and MBX-RS-QUEUE broadcast over the socket to the same consumer. The consumer's answer closes the
 * IBHIST transaction. An interchange that was never broadcast is refused.
 */
public class ImageForwardTest {

    /**
     * How long, in milliseconds, the JMS receive waits for the XML message before returning null.
     */
    private static final long C_DEADLINE_MS = 20000;

    /**
     * Owner of every IC row that rebroadcast inserts, and the user handed to the support bean.
     */
    private static long lUser;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        lUser = SupportDb.user(23);
        MailboxTestUsers.createAddress(772301, SupportDb.user(25), "SUPRCV23", "ZZ", null);
    }

    /**
     * Makes a mailboxed interchange with a failed broadcast on the given mailbox event queue,
     * re-broadcasts it and checks that the broadcast was answered.
     *
     * @return the new event UID of the broadcast
     */
    private static String rebroadcast(long lILog, String sEventQueue) throws Exception {
        // INTSERVICEREF is a fixed prefix joined to the log number, e.g. E2300000000002301 for
        // 2301, so each log gets its own reference; CTRLNUMBER is likewise REF plus the log.
        HostTests.update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, DATATYPE, S_EDIADDR,"
                        + " S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, CTRLNUMBER, DOCTYPE, CHARCNT, ERRNUMBER, STATUS) VALUES"
                        + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "E230000000000" + lILog, lUser, lILog, 1, 0, "E", "SUPSND23",
                        "ZZ", "SUPRCV23", "ZZ", "REF" + lILog, "INVOIC", 120, 0, "C");
        String sEventUID = SupportDb.rebroadcast(lUser, lILog, sEventQueue);
        // TRXNSTATUS 0 in IBHIST shows that the consumer's answer closed the transaction; if not,
        // the helper fails before returning a UID.
        assertEquals("0", HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE USERNO = ? AND LOGNO = ?", lUser, lILog));
        return sEventUID;
    }

    /** The record the stand-in consumer took for the given event. */
    private static String consumed(String sEventUID) {
        List<String> lstMessages = IBConsumerServer.getMessages();
        // Scans from the newest message back, so the latest record holding the UID wins; indexOf >
        // 0 needs the UID after the first character, and null means no record holds it.
        for (int i = lstMessages.size() - 1; i >= 0; i--) {
            if (lstMessages.get(i).indexOf(sEventUID) > 0) {
                return lstMessages.get(i);
            }
        }
        return null;
    }

    @Test
    public void imageBroadcastIsPublishedOverASocket() throws Exception {
        String sRecord = consumed(rebroadcast(2301, "SUPIB"));
        assertNotNull(sRecord);
        // The socket record is fixed-width: its first four characters give its own length, 0384,
        // followed by IB and the service reference; the padded receiver address sits in 72 to 112,
        // the log zero-padded to 11 digits in 113 to 124, and an ID in 230 to 238.
        assertEquals(384, sRecord.length());
        assertEquals("0384IBE2300000000002301", sRecord.substring(0, 23));
        assertEquals("SUPRCV23:ZZ", sRecord.substring(72, 112).trim());
        assertEquals("00000002301", sRecord.substring(113, 124));
        assertEquals("ASUPP025", sRecord.substring(230, 238));
        // the mailbox event queues MBXIB and MBXRS broadcast to the same consumer
        assertNotNull(consumed(rebroadcast(2304, "MBXIB")));
        assertNotNull(consumed(rebroadcast(2305, "MBXRS")));
    }

    @Test
    public void imageBroadcastIsPublishedToAConsumerBean() throws Exception {
        String sRecord = consumed(rebroadcast(2302, "SUPEJB"));
        assertNotNull(sRecord);
        assertEquals("00000002302", sRecord.substring(113, 124));
    }

    @Test
    public void imageBroadcastIsPublishedToAQueue() throws Exception {
        String sEventUID = rebroadcast(2303, "SUPJMS");
        InitialContext ctx = new InitialContext();
        // A separate JMS connection reads the consumer queue; start must come before receive or
        // nothing is delivered, and finally closes the connection even when an assertion fails.
        QueueConnection con = ((QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory"))
                        .createQueueConnection();
        try {
            QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueReceiver receiver = session.createReceiver((Queue) ctx.lookup(
                            "com.selravia.ics.j2ee.queues.SupportIBConsumerQueue"));
            con.start();
            TextMessage msg = (TextMessage) receiver.receive(C_DEADLINE_MS);
            assertNotNull(msg);
            String sXml = msg.getText();
            // The XML carries the event UID that the re-broadcast returned, the log zero-padded to
            // 11 digits and the same ID the socket record holds at 230 to 238.
            assertTrue(sXml, sXml.indexOf("<EventUID>" + sEventUID + "</EventUID>") > 0);
            assertTrue(sXml, sXml.indexOf("<ILog>00000002303</ILog>") > 0);
            assertTrue(sXml, sXml.indexOf("<ReceiverID>ASUPP025</ReceiverID>") > 0);
        } finally {
            con.close();
        }
    }

    @Test
    public void interchangeNeverBroadcastIsRefused() throws Exception {
        // Log 2399 has no IC row and no broadcast, so requeueImageBroadcast returns false instead
        // of throwing.
        assertFalse(SupportDb.support().requeueImageBroadcast(lUser, 2399, 1, 0, "SUPIB"));
    }
}
