package com.selravia.ics.j2ee.ejb.icssvcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;

import standin.ICSHost;

/**
 * E1: a client signs a user on through ICSService by user number and by address. The password is
 * checked against the DES-encrypted USERCRED row, the user's E/S account signs on to the TIP
 * stand-in, and the session carries the user's profile; a wrong password and an unknown user are
 * refused.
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
        assertEquals(user.getInternalUserNumber(), ((ICSUserSession) session).getInternalUserNumber());
        assertEquals(user.sUserNumber, session.getUserProfile().getAuthenticatedSignon());

        session = ics.authenticateUserByAddress(user.sAddress, user.sPassword, 'U');
        assertEquals(user.sUserNumber, session.getUserNumber());
        assertEquals(user.sAddress, session.getUserProfile().getAuthenticatedSignon());
        assertEquals(user.sAddress, session.getUserProfile().getTradanetUserAuthenticatedAddress());

        assertRefused(ics, user.sUserNumber, "wrong");
        assertRefused(ics, "AMBX1999", "any");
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
