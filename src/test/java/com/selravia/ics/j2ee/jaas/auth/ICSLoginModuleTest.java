package com.selravia.ics.j2ee.jaas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CSR login of ICSLoginModule: USERCRED.PWD holds the Base64 text of the password's digest,
 * and the module accepts the password whose digest it is and refuses any other.
 */
public class ICSLoginModuleTest {

    private static final String URL = "jdbc:h2:mem:icsloginmodule;DB_CLOSE_DELAY=-1";
    private static Connection keepOpen;

    /** The naming context named in the module's contextFact option: it finds the test database. */
    public static class TestContextFactory implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> env) {
            final JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(URL);
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                    (proxy, method, args) -> "lookup".equals(method.getName()) ? ds : null);
        }
    }

    @BeforeClass
    public static void createUserCred() throws Exception {
        keepOpen = DriverManager.getConnection(URL);
        try (Statement st = keepOpen.createStatement()) {
            st.execute("CREATE TABLE USERCRED (SIGNON VARCHAR(35), PWD VARCHAR(100))");
            // SHA-1 of "secret", as standard Base64 with padding
            st.execute("INSERT INTO USERCRED VALUES ('CSR01', '5en6G6MezRroT3XKqkdPOmY/BfQ=')");
        }
    }

    private static ICSLoginModule module(Subject subject, final String sPassword) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("csr", "true");
        options.put("datasource", "ICSDataSource");
        options.put("contextFact", TestContextFactory.class.getName());
        options.put("providerUrl", "local");
        options.put("principal", "system");
        options.put("credentials", "none");
        options.put("algorithm", "SHA-1");
        CallbackHandler handler = callbacks -> {
            for (Callback cb : callbacks) {
                if (cb instanceof NameCallback) ((NameCallback) cb).setName("CSR01");
                else ((PasswordCallback) cb).setPassword(sPassword.toCharArray());
            }
        };
        ICSLoginModule module = new ICSLoginModule();
        module.initialize(subject, handler, new HashMap<String, Object>(), options);
        return module;
    }

    @Test
    public void storedDigestAcceptsItsPasswordAndRefusesAnother() throws Exception {
        Subject subject = new Subject();
        ICSLoginModule module = module(subject, "secret");
        assertTrue(module.login());
        assertTrue(module.commit());
        assertEquals(1, subject.getPrincipals().size());
        assertTrue(subject.getPrincipals().contains(new ICSUserPrincipal("CSR01")));

        try {
            module(new Subject(), "Secret").login();
            fail("a wrong password was accepted");
        } catch (FailedLoginException e) {
            assertEquals("Password Incorrect", e.getMessage());
        }
    }
}
