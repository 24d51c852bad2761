/*
 * Creates one mailbox user before the test, then calls authenticateAddress on its address twice:
 * once with the password it was created with and once with another. The first call must return
 * without throwing. The second must throw UserAuthenticationException with "Invalid password" in
 * its message.
 */
package com.selravia.ics.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selravia.ics.MailboxTestUsers;
import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.exceptions.UserAuthenticationException;

import standin.ICSHost;

/**
 * The address password check: USERCRED.PWD holds the password DES-encrypted (ECB, PKCS#5 padding)
 * under the first eight bytes of the key text in the PARAMETERS row that TGMSSYSPWK names, as
 * Base64 text. The check accepts that password and refuses any other.
 */
public class ICSPasswordHelperTest {

    /** The user whose address is checked (catalog PWD9, number 990 on node 1). */
    private static final User C_USER = new User("APWD9301", "Secret01", "PWDADDR990301", "ZZ", 1, 990);

    @BeforeClass
    public static void makeRows() throws Exception {
        ICSHost.start();
        // createUser stores the address and its password from C_USER, "Secret01", which the test
        // passes back below.
        MailboxTestUsers.createUser(C_USER);
    }

    @Test
    public void storedPasswordIsAcceptedAndAnotherRefused() throws Exception {
        ICSPasswordHelper helper = new ICSPasswordHelper();
        // Nothing is asserted here; the step passes as long as no exception is thrown.
        helper.authenticateAddress(C_USER.sAddress, "Secret01");
        try {
            helper.authenticateAddress(C_USER.sAddress, "Secret02");
            // fail throws AssertionError, which the catch below does not take, so an accepted
            // wrong password still fails the test.
            fail("a wrong password was accepted");
        } catch (UserAuthenticationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid password"));
        }
    }
}
