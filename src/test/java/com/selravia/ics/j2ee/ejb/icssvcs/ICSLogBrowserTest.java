/*
 * Creates log lines through a requeue and searches them with ICSLogBrowser. The test stores an
 * interchange for user 20 and inserts the XLOG and IC rows that refer to the stored key. It
 * requeues them with ICSServiceSupport, then looks up the new session's lines by user and ILOG,
 * and by session ID. find scans a result for the first line that holds a given text.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;
import com.selravia.ics.valueobjects.LogInfo;

import standin.ICSHost;

/**
 * The log search across the servers: ICSLogBrowser asks the LogBrowserService of each managed
 * server for the log lines of a session, found by user and ILOG or by session ID; here the session
 * is a requeue the program made (ICSServiceSupport.requeueData), which logs under a new session ID.
 * An ILOG that does not exist finds nothing.
 */
public class ICSLogBrowserTest {

    private static ICSLogBrowser browser;
    private static ICSServiceSupport support;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        InitialContext ctx = new InitialContext();
        browser = ((ICSLogBrowserHome) PortableRemoteObject.narrow(ctx.lookup(
                        "com.selravia.ics.j2ee.ejb.icssvcs.ICSLogBrowser"), ICSLogBrowserHome.class)).create();
        support = SupportDb.support();
    }

    /** The log line of the session that holds the given text, or null. */
    private static LogInfo find(LogInfo[] arrInfo, String sText) {
        // A null array counts as no lines, so find returns null instead of failing.
        for (int i = 0; arrInfo != null && i < arrInfo.length; i++) {
            if (arrInfo[i].getLogText().indexOf(sText) >= 0) {
                return arrInfo[i];
            }
        }
        return null;
    }

    @Test
    public void logLinesOfASessionAreFound() throws Exception {
        long lUser = SupportDb.user(20);
        String sKey = MailboxTestUsers.store(SupportDb.userId(20), "UNB+UNOA:1+SUPSND20+SUPRCV20+260101:1200+E20REF'UNZ+0+E20REF'");
        // Both rows refer to the stored key, the XLOG row through CLIENTFN and the IC row through
        // S_DATAFN.
        HostTests.update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD, CLIENTFN, S_DATATYPE)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", lUser, 2001, 1, "C", "S", "T", sKey, "E");
        HostTests.update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN, DATATYPE)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", "E20000000000000001", lUser, 2001, 1, 0, sKey, "E");
        // requeueData returns the new ILOG, and its XLOG row holds the session ID the requeue
        // logged under.
        long lILog = support.requeueData(lUser, 2001, 1, 0);
        String sSessionID = HostTests.query("SELECT SESSIONID FROM XLOG WHERE USERNO = ? AND LOGNO = ?", lUser, lILog);

        // An empty session ID is passed, so only user and ILOG select the lines.
        LogInfo info = find(browser.searchLog("", SupportDb.userId(20), "" + lILog), "REQUEUE initiated");
        assertNotNull(info);
        assertEquals("I", info.getLogLevel());
        // Only the end of the returned session ID is compared with the one in XLOG.
        assertTrue(info.getSessionId(), info.getSessionId().endsWith(sSessionID));
        // The user ID comes back padded, so it is trimmed before the compare.
        assertEquals(SupportDb.userId(20), info.getUserId().trim());
        assertNotNull(find(browser.searchLog(sSessionID, "", ""), "REQUEUE initiated"));

        // For an ILOG with no lines the search returns null, not an empty array.
        assertNull(browser.searchLog("", SupportDb.userId(20), "2099"));
    }
}
