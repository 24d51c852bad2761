/*
 * Signs users on through ICSService and checks the session each sign-on returns, first with the
 * default authentication and then with JAASAuthentication switched on through
 * SystemPropertiesServlet. The second test saves the service configuration file before the switch.
 * In finally it switches the setting off and writes the saved bytes back, so later tests see the
 * configuration as it was. assertRefused expects UserAuthenticationException from
 * authenticateUser.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.util.servlet.WebTestSupport;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;

import standin.ICSHost;

/**
 * The sign-on: a client signs a user on through ICSService by user number and by address. The
 * password is checked against the DES-encrypted USERCRED row, the user's E/S account signs on to
 * the TIP stand-in, and the session carries the user's profile; a wrong password and an unknown
 * user are refused. With JAASAuthentication switched on, the ICSAuthenticator login entry signs the
 * account on instead of the E/S.
 */
public class ICSServiceAuthenticationTest {

    @BeforeClass
    public static void startHost() throws Exception {
        ICSHost.start();
        MailboxTestUsers.setUp();
    }

    @Test
    public void goodLoginsGetASessionWrongOnesAreRefused() throws Exception {
        ICSService ics = MailboxTestUsers.lookupService();
        MailboxTestUsers.User user = MailboxTestUsers.SENDER;

        ICSUserSessionInterface session = ics.authenticateUser(user.sUserNumber, user.sPassword, 'U');
        assertEquals(user.sUserNumber, session.getUserNumber());
        // The cast to ICSUserSession reaches the internal user number, which the session interface
        // does not expose.
        assertEquals(user.getInternalUserNumber(), ((ICSUserSession) session).getInternalUserNumber());
        // A sign-on by user number records the user number as the authenticated signon.
        assertEquals(user.sUserNumber, session.getUserProfile().getAuthenticatedSignon());

        session = ics.authenticateUserByAddress(user.sAddress, user.sPassword, 'U');
        assertEquals(user.sUserNumber, session.getUserNumber());
        // A sign-on by address records the address, both as the authenticated signon and as the
        // authenticated address.
        assertEquals(user.sAddress, session.getUserProfile().getAuthenticatedSignon());
        assertEquals(user.sAddress, session.getUserProfile().getTradanetUserAuthenticatedAddress());

        assertRefused(ics, user.sUserNumber, "wrong");
        // An unknown user number is refused the same way as a wrong password.
        assertRefused(ics, "AMBX1999", "any");
    }

    /**
     * JAASAuthentication is switched on as an administrator does it, through SystemPropertiesServlet:
     * the user's E/S account is then signed on by the ICSAuthenticator login entry (the stand-in
     * sign-in service knows user 13's account) instead of the E/S, which does not know it, and a user
     * that only the E/S knows is refused.
     */
    @Test
    public void withJAASAuthenticationTheLoginEntrySignsTheAccountOn() throws Exception {
        MailboxTestUsers.User user = MailboxTestUsers.user(13);
        MailboxTestUsers.createUser(user);
        // The file named by the ICSServiceConfig system property is read before any change, so it
        // can be restored byte for byte.
        byte[] barrConfig = Files.readAllBytes(new File(System.getProperty("ICSServiceConfig")).toPath());
        try {
            WebTestSupport.post("SystemPropertiesServlet", "UpdatePropertiesOnly", "true", "KEYJAASAuthentication", "true");
            ICSService ics = MailboxTestUsers.lookupService();
            ICSUserSessionInterface session = ics.authenticateUser(user.sUserNumber, user.sPassword, 'U');
            assertEquals(user.getInternalUserNumber(), ((ICSUserSession) session).getInternalUserNumber());
            assertEquals(user.sUserNumber, session.getUserProfile().getAuthenticatedSignon());
            // With the login entry in charge, the sender is refused even with its right password.
            assertRefused(ics, MailboxTestUsers.SENDER.sUserNumber, MailboxTestUsers.SENDER.sPassword);
        } finally {
            // The setting is switched off first and the saved file written back after, so both
            // hold as before even when an assertion failed.
            WebTestSupport.post("SystemPropertiesServlet", "UpdatePropertiesOnly", "true", "KEYJAASAuthentication", "false");
            WebTestSupport.restoreConfig(barrConfig);
        }
    }

    private static void assertRefused(ICSService ics, String sUser, String sPassword) throws Exception {
        try {
            ics.authenticateUser(sUser, sPassword, 'U');
            fail(sUser + " signed on with a wrong password");
        } catch (UserAuthenticationException e) {
            // refused
        }
    }
}
