/*
 * Sets up support user 36 with a Tradanet service whose MESSAGEAGEINGALL is 10, a local node row
 * and an address owned by user 37. It then stores data for user 36 and imports metadata that
 * points at the stored key. The import result's log number and service reference are used to read
 * XLOG and IC directly. Cleanup then runs for the same user, and a final import for user 37, who
 * has no Tradanet service here, must throw.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.valueobjects.ImportDataResult;
import com.selravia.ics.valueobjects.ImportMetaData;

import standin.ICSHost;

/**
 * The TGMS import and mailbox clean-up: ICSServiceSupport imports the metadata of an interchange
 * stored for an active local Tradanet user into its mailbox (XLOG and IC, retained by the user's
 * Tradanet service), then cleans the mailbox up: its interchanges are marked deleted and its E/S
 * postbox listed. A user without a Tradanet service is refused.
 */
public class TGMSImportTest {

    private static ICSServiceSupport support;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        support = SupportDb.support();
    }

    @Test
    public void metaDataIsImportedAndTheMailboxCleanedUp() throws Exception {
        long lUser = SupportDb.user(36);
        long lSender = SupportDb.user(37);
        // Each seeded row is deleted before it is inserted, so reruns start from the same state.
        HostTests.update("UPDATE USERS SET TRADANETSERVICE = ? WHERE USERNO = ?", "SUPTN36", lUser);
        HostTests.update("DELETE FROM TRADANETSERVICE WHERE SERVICEID = ?", "SUPTN36");
        HostTests.update("INSERT INTO TRADANETSERVICE (SERVICEID, MESSAGEAGEINGALL) VALUES (?, ?)", "SUPTN36", 10);
        HostTests.update("DELETE FROM NODE WHERE NODEID = ?", 77);
        HostTests.update("INSERT INTO NODE (NODEID, LOCALNODE) VALUES (?, ?)", 77, "Y");
        MailboxTestUsers.createAddress(773601, lSender, "SUPSND36", "    ", null);
        // The returned key ties the metadata to the stored bytes through setDsmKey.
        String sKey = MailboxTestUsers.store(SupportDb.userId(36), "imported binary data");

        ImportMetaData md = new ImportMetaData();
        md.setDsmKey(sKey);
        md.setDataType('B');
        md.setSender("SUPSND36");
        md.setReceiver("SUPRCV36");
        md.setControlNumber("E18REF");
        md.setApplicationReference("INVOIC");
        // 20 is the length of the stored string "imported binary data".
        md.setSize(20);
        md.setMailboxedDate(new Date());
        ImportDataResult result = support.importInterchangeMetaData(SupportDb.userId(36), md);
        assertEquals("R", HostTests.query("SELECT SESSIONTYPE FROM XLOG WHERE USERNO = ? AND LOGNO = ?", lUser,
                        result.getLogNumber()));
        String sIC = " FROM IC WHERE INTSERVICEREF = ?";
        // S_USERNO is user 37, the owner of the SUPSND36 address named as sender in the metadata.
        assertEquals(lSender + "", HostTests.query("SELECT S_USERNO" + sIC, result.getServiceReference()));
        assertEquals("C", HostTests.query("SELECT STATUS" + sIC, result.getServiceReference()));
        // The expiry is today plus the 10 days set as MESSAGEAGEINGALL on the user's Tradanet
        // service.
        assertEquals(LocalDate.now().plusDays(10).toString(), HostTests.query("SELECT TO_CHAR(EXPIRATION_DATE, 'YYYY-MM-DD')" + sIC,
                        result.getServiceReference()));

        // Only a non-null return is required here; the effect checked is that TN_DELETED is now
        // set on the imported row.
        assertNotNull(support.cleanupMailbox(SupportDb.userId(36)));
        assertNotNull(HostTests.query("SELECT TN_DELETED" + sIC, result.getServiceReference()));

        try {
            support.importInterchangeMetaData(SupportDb.userId(37), md);
            fail("metadata was imported for a user without a Tradanet service");
        } catch (UserAuthenticationException e) {
            // refused
        }
    }
}
