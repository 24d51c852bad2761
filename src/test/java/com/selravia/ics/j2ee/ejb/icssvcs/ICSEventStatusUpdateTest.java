/*
 * Calls ICSEventStatusUpdate.updateEvent through three of its overloads against IBHIST rows the
 * test inserts, and reads columns back with column. Every call must return 0, meaning every server
 * was told. Event 1 is acknowledged and then given a later status; event 2 gets a status with
 * additional info, delay and the delay-on-sender flag.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.SupportDb;

import standin.ICSHost;

/**
 * The image broadcast status update: ICSEventStatusUpdate records the status a consumer gives an
 * image broadcast in IBHIST and tells the QueueBrowserService of each managed server (0 when every
 * one was told). A status given after the broadcast was acknowledged does not replace the
 * acknowledgement.
 */
public class ICSEventStatusUpdateTest {

    private static ICSEventStatusUpdate update;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSEventStatusUpdate");
        update = ((ICSEventStatusUpdateHome) PortableRemoteObject.narrow(ref, ICSEventStatusUpdateHome.class)).create();
    }

    private static String column(String sColumn, String sEventUID) throws Exception {
        // Reads one IBHIST column as text for the given event UID.
        return HostTests.query("SELECT " + sColumn + " FROM IBHIST WHERE EVENTUID = ?", sEventUID);
    }

    @Test
    public void statusIsRecordedAndToldToTheServers() throws Exception {
        long lUser = SupportDb.user(22);
        for (int i = 1; i <= 2; i++) {
            // Both rows start with TRXNSTATUS 16 and no TRXNEND, so the values checked below can
            // only come from updateEvent.
            HostTests.update("INSERT INTO IBHIST (USERNO, LOGNO, ICPOSITION, COPYNO, MBXEVENTQUEUE, TRXNSTART, TRXNSTATUS,"
                            + " EVENTUID) VALUES (?, ?, ?, ?, ?, SYSDATE, ?, ?)", lUser, 2200 + i, 1, 0, "SUPIB", 16, "E22EVENT" + i);
        }

        assertEquals(0, update.updateEvent("E22EVENT1", 0));
        assertEquals("0", column("TRXNSTATUS", "E22EVENT1"));
        assertNotNull(column("TRXNEND", "E22EVENT1"));
        // A status of 5 after the acknowledgement still returns 0, yet TRXNSTATUS stays 0.
        assertEquals(0, update.updateEvent("E22EVENT1", 5, "late", 0, false));
        assertEquals("0", column("TRXNSTATUS", "E22EVENT1"));

        // The boolean true is stored as DELAYONSENDER 1, and the delay of 5000 is stored as given.
        assertEquals(0, update.updateEvent("E22EVENT2", 101, "sender on hold", 5000, true, 1));
        assertEquals("101", column("TRXNSTATUS", "E22EVENT2"));
        assertEquals("sender on hold", column("ADDINFO", "E22EVENT2"));
        assertEquals("5000", column("DELAY", "E22EVENT2"));
        assertEquals("1", column("DELAYONSENDER", "E22EVENT2"));
    }
}
