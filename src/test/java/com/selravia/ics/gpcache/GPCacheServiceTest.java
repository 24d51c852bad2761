/*
 * Tests the catalog cache through a call whose failure reveals a lookup. requeueData for user
 * AGPC1001 throws a RequeueException whose message names the user number the program resolved from
 * the catalog, and requeueAnswer cuts out that part. The test changes the EDXCATA row, checks that
 * the old number is still answered, then clears the caches with runReversionFile(null) and expects
 * the new number.
 */
package com.selravia.ics.gpcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.SupportDb;
import com.selravia.ics.exceptions.RequeueException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;

/**
 * The GPCache that GPCacheService starts, in the started program: a catalog entry the program has
 * looked up is served from the cache after its EDXCATA row changes, until a reversion request to
 * the support bean clears all caches; the next lookup reads the changed row.
 */
public class GPCacheServiceTest {

    /**
     * Created once in startHost and shared by every test, after the program is started.
     */
    private static ICSServiceSupport support;

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
        support = SupportDb.support();
    }

    /** @return the part of the support bean's answer to a requeue for user AGPC1001 that names the user number it found */
    private static String requeueAnswer() throws Exception {
        try {
            support.requeueData("AGPC1001", 1, 1, 0);
        } catch (RequeueException e) {
            String sMessage = e.getMessage();
            // Keeps the text from "user number of" up to " and ILOG", for example "user number of
            // (66301001)".
            return sMessage.substring(sMessage.indexOf("user number of"), sMessage.indexOf(" and ILOG"));
        }
        // Reached only when requeueData returns without throwing.
        throw new AssertionError("a session that does not exist was requeued");
    }

    @Test
    public void aCachedCatalogEntryIsServedUntilAReversionClearsTheCaches() throws Exception {
        MailboxTestUsers.createCatalog("GPC1", 66, 301);
        // Catalog GPC1 on node 66, number 301, makes the user number 66301001, and this first
        // lookup puts the entry in the cache.
        assertEquals("user number of (66301001)", requeueAnswer());

        HostTests.update("UPDATE EDXCATA SET CATNO = ? WHERE CATALOGID = ?", 302, "GPC1");
        // The row now says 302, but the answer still gives 301, so the entry came from the cache.
        assertEquals("user number of (66301001)", requeueAnswer());

        // runReversionFile(null) returns false here; after it, the lookup reads the row again and
        // gives 66302001.
        assertFalse(support.runReversionFile(null));
        assertEquals("user number of (66302001)", requeueAnswer());
    }
}
