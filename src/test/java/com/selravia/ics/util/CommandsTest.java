/*
 * Starts the host once, then calls the main methods of two command helpers inside this JVM.
 * CommandSupport.run returns the text a call produces, so refusals are checked by their message.
 * The first test checks a successful reload through the map afterwards, then two refused commands.
 * The second draws two log numbers in a row and then gives an empty user number.
 */
package com.selravia.ics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;
import com.selravia.ics.j2ee.util.UserLogLevelMap;

import standin.ICSHost;

/**
 * The commands of util, run as a user runs them against the running program:
 * ServiceInitializerHelper (t3 JMX to ServiceInitializerMBean) and ILogHelper (gen_logno).
 */
public class CommandsTest {

    /** A user of this run only: the program has not seen its LOGLEVEL row before this test. */
    private static final String C_USER = "W2CRUN" + System.currentTimeMillis();

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
    }

    /**
     * reloadService reloads UserLogLevel in the program, which then holds a LOGLEVEL row made after
     * it started; a missing class name and a class that is not loaded are refused.
     */
    @Test
    public void serviceInitializerHelperReloadsAService() throws Exception {
        HostTests.logAtDebug(C_USER, () -> {
            // Host address, port and login come first, then the command and the name of the class
            // to reload.
            ServiceInitializerHelper.main(new String[] {"127.0.0.1", "8080", "system", "system", "reloadService",
                            "com.selravia.ics.j2ee.util.UserLogLevel"});
            return null;
        });
        // The expected value is boxed, because assertEquals(Object, Object) compares with equals,
        // and a Long 4 would not match an Integer.
        assertEquals(Integer.valueOf(4), UserLogLevelMap.getUserLogLevelMap().get(C_USER));

        // Leaving out the class name gives the usage text instead of a reload.
        String sOut = CommandSupport.run(() -> ServiceInitializerHelper.main(new String[] {"127.0.0.1", "8080", "system",
                        "system", "reloadService"}));
        assertTrue(sOut, sOut.contains("USAGE: ServiceInitializerHelper"));
        // Unloading a class that was never loaded is refused with a message naming it.
        sOut = CommandSupport.run(() -> ServiceInitializerHelper.main(new String[] {"127.0.0.1", "8080", "system",
                        "system", "unloadService", "com.selravia.ics.NoSuchService"}));
        assertTrue(sOut, sOut.contains("Service com.selravia.ics.NoSuchService is not loaded"));
    }

    /**
     * ILogHelper prints the next log number for the user it is given; an empty user number is
     * refused.
     */
    @Test
    public void iLogHelperPrintsTheNextLogNumber() throws Exception {
        // The same user number is asked for twice. The text is trimmed before parseLong because it
        // ends with a line break.
        long lFirst = Long.parseLong(CommandSupport.run(() -> ILogHelper.main(new String[] {"990001"})).trim());
        long lSecond = Long.parseLong(CommandSupport.run(() -> ILogHelper.main(new String[] {"990001"})).trim());
        assertTrue(lFirst > 0);
        // A strictly larger second number shows each call draws a new one. The message shows both
        // values on failure.
        assertTrue(lFirst + " then " + lSecond, lSecond > lFirst);

        // The empty user number fails in parsing, and the exception's name reaches the text that
        // run returns.
        String sOut = CommandSupport.run(() -> ILogHelper.main(new String[] {""}));
        assertTrue(sOut, sOut.contains("NumberFormatException"));
    }
}
