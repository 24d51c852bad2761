/*
 * Creates, idempotently, the database rows that let test users sign on, use their mailboxes and
 * trade through the running program, and provides the client-side steps that drive it. Each User's
 * internal number is derived from its node, its catalog number and its user-number suffix.
 * createUser builds the catalog, USERS, USERCRED and ADDRREF rows from that number and clears old
 * mailbox rows; createPartnership adds the TP row between two addresses. setUp does this once per
 * JVM for twelve users. The await methods poll XLOG, IC and ENT_FILE until the program's
 * asynchronous work shows up.
 */
package com.selravia.ics;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreamingHome;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

/**
 * The users of the tests that go through the started program, and the rows each needs to sign on
 * and mailbox (EDXCATA, USERS, USERCRED with the DES-encrypted password, ADDRREF, and a TP
 * partnership between two users), made idempotently; the interchanges they send, and waits for
 * what the program makes of them. A user that signs on to the E/S node also stands in
 * config/StandInSignons.properties as user.&lt;user number&gt;=&lt;password&gt; and
 * tun.&lt;user number&gt;=&lt;address&gt;, so that the E/S stand-in signs it on and mailboxes to it.
 */
public final class MailboxTestUsers {

    /**
     * The PARAMETERS key that the TGMSSYSPWK property names, and the key text made when none is
     * there: longer than the eight bytes of a DES key, of which the password check takes the first.
     */
    private static final String C_KEY_NAME = "TGMSSYSPWK";
    /**
     * Used only when PARAMETERS has no row for the key name. An existing row's text is used
     * instead, so USERCRED.PWD matches whatever key the table holds.
     */
    private static final String C_KEY_TEXT = "K3y-0f-TGMS";

    /** The number of mailbox test users: user(1) sends, the others each receive in one test. */
    private static final int C_USERS = 12;

    /** The sender of the mailbox tests. */
    public static final User SENDER = user(1);

    /**
     * Mailbox test user n (catalog MBX1, number 701 on node 1): user number AMBX1nnn, password
     * mbxpwnn, address MBXUSERn:ZZ.
     */
    public static User user(int n) {
        // Example: user(12) has user number AMBX1012 and address MBXUSER12:ZZ. Its catalog ID is
        // MBX1, and its internal number is (1*1000+701)*1000+12 = 1701012.
        return new User(String.format("AMBX1%03d", n), String.format("mbxpw%02d", n), "MBXUSER" + n, "ZZ", 1, 701);
    }

    /** One user: its user number, password, EDI address, and the node and number of its catalog. */
    public static final class User {
        public final String sUserNumber;
        public final String sPassword;
        public final String sAddress;
        public final String sQualifier;
        public final int nNodeID;
        public final int nCatNo;

        /**
         * @param sUserNumber the user number: a letter, the four characters of the catalog ID, three digits
         */
        public User(String sUserNumber, String sPassword, String sAddress, String sQualifier, int nNodeID, int nCatNo) {
            this.sUserNumber = sUserNumber;
            this.sPassword = sPassword;
            this.sAddress = sAddress;
            this.sQualifier = sQualifier;
            this.nNodeID = nNodeID;
            this.nCatNo = nCatNo;
        }

        /** The internal user number: the node, the catalog's number, the last three digits. */
        public long getInternalUserNumber() {
            // The characters after the fifth are parsed as the suffix, so AMBX1001 gives 1, and
            // with node 1 and catalog 701 the result is (1*1000+701)*1000+1 = 1701001. A
            // non-numeric suffix throws NumberFormatException.
            return (nNodeID * 1000L + nCatNo) * 1000L + Long.parseLong(sUserNumber.substring(5));
        }

        /** The address reference of the user's address. */
        public long getAddrRef() {
            // Equal to the internal number, which createAddress also writes as GROUPREF, so the
            // user's own address heads its group.
            return getInternalUserNumber();
        }
    }

    private MailboxTestUsers() {
    }

    /**
     * Makes the rows of the mailbox test users and the partnerships from SENDER to each of the
     * others.
     */
    public static synchronized void setUp() throws Exception {
        // The flag, together with the synchronized method, means the rows are built once per JVM
        // even when several test classes call setUp.
        if (bSetUp) {
            return;
        }
        for (int n = 1; n <= C_USERS; n++) {
            createUser(user(n));
            // The loop starts at 1, so SENDER also gets a partnership with itself.
            createPartnership(SENDER, user(n));
        }
        // The flag is set only after every user is made, so a failure part way through leaves it
        // false and the next call starts over.
        bSetUp = true;
    }

    private static boolean bSetUp = false;

    /**
     * Makes (or remakes) the rows of one user: its catalog, USERS (retaining its mailbox 30 days),
     * USERCRED (for its user number and its address, both with its password) and ADDRREF; and
     * clears what earlier runs left in its mailbox (IC, XLOG, session locks, reports, image
     * broadcasts).
     */
    public static void createUser(User user) throws Exception {
        long lUserNo = user.getInternalUserNumber();
        // The catalog ID is characters 1 to 4 of the user number, for example MBX1 from AMBX1001.
        // The catalog is made before the user's rows.
        createCatalog(user.sUserNumber.substring(1, 5), user.nNodeID, user.nCatNo);
        update("DELETE FROM USERS WHERE USERNO = ?", lUserNo);
        update("INSERT INTO USERS (USERNO, EDISWITCHID, SERVICETYPE, MAILBOXRETENTION, INITIALIZED) VALUES (?, ?, ?, ?, SYSDATE)",
                        lUserNo, user.sUserNumber, "E", 30);
        // The password is encrypted once and stored for both sign-ons, the user number and the
        // address, so either one signs on with the same password.
        String sEncrypted = encrypt(user.sPassword);
        update("DELETE FROM USERCRED WHERE USERNO = ?", lUserNo);
        update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", user.sUserNumber, sEncrypted, lUserNo);
        update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", user.sAddress, sEncrypted, lUserNo);
        // The user's address rows are deleted by user here, and createAddress deletes by reference
        // again, so a changed address leaves no stale row behind.
        update("DELETE FROM ADDRREF WHERE USERNO = ?", lUserNo);
        createAddress(user.getAddrRef(), lUserNo, user.sAddress, user.sQualifier, user.sUserNumber);
        // Removing IC rows sent or received, logs, locks, reports and history makes a rerun start
        // with an empty mailbox.
        update("DELETE FROM IC WHERE S_USERNO = ? OR R_USERNO = ?", lUserNo, lUserNo);
        update("DELETE FROM XLOG WHERE USERNO = ?", lUserNo);
        update("DELETE FROM SESSIONLOCK WHERE USERNO = ?", lUserNo);
        update("DELETE FROM CSRUSERREPORTS WHERE USERNO = ?", lUserNo);
        update("DELETE FROM IBHIST WHERE USERNO = ?", lUserNo);
    }

    /**
     * Makes (or remakes) a catalog (EDXCATA): the node of its users and its number, from which the
     * program makes their internal user numbers.
     */
    public static void createCatalog(String sCatalog, int nNodeID, int nCatNo) throws Exception {
        // Updates first and inserts only when no row was changed, so a rerun with a different node
        // or number rewrites the existing catalog.
        if (update("UPDATE EDXCATA SET NODEID = ?, CATNO = ? WHERE CATALOGID = ?", nNodeID, nCatNo, sCatalog) == 0) {
            update("INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES (?, ?, ?)", sCatalog, nNodeID, nCatNo);
        }
    }

    /**
     * Makes (or remakes) an address of a user: its ADDRREF row, in the group of the user's own
     * address (whose reference is the user's number).
     *
     * @param sTUN the TUN that holds the address, or null
     */
    public static void createAddress(long lAddrRef, long lUserNo, String sAddress, String sQualifier, String sTUN) throws Exception {
        update("DELETE FROM ADDRREF WHERE ADDRREF = ?", lAddrRef);
        // GROUPREF is set to the user number, which places the address in the group of the user's
        // own address.
        update("INSERT INTO ADDRREF (ADDRREF, USERNO, GROUPREF, ADDRESS, QUALIFIER, ADDRSTRU, TUN) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        lAddrRef, lUserNo, lUserNo, sAddress, sQualifier, "ANY", sTUN);
    }

    /**
     * Makes an active partnership from one user's address to another's, the sender paying.
     */
    public static void createPartnership(User sender, User receiver) throws Exception {
        // Deleting the pair first keeps a single TP row per sender and receiver address. The
        // charge codes are S, R, R and R, and the status is A.
        update("DELETE FROM TP WHERE SNDRADDRREF = ? AND RCVRADDRREF = ?", sender.getAddrRef(), receiver.getAddrRef());
        update("INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES, STORCHARGES, DIALCHARGES, TPSTATUS) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", sender.getAddrRef(), receiver.getAddrRef(),
                        sender.getInternalUserNumber(), receiver.getInternalUserNumber(), "S", "R", "R", "R", "A");
    }

    /**
     * Looks ICSService up by its global name and creates a bean, as a client does.
     */
    public static ICSService lookupService() throws Exception {
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
        return ((ICSServiceHome) PortableRemoteObject.narrow(ref, ICSServiceHome.class)).create();
    }

    /**
     * Signs a user on through ICSService.
     */
    public static ICSUserSessionInterface signOn(ICSService ics, User user) throws Exception {
        return ics.authenticateUser(user.sUserNumber, user.sPassword, 'U');
    }

    /**
     * An EDIFACT interchange (UNB, one ORDERS message, UNZ) from one user's address to another's.
     */
    public static String interchange(User sender, User receiver, String sControl) {
        // The control reference appears in UNB, in BGM as PO<control>, and in UNZ. UNT+3 counts
        // the UNH, BGM and UNT segments, and UNZ+1 counts the one message. For example, user(1) to
        // user(2) gives a UNB from MBXUSER1:ZZ to MBXUSER2:ZZ.
        return "UNB+UNOA:1+" + sender.sAddress + ":" + sender.sQualifier + "+" + receiver.sAddress + ":" + receiver.sQualifier
                        + "+261214:1200+" + sControl + "'UNH+1+ORDERS:D:96A:UN'BGM+220+PO" + sControl + "+9'UNT+3+1'UNZ+1+" + sControl + "'";
    }

    /**
     * Sends data asynchronously as SendServlet does, through ICSServiceStreaming (authenticate,
     * open, write, close, send), and waits until the send queue has mailboxed it (its XLOG row
     * complete). Returns the send's ILOG.
     */
    public static long sendStreamed(User sender, String sData) throws Exception {
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming");
        ICSServiceStreaming streaming = ((ICSServiceStreamingHome) PortableRemoteObject.narrow(ref, ICSServiceStreamingHome.class)).create();
        // The calls follow SendServlet's order on one bean: authenticate, open with the send
        // options, write, close, then send. send returns the session log, whose number is the
        // ILOG.
        ICSUserSessionInterface session = streaming.authenticateUser(sender.sUserNumber, sender.sPassword, 'U');
        SendOptionData sod = new SendOptionData(null, SendOptionData.C_PRIORITY_EXPRESS, false, null);
        sod.setDataType(SendOptionData.C_DATATYPE_EDI);
        streaming.open(session, sod);
        byte[] barrData = sData.getBytes(StandardCharsets.ISO_8859_1);
        streaming.write(barrData, 0, barrData.length);
        streaming.close();
        long lILog = streaming.send(session).getLogNumber();
        streaming.remove();
        // Status C marks the session's XLOG row complete. The wait fails after 20 seconds.
        awaitSendStatus(sender, lILog, "C");
        // the interchanges' IC rows may still be in progress after the log is complete
        HostTests.waitFor("the interchanges of session " + lILog + " of " + sender.sUserNumber + " out of progress", 20000L, () -> "0".equals(
                        query("SELECT COUNT(*) FROM IC WHERE S_USERNO = ? AND S_LOGNO = ? AND STATUS = ?", sender.getInternalUserNumber(), lILog,
                                        "I")));
        return lILog;
    }

    /**
     * Stores a file of a user in the data store (the DSM service), as a client's front end does
     * before it sends through ICSService; returns its key.
     */
    public static String store(String sUserNumber, String sData) throws Exception {
        DataStorageResult dsr = new ICSDataStore(sUserNumber).insert();
        OutputStream os = dsr.getOutputStream();
        os.write(sData.getBytes(StandardCharsets.ISO_8859_1));
        os.close();
        // The key is read after the data is written and its stream closed, and before the result
        // itself is closed.
        String sKey = dsr.getDSMKey();
        dsr.close();
        return sKey;
    }

    /**
     * Waits up to 20 seconds for the XLOG row of a user's session to reach a status.
     */
    public static void awaitSendStatus(User user, long lILog, String sStatus) throws Exception {
        HostTests.waitFor("the session " + lILog + " of " + user.sUserNumber + " in status " + sStatus, 20000L, () -> sStatus.equals(
                        query("SELECT STATUS FROM XLOG WHERE USERNO = ? AND LOGNO = ?", user.getInternalUserNumber(), lILog)));
    }

    /**
     * Waits up to 20 seconds until the DCTS queue has reported the interchanges of a send to the
     * receiver: their rows in ENT_FILE of the DCTS database, where the mailbox list and the receive
     * find them.
     */
    public static void awaitDCTSRows(User receiver, long lILog, int nRows) throws Exception {
        // COUNT(*) is compared as text with the expected count, so the wait ends only when exactly
        // nRows rows match the ILOG and the receiver.
        HostTests.waitFor("the " + nRows + " DCTS rows of session " + lILog + " to " + receiver.sUserNumber, 20000L, () -> String.valueOf(nRows)
                        .equals(HostTests.select(HostTests.C_DCTS_URL, "SELECT COUNT(*) FROM ENT_FILE WHERE SENDER_ILOG_NO = ? AND RECIP_USER_NO = ?",
                                        lILog, receiver.getInternalUserNumber())));
    }

    /**
     * Encrypts a password as USERCRED.PWD holds it: DES (ECB, PKCS#5 padding) under the first eight
     * bytes of the key in PARAMETERS, in Base64. Makes the key row when there is none.
     */
    private static String encrypt(String sPassword) throws Exception {
        // An existing key row wins. Otherwise the fixed text is inserted, so later calls and the
        // program find the same key.
        String sKey = query("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = ?", C_KEY_NAME);
        if (sKey == null) {
            sKey = C_KEY_TEXT;
            update("INSERT INTO PARAMETERS (PARAMKEY, PARAMTEXT) VALUES (?, ?)", C_KEY_NAME, sKey);
        }
        Cipher cipher = Cipher.getInstance("DES");
        // DESKeySpec takes only the first eight bytes of the key text. "DES" with no mode names
        // the provider's default transformation, which in the standard provider is ECB with PKCS#5
        // padding.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(sKey.getBytes(StandardCharsets.UTF_8))));
        // Padding rounds up to the next 8-byte block. A 7-byte password gives 8 bytes of
        // ciphertext and 12 Base64 characters; an 8-byte password gives 16 bytes and 24
        // characters. Equal passwords give equal text, because ECB uses no IV.
        return Base64.getEncoder().encodeToString(cipher.doFinal(sPassword.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A client's ICHandler for receives and reports by callback. An ICHandler is Remote, so the bean
     * calls this one back by reference; what it is given is kept in static fields: reset before each call.
     */
    public static class Collector implements ICHandler {
        private static final long serialVersionUID = 1L;

        /** The bytes delivered, in order. */
        public static ByteArrayOutputStream bos = new ByteArrayOutputStream();

        /** The number of interchanges (or reports) started. */
        public static int nInterchanges = 0;

        /** Forgets what was delivered. */
        public static void reset() {
            // A new stream replaces the old one, so anyone still holding the previous stream keeps
            // its old bytes.
            bos = new ByteArrayOutputStream();
            nInterchanges = 0;
        }

        public void onICStart(ICMetaData metaData, long lIndex, long lSize) {
            // Counts starts only; the index and size are not kept.
            nInterchanges++;
        }

        public void onICData(byte[] barr, int nSize, long lOffset) {
            // Appends the first nSize bytes to the end whatever lOffset is, so the data is kept in
            // callback order and interchange boundaries are not recorded.
            bos.write(barr, 0, nSize);
        }

        public void onICEnd(long lIndex) {
        }
    }
}
