package com.selravia.ics.util;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * This is a helper class to make calling ServiceInitializerMBean easy. This
 * Class can be used either by simply executing ServiceInitializerHelper from
 * command prompt. If your application needs to call ServiceInitializer MBean
 * functions, call main method passing appropriate parameters, as shown in the
 * help page.
 * 
 */

public class ServiceInitializerHelper {

	private static final String C_RELOADALLSERVICES = "reloadAllServices";

	private static final String C_RELOADSERVICE = "reloadService";

	private static final String C_UNLOADSERVICE = "unloadService";

	private static final String C_LOADSERVICE = "loadService";

	private static final String C_RELOADBYCLASSNAME = "reloadByClassName";

	/**
	 * Get the method name and class name from the user and call
	 * ServiceInitializerMBean
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Host, port, user, password and operation are required. The class name is a sixth
		// argument, checked below.
		if (args.length < 5) {
			showUsage();
			return;
		}

		String managedServerHost = args[0];
		String managedServerPort = args[1];
		String sysUser = args[2];
		String password = args[3];
		String method = args[4];
		String className = null;

		// Validate the method
		if (!method.equals(C_RELOADALLSERVICES) && !method.equals(C_RELOADSERVICE) && !method.equals(C_UNLOADSERVICE) &&
						!method.equals(C_LOADSERVICE) && !method.equals(C_RELOADBYCLASSNAME)) {
			showUsage();
			return;
		}
		// These four operations need a class name. reloadAllServices takes none.
		if (method.equals(C_RELOADSERVICE) || method.equals(C_UNLOADSERVICE)
						|| method.equals(C_LOADSERVICE) || method.equals(C_RELOADBYCLASSNAME)) {
			// if [classname] is not passed for the above methods then show help
			// page
			if (args.length < 6) {
				showUsage();
				return;
			}
		}
		if (method.equals(C_RELOADSERVICE) || method.equals(C_UNLOADSERVICE)
						|| method.equals(C_LOADSERVICE) || method.equals(C_RELOADBYCLASSNAME)) {
			className = args[5];
		}

		try {
			// This uses the WebLogic t3 protocol and the runtime MBean server JNDI name. A
			// non-numeric port throws NumberFormatException, which the catch below handles.
			JMXServiceURL serviceURL = new JMXServiceURL("t3", managedServerHost,
							Integer.parseInt(managedServerPort),
							"/jndi/weblogic.management.mbeanservers.runtime");
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put("java.naming.security.principal", sysUser);
			env.put("java.naming.security.credentials", password);
			// Tells JMXConnectorFactory which package supplies the t3 client provider.
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
							"weblogic.management.remote");

			JMXConnector connector = JMXConnectorFactory
							.connect(serviceURL, env);
			try {
			MBeanServerConnection mbServer = connector
							.getMBeanServerConnection();

			Object[] methodArgs = null;
			String[] methodSigs = null;

			// With no class name, null params and signature invoke the no-argument form of the
			// operation.
			if (className != null) {
				methodArgs = new Object[1];
				methodArgs[0] = className;
				methodSigs = new String[1];
				methodSigs[0] = "java.lang.String";
			}

			// The MBean is addressed as <default domain>:Name=ServiceInitializerMBean on the
			// connected server.
			mbServer.invoke(new ObjectName(mbServer.getDefaultDomain()
							+ ":Name=ServiceInitializerMBean"), method,
							methodArgs, methodSigs);
			} finally {
				connector.close();
			}
		} catch (Exception e) {
			// Every failure, including connect and invoke errors, is printed, and main returns
			// normally.
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Display helper menu in case of Incorrect usage.
	 */
	protected static void showUsage() {
		System.out.println("USAGE: ServiceInitializerHelper managedServerHost managedServerPort systemuser password "
										+ "[reloadAllServices | reloadService [classname] | unloadService [classname] | loadService [classname] | reloadByClassName [classname]]");
	}

}
