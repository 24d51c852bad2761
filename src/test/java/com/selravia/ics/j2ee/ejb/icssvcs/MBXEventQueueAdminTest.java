/*
 * Gets a remote MBXEventQueueAdmin once, then takes one user through a subscription's life cycle.
 * The steps are: clear old rows, subscribe to SUPIB, read the list, unsubscribe, read it again,
 * and try a queue that is not configured. Deleting the user's MBXEVENTQUEUELIST rows first makes
 * the count checks independent of earlier runs.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.UnknownEventQueueException;
import com.selravia.ics.valueobjects.MBXEventQueueData;

import standin.ICSHost;

/**
 * The mailbox alert subscriptions: MBXEventQueueAdmin in the started program lists the event names
 * of the loaded queues (config/SUP*Q.properties), subscribes a user to one, lists and drops the
 * subscription, and refuses a queue that is not configured.
 */
public class MBXEventQueueAdminTest {

    private static MBXEventQueueAdmin admin;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.MBXEventQueueAdmin");
        admin = ((MBXEventQueueAdminHome) PortableRemoteObject.narrow(ref, MBXEventQueueAdminHome.class)).create();
    }

    @Test
    public void userSubscribesToAConfiguredEventQueueOnly() throws Exception {
        long lUser = SupportDb.user(24);
        HostTests.update("DELETE FROM MBXEVENTQUEUELIST WHERE USERNO = ?", lUser);
        // containsAll passes even if other queues are configured besides the three support queues.
        assertTrue(Arrays.asList(admin.getConfiguredEventQueues()).containsAll(Arrays.asList("SUPIB", "SUPEJB", "SUPJMS")));

        MBXEventQueueData data = new MBXEventQueueData();
        data.setEventQueue("SUPIB");
        // The receiver-only constant is read back below as the char 'R'.
        data.setBroadcastType(MBXEventQueueData.C_BROADCASTTYPE_RECEIVER_ONLY);
        admin.registerUserForService(lUser, data);
        MBXEventQueueData[] arrServices = admin.getUserServices(lUser);
        assertEquals(1, arrServices.length);
        assertEquals("SUPIB", arrServices[0].getEventQueue());
        assertEquals('R', arrServices[0].getBroadcastType());

        admin.unregisterUserFromService(lUser, "SUPIB");
        assertEquals(0, admin.getUserServices(lUser).length);

        // The same data object is reused with only the queue name changed.
        data.setEventQueue("SUPNONE");
        try {
            admin.registerUserForService(lUser, data);
            fail("a queue that is not configured was subscribed");
        } catch (UnknownEventQueueException e) {
            // The refused call leaves no row behind, so the user still has zero subscriptions.
            assertEquals(0, admin.getUserServices(lUser).length);
        }
    }
}
