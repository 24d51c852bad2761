/*
 * Drives a cross-node outbound event through ICSServiceSupport and watches the queue for its
 * return. The test checks the configured E/S node ids and queues an event whose meta data names
 * log 3201. It then polls retried, which browses the queue over a socket with a QueueBrowserAction
 * and picks out that event once its retry count is above zero. The support bean is fetched once in
 * startHost and shared. A second call without meta data must throw.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;


import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.CrossNodeOBQueueEventException;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.CrossNodeMetaData;
import com.selravia.ics.j2ee.jms.CrossNodeOBQueueEventData;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;

import standin.ICSHost;

/**
 * The E/S node information and cross-node events, with the cross-node handler: ICSServiceSupport
 * names the configured E/S nodes and queues a cross-node outbound event on the queue the caller
 * names (config/SUPXNQ.properties); its dispatcher hands the meta data to CrossNodeHandler, which
 * does not process it (false), so the event stays on the queue for a retry, as the
 * QueueBrowserService shows. An event without meta data is refused.
 */
public class CrossNodeEventTest {

    /**
     * JNDI name of the queue the event is placed on; retried browses the same queue under the name
     * SUPXNQ.
     */
    private static final String C_QUEUE_JNDI = "com.selravia.ics.j2ee.queues.SupportCrossNodeQueue";

    private static ICSServiceSupport support;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        support = SupportDb.support();
    }

    /**
     * The event of log 3201 on the support cross-node queue once it is back for a retry (as its
     * QueueBrowserService lists it), or null.
     */
    private static BaseQueueEvent retried() throws Exception {
        // The action is sent as a serialized object, and the reply comes back as a
        // QueueBrowserAction that carries the listed events.
        QueueBrowserAction action = new QueueBrowserAction();
        action.setAction(QueueBrowserAction.C_BROWSE_EVENTS);
        action.setQueueName("SUPXNQ");
        // The browser service is reached on a fixed port, and the socket is closed in finally even
        // when reading fails.
        Socket sock = new Socket("127.0.0.1", 17011);
        try {
            ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream());
            os.writeObject(action);
            os.flush();
            for (Object o : ((QueueBrowserAction) new ObjectInputStream(sock.getInputStream()).readObject()).getEvents()) {
                BaseQueueEvent event = (BaseQueueEvent) o;
                // Every listed event is cast to CrossNodeOBQueueEventData, so the queue may hold
                // only cross-node events; the first one for log 3201 with at least one retry is
                // returned.
                if (((CrossNodeOBQueueEventData) event.getSerializableObject()).getCrossNodeMetaData().lSenderLogNo == 3201
                                && event.getRetryCount() > 0) {
                    return event;
                }
            }
            return null;
        } finally {
            sock.close();
        }
    }

    @Test
    public void crossNodeEventIsHandedToTheHandlerAndKeptForRetry() throws Exception {
        // Exactly one E/S node, id 1, is configured, and it is also the default.
        assertArrayEquals(new String[] { "1" }, support.getConfiguredESNodeIds());
        assertEquals("1", support.getDefaultESNodeId());

        CrossNodeMetaData metaData = new CrossNodeMetaData();
        metaData.lSenderLogNo = 3201;
        metaData.sSenderEDIAddress = "SUPSND32";
        // The meta data's sender log number (3201) is what retried matches on.
        support.createCrossNodeOBQueueEvent("ASUPP032", 3201, C_QUEUE_JNDI, metaData);

        // Polls for up to 20000 ms, because the event shows up with a retry count only after the
        // handler has run on it.
        HostTests.waitFor("the handler to hand the event back for a retry", 20000, () -> retried() != null);
        // retried is called again to get the event's data, as waitFor gives back no event.
        CrossNodeOBQueueEventData data = (CrossNodeOBQueueEventData) retried().getSerializableObject();
        assertEquals("SUPSND32", data.getCrossNodeMetaData().sSenderEDIAddress);
        // The user session in the event carries the user number passed to
        // createCrossNodeOBQueueEvent.
        assertEquals("ASUPP032", data.getUserSession().getUserNumber());
        try {
            // Null meta data must raise CrossNodeOBQueueEventException.
            support.createCrossNodeOBQueueEvent("ASUPP032", 3202, C_QUEUE_JNDI, null);
            fail("an event without meta data was queued");
        } catch (CrossNodeOBQueueEventException e) {
            // refused
        }
    }
}
