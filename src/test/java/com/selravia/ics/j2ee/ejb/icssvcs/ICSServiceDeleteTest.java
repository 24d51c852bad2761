/*
 * Gives user 10 a Tradanet service in startHost, then sends that receiver two interchanges,
 * receives and commits them, and deletes the extracted data for application reference ORDERS.
 * After the delete, both IC rows of the receive log must have status D and TN_DELETED set. The
 * receiver's mailbox listing, extracted files included, must then be empty.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.DeleteOptionData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.MailBoxFilter;
import com.selravia.ics.valueobjects.RecvOptionData;

import standin.ICSHost;

/**
 * The delete of extracted data: a Tradanet service user deletes the data it has received by APRF:
 * the interchanges leave its mailbox on the E/S node and their IC rows are marked D (deleted).
 */
public class ICSServiceDeleteTest {

    private static final User RECEIVER = MailboxTestUsers.user(10);

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
        // The receiver takes the Tradanet service, which owns its address unqualified too and
        // authorizes the sender (TRADANETTR) to send it ORDERS.
        long lAddrRef = RECEIVER.getAddrRef() + 500000L;
        // Deleting the row first lets the setup run again without a duplicate service row.
        HostTests.update("DELETE FROM TRADANETSERVICE WHERE SERVICEID = ?", "MBXTN");
        HostTests.update("INSERT INTO TRADANETSERVICE (SERVICEID, MESSAGEAGEINGALL, MESSAGEAGEINGEXTRACTED) VALUES (?, ?, ?)", "MBXTN",
                        30, 30);
        // Links the receiver's user row to the service.
        HostTests.update("UPDATE USERS SET TRADANETSERVICE = ? WHERE USERNO = ?", "MBXTN", RECEIVER.getInternalUserNumber());
        // The qualifier is four spaces, the form this setup uses for the unqualified address.
        MailboxTestUsers.createAddress(lAddrRef, RECEIVER.getInternalUserNumber(), RECEIVER.sAddress, "    ", RECEIVER.sUserNumber);
        HostTests.update("DELETE FROM TRADANETTR WHERE ADDRREF = ?", lAddrRef);
        // The partner is the sender and the APRF is ORDERS, the same value the delete selects on.
        HostTests.update("INSERT INTO TRADANETTR (ADDRREF, PARTNERADDRESS, APRF, DIRECTION) VALUES (?, ?, ?, ?)",
                        lAddrRef, MailboxTestUsers.SENDER.sAddress, "ORDERS", "R");
    }

    @Test
    public void receivedDataIsDeletedByAPRF() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        MailboxTestUsers.sendStreamed(sender, MailboxTestUsers.interchange(sender, RECEIVER, "101")
                        + MailboxTestUsers.interchange(sender, RECEIVER, "102"));
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, RECEIVER);
        RecvOptionData rod = new RecvOptionData();
        rod.setReceiverAddress(new String[] { RECEIVER.sAddress + ":" + RECEIVER.sQualifier });
        ICSInputStream in = ics.receiveAsInputStream(session, 2, rod);
        long lRLog = in.getLogNum();
        // The receive is committed and its XLOG status C awaited, so the delete runs only after
        // the commit is recorded.
        in.commit();
        MailboxTestUsers.awaitSendStatus(RECEIVER, lRLog, "C");

        DeleteOptionData dod = new DeleteOptionData();
        dod.setApplicationReference("ORDERS");
        // deleteExtractedData selects by application reference and must report success.
        assertTrue(ics.deleteExtractedData(session, dod));

        // LISTAGG joins the status of both rows that have TN_DELETED set, so DD means both were
        // deleted and stamped.
        assertEquals("DD", HostTests.query("SELECT LISTAGG(STATUS, '') FROM IC WHERE R_USERNO = ? AND R_LOGNO = ? AND TN_DELETED IS NOT NULL",
                        RECEIVER.getInternalUserNumber(), lRLog));
        MailBoxFilter filter = new MailBoxFilter();
        filter.setDirectories(MailBoxFilter.C_RECEIVE_DIR);
        filter.setShowExtractedFiles(true);
        // Extracted files are included in the listing, so an empty receive directory shows the
        // data is gone, not only marked extracted.
        assertEquals(0, ics.getMailBoxList(session, filter).length);
    }
}
