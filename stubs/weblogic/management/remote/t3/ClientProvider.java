/*
 * Stand-in for WebLogic's t3 JMX connector provider (weblogic.management.remote.t3.ClientProvider).
 * WebLogic, the host the code was written for, can't be had here (TomEE hosts the program) and no
 * package registry serves it. ServiceInitializerHelper names the package weblogic.management.remote
 * to JMXConnectorFactory, which then loads this class for a service URL of protocol t3. Every server
 * of the cluster is this one, so the connector hands on to the platform MBean server of this JVM,
 * where the program registers its MBeans (ServiceInitializerMBean). The principal and credentials
 * are not checked: sign-in to the host is not stood in for.
 */
package weblogic.management.remote.t3;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class ClientProvider implements JMXConnectorProvider
{
	/**
	 * @return a connector to the MBean server of this JVM, whatever host and port the URL names
	 */
	public JMXConnector newJMXConnector(final JMXServiceURL serviceURL, Map environment) throws IOException
	{
		return new JMXConnector()
		{
			public void connect() throws IOException
			{
			}

			public void connect(Map env) throws IOException
			{
			}

			public MBeanServerConnection getMBeanServerConnection() throws IOException
			{
				return ManagementFactory.getPlatformMBeanServer();
			}

			public MBeanServerConnection getMBeanServerConnection(Subject subject) throws IOException
			{
				return ManagementFactory.getPlatformMBeanServer();
			}

			public void close() throws IOException
			{
			}

			public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter,
				Object handback)
			{
			}

			public void removeConnectionNotificationListener(NotificationListener listener)
				throws ListenerNotFoundException
			{
				throw new ListenerNotFoundException("no connection notifications are sent");
			}

			public void removeConnectionNotificationListener(NotificationListener listener, NotificationFilter filter,
				Object handback) throws ListenerNotFoundException
			{
				throw new ListenerNotFoundException("no connection notifications are sent");
			}

			public String getConnectionId() throws IOException
			{
				return serviceURL.toString();
			}
		};
	}
}
