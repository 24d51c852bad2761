/*
 * Seeds TRANSLATE and TRANSLITSERVICE once before the test, then asks ICSService for a table in
 * two ways: by type and name within a signed-on session, and by type, sender number and receiver
 * number without a session. Setup deletes the rows it is about to insert, so reruns against the
 * same database do not clash on names. Both lookups must return the C_TABLE bytes, and the pair
 * lookup also returns a key string built from the TRANSLITSERVICE row it matched.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.exceptions.TranslitTableDoesNotExistException;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.TranslitData;

import standin.ICSHost;

/**
 * The transliteration tables: ICSService hands out transliteration tables from TRANSLATE: a named
 * (HSS) table to a signed-on user, and the table TRANSLITSERVICE assigns to a sender and receiver
 * pair with its key; an unknown name is refused and a pair with no table gets none.
 */
public class ICSServiceTranslitTest {

    /**
     * Shared by setup and test: it is filled once in startHost, stored as TABLEXLIT in both rows,
     * and compared byte for byte with what the service returns.
     */
    private static final byte[] C_TABLE = new byte[256];

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
        // Entry i holds 255 - i, so index 0 holds 255 (byte -1) and index 255 holds 0.
        for (int i = 0; i < 256; i++) {
            C_TABLE[i] = (byte) (255 - i);
        }
        HostTests.update("DELETE FROM TRANSLATE WHERE NAME IN (?, ?)", "MBXHSS", "MBXPAIR");
        HostTests.update("INSERT INTO TRANSLATE (NAME, TYPE, TABLEXLIT) VALUES (?, ?, ?)", "MBXHSS", 6, C_TABLE);
        HostTests.update("INSERT INTO TRANSLATE (NAME, TYPE, TABLEXLIT) VALUES (?, ?, ?)", "MBXPAIR", 4, C_TABLE);
        HostTests.update("DELETE FROM TRANSLITSERVICE WHERE NAME = ?", "MBXPAIR");
        // The row ties type 4 and MBXPAIR to SENDER as sender and user 11 as receiver, in that
        // direction only.
        HostTests.update("INSERT INTO TRANSLITSERVICE (NAME, TYPE, SNDRUSERNO, RCVRUSERNO) VALUES (?, ?, ?, ?)", "MBXPAIR", 4,
                        MailboxTestUsers.SENDER.getInternalUserNumber(), MailboxTestUsers.user(11).getInternalUserNumber());
    }

    @Test
    public void tablesComeByNameAndByPartners() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(11);
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, sender);

        // The char '6' asked for matches the TYPE 6 stored with MBXHSS.
        assertArrayEquals(C_TABLE, ics.getTranslitTable(session, '6', "MBXHSS"));
        try {
            ics.getTranslitTable(session, '6', "MBXNOSUCH");
            fail("an unknown table was handed out");
        } catch (TranslitTableDoesNotExistException e) {
            // refused
        }

        TranslitData data = ics.getTranslitTable('4', sender.getInternalUserNumber(), receiver.getInternalUserNumber(), false);
        assertArrayEquals(C_TABLE, data.getTranslitData());
        assertEquals("TYPE=4; SNDRUSERNO=" + sender.getInternalUserNumber() + "; RCVRUSERNO=" + receiver.getInternalUserNumber()
                        + "; NAME=MBXPAIR;", data.getTranslitDataKey());
        // With sender and receiver swapped, no TRANSLITSERVICE row matches, so the lookup returns
        // null rather than throwing.
        assertNull(ics.getTranslitTable('4', receiver.getInternalUserNumber(), sender.getInternalUserNumber(), false));
    }
}
