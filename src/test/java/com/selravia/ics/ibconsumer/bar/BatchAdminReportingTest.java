package com.selravia.ics.ibconsumer.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;


import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.SupportDb;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;

import standin.ICSHost;

/**
 * The batch-admin reporting: a batch-admin report request, an interchange sent to the batch-admin
 * address, is broadcast on the batch-admin mailbox event queue (config/SUPBARQ.properties) to
 * BatchAdminReporting, which reads the request, gets each report from the report server, sends it
 * back to the requester and returns its code to the broadcast (IBHIST): 0 when the request was
 * served, 99 when it is not in a GES envelope.
 */
public class BatchAdminReportingTest {

    private static ICSServiceSupport support;
    private static long lUser;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        support = SupportDb.support();
        lUser = SupportDb.user(31);
        long lAdmin = SupportDb.user(33);
        HostTests.update("DELETE FROM ADDRREF WHERE ADDRREF IN (773101, 773102)");
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, USERNO, ADDRESS, QUALIFIER, ADDRSTRU) VALUES (773101, ?, 'SUPREQ31',"
                        + " 'ZZ', 'ANY')", lUser);
        HostTests.update("INSERT INTO ADDRREF (ADDRREF, USERNO, ADDRESS, QUALIFIER, ADDRSTRU) VALUES (773102, ?, 'SUPBAR31',"
                        + " 'ZZ', 'ANY')", lAdmin);
        HostTests.update("DELETE FROM IBHIST WHERE USERNO = ?", lUser);
        HostTests.update("DELETE FROM XLOG WHERE USERNO = ?", lUser);
        HostTests.update("DELETE FROM IC WHERE S_USERNO = ?", lUser);
    }

    /**
     * Makes the request interchange, broadcasts it again and waits for BatchAdminReporting's code.
     */
    private static int request(long lILog, String sRequest) throws Exception {
        DataStorageResult dsr = new ICSDataStore(SupportDb.userId(31)).insert();
        String sKey = dsr.getDSMKey();
        OutputStream os = dsr.getOutputStream();
        os.write(sRequest.getBytes("ISO-8859-1"));
        os.close();
        dsr.close();
        HostTests.update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD) VALUES (?, ?, ?,"
                        + " 'C', 'S', 'T')", lUser, lILog, lILog);
        HostTests.update("INSERT INTO IC (INTSERVICEREF, SERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN,"
                        + " DATATYPE, S_EDIADDR, S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, CTRLNUMBER, DOCTYPE, CHARCNT,"
                        + " ERRNUMBER, STATUS) VALUES (?, ?, ?, ?, 1, 0, ?, 'B', 'SUPREQ31', 'ZZ', 'SUPBAR31', 'ZZ', 'BAR31',"
                        + " 'BAR', ?, 0, 'C')", "31000000000000" + lILog, "31000000000000" + lILog, lUser, lILog, sKey,
                        sRequest.length());
        HostTests.update("INSERT INTO IBHIST (USERNO, LOGNO, ICPOSITION, COPYNO, MBXEVENTQUEUE, TRXNSTART, TRXNSTATUS,"
                        + " EVENTUID) VALUES (?, ?, 1, 0, 'SUPBAR', SYSDATE, 100, 'FAILED')", lUser, lILog);
        assertTrue(support.requeueImageBroadcast(lUser, lILog, 1, 0, "SUPBAR"));
        String sWhere = " FROM IBHIST WHERE USERNO = ? AND LOGNO = ?";
        HostTests.waitFor("the request of ILOG " + lILog + " answered", 30000, () -> HostTests.query("SELECT TRXNEND" + sWhere,
                        lUser, lILog) != null && !"FAILED".equals(HostTests.query("SELECT EVENTUID" + sWhere, lUser, lILog)));
        return Integer.parseInt(HostTests.query("SELECT TRXNSTATUS" + sWhere, lUser, lILog));
    }

    @Test
    public void reportRequestIsServed() throws Exception {
        long lAdmin = SupportDb.C_USER_BASE + 33;
        HostTests.update("DELETE FROM XLOG WHERE USERNO = ?", lAdmin);
        assertEquals(0, request(3101, "GES GEIS\nREP INFO=ODETSUPP31\n/EDXSSTA EF2\nGEE\n"));
        // the report went back from the batch-admin address to the requester, in its mailbox
        assertEquals("C", HostTests.query("SELECT STATUS FROM XLOG WHERE USERNO = ? AND S_APRF = '*BINARY'"
                        + " AND S_SNDRADDR = 'SUPBAR31:ZZ' AND S_RCVRADDR = 'SUPREQ31:ZZ'", lAdmin));
    }

    @Test
    public void requestOutsideAnEnvelopeIsRefused() throws Exception {
        assertEquals(99, request(3102, "/EDXSSTA EF2\n"));
    }
}
