/*
 * Runs a round trip through the ArchiveManager bean. startHost clears the row for C_ENTRY, and the
 * test builds a repetitive interchange and puts it. It then reads ARCHIVEDATA directly for the
 * compressed flag and the stored size, reads the entry back through get, and asks for a name that
 * was never put.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ICSHost;

/**
 * The archive store: an interchange put into the ArchiveManager bean (found by the name SendEngine
 * looks it up by) is stored compressed (CompressArchiveData) and comes back from get as it was put;
 * an entry never put gives null.
 */
public class ArchiveManagerTest {

    /**
     * Entry name shared with the cleanup in startHost, so a rerun starts without the row.
     */
    private static final String C_ENTRY = "ARCHIVETEST990302.1";

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        update("DELETE FROM ARCHIVEDATA WHERE NAME = ?", C_ENTRY);
    }

    @Test
    public void putEntryComesBackCompressedInStore() throws Exception {
        StringBuilder sb = new StringBuilder("UNA:+.? 'UNB+UNOA:3+ARCSENDER:ZZ+ARCRECEIVER:ZZ+240102:1030+A1'");
        // 200 nearly identical LIN segments make the data repetitive enough to shrink a lot when
        // compressed.
        for (int i = 0; i < 200; i++) {
            sb.append("LIN+").append(i).append("++4000862141404:SRS'");
        }
        sb.append("UNZ+1+A1'");
        byte[] barrData = sb.toString().getBytes(StandardCharsets.ISO_8859_1);

        ArchiveManagerHome home = (ArchiveManagerHome) new InitialContext().lookup(
                        "com.selravia.ics.j2ee.ejb.icssvcs.ArchiveManager");
        ArchiveManager mgr = home.create();
        mgr.put(C_ENTRY, new ByteArrayInputStream(barrData), "000000000000990302");

        assertEquals("Y", query("SELECT COMPRESSED FROM ARCHIVEDATA WHERE NAME = ?", C_ENTRY));
        int nStored = Integer.parseInt(query("SELECT LENGTH(DATA) FROM ARCHIVEDATA WHERE NAME = ?", C_ENTRY));
        // The stored data must be smaller than a quarter of the raw bytes, a ratio better than 4
        // to 1.
        assertTrue(nStored < barrData.length / 4);

        InputStream is = mgr.get(C_ENTRY);
        ByteArrayOutputStream barros = new ByteArrayOutputStream();
        byte[] barrBuf = new byte[1024];
        // Reads until -1, keeping only the n bytes each read returned.
        for (int n; (n = is.read(barrBuf)) != -1;) {
            barros.write(barrBuf, 0, n);
        }
        is.close();
        assertArrayEquals(barrData, barros.toByteArray());

        // An unknown name gives null rather than an exception.
        assertNull(mgr.get("ARCHIVETEST990302.NONE"));
    }
}
