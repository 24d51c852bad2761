package com.selravia.ics.j2ee.util;

/**
 * This interface defines all of the attributes accessible via MBean proxy for
 * the CSRVersionIdentificationService.
 */
public interface CSRVersionIdentificationServiceMBean
{

	/**
	 * @return The provider url for the CSR instance running in this JVM as a String.
	 */
	public String getProviderURL();

	/**
	 * @return The version of the CSR running in the JVM as a String.
	 */
	public String getCSRVersion();

	/**
	 * @return The nodeID of the installedCSR in the JVM as a String.
	 */
	public String getNodeID();

	/**
	 * @return The managed server id of the CSR running in the JVM as a String.
	 */
	public String getManagedServerID();
}
