/*
 * WebLogic management interface for the ICS authenticator's provider class name, description,
 * version and name, implemented by ICSAuthenticatorMBeanImpl, which reports this interface's name.
 */
package com.selravia.ics.j2ee.jaas.auth;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.commo.StandardInterface;
import weblogic.management.security.authentication.AuthenticatorMBean;

public interface ICSAuthenticatorMBean extends StandardInterface, DescriptorBean, AuthenticatorMBean
{
	public String getProviderClassName();
	public String getDescription();
	public String getVersion();
	public String getName();
}
