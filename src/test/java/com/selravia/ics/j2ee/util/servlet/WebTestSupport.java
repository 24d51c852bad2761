/*
 * Shared helper for the servlet tests. It holds the base URL and three fixed users. start brings
 * up the host and creates the users' rows only once. get, post and upload build browser-like
 * requests, and all of them go through read, which returns the status code, a newline and the body
 * decoded as ISO 8859-1. sendAndAwait pairs an upload with a wait for the send to complete.
 * restoreConfig undoes what SystemPropertiesServlet writes.
 */
package com.selravia.ics.j2ee.util.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;

import standin.ICSHost;

/**
 * What the servlet tests share: the started host, a browser's requests to the servlets at
 * /Utilities, and the web tests' own users (catalog WEB9, number 790 on node 1: AWEB9001 sends to
 * AWEB9002 and AWEB9003), each also named in config/StandInSignons.properties so the E/S stand-in
 * signs it on.
 */
public final class WebTestSupport {

    /** The servlets' base URL. */
    static final String C_BASE = "http://127.0.0.1:" + ICSHost.C_HTTP_PORT + "/" + ICSHost.C_CONTEXT + "/";

    /** The sender, the receiver, and the receiver of the CSR pages. */
    static final User SENDER = new User("AWEB9001", "webpw01", "WEBUSER1", "ZZ", 1, 790);
    /**
     * All three users have catalog number 790 on node 1, so they are partners of one another.
     */
    static final User RECEIVER = new User("AWEB9002", "webpw02", "WEBUSER2", "ZZ", 1, 790);
    static final User CSR_RECEIVER = new User("AWEB9003", "webpw03", "WEBUSER3", "ZZ", 1, 790);

    /**
     * Set only after every user and partnership has been created, so a failed attempt is retried
     * on the next start call. Guarded by the class lock of start.
     */
    private static boolean bUsers = false;

    private WebTestSupport() {
    }

    /**
     * Starts the host and makes the users' rows and the sender's partnerships (once).
     */
    static synchronized void start() throws Exception {
        // Runs on every call, before the check, so each test class's @BeforeClass reaches the host
        // start.
        ICSHost.start();
        if (bUsers) {
            return;
        }
        User[] arrUsers = { SENDER, RECEIVER, CSR_RECEIVER };
        // The sender is paired with each of the three users, itself included.
        for (int i = 0; i < arrUsers.length; i++) {
            MailboxTestUsers.createUser(arrUsers[i]);
            MailboxTestUsers.createPartnership(SENDER, arrUsers[i]);
        }
        bUsers = true;
    }

    /**
     * Sends an interchange as the sender through SendServlet and waits until the send queue has
     * mailboxed it (its log complete); returns its ILOG.
     */
    static long sendAndAwait(String sInterchange) throws Exception {
        // Uses the same form fields as a valid upload in SendServletTest.
        String sPage = upload("SendServlet", sInterchange, "Priority", "0", "User Number", SENDER.sUserNumber, "Password",
                        SENDER.sPassword, "DataType", "E", "STRIPWS", "ON");
        // Matches any "ILOG = n" on the page, not only the express priority text.
        Matcher m = Pattern.compile("ILOG = (\\d+)").matcher(sPage);
        // An upload that was refused has no ILOG; the page becomes the error message.
        if (!m.find()) {
            throw new AssertionError(sPage);
        }
        long lILog = Long.parseLong(m.group(1));
        // Blocks until the sender's XLOG row for this ILOG reaches status C.
        MailboxTestUsers.awaitSendStatus(SENDER, lILog, "C");
        return lILog;
    }

    /**
     * GETs a page, e.g. get("QueueBrowserServlet?QUEUE=X").
     */
    static String get(String sPath) throws Exception {
        return read((HttpURLConnection) new URL(C_BASE + sPath).openConnection());
    }

    /**
     * POSTs a form of name, value pairs and returns the page.
     */
    public static String post(String sPath, String... arrNameValues) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Pairs are read two at a time; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < arrNameValues.length; i += 2) {
            // Both name and value are form-encoded, and "&" goes only between pairs; for example
            // ("a","x y","b","1") gives a=x+y&b=1.
            sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(arrNameValues[i], "UTF-8")).append('=')
                            .append(URLEncoder.encode(arrNameValues[i + 1], "UTF-8"));
        }
        // URL-encoded text is all ASCII, so its UTF-8 bytes are the same characters.
        return send(sPath, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts ICSServices.properties back as it was before an update through SystemPropertiesServlet
     * (barrConfig holds its bytes) and removes the dated copies that the updates kept.
     */
    public static void restoreConfig(byte[] barrConfig) throws Exception {
        File fileConfig = new File(System.getProperty("ICSServiceConfig"));
        // Overwrites the file whole, which also drops any keys the tests added.
        Files.write(fileConfig.toPath(), barrConfig);
        File[] arrFiles = fileConfig.getParentFile().listFiles();
        for (int i = 0; i < arrFiles.length; i++) {
            // Only names that are ICSServices.properties plus a dot and exactly 14 digits are
            // deleted. Other files in the directory are left alone.
            if (arrFiles[i].getName().matches("ICSServices\\.properties\\.\\d{14}")) {
                arrFiles[i].delete();
            }
        }
    }

    /**
     * POSTs a multipart form of name, value pairs and, when sFileData is not null, a file part
     * "Filename" holding it, as a browser sends an upload.
     */
    static String upload(String sPath, String sFileData, String... arrNameValues) throws Exception {
        // A fixed boundary; it must not occur in any value or in the file data, or the server
        // would split the body there.
        String sBoundary = "----WebTestBoundary7MA4YWxk";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrNameValues.length; i += 2) {
            // Names and values go in raw, without escaping, each as its own part ending in CRLF.
            sb.append("--").append(sBoundary).append("\r\nContent-Disposition: form-data; name=\"").append(arrNameValues[i])
                            .append("\"\r\n\r\n").append(arrNameValues[i + 1]).append("\r\n");
        }
        // With null, the form has no file part at all.
        if (sFileData != null) {
            sb.append("--").append(sBoundary).append("\r\nContent-Disposition: form-data; name=\"Filename\"; filename=\"ic.edi\"")
                            .append("\r\nContent-Type: application/octet-stream\r\n\r\n").append(sFileData).append("\r\n");
        }
        // The closing delimiter ends in two dashes and marks the end of the body.
        sb.append("--").append(sBoundary).append("--\r\n");
        return send(sPath, "multipart/form-data; boundary=" + sBoundary, sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String send(String sPath, String sContentType, byte[] barrBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(C_BASE + sPath).openConnection();
        // Output has to be enabled before getOutputStream, or the body cannot be written.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", sContentType);
        OutputStream os = conn.getOutputStream();
        os.write(barrBody);
        // The body is complete before read asks for the response code, which sends the request.
        os.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws Exception {
        // At 400 or above the input stream throws, so the error stream is read instead. That
        // stream can be null, and the loop below checks for it.
        InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] barr = new byte[4096];
        // Stops at end of stream (-1), and also on a zero-byte read.
        for (int n; is != null && (n = is.read(barr)) > 0;) {
            bos.write(barr, 0, n);
        }
        // ISO 8859-1 maps every byte to one character, so the body's bytes can be compared
        // exactly, for example with sInterchange.
        return conn.getResponseCode() + "\n" + new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
