/*
 * Tests two DataStorageFileManager timer jobs, the cleanup and the reclamation, by calling their
 * run methods directly. The cleanup tests take writers and readers from the shared singleton,
 * release some and call run, then check which descriptors are still valid. The reclamation test
 * fills one data file with a deleted record and a record that is kept, turns EnableDSMReclaim on
 * by rewriting the config file, runs the task and then restores the file. At the end it checks the
 * file size, the kept record's DFMAP offset and its bytes.
 */
package com.selravia.ics.j2ee.db.datastorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

/**
 * A run of DataStorageFileManager's cleanup timer closes the DSM files no reader or writer holds
 * any more and leaves open the ones still held; a closed file is opened afresh on its next use.
 * A run of its reclamation timer, when EnableDSMReclaim is on, drops the blocks of deleted records
 * from the open data files and moves the DFMAP offsets of the records kept to their new places.
 */
public class DataStorageFileManagerTest {

    /** The owner of the reclaimed records: catalog 9908 on node 99, in a retention domain of its own. */
    private static final String C_USER = "A9908001";
    /**
     * 99908001 is user 001 of catalog 9908 on node 99.
     */
    private static final long C_USERNO = 99908001L;
    /**
     * "9908" followed by 14 zeros; the kept references below use the same form.
     */
    private static final String C_DELETED = "990800000000000000";

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    @Test
    public void theCleanupClosesOnlyReleasedFiles() throws Exception {
        File dir = new File("target/dsfm-test");
        dir.mkdirs();
        String sIdle = File.createTempFile("idle", ".dbf", dir).getCanonicalPath();
        String sHeld = File.createTempFile("held", ".dbf", dir).getCanonicalPath();
        DataStorageFileManager dsfm = DataStorageFileManager.getInstance();

        // The idle file is released before run but the held one is not, so only the idle file is
        // closed.
        RandomAccessFile rafIdle = dsfm.getFileWriter(sIdle);
        RandomAccessFile rafHeld = dsfm.getFileReader(sHeld);
        dsfm.release(sIdle);
        dsfm.run();

        assertFalse(rafIdle.getFD().valid());
        assertTrue(rafHeld.getFD().valid());
        // Once closed, a file is opened afresh, so a new object comes back.
        assertNotSame(rafIdle, dsfm.getFileWriter(sIdle));
        // Both files are released and run again, so no file stays held after the test.
        dsfm.release(sIdle);
        dsfm.release(sHeld);
        dsfm.run();
    }

    @Test
    public void aFileThatFailedToOpenCanBeOpenedLater() throws Exception {
        // nanoTime gives a folder that does not exist yet.
        File dir = new File("target/dsfm-test/later-" + System.nanoTime());
        String sFile = new File(dir, "data.dbf").getCanonicalPath();
        DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
        try {
            dsfm.getFileWriter(sFile);
            fail("opened a file in a folder that does not exist");
        } catch (IOException e) {
            // refused
        }
        try {
            dsfm.getFileReader(sFile);
            fail("opened a file in a folder that does not exist");
        } catch (IOException e) {
            // refused
        }

        // After the folder exists, the same path opens, so the earlier failures were not kept.
        dir.mkdirs();
        assertNotNull(dsfm.getFileWriter(sFile));
        dsfm.release(sFile);
        dsfm.run();
    }

    @Test
    public void theReclamationDropsDeletedRecordsAndMovesTheOthers() throws Exception {
        MailboxTestUsers.createCatalog("9908", 99, 908);
        HostTests.update("DELETE FROM ARCDOMAIN WHERE USERNO = ?", C_USERNO);
        // Record placement depends on retention policy RECLAIMTEST, so its folder and DFMAP rows
        // are emptied first.
        HostTests.update("INSERT INTO ARCDOMAIN (USERNO, RETENTION_POLICY) VALUES (?, ?)", C_USERNO, "RECLAIMTEST");
        HostTests.update("DELETE FROM DFMAP WHERE INTSERVICEREF LIKE ?", "9908%");
        File[] arrOld = new File("data/dsm/RECLAIMTEST").listFiles();
        for (int i = 0; arrOld != null && i < arrOld.length; i++) {
            arrOld[i].delete();
        }
        // lets go of the files other tests left open, so that only this test's files are rebuilt
        DataStorageFileManager.getInstance().run();

        // the writers take the data files in turn, so the last of these lands in the deleted one's file
        ICSDataStore ids = new ICSDataStore(C_USER);
        ICSDataStoreTest.store(ids.insert(C_DELETED), ICSDataStoreTest.interchange("RCL000"));
        // Takes MaxDSMOpenFiles from the config file, as read by ICSServiceProperties.
        int nFiles = new ICSServiceProperties().getIntegerProperty("MaxDSMOpenFiles");
        String sKept = null;
        byte[] barrKept = null;
        for (int i = 1; i <= nFiles; i++) {
            // i = 1 gives "990800000000000001"; only the last reference and its bytes are kept for
            // the checks.
            sKept = String.format("9908%014d", i);
            barrKept = ICSDataStoreTest.store(ids.insert(sKept), ICSDataStoreTest.interchange("RCL" + i));
        }
        String sSelectFile = "SELECT FNAME FROM DFMAP WHERE INTSERVICEREF = ?";
        File fileData = new File(HostTests.query(sSelectFile, C_DELETED));
        // The deleted record and the last kept one must share a data file.
        assertEquals(fileData.getPath(), HostTests.query(sSelectFile, sKept));
        assertTrue(ids.delete(C_DELETED).getResult());
        // Deleting the record leaves the file at 6 × 5120 = 30720 bytes.
        assertEquals(6 * 5120, fileData.length());

        File fileConfig = new File(System.getProperty("ICSServiceConfig"));
        // The original bytes are kept for the restore in the finally block.
        byte[] barrConfig = Files.readAllBytes(fileConfig.toPath());
        DataStorageReclaimationTimerTask task = new DataStorageReclaimationTimerTask();
        try {
            // config/ICSServices.properties has EnableDSMReclaim=false: a run leaves the file as it is
            task.run();
            assertEquals(6 * 5120, fileData.length());
            // ISO-8859-1 maps each byte to one character and back, so only the flag text changes.
            Files.write(fileConfig.toPath(), new String(barrConfig, StandardCharsets.ISO_8859_1)
                            .replace("EnableDSMReclaim=false", "EnableDSMReclaim=true").getBytes(StandardCharsets.ISO_8859_1));
            // The task reads the flag through ICSServiceProperties, so the edit counts only after
            // a reload.
            ICSServiceProperties.reloadProperties();
            task.run();
        } finally {
            task.cancel();
            // The config is restored and reloaded even when a run fails, so later tests see
            // EnableDSMReclaim=false again.
            Files.write(fileConfig.toPath(), barrConfig);
            ICSServiceProperties.reloadProperties();
        }
        // The file shrinks to 3 × 5120 = 15360 bytes, and the kept record now starts at offset 0.
        assertEquals(3 * 5120, fileData.length());
        assertEquals("0", HostTests.query("SELECT DFMAP.OFFSET FROM DFMAP WHERE INTSERVICEREF = ?", sKept));
        // The moved record still reads back the exact bytes it was stored with.
        assertArrayEquals(barrKept, ICSDataStoreTest.readAll(ids.select(sKept).getInputStream()));
    }
}
