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

    private static final long C_DEADLINE_MS = 20000;

    private static ICSServiceSupport support;
    private static long lUser;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        support = SupportDb.support();
        lUser = SupportDb.user(23);
        SupportDb.user(25);
        HostTests.update("DELETE FROM ADDRREF WHERE ADDRREF = 772301");
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, USERNO, ADDRESS, QUALIFIER, ADDRSTRU) VALUES (772301, ?, 'SUPRCV23',"
                        + " 'ZZ', 'ANY')", SupportDb.C_USER_BASE + 25);
        HostTests.update("DELETE FROM IBHIST WHERE USERNO = ?", lUser);
        HostTests.update("DELETE FROM XLOG WHERE USERNO = ?", lUser);
        HostTests.update("DELETE FROM IC WHERE S_USERNO = ?", lUser);
    }

    /**
     * Makes a mailboxed interchange with a failed broadcast on the given mailbox event queue,
     * re-broadcasts it and waits for the broadcast to be answered.
     *
     * @return the new event UID of the broadcast
     */
    private static String rebroadcast(long lILog, String sEventQueue) throws Exception {
        HostTests.update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD) VALUES (?, ?, ?,"
                        + " 'C', 'S', 'T')", lUser, lILog, lILog);
        HostTests.update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, DATATYPE, S_EDIADDR,"
                        + " S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, CTRLNUMBER, DOCTYPE, CHARCNT, ERRNUMBER, STATUS) VALUES"
                        + " (?, ?, ?, 1, 0, 'E', 'SUPSND23', 'ZZ', 'SUPRCV23', 'ZZ', ?, 'INVOIC', 120, 0, 'C')",
                        "E230000000000" + lILog, lUser, lILog, "REF" + lILog);
        HostTests.update("INSERT INTO IBHIST (USERNO, LOGNO, ICPOSITION, COPYNO, MBXEVENTQUEUE, TRXNSTART, TRXNEND,"
                        + " TRXNSTATUS, EVENTUID) VALUES (?, ?, 1, 0, ?, SYSDATE, SYSDATE, 100, 'FAILED')", lUser, lILog,
                        sEventQueue);
        assertTrue(support.requeueImageBroadcast(lUser, lILog, 1, 0, sEventQueue));
        String sWhere = " FROM IBHIST WHERE USERNO = ? AND LOGNO = ?";
        HostTests.waitFor("the broadcast of ILOG " + lILog + " answered", C_DEADLINE_MS, () -> "0".equals(HostTests.query(
                        "SELECT TRXNSTATUS" + sWhere, lUser, lILog)) && HostTests.query("SELECT TRXNEND" + sWhere, lUser, lILog) != null);
        String sEventUID = HostTests.query("SELECT EVENTUID" + sWhere, lUser, lILog);
        assertFalse("FAILED".equals(sEventUID));
        return sEventUID;
    }

    /** The record the stand-in consumer took for the given event. */
    private static String consumed(String sEventUID) {
        List<String> lstMessages = IBConsumerServer.getMessages();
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
            assertTrue(sXml, sXml.indexOf("<EventUID>" + sEventUID + "</EventUID>") > 0);
            assertTrue(sXml, sXml.indexOf("<ILog>00000002303</ILog>") > 0);
            assertTrue(sXml, sXml.indexOf("<ReceiverID>ASUPP025</ReceiverID>") > 0);
        } finally {
            con.close();
        }
    }

    @Test
    public void interchangeNeverBroadcastIsRefused() throws Exception {
        assertFalse(support.requeueImageBroadcast(lUser, 2399, 1, 0, "SUPIB"));
    }
}
