/*
 * Gets a remote ICSTradingPartnership once through JNDI and its EJB home. The single test then
 * seeds three addresses for support user 19: a TP row runs from the first address to the second,
 * and a BATCHADMIN row covers the third. It checks three lookups, each naming sender and receiver
 * as name:qualifier strings that match the seeded addresses. An explicit TP row yields its
 * separators, a batch-admin sender is authorized without any TP row, and the reversed pair gets no
 * authorization.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;
import com.selravia.ics.tp.TradeAuthorization;

import standin.ICSHost;

/**
 * The trading partnership check: ICSTradingPartnership checks a trading partnership in the started
 * program: an explicit TP row gives its separators, a batch-admin address is always allowed, an
 * unknown pair is not. The billing split (TradeAuthorization's transient partnership) does not
 * cross a copying call.
 */
public class ICSTradingPartnershipTest {

    private static ICSTradingPartnership partnership;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        // PortableRemoteObject.narrow casts the looked-up stub to the home interface, as RMI-IIOP
        // requires before create can be called.
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSTradingPartnership");
        partnership = ((ICSTradingPartnershipHome) PortableRemoteObject.narrow(ref, ICSTradingPartnershipHome.class))
                        .create();
    }

    @Test
    public void partnershipGivesItsBillingSplit() throws Exception {
        long lUser = SupportDb.user(19);
        MailboxTestUsers.createAddress(771901, lUser, "SUPSND19", "ZZ", null);
        MailboxTestUsers.createAddress(771902, lUser, "SUPRCV19", "ZZ", null);
        MailboxTestUsers.createAddress(771903, lUser, "SUPBAT19", "ZZ", null);
        // Deleting first keeps the insert from clashing with a row left by an earlier run; the
        // separators are stored as one-byte arrays and come back as chars.
        HostTests.update("DELETE FROM TP WHERE SNDRADDRREF = ?", 771901);
        HostTests.update("INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES, STORCHARGES,"
                        + " DIALCHARGES, ELEMSEP, SUBELEMSEP, TPSTATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 771901, 771902, lUser,
                        lUser, "Y", "N", "N", "Y", new byte[] { '*' }, new byte[] { '>' }, "A");
        HostTests.update("DELETE FROM BATCHADMIN WHERE ADDRREF = ?", 771903);
        // ALLOWBILLING is N, yet the lookup below still reports batch-admin authorization, so that
        // type does not depend on this flag.
        HostTests.update("INSERT INTO BATCHADMIN (ADDRREF, ALLOWBILLING) VALUES (?, ?)", 771903, "N");

        TradeAuthorization ta = partnership.checkPartnership("SUPSND19:ZZ", "SUPRCV19:ZZ");
        assertEquals(TradeAuthorization.EXPLICIT_AUTHORIZATION, ta.getAuthorizationType());
        assertEquals('*', ta.getElementSeparator());
        assertEquals('>', ta.getSubelementSeparator());

        assertEquals(TradeAuthorization.BATCHADMIN_AUTHORIZATION,
                        partnership.checkPartnership("SUPBAT19:ZZ", "SUPRCV19:ZZ").getAuthorizationType());

        // Only the SUPSND19-to-SUPRCV19 direction has a TP row, and SUPRCV19 has no BATCHADMIN
        // row, so the reversed call is unauthorized.
        TradeAuthorization taNone = partnership.checkPartnership("SUPRCV19:ZZ", "SUPSND19:ZZ");
        assertEquals(TradeAuthorization.NO_AUTHORIZATION, taNone.getAuthorizationType());
        assertFalse(taNone.isTradeAuthorized());
    }
}
