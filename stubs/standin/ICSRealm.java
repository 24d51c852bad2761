/*
 * Stands in for the WebLogic security realm, which loads the authentication provider that
 * ICSAuthenticatorMBean names (WebLogic, the host, can't be had here). It does the realm's part
 * for one sign-on and no more: it reads the provider class from the MBean, creates the provider and
 * initializes it with the MBean, takes the provider's login module configuration and signs the user
 * on through it, then prints the principals or the refusal. ICSLoginModule reads USERCRED through
 * the host's DataSource, so it runs in the program's JVM: standin.ICSCommand standin.ICSRealm
 * <sign-on> <password>.
 */
package standin;

import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import com.selravia.ics.j2ee.jaas.auth.ICSAuthenticationCallbackHandler;
import com.selravia.ics.j2ee.jaas.auth.ICSAuthenticationProviderImpl;
import com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBean;
import com.selravia.ics.j2ee.jaas.auth.ICSAuthenticatorMBeanImpl;

public class ICSRealm {

    /**
     * Signs the CSR user args[0] on with the password args[1] through the provider of
     * ICSAuthenticatorMBean and prints the principals or the refusal.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: standin.ICSRealm <sign-on> <password>");
            return;
        }
        try {
            Iterator itPrincipals = signOn(args[0], args[1]).getPrincipals().iterator();
            while (itPrincipals.hasNext()) {
                System.out.println("Signed on: " + itPrincipals.next());
            }
        } catch (LoginException e) {
            System.out.println("Refused: " + e.getMessage());
        }
    }

    /**
     * Creates the provider class that ICSAuthenticatorMBean names, initializes it with the MBean and
     * signs the user on through the provider's login module configuration.
     *
     * @return the subject signed on
     * @throws LoginException the refusal
     */
    public static Subject signOn(String sSignOn, String sPassword) throws Exception {
        ICSAuthenticatorMBean mbean = new ICSAuthenticatorMBeanImpl();
        ICSAuthenticationProviderImpl provider =
                        (ICSAuthenticationProviderImpl) Class.forName(mbean.getProviderClassName()).newInstance();
        provider.initialize(mbean);
        final AppConfigurationEntry entry = provider.getLoginModuleConfiguration();
        // Whatever name LoginContext asks for, this configuration gives only the one provider's
        // entry, where WebLogic's realm stacks the login modules of all its configured
        // authentication providers, each with its control flag.
        Configuration configuration = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String sName) {
                return new AppConfigurationEntry[] { entry };
            }
        };
        Subject subject = new Subject();
        new LoginContext(mbean.getName(), subject, new ICSAuthenticationCallbackHandler(sSignOn, sPassword, null), configuration)
                        .login();
        return subject;
    }
}
