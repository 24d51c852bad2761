/*
 * Stand-in for WebLogic's initial context factory (WebLogic, the host, can't be had here; the
 * program runs in Apache TomEE). The code looks up bare global names, WebLogic style: an EJB by the
 * JNDI name given in openejb-jar.xml, a host resource by its id in resources.xml. This factory is
 * the JVM's default (java.naming.factory.initial, set by standin.ICSHost) and is named in the
 * config where the code builds its own environment; it hands every lookup on to the host's own
 * naming: "java:" names as they are, a bare name in TomEE's global EJB names, then its resources.
 * An EJB3 bean's "mappedName#interface" that is not bound as such is looked up by its mappedName,
 * the name the host binds for a bean that declares one.
 * The provider URL is ignored: every server of the cluster is this one; so are URL context
 * packages named in such an environment, as the host's own (its system property) find its names.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

    /** The host's own default factory (Tomcat's). */
    private static final String C_HOST_FACTORY = "org.apache.naming.java.javaURLContextFactory";

    /** Where a bare name is looked for, in this order. */
    private static final String[] C_PREFIXES = { "openejb:local/", "openejb:Resource/", "java:comp/" };

    public Context getInitialContext(Hashtable env) throws NamingException {
        Hashtable envHost = env == null ? new Hashtable() : (Hashtable) env.clone();
        envHost.put(Context.INITIAL_CONTEXT_FACTORY, C_HOST_FACTORY);
        envHost.remove(Context.PROVIDER_URL);
        envHost.remove(Context.URL_PKG_PREFIXES);
        return new InitialContext(envHost) {
            public Object lookup(String sName) throws NamingException {
                if (sName.indexOf(':') >= 0) {
                    return super.lookup(sName);
                }
                // A bare name that starts with javax.transaction. loses that prefix before the
                // search. For example, javax.transaction.UserTransaction is tried as
                // openejb:local/UserTransaction, then as openejb:Resource/UserTransaction, then as
                // java:comp/UserTransaction. WebLogic looks up the full name as it stands.
                String sBare = sName.startsWith("javax.transaction.") ? sName.substring(18) : sName;
                for (int i = 0; i < C_PREFIXES.length; i++) {
                    try {
                        return super.lookup(C_PREFIXES[i] + sBare);
                    } catch (NameNotFoundException e) {
                        // try the next place
                    }
                }
                if (sBare.indexOf('#') > 0) {
                    return lookup(sBare.substring(0, sBare.indexOf('#')));
                }
                throw new NameNotFoundException(sName);
            }
        };
    }
}
