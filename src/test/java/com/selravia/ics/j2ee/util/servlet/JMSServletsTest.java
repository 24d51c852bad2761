package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets that read the JMS servers through WebLogic's MBeans (the JMX adapter):
 * DurableSubscriberMonitoringServlet lists a durable subscriber of a host topic with the messages
 * waiting for it, and JMSReconfigServlet finds no messages on the feed queue members of the two
 * TGE servers, which this host does not have.
 */
public class JMSServletsTest {

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
    }

    @Test
    public void anInactiveDurableSubscriberIsListedWithItsMessages() throws Exception {
        Topic topic = (Topic) new InitialContext().lookup("com.selravia.ics.j2ee.topics.SynchronousSendEventsTopic");
        Connection con = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        try {
            con.setClientID("WebTestClient");
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createDurableSubscriber(topic, "WebTestSubscription").close();
            MessageProducer producer = session.createProducer(topic);
            producer.send(session.createTextMessage("one"));
            producer.send(session.createTextMessage("two"));

            String sPage = WebTestSupport.get("DurableSubscriberMonitoringServlet").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
            assertTrue(sPage, sPage.contains(" WebTestClient false 2 2 "));
            assertTrue(sPage, sPage.contains(" WebTestSubscription "));
            session.unsubscribe("WebTestSubscription");
        } finally {
            con.close();
        }
    }

    @Test
    public void theReconfigServletFindsNoMembersOfOtherServers() throws Exception {
        File[] arrLogs = new File("data/logs").listFiles();
        File fileLog = arrLogs[0];
        for (int i = 1; i < arrLogs.length; i++) {
            fileLog = arrLogs[i].lastModified() > fileLog.lastModified() ? arrLogs[i] : fileLog;
        }
        long lLength = fileLog.length();
        assertEquals("200\n", WebTestSupport.get("JMSReconfigServlet"));
        String sLog = new String(Files.readAllBytes(fileLog.toPath())).substring((int) lLength);
        assertTrue(sLog, sLog.contains("Dequeued 0 messages from the queue: com.selravia.ics.j2ee.queues.TradeGridEventFeedQueue@TGJMSServer-APP1"));
        assertTrue(sLog, sLog.contains("Dequeued 0 messages from the queue: com.selravia.ics.j2ee.queues.TradeGridEventFeedQueue@TGJMSServer-APP2"));
    }
}
