/*
 * Writes a USERCRED row for one sign-on whose PWD is the Base64 form of the SHA-1 digest of the
 * password. It then signs on in two ways: directly through ICSAuthenticationHelper and through
 * ICSRealm. Both paths must accept the right password and report a wrong one as
 * FailedLoginException with the same message. The comparison is exact, so a change of case fails.
 */
package com.selravia.ics.j2ee.jaas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.MessageDigest;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.HostTests;
import com.selravia.ics.util.Base64;

import standin.ICSHost;
import standin.ICSRealm;

/**
 * The CSR sign-on: ICSLoginModule, as the login configuration entry ICSAuthenticator sets it up,
 * reads USERCRED through the program's DataSource and accepts the password whose digest
 * USERCRED.PWD holds; the same login through the security provider that ICSAuthenticatorMBean
 * names, as the realm (standin.ICSRealm) loads it.
 */
public class ICSAuthenticationTest {

    private static final String C_SIGNON = "W2CMDCSR1";

    @BeforeClass
    public static void createUserCred() throws Exception {
        ICSHost.start();
        // PWD is built here as SHA-1 over the password's bytes, then Base64; if that differed from
        // what the login checks, the correct password would be refused too.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        HostTests.update("DELETE FROM USERCRED WHERE SIGNON = ?", C_SIGNON);
        // The tests never read USERNO back; only SIGNON and PWD matter to the logins below.
        HostTests.update("INSERT INTO USERCRED (SIGNON, PWD, USERNO) VALUES (?, ?, ?)", C_SIGNON,
                        new String(Base64.byteArrayToBase64(md.digest("secret".getBytes()))), 990002L);
    }

    @Test
    public void helperAcceptsThePasswordAndRefusesOthers() throws Exception {
        ICSAuthenticationHelper.authenticateUser(C_SIGNON, "secret");
        try {
            ICSAuthenticationHelper.authenticateUser(C_SIGNON, "Secret");
            fail("a wrong password was accepted");
        } catch (FailedLoginException e) {
            assertEquals("Password Incorrect", e.getMessage());
        }
        try {
            ICSAuthenticationHelper.authenticateUser("", "secret");
            fail("an empty sign-on was accepted");
        } catch (LoginException e) {
            // no USERCRED row: the module ignores the login, so no module accepted it
        }
    }

    @Test
    public void providerOfTheMBeanHandsTheLoginToICSLoginModule() throws Exception {
        // The realm's subject must hold an ICSUserPrincipal equal to one built from the sign-on
        // name.
        assertTrue(ICSRealm.signOn(C_SIGNON, "secret").getPrincipals().contains(new ICSUserPrincipal(C_SIGNON)));
        try {
            ICSRealm.signOn(C_SIGNON, "nope");
            fail("a wrong password was accepted");
        } catch (FailedLoginException e) {
            assertEquals("Password Incorrect", e.getMessage());
        }
    }
}
