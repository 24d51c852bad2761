package com.selravia.ics.j2ee.jaas.auth;

import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;

/**
 * The authentication provider that ICSAuthenticatorMBean names as its default ProviderClassName.
 * The realm initializes it with the provider's MBean and then asks it for the JAAS login module
 * entry, which hands every login to ICSLoginModule.
 */
public class ICSAuthenticationProviderImpl
{
	/**
	 * Description and version of the provider, from its MBean.
	 */
	private String description;

	/**
	 * Takes the provider's settings from its MBean.
	 *
	 * @param mbean the configuration MBean of this provider
	 */
	public void initialize(ICSAuthenticatorMBean mbean)
	{
		description = mbean.getDescription() + "\n" + mbean.getVersion();
	}

	/**
	 * @return the description and version of this provider
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return the JAAS entry for ICSLoginModule. The MBean holds none of the module's options, so
	 *         none are set.
	 */
	public AppConfigurationEntry getLoginModuleConfiguration()
	{
		return new AppConfigurationEntry(ICSLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED,
				new HashMap<String, Object>());
	}

	/**
	 * Nothing is held that needs releasing.
	 */
	public void shutdown()
	{
	}
}
