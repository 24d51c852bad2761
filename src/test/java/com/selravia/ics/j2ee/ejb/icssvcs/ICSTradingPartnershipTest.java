package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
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
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSTradingPartnership");
        partnership = ((ICSTradingPartnershipHome) PortableRemoteObject.narrow(ref, ICSTradingPartnershipHome.class))
                        .create();
    }

    private static void address(long lRef, String sAddress) throws Exception {
        HostTests.update("DELETE FROM ADDRREF WHERE ADDRREF = ?", lRef);
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, USERNO, ADDRESS, QUALIFIER, ADDRSTRU) VALUES (?, ?, ?, 'ZZ', 'ANY')",
                        lRef, SupportDb.user(19), sAddress);
    }

    @Test
    public void partnershipGivesItsBillingSplit() throws Exception {
        address(771901, "SUPSND19");
        address(771902, "SUPRCV19");
        address(771903, "SUPBAT19");
        HostTests.update("DELETE FROM TP WHERE SNDRADDRREF = 771901");
        HostTests.update("INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES,"
                        + " STORCHARGES, DIALCHARGES, ELEMSEP, SUBELEMSEP, TPSTATUS) VALUES (771901, 771902, ?, ?, 'Y', 'N',"
                        + " 'N', 'Y', X'2A', X'3E', 'A')",
                        SupportDb.user(19), SupportDb.user(19));
        HostTests.update("DELETE FROM BATCHADMIN WHERE ADDRREF = 771903");
        HostTests.update("INSERT INTO BATCHADMIN (ADDRREF, ALLOWBILLING) VALUES (771903, 'N')");

        TradeAuthorization ta = partnership.checkPartnership("SUPSND19:ZZ", "SUPRCV19:ZZ");
        assertEquals(TradeAuthorization.EXPLICIT_AUTHORIZATION, ta.getAuthorizationType());
        assertEquals('*', ta.getElementSeparator());
        assertEquals('>', ta.getSubelementSeparator());

        assertEquals(TradeAuthorization.BATCHADMIN_AUTHORIZATION,
                        partnership.checkPartnership("SUPBAT19:ZZ", "SUPRCV19:ZZ").getAuthorizationType());

        TradeAuthorization taNone = partnership.checkPartnership("SUPRCV19:ZZ", "SUPSND19:ZZ");
        assertEquals(TradeAuthorization.NO_AUTHORIZATION, taNone.getAuthorizationType());
        assertFalse(taNone.isTradeAuthorized());
    }
}
