/*
 * Tests the queue servlets against a queue the test creates itself. Setup saves or creates the
 * custom queue list, creates WEBTEST-QUEUE through CreateQueueServlet, and puts two suspended
 * image forward events straight onto its JMS queue. The tests then read those events through the
 * browsing pages, the consolidated view, the edit form and the user level delay page. Teardown
 * deletes the queue and restores the list file exactly as it was. arrEventUIDs and barrList carry
 * state from setup to the tests and the teardown.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdateHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.threadmanagement.ImageForwardQueueEvent;

/**
 * The queue pages on a queue of the test's own making: CreateQueueServlet creates it (paused, on
 * the JMS queue WebTestQueue) and the JMX cache is reloaded; two image broadcast events of the
 * sender, put on its JMS queue as the queue engine parks them, are shown by each browsing page;
 * a user level delay set through ICSEventStatusUpdate is listed; the queue is deleted at the end.
 * The consolidated view has a row for every configured queue, and the edit form shows each one's
 * alert window in milliseconds.
 */
public class QueueServletsTest {

    /**
     * Because the queue is created and deleted here, the test never touches a configured queue's
     * events.
     */
    private static final String C_QUEUE = "WEBTEST-QUEUE";
    private static final File C_LIST = new File("config/EEE-CUSTOM-QUEUES.properties");
    /**
     * The list file's bytes as they were before the test. It stays null when the file did not
     * exist, so teardown knows to delete the file instead.
     */
    private static byte[] barrList = null;
    /**
     * The UIDs of the two events put on the queue in setup. The browsing tests look for them.
     */
    private static String[] arrEventUIDs = new String[2];

    /**
     * The queue form as CreateQueueServlet shows it, with the action and the queue's name.
     */
    private static String[] form(String sAction, String sValue, String sQueue) {
        // sAction and sValue give the button pair, for example ("Create", "Create"), ("Delete",
        // "Delete") or ("Create", "UPDATE"). The queue is created PAUSED so the engine leaves the
        // events on it. ALERTWINDOW is 60000 so the test queue also passes the alert window check.
        return new String[] { sAction, sValue, "QUEUENAME", sQueue, "QUEUEDESC", "web test", "QUEUETYPE", "IB",
                        "QUEUEEVENT", "", "QUEUEDESTHOST", "127.0.0.1", "QUEUEDESTPORT", "0", "QUEUEDESTPRINCIPAL", "",
                        "QUEUEDESTCRED", "", "QUEUESTATUS", "PAUSED", "MAXRETRIES", "0",
                        "QUEUEJNDIPATH", "com.selravia.ics.j2ee.queues.WebTestQueue",
                        "QUEUEEVENTJOBCLASS", "com.selravia.ics.j2ee.threadmanagement.ImageForwardQueueEventJob",
                        "CONCURRENCY", "1", "ALERTTHRESHOLD", "1000", "ALERTWINDOW", "60000", "LOGINTERACTION", "N",
                        "CONNFACT", "javax.jms.QueueConnectionFactory",
                        "java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory", "java.naming.factory.url.pkgs", "" };
    }

    @BeforeClass
    public static void createQueue() throws Exception {
        WebTestSupport.start();
        // Creating an empty file when none exists lets the create, and configuredQueues, work on
        // it. Teardown then removes it again.
        if (C_LIST.exists()) {
            barrList = Files.readAllBytes(C_LIST.toPath());
        } else {
            C_LIST.createNewFile();
        }
        String sPage = WebTestSupport.post("CreateQueueServlet", form("Create", "Create", C_QUEUE));
        // The reload message confirms that the queue engine has picked up the new queue before
        // events are put on it.
        assertTrue(sPage, sPage.contains("The JMX cache was reloaded across the cluster."));

        InitialContext ctx = new InitialContext();
        QueueConnection qcon = ((QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory")).createQueueConnection();
        try {
            QueueSession qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) ctx.lookup("com.selravia.ics.j2ee.queues.WebTestQueue");
            // The two events get session numbers 7100 and 7101 and ILogs 7200 and 7201. The
            // browser test looks for 7201.
            for (int i = 0; i < arrEventUIDs.length; i++) {
                ICSUserSessionData data = new ICSUserSessionData();
                ICSUserSession session = new ICSUserSession(WebTestSupport.SENDER.sUserNumber, WebTestSupport.SENDER.sPassword,
                                7100 + i, "", "", 'U', WebTestSupport.SENDER.getInternalUserNumber());
                session.setILog(7200 + i);
                data.setUserSession(session);
                ImageForwardQueueEvent event = new ImageForwardQueueEvent(data);
                arrEventUIDs[i] = event.getEventUID();
                ObjectMessage omsg = qsession.createObjectMessage(event);
                // The EventUID and Status properties match how the queue engine parks events, so
                // the pages read them as parked events.
                omsg.setStringProperty("EventUID", event.getEventUID());
                omsg.setStringProperty("Status", "Suspended");
                qsession.createSender(queue).send(omsg);
            }
        } finally {
            // Closing the connection also closes the session and the senders created for each
            // message.
            qcon.close();
        }
    }

    @AfterClass
    public static void deleteQueue() throws Exception {
        try {
            // The delete must remove the queue from the list file and drop its row from the
            // consolidated view.
            String sPage = WebTestSupport.post("CreateQueueServlet", form("Delete", "Delete", C_QUEUE));
            assertTrue(sPage, sPage.contains("The JMX cache was reloaded"));
            assertFalse(new String(Files.readAllBytes(C_LIST.toPath())).contains(C_QUEUE));
            // the deleted queue's dispatcher is gone from the queue engine too
            String sView = WebTestSupport.get("ConsolidatedQueueView");
            assertFalse(sView, sView.contains("submitit('" + C_QUEUE + "')"));
        } finally {
            // This runs even when the delete fails, so the list file always ends as it was before
            // the test.
            if (barrList != null) {
                Files.write(C_LIST.toPath(), barrList);
            } else {
                C_LIST.delete();
            }
            // Deleted regardless, so no properties file for the test queue is left in config.
            new File("config/" + C_QUEUE + ".properties").delete();
        }
    }

    @Test
    public void theQueueBrowserShowsTheEventsAndCountsThem() throws Exception {
        String sPage = WebTestSupport.post("QueueBrowserServlet", "QUEUE", C_QUEUE);
        // Both events are on the paused queue, so the count is exactly 2.
        assertTrue(sPage, sPage.contains("Total Events in Queue: <B>2</B>"));
        assertTrue(sPage, sPage.contains(arrEventUIDs[0]) && sPage.contains(arrEventUIDs[1]) && sPage.contains("7201"));
        // The Event Count button asks for the persisted total rather than the browsed list.
        sPage = WebTestSupport.post("QueueBrowserServlet", "QUEUE", C_QUEUE, "TTLEVENTS", "Event Count");
        assertTrue(sPage, sPage.contains("Total persisted events: <B>2</B>"));
    }

    @Test
    public void thePagedAndClusterBrowsersShowTheEvents() throws Exception {
        String sPage = WebTestSupport.post("PagedQueueBrowserServlet", "QUEUE", C_QUEUE);
        assertTrue(sPage, sPage.contains(arrEventUIDs[0]) && sPage.contains(arrEventUIDs[1]));
        sPage = WebTestSupport.post("ClusterQueueBrowserServlet", "QUEUE", C_QUEUE);
        assertTrue(sPage, sPage.contains(arrEventUIDs[0]) && sPage.contains(arrEventUIDs[1]));
    }

    @Test
    public void theConsolidatedViewCountsTheQueuesItems() throws Exception {
        String sPage = WebTestSupport.get("ConsolidatedQueueView");
        // the queue's row: its name, its item count (from the JMS server's runtime MBeans) and its status
        String sRow = sPage.substring(sPage.indexOf(C_QUEUE + "</b>"));
        sRow = sRow.substring(0, sRow.indexOf("</tr>")).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        assertEquals(sPage, C_QUEUE + " 2 Paused ", sRow);
        // every configured queue has its row
        List<String> listMissing = new ArrayList<String>();
        for (String sQueue : configuredQueues()) {
            if (!sPage.contains("submitit('" + sQueue + "')")) {
                listMissing.add(sQueue);
            }
        }
        assertEquals("[]", listMissing.toString());
    }

    @Test
    public void theEditFormShowsTheQueuesSettingsAndAnUpdateOutsideTheConfigIsRefused() throws Exception {
        String sPage = WebTestSupport.get("CreateQueueServlet?Edit=true&QUEUE=" + C_QUEUE);
        assertTrue(sPage, sPage.contains("com.selravia.ics.j2ee.queues.WebTestQueue"));
        // A name containing "../" is refused, so an update cannot name a file outside the config
        // directory.
        sPage = WebTestSupport.post("CreateQueueServlet", form("Create", "UPDATE", "../" + C_QUEUE));
        assertTrue(sPage, sPage.contains("Invalid queue name"));
        // each configured queue's alert window, in milliseconds, is at least the minute that the monitor reports it in
        List<String> listShort = new ArrayList<String>();
        for (String sQueue : configuredQueues()) {
            Matcher matcher = Pattern.compile("NAME=\"ALERTWINDOW\" SIZE=\"35\" VALUE=\"(\\d*)\"")
                            .matcher(WebTestSupport.get("CreateQueueServlet?Edit=true&QUEUE=" + sQueue));
            // A missing field, an empty value or anything under 60000 counts as short. For
            // example, a window of 30000 would list that queue.
            if (!matcher.find() || matcher.group(1).isEmpty() || Long.parseLong(matcher.group(1)) < 60000L) {
                listShort.add(sQueue);
            }
        }
        assertEquals("[]", listShort.toString());
    }

    /**
     * @return the queues that the queue engine loads (EEE-CUSTOM-QUEUES.properties)
     */
    private static Set<String> configuredQueues() throws Exception {
        // Each key of the list file is a queue name, so the property names are the configured
        // queues.
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(C_LIST.toPath())) {
            props.load(in);
        }
        return props.stringPropertyNames();
    }

    @Test
    public void aUserLevelDelayIsListed() throws Exception {
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate");
        ICSEventStatusUpdate update = ((ICSEventStatusUpdateHome) PortableRemoteObject.narrow(ref,
                        ICSEventStatusUpdateHome.class)).create();
        // The delay is set on the first event created in setup.
        update.updateEvent(arrEventUIDs[0], 101, "", 600000L, true);
        // the bean hands the update to the queue browser service of each server, which sets the delay
        HostTests.waitFor("the sender's delay listed", 10000L, () -> WebTestSupport.get("UserLevelDelayBrowserServlet?QUEUE=" + C_QUEUE)
                        .contains("<B>" + WebTestSupport.SENDER.sUserNumber + "</B>"));
    }
}
