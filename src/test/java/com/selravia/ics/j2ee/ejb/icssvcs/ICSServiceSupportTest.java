package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.RecvOptionData;

import standin.ICSHost;

/**
 * ICSServiceSupport in the started program: E14 fetches a stored interchange raw and formatted,
 * with its metadata and bridge reference, auditing each fetch.
 */
public class ICSServiceSupportTest {

    private static final String C_EDI = "UNB+UNOA:1+SUPPSNDR+SUPPRCVR+260101:1200+E14REF'UNH+1+ORDERS:D:96A:UN'"
                    + "BGM+220+E14ORDER0001+9'DTM+137:20260101:102'UNT+4+1'UNZ+1+E14REF'";

    private static ICSServiceSupport support;

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport");
        support = ((ICSServiceSupportHome) PortableRemoteObject.narrow(ref, ICSServiceSupportHome.class)).create();
    }

    /** Stores the data in DSM and gives its key. */
    private static String store(String sUserId, String sData) throws Exception {
        DataStorageResult dsr = new ICSDataStore(sUserId).insert();
        String sKey = dsr.getDSMKey();
        OutputStream os = dsr.getOutputStream();
        os.write(sData.getBytes("ISO-8859-1"));
        os.close();
        dsr.close();
        return sKey;
    }

    private static String readAll(ICSInputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] barr;
        while ((barr = is.read(4096)) != null) {
            bos.write(barr);
        }
        is.close();
        return bos.toString("ISO-8859-1");
    }

    @Test
    public void storedInterchangeIsFetchedRawAndFormattedWithItsMetaData() throws Exception {
        long lUser = SupportDb.user(14);
        long lProfileUser = SupportDb.user(15);
        String sKey = store(SupportDb.userId(14), C_EDI);
        SupportDb.exec("DELETE FROM IC WHERE INTSERVICEREF = 'E14000000000000001'");
        SupportDb.exec("INSERT INTO IC (INTSERVICEREF, SERVICEREF, S_USERNO, S_LOGNO, S_ICPOSITION, COPYNO, S_DATAFN,"
                        + " DATATYPE, S_EDIADDR, S_EDIADDRQUAL, R_EDIADDR, R_EDIADDRQUAL, DOCTYPE, CTRLNUMBER, CHARCNT,"
                        + " STATUS) VALUES ('E14000000000000001', 'E14SREF', ?, 1401, 1, 0, ?, 'E', 'SUPPSNDR', '', 'SUPPRCVR',"
                        + " '', 'ORDERS', 'E14REF', ?, 'C')", lUser, sKey, C_EDI.length());
        SupportDb.exec("DELETE FROM SUPPORTRECEIVEHIST WHERE USERNO = ?", lUser);
        SupportDb.exec("DELETE FROM EEEUSERS WHERE USERNO = ?", lProfileUser);
        SupportDb.exec("INSERT INTO EEEUSERS (USERNO, SEGTERM, APPENDSEGTERM) VALUES (?, X'0A', 'Y')", lProfileUser);
        SupportDb.exec("DELETE FROM INTREF WHERE INTREFKEY = 1401");
        StringBuffer sbOut = new StringBuffer();
        for (int i = 0; i < 84; i++) {
            sbOut.append(' ');
        }
        SupportDb.exec("INSERT INTO INTREF (INTREFKEY, SERVICEREFOUT) VALUES (1401, ?)", sbOut + "BRIDGE000000001401");

        ICSInputStream raw = support.getInterchangeAsStream(lUser, 1401, 1, 0);
        ICMetaData meta = raw.getMetaData()[0];
        assertEquals(C_EDI, readAll(raw));
        assertEquals("E14SREF", meta.getServiceRef());
        assertEquals('C', meta.getFileType());
        assertEquals("ORDERS", meta.getAPRF());
        assertEquals(C_EDI.substring(0, 105),
                        SupportDb.value("SELECT AUDIT_BYTES FROM SUPPORTRECEIVEHIST WHERE USERNO = ? AND LOGNO = 1401"
                                        + " AND METHODNAME = 'getInterchangeAsStream'", lUser));

        String sFormatted = readAll(support.getFormattedInterchangeAsStream(SupportDb.userId(14), 1401, 1, 0,
                        new RecvOptionData(), lProfileUser));
        assertEquals(C_EDI.replaceAll("'", "'\n"), sFormatted);

        assertEquals("E14REF", support.getInterchangeMetaData("E14000000000000001").getSNRF());
        assertEquals("BRIDGE000000001401", support.getBridgeServiceReference("1401", 'C'));
        assertNull(support.getBridgeServiceReference("1499", 'C'));

        try {
            support.getInterchangeAsStream(lUser, 1499, 1, 0);
            fail("an ILOG that does not exist was fetched");
        } catch (ReceiveException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("1499") > 0);
        }
    }
}
