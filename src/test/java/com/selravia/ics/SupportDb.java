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

/**
 * Rows for the support tests, written straight into the ICS database of the started host with
 * parameterised SQL. The users are on catalog SUPP (node 77, catalog number 201), so user number
 * 77201nnn is user ID ASUPPnnn; each test class takes user digits and log numbers of its own.
 */
public class SupportDb
{
    /** The ICS database of WEB-INF/resources.xml. */
    public static final String C_URL = "jdbc:standin:oracle:file:./data/db/ics;MODE=Oracle;NON_KEYWORDS=OFFSET;"
                    + "AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema/ics.sql'";

    /** The internal number of the first support user; user digits are added to it. */
    public static final long C_USER_BASE = 77201000L;

    /**
     * Runs one update with the given parameters.
     *
     * @return the number of rows changed
     */
    public static int exec(String sSql, Object... params) throws SQLException
    {
        Connection con = DriverManager.getConnection(C_URL, "ICS", "ics");
        try
        {
            PreparedStatement ps = con.prepareStatement(sSql);
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
        finally
        {
            con.close();
        }
    }

    /**
     * Runs a query and gives the first column of its first row, or null when there is none.
     */
    public static Object value(String sSql, Object... params) throws SQLException
    {
        Connection con = DriverManager.getConnection(C_URL, "ICS", "ics");
        try
        {
            PreparedStatement ps = con.prepareStatement(sSql);
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
        finally
        {
            con.close();
        }
    }

    /**
     * Makes the support user with the given digits (catalog entry and USERS row), once.
     *
     * @return its internal user number
     */
    public static long user(int nDigits) throws SQLException
    {
        long lUserNo = C_USER_BASE + nDigits;
        if (value("SELECT COUNT(*) FROM EDXCATA WHERE CATALOGID = 'SUPP'").toString().equals("0"))
        {
            exec("INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES ('SUPP', 77, 201)");
        }
        if (value("SELECT COUNT(*) FROM USERS WHERE USERNO = ?", lUserNo).toString().equals("0"))
        {
            exec("INSERT INTO USERS (USERNO, EDISWITCHID, SERVICETYPE, INITIALIZED) VALUES (?, ?, 'E', SYSDATE)",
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
        if (value("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = 'TGMSSYSPWK'") == null)
        {
            exec("INSERT INTO PARAMETERS (PARAMKEY, PARAMTEXT) VALUES ('TGMSSYSPWK', 'SUPPKEY1')");
        }
        String sKey = (String) value("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = 'TGMSSYSPWK'");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(sKey.getBytes(StandardCharsets.UTF_8))));
        String sStored = Base64.getEncoder().encodeToString(cipher.doFinal(sPassword.getBytes(StandardCharsets.UTF_8)));
        exec("DELETE FROM USERCRED WHERE SIGNON = ?", userId(nDigits));
        exec("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", userId(nDigits), sStored, user(nDigits));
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
