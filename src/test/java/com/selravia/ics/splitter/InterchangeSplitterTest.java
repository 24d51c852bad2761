/*
 * Checks InterchangeSplitter end to end against a running host. makeRows first puts one user and
 * its address rows in place. Each test then writes a send file into a home folder, binds a session
 * and its session data to the thread, and runs the splitter with this class as its listener. Each
 * listener callback appends one line to listSplit, which the test compares with the expected
 * sequence. An onSplit line reads the values the splitter left in the thread's session data, so
 * the order of begin, one line per interchange, and end is part of what is checked.
 */
package com.selravia.ics.splitter;

import static com.selravia.ics.HostTests.update;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.sessioncontext.SessionContextFactory;

import standin.ICSHost;

/**
 * The split of a send file from the user's home: a file holding an EDIFACT, an X12 and a TRADACOMS
 * interchange gives its listener each interchange in turn, with its sender, receiver and control
 * number read from the envelope into the session data, and its own bytes. A TRADACOMS address has
 * no qualifier: its receiver is found among the unqualified addresses (qualifier blank).
 */
public class InterchangeSplitterTest implements InterchangeSplitterListenerInterface {

    /**
     * The user number keyed in USERS, EEEUSERS and ADDRREF, and also passed to the session, so the
     * splitter finds these rows for the file's user.
     */
    private static final long C_USERNO = 990401;
    /**
     * The UNA sets the separators. The UNB gives sender SPLITSEND with qualifier ZZ, receiver
     * SPLITRECV with qualifier 14 and control number EF0001, which the first expected line shows
     * as "SPLITSEND:ZZ SPLITRECV:14 EF0001".
     */
    private static final String C_EDIFACT = "UNA:+.? 'UNB+UNOA:3+SPLITSEND:ZZ+SPLITRECV:14+240102:1030+EF0001'"
                    + "UNH+1+ORDERS:D:96A:UN'BGM+220+PO1+9'UNT+3+1'UNZ+1+EF0001'";
    /**
     * The ISA fields are fixed width, so the IDs carry trailing blanks. The expected line shows
     * them trimmed, "SPLITRECVX:01", while the control number keeps its leading zeros,
     * "000000077".
     */
    private static final String C_X12 = "ISA*00*          *00*          *ZZ*SPLITSEND      *01*SPLITRECVX     "
                    + "*240102*1030*U*00401*000000077*0*P*>~GS*PO*SPLITSEND*SPLITRECVX*20240102*1030*77*X*004010~"
                    + "ST*850*0001~BEG*00*SA*PO2**20240102~SE*3*0001~GE*1*77~IEA*1*000000077~";
    /**
     * The STX addresses have no qualifier, so the expected line shows plain "SPLITSEND
     * SPLITRECVT". The receiver only matches the ADDRREF row whose qualifier is blank.
     */
    private static final String C_TRADACOMS = "STX=ANAA:1+SPLITSEND:SENDER+SPLITRECVT:RECEIVER+240102:103000+TR0001++ORDHDR'"
                    + "MHD=1+ORDHDR:9'TYP=0430+NEW-ORDERS'MTR=3'END=1'";

    /**
     * JUnit 4 makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> listSplit = new ArrayList<String>();

    @BeforeClass
    public static void makeRows() throws Exception {
        ICSHost.start();
        // The deletes clear rows an earlier run left for this user, so the inserts below start
        // from a known state.
        update("DELETE FROM USERS WHERE USERNO = ?", C_USERNO);
        update("DELETE FROM EEEUSERS WHERE USERNO = ?", C_USERNO);
        update("DELETE FROM ADDRREF WHERE USERNO = ?", C_USERNO);
        // SPLITUSER is the same name the session is created with in split(), tying the session to
        // this row.
        update("INSERT INTO USERS (USERNO, EDISWITCHID) VALUES (?, ?)", C_USERNO, "SPLITUSER");
        update("INSERT INTO EEEUSERS (USERNO, RETAINCRLF) VALUES (?, ?)", C_USERNO, "Y");
        String sInsertAddr = "INSERT INTO ADDRREF (USERNO, ADDRESS, QUALIFIER, ADDRSTRU) VALUES (?, ?, ?, ?)";
        // One address row per receiver in the test file: EDIFACT with qualifier 14, X12 with
        // qualifier 01, and TRADACOMS with a blank qualifier.
        update(sInsertAddr, C_USERNO, "SPLITRECV", "14", "ANY");
        update(sInsertAddr, C_USERNO, "SPLITRECVX", "01", "ANY");
        update(sInsertAddr, C_USERNO, "SPLITRECVT", "    ", "ANY");
    }

    @Test
    public void fileOfThreeInterchangesIsSplitWithEachEnvelope() throws Throwable {
        // The three interchanges are joined with nothing between them, so the splitter must find
        // each one's end from its own trailer.
        assertEquals(0, split("SEND1", 990401001L, C_EDIFACT + C_X12 + C_TRADACOMS));

        // The positions run 1 to 3 in file order, and there is no "error" entry, so
        // reportErroredInterchange was never called.
        assertEquals(Arrays.asList("begin",
                        "1 SPLITSEND:ZZ SPLITRECV:14 EF0001 " + C_EDIFACT,
                        "2 SPLITSEND:ZZ SPLITRECVX:01 000000077 " + C_X12,
                        "3 SPLITSEND SPLITRECVT TR0001 " + C_TRADACOMS,
                        "end"), listSplit);
    }

    /**
     * A RosettaNet 2.0 send file whose parts carry a DOCTYPE, one naming an external DTD and one
     * with an internal subset, is split as one XML interchange with the addresses of its
     * DeliveryHeader.
     */
    @Test
    public void rosettaNetFileWithDoctypesIsSplitAsOneXMLInterchange() throws Throwable {
        String sXML = "<?xml version=\"1.0\"?>\n<!DOCTYPE Preamble SYSTEM \"Preamble_MS_V02_00.dtd\">\n"
                        + "<Preamble><GlobalAdministeringAuthorityCode>RosettaNet</GlobalAdministeringAuthorityCode>"
                        + "<VersionIdentifier>V02.00</VersionIdentifier></Preamble>\n"
                        + "<?xml version=\"1.0\"?>\n<!DOCTYPE DeliveryHeader [ <!ELEMENT DeliveryHeader ANY> ]>\n"
                        + "<DeliveryHeader><messageSenderIdentification><PartnerIdentification>"
                        + "<GlobalBusinessIdentifier>SPLITSEND</GlobalBusinessIdentifier></PartnerIdentification>"
                        + "</messageSenderIdentification><messageReceiverIdentification><PartnerIdentification>"
                        + "<GlobalBusinessIdentifier>SPLITRECV</GlobalBusinessIdentifier></PartnerIdentification>"
                        + "</messageReceiverIdentification></DeliveryHeader>\n";
        assertEquals(0, split("SENDXML", 990401002L, sXML));

        // The control-number slot holds only blanks. The data part is the whole file, so both XML
        // parts go out as one interchange.
        assertEquals(Arrays.asList("begin", "1 SPLITSEND SPLITRECV " + "              " + " " + sXML, "end"),
                        listSplit);
    }

    /**
     * Writes the send file into the split user's home and splits it, as the send does, on a session
     * bound to this thread; returns the splitter's result.
     */
    private int split(String sFileName, long lSessionID, String sContent) throws Throwable {
        // The relative path is resolved against the working directory. mkdirs leaves an existing
        // folder alone, and the file is overwritten on every run.
        File fileHome = new File("data/users/splittest").getAbsoluteFile();
        fileHome.mkdirs();
        FileOutputStream fos = new FileOutputStream(new File(fileHome, sFileName));
        // ISO-8859-1 gives one byte per char, and onSplit decodes with the same charset, so the
        // bytes read back compare equal to the constant strings.
        fos.write(sContent.getBytes(StandardCharsets.ISO_8859_1));
        // The file is closed before the splitter opens it by name through the session's home and
        // file name.
        fos.close();

        ICSUserSession userSession = new ICSUserSession("SPLITUSER", "", lSessionID, fileHome.getPath(), "", 'S',
                        C_USERNO);
        userSession.setFullyQualifiedUserHome(fileHome.getPath());
        userSession.setFileName(sFileName);
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        // The session is bound before its data, since the data is bound under that session.
        // onSplit later reads this same data through the factory on this thread.
        sessionCtxFact.bindUserSession(userSession);
        sessionCtxFact.bindUserSessionData(userSession, new ICSUserSessionData());

        InterchangeSplitter splitter = new InterchangeSplitter(userSession);
        // The listener is registered before split(), so the "begin" callback is recorded too.
        splitter.addListener(this);
        return splitter.split();
    }

    public void onBeginSplit() {
        listSplit.add("begin");
    }

    public void onSplit(EdiInterchange interchange, InterchangeSplitterResult splitterResult) throws Throwable {
        // This gives the session data the splitter filled in for the interchange being reported:
        // its position, sender, receiver, control number and size.
        ICSUserSessionData userSessionData = SessionContextFactory.getInstance().createICSUserSessionDataContext();
        // The buffer is sized from getFileSize. The test passes only if that is the length of this
        // one interchange, since the bytes must equal its text exactly.
        byte[] barrData = new byte[(int) userSessionData.getFileSize()];
        splitterResult.createInputStream().read(barrData);
        listSplit.add(userSessionData.getPosition() + " " + userSessionData.getSender() + " "
                        + userSessionData.getReceiver() + " " + userSessionData.getControlNumber() + " "
                        + new String(barrData, StandardCharsets.ISO_8859_1));
    }

    public void onEndSplit() {
        listSplit.add("end");
    }

    /**
     * Only records the position and status code. Neither test expects such a line, so any errored
     * interchange fails the comparison.
     */
    public void reportErroredInterchange(EdiInterchange interchange, InterchangeSplitterResult splitterResult) {
        ICSUserSessionData userSessionData = SessionContextFactory.getInstance().createICSUserSessionDataContext();
        listSplit.add("error " + userSessionData.getPosition() + " " + userSessionData.getStatusCode());
    }
}
