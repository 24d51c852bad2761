/*
 * Sets up two inactive durable subscribers on one topic whose backlogs differ by one message, then
 * runs the service's check once on the test thread. DSMSLagging exists before message "0" and
 * DSMSAtThreshold only after it, so the 100 messages that follow leave them with 101 and 100. The
 * log is marked before the check and a unique marker is logged after it, so the text read back
 * holds everything the check wrote. Both subscriptions are removed at the end, and the connection
 * is closed in finally.
 */
package com.selravia.ics.j2ee.threadmanagement;

import static org.junit.Assert.assertFalse;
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
import com.selravia.ics.j2ee.util.ICSLogger;

/**
 * One check of DurableSubscriberMonitoringService (its timer task) logs an error for a durable
 * subscriber whose backlog is above TGEDurableSubscribersMessageLagAlertThreshold (100) and none
 * for one at the threshold.
 */
public class DurableSubscriberMonitoringServiceTest {

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    /**
     * Bounds the whole test, waits on the log included.
     */
    @Test(timeout = 30000)
    public void aSubscriberLaggingPastTheThresholdIsReported() throws Exception {
        Topic topic = (Topic) new InitialContext().lookup("com.selravia.ics.j2ee.topics.SynchronousSendEventsTopic");
        // Joins the broker already running in this JVM; create=false keeps a new embedded broker
        // from being started.
        Connection con = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        try {
            // Durable subscriptions need a client ID, which also appears as clientId in the
            // expected log line.
            con.setClientID("DSMSTestClient");
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(topic);
            // Closing the subscriber keeps the subscription but leaves it inactive, so messages
            // pile up for it ("active: false" below).
            session.createDurableSubscriber(topic, "DSMSLagging").close();
            producer.send(session.createTextMessage("0"));
            session.createDurableSubscriber(topic, "DSMSAtThreshold").close();
            // Both subscriptions receive these 100; with "0" the lagging one holds 101, one above
            // the threshold, and the other exactly 100.
            for (int i = 1; i <= 100; i++) {
                producer.send(session.createTextMessage(Integer.toString(i)));
            }

            long lMark = CommandSupport.icsLogMark();
            // run() is called directly, so the check happens once, now, and not on the service's
            // timer.
            new DurableSubscriberMonitoringService().run();
            // the program's log is written behind its callers: what the check logged is in once a later record is
            String sEnd = "durable subscribers checked " + System.nanoTime();
            ICSLogger.info(sEnd);
            String sLog = CommandSupport.awaitLog(lMark, sEnd, 5);
            // The exact line: two spaces after the colon and counts of 101 received and current.
            assertTrue(sLog, sLog.contains("Found Durable Subscribers with more than acceptable backlog:  clientId: DSMSTestClient"
                            + " name: DSMSLagging selector: n/a active: false noLocal: false messagesReceivedCount: 101 messagesCurrentCount: 101"));
            // At the threshold is not above it, so no line may name this subscriber.
            assertFalse(sLog, sLog.contains("DSMSAtThreshold"));
            // Removes the subscriptions so their backlog does not carry over to a later run.
            session.unsubscribe("DSMSLagging");
            session.unsubscribe("DSMSAtThreshold");
        } finally {
            con.close();
        }
    }
}
