package com.selravia.ics.j2ee.util.servlet;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;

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

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;

import standin.ICSHost;

/**
 * What the servlet tests share: the started host, a browser's requests to the servlets at
 * /Utilities, and the rows of the web tests' own users (catalog WEB9 on node 1: AWEB9001 sends to
 * AWEB9002 and AWEB9003), each also named in config/StandInSignons.properties so the E/S stand-in
 * signs it on.
 */
public final class WebTestSupport {

    /** The servlets' base URL. */
    static final String C_BASE = "http://127.0.0.1:" + ICSHost.C_HTTP_PORT + "/" + ICSHost.C_CONTEXT + "/";

    /** The sender and the receiver: user number, password, address (qualifier ZZ), internal number. */
    static final String C_SENDER = "AWEB9001";
    static final String C_SENDER_PWD = "webpw01";
    static final String C_SENDER_ADDR = "WEBUSER1";
    static final long C_SENDER_NO = 1790001L;
    static final String C_RECEIVER = "AWEB9002";
    static final String C_RECEIVER_PWD = "webpw02";
    static final String C_RECEIVER_ADDR = "WEBUSER2";
    static final long C_RECEIVER_NO = 1790002L;
    static final String C_CSR_RECEIVER = "AWEB9003";
    static final String C_CSR_RECEIVER_PWD = "webpw03";
    static final String C_CSR_RECEIVER_ADDR = "WEBUSER3";
    static final long C_CSR_RECEIVER_NO = 1790003L;

    private static boolean bUsers = false;

    private WebTestSupport() {
    }

    /**
     * Starts the host and makes the users' rows (once), clearing what earlier runs left in their
     * mailboxes.
     */
    static synchronized void start() throws Exception {
        ICSHost.start();
        if (bUsers) {
            return;
        }
        if (update("UPDATE EDXCATA SET NODEID = 1, CATNO = 790 WHERE CATALOGID = 'WEB9'") == 0) {
            update("INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES ('WEB9', 1, 790)");
        }
        createUser(C_SENDER, C_SENDER_PWD, C_SENDER_ADDR, C_SENDER_NO);
        createUser(C_RECEIVER, C_RECEIVER_PWD, C_RECEIVER_ADDR, C_RECEIVER_NO);
        createUser(C_CSR_RECEIVER, C_CSR_RECEIVER_PWD, C_CSR_RECEIVER_ADDR, C_CSR_RECEIVER_NO);
        long[] arrReceivers = { C_RECEIVER_NO, C_CSR_RECEIVER_NO };
        for (int i = 0; i < arrReceivers.length; i++) {
            update("DELETE FROM TP WHERE SNDRADDRREF = ? AND RCVRADDRREF = ?", C_SENDER_NO, arrReceivers[i]);
            update("INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES, "
                            + "STORCHARGES, DIALCHARGES, TPSTATUS) VALUES (?, ?, ?, ?, 'S', 'R', 'R', 'R', 'A')",
                            C_SENDER_NO, arrReceivers[i], C_SENDER_NO, arrReceivers[i]);
        }
        bUsers = true;
    }

    /**
     * Makes one user's rows: USERS, USERCRED for its user number and its address (the password
     * DES-encrypted with the PARAMETERS key that TGMSSYSPWK names), ADDRREF (its number as the
     * reference); and empties its mailbox.
     */
    private static void createUser(String sUser, String sPassword, String sAddress, long lUserNo) throws Exception {
        update("DELETE FROM USERS WHERE USERNO = ?", lUserNo);
        update("INSERT INTO USERS (USERNO, EDISWITCHID, INITIALIZED) VALUES (?, ?, SYSDATE)", lUserNo, sUser);
        String sPwd = MailboxTestUsers.encrypt(sPassword);
        update("DELETE FROM USERCRED WHERE USERNO = ?", lUserNo);
        update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", sUser, sPwd, lUserNo);
        update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", sAddress, sPwd, lUserNo);
        update("DELETE FROM ADDRREF WHERE USERNO = ?", lUserNo);
        update("INSERT INTO ADDRREF (ADDRREF, USERNO, GROUPREF, ADDRESS, QUALIFIER, ADDRSTRU, TUN) "
                        + "VALUES (?, ?, ?, ?, 'ZZ', 'ANY', ?)", lUserNo, lUserNo, lUserNo, sAddress, sUser);
        update("DELETE FROM IC WHERE S_USERNO = ? OR R_USERNO = ?", lUserNo, lUserNo);
        update("DELETE FROM XLOG WHERE USERNO = ?", lUserNo);
        update("DELETE FROM SESSIONLOCK WHERE USERNO = ?", lUserNo);
    }

    /**
     * An EDIFACT interchange from the sender's address to the receiver's.
     */
    static String interchange(String sControl) {
        return interchange(sControl, C_RECEIVER_ADDR);
    }

    /**
     * An EDIFACT interchange from the sender's address to the given one.
     */
    static String interchange(String sControl, String sReceiverAddr) {
        return "UNB+UNOA:1+" + C_SENDER_ADDR + ":ZZ+" + sReceiverAddr + ":ZZ+261214:1200+" + sControl
                        + "'UNH+1+ORDERS:D:96A:UN'BGM+220+PO" + sControl + "+9'UNT+3+1'UNZ+1+" + sControl + "'";
    }

    /**
     * Sends an interchange as the sender through SendServlet and waits until the send queue has
     * mailboxed it (its log complete); returns its ILOG.
     */
    static long sendAndAwait(String sInterchange) throws Exception {
        String sPage = upload("SendServlet", sInterchange, "Priority", "0", "User Number", C_SENDER, "Password", C_SENDER_PWD,
                        "DataType", "E", "STRIPWS", "ON");
        Matcher m = Pattern.compile("ILOG = (\\d+)").matcher(sPage);
        if (!m.find()) {
            throw new AssertionError(sPage);
        }
        long lILog = Long.parseLong(m.group(1));
        HostTests.waitFor("the send " + lILog + " mailboxed", 20000L,
                        () -> "C".equals(query("SELECT STATUS FROM XLOG WHERE USERNO = ? AND LOGNO = ?", C_SENDER_NO, lILog)));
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
        for (int i = 0; i < arrNameValues.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(arrNameValues[i], "UTF-8")).append('=')
                            .append(URLEncoder.encode(arrNameValues[i + 1], "UTF-8"));
        }
        return send(sPath, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts ICSServices.properties back as it was before an update through SystemPropertiesServlet
     * (barrConfig holds its bytes) and removes the dated copies that the updates kept.
     */
    public static void restoreConfig(byte[] barrConfig) throws Exception {
        File fileConfig = new File(System.getProperty("ICSServiceConfig"));
        Files.write(fileConfig.toPath(), barrConfig);
        File[] arrFiles = fileConfig.getParentFile().listFiles();
        for (int i = 0; i < arrFiles.length; i++) {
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
        String sBoundary = "----WebTestBoundary7MA4YWxk";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrNameValues.length; i += 2) {
            sb.append("--").append(sBoundary).append("\r\nContent-Disposition: form-data; name=\"").append(arrNameValues[i])
                            .append("\"\r\n\r\n").append(arrNameValues[i + 1]).append("\r\n");
        }
        if (sFileData != null) {
            sb.append("--").append(sBoundary).append("\r\nContent-Disposition: form-data; name=\"Filename\"; filename=\"ic.edi\"")
                            .append("\r\nContent-Type: application/octet-stream\r\n\r\n").append(sFileData).append("\r\n");
        }
        sb.append("--").append(sBoundary).append("--\r\n");
        return send(sPath, "multipart/form-data; boundary=" + sBoundary, sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String send(String sPath, String sContentType, byte[] barrBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(C_BASE + sPath).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", sContentType);
        OutputStream os = conn.getOutputStream();
        os.write(barrBody);
        os.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws Exception {
        InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] barr = new byte[4096];
        for (int n; is != null && (n = is.read(barr)) > 0;) {
            bos.write(barr, 0, n);
        }
        return conn.getResponseCode() + "\n" + new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
