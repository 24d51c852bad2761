package com.selravia.ics.j2ee.db.datastorage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;

/**
 * A run of DataStorageFileManager's cleanup timer closes the DSM files no reader or writer holds
 * any more and leaves open the ones still held; a closed file is opened afresh on its next use.
 */
public class DataStorageFileManagerTest {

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

        RandomAccessFile rafIdle = dsfm.getFileWriter(sIdle);
        RandomAccessFile rafHeld = dsfm.getFileReader(sHeld);
        dsfm.release(sIdle);
        dsfm.run();

        assertFalse(rafIdle.getFD().valid());
        assertTrue(rafHeld.getFD().valid());
        assertNotSame(rafIdle, dsfm.getFileWriter(sIdle));
        dsfm.release(sIdle);
        dsfm.release(sHeld);
        dsfm.run();
    }
}
