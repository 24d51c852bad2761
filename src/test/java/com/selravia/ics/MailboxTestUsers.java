package com.selravia.ics;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;

/**
 * Makes the database rows a signed-on mailbox user needs (EDXCATA, USERS, USERCRED with the
 * DES-encrypted password, ADDRREF, and a TP partnership between two users), idempotently, for tests
 * that go through the started program. Each user must also stand in config/StandInSignons.properties
 * as user.&lt;user number&gt;=&lt;password&gt; and tun.&lt;user number&gt;=&lt;address&gt;, so that the E/S
 * stand-in signs it on and mailboxes to it.
 */
public final class MailboxTestUsers {

    /** The ICS database, as WEB-INF/resources.xml names it. */
    public static final String C_ICS_URL = "jdbc:standin:oracle:file:./data/db/ics;MODE=Oracle;NON_KEYWORDS=OFFSET;"
                    + "AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema/ics.sql'";

    /** The PARAMETERS key that the TGMSSYSPWK property names, and the key text made when none is there. */
    private static final String C_KEY_NAME = "TGMSSYSPWK";
    private static final String C_KEY_TEXT = "ICSTESTK";

    /** The sender and the receiver of the mailbox tests (catalog MBX1 on node 1). */
    public static final User SENDER = new User("AMBX1001", "mbxpw01", "MBXSENDER1", "ZZ");
    public static final User RECEIVER = new User("AMBX1002", "mbxpw02", "MBXRECEIVER1", "ZZ");

    /** One user: its user number, E/S password and EDI address. */
    public static final class User {
        public final String sUserNumber;
        public final String sPassword;
        public final String sAddress;
        public final String sQualifier;

        public User(String sUserNumber, String sPassword, String sAddress, String sQualifier) {
            this.sUserNumber = sUserNumber;
            this.sPassword = sPassword;
            this.sAddress = sAddress;
            this.sQualifier = sQualifier;
        }

        /** The internal user number: node 1, the catalog's number, the last three digits. */
        public long getInternalUserNumber() {
            return (1000L + catalogNumber(sUserNumber)) * 1000L + Long.parseLong(sUserNumber.substring(5));
        }

        /** The address reference of the user's address. */
        public long getAddrRef() {
            return getInternalUserNumber();
        }
    }

    private MailboxTestUsers() {
    }

    /**
     * Opens a connection to the ICS database.
     */
    public static Connection connect() throws SQLException {
        try {
            Class.forName("standin.oracle.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        return DriverManager.getConnection(C_ICS_URL, "ICS", "ics");
    }

    /**
     * Makes the rows of SENDER and RECEIVER and the partnership from the first to the second, and
     * clears what earlier runs left in their mailboxes (IC, XLOG, session locks, reports).
     */
    public static void setUp() throws Exception {
        Connection con = connect();
        try {
            createUser(con, SENDER);
            createUser(con, RECEIVER);
            createPartnership(con, SENDER, RECEIVER);
            for (User user : new User[] { SENDER, RECEIVER }) {
                long lUserNo = user.getInternalUserNumber();
                update(con, "DELETE FROM IC WHERE S_USERNO = ? OR R_USERNO = ?", lUserNo, lUserNo);
                update(con, "DELETE FROM XLOG WHERE USERNO = ?", lUserNo);
                update(con, "DELETE FROM SESSIONLOCK WHERE USERNO = ?", lUserNo);
                update(con, "DELETE FROM CSRUSERREPORTS WHERE USERNO = ?", lUserNo);
            }
        } finally {
            con.close();
        }
    }

    /**
     * Makes (or remakes) the rows of one user: its catalog, USERS, USERCRED (for its user number and
     * its address, both with its password) and ADDRREF.
     */
    public static void createUser(Connection con, User user) throws Exception {
        String sCatalog = user.sUserNumber.substring(1, 5);
        long lUserNo = user.getInternalUserNumber();
        if (update(con, "UPDATE EDXCATA SET NODEID = 1, CATNO = ? WHERE CATALOGID = ?", catalogNumber(user.sUserNumber), sCatalog) == 0) {
            update(con, "INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES (?, 1, ?)", sCatalog, catalogNumber(user.sUserNumber));
        }
        update(con, "DELETE FROM USERS WHERE USERNO = ?", lUserNo);
        update(con, "INSERT INTO USERS (USERNO, EDISWITCHID, INITIALIZED) VALUES (?, ?, SYSDATE)", lUserNo, user.sUserNumber);
        String sEncrypted = encrypt(con, user.sPassword);
        update(con, "DELETE FROM USERCRED WHERE USERNO = ?", lUserNo);
        update(con, "INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", user.sUserNumber, sEncrypted, lUserNo);
        update(con, "INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", user.sAddress, sEncrypted, lUserNo);
        update(con, "DELETE FROM ADDRREF WHERE USERNO = ?", lUserNo);
        update(con, "INSERT INTO ADDRREF (ADDRREF, USERNO, GROUPREF, ADDRESS, QUALIFIER, ADDRSTRU, TUN) VALUES (?, ?, ?, ?, ?, 'ANY', ?)",
                        user.getAddrRef(), lUserNo, user.getAddrRef(), user.sAddress, user.sQualifier, user.sUserNumber);
    }

    /**
     * Makes an active partnership from one user's address to another's, the sender paying.
     */
    public static void createPartnership(Connection con, User sender, User receiver) throws SQLException {
        update(con, "DELETE FROM TP WHERE SNDRADDRREF = ? AND RCVRADDRREF = ?", sender.getAddrRef(), receiver.getAddrRef());
        update(con, "INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES, STORCHARGES, DIALCHARGES, TPSTATUS) "
                        + "VALUES (?, ?, ?, ?, 'S', 'R', 'R', 'R', 'A')", sender.getAddrRef(), receiver.getAddrRef(),
                        sender.getInternalUserNumber(), receiver.getInternalUserNumber());
    }

    /**
     * Looks ICSService up by its global name and creates a bean, as a client does.
     */
    public static ICSService lookupService() throws Exception {
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
        return ((ICSServiceHome) PortableRemoteObject.narrow(ref, ICSServiceHome.class)).create();
    }

    /**
     * Runs an INSERT, UPDATE or DELETE with the given values; returns the rows it changed.
     */
    public static int update(Connection con, String sSQL, Object... arrValues) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement(sSQL);
        try {
            for (int i = 0; i < arrValues.length; i++) {
                pstmt.setObject(i + 1, arrValues[i]);
            }
            return pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    /**
     * The catalog number of a user number's catalog: 700 plus its last digit.
     */
    private static int catalogNumber(String sUserNumber) {
        return 700 + (sUserNumber.charAt(4) - '0');
    }

    /**
     * Encrypts a password as USERCRED.PWD holds it: DES with the key in PARAMETERS, in Base64. Makes
     * the key row when there is none.
     */
    private static String encrypt(Connection con, String sPassword) throws Exception {
        String sKey = null;
        PreparedStatement pstmt = con.prepareStatement("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = ?");
        try {
            pstmt.setString(1, C_KEY_NAME);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                sKey = rs.getString(1);
            }
        } finally {
            pstmt.close();
        }
        if (sKey == null) {
            sKey = C_KEY_TEXT;
            update(con, "INSERT INTO PARAMETERS (PARAMKEY, PARAMTEXT) VALUES (?, ?)", C_KEY_NAME, sKey);
        }
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(sKey.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(sPassword.getBytes(StandardCharsets.UTF_8)));
    }
}
