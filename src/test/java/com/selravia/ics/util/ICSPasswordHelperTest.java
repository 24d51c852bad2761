package com.selravia.ics.util;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.exceptions.UserAuthenticationException;

import standin.ICSHost;

/**
 * The address password check: USERCRED.PWD holds the password DES-encrypted (ECB, PKCS#5 padding)
 * under the first eight bytes of the key text in the PARAMETERS row that TGMSSYSPWK names, as
 * Base64 text. The check accepts that password and refuses any other.
 */
public class ICSPasswordHelperTest {

    private static final long C_USERNO = 990301;
    private static final String C_ADDRESS = "PWDADDR990301";

    @BeforeClass
    public static void makeRows() throws Exception {
        ICSHost.start();
        String sKey = query("SELECT PARAMTEXT FROM PARAMETERS WHERE PARAMKEY = ?", "TGMSSYSPWK");
        if (sKey == null) {
            sKey = "K3y-0f-TGMS";
            update("INSERT INTO PARAMETERS (PARAMKEY, PARAMTEXT) VALUES (?, ?)", "TGMSSYSPWK", sKey);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
        String sStored = java.util.Base64.getEncoder().encodeToString(
                        cipher.doFinal("Secret01".getBytes(StandardCharsets.UTF_8)));

        update("DELETE FROM USERCRED WHERE USERNO = ?", C_USERNO);
        update("DELETE FROM USERS WHERE USERNO = ?", C_USERNO);
        update("INSERT INTO USERS (USERNO, EDISWITCHID) VALUES (?, ?)", C_USERNO, "PWDPROXY");
        update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", C_ADDRESS, sStored, C_USERNO);
    }

    @Test
    public void storedPasswordIsAcceptedAndAnotherRefused() throws Exception {
        ICSPasswordHelper helper = new ICSPasswordHelper();
        helper.authenticateAddress(C_ADDRESS, "Secret01");
        try {
            helper.authenticateAddress(C_ADDRESS, "Secret02");
            fail("a wrong password was accepted");
        } catch (UserAuthenticationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid password"));
        }
    }
}
