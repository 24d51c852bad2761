/*
 * Stand-in for WebLogic's t3 JMX connector provider (WebLogic, the host, can't be had here; the
 * program runs in TomEE, in one JVM). JMXConnectorFactory finds this class by the provider package
 * the code names, weblogic.management.remote, and the protocol t3. Every server of the cluster is
 * this one, so the domain runtime and the runtime MBean server of any t3 URL are the JVM's platform
 * MBean server; the first connector registers there the WebLogic MBeans the code reads
 * (standin.HostMBeans). The credentials are not checked.
 */
package weblogic.management.remote.t3;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import standin.HostMBeans;

public class ClientProvider implements JMXConnectorProvider {

    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map environment) throws IOException {
        if (!"t3".equals(serviceURL.getProtocol())) {
            throw new MalformedURLException("Not a t3 URL: " + serviceURL);
        }
        HostMBeans.register();
        return new Connector();
    }

    /**
     * A connector to the platform MBean server of this JVM.
     */
    private static class Connector implements JMXConnector {

        private boolean bClosed = false;

        public void connect() {
        }

        public void connect(Map env) {
        }

        /**
         * The JMXConnector contract wants an IOException before connect has been called. This
         * returns the platform server whether or not connect ran; only close makes it throw.
         */
        public MBeanServerConnection getMBeanServerConnection() throws IOException {
            if (bClosed) {
                throw new IOException("The connector is closed");
            }
            return ManagementFactory.getPlatformMBeanServer();
        }

        /**
         * The subject is ignored. A JMXConnector is meant to run the calls on that delegation
         * subject's behalf.
         */
        public MBeanServerConnection getMBeanServerConnection(Subject subject) throws IOException {
            return getMBeanServerConnection();
        }

        public void close() {
            bClosed = true;
        }

        public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter,
                        Object handback) {
        }

        public void removeConnectionNotificationListener(NotificationListener listener) {
        }

        public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback) {
        }

        public String getConnectionId() {
            return "t3-platform-" + System.identityHashCode(this);
        }
    }
}
