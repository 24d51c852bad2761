/*
 * Sends one serialized CSRLoggingMessage to the daemon's socket, just as a client would, and
 * checks the line that appears in the csr-tip log. The log's length is read before sending, so
 * only text added afterwards is searched. A unique text makes the match unambiguous. The test
 * polls until the line appears and then checks its whole format.
 */
package com.selravia.ics.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.Level;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;

/**
 * CSRLoggingServiceDaemon (port 17015 in config/Services.properties) writes a CSRLoggingMessage,
 * sent to it as its own uninitialize sends one, to the log of the CSR logging service the message
 * names. Those services are the new logger's (UseNewLogger), which the program loads at its first
 * log event.
 */
public class CSRLoggingServiceDaemonTest {

    @BeforeClass
    public static void startHost() throws Exception {
        HostTests.start();
    }

    @Test
    public void aMessageIsWrittenToTheLogOfItsService() throws Exception {
        File fileLog = CommandSupport.log("csr-tip");
        // Offset into the log; read from here returns only what the daemon writes after the send.
        long lMark = fileLog.length();
        // nanoTime makes the text unique to this run, so a line from an earlier run cannot satisfy
        // the wait.
        String sText = "TIP block via the daemon " + System.nanoTime();

        CSRLoggingMessage msg = new CSRLoggingMessage();
        msg.setMessage(sText);
        msg.setUser("W2CDAEMON");
        msg.setSystem(CSRLogger.C_TIP_LOGGERS);
        msg.setLevel(Level.WARNING.intValue());
        msg.setThreadID(Thread.currentThread().toString());
        msg.setSessionID(4711L);
        // Each message gets its own connection. Closing the stream and socket after flush ends the
        // object stream for the daemon.
        Socket sock = new Socket("127.0.0.1", 17015);
        ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());
        oos.writeObject(msg);
        oos.flush();
        oos.close();
        sock.close();

        // Polls for up to 10000 ms, because the daemon writes asynchronously.
        HostTests.waitFor("the message in " + fileLog, 10000, () -> CommandSupport.read(fileLog, lMark).contains(sText));
        String sLog = CommandSupport.read(fileLog, lMark);
        // W is the level letter. 4711 is zero-padded to 15 digits, and a 12-digit timestamp
        // follows. W2CDAEMON (9 characters) is padded to 11, then a separator, 1.0, the text and
        // the <!> end marker. (?s) lets the dot run across line breaks.
        assertTrue(sLog, sLog.matches("(?s).*W 000000000004711 \\d{12} W2CDAEMON   1\\.0 " + sText + "<!>.*"));
    }
}
