/*
 * Drives the mailbox listing end to end against the started host. One streamed send puts two
 * ORDERS interchanges from the shared sender into user 4's mailbox, and the test waits until DCTS
 * tracks both. It then lists them from the receiver's side and the sender's side with different
 * MailBoxFilter settings, receives and commits them, and lists them again. The helpers names and
 * details turn each item into a string and sort the strings, so the assertions do not depend on
 * the order in which the service returns items.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.MBListItem;
import com.selravia.ics.valueobjects.MailBoxFilter;
import com.selravia.ics.valueobjects.RecvOptionData;

import standin.ICSHost;

/**
 * The mailbox list: the receiver's list names the two interchanges sent to it, with the details the
 * IC table holds of them (found through the rows DCTS keeps of them), the sender's receiver status
 * list (its postbox on the E/S node) names them too, and the address filters narrow both; once
 * received, the interchanges are listed only with the extracted files, each once.
 */
public class ICSServiceMailBoxListTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void listsNameTheSentInterchangesAndFiltersNarrowThem() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(4);
        // the receiver's interchanges take the message class of their APRF
        HostTests.update("DELETE FROM EEEUSERS WHERE USERNO = ?", receiver.getInternalUserNumber());
        HostTests.update("INSERT INTO EEEUSERS (USERNO, SETMSGCLASS) VALUES (?, ?)", receiver.getInternalUserNumber(), "Y");
        // Each row is deleted before it is inserted, so a rerun adds no duplicate. The
        // cross-reference maps the APRF ORDERS to PURCHASE, the message class the details
        // assertion expects for both items.
        HostTests.update("DELETE FROM MSGCLSXREF WHERE DOCTYPE = ?", "ORDERS");
        HostTests.update("INSERT INTO MSGCLSXREF (DOCTYPE, MSGCLASS) VALUES (?, ?)", "ORDERS", "PURCHASE");
        long lILog = MailboxTestUsers.sendStreamed(sender, MailboxTestUsers.interchange(sender, receiver, "41")
                        + MailboxTestUsers.interchange(sender, receiver, "42"));
        // The lists are read only once DCTS holds both rows, because the receiver's list finds the
        // interchanges' details through those rows.
        MailboxTestUsers.awaitDCTSRows(receiver, lILog, 2);
        ICSService ics = MailboxTestUsers.lookupService();
        String sSender = sender.sAddress + ":" + sender.sQualifier;
        String sReceiver = receiver.sAddress + ":" + receiver.sQualifier;

        MailBoxFilter filter = new MailBoxFilter();
        filter.setDirectories(MailBoxFilter.C_RECEIVE_DIR);
        MBListItem[] arrItems = ics.getMailBoxList(MailboxTestUsers.signOn(ics, receiver), filter);
        // Each entry is the sender's address:qualifier, then the SNRF, then the APRF; 41 sorts
        // before 42.
        assertEquals("[" + sSender + " 41 ORDERS, " + sSender + " 42 ORDERS]", names(arrItems, true));
        assertEquals("[1 UNA PURCHASE, 2 UNA PURCHASE]", details(arrItems));

        filter.setSenderAddress(new String[] { sReceiver });
        // Filtering the receiver's own list by its own address as sender leaves nothing, because
        // both interchanges came from the shared sender.
        assertEquals(0, ics.getMailBoxList(MailboxTestUsers.signOn(ics, receiver), filter).length);

        filter = new MailBoxFilter();
        filter.setDirectories(MailBoxFilter.C_SEND_DIR);
        filter.setReceiverStatusOnly(true);
        filter.setReceiverAddress(new String[] { sReceiver });
        arrItems = ics.getMailBoxList(MailboxTestUsers.signOn(ics, sender), filter);
        // Items from the send directory are named by receiver address, so bSender is false here.
        assertEquals("[" + sReceiver + " 41 ORDERS, " + sReceiver + " 42 ORDERS]", names(arrItems, false));

        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);
        RecvOptionData rod = new RecvOptionData();
        rod.setReceiverAddress(new String[] { sReceiver });
        ICSInputStream in = ics.receiveAsInputStream(session, 2, rod);
        long lRLog = in.getLogNum();
        in.commit();
        // The test waits for the receive's XLOG row to reach C, so that the commit is applied
        // before the mailbox is listed again.
        MailboxTestUsers.awaitSendStatus(receiver, lRLog, "C");
        filter = new MailBoxFilter();
        filter.setDirectories(MailBoxFilter.C_RECEIVE_DIR);
        // Received interchanges drop out of the default list. Turning on extracted files brings
        // back exactly the two, with no duplicates.
        assertEquals(0, ics.getMailBoxList(session, filter).length);
        filter.setShowExtractedFiles(true);
        arrItems = ics.getMailBoxList(session, filter);
        assertEquals("[" + sSender + " 41 ORDERS, " + sSender + " 42 ORDERS]", names(arrItems, true));
        assertEquals("[1 UNA PURCHASE, 2 UNA PURCHASE]", details(arrItems));
    }

    /** The partner address, SNRF and APRF of each item, sorted. */
    private static String names(MBListItem[] arrItems, boolean bSender) {
        List<String> lstNames = new ArrayList<String>();
        for (MBListItem item : arrItems) {
            lstNames.add((bSender ? item.getSenderAddress() : item.getReceiverAddress()) + " " + item.getSenderFileRef() + " "
                            + item.getSenderAPRF());
        }
        // Sorting makes the result independent of item order. The list's toString gives the
        // bracketed, comma-separated form the assertions compare against.
        Collections.sort(lstNames);
        return lstNames.toString();
    }

    /** The sender's IC position, the envelope type and the message class of each item, sorted. */
    private static String details(MBListItem[] arrItems) {
        List<String> lstDetails = new ArrayList<String>();
        for (MBListItem item : arrItems) {
            lstDetails.add(item.getSenderICPosition() + " " + item.getEnvelopeType() + " " + item.getMessageClass());
        }
        Collections.sort(lstDetails);
        return lstDetails.toString();
    }
}
