/*
 * Takes one RSTA report on the receiver's mailbox through its whole lifecycle. Two interchanges
 * are sent, and the report is made and read as a stream. It is then retrieved again unchanged,
 * deleted, regenerated in the background and finally delivered in PRT format through Collector
 * callbacks. The private read helper drains an ICSInputStream into text and closes it.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.exceptions.ReportNotFoundException;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.ReportOptionData;

import standin.ICSHost;

/**
 * The reports: a receiver asks for the report on its mailbox; the report server's report lists the
 * two interchanges sent to it. The report is kept and can be retrieved again, then deleted; a
 * report by callback is delivered to the client's ICHandler. A report asked for with generateReport
 * is made in the background and kept.
 */
public class ICSServiceReportTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void reportListsTheInterchangesIsKeptAndDeleted() throws Exception {
        User sender = MailboxTestUsers.SENDER;
        User receiver = MailboxTestUsers.user(9);
        MailboxTestUsers.sendStreamed(sender, MailboxTestUsers.interchange(sender, receiver, "91")
                        + MailboxTestUsers.interchange(sender, receiver, "92"));
        ICSService ics = MailboxTestUsers.lookupService();
        ICSUserSessionInterface session = MailboxTestUsers.signOn(ics, receiver);
        ReportOptionData rod = new ReportOptionData();
        rod.setReportType("RSTA");
        rod.setReportFormat("EF2");

        // The EF2 output must hold, for each interchange, partner, SNRF and APRF set off by
        // commas.
        String sReport = read(ics.retrieveReportAsInputStream(session, rod));
        String sPartner = sender.sAddress + ":" + sender.sQualifier;
        assertTrue(sReport, sReport.contains("," + sPartner + ",91,ORDERS,") && sReport.contains("," + sPartner + ",92,ORDERS,"));
        // The kept report must equal the one just made, which shows that it was stored.
        assertEquals(sReport, read(ics.retrieveExistingReport(session, rod)));

        ics.deleteExistingReport(session, rod);
        try {
            ics.retrieveExistingReport(session, rod);
            fail("the deleted report was retrieved");
        } catch (ReportNotFoundException e) {
            // gone
        }
        // The report may not exist yet when generateReport returns, so the test polls for up to
        // 20000 ms, and each ReportNotFoundException means not ready yet. The one-element array
        // carries the text out of the lambda, whose captured locals must be effectively final.
        ics.generateReport(session, rod);
        String[] arrGenerated = new String[1];
        HostTests.waitFor("the generated report", 20000, () -> {
            try {
                arrGenerated[0] = read(ics.retrieveExistingReport(session, rod));
                return true;
            } catch (ReportNotFoundException e) {
                return false;
            }
        });
        assertTrue(arrGenerated[0], arrGenerated[0].contains("," + sPartner + ",91,ORDERS,"));

        rod.setReportFormat("PRT");
        MailboxTestUsers.Collector.reset();
        ics.retrieveReportByCallback(session, rod, new MailboxTestUsers.Collector(), 4096, 0L);
        String sPrinted = MailboxTestUsers.Collector.bos.toString("ISO-8859-1");
        // The printed report opens with the report type and the receiver's user number, and it
        // holds the SNRF set off by spaces.
        assertTrue(sPrinted, sPrinted.startsWith("Report RSTA for " + receiver.sUserNumber) && sPrinted.contains(" 91 "));
    }

    private static String read(ICSInputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Stops on a null or an empty block.
        for (byte[] barr; (barr = in.read(4096)) != null && barr.length > 0;) {
            bos.write(barr);
        }
        in.close();
        return bos.toString("ISO-8859-1");
    }
}
