package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;

/**
 * An interchange sent through SendServlet and mailboxed by the send queue is fetched by the
 * support servlet (ICSServiceSupportServlet) by its sender's user number, ILOG and position, its
 * image broadcast is re-queued (ImageBroadcastBrowserServlet), and it is received by the receiver
 * through ReceiveServlet, which shows its RLOG and its data.
 */
public class ReceiveServletsTest {

    private static long lILog;

    @BeforeClass
    public static void sendAnInterchange() throws Exception {
        WebTestSupport.start();
        lILog = WebTestSupport.sendAndAwait(WebTestSupport.interchange("WR0001"));
    }

    @Test
    public void theSupportServletGivesTheInterchangeAndRefusesAMissingILog() throws Exception {
        String sPage = WebTestSupport.get("ICSServiceSupportServlet?ACTION=GETINTERCHANGE&USERNUM=" + WebTestSupport.C_SENDER_NO
                        + "&LOGNUM=" + lILog + "&ICPOS=1&COPYNO=0").replace("\r\n", "\n");
        assertTrue(sPage, sPage.startsWith("200\n1\n") && sPage.contains(WebTestSupport.interchange("WR0001")));
        sPage = WebTestSupport.get("ICSServiceSupportServlet?ACTION=GETINTERCHANGE&USERNUM=" + WebTestSupport.C_SENDER_NO
                        + "&ICPOS=1&COPYNO=0").replace("\r\n", "\n");
        assertTrue(sPage, sPage.contains("0\nMissing request parameter: LOGNUM"));
    }

    @Test
    public void itsImageBroadcastIsRequeuedAndAnUnknownOneRefused() throws Exception {
        HostTests.update("INSERT INTO IBHIST (USERNO, LOGNO, ICPOSITION, COPYNO, MBXEVENTQUEUE, TRXNSTATUS, EVENTUID) "
                        + "VALUES (?, ?, 1, 0, 'WEBIB', 1, ?)", WebTestSupport.C_SENDER_NO, lILog, "WEBIB" + lILog);
        String sPage = WebTestSupport.post("ImageBroadcastBrowserServlet", "UserNumber", WebTestSupport.C_SENDER.substring(1),
                        "LogNo", "" + lILog, "ICPos", "1", "CopyNo", "0", "MbxEventQueue", "WEBIB");
        assertTrue(sPage, sPage.contains("Re-queue successfully initiated."));
        sPage = WebTestSupport.post("ImageBroadcastBrowserServlet", "UserNumber", WebTestSupport.C_SENDER, "LogNo", "" + lILog,
                        "ICPos", "2", "CopyNo", "0", "MbxEventQueue", "WEBIB");
        assertTrue(sPage, sPage.contains("Unabled to locate the image based on the specified information."));
    }

    @Test
    public void theReceiverReceivesItAndAWrongPasswordIsRefused() throws Exception {
        String sPage = WebTestSupport.post("ReceiveServlet", "Option", "4", "User Number", WebTestSupport.C_RECEIVER,
                        "Password", "wrong");
        assertTrue(sPage, sPage.contains("Exception occured:") && !sPage.contains("RLOG:"));
        sPage = WebTestSupport.post("ReceiveServlet", "Option", "1", "User Number", WebTestSupport.C_RECEIVER,
                        "Password", WebTestSupport.C_RECEIVER_PWD, "BILLABLE", "ON");
        assertTrue(sPage, sPage.contains("<br>RLOG: ") && sPage.contains("Received 1 interchanges."));
        assertTrue(sPage, sPage.contains("UNB+UNOA:1+" + WebTestSupport.C_SENDER_ADDR + ":ZZ+" + WebTestSupport.C_RECEIVER_ADDR));
    }
}
