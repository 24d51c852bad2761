/*
 * Drives the TG event publishing end to end on a started host. start() seeds node 77 as local, the
 * two users and the receiver's TGUSERS row, and opens one started topic connection that the test
 * shares and stop() closes. The test writes the XLOG and IC rows first and subscribes before
 * queueing, so the event finds its interchange and the published message is caught. It then checks
 * the topic message, the TGEVENTS row through assertTracked and one document per publisher folder
 * through publishedOnce. Replaying the event straight through the activator must return true yet
 * add no message or document, and a reject event of the same log follows the same path.
 */
package com.selravia.ics.j2ee.jms.dcts;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;

import standin.ICSHost;

/**
 * The publishing of TG events: a mailbox event for an interchange, sent on the TG event feed queue
 * as the DCTS feed does, is published by TGEventPublishBean through TGEventFeedServiceActivator and
 * TGEventPublishDelegate to the event type's topic, the webMethods and the TGES stand-ins, and is
 * tracked as complete in TGEVENTS; the same event handed to the activator again publishes nothing.
 * The reject event of an interchange is published the same way, with the interchange's error code.
 */
public class TGEventPublishTest {

    /** Users of node 77, which this test marks local; the receiver is a TG user. */
    private static final long C_SENDER = 77000101L;
    private static final long C_RECEIVER = 77000102L;

    /**
     * Shared by every subscriber of the test; sessions are opened from it per test, and it is
     * closed only in stop().
     */
    private static TopicConnection topicCon;

    @BeforeClass
    public static void start() throws Exception {
        ICSHost.start();
        // Each row is deleted before it is inserted, so start() can run again against a database
        // that kept the rows of an earlier run.
        update("DELETE FROM NODE WHERE NODEID = ?", 77);
        update("INSERT INTO NODE (NODEID, NODETYPE, LOCALNODE) VALUES (?, ?, ?)", 77, 0, "Y");
        addUser(C_SENDER, "TGPUBSND", "TGPUBSND01");
        addUser(C_RECEIVER, "TGPUBRCV", "TGPUBRCV01");
        // Makes the receiver a TG user.
        update("DELETE FROM TGUSERS WHERE USERNO = ?", C_RECEIVER);
        update("INSERT INTO TGUSERS (USERNO) VALUES (?)", C_RECEIVER);
        InitialContext ctx = new InitialContext();
        TopicConnectionFactory tcf = (TopicConnectionFactory) ctx.lookup("javax.jms.TopicConnectionFactory");
        topicCon = tcf.createTopicConnection();
        // A JMS connection delivers nothing to its subscribers until it is started, so receive()
        // would only time out without this.
        topicCon.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        topicCon.close();
    }

    @Test
    public void mailboxEventIsPublishedAndTrackedOnce() throws Exception {
        // The last nine digits of the millisecond clock give both the control number and the log
        // number: "1234567890123" gives "C567890123" and 567890123.
        String sRef = String.valueOf(System.currentTimeMillis());
        String sCtrlNo = "C" + sRef.substring(sRef.length() - 9);
        long lLogNo = Long.parseLong(sRef.substring(sRef.length() - 9));
        Timestamp tsNow = new Timestamp(System.currentTimeMillis());
        // The send session's log row, complete with one interchange; the IC rows below point at it
        // through S_LOGNO.
        update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD, SESSIONSTART, NUMICS) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", C_SENDER, lLogNo, lLogNo, "C", "S", "A", tsNow, 1);
        // Position 1 of the log, complete, with error 0.
        insertIC(sRef, lLogNo, 1, "C", tsNow, sCtrlNo, 0);

        TopicSession session = topicCon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        Topic topic = (Topic) new InitialContext().lookup("com.selravia.ics.j2ee.topics.icsmailboxedTopic");
        // A non-durable subscriber only receives what is published after it exists, so it is
        // created before the event is queued.
        TopicSubscriber subscriber = session.createSubscriber(topic);

        // The mailbox event of an interchange, as the OTX and DCTS feeds make it
        SRPPostboxValueObject srp = event("MB", "0", sRef, sCtrlNo);
        // Only the mailbox event carries a delivery date and time; the reject event below leaves
        // them unset.
        srp.sDeliveryDate = "20240102";
        srp.sDeliveryTime = "10300000";
        // Queueing is asynchronous, so the outcome is only seen through the topic and the tracking
        // row.
        TGEventFeedDelegate.queueEvent(TGEventFeedDelegate.C_ORIGINATOR_DCTS, srp);

        // Waits up to 20 seconds and gives null on a timeout, which the next line reports.
        TextMessage msg = (TextMessage) subscriber.receive(20000);
        assertNotNull("no message on the icsmailboxed topic", msg);
        assertTrue(msg.getText(), msg.getText().contains(sCtrlNo));
        // The user properties come from the EDISWITCHID of each user written by addUser, and the
        // receiver's number from C_RECEIVER.
        assertEquals("TGPUBSND", msg.getStringProperty("SenderUser"));
        assertEquals("TGPUBRCV", msg.getStringProperty("ReceiverUser"));
        assertEquals(C_RECEIVER, msg.getLongProperty("ReceiverUserNo"));

        assertTracked(sRef, "icsmailboxed");
        // The event names the parties as address:qualifier, while the published documents carry
        // qualifier:address.
        for (String sDoc : publishedOnce(sCtrlNo)) {
            assertTrue(sDoc, sDoc.contains("senderaddress>ZZ:TGPUBSND01<"));
            assertTrue(sDoc, sDoc.contains("receiveraddress>ZZ:TGPUBRCV01<"));
        }

        // The same event again: its tracking row is complete, so nothing is published
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceActivator");
        // Calls the activator synchronously, bypassing the queue, so the replay is finished when
        // process returns.
        TGEventFeedServiceActivatorHome home = (TGEventFeedServiceActivatorHome) PortableRemoteObject.narrow(ref,
                        TGEventFeedServiceActivatorHome.class);
        assertTrue(home.create().process(new TGEventFeedEvent(TGEventFeedDelegate.C_ORIGINATOR_DCTS, srp)));
        // One second with no message shows that the complete tracking row stopped the second
        // publication.
        assertNull(subscriber.receive(1000));
        // Still exactly one document per folder, so the replay wrote none.
        publishedOnce(sCtrlNo);

        // A rejected interchange of the same users: its event is published to its own topic too
        String sRejRef = String.valueOf(Long.parseLong(sRef) + 1);
        String sRejCtrlNo = "R" + sCtrlNo.substring(1);
        // Position 2 of the same log, in error with error number 7.
        insertIC(sRejRef, lLogNo, 2, "E", tsNow, sRejCtrlNo, 7);
        // Created on the same session, again before its event is queued.
        TopicSubscriber rejSubscriber = session.createSubscriber(
                        (Topic) new InitialContext().lookup("com.selravia.ics.j2ee.topics.icsrejectedTopic"));
        TGEventFeedDelegate.queueEvent(TGEventFeedDelegate.C_ORIGINATOR_DCTS, event("PB", "7", sRejRef, sRejCtrlNo));

        msg = (TextMessage) rejSubscriber.receive(20000);
        assertNotNull("no message on the icsrejected topic", msg);
        assertTrue(msg.getText(), msg.getText().contains(sRejCtrlNo));
        assertTracked(sRejRef, "icsrejected");
        for (String sDoc : publishedOnce(sRejCtrlNo)) {
            // the interchange's E/S error 7, reported as its INP code with that code's text
            assertTrue(sDoc, sDoc.contains(">16</exc:errorcode>"));
            assertTrue(sDoc, sDoc.contains("errormessage>Document control number is in error<"));
        }
        // Closing the session closes both subscribers; the connection stays open for stop().
        session.close();
    }

    /**
     * Checks that each publisher (the webMethods and the TGES stand-ins) keeps one document of the
     * event of the interchange with the control number, and returns those documents.
     */
    private static List<String> publishedOnce(String sCtrlNo) throws Exception {
        // Documents are collected in folder order, so the first entry belongs to the first folder
        // listed.
        List<String> listPublished = new ArrayList<String>();
        for (String sFolder : new String[] { "TGMSPublisherInstance", "ICS TG Event Feed" }) {
            List<String> listDocs = new ArrayList<String>();
            // listFiles gives null for a missing folder; the loop guard then treats it as empty,
            // and the size check fails with the folder's name.
            File[] files = new File("data/published", sFolder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String sDoc = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
                // The closing "<" keeps a control number from matching a longer one that starts
                // with it.
                if (sDoc.contains("controlnumber>" + sCtrlNo + "<")) {
                    listDocs.add(sDoc);
                }
            }
            // Exactly one: zero means the publisher missed the event, two means it published it
            // again.
            assertEquals(sFolder, 1, listDocs.size());
            listPublished.add(listDocs.get(0));
        }
        return listPublished;
    }

    /**
     * Waits until the tracking row of the event is complete, and checks that it was published to
     * the topics, the webMethods and the TGES.
     */
    private static void assertTracked(String sRef, String sEventType) throws Exception {
        // Shared by both queries, which select the row by service reference and event type
        // together.
        String sTracking = " FROM TGEVENTS WHERE SERVICEREF = ? AND EVENTTYPE = ?";
        // Polls for up to 20 seconds, because the bean writes the row after the test has queued
        // the event.
        HostTests.waitFor("the complete " + sEventType + " tracking row", 20000,
                        () -> "C".equals(query("SELECT STATUS" + sTracking, sRef, sEventType)));
        // The status and the three published flags are joined into one string, so a single
        // assertion checks all four.
        assertEquals("C Y Y Y", query("SELECT STATUS || ' ' || PUBLISHEDTOTOPICS || ' ' || PUBLISHEDTOWM || ' ' || PUBLISHEDTOTGES"
                        + sTracking, sRef, sEventType));
    }

    /**
     * The postbox event of an interchange of the send, accepted on 2 January 2024 at 10:30, as the
     * DCTS feed makes it.
     */
    private static SRPPostboxValueObject event(String sType, String sStatus, String sRef, String sCtrlNo) {
        SRPPostboxValueObject srp = new SRPPostboxValueObject();
        srp.sType = sType;
        srp.sStatus = sStatus;
        // Both references are the IC row's SERVICEREF, which TGEVENTS also keys on.
        srp.sRemoteSessionID = sRef;
        srp.sServiceReference = sRef;
        srp.sAcceptedDate = "20240102";
        srp.sAcceptedTime = "10300000";
        srp.sSNRF = sCtrlNo;
        // Address and qualifier in this order, the reverse of the documents' qualifier:address.
        srp.sSender = "TGPUBSND01:ZZ";
        srp.sReceiver = "TGPUBRCV01:ZZ";
        return srp;
    }

    /**
     * Makes the IC row of an interchange of the send from TGPUBSND01:ZZ to TGPUBRCV01:ZZ, at the given position.
     */
    private static void insertIC(String sRef, long lLogNo, int nPosition, String sStatus, Timestamp tsSent, String sCtrlNo,
                    int nError) throws Exception {
        // INTSERVICEREF and SERVICEREF are both the reference; the sender's log and position tie
        // the row to the XLOG row, and nError becomes ERRNUMBER.
        update("INSERT INTO IC (INTSERVICEREF, SERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, S_EDIADDR, S_EDIADDRQUAL, R_USERNO, "
                        + "R_EDIADDR, R_EDIADDRQUAL, STATUS, SENDDATE, CHARCNT, ENVTYPE, CTRLNUMBER, CTRLDATE, CTRLTIME, ERRNUMBER, "
                        + "COPYNO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", sRef, sRef, C_SENDER, lLogNo,
                        nPosition, "TGPUBSND01", "ZZ", C_RECEIVER, "TGPUBRCV01", "ZZ", sStatus, tsSent, 120, "UNB", sCtrlNo, "240102",
                        "1030", nError, 0);
    }

    /**
     * Removes the user and its ADDRREF rows, then writes the user with its switch id and the
     * address with qualifier ZZ; createAddress is given the user number as both of its first two
     * arguments.
     */
    private static void addUser(long lUserNo, String sSwitchId, String sAddress) throws Exception {
        update("DELETE FROM USERS WHERE USERNO = ?", lUserNo);
        update("INSERT INTO USERS (USERNO, EDISWITCHID) VALUES (?, ?)", lUserNo, sSwitchId);
        update("DELETE FROM ADDRREF WHERE USERNO = ?", lUserNo);
        MailboxTestUsers.createAddress(lUserNo, lUserNo, sAddress, "ZZ", null);
    }
}
