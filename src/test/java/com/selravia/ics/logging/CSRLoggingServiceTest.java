package com.selravia.ics.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;

import standin.ICSHost;

/**
 * The new logger (UseNewLogger): the CSR logging services of the NewLoggerConfig file, which the
 * program loads at its first log event, each write their own log under data/logs at their own
 * level, and a user with a LOGLEVEL row, once the program's UserLogLevel service has read it, has
 * records logged below that level.
 */
public class CSRLoggingServiceTest {

    private static final String C_TRACED_USER = "W2CLOG" + System.currentTimeMillis();

    @BeforeClass
    public static void traceOneUser() throws Exception {
        ICSHost.start();
        HostTests.logAtDebug(C_TRACED_USER);
    }

    @Test
    public void serviceLogsAtItsLevelAndATracedUserBelowIt() throws Exception {
        File fileLog = CommandSupport.log("csr-otx");
        long lMark = fileLog.length();
        CSRLogger.debug(77L, C_TRACED_USER, "OTX block for the traced user", "CSR-OTX");
        CSRLogger.debug(78L, "W2COTHER", "OTX block for another user", "CSR-OTX");
        CSRLogger.info(78L, "W2COTHER", "OTX sign-on of another user", "CSR-OTX");

        HostTests.waitFor("the sign-on record", 5000, () -> CommandSupport.read(fileLog, lMark).contains("OTX sign-on of another user"));
        String sLog = CommandSupport.read(fileLog, lMark);
        String[] arrLines = sLog.split("\\R");
        assertEquals(sLog, 2, arrLines.length);
        assertTrue(sLog, arrLines[0].matches("D 000000000000077 \\d{12} " + C_TRACED_USER.substring(0, 11)
                        + " 1\\.0 OTX block for the traced user<!>"));
        assertTrue(sLog, arrLines[1].matches("I 000000000000078 \\d{12} W2COTHER    1\\.0 OTX sign-on of another user<!>"));
        assertFalse(sLog, sLog.contains("OTX block for another user"));
    }

    @Test
    public void reloadingTheServicesStopsTheOldWorkers() throws Exception {
        CSRLoggingService.loadLoggingServices("config/LoggingServices.xml");
        long lWorkers = liveWorkers();
        CSRLoggingService.loadLoggingServices("config/LoggingServices.xml");
        CSRLoggingService.loadLoggingServices("config/LoggingServices.xml");
        assertEquals(lWorkers, liveWorkers());
    }

    /** @return the number of live CSRLoggingServiceWorkerThread threads */
    private static long liveWorkers() {
        return Thread.getAllStackTraces().keySet().stream()
                        .filter(t -> t.isAlive() && t.getClass().getName().equals(CSRLoggingServiceWorkerThread.class.getName())).count();
    }

    @Test
    public void missingConfigIsRefused() throws Exception {
        try {
            CSRLoggingService.loadLoggingServices("config/NoSuchLoggingServices.xml");
            fail("a missing logging services file was loaded");
        } catch (FileNotFoundException e) {
            // refused
        }
    }
}
