/*
 * Reloads services in the running program through the ServiceInitializer MBean and checks the
 * effect from outside. The queue browser's socket on port 17011 shows whether that service is up:
 * queueBrowserAnswers returns false for any failure, so waitFor can wait for it to stop as well as
 * to start. A JVM thread dump shows whether CSRVersionIdentificationService is still waiting in
 * initialize after an unrelated reload. Queuing is checked by queuing one event after a reload and
 * waiting for its payload in the consumer's log file.
 */
package com.selravia.ics.service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.j2ee.jms.ConcreteBaseQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;

/**
 * The service reloads through the started program: the ServiceInitializer MBean unloads, loads and
 * reloads a service (the QueueBrowserService and its socket; the QueuingService and its queues) as
 * ServiceInitializerHelper asks it to; a reload leaves the other services running (after
 * UserLogLevel is reloaded, CSRVersionIdentificationService still waits in its initialize).
 */
public class ServiceInitializerTest {

    private static final String C_SERVICE = "com.selravia.ics.j2ee.threadmanagement.QueueBrowserService";

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    @Test
    public void aServiceIsUnloadedLoadedAndReloadedThroughTheMBean() throws Exception {
        // The service might not be up yet when the test starts, so the test waits for it before
        // the first unload.
        HostTests.waitFor("the queue browser service", 10000, () -> queueBrowserAnswers());
        HostTests.serviceInitializer("unloadService", C_SERVICE);
        // Unloading is asynchronous as seen from here; the test waits until the socket stops
        // answering.
        HostTests.waitFor("the queue browser service to stop", 10000, () -> !queueBrowserAnswers());

        HostTests.serviceInitializer("loadService", C_SERVICE);
        HostTests.waitFor("the queue browser service to start", 10000, () -> queueBrowserAnswers());

        HostTests.serviceInitializer("reloadService", C_SERVICE);
        HostTests.waitFor("the queue browser service to start again", 10000, () -> queueBrowserAnswers());
        // This is a different MBean operation on the same class; the service has to answer again
        // afterwards.
        HostTests.serviceInitializer("reloadByClassName", C_SERVICE);
        HostTests.waitFor("the queue browser service from the services list", 10000, () -> queueBrowserAnswers());

        HostTests.serviceInitializer("reloadService", "com.selravia.ics.j2ee.util.UserLogLevel");
        // The UserLogLevel reload must not restart or end CSRVersionIdentificationService; its
        // thread must still be waiting.
        assertTrue(waitsInInitialize("com.selravia.ics.j2ee.util.CSRVersionIdentificationService"));
    }

    @Test
    public void theQueuesWorkAfterTheQueuingServiceIsReloaded() throws Exception {
        HostTests.serviceInitializer("reloadService", "com.selravia.ics.j2ee.jms.QueuingService");
        // nanoTime makes the payload unique, so a line from an earlier run cannot satisfy the
        // wait.
        String sPayload = "RELOADED-" + System.nanoTime();
        QueueManager.startEvent("com.selravia.ics.j2ee.queues.JMSQEvtDispatchQueue", new ConcreteBaseQueueEvent(sPayload));
        File fileConsumed = new File("data/consumers/jmsqevt.log");
        // Polls for up to 15000 ms until the consumer's file exists and contains the payload.
        HostTests.waitFor("the event taken after the reload", 15000, () -> fileConsumed.exists()
                        && new String(Files.readAllBytes(fileConsumed.toPath()), StandardCharsets.UTF_8).contains(sPayload));
    }

    /** @return whether the service's initialize still waits, on the thread that ServiceInitializer runs it on */
    private static boolean waitsInInitialize(String sClassName) {
        // A dump without lock details is enough, since only thread names and states are read.
        ThreadInfo[] arrThreads = ManagementFactory.getThreadMXBean().dumpAllThreads(false, false);
        for (int i = 0; i < arrThreads.length; i++) {
            // The thread is found by the name "Service " plus the class name; the first match
            // decides.
            if (arrThreads[i].getThreadName().equals("Service " + sClassName)) {
                // Only WAITING counts; TIMED_WAITING, BLOCKED or RUNNABLE give false.
                return arrThreads[i].getThreadState() == Thread.State.WAITING;
            }
        }
        // No thread with that name means the service's initialize is not waiting.
        return false;
    }

    /** @return whether the QueueBrowserService answers a query of a queue's state */
    private static boolean queueBrowserAnswers() {
        QueueBrowserAction action = new QueueBrowserAction();
        action.setAction(QueueBrowserAction.C_QUERY_QUEUE_STATE);
        action.setQueueName("EEE-TRANS-QUEUE");
        // Each call opens and closes its own connection, so repeated polling leaves no sockets
        // open.
        try (Socket sock = new Socket("127.0.0.1", 17011)) {
            new ObjectOutputStream(sock.getOutputStream()).writeObject(action);
            // The answer is the state of the queue EEE-TRANS-QUEUE; a reply only counts as true if
            // that state is true.
            return ((QueueBrowserAction) new ObjectInputStream(sock.getInputStream()).readObject()).getQueueState();
        } catch (Exception e) {
            // A refused connection, a broken stream or a bad reply all count as not answering.
            return false;
        }
    }
}
