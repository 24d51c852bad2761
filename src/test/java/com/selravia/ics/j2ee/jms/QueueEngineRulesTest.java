/*
 * Exercises the running program's queue engine end to end through a listener of the test's own.
 * Class setup starts the host and a daemon listener thread on C_LISTENER_PORT. It then rewrites
 * the ConsumerPort line of both queues' settings files to that port and reloads the engine.
 * Teardown closes the listener, writes the saved files back and reloads again. Each test queues
 * ImageForwardQueueEvent instances through QueueManager, scripting the listener's answers per
 * sender user number in mapReplies, then checks the event's JMS message, its IBHIST row and
 * listReceived. The listener thread and the test thread share mapReplies and listReceived, so both
 * are read and written under their locks.
 */
package com.selravia.ics.j2ee.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimerTask;

import javax.jms.Message;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdateHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.ImageForwardQueueEvent;
import com.selravia.ics.j2ee.threadmanagement.QueueBrowserAction;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;
import com.selravia.ics.j2ee.util.ICSLogger;

/**
 * The rules of the queue engine (QueuingService, QueueEventDispatcher) through the started program,
 * on the mailbox event queue MBX-IB-QUEUE, whose ImageForwardQueueEventJob hands each image broadcast
 * to an IB listener: this test is that listener, answering each sender user as the test scripts (the
 * queue's settings name its port while the test runs, and the queue engine is reloaded to take them).
 * The support actions go through the QueueBrowserService socket, as the queue browser servlets send them.
 * MBX-RS-QUEUE's RemoteServiceQueueEventJob sends to the same listener. The queue monitor
 * (QueueMoniter) is run on a queue of the test's own, whose dispatcher the test starts.
 */
public class QueueEngineRulesTest {

    /**
     * Queue that queueBrowser acts on when no queue is named; its JMS destination is C_JNDI.
     */
    private static final String C_QUEUE = "MBX-IB-QUEUE";

    private static final String C_JNDI = "com.selravia.ics.j2ee.queues.MBXIBQueue";

    private static final String C_RS_QUEUE = "MBX-RS-QUEUE";

    private static final String C_RS_JNDI = "com.selravia.ics.j2ee.queues.MBXRSQueue";

    /** The monitor test's own queue, which QueuingService does not load. */
    private static final String C_MON_QUEUE = "QMONITOR-TEST-QUEUE";

    private static final String C_MON_JNDI = "com.selravia.ics.j2ee.queues.QueueMonitorTestQueue";

    /**
     * Port the listener binds; setup writes it into ConsumerPort of both queues, so their jobs
     * connect here rather than to their configured consumer.
     */
    private static final int C_LISTENER_PORT = 17021;

    /**
     * Port of the QueueBrowserService that queueBrowser connects to.
     */
    private static final int C_QUEUE_BROWSER_PORT = 17011;

    /** The answers the listener gives, in turn, per sender user number. */
    private static final Map<String, LinkedList<String>> mapReplies = new HashMap<String, LinkedList<String>>();

    /** The broadcasts the listener was sent. */
    private static final List<String> listReceived = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Closing this socket is also what ends the listener thread: accept then throws, isClosed is
     * true and run returns.
     */
    private static ServerSocket listener;

    /** The settings files of the queues that the test points at its listener, as they were. */
    private static final Map<String, byte[]> mapConfig = new HashMap<String, byte[]>();

    /**
     * The listener is bound and its thread started before the settings are rewritten and the
     * queues reloaded, so the first job that sends finds the port accepting.
     */
    @BeforeClass
    public static void startHostAndListener() throws Exception {
        HostTests.start();
        // Removes IBHIST rows left for user numbers 78000001 to 78000009, the senders these tests
        // broadcast for.
        HostTests.update("DELETE FROM IBHIST WHERE USERNO BETWEEN ? AND ?", 78000001L, 78000009L);
        listener = new ServerSocket(C_LISTENER_PORT);
        Thread thread = new Thread() {
            public void run() {
                // Serves one connection at a time: one broadcast is read, one answer written, and
                // try-with-resources closes the socket before the next accept.
                while (true) {
                    try (Socket sock = listener.accept()) {
                        DataInputStream in = new DataInputStream(sock.getInputStream());
                        byte[] arrLength = new byte[4];
                        in.readFully(arrLength);
                        // The first four bytes are the ASCII decimal length of the whole
                        // broadcast, those four included, so "0100" leaves 96 bytes to read; a
                        // non-numeric prefix throws and is dropped by the catch.
                        byte[] arrRest = new byte[Integer.parseInt(new String(arrLength)) - 4];
                        in.readFully(arrRest);
                        // Kept whole so that received can find an event UID anywhere in the
                        // broadcast text.
                        String sBroadcast = new String(arrLength) + new String(arrRest);
                        String sReply;
                        synchronized (mapReplies) {
                            // the sender user number follows the length, "IB" and the 18 of the service reference
                            LinkedList<String> replies = mapReplies.get(sBroadcast.substring(24, 32));
                            // A sender with no scripted answer left, or never scripted, gets the
                            // fixed answer "0099"; tests that pass fewer answers than they
                            // broadcast rely on this.
                            sReply = (replies == null || replies.isEmpty()) ? "0099" : replies.removeFirst();
                        }
                        // Recorded before the answer is written, so by the time the event can
                        // leave the queue on that answer, received already counts it.
                        listReceived.add(sBroadcast);
                        sock.getOutputStream().write(sReply.getBytes());
                        sock.getOutputStream().flush();
                    } catch (Exception e) {
                        // A failure on one connection while the listener is open is dropped and
                        // the loop keeps accepting; only close ends the thread.
                        if (listener.isClosed()) {
                            return;
                        }
                    }
                }
            }
        };
        // Daemon, so a thread still blocked in accept does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        for (String sQueue : new String[] { C_QUEUE, C_RS_QUEUE }) {
            File fileProps = new File("config/" + sQueue + ".properties");
            // The original bytes are saved before rewriting so stopListener can restore them
            // exactly.
            mapConfig.put(sQueue, Files.readAllBytes(fileProps.toPath()));
            // (?m) makes ^ and $ match at each line, so only the ConsumerPort line is replaced:
            // "ConsumerPort=<any value>" becomes "ConsumerPort=17021". A file without that line is
            // written back unchanged.
            Files.write(fileProps.toPath(), new String(mapConfig.get(sQueue)).replaceAll("(?m)^ConsumerPort=.*$",
                            "ConsumerPort=" + C_LISTENER_PORT).getBytes());
        }
        reloadQueues();
    }

    @AfterClass
    public static void stopListener() throws Exception {
        // The listener is closed first, then each file is restored from mapConfig; the reload
        // makes the queues read their own ports again.
        listener.close();
        for (Map.Entry<String, byte[]> entry : mapConfig.entrySet()) {
            Files.write(new File("config/" + entry.getKey() + ".properties").toPath(), entry.getValue());
        }
        reloadQueues();
    }

    /**
     * Reloads the queue engine (QueuingService), whose queues read their settings anew, and waits
     * until the consolidated queue view lists the test's two queues again.
     */
    private static void reloadQueues() throws Exception {
        // Invokes reloadService on the service initializer for QueuingService, which makes its
        // queues read their settings files again.
        HostTests.serviceInitializer("reloadService", QueuingService.class.getName());
        // Polls for up to 20000 ms; the page lists a submitit entry for each loaded queue, and
        // "\\A" as delimiter reads the whole page as one token.
        HostTests.waitFor("the queues reloaded", 20000, () -> {
            try (Scanner in = new Scanner(new URL("http://127.0.0.1:8080/Utilities/ConsolidatedQueueView").openStream())) {
                String sPage = in.useDelimiter("\\A").next();
                return sPage.contains("submitit('" + C_QUEUE + "')") && sPage.contains("submitit('" + C_RS_QUEUE + "')");
            }
        });
    }

    @Test
    public void aFailingConsumerPutsTheEventInRetryUntilItIsRequeued() throws Exception {
        // "0001" is the answer to the first broadcast and sends the event to Retry; "0000" is left
        // for the broadcast the requeue makes.
        String sUID = broadcast("USR78001", 78000001L, "0001", "0000");
        // Taken after queueing, so the check below brackets NextAttempt between five minutes
        // (300000 ms) after this moment and five minutes after the status was seen.
        long lSent = System.currentTimeMillis();
        Message msg = waitForStatus(sUID, "Retry");
        assertEquals(1, msg.getIntProperty("Tries"));
        // the retry thread takes it five minutes on
        long lNextAttempt = msg.getLongProperty("NextAttempt");
        assertTrue(lNextAttempt >= lSent + 300000L && lNextAttempt <= System.currentTimeMillis() + 300000L);
        // TRXNSTATUS is "1" after the failed answer and "0" once the requeued broadcast gets
        // "0000".
        assertEquals("1", HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE EVENTUID = ?", sUID));

        // Requeue makes the job try again at once instead of after five minutes; received counts 2
        // because the failed first broadcast is in listReceived too.
        queueBrowser(QueueBrowserAction.C_REQUEUE_EVENTS, sUID);
        waitForGone(sUID);
        assertEquals(2, received(sUID));
        assertEquals("0", HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE EVENTUID = ?", sUID));
    }

    @Test
    public void aPendingRemoteEventEndsWhenTheConsumerReportsItsOutcome() throws Exception {
        // The answer "0016" sends the event to Pending Remote, with its next attempt at least an
        // hour (3600000 ms) after queueing.
        String sUID = broadcast("USR78002", 78000002L, "0016");
        long lSent = System.currentTimeMillis();
        Message msg = waitForStatus(sUID, "Pending Remote");
        assertTrue(msg.getLongProperty("NextAttempt") >= lSent + 3600000L);

        // the consumer reports the outcome later, through the status update bean
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate");
        ICSEventStatusUpdateHome home = (ICSEventStatusUpdateHome) PortableRemoteObject.narrow(ref, ICSEventStatusUpdateHome.class);
        // Reports outcome 0 for the event through the status update bean, which returns 0 and
        // takes the event off the queue.
        assertEquals(0, home.create().updateEvent(sUID, 0));
        waitForGone(sUID);
        assertEquals("0", HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE EVENTUID = ?", sUID));
    }

    @Test
    public void aSendUserHoldDelaysTheSendersEventsUntilItEnds() throws Exception {
        // The first answer holds this sender for 4 s and the first event goes to Retry. The
        // scripted "0000" stays queued for whichever broadcast of this sender comes next, which is
        // the second event once the hold ends.
        String sFirst = broadcast("USR78003", 78000003L, sendUserHold(4000), "0000");
        waitForStatus(sFirst, "Retry");
        // No answer is scripted; the hold puts this event in Retry with one try before it is ever
        // sent to the listener.
        String sSecond = broadcast("USR78003", 78000003L);
        Message msg = waitForStatus(sSecond, "Retry");
        assertEquals(1, msg.getIntProperty("Tries"));
        assertEquals("the held sender's event is not broadcast", 0, received(sSecond));

        // Waits out the 4 s hold before requeueing the second event. The first event is deleted at
        // the end so it is not retried into a later test.
        Thread.sleep(4000);
        queueBrowser(QueueBrowserAction.C_REQUEUE_EVENTS, sSecond);
        waitForGone(sSecond);
        assertEquals(1, received(sSecond));
        queueBrowser(QueueBrowserAction.C_DELETE_EVENTS, sFirst);
    }

    @Test
    public void aSendUserHoldStillDelaysTheSenderWhenTheReceiversHoldHasEnded() throws Exception {
        // the receiver's address, of user A0079017 (node 79, catalog 0079)
        MailboxTestUsers.createCatalog("0079", 79, 0);
        MailboxTestUsers.createAddress(79000017L, 79000017L, "RCVR79", "ZZ", null);
        // the receiver is held for a second, the sender for a minute
        String sReceiverHeld = broadcastTo(C_JNDI, "RCVR79:ZZ", "USR78007", 78000007L, "TR0102" + sendUserHold(1000).substring(6));
        waitForStatus(sReceiverHeld, "Retry");
        // A second sender, 78000008, held for 60 s, so its hold outlasts the test.
        String sSenderHeld = broadcast("USR78008", 78000008L, sendUserHold(60000));
        waitForStatus(sSenderHeld, "Retry");
        // 1.5 s passes the receiver's 1 s hold, so only the sender's hold can still keep the third
        // event from the listener.
        Thread.sleep(1500);
        String sUID = broadcastTo(C_JNDI, "RCVR79:ZZ", "USR78008", 78000008L, "0000");
        waitForStatus(sUID, "Retry");
        assertEquals("the held sender's event is not broadcast", 0, received(sUID));
        // All three are deleted so none is retried while a later test runs.
        queueBrowser(QueueBrowserAction.C_DELETE_EVENTS, sReceiverHeld, sSenderHeld, sUID);
    }

    @Test
    public void aUserDelayEndsWhenTheDelayFlushRuns() throws Exception {
        // no later event of the sender ends the delay, so it stays listed until the flush takes it
        String sUID = broadcast("USR78006", 78000006L, sendUserHold(2000));
        waitForStatus(sUID, "Retry");
        // The servlet lists a held sender's number in bold while its delay stands.
        assertTrue(userLevelDelays().contains("<B>USR78006</B>"));
        Thread.sleep(2000);
        // a run of the program's own DelayFlushTimer (QueuingService starts one that runs each minute)
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // DelayFlushTimer is loaded through the class loader of the ServiceInitializerMBean, so
        // its run acts on the program's own classes and their state rather than on classes loaded
        // by the test.
        ClassLoader loader = mbs.getClassLoaderFor(new ObjectName(mbs.getDefaultDomain() + ":Name=ServiceInitializerMBean"));
        TimerTask flush = (TimerTask) loader.loadClass(DelayFlushTimer.class.getName()).getDeclaredConstructor().newInstance();
        // This instance is never scheduled; cancel is called before it runs, and run is then
        // called directly once.
        flush.cancel();
        flush.run();
        assertFalse(userLevelDelays().contains("<B>USR78006</B>"));
        queueBrowser(QueueBrowserAction.C_DELETE_EVENTS, sUID);
    }

    @Test
    public void aPausedQueueKeepsItsEventsForSuspendDeleteAndRequeue() throws Exception {
        File fileProps = new File("config/" + C_QUEUE + ".properties");
        // The file's bytes are written back in the finally block, after the queue has been enabled
        // again.
        byte[] arrProps = Files.readAllBytes(fileProps.toPath());
        try {
            queueBrowser(QueueBrowserAction.C_SUSPEND_QUEUE);
            // SUSPEND_QUEUE and QUERY_QUEUE_STATE answer with an action object; a false queue
            // state means paused.
            assertFalse(queueBrowser(QueueBrowserAction.C_QUERY_QUEUE_STATE).getQueueState());
            // the paused consumer thread takes none of the events, the oldest included: each waits
            // on the queue for the support actions
            String sKept = broadcast("USR78004", 78000004L);
            String sDropped = broadcast("USR78004", 78000004L);
            // All three events are from one sender, so answers go out in order: sHeld gets the
            // first "0000" and the requeued sKept the second. Waiting for sHeld to reach Pending
            // also means the two events queued before it are on the queue.
            String sHeld = broadcast("USR78004", 78000004L, "0000", "0000");
            waitForStatus(sHeld, "Pending");
            // BROWSE_EVENTS answers with the UIDs of the events on the queue.
            assertTrue(queueBrowser(QueueBrowserAction.C_BROWSE_EVENTS).getEventIDs().containsAll(Arrays.asList(sKept, sDropped, sHeld)));
            queueBrowser(QueueBrowserAction.C_SUSPEND_EVENTS, sKept);
            waitForStatus(sKept, "Suspended");
            queueBrowser(QueueBrowserAction.C_DELETE_EVENTS, sDropped);
            waitForGone(sDropped);
            assertEquals("nothing is broadcast while the queue is paused", 0, received(sHeld) + received(sKept));

            queueBrowser(QueueBrowserAction.C_ENABLE_QUEUE);
            assertTrue(queueBrowser(QueueBrowserAction.C_QUERY_QUEUE_STATE).getQueueState());
            // Once the queue is enabled the consumer takes sHeld, but a suspended event waits for
            // an explicit requeue.
            waitForGone(sHeld);
            assertNotNull("a suspended event stays", browse(sKept));
            assertEquals(0, received(sKept));
            queueBrowser(QueueBrowserAction.C_REQUEUE_EVENTS, sKept);
            waitForGone(sKept);
            assertEquals(1, received(sKept));
            assertEquals(0, received(sDropped));
        } finally {
            // Enabled again even when an assertion fails, so other tests do not find the queue
            // paused.
            queueBrowser(QueueBrowserAction.C_ENABLE_QUEUE);
            Files.write(fileProps.toPath(), arrProps);
        }
    }

    @Test
    public void theRemoteServiceJobCompletesWhatItsConsumerTakesAndRetriesWhatItFails() throws Exception {
        // Answers are consumed in broadcast order for the one sender, so sFailed gets "0001" and
        // goes to Retry with one try, and sTaken gets "0000".
        String sFailed = broadcastTo(C_RS_JNDI, "USR78005", 78000005L, "0001");
        String sTaken = broadcastTo(C_RS_JNDI, "USR78005", 78000005L, "0000");
        assertEquals(1, HostTests.waitForStatus(C_RS_JNDI, sFailed, "Retry").getIntProperty("Tries"));
        HostTests.waitFor("the taken event off the queue", 15000, () -> HostTests.browse(C_RS_JNDI, sTaken) == null);
        assertEquals(1, received(sTaken));
        assertEquals("0", HostTests.query("SELECT TRXNSTATUS FROM IBHIST WHERE EVENTUID = ?", sTaken));
        // The queue is named here because the one-queue overload acts only on C_QUEUE.
        queueBrowser(C_RS_QUEUE, QueueBrowserAction.C_DELETE_EVENTS, sFailed);
    }

    @Test
    public void theMonitorAlertsWhenTheQueueHoldsTheThresholdOfNonHoldEvents() throws Exception {
        File fileProps = new File("config/" + C_MON_QUEUE + ".properties");
        // Settings of the monitor's own queue: no consumer threads, and an alert threshold of 3
        // events within a 3600000 ms window.
        Files.write(fileProps.toPath(), ("QueueName=" + C_MON_QUEUE + "\nJNDIPath=" + C_MON_JNDI
                        + "\nQueueEventJobClass=com.selravia.ics.j2ee.threadmanagement.ImageForwardQueueEventJob"
                        + "\nQueueThreads=0\nConnectionFactory=javax.jms.QueueConnectionFactory\nStatus=ENABLED"
                        + "\nQueueAlertWindow=3600000\nQueueAlertThreshold=3\n").getBytes());
        // the queue's dispatcher (no thread of it takes pending events) and a monitor of it, run here at once
        QueueEventDispatcher dispatcher = new QueueEventDispatcher(C_MON_QUEUE);
        // Built with a 3600000 ms period, but logOfRun calls run directly, so each check happens
        // at once.
        QueueMoniter monitor = new QueueMoniter(dispatcher, 3600000L);
        try {
            for (int i = 0; i < 2; i++) {
                ConcreteBaseQueueEvent hold = new ConcreteBaseQueueEvent("hold");
                // Status 5 marks the hold events, which the monitor does not count: two hold and
                // two pending events make 2, under the threshold of 3; the third pending event
                // below reaches it.
                hold.setStatus((byte) 5);
                QueueManager.startEvent(C_MON_JNDI, hold, (byte) 5);
                QueueManager.startEvent(C_MON_JNDI, new ConcreteBaseQueueEvent("pending"));
            }
            String sAlert = "Detected 3 or more items on " + C_MON_QUEUE + " queue.";
            assertFalse("two non-hold events are under the threshold", logOfRun(monitor).contains(sAlert));
            QueueManager.startEvent(C_MON_JNDI, new ConcreteBaseQueueEvent("pending"));
            assertTrue(logOfRun(monitor).contains(sAlert));
        } finally {
            // The monitor is cancelled before the dispatcher is shut down, then the settings file
            // is deleted so no later load finds it.
            monitor.cancel();
            dispatcher.shutdown();
            fileProps.delete();
        }
    }

    /** @return what the program's log gained while the monitor ran */
    private static String logOfRun(QueueMoniter monitor) throws Exception {
        // Marks the log position, runs the monitor on this thread, and returns the log text
        // written after the mark.
        long lMark = CommandSupport.icsLogMark();
        monitor.run();
        // the program's log is written behind its callers: what the run logged is in once a later record is
        String sEnd = "monitor ran " + System.nanoTime();
        // A marker unique to this run, using nanoTime; awaitLog waits until it appears, so the
        // monitor's own records, written earlier, are in the returned text.
        ICSLogger.info(sEnd);
        return CommandSupport.awaitLog(lMark, sEnd, 5);
    }

    /** @return the consumer's answer that holds the sender for the delay */
    private static String sendUserHold(long lDelay) {
        // "TR0101", the delay as ten zero-padded digits, then "SENDER BUSY", padded with spaces to
        // 1024 characters: 4000 gives "TR01010000004000SENDER BUSY" (27 characters) followed by
        // 997 spaces.
        String sHold = "TR0101" + String.format("%010d", lDelay) + "SENDER BUSY";
        char[] arrPad = new char[1024 - sHold.length()];
        Arrays.fill(arrPad, ' ');
        return sHold + new String(arrPad);
    }

    /** @return the queue's page of the UserLevelDelayBrowserServlet */
    private static String userLevelDelays() throws Exception {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8080/Utilities/UserLevelDelayBrowserServlet?QUEUE=" + C_QUEUE).openStream())) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Queues an image broadcast of a new interchange of the user, which the listener will answer with the replies. */
    private static String broadcast(String sUserNo, long lUserNo, String... arrReplies) throws Exception {
        return broadcastTo(C_JNDI, sUserNo, lUserNo, arrReplies);
    }

    private static String broadcastTo(String sJndi, String sUserNo, long lUserNo, String... arrReplies) throws Exception {
        // Receiver used unless a test names one.
        return broadcastTo(sJndi, "RCVR78ZZ", sUserNo, lUserNo, arrReplies);
    }

    private static String broadcastTo(String sJndi, String sReceiver, String sUserNo, long lUserNo, String... arrReplies) throws Exception {
        // The answers are appended before the event is queued, so the listener finds them when the
        // job sends; the lock is the one the listener thread takes.
        synchronized (mapReplies) {
            LinkedList<String> replies = mapReplies.get(sUserNo);
            if (replies == null) {
                replies = new LinkedList<String>();
                mapReplies.put(sUserNo, replies);
            }
            replies.addAll(Arrays.asList(arrReplies));
        }
        ICSUserSession session = new ICSUserSession(sUserNo, "", lUserNo * 10, ".", ".", 'U', lUserNo);
        // A value from nanoTime kept under 100000000, so it has at most eight digits and differs
        // between broadcasts.
        session.setILog(System.nanoTime() % 100000000L);
        ICSUserSessionData data = new ICSUserSessionData();
        data.setUserSession(session);
        data.setSender("SNDR78ZZ");
        data.setReceiver(sReceiver);
        data.setPosition(1);
        ImageForwardQueueEvent event = new ImageForwardQueueEvent(data);
        QueueManager.startEvent(sJndi, event);
        // The UID is how the tests find the event on the queue, in IBHIST and in listReceived.
        return event.getEventUID();
    }

    /** @return how many times the listener was sent the event */
    private static int received(String sUID) {
        int nCount = 0;
        // Iterating a synchronizedList needs its lock held by hand, since the listener thread may
        // add while this loop runs.
        synchronized (listReceived) {
            for (String s : listReceived) {
                if (s.contains(sUID)) {
                    nCount++;
                }
            }
        }
        return nCount;
    }

    private static Message browse(String sUID) throws Exception {
        return HostTests.browse(C_JNDI, sUID);
    }

    private static Message waitForStatus(String sUID, String sStatus) throws Exception {
        return HostTests.waitForStatus(C_JNDI, sUID, sStatus);
    }

    private static void waitForGone(final String sUID) throws Exception {
        // Polls up to 15000 ms; the assertion after the wait repeats the check so the failure is
        // reported here.
        HostTests.waitFor("event " + sUID + " off the queue", 15000, () -> browse(sUID) == null);
        assertNull(browse(sUID));
    }

    /** Sends an action for the queue (and the events) to the QueueBrowserService; returns its answer, if it gives one. */
    private static QueueBrowserAction queueBrowser(char chAction, String... arrUIDs) throws Exception {
        return queueBrowser(C_QUEUE, chAction, arrUIDs);
    }

    private static QueueBrowserAction queueBrowser(String sQueue, char chAction, String... arrUIDs) throws Exception {
        QueueBrowserAction action = new QueueBrowserAction();
        action.setAction(chAction);
        action.setQueueName(sQueue);
        action.setEventIDs(new ArrayList<String>(Arrays.asList(arrUIDs)));
        // The action is sent as one serialized object. The four actions listed below answer with
        // an action object; for the others the connection is read until the service closes it, so
        // the action has finished when this returns.
        try (Socket sock = new Socket("127.0.0.1", C_QUEUE_BROWSER_PORT)) {
            ObjectOutputStream os = new ObjectOutputStream(sock.getOutputStream());
            os.writeObject(action);
            os.flush();
            InputStream in = sock.getInputStream();
            if (chAction == QueueBrowserAction.C_SUSPEND_QUEUE || chAction == QueueBrowserAction.C_ENABLE_QUEUE
                            || chAction == QueueBrowserAction.C_QUERY_QUEUE_STATE || chAction == QueueBrowserAction.C_BROWSE_EVENTS) {
                return (QueueBrowserAction) new ObjectInputStream(in).readObject();
            }
            // the service closes the connection when it is done
            while (in.read() != -1) {
            }
            return null;
        }
    }
}
