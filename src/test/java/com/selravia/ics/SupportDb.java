package com.selravia.ics;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupportHome;

/**
 * Rows for the support tests, written straight into the ICS database of the started host with
 * parameterised SQL, and their ICSServiceSupport bean. The users are on catalog SUPP (node 77,
 * catalog number 201), so user number 77201nnn is user ID ASUPPnnn; each test class takes user
 * digits and log numbers of its own.
 */
public class SupportDb
{
    /** The internal number of the first support user; user digits are added to it. */
    public static final long C_USER_BASE = 77201000L;

    /**
     * Makes the support user with the given digits (catalog entry and USERS row), once.
     *
     * @return its internal user number
     */
    public static long user(int nDigits) throws Exception
    {
        long lUserNo = C_USER_BASE + nDigits;
        if (query("SELECT COUNT(*) FROM EDXCATA WHERE CATALOGID = 'SUPP'").equals("0"))
        {
            update("INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES ('SUPP', 77, 201)");
        }
        if (query("SELECT COUNT(*) FROM USERS WHERE USERNO = ?", lUserNo).equals("0"))
        {
            update("INSERT INTO USERS (USERNO, EDISWITCHID, SERVICETYPE, INITIALIZED) VALUES (?, ?, 'E', SYSDATE)",
                            lUserNo, userId(nDigits));
        }
        return lUserNo;
    }

    /**
     * Gives the support user with the given digits a sign-on (USERCRED) with the password, stored
     * DES-encrypted under the key of the PARAMETERS row TGMSSYSPWK (made if there is none).
     */
    public static void signOn(int nDigits, String sPassword) throws Exception
    {
        if (query("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = 'TGMSSYSPWK'") == null)
        {
            update("INSERT INTO PARAMETERS (PARAMKEY, PARAMTEXT) VALUES ('TGMSSYSPWK', 'SUPPKEY1')");
        }
        String sKey = query("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = 'TGMSSYSPWK'");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(sKey.getBytes(StandardCharsets.UTF_8))));
        String sStored = Base64.getEncoder().encodeToString(cipher.doFinal(sPassword.getBytes(StandardCharsets.UTF_8)));
        update("DELETE FROM USERCRED WHERE SIGNON = ?", userId(nDigits));
        update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", userId(nDigits), sStored, user(nDigits));
    }

    /**
     * Looks ICSServiceSupport up by its global name and creates a bean, as a client does.
     */
    public static ICSServiceSupport support() throws Exception
    {
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport");
        return ((ICSServiceSupportHome) PortableRemoteObject.narrow(ref, ICSServiceSupportHome.class)).create();
    }

    /**
     * The user ID of the support user with the given digits.
     */
    public static String userId(int nDigits)
    {
        String s = "00" + nDigits;
        return "ASUPP" + s.substring(s.length() - 3);
    }
}
