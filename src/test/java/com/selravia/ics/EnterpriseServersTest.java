package com.selravia.ics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.dctsp.DCTSPSessionData;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.DCTSQueueHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.reports.ICSReports;
import com.selravia.ics.sip.SIPDataSource;
import com.selravia.ics.tip.ConnectionException;
import com.selravia.ics.tip.Message;
import com.selravia.ics.tip.MessageListener;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPDataSource;
import com.selravia.ics.valueobjects.ReportOptionData;

import edi2k.msg.sip.SIPTRCreate;
import standin.ICSHost;

/**
 * Issue 9: the program's clients of the outside servers in the started program: the E/S node's
 * OTX (filled by a send), TIP (list, receive, delete), SIP (trading relationships) and report
 * server, and the DCTS DB-queue.
 */
public class EnterpriseServersTest {

    private static ICSTestData pair;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        pair = new ICSTestData("9910");
    }

    /**
     * The receiver's session, as the receive and list services make it.
     */
    private static ICSUserSession receiverSession() {
        return new ICSUserSession(pair.sReceiverUser, pair.sPassword, 9910L, null, null, 'A', pair.lReceiverUserNo);
    }

    /**
     * Sends an interchange and returns the E/S service reference it got in the receiver's mailbox.
     */
    private static String sendToMailbox(String sControlRef) throws Exception {
        XLogTable xlog = pair.send(sControlRef, null);
        assertEquals(XLogTable.C_STATUS_COMPLETED, xlog.cStatus);
        ICTable ic = new ICTable();
        assertTrue(ic.select(pair.lSenderUserNo, xlog.lLogNo, 1, 0));
        assertEquals(ICTable.C_STATUS_SEND_COMPLETE, ic.cStatus);
        return ic.sServiceRef;
    }

    /**
     * Collects the data a TIP transfer hands on.
     */
    private static class Collector implements MessageListener {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        public void onMessage(Message msg, int type) throws Exception {
            InputStream is = msg.getInputStream();
            if (type == DATA && is != null) {
                for (int b; (b = is.read()) != -1;) {
                    bos.write(b);
                }
            }
        }

        public void onMessageException(MessagingException ex) {
        }

        String text() throws Exception {
            return bos.toString("ISO-8859-1");
        }
    }

    private static String listMailbox() throws Exception {
        TIPDataSource tip = new TIPDataSource();
        Collector list = new Collector();
        tip.addMessageListener(list);
        tip.ListMailBox(receiverSession(), null);
        tip.close();
        return list.text();
    }

    @Test
    public void mailboxFilledOverOTXIsListedReceivedAndDeletedOverTIP() throws Exception {
        ICSUserSession session = receiverSession();
        try {
            new TIPDataSource().connect(session.getUserNumber(), "wrong".toCharArray(), 0L, session.getSessionID(), 'R');
            fail("signed on with a wrong password");
        } catch (ConnectionException e) {
            // refused
        }

        String sServiceRef = sendToMailbox("T99C1");

        String sList = listMailbox();
        assertTrue(sList, sList.contains("+" + pair.sSender + "+T99C1+" + ICSTestData.C_APRF + "+" + sServiceRef + "+"));

        MetaData filter = new MetaData();
        filter.setServiceReference(sServiceRef);
        TIPDataSource tip = new TIPDataSource();
        Collector received = new Collector();
        tip.addMessageListener(received);
        tip.connect(session.getUserNumber(), session.getPassword().toCharArray(), 0L, session.getSessionID(), 'R');
        assertEquals(1, tip.receive(filter, session));
        tip.close();
        assertEquals(pair.interchange("T99C1"), received.text());

        tip = new TIPDataSource();
        assertTrue(tip.delete(filter, session));
        tip.close();
        assertFalse(listMailbox().contains(sServiceRef));
    }

    @Test
    public void reportOnTheMailboxIsReadBack() throws Exception {
        String sServiceRef = sendToMailbox("T99C2");

        ReportOptionData options = new ReportOptionData();
        options.setReportType("RSTA");
        options.setReportFormat("EF2");
        options.setEdiAddresses(new String[] { pair.sSender });
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long lBytes = new ICSReports().retrieveReport(bos, receiverSession(), options);
        String sReport = bos.toString("ISO-8859-1");
        assertEquals(sReport.length(), lBytes);
        assertTrue(sReport, sReport.contains("," + sServiceRef + "," + pair.sSender + ",T99C2," + ICSTestData.C_APRF + ","));
    }

    @Test
    public void tradingRelationshipIsInsertedAndListedOverSIP() throws Exception {
        SIPDataSource sip = new SIPDataSource();
        sip.connect();
        SIPTRCreate create = new SIPTRCreate();
        create.setPartnerAddress(pair.sReceiver);
        create.setAprf("T99APRF");
        create.setDirection("S");
        create.setBilateral("YES");
        create.setSendCharge("S");
        create.setReceiveCharge("R");
        create.setStorageCharge("R");
        create.setCOCharge("R");
        create.setPasswd(new ICSServiceProperties().getProperty("sip.password"));
        assertTrue(sip.createRelationship(pair.sSenderUser, create));
        sip.close();

        sip = new SIPDataSource();
        sip.connect();
        assertTrue(sip.isValidRelationship(pair.sSenderUser, pair.sReceiver, "T99APRF"));
        assertFalse(sip.isValidRelationship(pair.sSenderUser, pair.sReceiver, "T99OTHER"));
        assertFalse(sip.isValidReceiveRelationship(pair.sSenderUser, pair.sReceiver, "T99APRF"));
        sip.close();
    }

    @Test
    public void dctsPingIsAcknowledged() throws Exception {
        // The session data of a transaction as DCTSTransactionHelper builds it.
        DCTSPSessionData ping = new DCTSPSessionData();
        ping.setServiceRef(991000000000000001L);
        ping.setRemoteServiceReference(991000000000000001L);
        ping.setUserNumber(pair.sSenderUser);
        ping.setPassword(pair.sPassword);
        ping.setSessionID(9910L);
        ping.setILog(1L);
        ping.setAPRF(ICSTestData.C_APRF);
        ping.setSNRF("T99C3");
        ping.setSenderEDIAddress(pair.sSender);
        ping.setReceiverEDIAddress(pair.sReceiver);
        ping.setAcceptedDate(new Date());
        ping.setInterchangePosition(1);
        ping.setInterchangeControlDateTime("240102", "1030");
        ping.setStandardName("UNOA");
        ping.setStandardVersion("3");
        ping.setFileSize(99L);

        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.DCTSQueue");
        DCTSQueueHome home = (DCTSQueueHome) PortableRemoteObject.narrow(ref, DCTSQueueHome.class);
        assertTrue(home.create().process(ping));
    }
}
