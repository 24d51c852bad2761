/*
 * Writes records through ICSLogger's static methods, then reads back only the log text that
 * follows a mark taken just before writing. CommandSupport.awaitLog waits until a given marker
 * string shows up in that text. Every message carries the run's time in milliseconds, so records
 * left in the log by earlier runs cannot match.
 */
package com.selravia.ics.j2ee.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;

import standin.ICSHost;

/**
 * ICSLogger's records in the program's log (the Default service of the new logger): level letter,
 * session number, time, user, the program's version, the message, and the end marker the log
 * browser splits on; a stack trace inside the record it belongs to. Below the service's level (INFO)
 * only the records of users with a LOGLEVEL row are written.
 */
public class ICSLoggerTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
    }

    @Test
    public void recordsHaveTheFixedLayout() throws Exception {
        String sRun = Long.toString(System.currentTimeMillis());
        // Taking the mark before writing limits the returned text to this test's records. The "End
        // Stack trace" marker closes the error record, which is written last.
        long lMark = CommandSupport.icsLogMark();
        ICSLogger.warn(990123L, "W2CLOG1", "low disk " + sRun);
        ICSLogger.error(990124L, "W2CLOG1", "send failed " + sRun, new IllegalStateException("no mailbox"));
        String sLog = CommandSupport.awaitLog(lMark, "End Stack trace", 5);
        // The session number is zero-padded to 15 digits, so 990123 becomes 000000000990123, and
        // the time is 12 digits. The user "W2CLOG1" (7 characters) is followed by 5 spaces,
        // filling 12 characters before the version.
        assertTrue(sLog, Pattern.compile("^W 000000000990123 \\d{12} W2CLOG1     01\\.00\\.01\\.00 low disk " + sRun + "<!>$",
                        Pattern.MULTILINE).matcher(sLog).find());
        // A stack trace stays inside its record. It comes after a blank line, between the two
        // banners, with its frames matched lazily, and the record's <!> marker follows on its own
        // line. \R matches any line break.
        assertTrue(sLog, Pattern.compile("^E 000000000990124 \\d{12} W2CLOG1     01\\.00\\.01\\.00 send failed " + sRun
                        + "\\R\\R +\\*+  Stack trace \\*+\\Rjava.lang.IllegalStateException: no mailbox\\R(.*\\R)*? +\\*+  End Stack trace \\*+\\R<!>$",
                        Pattern.MULTILINE).matcher(sLog).find());
    }

    @Test
    public void tracedUserIsLoggedBelowTheConfiguredLevel() throws Exception {
        String sRun = Long.toString(System.currentTimeMillis());
        String sTraced = String.format("W2CLVL%03d", System.currentTimeMillis() % 1000);
        // Gives the traced user the debug level that lets its records through below INFO.
        HostTests.logAtDebug(sTraced);
        long lMark = CommandSupport.icsLogMark();
        ICSLogger.debug(990125L, sTraced, "traced " + sRun);
        ICSLogger.debug(990126L, "W2COTHER", "untraced " + sRun);
        ICSLogger.warn(990126L, "W2COTHER", "warned " + sRun);
        // The warning is written last, so the test waits for it before checking for the two debug
        // records written before it.
        String sLog = CommandSupport.awaitLog(lMark, "warned " + sRun, 5);
        assertTrue(sLog, sLog.contains("D 000000000990125 "));
        assertTrue(sLog, sLog.contains(sTraced + "   01.00.01.00 traced " + sRun + "<!>"));
        // W2COTHER has no level of its own, so its debug record falls below INFO and is dropped.
        assertFalse(sLog, sLog.contains("untraced " + sRun));
    }
}
