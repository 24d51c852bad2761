package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.valueobjects.MBListItem;
import com.selravia.ics.valueobjects.MailBoxFilter;

import standin.ICSHost;

/**
 * E5: the receiver's mailbox list names the two interchanges sent to it, the sender's receiver
 * status list (its postbox on the E/S node) names them too, and the address filters narrow both.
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
        MailboxTestUsers.sendStreamed(sender, MailboxTestUsers.interchange(sender, receiver, "41")
                        + MailboxTestUsers.interchange(sender, receiver, "42"));
        ICSService ics = MailboxTestUsers.lookupService();
        String sSender = sender.sAddress + ":" + sender.sQualifier;
        String sReceiver = receiver.sAddress + ":" + receiver.sQualifier;

        MailBoxFilter filter = new MailBoxFilter();
        filter.setDirectories(MailBoxFilter.C_RECEIVE_DIR);
        MBListItem[] arrItems = ics.getMailBoxList(MailboxTestUsers.signOn(ics, receiver), filter);
        assertEquals("[" + sSender + " 41 ORDERS, " + sSender + " 42 ORDERS]", names(arrItems, true));

        filter.setSenderAddress(new String[] { sReceiver });
        assertEquals(0, ics.getMailBoxList(MailboxTestUsers.signOn(ics, receiver), filter).length);

        filter = new MailBoxFilter();
        filter.setDirectories(MailBoxFilter.C_SEND_DIR);
        filter.setReceiverStatusOnly(true);
        filter.setReceiverAddress(new String[] { sReceiver });
        arrItems = ics.getMailBoxList(MailboxTestUsers.signOn(ics, sender), filter);
        assertEquals("[" + sReceiver + " 41 ORDERS, " + sReceiver + " 42 ORDERS]", names(arrItems, false));
    }

    /** The partner address, SNRF and APRF of each item, sorted. */
    private static String names(MBListItem[] arrItems, boolean bSender) {
        List<String> lstNames = new ArrayList<String>();
        for (MBListItem item : arrItems) {
            lstNames.add((bSender ? item.getSenderAddress() : item.getReceiverAddress()) + " " + item.getSenderFileRef() + " "
                            + item.getSenderAPRF());
        }
        Collections.sort(lstNames);
        return lstNames.toString();
    }
}
