package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CSR receive pages of ReceiveControllerServlet, in one browser session: the receive page
 * takes the user, the mailbox list page (MBListTag) lists the interchange sent to the user, and a
 * receive with automatic commit shows it with its RLOG; a wrong password is refused.
 */
public class CSRReceiveTest {

    @BeforeClass
    public static void sendAnInterchange() throws Exception {
        WebTestSupport.start();
        WebTestSupport.sendAndAwait(WebTestSupport.interchange("WC0001", WebTestSupport.C_CSR_RECEIVER_ADDR));
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void endTheSession() {
        CookieHandler.setDefault(null);
    }

    @Test
    public void theMailboxIsListedAndReceived() throws Exception {
        String sPage = WebTestSupport.get("ReceiveControllerServlet");
        assertTrue(sPage, sPage.contains("<INPUT TYPE=\"CHECKBOX\" NAME=\"rcvoptAll\" checked>"));
        sPage = WebTestSupport.post("ReceiveControllerServlet", "pageBean", "RcvBean", "userID", WebTestSupport.C_CSR_RECEIVER,
                        "userPassword", WebTestSupport.C_CSR_RECEIVER_PWD, "rcvoptAll", "on", "autoCommit", "on",
                        "performMBList", "Mailbox List");
        assertTrue(sPage, sPage.contains("<b>Mailbox List Item: 1</b>") && !sPage.contains("Mailbox List Item: 2")
                        && sPage.contains("SenderAddress: " + WebTestSupport.C_SENDER_ADDR));

        sPage = WebTestSupport.post("ReceiveControllerServlet", "pageBean", "RcvBean", "userID", WebTestSupport.C_CSR_RECEIVER,
                        "userPassword", "wrong", "rcvoptAll", "on", "autoCommit", "on", "performReceive", "Receive");
        assertTrue(sPage, sPage.contains("The following exception occurred trying to process this receive"));
        sPage = WebTestSupport.post("ReceiveControllerServlet", "pageBean", "RcvBean", "userID", WebTestSupport.C_CSR_RECEIVER,
                        "userPassword", WebTestSupport.C_CSR_RECEIVER_PWD, "rcvoptAll", "on", "autoCommit", "on",
                        "performReceive", "Receive");
        assertTrue(sPage, sPage.contains("Interchange: 1, RLOG: ") && sPage.contains("There were 1 interchanges received.")
                        && sPage.contains(WebTestSupport.interchange("WC0001", WebTestSupport.C_CSR_RECEIVER_ADDR)));
    }
}
