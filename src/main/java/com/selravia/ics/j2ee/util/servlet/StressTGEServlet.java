/*
 * On every GET or POST, this servlet binds a user session for a fixed user and writes one XLog row
 * and one IC row for a new ILOG value and service reference. It then puts an authentication event
 * and an acceptance event on the TGE event feed queue. The queue locator built in init from
 * StressTGFeedQueue.properties is the only state kept between requests, and all requests share it.
 * Within a request the steps always run in the same order: session binding, the two inserts, then
 * the two sends, all carrying the same session ID. Nothing is written to the HTTP response, and
 * failures only reach the server's standard error.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.ServiceReferenceHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSLogBrowserHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.jms.dcts.AcceptanceEventValueObject;
import com.selravia.ics.j2ee.jms.dcts.AuthenticationEventValueObject;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedQueueServiceLocator;
import com.selravia.ics.j2ee.jms.dcts.TGEventFeedServiceProperties;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.util.IDGenerator;
import com.selravia.ics.util.ILogHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StressTGEServlet extends HttpServlet {
    /**
     * Set once in init and read by every request. If the locator cannot be built it stays null,
     * and the first send of each request then throws; doPost prints that exception after the rows
     * are already inserted.
     */
    TGEventFeedQueueServiceLocator svcLocator = null;
    private static final String C_SESSIONID = "SessionID";
    private static final String C_LOGNO = "LogNo";
    private static final String C_USERNO = "UserNo";

    private ICSLogBrowserHome home;

    /**
     * Initializes the servlet.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            TGEventFeedServiceProperties props = new TGEventFeedServiceProperties(
                    "StressTGFeedQueue.properties");
            svcLocator = TGEventFeedQueueServiceLocator.getInstance(props);
        } catch (Exception e) {
            // Setup errors are only printed, so the servlet still starts and accepts requests
            // without a queue locator.
            e.printStackTrace();
        }
    }

    /**
     * Cleans up the servlet.
     */
    public void destroy() {
    }

    /**
     * Processes requests for both HTTP GET and POST methodes.
     */
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // GET is routed to POST, so a plain browser request is enough to trigger one round of
        // inserts and events.
        doPost(request, response);
    }

    /**
     * Handles the HTTP POST method.
     */
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        try {
            // Exceptions are printed and swallowed, so the client gets an empty response whether
            // or not the work succeeded. Steps finished before a failure are not undone.
            sendEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends out the authentication and acceptance events for TGE.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendEvents() throws Exception {
        // This one session ID goes into the bound user session, both table rows and both events;
        // the user number 1003795 is likewise repeated in each of them.
        long sessionID = IDGenerator.getSessionID();
         ICSUserSession userSession=
         new ICSUserSession("USR00001","PASSWORD",sessionID, "", "", 'U',
         1003795l);
         SessionContextFactory sessionCtxFact =
         SessionContextFactory.getInstance();
         sessionCtxFact.bindUserSession(userSession);

        // A fresh ILOG becomes the XLog log number, the IC sender log number and the acceptance
        // event's sILOG.
        long ilog = ILogHelper.getILog();
        // This key becomes the XLog client file name and the acceptance event's send file key. The
        // IC row takes a separate reference of its own.
        String sendFileKey = ServiceReferenceHelper.getNextServiceReferenceAsString();
        // Both inserts run before any event is sent, so a failed insert stops the request before
        // anything is queued.
        insertXLogRecord(ilog, sessionID, sendFileKey);
        insertICRecord(ilog, sessionID, sendFileKey);

        String cAccessMethod = "U";
        String sUserNumber = "USR00001";
        long lInternalSenderUserNumber = 1003795l;
        long lSessionID = sessionID;
        // The authentication event goes out before the acceptance event, both to the "CSR" queue
        // through the shared locator.
        sendICSAuthenticationEvent(cAccessMethod, sUserNumber,
                lInternalSenderUserNumber, lSessionID, svcLocator);
        sendICSAcceptanceEvent(sendFileKey, ilog, sessionID, "USR00001", svcLocator);
    }

    /**
     * Builds the acceptance event from this request's ILOG, session ID and key, and queues it
     * under "CSR". Numbers are turned into strings by concatenating them with an empty string.
     */
    private void sendICSAcceptanceEvent(String sendFileKey, long iLog,
            long sessionId, String sUserNumber,
            TGEventFeedQueueServiceLocator svcLocator) throws Exception {

        AcceptanceEventValueObject aevo = new AcceptanceEventValueObject();
        aevo.sSendFileKey = sendFileKey;
        aevo.sSenderID = "USR00001";
        aevo.sInternalSenderUserNumber = "1003795";
        aevo.sSender = "USR00001";
        // This second assignment to sSenderID replaces the literal set above, so the value sent is
        // the sUserNumber argument.
        aevo.sSenderID = sUserNumber;
        aevo.sDataType = "E";
        aevo.sILOG = "" + iLog;
        aevo.sSessionID = "" + sessionId;
        aevo.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        aevo.sAdditionalProps = "N";

        svcLocator.sendTGEQueueEvent("CSR", aevo);
    }

    /**
     * Inserts an XLog row for the fixed user 1003795 with status 'C'. Its log number, session ID
     * and client file name match the events sent afterwards, and its session start is the current
     * server time.
     */
    private void insertXLogRecord(long iLog, long sessionId, String sKey) throws Exception {
        XLogTable xLogTbl = new XLogTable();
        xLogTbl.lUserNo = 1003795L;
        xLogTbl.lLogNo = iLog;
        xLogTbl.lSessionID = sessionId;
        xLogTbl.dtSessionStart = new Date();
        xLogTbl.cSessionType = 'S';
        xLogTbl.cPriority = 'S';
        xLogTbl.cAccessMethod = 'U';
        xLogTbl.sSenderSegTerm = null;
        xLogTbl.lCharCnt = 0;
        xLogTbl.cStatus = 'C';
        xLogTbl.sClientFileName = sKey;
        xLogTbl.cSendDataType = 'E';
        xLogTbl.bStripWhiteSpace = true;
        xLogTbl.sSendSenderEDIAddress = null;
        xLogTbl.sSendReceiverEDIAddress = null;
        xLogTbl.sControlNumber = null;
        xLogTbl.sApplicationReference = null;
        xLogTbl.sSenderFileName = null;
        xLogTbl.cDisablePostMailboxProcessing = 'N';
        xLogTbl.cSendBillSwitch = 'Y';
        xLogTbl.sSenderElemSep = null;
        xLogTbl.sSenderSubElemSep = null;
        xLogTbl.sParentServiceReference = null;
        xLogTbl.sMsgClass = null;
        xLogTbl.cSendSessionType = 'A';
        xLogTbl.bLSSWhiteSpace = false;
        xLogTbl.insert();
    }

    /**
     * Inserts one IC row with the fixed user as both sender and receiver, at sender position 1 and
     * copy 0. It is linked to the XLog row through the ILOG and the session ID.
     */
    private void insertICRecord(long iLog, long sessionId, String sKey) throws Exception {
        // Left-pads a new service reference to 18 characters by prefixing 18 zeros and keeping the
        // last 18. For example, 12345 becomes 000000000000012345, and a value longer than 18
        // characters keeps only its last 18.
        String sOurServiceReference = "000000000000000000"+ServiceReferenceHelper.getNextServiceReference();
        sOurServiceReference=sOurServiceReference.substring(sOurServiceReference.length() - 18, sOurServiceReference.length());
        // The padded reference serves as the constructor key, as sIntServiceRef and, below, as the
        // send data file name.
        ICTable tbl = new ICTable(sOurServiceReference, false);
        tbl.sIntServiceRef = sOurServiceReference;
        tbl.lSenderUserNo = 1003795L;
        tbl.lSenderLogNo = iLog;
        tbl.nSenderICPosition = 1;
        tbl.lCopyNo = 0;
        tbl.lSenderSessionID = sessionId;
        tbl.lReceiverUserNo = 1003795L;
        tbl.sSenderEDIAddress = "VAS1";
        tbl.sSenderEDIAddressQual = "FF";
        tbl.sReceiverEDIAddress = "VAS1";
        tbl.sReceiverEDIAddressQual = "FF";
        tbl.cStatus = 'I';
        tbl.lCharCount = 321;
        tbl.sEnvelopeType = "ISA";
        tbl.sControlNumber = "000000144";
        tbl.sControlDate = "010128";
        tbl.sControlTime = "0102";
        tbl.sSegTerm = "\n";
        tbl.sDocType = "850";
        tbl.sSendDataFileName = tbl.sIntServiceRef;
        tbl.cDataType = 'P';
        tbl.cTPVerifType = 'E';
        tbl.nSenderNodeID = 1;
        tbl.nReceiverNodeID = 1;
        tbl.cTestIndicator = 'P';
        tbl.cDisablePostMailboxProcessing = 'N';
        tbl.cBillSwitch = 'Y';
        tbl.cSendBillingSplit = 'S';
        tbl.cReceiveBillingSplit = 'R';
        tbl.cStorageBillingSplit = 'R';
        tbl.cConnectBillingSplit = 'S';
        tbl.byteElementSeparator = '*';
        tbl.byteSubelementSeparator = '*';
        tbl.sFormatName = "U";
        tbl.sFormatVersion = "00200";
        tbl.sSendXLITKey = null;
        tbl.sMsgClass = null;

        tbl.insert();
    }

    /**
     * Sends out the mailbox event.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendICSMailboxedEvent() throws Exception {
        // TODO: Implement this...
    }

    /**
     * Sends out the pending event.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendICSPendingEvent() throws Exception {
        // TODO: Implement this...
    }

    /**
     * Sends out the push event.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendICSPushEvent() throws Exception {
        // TODO: Implement this...
    }

    /**
     * Sends out the rejected event.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendICSRejectedEvent() throws Exception {
        // TODO: Implement this...
    }

    /**
     * Sends out the authentication event.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendICSAuthenticationEvent(String cAccessMethod,
            String sUserNumber, long lInternalSenderUserNumber, long lSessionID,
            TGEventFeedQueueServiceLocator svcLocator) throws Exception {
        // Builds the authentication event with status "0" from the access method, user number,
        // internal user number and session ID, stamps it in GMT, and queues it under "CSR" like
        // the acceptance event.
        AuthenticationEventValueObject aevo = new AuthenticationEventValueObject();
        aevo.sAccessMethod = "" + cAccessMethod;
        aevo.sSenderID = sUserNumber;
        aevo.sStatus = "0";
        aevo.sInternalSenderUserNumber = "" + lInternalSenderUserNumber;
        aevo.sSessionID = "" + lSessionID;
        aevo.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        svcLocator.sendTGEQueueEvent("CSR", aevo);
    }

    /**
     * Sends out the 3rd party reject event.
     * 
     * @throws Exception
     *             to be handled
     */
    private void sendICS3rdPartRejectEvent() throws Exception {
        // TODO: Implement this...
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Servlet to stress the tge messaging infrastructure. Sends out all the possible 8 events.";
    }
}
