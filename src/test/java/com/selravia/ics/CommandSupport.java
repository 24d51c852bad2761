/*
 * Helpers for tests that run a command's main in-process and then check what it printed or logged.
 * run swaps System.out and System.err for one in-memory stream while the command runs. log names
 * today's log file, and icsLogMark records the log's length before an action. awaitLog then polls
 * through HostTests.waitFor until the text appears past that mark, reading the file with read.
 */
package com.selravia.ics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Calendar;


/**
 * What the command and logging tests share: a command run as a user runs it, with what it printed;
 * the program's own log (data/logs/ics.&lt;server&gt;.&lt;day&gt;.log, ICSAppender's rolled name); a user
 * traced at debug level.
 */
public class CommandSupport {

    /** A command's main. */
    public interface Command {
        void run() throws Exception;
    }

    /**
     * Runs the command and returns what it printed to System.out and System.err; a throwable it
     * throws is printed there too.
     */
    public static String run(Command command) {
        // The original streams are kept so that the finally block can restore them even when the
        // command throws. Output from other threads during the run also lands in the captured
        // text.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos, true);
        System.setOut(ps);
        System.setErr(ps);
        try {
            // Any Throwable, assertion failures included, is printed into the captured text, so a
            // failing command never fails the caller directly.
            command.run();
        } catch (Throwable t) {
            t.printStackTrace(ps);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return baos.toString();
    }

    /** @return today's log file of the program with the base name (ics, or a CSR logging service's, e.g. csr-otx) */
    public static File log(String sName) {
        // Only the day of the month goes into the name, so on the 7th the name is
        // ics.<server>.7.log. Without an ICSManagedServerID property, the name contains the text
        // null.
        return new File("data/logs/" + sName + "." + System.getProperty("ICSManagedServerID") + "."
                        + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ".log");
    }

    /** @return how long the program's log is now: where the next records start */
    public static long icsLogMark() {
        return log("ics").length();
    }

    /**
     * Waits up to nSecs seconds for sText in the program's log after lMark; fails when it is not there in time.
     *
     * @return the log from lMark on
     */
    public static String awaitLog(long lMark, String sText, int nSecs) throws Exception {
        HostTests.waitFor("[" + sText + "] in the program's log", nSecs * 1000L, () -> read(log("ics"), lMark).contains(sText));
        return read(log("ics"), lMark);
    }

    /** @return the file's text from lOffset on, empty when it is missing */
    public static String read(File file, long lOffset) throws Exception {
        if (!file.exists()) {
            return "";
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // An offset past the end gives a zero-length array, so the seek and readFully still
            // succeed and the result is empty. The bytes are decoded with the platform's default
            // charset.
            byte[] barr = new byte[(int) Math.max(0, raf.length() - lOffset)];
            raf.seek(lOffset);
            raf.readFully(barr);
            return new String(barr);
        } finally {
            raf.close();
        }
    }
}
