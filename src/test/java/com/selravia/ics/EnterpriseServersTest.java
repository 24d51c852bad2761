/*
 * Tests two enterprise-server clients against the started host, using the trading pair of catalog
 * 9910. The receive test sends one interchange through ICSTestData.send and takes the service
 * reference from the sender's IC row. It then has TIPDataSource receive only that item and
 * compares the bytes a listener collected with the interchange sent. The SIP test creates a
 * relationship on one connection and checks it on a second connection.
 */
package com.selravia.ics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.sip.SIPDataSource;
import com.selravia.ics.tip.Message;
import com.selravia.ics.tip.MessageListener;
import com.selravia.ics.tip.MessagingException;
import com.selravia.ics.tip.MetaData;
import com.selravia.ics.tip.TIPDataSource;

import edi2k.msg.sip.SIPTRCreate;
import standin.ICSHost;

/**
 * The rules of the program's E/S clients that no job's test reaches: TIPDataSource's receive of one
 * item by its service reference (the receive by service references), and SIPDataSource's trading
 * relationships, created and then checked by APRF and direction.
 */
public class EnterpriseServersTest {

    private static ICSTestData pair;

    /**
     * Runs once before the tests. The pair's constructor remakes its users, mailbox rows and
     * partnership, so every run starts without items left by earlier runs.
     */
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
        // A null service reference leaves the send to assign one. The send must be completed and
        // its IC row SEND_COMPLETE before the reference is taken from that row.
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
            // Only DATA callbacks that carry a stream are copied, byte by byte. Other callback
            // types and null streams add nothing.
            if (type == DATA && is != null) {
                for (int b; (b = is.read()) != -1;) {
                    bos.write(b);
                }
            }
        }

        public void onMessageException(MessagingException ex) {
        }

        String text() throws Exception {
            // ISO-8859-1 maps each byte to exactly one character, so the text equals the
            // interchange string only when the bytes are the ones the send wrote.
            return bos.toString("ISO-8859-1");
        }
    }

    @Test
    public void mailboxItemIsReceivedByItsServiceReferenceOverTIP() throws Exception {
        ICSUserSession session = receiverSession();
        String sServiceRef = sendToMailbox("T99C1");

        MetaData filter = new MetaData();
        filter.setServiceReference(sServiceRef);
        TIPDataSource tip = new TIPDataSource();
        Collector received = new Collector();
        tip.addMessageListener(received);
        tip.connect(session.getUserNumber(), session.getPassword().toCharArray(), 0L, session.getSessionID(), 'R');
        // The filter names a single service reference, so exactly one item is expected. The
        // connection is closed before the collected bytes are compared.
        assertEquals(1, tip.receive(filter, session));
        tip.close();
        assertEquals(pair.interchange("T99C1"), received.text());
    }

    @Test
    public void tradingRelationshipIsInsertedAndListedOverSIP() throws Exception {
        SIPDataSource sip = new SIPDataSource();
        sip.connect();
        SIPTRCreate create = new SIPTRCreate();
        create.setPartnerAddress(pair.sReceiver);
        create.setAprf("T99APRF");
        // The relationship is created for direction S only. The checks below expect it to be valid
        // for the same APRF, invalid for another APRF, and invalid as a receive relationship.
        create.setDirection("S");
        create.setBilateral("YES");
        create.setSendCharge("S");
        create.setReceiveCharge("R");
        create.setStorageCharge("R");
        create.setCOCharge("R");
        create.setPasswd(new ICSServiceProperties().getProperty("sip.password"));
        assertTrue(sip.createRelationship(pair.sSenderUser, create));
        sip.close();

        // A fresh connection reads the relationship back, so the check sees what was stored rather
        // than state held by the connection that created it.
        sip = new SIPDataSource();
        sip.connect();
        assertTrue(sip.isValidRelationship(pair.sSenderUser, pair.sReceiver, "T99APRF"));
        assertFalse(sip.isValidRelationship(pair.sSenderUser, pair.sReceiver, "T99OTHER"));
        assertFalse(sip.isValidReceiveRelationship(pair.sSenderUser, pair.sReceiver, "T99APRF"));
        sip.close();
    }
}
