/*
 * Runs the TG event feed commands against the running host and checks their console output, the
 * program's log and the DBQUEUEFILE row. Setup starts the host, makes a folder under target, and
 * registers user 990010 in TGUSERS with the address C_TG_ADDRESS. Only blocks naming that address
 * are expected to be queued. The tests build response files from srpBlock blocks with
 * responseFile, and each test waits on log text found after a mark taken before its command runs.
 * C_RUN is added to every session ID and address so one run's records are not confused with an
 * earlier run's.
 */
package com.selravia.ics.j2ee.jms.dcts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.CommandSupport;
import com.selravia.ics.HostTests;
import com.selravia.ics.MailboxTestUsers;

import standin.ICSHost;

/**
 * The commands of the TG event feed, run as a user runs them against the running program: the
 * DCTS shadow processor (DBQueueFileReader on one DCTS response file, DBQueueShadowProcessor on
 * today's file of a folder) and the durable topic subscriber DurableTopicReceive.
 */
public class DCTSCommandsTest {

    /** Makes the keys of this run unique. */
    private static final String C_RUN = Long.toString(System.currentTimeMillis() % 100000000L);

    /** A TG user's address (TGUSERS, ADDRREF) and an address of no TG user. */
    private static final String C_TG_ADDRESS = "W2CTG" + C_RUN;
    /**
     * An address with no TGUSERS row, whose events are expected to be dropped.
     */
    private static final String C_OTHER_ADDRESS = "W2COTHER" + C_RUN;

    private static File fileDir;

    @BeforeClass
    public static void createTGUser() throws Exception {
        ICSHost.start();
        // Made canonical so that paths built on it match the canonical FILENAME that filePointer
        // looks up.
        fileDir = Files.createTempDirectory(new File("target").toPath(), "dcts").toFile().getCanonicalFile();
        long lUserNo = 990010L;
        HostTests.update("INSERT INTO TGUSERS (USERNO) VALUES (?)", lUserNo);
        MailboxTestUsers.createAddress(lUserNo, lUserNo, C_TG_ADDRESS, "ZZ", null);
    }

    /** @return a 628-byte SRP mailbox event description block from sSender to sReceiver */
    private static byte[] srpBlock(String sRemoteSessionID, String sSender, String sReceiver) {
        // Every byte not set below is a space; the fields sit at fixed offsets, and the count
        // "000000000001" at 616 fills the last 12 bytes (616 + 12 = 628), matching the "0628" at
        // the start.
        byte[] barr = new byte[628];
        Arrays.fill(barr, (byte) ' ');
        put(barr, 0, "0628MB02");
        put(barr, 8, "SRV" + sRemoteSessionID);
        put(barr, 94, sSender + ":ZZ");
        put(barr, 134, sReceiver + ":ZZ");
        put(barr, 220, "FILE" + sRemoteSessionID);
        put(barr, 238, sRemoteSessionID);
        put(barr, 616, "000000000001");
        return barr;
    }

    private static void put(byte[] barr, int nOffset, String s) {
        // Copies s.length() bytes, which equals the encoded length only for single-byte
        // characters, as all the fields here are.
        System.arraycopy(s.getBytes(), 0, barr, nOffset, s.length());
    }

    /** Writes a DCTS response file: an 8-byte header, then each block framed as the DB queue frames it. */
    private static File responseFile(LocalDate date, byte[]... arrBlocks) throws Exception {
        // The file name ends with the date as eight digits, year, month and day, which is how the
        // reader and the shadow processor tell the day's file.
        File file = new File(fileDir, "dbresp.DAT." + date.format(DateTimeFormatter.BASIC_ISO_DATE));
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
        try {
            dos.writeBytes("DBRESP01");
            for (byte[] barr : arrBlocks) {
                // Each block is framed as "~SRPP001", a 4-byte big-endian length, 12 spaces, the
                // data, then "SRPE"; a 628-byte block takes 8 + 4 + 12 + 628 + 4 = 656 bytes after
                // the 8-byte header.
                dos.writeBytes("~SRPP001");
                dos.writeInt(barr.length);
                dos.writeBytes("            ");
                dos.write(barr);
                dos.writeBytes("SRPE");
            }
        } finally {
            dos.close();
        }
        return file;
    }

    /** @return how far DBQueueFileReader recorded it read the file, or null */
    private static String filePointer(File file) throws Exception {
        return HostTests.query("SELECT FILEPOINTER FROM DBQUEUEFILE WHERE FILENAME = ?", file.getCanonicalPath());
    }

    /**
     * DBQueueFileReader queues the event of a TG user's address to the TG event feed, drops the
     * event of others and records how far it read the file; a missing file is refused.
     */
    @Test(timeout = 60000)
    public void dbQueueFileReaderQueuesTheEventsOfTGUsers() throws Exception {
        // Dated yesterday in UTC, unlike the live-file test, which dates its file today. The first
        // block is sent from the TG address and is expected to be queued; the second names only
        // the other address and is expected to be dropped.
        File file = responseFile(LocalDate.now(ZoneOffset.UTC).minusDays(1),
                        srpBlock("R1" + C_RUN, C_TG_ADDRESS, C_OTHER_ADDRESS),
                        srpBlock("R2" + C_RUN, C_OTHER_ADDRESS, C_OTHER_ADDRESS));
        long lMark = CommandSupport.icsLogMark();
        CommandSupport.run(() -> DBQueueFileReader.main(new String[] {file.getPath()}));
        // Waiting for the total line first ensures both blocks' records are already in the
        // returned log.
        String sLog = CommandSupport.awaitLog(lMark, "Total events posted: 1", 5);
        assertTrue(sLog, sLog.contains("Queuing event to the TGE cluster for remoteSessionID: R1" + C_RUN));
        assertTrue(sLog, !sLog.contains("Queuing event to the TGE cluster for remoteSessionID: R2" + C_RUN));
        assertTrue(sLog, sLog.contains("Dropping the event bSendEvent: false"));
        // The recorded pointer equals the file length, so the reader reached the end.
        assertEquals(Long.toString(file.length()), filePointer(file));

        // No file of that name is created, so the reader reports FileNotFoundException on its
        // output.
        String sOut = CommandSupport.run(() -> DBQueueFileReader.main(new String[] {new File(fileDir, "dbresp.DAT.20000102").getPath()}));
        assertTrue(sOut, sOut.contains("java.io.FileNotFoundException"));
    }

    /**
     * DBQueueFileReader on today's response file, whose block header is written before the block's
     * data, queues that block's event once the data follows.
     */
    @Test(timeout = 60000)
    public void dbQueueFileReaderWaitsForTheDataOfABlockHeaderAlreadyWritten() throws Exception {
        // A folder of its own, because the shadow processor test writes today's file into fileDir.
        File fileLive = new File(Files.createTempDirectory(new File("target").toPath(), "dctslive").toFile().getCanonicalFile(),
                        "dbresp.DAT." + LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE));
        byte[] barr = srpBlock("R4" + C_RUN, C_TG_ADDRESS, C_OTHER_ADDRESS);
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(fileLive));
        dos.writeBytes("DBRESP01");
        dos.writeBytes("~SRPP001");
        dos.writeInt(barr.length);
        dos.writeBytes("            ");
        // The header and the block's frame start are flushed without the data, so the reader meets
        // a block whose length is known but whose bytes are not yet there.
        dos.flush();
        final DBQueueFileReader reader = new DBQueueFileReader();
        long lMark = CommandSupport.icsLogMark();
        Thread thread = new Thread(() -> {
            try {
                reader.process(fileLive.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            // The data is written only after the reader has logged skipping and 2 s more have
            // passed, so it must wait rather than find the data already in place.
            CommandSupport.awaitLog(lMark, "Skipping file Pointer for: " + fileLive.getCanonicalPath(), 10);
            Thread.sleep(2000);
            dos.write(barr);
            dos.writeBytes("SRPE");
            dos.close();
            CommandSupport.awaitLog(lMark, "Queuing event to the TGE cluster for remoteSessionID: R4" + C_RUN, 10);
        } finally {
            dos.close();
            // Closing the reader ends process on the other thread, which is joined for up to 10 s.
            reader.close();
            thread.join(10000);
        }
        assertEquals(Long.toString(fileLive.length()), filePointer(fileLive));
    }

    /**
     * DBQueueShadowProcessor follows today's response file of the folder it is given and queues its
     * TG events until -stop shuts it down, keeping how far it read; without a folder it does not
     * start.
     */
    @Test(timeout = 60000)
    public void dbQueueShadowProcessorFollowsTodaysFileUntilStopped() throws Exception {
        // Dated today in the JVM's zone in fileDir, the folder given to the shadow processor; here
        // the TG address is the receiver.
        File file = responseFile(LocalDate.now(), srpBlock("R3" + C_RUN, C_OTHER_ADDRESS, C_TG_ADDRESS));
        long lMark = CommandSupport.icsLogMark();
        String sOut = CommandSupport.run(() -> DBQueueShadowProcessor.main(new String[] {fileDir.getPath()}));
        assertTrue(sOut, sOut.contains("DBQueueShadowProcessor started at: "));
        assertTrue(CommandSupport.awaitLog(lMark, "Current events posted: 1", 10)
                        .contains("Queuing event to the TGE cluster for remoteSessionID: R3" + C_RUN));

        sOut = CommandSupport.run(() -> DBQueueShadowProcessor.main(new String[] {"-stop"}));
        assertTrue(sOut, sOut.contains("Daemon sutdown completed successfully."));
        // After -stop the pointer is expected to reach the file length within 5 s.
        HostTests.waitFor("the file read to its end", 5000, () -> Long.toString(file.length()).equals(filePointer(file)));

        // Without a folder the command refuses to start.
        sOut = CommandSupport.run(() -> DBQueueShadowProcessor.main(new String[0]));
        assertTrue(sOut, sOut.contains("Starting directory must be stated"));
    }

    /**
     * A connection to DBQueueShadowProcessor's control port that sends no signal does not end the
     * daemon: -stop still shuts it down.
     */
    @Test(timeout = 60000)
    public void dbQueueShadowProcessorOutlivesAConnectionWithoutSignal() throws Exception {
        // An empty folder, so the daemon has no file to follow.
        final File fileEmpty = Files.createTempDirectory(new File("target").toPath(), "dctsidle").toFile();
        String sOut = CommandSupport.run(() -> DBQueueShadowProcessor.main(new String[] {fileEmpty.getPath()}));
        assertTrue(sOut, sOut.contains("DBQueueShadowProcessor started at: "));
        // Waits for up to 10 s until the daemon's control port 17014 accepts.
        HostTests.waitFor("the control port", 10000, () -> {
            try (Socket sock = new Socket("127.0.0.1", 17014)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // The connection is opened and held, sending nothing.
        try (Socket sock = new Socket("127.0.0.1", 17014)) {
            // longer than the second the daemon waits for a signal
            Thread.sleep(1500);
        }
        sOut = CommandSupport.run(() -> DBQueueShadowProcessor.main(new String[] {"-stop"}));
        assertTrue(sOut, sOut.contains("Daemon sutdown completed successfully."));
    }

    /**
     * DurableTopicReceive subscribes durably to the TG event topic of the environment and writes
     * each message it receives into a file of the working folder.
     */
    @Test(timeout = 60000)
    public void durableTopicReceiveWritesTheTopicsMessages() throws Exception {
        final File fileWork = Files.createTempDirectory(new File("target").toPath(), "dtr").toFile();
        // Run on a daemon thread because the receiver keeps listening and does not return.
        Thread thread = new Thread(() -> CommandSupport.run(
                        () -> DurableTopicReceive.main(new String[] {"DEV", "AU", fileWork.getPath(), "W2C" + C_RUN})));
        thread.setDaemon(true);
        thread.start();
        File fileOut = new File(fileWork, "W2C" + C_RUN + "_ICSAuthentication_Durable_2");
        // A message is published only once this output file exists.
        HostTests.waitFor(fileOut.getName(), 10000, () -> fileOut.exists());

        InitialContext ctx = new InitialContext();
        TopicConnection tcon = ((TopicConnectionFactory) ctx.lookup("TGETopicConnectionFactory")).createTopicConnection();
        try {
            Session session = tcon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            // The topic is looked up by a name that includes its JMS server.
            Topic topic = (Topic) ctx.lookup("com.selravia.ics.j2ee.topics.ICSAuthenticationTopic@TGEJMSServer-APP2");
            session.createProducer(topic).send(session.createTextMessage("authenticated " + C_RUN));
        } finally {
            tcon.close();
        }
        // Waits for the count line the receiver writes, then checks that the message text reached
        // the file.
        HostTests.waitFor("the message received", 10000, () -> CommandSupport.read(fileOut, 0).contains("Total messages received so far"));
        String sReceived = CommandSupport.read(fileOut, 0);
        assertTrue(sReceived, sReceived.contains("JMS Message Received: authenticated " + C_RUN));
    }
}
