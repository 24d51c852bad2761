/*
 * Drives SendServlet, LogViewerServlet and ICSServiceSupportServlet over HTTP through
 * WebTestSupport, against a host that is started once per class. The first test uploads an
 * interchange as a multipart form and reads the ILOG from the reply page. It checks that an XLOG
 * row exists for that log number, then polls LogViewerServlet until the session's log lines show.
 * The second round-trips an ISO 8859-1 interchange and reads it back byte for byte. The third
 * checks that an empty user number and an empty log number are both refused.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;

/**
 * SendServlet mailboxes an uploaded file through ICSServiceStreaming and shows its ILOG;
 * LogViewerServlet then finds the log lines of that send session by user number and ILOG.
 */
public class SendServletTest {

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
    }

    @Test
    public void anUploadComesBackWithItsILogWhoseLogLinesAreShown() throws Exception {
        String sPage = WebTestSupport.upload("SendServlet", MailboxTestUsers.interchange(WebTestSupport.SENDER, WebTestSupport.RECEIVER,
                        "WS0001"), "Priority", "0", "User Number", WebTestSupport.SENDER.sUserNumber, "Password",
                        WebTestSupport.SENDER.sPassword, "DataType", "E", "STRIPWS", "ON");
        // The captured group is the log number; every later step, in the database and in
        // LogViewerServlet, is keyed on it.
        Matcher m = Pattern.compile("Completed Data Mailboxed Express Priority: ILOG = (\\d+)").matcher(sPage);
        // The whole page is the failure message, so a refusal page shows up directly in the test
        // report.
        assertTrue(sPage, m.find());
        // XLOG is keyed by the internal user number, not by sUserNumber. The query result only has
        // to be non-null, which means the row exists whatever its status.
        assertTrue(WebTestSupport.SENDER.sUserNumber + " " + m.group(1), HostTests.query(
                        "SELECT STATUS FROM XLOG WHERE USERNO = ? AND LOGNO = ?", WebTestSupport.SENDER.getInternalUserNumber(),
                        Long.valueOf(m.group(1))) != null);

        // the send queue writes the session's log lines after the upload has returned
        String[] arrForm = { "UserNo", WebTestSupport.SENDER.sUserNumber, "SessionID", "", "LogNo", m.group(1) };
        // Polls for up to 10000 ms until a table cell that starts with the user number appears in
        // the viewer page.
        HostTests.waitFor("the session's log lines", 10000L,
                        () -> WebTestSupport.post("LogViewerServlet", arrForm).contains("<td>" + WebTestSupport.SENDER.sUserNumber));
        // Posts again to get the page for the assertion, because the lambda above keeps only a
        // boolean.
        sPage = WebTestSupport.post("LogViewerServlet", arrForm);
        assertTrue(sPage, sPage.contains("<th>Description</th>") && sPage.contains("<td>" + WebTestSupport.SENDER.sUserNumber));
    }

    @Test
    public void aLatin1UploadIsMailboxedUnchanged() throws Exception {
        // an UNOC (ISO 8859-1) interchange with an accented letter, uploaded as its bytes
        String sInterchange = MailboxTestUsers.interchange(WebTestSupport.SENDER, WebTestSupport.RECEIVER, "WS0003")
                        .replace("UNOA", "UNOC").replace("BGM+220+PO", "BGM+220+CAF\u00c9");
        long lILog = WebTestSupport.sendAndAwait(sInterchange);
        // Asks for the first interchange (ICPOS=1), copy 0, of the sender's log. USERNUM is the
        // internal number, as in XLOG.
        String sPage = WebTestSupport.get("ICSServiceSupportServlet?ACTION=GETINTERCHANGE&USERNUM="
                        + WebTestSupport.SENDER.getInternalUserNumber() + "&LOGNUM=" + lILog + "&ICPOS=1&COPYNO=0");
        // read decodes the reply as ISO 8859-1, so the page contains the exact string only if
        // every byte was mailboxed unchanged.
        assertTrue(sPage, sPage.contains(sInterchange));
    }

    @Test
    public void anEmptyUserNumberAndAMissingILogAreRefused() throws Exception {
        // Every field is valid except the empty user number, so the refusal can only come from
        // user validation.
        String sPage = WebTestSupport.upload("SendServlet", MailboxTestUsers.interchange(WebTestSupport.SENDER, WebTestSupport.RECEIVER,
                        "WS0002"), "Priority", "0", "User Number", "", "Password", WebTestSupport.SENDER.sPassword, "DataType", "E");
        assertTrue(sPage, sPage.contains("The user could not be validated as a user on the service."));
        // An empty LogNo, with an empty SessionID, gives the viewer nothing to match.
        sPage = WebTestSupport.post("LogViewerServlet", "UserNo", WebTestSupport.SENDER.sUserNumber, "SessionID", "", "LogNo", "");
        assertTrue(sPage, sPage.contains("No matching data found"));
    }
}
