/*
 * Sends COPYPB events to the ICSEventHandler bean and checks the IC table after each one. The test
 * creates the receiver address and two IC rows in status C. It forwards one event from a known
 * sender, then two from an unknown sender, then one more from the known sender. The handler is
 * created once in startHost and shared by the test.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Date;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.InvalidCopyPBException;
import com.selravia.ics.valueobjects.CopyPBEventTO;

import standin.ICSHost;

/**
 * The forwarding of COPYPB events: ICSEventHandler forwards a COPYPB event over OTX to the
 * receiver's E/S node, which records it in the postbox of the sender's node user, and marks the
 * interchange received at the event's time. A sender the node does not know is refused and leaves
 * the interchange as it was.
 */
public class ICSEventHandlerTest {

    private static ICSEventHandler handler;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSEventHandler");
        handler = ((ICSEventHandlerHome) PortableRemoteObject.narrow(ref, ICSEventHandlerHome.class)).create();
    }

    /**
     * Builds a delivery COPYPB for receiver SUPRCV21:ZZ; only sender, service reference and time
     * change between calls.
     */
    private static CopyPBEventTO event(String sSender, String sServiceRef, Date dt) {
        CopyPBEventTO to = new CopyPBEventTO();
        to.setType(CopyPBEventTO.C_TYPE_DELIVERY);
        to.setSenderAddress(sSender);
        to.setReceiverAddress("SUPRCV21:ZZ");
        to.setControlNumber("E21REF");
        to.setApplicationReference("INVOIC");
        to.setDateTime(dt);
        to.setFileSize(1);
        to.setConnectionType("0002");
        to.setServiceReference(sServiceRef);
        to.setViaAgent("N");
        to.setAdditionalInfo(CopyPBEventTO.C_ADDITIONAL_INFO_NO);
        return to;
    }

    /**
     * The timeout ends the test if a forward hangs, such as when no OTX connection is left in the
     * pool.
     */
    @Test(timeout = 30000)
    public void copyPBIsForwardedAndTheInterchangeMarkedReceived() throws Exception {
        long lUser = SupportDb.user(21);
        // Gives user 21 the receiver address the events name.
        MailboxTestUsers.createAddress(772101, lUser, "SUPRCV21", "ZZ", null);
        // Two rows with service references ending in 1 and 2 and log numbers 2101 and 2102, both
        // starting in status C.
        for (int i = 1; i <= 2; i++) {
            HostTests.update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, STATUS) VALUES (?, ?, ?, ?, ?, ?)",
                            "21000000000000000" + i, lUser, 2100 + i, 1, 0, "C");
        }
        Timestamp ts = Timestamp.valueOf("2026-04-02 10:11:12");

        // From the known sender the first row moves from C to P, and both receive dates take the
        // event's time.
        handler.processEvent(event("SUPSND21:ZZ", "210000000000000001", ts));
        String sIC = " FROM IC WHERE INTSERVICEREF = ?";
        assertEquals("P", HostTests.query("SELECT STATUS" + sIC, "210000000000000001"));
        assertEquals(ts, Timestamp.valueOf(HostTests.query("SELECT RCVDATE" + sIC, "210000000000000001")));
        assertEquals(ts, Timestamp.valueOf(HostTests.query("SELECT FIRSTRCVDATE" + sIC, "210000000000000001")));

        // as often as the OTX pool has connections (config/Services.properties): each refusal gives
        // its connection back, so the next COPYPB is still forwarded
        for (int i = 0; i < 2; i++) {
            try {
                handler.processEvent(event("SUPNONE21:ZZ", "210000000000000002", ts));
                fail("a COPYPB from a sender the node does not know was forwarded");
            } catch (InvalidCopyPBException e) {
                // A refused event must leave the row in status C.
                assertEquals("C", HostTests.query("SELECT STATUS" + sIC, "210000000000000002"));
            }
        }
        // This forward succeeds only if the two refusals gave their connections back to the pool.
        handler.processEvent(event("SUPSND21:ZZ", "210000000000000002", ts));
        assertEquals("P", HostTests.query("SELECT STATUS" + sIC, "210000000000000002"));
    }
}
