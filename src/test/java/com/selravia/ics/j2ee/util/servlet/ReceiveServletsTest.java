/*
 * Checks the web servlets against one interchange that is sent and awaited once for the whole
 * class. Its ILOG is kept in a static field and used by every test. Each test posts or gets a
 * servlet page and checks the page text: the support servlet's fetch, the image-broadcast
 * re-queue, the escaping of a bad log number, and a receive through ReceiveServlet.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;

/**
 * An interchange sent through SendServlet and mailboxed by the send queue is fetched by the
 * support servlet (ICSServiceSupportServlet) by its sender's user number, ILOG and position, its
 * image broadcast is re-queued (ImageBroadcastBrowserServlet), and it is received by the receiver
 * through ReceiveServlet, which shows its RLOG and its data.
 */
public class ReceiveServletsTest {

    /**
     * Built once, so the sent interchange and the text the pages must contain are the same string.
     */
    private static final String C_INTERCHANGE = MailboxTestUsers.interchange(WebTestSupport.SENDER, WebTestSupport.RECEIVER, "WR0001");

    /**
     * Set in sendAnInterchange and read by each test; the tests only work after that setup has
     * run.
     */
    private static long lILog;

    @BeforeClass
    public static void sendAnInterchange() throws Exception {
        WebTestSupport.start();
        lILog = WebTestSupport.sendAndAwait(C_INTERCHANGE);
    }

    @Test
    public void theSupportServletGivesTheInterchangeAndRefusesAMissingILog() throws Exception {
        // CRLF is turned into "\n" so the line checks hold whichever line ending the servlet
        // writes.
        String sPage = WebTestSupport.get("ICSServiceSupportServlet?ACTION=GETINTERCHANGE&USERNUM="
                        + WebTestSupport.SENDER.getInternalUserNumber() + "&LOGNUM=" + lILog + "&ICPOS=1&COPYNO=0").replace("\r\n", "\n");
        assertTrue(sPage, sPage.startsWith("200\n1\n") && sPage.contains(C_INTERCHANGE));
        // The same request without LOGNUM must be refused with that parameter named.
        sPage = WebTestSupport.get("ICSServiceSupportServlet?ACTION=GETINTERCHANGE&USERNUM="
                        + WebTestSupport.SENDER.getInternalUserNumber() + "&ICPOS=1&COPYNO=0").replace("\r\n", "\n");
        assertTrue(sPage, sPage.contains("0\nMissing request parameter: LOGNUM"));
    }

    @Test
    public void itsImageBroadcastIsRequeuedAndAnUnknownOneRefused() throws Exception {
        // Inserts an IBHIST row for position 1, copy 0 of the sent interchange on queue WEBIB, so
        // the servlet has an image to re-queue; lILog in EVENTUID keeps the value distinct for
        // each send.
        HostTests.update("INSERT INTO IBHIST (USERNO, LOGNO, ICPOSITION, COPYNO, MBXEVENTQUEUE, TRXNSTATUS, EVENTUID) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?)", WebTestSupport.SENDER.getInternalUserNumber(), lILog, 1, 0, "WEBIB", 1,
                        "WEBIB" + lILog);
        // UserNumber is posted without its first character here and in full in the next request.
        String sPage = WebTestSupport.post("ImageBroadcastBrowserServlet", "UserNumber", WebTestSupport.SENDER.sUserNumber.substring(1),
                        "LogNo", "" + lILog, "ICPos", "1", "CopyNo", "0", "MbxEventQueue", "WEBIB");
        assertTrue(sPage, sPage.contains("Re-queue successfully initiated."));
        // No IBHIST row exists for position 2, so this re-queue must be refused.
        sPage = WebTestSupport.post("ImageBroadcastBrowserServlet", "UserNumber", WebTestSupport.SENDER.sUserNumber, "LogNo", "" + lILog,
                        "ICPos", "2", "CopyNo", "0", "MbxEventQueue", "WEBIB");
        assertTrue(sPage, sPage.contains("Unabled to locate the image based on the specified information."));
    }

    @Test
    public void aNonNumericLogNumberIsShownEscaped() throws Exception {
        // A LogNo of "1<2" is not a number; the page must show it only as "1&lt;2", never as raw
        // markup.
        String sPage = WebTestSupport.post("ImageBroadcastBrowserServlet", "UserNumber", WebTestSupport.SENDER.sUserNumber, "LogNo", "1<2",
                        "ICPos", "1", "CopyNo", "0", "MbxEventQueue", "WEBIB");
        assertTrue(sPage, sPage.contains("1&lt;2") && !sPage.contains("1<2"));
    }

    @Test
    public void theReceiverReceivesItAndAWrongPasswordIsRefused() throws Exception {
        // A wrong password must give an exception message and no RLOG, so nothing is received.
        String sPage = WebTestSupport.post("ReceiveServlet", "Option", "4", "User Number", WebTestSupport.RECEIVER.sUserNumber,
                        "Password", "wrong");
        assertTrue(sPage, sPage.contains("Exception occured:") && !sPage.contains("RLOG:"));
        // The correct password with BILLABLE ON must receive the one interchange and show its
        // RLOG, its count and its UNB header with the ZZ qualifier.
        sPage = WebTestSupport.post("ReceiveServlet", "Option", "1", "User Number", WebTestSupport.RECEIVER.sUserNumber,
                        "Password", WebTestSupport.RECEIVER.sPassword, "BILLABLE", "ON");
        assertTrue(sPage, sPage.contains("<br>RLOG: ") && sPage.contains("Received 1 interchanges."));
        assertTrue(sPage, sPage.contains("UNB+UNOA:1+" + WebTestSupport.SENDER.sAddress + ":ZZ+" + WebTestSupport.RECEIVER.sAddress));
    }
}
