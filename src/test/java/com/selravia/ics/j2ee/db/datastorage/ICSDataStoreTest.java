/*
 * Runs ICSDataStore end to end against a started host. makeRows clears DFMAP and IC rows left by
 * earlier runs. Each test then stores an interchange through insert and store, reads it back with
 * select and readAll or through the daemon protocol in readFromDaemon, and checks deletes and
 * unknown keys with assertNotFound. The interchange helper builds data longer than one block, so
 * every read crosses a block boundary. All tests share the owner C_USER and fixed keys, so the
 * cleanup in makeRows must run before any insert under those keys.
 */
package com.selravia.ics.j2ee.db.datastorage;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;

import standin.ICSHost;

/**
 * The data store: an interchange stored under an old-format key (a service reference, kept in the
 * DSM data files and mapped in DFMAP) or under a key of the DSM service reads back byte for byte
 * and is gone once deleted; the DSM daemon serves an old-format entry to a peer; a malformed key
 * finds nothing; the DSM reversion copies each entry into its owner's home and points the IC row
 * at the copy.
 */
public class ICSDataStoreTest {

    /** The owner: catalog 9906 on node 99, internal number 99906001. */
    private static final String C_USER = "A9906001";
    /**
     * Internal number of C_USER; the reversion test writes it as S_USERNO of the IC row it
     * inserts.
     */
    private static final long C_USERNO = 99906001L;
    /**
     * Old-format key of the store, read and delete test; that test deletes it at the end, and
     * makeRows also clears its DFMAP row in case a run stopped earlier.
     */
    private static final String C_KEY = "990600000000000001";
    /**
     * C_REVERT_KEY is stored but never deleted by its test, so makeRows clears its DFMAP row;
     * C_REVERT_ICREF is the IC row that points at it through S_DATAFN.
     */
    private static final String C_REVERT_KEY = "990600000000000002";
    private static final String C_REVERT_ICREF = "990600000000000092";

    @BeforeClass
    public static void makeRows() throws Exception {
        // The host must be up before any database update or JNDI lookup below.
        ICSHost.start();
        MailboxTestUsers.createCatalog("9906", 99, 906);
        // Removing leftover mappings for the fixed keys lets a rerun start from no entry under
        // them.
        update("DELETE FROM DFMAP WHERE INTSERVICEREF IN (?, ?)", C_KEY, C_REVERT_KEY);
        // The reversion test inserts this IC row and never removes it, so it is deleted here
        // before that test inserts it again.
        update("DELETE FROM IC WHERE INTSERVICEREF = ?", C_REVERT_ICREF);
    }

    /** An interchange longer than one 5120-byte block of the data files. */
    static byte[] interchange(String sControl) {
        // The control reference goes into both UNB and UNZ, so each test stores a distinct
        // interchange.
        StringBuilder sb = new StringBuilder("UNA:+.? 'UNB+UNOA:3+DSMSEND:ZZ+DSMRECV:ZZ+240102:1030+" + sControl + "'");
        // Segments are appended until the text reaches 12000 characters, which is more than two
        // 5120-byte blocks (2 × 5120 = 10240).
        for (int i = 0; sb.length() < 12000; i++) {
            sb.append("FTX+AAI+++Line ").append(i).append(" of the stored interchange'");
        }
        // ISO-8859-1 maps each character to one byte, so the array is as long as the text.
        return sb.append("UNZ+1+").append(sControl).append("'").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Returns the same array it writes, so a caller can store the data and keep the expected bytes
     * in one expression.
     */
    static byte[] store(DataStorageResult dsr, byte[] barrData) throws Exception {
        OutputStream os = dsr.getOutputStream();
        os.write(barrData);
        os.close();
        // The stream is closed first and the result after it; the tests read an entry back only
        // after both are closed.
        dsr.close();
        return barrData;
    }

    static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream barros = new ByteArrayOutputStream();
        byte[] barrBuf = new byte[4096];
        // A read may return fewer bytes than the buffer holds, so only n bytes are copied each
        // time, until -1 marks the end.
        for (int n; (n = is.read(barrBuf)) != -1;) {
            barros.write(barrBuf, 0, n);
        }
        // Closes the stream it was given, so callers need not.
        is.close();
        return barros.toByteArray();
    }

    /**
     * Passes only when select throws RecordNotFoundException; any other exception propagates and
     * fails the test, and a normal return reaches fail.
     */
    private static void assertNotFound(ICSDataStore ids, String sKey) throws Exception {
        try {
            ids.select(sKey);
            fail("found an entry for " + sKey);
        } catch (RecordNotFoundException e) {
            // refused
        }
    }

    /** What the DSM daemon of this server sends a peer that asks for the key: the data of its frames. */
    private static byte[] readFromDaemon(String sKey) throws Exception {
        // The request is READ, the key and DSMANAGR joined without separators, and the reply is
        // taken as a sequence of 2048-byte frames.
        byte[] barrAnswer = HostTests.dsmDaemon("READ" + sKey + "DSMANAGR").getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream barros = new ByteArrayOutputStream();
        for (int nFrame = 0;; nFrame += 2048) {
            // Stops with a clear message if the reply ends before a full frame, instead of reading
            // past the array.
            assertTrue("the daemon closed before ENDDATA", nFrame + 2048 <= barrAnswer.length);
            String sFrame = new String(barrAnswer, nFrame, 10, StandardCharsets.ISO_8859_1);
            // ENDDATA ends a good reply with the data gathered so far.
            if (sFrame.startsWith("ENDDATA")) {
                return barros.toByteArray();
            }
            // NORECFOUND means the daemon has no entry for the key, and null is returned.
            if (sFrame.startsWith("NORECFOUND")) {
                return null;
            }
            // Any other frame except BEGINDATA carries data: its first four characters are a
            // decimal length, and that many bytes after them are appended; a frame starting 0012
            // adds bytes 4 to 15 of that frame.
            if (!sFrame.startsWith("BEGINDATA")) {
                barros.write(barrAnswer, nFrame + 4, Integer.parseInt(new String(barrAnswer, nFrame, 4, StandardCharsets.ISO_8859_1)));
            }
        }
    }

    @Test
    public void oldFormatKeyReadsBackThroughStoreAndDaemonUntilDeleted() throws Exception {
        ICSDataStore ids = new ICSDataStore(C_USER);
        // insert with an explicit key writes the entry under that old-format key.
        byte[] barrData = store(ids.insert(C_KEY), interchange("OLD001"));

        assertArrayEquals(barrData, readAll(ids.select(C_KEY).getInputStream()));
        // The daemon must serve exactly the bytes the store returned.
        assertArrayEquals(barrData, readFromDaemon(C_KEY));

        assertTrue(ids.delete(C_KEY).getResult());
        assertNotFound(ids, C_KEY);
        // After the delete the daemon answers NORECFOUND, so readFromDaemon returns null.
        assertEquals(null, readFromDaemon(C_KEY));
        // A key that is not all digits must also end in RecordNotFoundException, not in another
        // error.
        assertNotFound(ids, "99060000-NOT-A-KEY");
    }

    @Test
    public void aFailedReadLetsGoOfItsDataFile() throws Exception {
        // The second key gets a DFMAP row copied from the first, so its offset points at the first
        // key's block.
        String sStored = "990600000000000003";
        String sMisplaced = "990600000000000004";
        // Clears rows left by an earlier run for both keys.
        update("DELETE FROM DFMAP WHERE INTSERVICEREF IN (?, ?)", sStored, sMisplaced);
        ICSDataStore ids = new ICSDataStore(C_USER);
        store(ids.insert(sStored), interchange("RDF001"));
        // a DFMAP row whose offset holds another key's block: the read finds the wrong key and fails
        update("INSERT INTO DFMAP (INTSERVICEREF, FNAME, CREATED, RETENTION_POLICY, OFFSET) "
                        + "SELECT ?, FNAME, CREATED, RETENTION_POLICY, OFFSET FROM DFMAP WHERE INTSERVICEREF = ?",
                        sMisplaced, sStored);
        // The file manager is asked for the data file by its canonical path.
        String sFile = new File(query("SELECT FNAME FROM DFMAP WHERE INTSERVICEREF = ?", sStored)).getCanonicalPath();
        DataStorageFileManager dsfm = DataStorageFileManager.getInstance();
        // Taking and releasing a writer first shows the file is free before the failing read.
        assertNotNull(dsfm.getFileWriter(sFile));
        dsfm.release(sFile);

        // Any exception counts as a refusal, so the test does not depend on how the wrong-key read
        // fails.
        try {
            ids.select(sMisplaced);
            fail("read another key's block for " + sMisplaced);
        } catch (Exception e) {
            // refused
        }

        // the file is free again: a writer gets it
        assertNotNull(dsfm.getFileWriter(sFile));
        dsfm.release(sFile);
        // Removes the copied row by hand, since no store call created it.
        update("DELETE FROM DFMAP WHERE INTSERVICEREF = ?", sMisplaced);
        assertTrue(ids.delete(sStored).getResult());
    }

    @Test
    public void dsmServiceKeyReadsBackUntilDeleted() throws Exception {
        ICSDataStore ids = new ICSDataStore(C_USER);
        // insert without a key lets the DSM service choose the key, which getDSMKey then gives.
        DataStorageResult dsr = ids.insert();
        String sKey = dsr.getDSMKey();
        // isNewDSMKey gives a non-null result for a key the DSM service chose.
        assertNotNull(ICSDataStore.isNewDSMKey(sKey));
        byte[] barrData = store(dsr, interchange("NEW001"));

        dsr = ids.select(sKey);
        // An entry selected after store reports itself committed.
        assertTrue(dsr.isCommitted());
        assertArrayEquals(barrData, readAll(dsr.getInputStream()));

        assertTrue(ids.delete(sKey).getResult());
        assertNotFound(ids, sKey);
    }

    @Test
    public void reversionMovesEntryToOwnersHome() throws Exception {
        byte[] barrData = store(new ICSDataStore(C_USER).insert(C_REVERT_KEY), interchange("REV001"));
        // The IC row names the stored key in S_DATAFN and leaves R_DATAFN empty.
        update("INSERT INTO IC (INTSERVICEREF, S_USERNO, S_DATAFN, R_DATAFN) VALUES (?, ?, ?, ?)",
                        C_REVERT_ICREF, C_USERNO, C_REVERT_KEY, "");
        // The owner's home is created and any file left there under the key's name is deleted, so
        // the file checked afterwards can only come from this reversion.
        File fileHome = new File(UserDirectories.getUserHomeRoot(C_USER, new ICSServiceProperties()));
        fileHome.mkdirs();
        new File(fileHome, C_REVERT_KEY).delete();

        // The reversion bean is found through JNDI and narrowed to its home before create.
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.db.datastorage.DSMReversion");
        DSMReversionHome home = (DSMReversionHome) PortableRemoteObject.narrow(ref, DSMReversionHome.class);
        home.create().runReversion();

        File fileReverted = new File(fileHome, C_REVERT_KEY);
        // After the reversion S_DATAFN holds the path of the copy in the owner's home instead of
        // the key.
        assertEquals(fileReverted.getPath(),
                        query("SELECT S_DATAFN FROM IC WHERE INTSERVICEREF = ?", C_REVERT_ICREF));
        assertArrayEquals(barrData, readAll(new FileInputStream(fileReverted)));
    }
}
