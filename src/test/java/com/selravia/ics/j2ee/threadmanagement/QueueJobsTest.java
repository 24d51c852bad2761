/*
 * Each test puts one event on a queue and polls for what that queue's job leaves behind: a
 * database row, a queue status, a DSM daemon answer or a consumer's log file. send() backs the
 * three send tests. It writes a one-interchange EDIFACT file in the sender's home, seeds the
 * catalog, user and an XLOG row in status P, queues a SendQueueEvent and returns only when the
 * log's send status is C. The other tests share C_USER and C_USERNO through sessionData and
 * copyPBData, and the consumer checks read files through consumed(). startHost gives C_USER debug
 * logging first, so the DCTS test finds its log line.
 */
package com.selravia.ics.j2ee.threadmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import javax.jms.JMSException;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.SupportDb;
import com.selravia.ics.dctsp.DBQueueConnection;
import com.selravia.ics.dctsp.DBQueueConnectionPoolService;
import com.selravia.ics.dctsp.DCTSTransactionHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.ConcreteBaseQueueEvent;
import com.selravia.ics.j2ee.jms.CrossNodeMetaData;
import com.selravia.ics.j2ee.jms.dcts.AuthenticationEventValueObject;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedDelegate;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedQueueServiceLocator;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceProperties;
import com.selravia.ics.util.IDGenerator;

/**
 * The jobs of the send, DCTS, COPYPB, batch admin, TG event feed, cross-node, JMS message relay and
 * JMS event dispatch queues through the started program: an event put on each queue (by its
 * producer where the program has one) is processed by the queue's job class, which leaves what it
 * writes: the send log and interchange rows of the send engine (here for an interchange to a
 * recipient the service does not know, kept as errored), the DCTS ping (the interchange's row in
 * ENT_FILE), the COPYPB history row, the batch admin reporting bean's answer, the TG event tracking
 * row, and what the outside consumers take. The sends also show the distribution lists of
 * ACAFController and the DSMDaemon serving the sent data to a peer.
 */
public class QueueJobsTest {

    /**
     * The user of the session-based jobs, paired with C_USERNO; the send tests use SENDER instead.
     */
    private static final String C_USER = "USR80001";

    private static final long C_USERNO = 80000001L;

    /** The sender of the sends: user A0081001 of catalog 0081, node 81. */
    private static final User SENDER = new User("A0081001", "", "SNDR81", "ZZ", 81, 0);
    /**
     * The USERNO under which the send writes its XLOG and IC rows, which the queries below select
     * by.
     */
    private static final long C_SENDER = SENDER.getInternalUserNumber();

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
        HostTests.logAtDebug(C_USER);
    }

    @Test
    public void aQueuedSendIsSplitAndItsLogClosed() throws Exception {
        long lILog = send("RCVR81");
        // One interchange because the file holds one UNB group.
        assertEquals("1", HostTests.query("SELECT NUMICS FROM XLOG WHERE USERNO = ? AND LOGNO = ?", C_SENDER, lILog));
        // 110 is the length of the ASCII file send() writes for a six-letter receiver: 9 for UNA,
        // 49 for UNB, 22 for UNH, 10 for BGM, 8 for UNT and 12 for UNZ.
        assertEquals("110", HostTests.query("SELECT CHARCNT FROM XLOG WHERE USERNO = ? AND LOGNO = ?", C_SENDER, lILog));
        // error 4: the named recipient is unknown to the service
        assertEquals("E 4 REF81 INVOIC", HostTests.query("SELECT STATUS || ' ' || ERRNUMBER || ' ' || CTRLNUMBER || ' ' || DOCTYPE FROM IC "
                        + "WHERE S_USERNO = ? AND S_LOGNO = ? AND TRIM(R_EDIADDR) = ?", C_SENDER, lILog, "RCVR81"));
    }

    @Test
    public void aPeerReadsAndDeletesTheSentDataThroughTheDSMDaemon() throws Exception {
        long lILog = send("RCVR81");
        // the send engine keeps each interchange in the DSM files of this server, under its key
        String sKey = HostTests.query("SELECT S_DATAFN FROM IC WHERE S_USERNO = ? AND S_LOGNO = ?", C_SENDER, lILog);
        // A daemon request is the command, the key and DSMANAGR run together.
        String sRead = HostTests.dsmDaemon("READ" + sKey + "DSMANAGR");
        assertTrue(sRead, sRead.startsWith("BEGINDATA" + sKey));
        assertTrue(sRead, sRead.contains("UNB+UNOA:1+SNDR81:ZZ+RCVR81:ZZ+200101:1200+REF81'"));
        // ENDDATA is expected to begin at offset 4096 (2048 * 2) of the read answer, and SUCCESS
        // at offset 2048 of the delete answer.
        assertTrue(sRead, sRead.substring(2048 * 2).startsWith("ENDDATA"));
        String sDel = HostTests.dsmDaemon("DEL" + sKey + "DSMANAGR");
        assertTrue(sDel, sDel.substring(2048).startsWith("SUCCESS"));
        // After the delete, the same read finds no record.
        assertTrue(HostTests.dsmDaemon("READ" + sKey + "DSMANAGR").startsWith("NORECFOUND"));
    }

    @Test
    public void aSendToADistributionListGoesToEachMember() throws Exception {
        // the list DLIST81:ZZ of two members, whom the service knows no more of (each copy is kept
        // as an errored interchange to its member); ACAFController loads the lists when it starts
        HostTests.update("DELETE FROM ADDRREF WHERE ADDRREF BETWEEN ? AND ?", 8101001L, 8101003L);
        HostTests.update("DELETE FROM DISTLIST WHERE DISTLISTREF = ?", 8101001L);
        // ADDRSTRU is set only on the list's own address; the two rows after it are the members
        // that DISTLIST links to it.
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, ADDRESS, QUALIFIER, ADDRSTRU) VALUES (?, ?, ?, ?)", 8101001L, "DLIST81", "ZZ",
                        "ANY");
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, ADDRESS, QUALIFIER) VALUES (?, ?, ?)", 8101002L, "MEMA81", "ZZ");
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, ADDRESS, QUALIFIER) VALUES (?, ?, ?)", 8101003L, "MEMB81", "ZZ");
        HostTests.update("INSERT INTO DISTLIST (DISTLISTREF, MEMBERREF) VALUES (?, ?)", 8101001L, 8101002L);
        HostTests.update("INSERT INTO DISTLIST (DISTLISTREF, MEMBERREF) VALUES (?, ?)", 8101001L, 8101003L);
        // Reloads the service so the rows just written are read before the send.
        HostTests.serviceInitializer("reloadService", "com.selravia.ics.acaf.ACAFController");
        long lILog = send("DLIST81");
        // One IC row per member and none for the list itself; the ordered LISTAGG gives "MEMA81
        // MEMB81".
        assertEquals("MEMA81 MEMB81", HostTests.query("SELECT LISTAGG(TRIM(R_EDIADDR), ' ') WITHIN GROUP (ORDER BY R_EDIADDR) FROM IC "
                        + "WHERE S_USERNO = ? AND S_LOGNO = ?", C_SENDER, lILog));
    }

    /** Queues the send of a file with one interchange to the receiver; returns its log number once the send is done. */
    private static long send(String sReceiver) throws Exception {
        // Below 100,000,000, for example 123456789012345 gives 89012345; the same number serves as
        // SEQNUM, LOGNO, SESSIONID, session number and file name.
        long lILog = System.nanoTime() % 100000000L;
        File fileHome = new File("data/users/" + SENDER.sUserNumber).getAbsoluteFile();
        fileHome.mkdirs();
        // The receiver becomes the UNB recipient; the file has no line breaks, so its characters
        // are exactly those counted in CHARCNT.
        String sEdi = "UNA:+.? 'UNB+UNOA:1+SNDR81:ZZ+" + sReceiver + ":ZZ+200101:1200+REF81'UNH+1+INVOIC:D:96A:UN'BGM+380+1'"
                        + "UNT+3+1'UNZ+1+REF81'";
        // Written as US-ASCII, so the byte count equals the string length.
        Files.write(new File(fileHome, lILog + ".edi").toPath(), sEdi.getBytes(StandardCharsets.US_ASCII));
        MailboxTestUsers.createCatalog("0081", SENDER.nNodeID, SENDER.nCatNo);
        // The user row is recreated bare, with only its number.
        HostTests.update("DELETE FROM USERS WHERE USERNO = ?", C_SENDER);
        HostTests.update("INSERT INTO USERS (USERNO) VALUES (?)", C_SENDER);
        // Status P; the test waits below until the send sets it to C.
        HostTests.update("INSERT INTO XLOG (SEQNUM, USERNO, LOGNO, SESSIONID, SESSIONSTART, STATUS, SESSIONTYPE)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", lILog, C_SENDER, lILog, lILog, new Timestamp(System.currentTimeMillis()), "P", "S");
        ICSUserSession session = new ICSUserSession(SENDER.sUserNumber, SENDER.sPassword, lILog, fileHome.getPath(), "data/nfs", 'U',
                        C_SENDER);
        session.setILog(lILog);
        session.setFileName(lILog + ".edi");
        session.setFullyQualifiedUserHome(fileHome.getPath());
        ICSUserSessionData data = new ICSUserSessionData();
        data.setUserSession(session);
        // Queued on the default send queue; the send engine runs it asynchronously, so
        // awaitSendStatus waits for it.
        EEEQueueManager.startEvent(EEEQueueManager.getDefaultSendQueue(), new SendQueueEvent(new SendSession(session, data)));
        MailboxTestUsers.awaitSendStatus(SENDER, lILog, "C");
        return lILog;
    }

    @Test
    public void theDCTSQueueJobSendsThePing() throws Exception {
        // A fresh session number, by whose log lines and DCTS row the test finds this ping.
        long lSession = HostTests.newSession(C_USERNO);
        DCTSTransactionHelper.queueDCTSTransaction(C_USER, "", "SNDR80", "RCVR80", lSession, 8001L, "INVOIC", "SNRF80", 1,
                        "200101", "1200", "UN", "D96A", 1, 0, 1000L, lSession, 0L, null, new Date(), new Date(), null, 0L);
        // First the queue bean's receipt line, then the ping's ENT_FILE row with log 8001.
        HostTests.waitFor("the DCTS queue bean's log line", 15000,
                        () -> HostTests.logLines(lSession).contains("DCTS Queue Consumer EJB received invocation."));
        HostTests.awaitDCTSRow(lSession, "8001 SNDR80 RCVR80 INVOIC SNRF80");
    }

    @Test(timeout = 60000)
    public void aDCTSPingAfterABrokenConnectionGoesOutOnTheRefreshedOne() throws Exception {
        // the pool hands out its lowest free connection: break it, so the next ping fails on it and refreshes it
        DBQueueConnection con = DBQueueConnectionPoolService.getConnection();
        DBQueueConnectionPoolService.closeConnection(con);
        DBQueueConnectionPoolService.freeConnection(con);
        long lBroken = HostTests.newSession(C_USERNO);
        // The first ping takes the broken connection; its own outcome is not checked.
        DCTSTransactionHelper.queueDCTSTransaction(C_USER, "", "SNDR80", "RCVR80", lBroken, 8005L, "INVOIC", "SNRF80", 1,
                        "200101", "1200", "UN", "D96A", 1, 0, 1000L, lBroken, 0L, null, new Date(), new Date(), null, 0L);
        long lSession = HostTests.newSession(C_USERNO);
        DCTSTransactionHelper.queueDCTSTransaction(C_USER, "", "SNDR80", "RCVR80", lSession, 8006L, "INVOIC", "SNRF80", 1,
                        "200101", "1200", "UN", "D96A", 1, 0, 1000L, lSession, 0L, null, new Date(), new Date(), null, 0L);
        // Only the second ping's row is awaited, and the test's timeout bounds it.
        HostTests.awaitDCTSRow(lSession, "8006 SNDR80 RCVR80 INVOIC SNRF80");
    }

    @Test
    public void theCopyPBJobCopiesThePostboxThroughOTX() throws Exception {
        String sServiceRef = String.valueOf(System.currentTimeMillis());
        // Left-pads to 18 digits: "1234567890123" becomes "000001234567890123", the form the
        // history row is selected by.
        String sIntServiceRef = ("000000000000000000" + sServiceRef).substring(sServiceRef.length());
        EEEQueueManager.startEvent(EEEQueueManager.getDefaultCopyPBQueue(), new CopyPBQueueEvent(copyPBData(8002L, sServiceRef, "SNDR80")));
        // Polls up to 15 seconds, since the job writes the row after the event is queued.
        HostTests.waitFor("the COPYPB history row", 15000,
                        () -> HostTests.query("SELECT CTRLNUMBER FROM COPYPBHIST WHERE INTSERVICEREF = ?", sIntServiceRef) != null);
        assertEquals("SNDR80", HostTests.query("SELECT TRIM(S_EDIADDR) FROM COPYPBHIST WHERE INTSERVICEREF = ?", sIntServiceRef));
        assertEquals("8002", HostTests.query("SELECT S_LOGNO FROM COPYPBHIST WHERE INTSERVICEREF = ?", sIntServiceRef));
    }

    @Test
    public void theCopyPBJobRetriesWhatOTXRefuses() throws Exception {
        // a sender address the E/S node does not know: OTX answers 17 (unknown sender)
        String sServiceRef = String.valueOf(System.nanoTime());
        String sIntServiceRef = ("000000000000000000" + sServiceRef).substring(sServiceRef.length());
        // The sender NOSNDR80 is what makes OTX refuse it.
        CopyPBQueueEvent event = new CopyPBQueueEvent(copyPBData(8003L, sServiceRef, "NOSNDR80"));
        EEEQueueManager.startEvent(EEEQueueManager.getDefaultCopyPBQueue(), event);
        // Waits for the event's status on the queue to become Retry.
        HostTests.waitForStatus(EEEQueueManager.getDefaultCopyPBQueue(), event.getEventUID(), "Retry");
        // A refused copy writes no history row.
        assertEquals(null, HostTests.query("SELECT CTRLNUMBER FROM COPYPBHIST WHERE INTSERVICEREF = ?", sIntServiceRef));
    }

    @Test
    public void theBatchAdminJobRetriesWhatTheReportingBeanRefuses() throws Exception {
        // an interchange in error: the batch admin reporting bean takes none but good ones
        ICSUserSessionData data = sessionData(System.nanoTime() % 100000000L);
        // Status code 7 marks the interchange as in error, which the reporting bean refuses.
        data.setStatusCode(7);
        BatchAdminQueueEvent event = new BatchAdminQueueEvent(data);
        EEEQueueManager.startEvent(EEEQueueManager.getDefaultBatchAdminQueue(), event);
        String sJndi = EEEQueueManager.getDefaultBatchAdminQueue();
        // The event's message carries a Tries count of 1 after its first refusal.
        assertEquals(1, HostTests.waitForStatus(sJndi, event.getEventUID(), "Retry").getIntProperty("Tries"));
        // The IBHIST row of the event, found by its UID, holds transaction status 99.
        assertEquals("99", HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE EVENTUID = ?", event.getEventUID()));
    }

    @Test
    public void theCrossNodeJobHandsTheInterchangeToTheOtherNode() throws Exception {
        CrossNodeMetaData meta = new CrossNodeMetaData();
        meta.lSenderUserNo = C_USERNO;
        meta.lSenderLogNo = 8004L;
        meta.nSenderICPosition = 2;
        meta.sSenderEDIAddress = "SNDR80";
        meta.sReceiverEDIAddress = "RCVR80";
        // Unique per run, so an earlier run's line in the consumer log cannot satisfy the check.
        meta.sControlNumber = "X" + System.currentTimeMillis();
        meta.lCharCount = 512L;
        SupportDb.support().createCrossNodeOBQueueEvent(C_USER, 0L, "com.selravia.ics.j2ee.queues.CrossNodeOBQueue", meta);
        // The line the consumer writes: sender user number, log number and position, then the
        // addresses, control number and character count.
        String sExpected = "sender=80000001/8004/2|from=SNDR80|to=RCVR80|ctrl=" + meta.sControlNumber + "|chars=512";
        HostTests.waitFor("the other node to take the interchange", 15000, () -> consumed("crossnode").contains(sExpected));
    }

    @Test
    public void theDispatchJobHandsThePayloadToItsConsumer() throws Exception {
        // Unique per run, so the consumer log, which keeps earlier payloads, can only match this
        // one.
        String sPayload = "PAYLOAD-" + System.nanoTime();
        ConcreteBaseQueueEvent event = new ConcreteBaseQueueEvent(sPayload);
        String sJndi = "com.selravia.ics.j2ee.queues.JMSQEvtDispatchQueue";
        QueueManager.startEvent(sJndi, event);
        HostTests.waitFor("the consumer to take the payload", 15000, () -> consumed("jmsqevt").contains(sPayload));
        // The event leaves the queue once its job has finished.
        HostTests.waitFor("the event off the queue", 15000, () -> HostTests.browse(sJndi, event.getEventUID()) == null);
        // The line separator proves the payload was written as a whole line, not as the prefix of
        // a longer one.
        assertTrue(consumed("jmsqevt").contains(sPayload + System.getProperty("line.separator")));
    }

    @Test
    public void theRelayJobHandsTheMessageToTheOtherServer() throws Exception {
        // A RelayedMessage is used because the event must serialize its message.
        RelayedMessage message = new RelayedMessage();
        message.setText("RELAYED-" + System.nanoTime());
        ConcreteBaseQueueEvent event = new ConcreteBaseQueueEvent(message);
        String sJndi = "com.selravia.ics.j2ee.queues.JMSMessageRelayQueue";
        QueueManager.startEvent(sJndi, event);
        HostTests.waitFor("the other server to take the message", 15000, () -> consumed("relay").contains(message.getText()));
        HostTests.waitFor("the event off the queue", 15000, () -> HostTests.browse(sJndi, event.getEventUID()) == null);
    }

    @Test
    public void theRelayJobCallsOnlyTheProcessEventThatTakesTheMessage() throws Exception {
        TwoProcessEvents consumer = new TwoProcessEvents();
        // A bare text message: invokeEJB returns 0, which only the Message overload gives, and
        // nCalls of 1 shows it ran once.
        assertEquals(0, JMSMessageRelayQueueEventJob.invokeEJB(consumer, new ActiveMQTextMessage()));
        assertEquals(1, consumer.nCalls);
    }

    /** A relay consumer found by reflection, with a processEvent for messages and one for text. */
    public static class TwoProcessEvents {

        /**
         * Counts calls of the Message overload only.
         */
        public int nCalls = 0;

        public Integer processEvent(javax.jms.Message message) {
            nCalls++;
            return Integer.valueOf(0);
        }

        public Integer processEvent(String sText) {
            // Returns 1, so a result of 1 would show this overload was chosen.
            return Integer.valueOf(1);
        }
    }

    @Test
    public void theTGEventFeedJobHandsTheFeedEventToTheActivator() throws Exception {
        // the sender pool of a feed set up as TGFeedQueue's, sending to the queue engine's TG event feed queue
        Properties props = new Properties();
        // The feed settings of TGFeedQueue, with the destination replaced by the queue engine's TG
        // event feed queue.
        try (FileInputStream in = new FileInputStream("config/TGFeedQueue.properties")) {
            props.load(in);
        }
        props.setProperty(TGEventFeedServiceProperties.C_DESTINATION_JNDI_PATH, "com.selravia.ics.j2ee.queues.TGEventFeedQueue");
        // Cleared before getInstance below is given these properties.
        TGEventFeedQueueServiceLocator.clearPropInstance();
        // Unique per run; the tracking row keys on it as SERVICEREF.
        String sSession = String.valueOf(System.nanoTime());
        AuthenticationEventValueObject aevo = new AuthenticationEventValueObject();
        aevo.sSenderID = C_USER;
        aevo.sInternalSenderUserNumber = String.valueOf(C_USERNO);
        aevo.sSessionID = sSession;
        TGEventFeedDelegate.queueEvent(TGEventFeedDelegate.C_ORIGINATOR_CSR, aevo,
                        TGEventFeedQueueServiceLocator.getInstance(new TGEventFeedServiceProperties(props)));
        // The authentication event is tracked under type icsauthentication; the test waits until
        // its row is complete.
        HostTests.waitFor("the complete tracking row", 15000, () -> "C".equals(HostTests.query(
                        "SELECT STATUS FROM TGEVENTS WHERE SERVICEREF = ? AND EVENTTYPE = ?", sSession, "icsauthentication")));
        assertEquals(C_USER, HostTests.query("SELECT SENDER FROM TGEVENTS WHERE SERVICEREF = ?", sSession));
    }

    /**
     * A JMS text message as a server queues it for relay, where the event must carry it serialized:
     * ActiveMQ's own messages are not serializable, so this one writes and reads back its text.
     */
    private static class RelayedMessage extends ActiveMQTextMessage implements Serializable {

        /**
         * Only the text crosses serialization; every other field of the message is left at its
         * default after reading.
         */
        private static final long serialVersionUID = 1L;

        /**
         * writeObject may only throw IOException, so a JMSException from getText is wrapped.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            try {
                out.writeObject(getText());
            } catch (JMSException je) {
                throw new IOException(je);
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            try {
                // Reads back the string that writeObject wrote and sets it as the text.
                setText((String) in.readObject());
            } catch (JMSException je) {
                throw new IOException(je);
            }
        }
    }

    /** The session data of a COPYPB of the given interchange from the sender to RCVR80. */
    private static ICSUserSessionData copyPBData(long lILog, String sServiceRef, String sSender) {
        // The COPYPB fields on top of the session data; the sender decides whether OTX accepts the
        // copy.
        ICSUserSessionData data = sessionData(lILog);
        data.setServiceReference(sServiceRef);
        data.setSender(sSender);
        data.setReceiver("RCVR80");
        data.setControlNumber("CTRL80");
        data.setApplicationReference("INVOIC");
        return data;
    }

    private static ICSUserSessionData sessionData(long lILog) {
        // The log number is the session number as well as the ILog.
        ICSUserSession session = new ICSUserSession(C_USER, "", lILog, ".", ".", 'U', C_USERNO);
        session.setILog(lILog);
        ICSUserSessionData data = new ICSUserSessionData();
        data.setUserSession(session);
        // Every event built here is for the interchange at position 1.
        data.setPosition(1);
        return data;
    }

    /** @return what the stand-in consumer took in so far */
    private static String consumed(String sConsumer) throws Exception {
        File file = new File("data/consumers/" + sConsumer + ".log");
        // An empty string until the consumer writes its file, so contains checks keep polling
        // instead of failing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
