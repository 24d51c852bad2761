/*
 * Checks the version service's identification values in two ways. The first test reads them as
 * MBean attributes through the platform MBean server. The second subscribes to the version topic,
 * reloads the service through the ServiceInitializer MBean, and reads the MapMessage that the
 * restart publishes. Both tests expect the same four values; ManagedServerID is always compared
 * with this JVM's ICSManagedServerID system property.
 */
package com.selravia.ics.j2ee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.management.ManagementFactory;

import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;

/**
 * CSRVersionIdentificationService, started by ServiceInitializer with the arguments of
 * config/Services.properties, exposes as its MBean this server's version (from ICSService), its
 * node id (the NodeID argument), its provider URL (from the domain's configuration MBeans) and
 * its managed server id; each time it starts (also when reloaded through the ServiceInitializer
 * MBean) it publishes the same values as a MapMessage on the topic of its arguments.
 */
public class CSRVersionIdentificationServiceTest {

    /**
     * This is the class name the reloadService operation is given, so only this service restarts.
     */
    private static final String C_SERVICE = "com.selravia.ics.j2ee.util.CSRVersionIdentificationService";

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    @Test
    public void theMBeanExposesTheVersionAndIdentification() throws Exception {
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // The name joins the platform server's default domain with the Name key. A service
        // registered under another domain would not be found here.
        final ObjectName on = new ObjectName(mbs.getDefaultDomain() + ":Name=CSRVersionIdentificationServiceMBean");
        // The MBean appears only once the service has started after the host, so the test polls up
        // to 15 seconds rather than reading the attributes straight away.
        HostTests.waitFor("the CSR version MBean", 15000, () -> mbs.isRegistered(on));
        assertEquals("1.0.1.0", mbs.getAttribute(on, "CSRVersion"));
        assertEquals("ICSNode1", mbs.getAttribute(on, "NodeID"));
        assertEquals("t3://127.0.0.1:8080", mbs.getAttribute(on, "ProviderURL"));
        // Reading the expected value from the system property works because the platform MBean
        // server and the host run in this test's JVM.
        assertEquals(System.getProperty("ICSManagedServerID"), mbs.getAttribute(on, "ManagedServerID"));
    }

    @Test
    public void aReloadPublishesTheVersionAndIdentification() throws Exception {
        InitialContext ctx = new InitialContext();
        TopicConnection con = ((TopicConnectionFactory) ctx.lookup("javax.jms.TopicConnectionFactory")).createTopicConnection();
        try {
            // The session is non-transacted and auto-acknowledging, so the received message needs
            // no commit or acknowledge.
            TopicSession session = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            TopicSubscriber subscriber = session.createSubscriber(
                            (Topic) ctx.lookup("com.selravia.ics.j2ee.topics.CSRVersionTopic"));
            // The subscriber is created and the connection started before the reload. A
            // non-durable subscriber gets nothing published before it exists, and nothing is
            // delivered before start.
            con.start();
            HostTests.serviceInitializer("reloadService", C_SERVICE);

            // receive returns null when the 15 seconds pass without a message, which is what the
            // assertNotNull catches.
            MapMessage msg = (MapMessage) subscriber.receive(15000);
            assertNotNull("no version message on the CSR version topic", msg);
            assertEquals("1.0.1.0", msg.getString("CSRVersion"));
            assertEquals("ICSNode1", msg.getString("NodeID"));
            assertEquals("t3://127.0.0.1:8080", msg.getString("ProviderURL"));
            assertEquals(System.getProperty("ICSManagedServerID"), msg.getString("ManagedServerID"));
        } finally {
            // Closing the connection also closes its session and subscriber, even when an
            // assertion has failed.
            con.close();
        }
    }
}
