/*
 * Drives the CSR receive pages as one browser session. A class-level setup sends one interchange
 * to the CSR receiver and installs a cookie store. The test then posts the receive form in order:
 * a mailbox list, a receive with a wrong password, and a real receive with automatic commit. The
 * wrong-password receive must come before the real one so the last receive still finds the
 * interchange.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.MailboxTestUsers;

/**
 * The CSR receive pages of ReceiveControllerServlet, in one browser session: the receive page
 * takes the user, the mailbox list page (MBListTag) lists the interchange sent to the user, and a
 * receive with automatic commit shows it with its RLOG; a wrong password is refused.
 */
public class CSRReceiveTest {

    /**
     * The interchange goes from the sender to the CSR receiver with reference WC0001. The final
     * page is checked for the same string.
     */
    private static final String C_INTERCHANGE = MailboxTestUsers.interchange(WebTestSupport.SENDER, WebTestSupport.CSR_RECEIVER,
                    "WC0001");

    @BeforeClass
    public static void sendAnInterchange() throws Exception {
        WebTestSupport.start();
        // Waiting until the interchange is mailboxed ensures the list page has an item to show.
        WebTestSupport.sendAndAwait(C_INTERCHANGE);
        // A default CookieManager keeps the servlet's session cookie across java.net URL requests,
        // so every get and post belongs to one session.
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void endTheSession() {
        // Removing the default handler stops other test classes from inheriting this session.
        CookieHandler.setDefault(null);
    }

    @Test
    public void theMailboxIsListedAndReceived() throws Exception {
        String sPage = WebTestSupport.get("ReceiveControllerServlet");
        // The first page shows the all-options checkbox already checked.
        assertTrue(sPage, sPage.contains("<INPUT TYPE=\"CHECKBOX\" NAME=\"rcvoptAll\" checked>"));
        // The button field performMBList picks the list action. Exactly one item is expected
        // because only one interchange was sent.
        sPage = WebTestSupport.post("ReceiveControllerServlet", "pageBean", "RcvBean", "userID", WebTestSupport.CSR_RECEIVER.sUserNumber,
                        "userPassword", WebTestSupport.CSR_RECEIVER.sPassword, "rcvoptAll", "on", "autoCommit", "on",
                        "performMBList", "Mailbox List");
        assertTrue(sPage, sPage.contains("<b>Mailbox List Item: 1</b>") && !sPage.contains("Mailbox List Item: 2")
                        && sPage.contains("SenderAddress: " + WebTestSupport.SENDER.sAddress));

        // The refused receive takes nothing from the mailbox; the next receive still reports
        // exactly one interchange.
        sPage = WebTestSupport.post("ReceiveControllerServlet", "pageBean", "RcvBean", "userID", WebTestSupport.CSR_RECEIVER.sUserNumber,
                        "userPassword", "wrong", "rcvoptAll", "on", "autoCommit", "on", "performReceive", "Receive");
        assertTrue(sPage, sPage.contains("The following exception occurred trying to process this receive"));
        sPage = WebTestSupport.post("ReceiveControllerServlet", "pageBean", "RcvBean", "userID", WebTestSupport.CSR_RECEIVER.sUserNumber,
                        "userPassword", WebTestSupport.CSR_RECEIVER.sPassword, "rcvoptAll", "on", "autoCommit", "on",
                        "performReceive", "Receive");
        // With autoCommit on, the page shows the RLOG of the receive along with the interchange's
        // text.
        assertTrue(sPage, sPage.contains("Interchange: 1, RLOG: ") && sPage.contains("There were 1 interchanges received.")
                        && sPage.contains(C_INTERCHANGE));
    }
}
