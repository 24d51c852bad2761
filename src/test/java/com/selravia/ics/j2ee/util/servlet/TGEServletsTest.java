/*
 * Tests three TG event servlets through WebTestSupport against the started host. The durable
 * subscriber test needs a JMS connection to the host's embedded ActiveMQ broker. It makes an
 * inactive durable subscription with two waiting messages and checks the monitoring page's text.
 * The stress test counts joined XLOG and IC rows before and after one call. The reconfig test
 * marks the program log and waits for one dequeue line per TGE server.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;

/**
 * The TG event servlets: DurableSubscriberMonitoringServlet lists a durable subscriber of a host
 * topic once, with the messages waiting for it (read through WebLogic's MBeans by the JMX adapter);
 * JMSReconfigServlet finds no messages on the feed queue members of the two TGE servers, which
 * this host does not have; StressTGEServlet makes the log and interchange rows of a send of its
 * test user and queues its TG events.
 */
public class TGEServletsTest {

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
    }

    @Test
    public void anInactiveDurableSubscriberIsListedWithItsMessages() throws Exception {
        Topic topic = (Topic) new InitialContext().lookup("com.selravia.ics.j2ee.topics.SynchronousSendEventsTopic");
        // create=false makes the connection join the broker already running in this JVM rather
        // than start a new one.
        Connection con = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        try {
            // A durable subscription needs a client ID, and the monitoring page is expected to
            // show it.
            con.setClientID("WebTestClient");
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The subscriber is closed at once, so the subscription stays but is inactive and
            // keeps the messages sent to the topic.
            session.createDurableSubscriber(topic, "WebTestSubscription").close();
            MessageProducer producer = session.createProducer(topic);
            producer.send(session.createTextMessage("one"));
            producer.send(session.createTextMessage("two"));

            // Tags become spaces and whitespace runs collapse to one, so the table cells read as
            // space-separated words.
            String sPage = WebTestSupport.get("DurableSubscriberMonitoringServlet").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
            // The client ID is followed by false and two counts of 2, matching the two messages
            // sent above while the subscriber was inactive.
            assertTrue(sPage, sPage.contains(" WebTestClient false 2 2 "));
            // split with limit -1 keeps trailing empty parts, so the number of parts minus one is
            // the number of times the subscription appears. The assertion expects exactly one.
            assertEquals(sPage, 1, sPage.split(" WebTestSubscription ", -1).length - 1);
            // Inside the try, so when an assertion fails the subscription stays behind in the
            // broker.
            session.unsubscribe("WebTestSubscription");
        } finally {
            con.close();
        }
    }

    @Test
    public void theStressServletMakesASendsRows() throws Exception {
        // Counts completed (C) XLOG rows of one user that have an IC row of the same user and log
        // with status I. The three placeholders are bound in order from arrValues.
        String sCount = "SELECT COUNT(*) FROM XLOG X, IC I WHERE X.USERNO = ? AND X.STATUS = ? AND I.S_USERNO = X.USERNO"
                        + " AND I.S_LOGNO = X.LOGNO AND I.STATUS = ?";
        Object[] arrValues = { 1003795L, "C", "I" };
        int nBefore = Integer.parseInt(HostTests.query(sCount, arrValues));
        // get returns the status code, a newline and the body, so "200\n" means status 200 with an
        // empty body.
        assertEquals("200\n", WebTestSupport.get("StressTGEServlet"));
        // Exactly one new matching pair of rows, which means one send for each servlet call.
        assertEquals(nBefore + 1, Integer.parseInt(HostTests.query(sCount, arrValues)));
    }

    @Test
    public void theReconfigServletFindsNoMembersOfOtherServers() throws Exception {
        // Log lines written after this mark are the only ones awaitLog looks at.
        long lMark = CommandSupport.icsLogMark();
        assertEquals("200\n", WebTestSupport.get("JMSReconfigServlet"));
        String sDequeued = "Dequeued 0 messages from the queue: com.selravia.ics.j2ee.queues.TradeGridEventFeedQueue@TGJMSServer-APP";
        // The server name ends in 1 and then 2; each wait allows 5 (the unit is CommandSupport's).
        CommandSupport.awaitLog(lMark, sDequeued + "1", 5);
        CommandSupport.awaitLog(lMark, sDequeued + "2", 5);
    }
}
